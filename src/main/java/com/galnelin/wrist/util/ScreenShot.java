/*
 * Draws an activity's whole window into a bitmap and writes it to a file as PNG, creating missing
 * parent folders first.
 */
package com.galnelin.wrist.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves what an activity shows as a PNG, for sharing.
 */
public class ScreenShot {

	public static void saveView(Activity activity, File file) {
		View view = activity.getWindow().getDecorView();
		// A view not yet laid out reports 0 by 0; the floor of 1 keeps createBitmap from rejecting
		// the size.
		int w = Math.max(view.getWidth(), 1), h = Math.max(view.getHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File dir = file.getParentFile();
		if (dir != null) {
			dir.mkdirs();
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality value has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			// Write failures are only logged; the caller is not told.
			LogUtil.e("ScreenShot", e.getMessage());
		}
	}
}
