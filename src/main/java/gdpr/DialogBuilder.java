/*
 * Builds the Dialog for the privacy fragment. createBuilder captures a context, the Builder
 * collects optional settings, and build applies them in a fixed order, so later steps override
 * earlier ones: orientation-based gravity, content, outside-touch cancel, full width, explicit
 * gravity, then overlay window type. The dialog subclass holds its cancel and dismiss listeners
 * only through weak references.
 */
package gdpr;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import java.lang.ref.WeakReference;

abstract class DialogBuilder {

    public static Builder createBuilder(Context context) {
        Builder builder = new Builder();
        builder.context = context;
        return builder;
    }

    public static class Builder {
        private Context context;
        /**
         * Theme passed to the Dialog constructor; every built dialog uses builderThemeStyle.
         */
        private Integer themeRes = StyleIds.builderThemeStyle;
        private View view;
        /**
         * Null keeps the dialog's own outside-touch default.
         */
        private Boolean cancelOnTouchOutside;
        private Integer layoutRes;
        private boolean overlay;
        private boolean fullWidth;
        private Integer gravity;

        private void applyGravity(Dialog dialog, int gravity) {
            dialog.getWindow().setGravity(gravity);
        }

        private void applyFullWidth(Dialog dialog) {
            Window window = dialog.getWindow();
            View decor = window.getDecorView();
            // Clearing the decor padding together with a MATCH_PARENT width lets the content span
            // the window from edge to edge, while the height still follows the content.
            decor.setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }

        public Dialog build() {
            Dialog dialog = new WindowDialog(context, themeRes);
            // When DeviceUtils reports OS 6x or above, landscape centers the window and any other
            // orientation pins it to the bottom. An explicit gravity set later wins.
            if (DeviceUtils.isOs6x() || DeviceUtils.isOsAbove6x()) {
                if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    dialog.getWindow().setGravity(Gravity.CENTER);
                } else {
                    dialog.getWindow().setGravity(Gravity.BOTTOM);
                }
            }
            // A layout id takes precedence over a view; with neither, no content is set.
            if (layoutRes != null) {
                dialog.setContentView(layoutRes);
            } else if (view != null) {
                dialog.setContentView(view);
            }
            if (cancelOnTouchOutside != null) {
                dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
            }
            // Full width is skipped only when isOs6x is true and isOsAbove6x is false.
            if (fullWidth && (!DeviceUtils.isOs6x() || DeviceUtils.isOsAbove6x())) {
                applyFullWidth(dialog);
            }
            if (gravity != null) {
                applyGravity(dialog, gravity);
            }
            if (overlay) {
                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            }
            return dialog;
        }

        public Builder setCancelOnTouchOutside(Boolean cancel) {
            cancelOnTouchOutside = cancel;
            return this;
        }

        public Builder setContentView(View view) {
            this.view = view;
            return this;
        }

        public Builder setFullWidth() {
            this.fullWidth = true;
            return this;
        }
    }

    private static class WindowDialog extends Dialog {
        public WindowDialog(Context context, int themeResId) {
            super(context, themeResId);
        }

        /**
         * Wrapping keeps only a weak reference to the listener, so the dialog does not keep
         * whoever registered it alive. A null listener is wrapped too and never called.
         */
        @Override
        public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
            super.setOnCancelListener(new CancelListenerWrapper(listener));
        }

        @Override
        public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
            super.setOnDismissListener(new DismissListenerWrapper(listener));
        }
    }

    private static class CancelListenerWrapper implements DialogInterface.OnCancelListener {
        private final WeakReference listenerRef;

        public CancelListenerWrapper(DialogInterface.OnCancelListener listener) {
            listenerRef = new WeakReference(listener);
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            // If the listener has been collected, the cancel event is dropped silently.
            DialogInterface.OnCancelListener listener = (DialogInterface.OnCancelListener) listenerRef.get();
            if (listener != null) {
                listener.onCancel(dialog);
            }
        }
    }

    private static class DismissListenerWrapper implements DialogInterface.OnDismissListener {
        private final WeakReference listenerRef;

        DismissListenerWrapper(DialogInterface.OnDismissListener listener) {
            listenerRef = new WeakReference(listener);
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            // This uses the same weak lookup as the cancel wrapper: a collected listener means
            // onDismiss is not forwarded.
            DialogInterface.OnDismissListener listener = (DialogInterface.OnDismissListener) listenerRef.get();
            if (listener != null) {
                listener.onDismiss(dialog);
            }
        }
    }
}
