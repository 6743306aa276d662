// Stand-in for com.nhn.android.naverlogin.OAuthLoginHandler (Naver login SDK, not served by the
// registry): a Handler that reports a login result to run(); message what 1 means success.
package com.nhn.android.naverlogin;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public abstract class OAuthLoginHandler extends Handler {
    public OAuthLoginHandler(Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
        run(msg.what == 1);
    }

    public abstract void run(boolean success);
}
