// Stand-in for the QQ SDK's IUiListener (Tencent's sign-in service, com.tencent.tauth): how a QQ
// login or share answers the app.
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
