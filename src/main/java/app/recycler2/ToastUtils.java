/*
 * Static front for app.util.ToastUtils that takes its context from ThemeManager and silently skips
 * the toast when that context is null. showToastRes and showToast use the long-toast calls, while
 * showToastDuration, showToastText and showToastMessage use the short ones; init does nothing.
 */
package app.recycler2;

import app.resources.ThemeManager;

public abstract class ToastUtils {

    public static void init(){}

    public static void showToastRes(int resId) {
        if (ThemeManager.getContext() == null){
            return;
        }
        app.util.ToastUtils.showLongToastById(ThemeManager.getContext(),resId);
    }

    public static void showToast(String text) {
        if (ThemeManager.getContext() == null){
            return;
        }
        app.util.ToastUtils.showLongToast(ThemeManager.getContext(),text);
    }

    public static void showToastDuration(int resId) {
        if (ThemeManager.getContext() == null){
            return;
        }
        app.util.ToastUtils.showShortToastById(ThemeManager.getContext(),resId);
    }

    public static void showToastText(CharSequence text) {
        if (ThemeManager.getContext() == null){
            return;
        }
        app.util.ToastUtils.showShortToast(ThemeManager.getContext(),text);
    }

    public static void showToastMessage(String text) {
        if (ThemeManager.getContext() == null){
            return;
        }
        app.util.ToastUtils.showShortToast(ThemeManager.getContext(),text);
    }
}
