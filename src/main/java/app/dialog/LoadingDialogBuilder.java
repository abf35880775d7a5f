/*
 * Builds a loading dialog that cannot be cancelled and contains a message line and an animated
 * loading view. createDialog inflates the layout, fills the message, builds the AppDialog and
 * adjusts its window, then attaches a dismiss listener that releases the loading view unless
 * keepLoadingOnDismiss is set. show() creates the dialog, stores it in the dialog field and shows
 * it.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.transsion.widgetslib.view.OSLoadingView;

import app.resources3.IdIds;
import app.resources3.LayoutResIds;
import app.resources3.StyleIds;

public class LoadingDialogBuilder {

    private Context context;
    private String message;
    private AppDialog dialog;
    private OSLoadingView loadingView;
    private boolean keepLoadingOnDismiss;
    private AppDialog.Builder builder;

    public LoadingDialogBuilder(Context context) {
        this(context, false);
    }

    /**
     * Back presses and taps outside are disabled by default.
     */
    public LoadingDialogBuilder(Context context, boolean dark) {
        this.context = context;
        builder = new AppDialog.Builder(context, dark);
        builder.setCancelable(false);
        builder.setCanceledOnTouchOutside(false);
    }

    public LoadingDialogBuilder setMessage(String message) {
        this.message = message;
        return this;
    }

    /**
     * The resource is resolved at once, so the stored text does not follow later configuration
     * changes.
     */
    public LoadingDialogBuilder setMessageRes(int messageRes) {
        setMessage(context.getResources().getString(messageRes));
        return this;
    }

    /**
     * Unlike show(), this does not store the dialog in the field, so the caller owns the returned
     * dialog.
     */
    public AppDialog createDialog() {
        View view = LayoutInflater.from(context).inflate(LayoutResIds.loadingDialog, null);
        TextView tvInfo = view.findViewById(IdIds.loadingMessage);
        tvInfo.setText(message);
        loadingView = view.findViewById(IdIds.loadingView);
        // The listener captures this local copy; reading the field at dismiss time could give a
        // view inflated by a later call.
        final OSLoadingView dialogLoadingView = loadingView;
        builder.setView(view);
        AppDialog dialog = builder.create();
        Window dialogWindow = dialog.getWindow();
        // The window exists once create() returns, and the loading animation style is set before
        // the dialog is shown.
        dialogWindow.setWindowAnimations(StyleIds.loadingDialogAnimation);
        if(!keepLoadingOnDismiss) {
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    if (dialogLoadingView != null) {
                        dialogLoadingView.release();
                    }
                }
            });
        }
        dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);
        return dialog;
    }

    /**
     * Each call inflates a new view and overwrites loadingView. Each dialog's listener releases
     * the view inflated for that dialog.
     */
    public AppDialog show() {
        dialog = createDialog();
        dialog.show();
        return dialog;
    }
}
