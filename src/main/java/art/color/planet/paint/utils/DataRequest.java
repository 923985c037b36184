package art.color.planet.paint.utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Zip archive helpers for paint data.
 */
public class DataRequest {

    private static final int BUFFER_SIZE = 8192;

    public static void unzip(String zipPath, String outDir) throws IOException {
        try (InputStream in = new FileInputStream(zipPath)) {
            unzip(in, outDir);
        }
    }

    /**
     * Extracts every entry below outDir, keeping the paths stored in the archive and replacing
     * existing files. The stream is read to the end but not closed.
     */
    public static void unzip(InputStream in, String outDir) throws IOException {
        ZipInputStream zin = new ZipInputStream(new BufferedInputStream(in));
        String basePath = new File(outDir).getCanonicalPath();
        byte[] buffer = new byte[BUFFER_SIZE];
        ZipEntry entry;
        while ((entry = zin.getNextEntry()) != null) {
            File target = new File(outDir, entry.getName());
            String targetPath = target.getCanonicalPath();
            if (!targetPath.equals(basePath) && !targetPath.startsWith(basePath + File.separator)) {
                throw new IOException("Zip entry outside output folder: " + entry.getName());
            }
            if (entry.isDirectory()) {
                target.mkdirs();
                continue;
            }
            File parent = target.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            try (FileOutputStream out = new FileOutputStream(target)) {
                int len;
                while ((len = zin.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            }
            zin.closeEntry();
        }
    }

    /**
     * Packs srcPath into zipPath. The entries keep the name of srcPath itself as their first path
     * part, so zipping ".../progress_local/resource" and unzipping into ".../progress_cloud" gives
     * ".../progress_cloud/resource".
     */
    public static void zip(String srcPath, String zipPath) throws IOException {
        File src = new File(srcPath);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipPath))) {
            addToZip(src, src.getName(), out);
        }
    }

    private static void addToZip(File file, String entryName, ZipOutputStream out) throws IOException {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children == null || children.length == 0) {
                out.putNextEntry(new ZipEntry(entryName + "/"));
                out.closeEntry();
                return;
            }
            for (File child : children) {
                addToZip(child, entryName + "/" + child.getName(), out);
            }
            return;
        }
        out.putNextEntry(new ZipEntry(entryName));
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[BUFFER_SIZE];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        }
        out.closeEntry();
    }
}
