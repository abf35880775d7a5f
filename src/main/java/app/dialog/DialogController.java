/*
 * Collects a dialog's parts through setters that only store values in fields. installContent then
 * builds one vertical LinearLayout from them in a fixed top-to-bottom order and makes it the
 * dialog's content. Most setters must therefore run before installContent; setTitleView,
 * setPositiveButtonEnable and setCheckedItem also update the live view once it exists. The three
 * buttons share parallel arrays indexed through indexOf. Button clicks pass through onButtonClick
 * and plain list clicks through the ListView listener, and both end in dismissAfterClick.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import display.DensityConverter;

/**
 * Lays out an AppDialog: top title, icon and title, message, input line, custom view, list and the
 * button row, each part only when it was set. AlertDialogParams.apply() hands the builder's values
 * to it; installContent() builds the views.
 */
public class DialogController {

    /**
     * Every listener callback receives this dialog as its DialogInterface.
     */
    private final AppDialog dialog;
    private final Context context;

    private CharSequence topTitle;
    private CharSequence title;
    private Drawable icon;
    private CharSequence message;
    private View customView;
    private int customViewLeft;
    private boolean isAlert;

    /**
     * These are parallel arrays with one slot per button, at the index that indexOf gives; buttons
     * stays all null until buildButtons runs.
     */
    private final CharSequence[] buttonTexts = new CharSequence[3];
    private final DialogInterface.OnClickListener[] buttonListeners = new DialogInterface.OnClickListener[3];
    private final Message[] buttonMessages = new Message[3];
    private final Button[] buttons = new Button[3];
    /**
     * Keeps an enable state set before the buttons exist, so buildButtons can apply it when it
     * creates them.
     */
    private boolean positiveEnabled = true;
    private boolean buttonVertical;
    private int noBtnBottomInsets;

    /**
     * At most one list is shown: when both are set, the ListView from listAdapter wins over
     * recyclerAdapter.
     */
    private ListAdapter listAdapter;
    private RecyclerView.Adapter recyclerAdapter;
    /**
     * Every ListAdapter setter writes this through setList, so the last one called decides both
     * the adapter and the mode.
     */
    private int choiceMode = AbsListView.CHOICE_MODE_NONE;
    private boolean[] checkedItems;
    /**
     * -1 means nothing is checked; a negative value is never passed to the ListView.
     */
    private int checkedItem = -1;
    private DialogInterface.OnClickListener itemListener;
    private DialogInterface.OnMultiChoiceClickListener multiChoiceListener;

    private CharSequence inputMessage;
    private boolean inputEnabled;
    private DialogInterface.OnClickListener inputListener;
    private int inputMessagePosition;
    /**
     * Stays null until installContent runs, and stays null then too unless inputMessage was set.
     */
    private EditText inputView;
    private boolean inputDialog;

    /**
     * On by default, so button clicks and plain item clicks close the dialog unless this is turned
     * off.
     */
    private boolean autoDismiss = true;
    private boolean appDialogFragment;

    /**
     * Both stay null until installContent, so the setters that touch them check for null first.
     */
    private TextView titleView;
    private ListView listView;

    public DialogController(AppDialog dialog) {
        this.dialog = dialog;
        this.context = dialog.getContext();
    }

    public void setTopTitle(CharSequence topTitle) {
        this.topTitle = topTitle;
    }

