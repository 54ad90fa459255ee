// Stand-in for the QQ SDK's UiError: why a QQ call failed.
package com.tencent.tauth;

public class UiError {

	public final String errorMessage;

	public UiError(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}
