package cr.markroz.sm4.mw1.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class WallpaperStorage {

    /**
     * Returns null when no file is saved. inScaled false decodes at the stored pixel size, with no
     * density scaling.
     */
    public static Bitmap loadWallpaperBitmap(Context context) {
        File dir = new File(context.getCacheDir(), "Brightleaf Mobile Wallpaper");
        File file = new File(dir, "imagen_de_fondo.wanda");
        if (file.exists()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inScaled = false;
            return BitmapFactory.decodeFile(file.getPath(), options);
        }
        return null;
    }

    /**
     * Overwrites any earlier file with a PNG; a null bitmap only removes it. The directory is not
     * created here; if it is absent, createNewFile throws. An IOException is swallowed, so callers
     * cannot tell whether the save worked. The stream is closed either way.
     */
    public static void saveWallpaperBitmap(Context context, Bitmap bitmap) {
        File dir = new File(context.getCacheDir(), "Brightleaf Mobile Wallpaper");
        File file = new File(dir, "imagen_de_fondo.wanda");
        if (file.exists()) file.delete();
        if (bitmap == null) return;
        try {
            file.createNewFile();

            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
            }

        } catch (IOException exception) {
        }
    }

}
