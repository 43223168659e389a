// Stand-in for the QQ SDK's IUiListener: told the outcome of a QQ call (its JSON answer, an error, or
// the user's cancel).
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
