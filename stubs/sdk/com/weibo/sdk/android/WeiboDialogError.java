// Stand-in for the Weibo SDK's WeiboDialogError: a failure of the sign-in dialog.
package com.weibo.sdk.android;

public class WeiboDialogError extends Exception {
}
