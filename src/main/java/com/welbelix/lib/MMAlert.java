package com.welbelix.lib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Action sheet: a dialog with a title and one row per item, its icon beside its text.
 */
public class MMAlert {

	public static class ItemType {
		public int iconId;
		public String item;
	}

	public enum ActionSheetStyle {
		ACTIONSHEET_STYLE_ICON
	}

	public interface OnAlertSelectId {
		void onClick(int whichButton);
	}

	public static ItemType newItemType() {
		return new ItemType();
	}

	/** A tap on a row calls callback with its index and closes the sheet; cancelListener may be null. */
	public static void showAlert(Context context, String title, ActionSheetStyle style, final ItemType[] items,
			DialogInterface.OnCancelListener cancelListener, final OnAlertSelectId callback) {
		ArrayAdapter<ItemType> adapter = new ArrayAdapter<ItemType>(context, android.R.layout.simple_list_item_1, items) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView row = (TextView) super.getView(position, convertView, parent);
				row.setText(items[position].item);
				row.setCompoundDrawablesWithIntrinsicBounds(items[position].iconId, 0, 0, 0);
				row.setCompoundDrawablePadding(16);
				return row;
			}
		};
		new AlertDialog.Builder(context).setTitle(title).setOnCancelListener(cancelListener)
				.setAdapter(adapter, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.onClick(which);
					}
				}).show();
	}
}
