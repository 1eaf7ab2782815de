/*
 * Stand-in for the QQ SDK's sign-in callback (a sign-in service, not rebuilt).
 */
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
