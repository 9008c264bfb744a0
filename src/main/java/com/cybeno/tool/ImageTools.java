/*
 * Bitmap helpers. zoomBitmap scales to an exact size with filtering, ignoring the aspect ratio.
 * savePhotoToSDCard creates the folders and then writes photoName plus .png under path.
 */
package com.cybeno.tool;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageTools {

	public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	public static void savePhotoToSDCard(Bitmap photoBitmap, String path, String photoName) {
		new File(path).mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(path, photoName + ".png"))) {
			photoBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
