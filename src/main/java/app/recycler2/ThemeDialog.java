/*
 * Builds and immediately shows an AppDialog from options collected in the nested Builder. Each
 * option is applied only when set: resource ids of 0, a null view or null items are skipped, so
 * the dialog carries just the parts the caller chose. Constructing a ThemeDialog, normally through
 * Builder.create, shows it and recolors both buttons, and dismissDialog closes it only while it is
 * showing.
 */
package app.recycler2;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import app.dialog.AppDialog;
import app.resources.ColorRes;

public class ThemeDialog {
	private AppDialog dialog;

	public static class Builder {
		private Context context;
		private int titleRes;
		private int messageRes;
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;
		private DialogInterface.OnClickListener itemsListener;
		/**
		 * Both cancel flags default to true and are passed to the dialog builder in every case.
		 */
		public boolean cancelable = true;
		public boolean canceledOnTouchOutside = true;
		private CharSequence[] items;
		private View customView;
		private int positiveTextRes,negativeTextRes;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * Each call builds and shows a new dialog, so calling it twice shows two dialogs.
		 */
		public ThemeDialog create() {
			return new ThemeDialog(this);
		}

		public Builder setCancelable(boolean flag) {
			this.cancelable = flag;
			return this;
		}

		public Builder setCanceledOnTouchOutside(boolean flag) {
			this.canceledOnTouchOutside = flag;
			return this;
		}

		public Builder setCustomView(View customView) {
			this.customView = customView;
			return this;
		}

		public Builder setItems(CharSequence[] items, DialogInterface.OnClickListener itemsListener) {
			this.items = items;
			this.itemsListener = itemsListener;
			return this;
		}

		public Builder setMessageRes(int messageRes) {
			this.messageRes = messageRes;
			return this;
		}

		public Builder setPositiveButton(int positiveBtnText, DialogInterface.OnClickListener positiveListener) {
			this.positiveTextRes = positiveBtnText;
			this.positiveListener = positiveListener;
			return this;
		}

		public Builder setNegativeButton(int negativeBtnText, DialogInterface.OnClickListener negativeListener) {
			this.negativeTextRes = negativeBtnText;
			this.negativeListener = negativeListener;
			return this;
		}

		public Builder setTitle(int titleRes) {
			this.titleRes = titleRes;
			return this;
		}
	}

	/**
	 * A resource id of 0 is treated as unset, since 0 is never a valid Android resource id.
	 */
	public ThemeDialog(Builder builder) {
		AppDialog.Builder dialogBuilder = new AppDialog.Builder(builder.context);
		if (builder.titleRes != 0) {
			dialogBuilder.setTitle(builder.titleRes);
		}
		if (builder.messageRes != 0) {
			dialogBuilder.setMessage(builder.messageRes);
		}
		if(builder.customView != null){
			dialogBuilder.setView(builder.customView);
		}
		// Items and their listener are applied as a pair, so a listener set without items is
		// ignored.
		if (builder.items != null) {
			dialogBuilder.setItems(builder.items, builder.itemsListener);
		}
		//positive、negative按钮只在设置了文字资源（非默认值0）时才添加
		if (builder.negativeTextRes != 0) {
			dialogBuilder.setNegativeButton(builder.negativeTextRes,
					builder.negativeListener);
		}
		if (builder.positiveTextRes != 0) {
			dialogBuilder.setPositiveButton(builder.positiveTextRes,
					builder.positiveListener);
		}
		dialogBuilder.setCancelable(builder.cancelable);
		dialogBuilder.setCanceledOnTouchOutside(builder.canceledOnTouchOutside);
		dialog = dialogBuilder.show();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(builder.context.getColor(ColorRes.dialogPositiveText));
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(builder.context.getColor(ColorRes.dialogNegativeText));

	}
	
	/**
	 * Checks both the reference and the showing state, so repeated calls, or calls after the user
	 * has closed the dialog, do nothing.
	 */
	public void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * Exposes the dialog stored by the constructor.
	 */
	public AppDialog getDialog() {
		return dialog;
	}
}
