package com.prilaro.mcoin.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * Caches one Typeface per raw resource id for the life of the process.
 */
public class FontUtils {

	private static final Hashtable<Integer, Typeface> sCache = new Hashtable<Integer, Typeface>();

	/**
	 * This method creates a Typeface by the resource id of the custom font
	 * 
	 * @param context
	 *            context
	 * @param source
	 *            an int which points to raw resource file
	 * @return a Typeface object
	 */
	public static Typeface getTypeface(Context context, int source) {
		// Check and put share one lock, so each id is loaded at most once. Writes to the shared
		// temp file are also never concurrent.
		synchronized (sCache) {
			if (!sCache.containsKey(source)) {
				Typeface tf = getTypefaceFromResourceId(context, source);
				sCache.put(source, tf);
			}
			return sCache.get(source);
		}
	}

	/**
	 * This method creates a Typeface by the resource id of the custom font
	 * 
	 * @param context
	 *            context
	 * @param resourceId
	 *            id of a raw file that contains the custom font
	 * @return A Typeface Object using the resource id or null if not created
	 */
	private static Typeface getTypefaceFromResourceId(Context context, int resourceId) {
		Typeface typeface = null;

		InputStream is = null;
		BufferedOutputStream bos = null;

		is = context.getResources().openRawResource(resourceId);
		// Typeface.createFromFile needs a file, so the raw font is first copied here. The fixed
		// name is reused by every load.
		File outFile = new File(context.getCacheDir(), "temp.ttf");

		try {
			// The buffer is sized from available(), and the loop copies in chunks of that size
			// until read stops returning data.
			byte[] buffer = new byte[is.available()];

			bos = new BufferedOutputStream(new FileOutputStream(outFile));
			int l = 0;

			while ((l = is.read(buffer)) > 0) {
				bos.write(buffer, 0, l);
			}

			bos.close();
			typeface = Typeface.createFromFile(outFile);

		} catch (IOException e) {
			typeface = null;
		} finally {
			try {
				is.close();
				if (bos != null) {
					bos.close();
				}
			} catch (IOException e) {
				// Nothing is left to release
			}
			// The temp file is deleted whether or not the Typeface was created.
			outFile.delete();
		}

		return typeface;
	}

}
