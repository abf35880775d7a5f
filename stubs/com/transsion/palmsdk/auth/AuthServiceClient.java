/*
 * Stand-in for the Palm ID SDK's client of the Palm ID app's auth service
 * (com.transsion.palmsdk.auth.AuthServiceClient). connect binds the service the intent names and
 * sends it the request extras in a Message; the service's reply carries "token_info" and
 * "user_info", or "error_code" and "error_message", or neither for a cancel. The Palm ID app is
 * another program: where it is not installed nothing resolves and connect answers false.
 * Called members only.
 */
package com.transsion.palmsdk.auth;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.transsion.palmsdk.PalmID;
import com.transsion.palmsdk.data.PalmAuthResult;

public class AuthServiceClient implements ServiceConnection {
    private final Context context;
    private final Intent intent;
    private final Bundle extras;
    private final PalmID.AuthCallback callback;

    /** mainProcess says where the caller runs; the answer reaches the callback either way. */
    public AuthServiceClient(Context context, Intent intent, Bundle extras, PalmID.AuthCallback callback, boolean mainProcess) {
        this.context = context.getApplicationContext();
        this.intent = intent;
        this.extras = extras;
        this.callback = callback;
    }

    public boolean connect() {
        if (context.getPackageManager().resolveService(intent, 0) == null) {
            return false;
        }
        return context.bindService(intent, this, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Message request = Message.obtain();
        request.setData(extras);
        request.replyTo = new Messenger(new Handler(Looper.getMainLooper(), this::onAnswer));
        try {
            new Messenger(service).send(request);
        } catch (RemoteException e) {
            context.unbindService(this);
            callback.onFailure(40104, e.getMessage());
        }
    }

    private boolean onAnswer(Message answer) {
        context.unbindService(this);
        Bundle data = answer.getData();
        if (data.containsKey("token_info")) {
            callback.onSuccess(new PalmAuthResult(data));
        } else if (data.containsKey("error_code")) {
            callback.onFailure(data.getInt("error_code"), data.getString("error_message"));
        } else {
            callback.onCancel();
        }
        return true;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }
}
