package bind;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

import account.AccountManager;

/**
 * Which third-party accounts (1 Facebook, 2 Google, 7 LINE, 8 VK) are linked to the account, as
 * the last login reported them ("key_bound_third").
 */
public class BindState {
    public BindView view;
    public String accountId;
    public boolean havePhoneOrEmail;
    /** Something was linked here, so the caller refreshes the account. */
    public boolean changed;
    private Set<String> bound = new HashSet<>();

    public void loadBindState() {
        if (view == null) {
            return;
        }
        bound = view.getContext().getApplicationContext().getSharedPreferences(AccountManager.PREFS, Context.MODE_PRIVATE)
                .getStringSet("key_bound_third", new HashSet<String>());
        view.refreshBindViews();
    }

    public boolean isFacebookBound() {
        return bound.contains("1");
    }

    public boolean isGoogleBound() {
        return bound.contains("2");
    }

    public boolean isLineBound() {
        return bound.contains("7");
    }

    public boolean isVkBound() {
        return bound.contains("8");
    }
}
