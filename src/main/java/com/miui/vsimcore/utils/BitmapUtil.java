/*
 * Writes a drawable resource out to a file as a lossless PNG.
 */
package com.miui.vsimcore.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

public class BitmapUtil {
    private static final String TAG = "VSC-BitmapUtil";

    /**
     * Decodes the drawable resource and writes it as PNG to dir/fileName, creating dir. Failures
     * are only logged.
     */
    public static void saveDrawableResToFile(Context context, File dir, String fileName, int resId) {
        FileOutputStream out = null;
        try {
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
            // The mkdirs result is ignored. If the directory can't be made, opening the stream
            // throws and the catch below logs it.
            dir.mkdirs();
            out = new FileOutputStream(new File(dir, fileName));
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            Log.w(TAG, "failed to save " + fileName, e);
        } finally {
            IOUtils.closeQuietley(out);
        }
    }
}
