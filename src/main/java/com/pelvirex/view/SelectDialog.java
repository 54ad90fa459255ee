/*
 * An AlertDialog subclass that adds nothing; its constructor only passes the context on.
 */
package com.pelvirex.view;

import android.app.AlertDialog;
import android.content.Context;

public class SelectDialog extends AlertDialog {
	protected SelectDialog(Context context) {
		super(context);

	}
}
