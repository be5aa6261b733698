/*
 * Manages image files in a folder under the app cache. Imports copy a content URI or a file path
 * into a newly created file there. A fixed temp name holds the image being worked on, and
 * moveToWallpaper renames a file onto the fixed final name that WallpaperStorage reads.
 * getWallpaperDir creates the folder on demand and logs its contents, while getWallpaperPath only
 * builds a path.
 */
package cr.markroz.sm4.mw1.util;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileManager {

    /**
     * Returns null for a null name or when createNewFile fails or throws. An existing file is
     * deleted first, and suffixes are tried only if that delete fails: "a.png" becomes "a(1).png",
     * then "a(2).png". A name whose only dot is leading, like ".gif", becomes ".gif(1)".
     */
    public static File createUniqueFile(String name, File directory) {
        if (name == null) return null;

        // Check if the file exists. If it does, delete it.
        File file = new File(directory, name);
        if (file.exists()) file.delete();

        // Atempt to generate a file with the given name by appending
        // an index.
        if (file.exists()) {
            String base = name;
            String ext = "";
            int dot = name.lastIndexOf('.');
            if (dot > 0) {
                base = name.substring(0, dot);
                ext  = name.substring(dot);
            }

            int i = 0;
            while (file.exists()) {
                i++;
                file = new File(directory, base + "(" + i  + ")" + ext);
            }
        }
        try {
            if (!file.createNewFile()) return null;

        } catch (IOException e) {
            Log.w("Mobile Files gestor", e);
            return null;
        }

        logDirectory(directory);
        return file;
    }

    /**
     * Returns the path even if the copy fails, since copyStreamToFile only prints errors; null
     * means the file could not be created.
     */
    public static String copyUriToCache(Context context, Uri uri) {
        File wallDir = getWallpaperDir(context);
        File file = createUniqueFile("imagen_gestionando.wanda", wallDir);
        String path = null;
        if (file != null) {
            path = file.getAbsolutePath();
            copyStreamToFile(context, uri, path);
        }
        return path;
    }

    /**
     * Deletes any old destination, creates an empty one, then renames the source onto it; the
     * destination path is returned whether or not the rename succeeded.
     */
    public static String moveToWallpaper(Context context, String filePath) {
        File srcFile = new File(filePath);
        File destFile = new File(getWallpaperDir(context), "imagen_de_fondo.wanda");
        if (destFile.exists()) destFile.delete();
        try {
            destFile.createNewFile();
        } catch (IOException exception) {
            exception.printStackTrace();
        }
        srcFile.renameTo(destFile);
        return destFile.getPath();
    }

    /**
     * Streams in 1 KB chunks, truncating destPath first; IOExceptions are printed, not thrown, and
     * both streams are closed in finally.
     */
    private static void copyStreamToFile(Context ctx, Uri srcUri, String destPath) {
        OutputStream out = null;
        InputStream in = null;
        try {
            in = ctx.getContentResolver().openInputStream(srcUri);
            out = new BufferedOutputStream(new FileOutputStream(destPath, false));
            byte[] buffer = new byte[1024];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static void logDirectory(File directory) {
        Log.d("Mobile Files gestor", "Dir=" + directory);
        // The directory must exist, because listFiles returns null otherwise and the loop would
        // throw.
        File list[] = directory.listFiles();
        for (File aList : list) {
            Log.d("Mobile Files gestor", "File=" + aList.getPath());
        }
    }

    /**
     * Creates the folder if absent and logs both the cache root and the folder on every call.
     */
    public static File getWallpaperDir(Context context) {
        File dir = new File(context.getCacheDir(), "Brightleaf Mobile Wallpaper");
        if (!dir.exists()) dir.mkdirs();
        logDirectory(context.getCacheDir());
        logDirectory(dir);
        return dir;
    }

    /**
     * Builds the same path as getWallpaperDir, but without creating the folder or logging.
     */
    public static String getWallpaperPath(Context context, String filename) {
        File wallpaperDir = new File(context.getCacheDir(), "Brightleaf Mobile Wallpaper");
        return new File(wallpaperDir, filename).getPath();
    }

    /**
     * Copies filePath into the folder under name, with a suffix if needed, and returns the new
     * path or null.
     */
    public static String importFile(Context ctx, String name, String filePath) {
        File file = createUniqueFile(name, FileManager.getWallpaperDir(ctx));
        String destPath = null;
        if (file != null) {
            destPath = file.getAbsolutePath();
            copyFile(ctx, filePath, destPath);
        }
        return destPath;
    }

    public static String importFileToTemp(Context ctx, String filePath) {
        File file = createUniqueFile("imagen_gestionando.wanda", FileManager.getWallpaperDir(ctx));
        String destPath = null;
        if (file != null) {
            destPath = file.getAbsolutePath();
            copyFile(ctx, filePath, destPath);
        }
        return destPath;
    }

    private static void copyFile(Context ctx, String srcPath, String destPath) {
        OutputStream out = null;
        InputStream in = null;
        File srcFile = new File(srcPath);
        try {
            in = new FileInputStream(srcFile);
            out = new BufferedOutputStream(new FileOutputStream(destPath, false));
            byte[] buffer = new byte[1024];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Removes only the fixed temp file that copyUriToCache and importFileToTemp write.
     */
    public static void deleteTempImage(Context context) {
        File wallDir = getWallpaperDir(context);
        File file = new File(wallDir, "imagen_gestionando.wanda");
        if (file.exists()) {
            Log.e("Mobile Wallpaper", "Eliminado: " + file.getPath());
            file.delete();
        }
    }

}
