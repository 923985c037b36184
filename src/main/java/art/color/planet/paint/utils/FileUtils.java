/*
 * Static helpers that copy an app asset or a file to a destination, and read or write whole files
 * as bytes or text. The asset copy streams in 8 KB chunks and only prints its errors, while
 * copyFile logs and rethrows them. The read helpers return null instead of throwing when the file
 * does not exist. The text helpers encode and decode with the platform default charset.
 */
package art.color.planet.paint.utils;

import com.calvara.app.core.AppContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import timber.log.Timber;

public class FileUtils {

    public static void copyAssetTo(String assetPath, File desFile) {
        InputStream is = null;
        OutputStream os = null;
        try {
            is = AppContext.getContext().getAssets().open(assetPath);
            os = new FileOutputStream(desFile);
            int len = -1;
            byte[] buf = new byte[8 * 1024];
            // read returns -1 at end of stream; the loop also stops on a zero-length read.
            while ((len = is.read(buf)) > 0) {
                os.write(buf, 0, len);
                os.flush();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Each stream is closed in its own try block, so a failure closing one still lets the
            // other close.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 快速复制文件
     *
     * @param srcFile 源文件
     * @param desFile 目标文件
     * @throws IOException 异常
     */
    public static void copyFile(File srcFile, File desFile) throws IOException {
        FileInputStream fis = null;
        FileOutputStream fos = null;
        FileChannel inChannel = null;
        FileChannel outChannel = null;
        try {
            fis = new FileInputStream(srcFile);
            inChannel = fis.getChannel();
            fos = new FileOutputStream(desFile);
            outChannel = fos.getChannel();
            //将源文件的内容复制到目标文件中
            outChannel.transferFrom(inChannel, 0, inChannel.size());
        } catch (IOException e) {
            // The failure is logged with both paths and then rethrown to the caller.
            Timber.e(e, "copyFile srcFile:" + srcFile.getAbsolutePath() + " desFile:" + desFile.getAbsolutePath());
            throw e;
        } finally {
            if (inChannel != null) {
                try {
                    inChannel.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (outChannel != null) {
                try {
                    outChannel.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * 从文件中获取字节数组
     *
     * @return 没文件返回null
     */
    public static byte[] readBytes(File file) throws IOException {
        if (!file.exists()) {
            return null;
        }

        // The buffer is sized from file.length() and filled by a single read call.
        byte[] buffer = new byte[(int) file.length()];
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            fis.read(buffer);
        } finally {
            if (fis != null) {
                fis.close();
            }
        }

        return buffer;
    }

    /**
     * @return 没有文件返回null
     */
    public static String readText(File file) throws IOException {
        if (file.exists()) {
            FileInputStream fis = new FileInputStream(file);
            try {
                // The buffer size comes from available(), and new String decodes with the platform
                // default charset.
                int len = fis.available();
                byte[] buffer = new byte[len];
                fis.read(buffer);
                return new String(buffer);
            } finally {
                fis.close();
            }
        } else {
            return null;
        }
    }

    public static void writeText(File file, String text) throws IOException {
        // Any existing file is deleted first, and FileOutputStream then creates it anew.
        if (file.exists()) {
            file.delete();
        }

        FileOutputStream fos = new FileOutputStream(file);
        try {
            // getBytes uses the platform default charset, matching readText.
            fos.write(text.getBytes());
        } finally {
            fos.close();
        }
    }
}
