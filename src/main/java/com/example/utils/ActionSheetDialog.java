/*
 * Builds a menu dialog that slides up from the bottom of the screen. builder() inflates the layout
 * and creates the Dialog. addSheetItem queues labelled items, each with a colour and a click
 * listener. show() turns each queued item into a full-width TextView row and then shows the
 * dialog. Calls must follow that order, because setCancelable, setCanceledOnTouchOutside and show
 * all use the dialog and content layout that builder() creates; before that they hit a null field.
 * The setters return this so the calls can be chained.
 */
package com.example.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import flps.shiwanmao.cn.R;

import java.util.ArrayList;
import java.util.List;

/*
 * 从底部弹出的选项菜单：每一项点击后回调它的序号（从 0 起）并关闭，“取消”只关闭
 */
public class ActionSheetDialog {
	private Context context;
	private Dialog dialog;
	private LinearLayout lLayout_content;
	private List<SheetItem> sheetItemList = new ArrayList<SheetItem>();

	public ActionSheetDialog(Context context) {
		this.context = context;
	}

	public ActionSheetDialog builder() {
		View view = LayoutInflater.from(context).inflate(R.layout.view_actionsheet, null);
		lLayout_content = (LinearLayout) view.findViewById(R.id.lLayout_content);
		view.findViewById(R.id.txt_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cancel row only closes the dialog and calls no item listener.
				dialog.dismiss();
			}
		});
		dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
		dialog.setContentView(view);
		// The window is pinned to the bottom edge and stretched to full width, with its height
		// fitting the content.
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		return this;
	}

	public ActionSheetDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	public ActionSheetDialog addSheetItem(String strItem, SheetItemColor color, OnSheetItemClickListener listener) {
		sheetItemList.add(new SheetItem(strItem, color, listener));
		return this;
	}

	public void show() {
		for (int i = 0; i < sheetItemList.size(); i++) {
			// index and sheetItem are copied into final locals so each anonymous listener captures
			// the values of its own row.
			final int index = i;
			final SheetItem sheetItem = sheetItemList.get(i);
			TextView textView = new TextView(context);
			textView.setText(sheetItem.name);
			textView.setTextSize(18);
			textView.setGravity(Gravity.CENTER);
			textView.setTextColor(context.getResources().getColor(sheetItem.color.colorId));
			textView.setBackgroundColor(0xFFFFFFFF);
			// Converts 45 dp to pixels, rounding to the nearest pixel: at density 2.0 this is
			// (int)(90 + 0.5) = 90, and at 1.5 it is (int)(67.5 + 0.5) = 68.
			int height = (int) (45 * context.getResources().getDisplayMetrics().density + 0.5f);
			textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The item's listener runs first and gets the zero-based position in the order
					// the items were added; the dialog is dismissed after it returns.
					sheetItem.itemClickListener.onClick(index);
					dialog.dismiss();
				}
			});
			lLayout_content.addView(textView);
		}
		dialog.show();
	}

	public interface OnSheetItemClickListener {
		void onClick(int which);
	}

	private static class SheetItem {
		String name;
		OnSheetItemClickListener itemClickListener;
		SheetItemColor color;

		SheetItem(String name, SheetItemColor color, OnSheetItemClickListener itemClickListener) {
			this.name = name;
			this.color = color;
			this.itemClickListener = itemClickListener;
		}
	}

	/**
	 * Each constant carries a colour resource id that show() resolves through
	 * getResources().getColor; Blue is the only constant defined.
	 */
	public enum SheetItemColor {
		Blue(R.color.actionsheet_blue);

		private int colorId;

		SheetItemColor(int colorId) {
			this.colorId = colorId;
		}
	}
}
