/*
 * Renders a drawable, or rescales an image file, to a given size. Both results are written to a
 * temporary PNG, and the PNG's absolute path is returned.
 */
package addtext.apps.odyssey.com.addtext.util;

import android.content.Context;
import android.graphics.*;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import java.io.*;

public class ImageUtil {

    public static String getPathFromImg(Context context, int drawableId, int w, int h) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Drawable drawable = ContextCompat.getDrawable(context, drawableId);
        // The drawable is stretched to fill w×h, whatever its own aspect ratio.
        drawable.setBounds(0, 0, w, h);
        drawable.draw(new Canvas(bitmap));
        return savePng(bitmap);
    }

    public static String getPathFromFile(String path, int w, int h) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            throw new FileNotFoundException(path);
        }
        // Scales to exactly w×h, so the aspect ratio can change; a file that cannot be decoded
        // throws FileNotFoundException instead.
        return savePng(Bitmap.createScaledBitmap(bitmap, w, h, true));
    }

    public static String savePng(Bitmap bitmap) throws IOException {
        // Each call makes a new file in the default temp folder; nothing here deletes it.
        File file = File.createTempFile("img", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }
}
