// Stand-in for the QQ Connect SDK (not served by any registry): the listener that QQ answers through.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
