/*
 * Covers the screen with a spinner that the back key cannot dismiss; the caller keeps the dialog
 * getShowDialog returns and dismisses it itself.
 */
package com.galnelin.wrist.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * A spinner shown while a request is under way.
 */
public class LoadDialog extends Dialog {

	public LoadDialog(Context context) {
		super(context);
		setContentView(new ProgressBar(context));
		setCancelable(false);
	}

	public static LoadDialog getShowDialog(Context context) {
		LoadDialog dialog = new LoadDialog(context);
		dialog.show();
		return dialog;
	}
}
