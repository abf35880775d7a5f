package login;

import android.content.Context;
import android.content.Intent;

import com.transsion.palmsdk.data.PalmAuthRequest;
import com.transsion.xuanniao.account.auth.view.PalmPrevActivity;

/**
 * Sign-in with the account module bundled in this app, for when no Palm ID app answers: the
 * request goes to the continue-as screen, which asks for a login first when no one is signed in.
 */
public class LocalLogin {
    private final Context context;

    private LocalLogin(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Bound to the context's application; holds nothing else. */
    public static LocalLogin getInstance(Context context) {
        return new LocalLogin(context);
    }

    public void start(PalmAuthRequest request) {
        Intent intent = new Intent(context, PalmPrevActivity.class)
                .putExtra("auth_request", request.serialize())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
