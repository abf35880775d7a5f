/*
 * Builds an AppDialog that shows a preview image, a two-line title and a checkbox that toggles the
 * title's visibility. Callers chain setPreview, which inflates the layout and hands it to the
 * inner AppDialog.Builder, and the button setters, then call show. show creates the dialog,
 * registers a show listener that passes the preview, checkbox and title views to the caller's
 * callback, and recolors the positive button. setPreview is the only place where the callback and
 * the view fields are set.
 */
package app.recycler2;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import app.dialog.AppDialog;
import app.resources.ColorRes;
import app.resources.IdRes;
import app.resources.LayoutRes;
import app.resources.StringRes;

public class PreviewDialogBuilder {
    private Context context;
    private ImageView previewView;
    private TextView titleView;
    private CheckedTextView checkBox;
    private OnPreviewShowListener listener;

    public interface OnPreviewShowListener {
        void onPreviewShow(ImageView preview, CheckedTextView checkBox, TextView titleView);
    }

    private AppDialog.Builder builder;

    public PreviewDialogBuilder(Context context) {
        this.context = context;
        builder = new AppDialog.Builder(context);
    }

    public AppDialog createDialog() {
        return builder.create();
    }

    public PreviewDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(text, listener);
        return this;
    }

    public PreviewDialogBuilder setPreview(String createName, OnPreviewShowListener listener) {
        this.listener = listener;
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(LayoutRes.previewDialog, null);
        previewView = view.findViewById(IdRes.previewImage);
        titleView = view.findViewById(IdRes.previewTitle);
        checkBox = view.findViewById(IdRes.previewCheckbox);

        // The second title line ends with the device name property when it is non-empty, and with
        // the build model otherwise, after the creator name.
        String mProductName = SystemPropertiesUtils.getProperty("transsion.device.name");
        StringBuffer title = new StringBuffer();
        if (TextUtils.isEmpty(mProductName)) {
            title.append("HiTheme").append("\n").append("@").append(createName).append("  ").append(android.os.Build.MODEL);
        } else {
            title.append("HiTheme").append("\n").append("@").append(createName).append("  ").append(mProductName);
        }
        SpannableString spannableString = new SpannableString(title);
        // The span covers indices 0 up to 7, exclusive, which is exactly the seven-character first
        // word, so the line break and the second line keep their normal size.
        spannableString.setSpan(new RelativeSizeSpan(1.5f), 0, 7, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        titleView.setText(spannableString);
        // Clearing the buffer leaves the title untouched, because SpannableString copied the text
        // when it was built.
        title.delete(0, title.length());
        checkBox.setText(context.getString(StringRes.previewCheckboxText));
        checkBox.setOnClickListener(checkClickListener);
        builder.setView(view);
        return this;
    }

    /**
     * Flips the checked state by hand, since CheckedTextView does not toggle on click. The title
     * is visible while the box is checked and gone while it is unchecked.
     */
    View.OnClickListener checkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            checkBox.setChecked(!checkBox.isChecked());
            titleView.setVisibility(checkBox.isChecked() ?
                    View.VISIBLE : View.GONE);
        }
    };


    public PreviewDialogBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        builder.setPositiveButton(text, listener);
        return this;
    }

    public AppDialog show() {
        AppDialog dialog = createDialog();
        dialog.setOnShowListener(showListener);
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(context.getColor(ColorRes.dialogPositiveText));
        return dialog;
    }

    /**
     * Runs when the dialog appears and reads the callback and view fields at that moment, so the
     * views from the latest setPreview call are the ones passed.
     */
    DialogInterface.OnShowListener showListener = new DialogInterface.OnShowListener() {
        @Override
        public void onShow(DialogInterface dialog) {
            if (listener != null) {
                listener.onPreviewShow(previewView, checkBox, titleView);
            }
        }
    };


}
