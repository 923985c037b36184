/*
 * Static Android file helpers for deleting files, creating them with their parent directories,
 * closing streams without throwing, resolving named cache subdirectories (made on demand) and
 * copying files. copyFile builds on the others: it clears and recreates the destination with
 * deleteFile and createFile, streams the bytes, then releases both streams through closeQuietly
 * whatever the outcome.
 */
package com.calvara.app.base.utils;

import android.content.Context;
import android.os.Environment;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers of the framework.
 */
public class FileUtils {

    public static boolean deleteFile(File file) {
        // Short-circuits, so delete is tried only for an existing non-null file; any failed step
        // yields false.
        return file != null && file.exists() && file.delete();
    }

    /**
     * Creates the file and its missing parent directories.
     */
    public static boolean createFile(File file) throws IOException {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            // The mkdirs result is not checked; a parent that still does not exist surfaces as an
            // IOException from createNewFile.
            parent.mkdirs();
        }
        // Returns false rather than throwing when the file already exists.
        return file.createNewFile();
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * A directory under the app's internal cache, created if needed.
     */
    public static File getCacheDir(Context context, String name) {
        File dir = new File(context.getCacheDir(), name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * A directory under the external cache when storage is mounted, else under the internal cache.
     */
    public static File getDiskCacheDir(Context context, String name) {
        File cacheDir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // This can still be null while mounted, hence the fallback below.
            cacheDir = context.getExternalCacheDir();
        }
        if (cacheDir == null) {
            cacheDir = context.getCacheDir();
        }
        File dir = new File(cacheDir, name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Copies src over dst; false when the copy failed.
     */
    public static boolean copyFile(String src, String dst) {
        InputStream in = null;
        OutputStream out = null;
        try {
            File dstFile = new File(dst);
            // By the time src is opened the destination is already empty, so a missing src
            // (FileNotFoundException) leaves dst empty and returns false.
            deleteFile(dstFile);
            createFile(dstFile);
            in = new FileInputStream(src);
            out = new FileOutputStream(dstFile);
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                // Writing only count bytes keeps stale buffer bytes from a short final read out of
                // dst.
                out.write(buffer, 0, count);
            }
            out.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }
}