    /**
     * Before installContent this only stores the title. Afterwards it also updates the view and
     * sets it to GONE when the title is null or empty, so an empty title takes no space.
     */
    public void setTitleView(CharSequence title) {
        this.title = title;
        if (titleView != null) {
            titleView.setText(title);
            titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        }
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setMessageView(CharSequence message) {
        this.message = message;
    }

    /**
     * The custom view goes below the message, indented by left pixels.
     */
    public void setView(int left, View view) {
        this.customViewLeft = left;
        this.customView = view;
    }

    /**
     * An alert centres its title and message.
     */
    public void setIsAlert(boolean isAlert) {
        this.isAlert = isAlert;
    }

    /**
     * which is DialogInterface.BUTTON_POSITIVE, _NEGATIVE or _NEUTRAL. A button without text is
     * not shown. A click goes to the listener, else a copy of msg is sent.
     */
    public void setButton(int which, CharSequence text, DialogInterface.OnClickListener listener, Message msg) {
        int index = indexOf(which);
        buttonTexts[index] = text;
        buttonListeners[index] = listener;
        buttonMessages[index] = msg;
    }

    public void setPositiveButtonEnable(boolean enabled) {
        positiveEnabled = enabled;
        // Before the buttons are built this slot is null, so only the flag is stored; buildButtons
        // applies it later.
        Button positive = buttons[indexOf(DialogInterface.BUTTON_POSITIVE)];
        if (positive != null) {
            positive.setEnabled(enabled);
        }
    }

    public void setButtonVertical(boolean vertical) {
        this.buttonVertical = vertical;
    }

    /**
     * Bottom padding of the content when no button is shown.
     */
    public void setNoBtnBottomInsets(int insets) {
        this.noBtnBottomInsets = insets;
    }

    /**
     * 0 puts the input line below the message, any other value above it.
     */
    public void setInputMessagePosition(int position) {
        this.inputMessagePosition = position;
    }

    public void setMultiChoiceItems(CharSequence[] items, boolean[] checked, DialogInterface.OnMultiChoiceClickListener listener) {
        // The caller's checked array is kept by reference, and each multi-choice click writes the
        // new state into it, so the caller sees every change.
        setList(textAdapter(items, android.R.layout.simple_list_item_multiple_choice), AbsListView.CHOICE_MODE_MULTIPLE);
        checkedItems = checked;
        multiChoiceListener = listener;
    }

    public void setMultiChoiceCursor(Cursor cursor, String labelColumn, String checkedColumn, DialogInterface.OnMultiChoiceClickListener listener) {
        setList(cursorAdapter(cursor, labelColumn, android.R.layout.simple_list_item_multiple_choice), AbsListView.CHOICE_MODE_MULTIPLE);
        // Holds one flag per row, and a row counts as checked only when its value is exactly 1, so
        // 2 or -1 read as unchecked. getColumnIndexOrThrow throws if checkedColumn is missing.
        checkedItems = new boolean[cursor.getCount()];
        int column = cursor.getColumnIndexOrThrow(checkedColumn);
        // Walks the rows until moveToPosition fails past the last one; an empty cursor leaves the
        // array empty.
        for (int i = 0; cursor.moveToPosition(i); i++) {
            checkedItems[i] = cursor.getInt(column) == 1;
        }
        multiChoiceListener = listener;
    }

    public void setSingleChoiceItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
        setList(textAdapter(items, android.R.layout.simple_list_item_single_choice), AbsListView.CHOICE_MODE_SINGLE);
        itemListener = listener;
    }

    public void setSingleChoiceAdapter(RecyclerView.Adapter adapter, DialogInterface.OnClickListener listener) {
        setAdapter(adapter, listener);
    }

    public void setSingleChoiceListAdapter(ListAdapter adapter, DialogInterface.OnClickListener listener) {
        setList(adapter, AbsListView.CHOICE_MODE_SINGLE);
        itemListener = listener;
    }

    public void setSingleChoiceCursor(Cursor cursor, String labelColumn, DialogInterface.OnClickListener listener) {
        setList(cursorAdapter(cursor, labelColumn, android.R.layout.simple_list_item_single_choice), AbsListView.CHOICE_MODE_SINGLE);
        itemListener = listener;
    }

    /**
     * Items with a check mark; with checked set, the first one starts checked.
     */
    public void setCheckableItems(CharSequence[] items, boolean checked, DialogInterface.OnClickListener listener) {
        setSingleChoiceItems(items, listener);
        if (checked) {
            // Without checked, checkedItem keeps whatever value it held before, which is -1 by
            // default.
            checkedItem = 0;
        }
    }

