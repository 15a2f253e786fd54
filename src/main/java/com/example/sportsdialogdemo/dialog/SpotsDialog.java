/*
 * An AlertDialog subclass that only forwards its context to the AlertDialog constructor.
 */
package com.example.sportsdialogdemo.dialog;

import android.app.AlertDialog;
import android.content.Context;

/*
 * 加载对话框（MainActivity 只把它用作字段类型）
 */
public class SpotsDialog extends AlertDialog {
	public SpotsDialog(Context context) {
		super(context);
	}
}
