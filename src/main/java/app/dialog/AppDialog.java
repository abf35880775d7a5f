package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

/**
 * The app's alert dialog: title, message or custom view, list and up to three buttons, laid out by
 * DialogController. Build one with AppDialog.Builder.
 */
public class AppDialog extends Dialog {

    private final DialogController controller;

    public AppDialog(Context context, int theme) {
        super(context, theme);
        controller = new DialogController(this);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        controller.setTitleView(title);
    }

    /**
     * DialogInterface.BUTTON_POSITIVE, _NEGATIVE or _NEUTRAL; hidden when it has no text, null when no
     * button has text.
     */
    public Button getButton(int which) {
        return controller.getButton(which);
    }

    public void showDialog() {
        show();
    }

    public void setDimAmount(float amount) {
        getWindow().setDimAmount(amount);
    }

    public static class Builder {
        private final AlertDialogParams params;
        private int theme;

        public Builder(Context context) {
            this(context, 0);
        }

        /**
         * dark picks the dark or the light alert theme of the platform.
         */
        public Builder(Context context, boolean dark) {
            this(context, dark ? android.R.style.Theme_Material_Dialog_Alert
                    : android.R.style.Theme_Material_Light_Dialog_Alert);
        }

        /**
         * theme is a style resource; 0 takes the context theme's dialog theme.
         */
        public Builder(Context context, int theme) {
            this.params = new AlertDialogParams(context);
            this.theme = theme;
        }

        public Builder setStyle(int theme) {
            this.theme = theme;
            return this;
        }

        public Builder setTitle(CharSequence title) {
            params.title = title;
            return this;
        }

        public Builder setTitle(int titleRes) {
            return setTitle(params.context.getText(titleRes));
        }

        public Builder setMessage(CharSequence message) {
            params.messageText = message;
            return this;
        }

        public Builder setMessage(int messageRes) {
            return setMessage(params.context.getText(messageRes));
        }

        public Builder setView(View view) {
            params.customView = view;
            return this;
        }

        /**
         * Inflates the layout now, so its views can be found on the dialog once it is created.
         */
        public Builder setView(int layoutRes) {
            return setView(LayoutInflater.from(params.context).inflate(layoutRes, null));
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            params.positiveText = text;
            params.positiveListener = listener;
            return this;
        }

        public Builder setPositiveButton(int textRes, DialogInterface.OnClickListener listener) {
            return setPositiveButton(params.context.getText(textRes), listener);
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            params.negativeText = text;
            params.negativeListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textRes, DialogInterface.OnClickListener listener) {
            return setNegativeButton(params.context.getText(textRes), listener);
        }

        /**
         * A plain list; a click reports the position and closes the dialog.
         */
        public Builder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
            params.items = items;
            params.itemClickListener = listener;
            return this;
        }

        /**
         * A list with one checked item, checkedItem (-1 for none). A click reports the position and
         * leaves the dialog open.
         */
        public Builder setSingleChoiceItems(CharSequence[] items, int checkedItem, DialogInterface.OnClickListener listener) {
            params.isRecyclerItems = true;
            params.items = items;
            params.checkedItem = checkedItem;
            params.itemClickListener = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            params.cancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean cancel) {
            params.canceledOnTouchOutside = cancel;
            return this;
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            params.dismissListener = listener;
            return this;
        }

        public AppDialog create() {
            AppDialog dialog = new AppDialog(params.context, theme);
            params.apply(dialog.controller);
            dialog.setOnCancelListener(params.cancelListener);
            dialog.setOnDismissListener(params.dismissListener);
            dialog.setOnKeyListener(params.keyListener);
            dialog.controller.installContent();
            return dialog;
        }

        public AppDialog show() {
            AppDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
