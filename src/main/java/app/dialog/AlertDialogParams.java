/*
 * Holds every setting for one alert dialog as public mutable fields, with cancelable and
 * canceledOnTouchOutside switched on in the constructor. A caller fills the fields and then calls
 * apply, which pushes them into a DialogController in a fixed order: titles, icon, message and
 * custom view, then the three buttons, then one kind of list content, then the input message,
 * checked item and behaviour flags. The list kind is chosen by checking isItemArray,
 * isRecyclerItems and isSingleChoice in that order, so only one list setup reaches the controller.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ListAdapter;

import androidx.recyclerview.widget.RecyclerView;

public final class AlertDialogParams {

    public boolean isAlert;
    public final Context context;

    public CharSequence title;
    public CharSequence messageTitle;
    public Drawable icon;

    public CharSequence messageText;

    public View customView;
    public int customViewLeft;

    public CharSequence positiveText;
    public DialogInterface.OnClickListener positiveListener;
    /**
     * Applied through setPositiveButtonEnable right after the positive button is set, so the
     * button is disabled even when positiveText is supplied.
     */
    public boolean positiveEnabled = true;

    public CharSequence negativeText;
    public DialogInterface.OnClickListener negativeListener;

    public CharSequence neutralText;
    public DialogInterface.OnClickListener neutralListener;

    public boolean isSingleChoice;
    public boolean singleChoiceChecked = false;
    public DialogInterface.OnClickListener itemClickListener;

    public boolean isItemArray;
    public DialogInterface.OnMultiChoiceClickListener multiChoiceListener;

    public boolean isRecyclerItems;
    public boolean[] checkedItems;
    public CharSequence[] items;
    /**
     * The value -1 is the default and means no preselected row; it is passed on only when
     * isRecyclerItems is true.
     */
    public int checkedItem = -1;

    public Cursor cursor;
    public String cursorLabelColumn;
    public String cursorIsCheckedColumn;

    public ListAdapter listAdapter;
    public RecyclerView.Adapter recyclerAdapter;

    public boolean cancelable;
    public DialogInterface.OnCancelListener cancelListener;
    public DialogInterface.OnDismissListener dismissListener;
    public DialogInterface.OnKeyListener keyListener;

    public boolean canceledOnTouchOutside;
    public boolean buttonVertical;
    public int noBtnBottomInsets;

    public boolean showDividers = true;
    public CharSequence inputMessage;
    public boolean isInputDialog;
    public boolean isAppDialogFragment;
    public boolean inputMessageEnabled;
    public int inputMessagePosition = 0;

    public boolean autoDismiss = true;

    /**
     * Only these two flags get non-default values here; every other field keeps its declared
     * initial value until the caller sets it.
     */
    public AlertDialogParams(Context context) {
        this.context = context;
        cancelable = true;
        canceledOnTouchOutside = true;
    }

    /**
     * Apply the parameters in this object to the given {@code DialogController}.
     *
     * @param dialog The instance {@code DialogController} which will use the parameters.
     */
    public void apply(DialogController dialog) {
        dialog.setTopTitle(messageTitle);
        dialog.setTitleView(title);

        dialog.setIcon(icon);

        dialog.setMessageView(messageText);

        dialog.setView(customViewLeft, customView);

        dialog.setIsAlert(isAlert);

        // Every button is set, even when its text is null, so the controller receives a call for
        // all three buttons.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveText, positiveListener, null);
        dialog.setPositiveButtonEnable(positiveEnabled);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, negativeText, negativeListener, null);
        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, neutralText, neutralListener, null);
        dialog.setButtonVertical(buttonVertical);

        dialog.setNoBtnBottomInsets(noBtnBottomInsets);

        dialog.setInputMessagePosition(inputMessagePosition);

        // The first true flag wins: with isItemArray and isRecyclerItems both true, only the
        // multi-choice setup runs and the recycler branch is skipped.
        if (isItemArray) {
            // Items take priority over the cursor; if both are null, no multi-choice content is
            // set.
            if (items != null)
                dialog.setMultiChoiceItems(items, checkedItems, multiChoiceListener);
            else if (cursor != null)
                dialog.setMultiChoiceCursor(cursor, cursorLabelColumn, cursorIsCheckedColumn, multiChoiceListener);
        } else if (isRecyclerItems) {
            // Precedence here is items, then an adapter, then the cursor, so a cursor is ignored
            // whenever items or any adapter is present.
            if (items != null)
                dialog.setSingleChoiceItems(items, itemClickListener);
            else if (recyclerAdapter != null || listAdapter != null) {
                // When both adapters are set, the RecyclerView adapter is used and the ListAdapter
                // is ignored.
                if(recyclerAdapter != null)
                    dialog.setSingleChoiceAdapter(recyclerAdapter, itemClickListener);
                else
                    dialog.setSingleChoiceListAdapter(listAdapter, itemClickListener);
            }
            else if (cursor != null)
                dialog.setSingleChoiceCursor(cursor, cursorLabelColumn, itemClickListener);
        } else if (isSingleChoice) {
            // This branch passes items without a null check, unlike the others, and uses one
            // checked flag rather than a per-row array.
            dialog.setCheckableItems(items, singleChoiceChecked, itemClickListener);
        } else {
            // Plain lists use the same order as the recycler branch: items, then recyclerAdapter
            // over listAdapter, then cursor.
            if (items != null)
                dialog.setItems(items, itemClickListener);
            else if (recyclerAdapter != null || listAdapter != null) {
                if(recyclerAdapter != null)
                    dialog.setAdapter(recyclerAdapter, itemClickListener);
                else
                    dialog.setListAdapter(listAdapter, itemClickListener);
            }
            else if (cursor != null)
                dialog.setCursorItems(cursor, cursorLabelColumn, itemClickListener);
        }

        if (inputMessage != null) {
            // The input message shares itemClickListener with the list content instead of having a
            // listener of its own.
            dialog.setInputMessage(inputMessage, inputMessageEnabled, itemClickListener);
        }

        // The checked row is set after the list content exists, and only for recycler lists, so
        // checkedItem has no effect for other list kinds.
        if (isRecyclerItems) {
            dialog.setCheckedItem(checkedItem);
        }

        dialog.setAutoDismiss(autoDismiss);

        dialog.setIsInputDialog(isInputDialog);

        dialog.setIsAppDialogFragment(isAppDialogFragment);

        // Cancel behaviour is applied last and defaults to true for both flags from the
        // constructor.
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
    }
}