    public void setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
        setList(textAdapter(items, android.R.layout.simple_list_item_1), AbsListView.CHOICE_MODE_NONE);
        itemListener = listener;
    }

    /**
     * A RecyclerView adapter handles its own item clicks.
     */
    public void setAdapter(RecyclerView.Adapter adapter, DialogInterface.OnClickListener listener) {
        // This does not clear listAdapter, so a ListAdapter set earlier still takes precedence in
        // installContent.
        recyclerAdapter = adapter;
        itemListener = listener;
    }

    public void setListAdapter(ListAdapter adapter, DialogInterface.OnClickListener listener) {
        setList(adapter, AbsListView.CHOICE_MODE_NONE);
        itemListener = listener;
    }

    public void setCursorItems(Cursor cursor, String labelColumn, DialogInterface.OnClickListener listener) {
        setList(cursorAdapter(cursor, labelColumn, android.R.layout.simple_list_item_1), AbsListView.CHOICE_MODE_NONE);
        itemListener = listener;
    }

    /**
     * An input line prefilled with text, editable when enabled. The keyboard's done action is
     * reported to the listener as a positive click.
     */
    public void setInputMessage(CharSequence text, boolean enabled, DialogInterface.OnClickListener listener) {
        inputMessage = text;
        inputEnabled = enabled;
        inputListener = listener;
    }

    public void setCheckedItem(int position) {
        checkedItem = position;
        // A negative position is stored but not applied. Before installContent, buildList applies
        // the stored value instead.
        if (listView != null && position >= 0) {
            listView.setItemChecked(position, true);
        }
    }

    /**
     * With autoDismiss, a button or plain item click also closes the dialog.
     */
    public void setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
    }

    /**
     * An input dialog opens the soft keyboard when shown.
     */
    public void setIsInputDialog(boolean inputDialog) {
        this.inputDialog = inputDialog;
    }

    /**
     * Inside a dialog fragment, the fragment closes the dialog, so clicks never dismiss it here.
     */
    public void setIsAppDialogFragment(boolean appDialogFragment) {
        this.appDialogFragment = appDialogFragment;
    }

    public void setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
    }

    public Button getButton(int which) {
        return buttons[indexOf(which)];
    }

    public EditText getInputView() {
        return inputView;
    }

    /**
     * Builds the content view from the values set so far.
     */
    public void installContent() {
        // Example: if dpToPx(24) gives 72 px, the sides and top get 72 px. The bottom gets 24 (72
        // / 3) when there are buttons, or 34 with a noBtnBottomInsets of 10 and no buttons.
        int pad = DensityConverter.dpToPx(24);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, hasButtons() ? pad / 3 : noBtnBottomInsets + pad / 3);
        int gravity = isAlert ? Gravity.CENTER_HORIZONTAL : Gravity.START;

        // Children are added in this order, which is also their order on screen: top title, title,
        // message, input line, custom view, list, buttons.
        if (!TextUtils.isEmpty(topTitle)) {
            root.addView(text(topTitle, 14, gravity));
        }
        // The title view is always added, even without a title. setTitleView below hides it when
        // the title is empty, and a later setTitle can show it again.
        titleView = text(title, 20, gravity);
        if (icon != null) {
            titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(icon, null, null, null);
            titleView.setCompoundDrawablePadding(pad / 3);
        }
        root.addView(titleView);
        setTitleView(title);

        if (!TextUtils.isEmpty(message)) {
            ScrollView scroll = new ScrollView(context);
            scroll.addView(text(message, 16, gravity));
            // A height of 0 with weight 1 lets the message scroll take the leftover height instead
            // of pushing the buttons out of the dialog. The list below uses the same params, so
            // when both are present they share that space.
            root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        }
        if (inputMessage != null) {
            inputView = new EditText(context);
            inputView.setText(inputMessage);
            inputView.setEnabled(inputEnabled);
            // Returning true consumes the editor action only when a listener handled it; otherwise
            // the EditText keeps its default handling. The dialog is not dismissed here.
            inputView.setOnEditorActionListener((v, actionId, event) -> {
                if (inputListener != null) {
                    inputListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                }
                return inputListener != null;
            });
            // A nonzero position inserts the line before the last child added so far. Example: a
            // top title, title and message make 3 children, so the line goes at index 2, between
            // the title and the message. With no message the last child is the title, and the line
            // goes above the title.
            root.addView(inputView, inputMessagePosition == 0 ? root.getChildCount() : Math.max(root.getChildCount() - 1, 0));
        }
        if (customView != null) {
            // A view that already has a parent cannot be added again, so it is detached first;
            // this lets installContent run again with the same view.
            if (customView.getParent() instanceof ViewGroup) {
                ((ViewGroup) customView.getParent()).removeView(customView);
            }
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.leftMargin = customViewLeft;
            root.addView(customView, lp);
        }
        if (listAdapter != null) {
            root.addView(buildList(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        } else if (recyclerAdapter != null) {
            RecyclerView recycler = new RecyclerView(context);
            recycler.setLayoutManager(new LinearLayoutManager(context));
            recycler.setAdapter(recyclerAdapter);
            root.addView(recycler, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        }
        if (hasButtons()) {
            root.addView(buildButtons());
        }
        dialog.setContentView(root);
        // This runs after setContentView, so the window is set up and the keyboard opens as the
        // dialog shows.
        if (inputDialog) {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    private ListView buildList() {
        listView = new ListView(context);
        listView.setAdapter(listAdapter);
        listView.setChoiceMode(choiceMode);
        // Multi-choice states are applied first and checkedItem after them, so the 0 set by
        // setCheckableItems is applied on top.
        if (checkedItems != null) {
            for (int i = 0; i < checkedItems.length; i++) {
                listView.setItemChecked(i, checkedItems[i]);
            }
        }
        if (checkedItem >= 0) {
            listView.setItemChecked(checkedItem, true);
        }
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // A multi-choice click copies the new state into checkedItems, reports it and returns
            // without dismissing. A single-choice click reports the position and keeps the dialog
            // open. Only CHOICE_MODE_NONE dismisses.
            if (choiceMode == AbsListView.CHOICE_MODE_MULTIPLE) {
                if (checkedItems != null) {
                    checkedItems[position] = listView.isItemChecked(position);
                }
                if (multiChoiceListener != null) {
                    multiChoiceListener.onClick(dialog, position, listView.isItemChecked(position));
                }
                return;
            }
            if (itemListener != null) {
                itemListener.onClick(dialog, position);
            }
            if (choiceMode == AbsListView.CHOICE_MODE_NONE) {
                dismissAfterClick();
            }
        });
        return listView;
    }

    private LinearLayout buildButtons() {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(buttonVertical ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.END);
        // Buttons are added left to right as neutral, negative, positive, and gravity END pushes
        // the visible ones to the right edge. In the vertical layout they stack in the same order.
        int[] order = {DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE};
        for (int which : order) {
            int index = indexOf(which);
            Button button = new Button(context, null, android.R.attr.borderlessButtonStyle);
            button.setText(buttonTexts[index]);
            button.setOnClickListener(v -> onButtonClick(which));
            // A button with no text is there but hidden, so getButton finds it as on the platform.
            button.setVisibility(TextUtils.isEmpty(buttonTexts[index]) ? View.GONE : View.VISIBLE);
            // Stored so that getButton and setPositiveButtonEnable reach the built button; a
            // second build replaces the stored buttons.
            buttons[index] = button;
            // As in an alert dialog, a button without text is there but hidden.
            if (TextUtils.isEmpty(buttonTexts[index])) {
                button.setVisibility(View.GONE);
            }
            row.addView(button);
        }
        setPositiveButtonEnable(positiveEnabled);
        return row;
    }

    private void onButtonClick(int which) {
        int index = indexOf(which);
        // A listener wins over the message; with neither set, the click only dismisses the dialog.
        if (buttonListeners[index] != null) {
            buttonListeners[index].onClick(dialog, which);
        } else if (buttonMessages[index] != null) {
            // A copy is sent because a Message can be queued only once; sending the stored one
            // directly would fail on the second click.
            Message.obtain(buttonMessages[index]).sendToTarget();
        }
        // This runs after the callback, so the listener still sees the dialog open.
        dismissAfterClick();
    }

    private void dismissAfterClick() {
        if (autoDismiss && !appDialogFragment) {
            dialog.dismiss();
        }
    }

    private boolean hasButtons() {
        // Returns true when any of the three texts is non-empty; the result decides both the
        // bottom padding and whether the button row is built at all.
        for (CharSequence text : buttonTexts) {
            if (!TextUtils.isEmpty(text)) {
                return true;
            }
        }
        return false;
    }

    private void setList(ListAdapter adapter, int mode) {
        listAdapter = adapter;
        choiceMode = mode;
    }

    private ListAdapter textAdapter(CharSequence[] items, int layout) {
        // Each item's text goes into android.R.id.text1 of the given platform row layout.
        return new ArrayAdapter<>(context, layout, android.R.id.text1, items);
    }

    private ListAdapter cursorAdapter(Cursor cursor, String labelColumn, int layout) {
        // The label column's value fills android.R.id.text1 in each row.
        return new SimpleCursorAdapter(context, layout, cursor, new String[]{labelColumn}, new int[]{android.R.id.text1}, 0);
    }

    private TextView text(CharSequence value, int sizeSp, int gravity) {
        TextView view = new TextView(context);
        view.setText(value);
        // setTextSize(float) reads the value in sp, so the sizes 14, 16 and 20 scale with the
        // user's font size.
        view.setTextSize(sizeSp);
        view.setGravity(gravity);
        return view;
    }

    /**
     * BUTTON_POSITIVE (-1) maps to 0, BUTTON_NEGATIVE (-2) to 1, BUTTON_NEUTRAL (-3) to 2.
     */
    private static int indexOf(int which) {
        // Any other value falls outside 0 to 2 and makes the array access throw; for example, 0
        // gives -1.
        return -which - 1;
    }
}
