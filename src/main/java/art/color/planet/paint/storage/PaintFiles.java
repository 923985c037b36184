/*
 * Builds the file paths the app uses under its internal files folder. A paint folder holds
 * per-project folders, thumbnails, completed images, photos, share files and two progress trees,
 * cloud and local. Each progress tree has a metadata file, a resource zip and a resource folder.
 * Folder getters go through ensureDir, so asking for a folder creates it as a side effect, while
 * file getters only build the path. Helpers compute recursive size, delete a project's data, and
 * turn a temporary thumbnail into the final one.
 */
package art.color.planet.paint.storage;

import com.calvara.app.core.AppContext;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Storage path management for paint app files.
 */
public class PaintFiles {

    public static File getEditorListFile() {
        return new File(getPaintDir(), "svg_editor_list_data");
    }

    public static File getHeadListFile() {
        return new File(getPaintDir(), "svg_head_list_data");
    }

    public static File getShareDir() {
        return ensureDir(getPaintDir(), "share");
    }

    public static File getShareImageFile() {
        return new File(getPaintDir(), "share.jpg");
    }

    public static File getTempPhotoFile() {
        return new File(getPhotoDir(), "temp_photo.jpg");
    }

    private static File getThumbnailDir() {
        return ensureDir(getPaintDir(), "thumbnail");
    }

    /**
     * For name "abc" the path is paint/thumbnail/abc.jpg inside the files folder.
     */
    public static File getThumbnailFile(String name) {
        return new File(getThumbnailDir(), name + ".jpg");
    }

    /**
     * finishThumbnail renames this temporary file to the final thumbnail name.
     */
    public static File getThumbnailTempFile(String name) {
        return new File(getThumbnailDir(), name + "_temp.jpg");
    }

    public static File getAvatarCropFile() {
        return new File(getUserDir(), "user_avatar_crop.jpg");
    }

    public static File getAvatarFile() {
        return new File(getUserDir(), "user_avatar.jpg");
    }

    public static File getAvatarTempFile() {
        return new File(getUserDir(), "user_avatar_temp.jpg");
    }

    /**
     * The user folder sits directly under the files folder, beside paint rather than inside it.
     */
    public static File getUserDir() {
        return ensureDir(getAppFilesDir(), "user");
    }

    /**
     * Sums file lengths depth first. A missing path is neither a file nor listable, so it adds 0,
     * and folders count only their contents.
     */
    public static long calculateSize(File file) {
        if (file == null) return 0;
        if (file.isFile()) return file.length();
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += calculateSize(child);
            }
        }
        return size;
    }

    public static boolean finishThumbnail(String name) {
        File temp = getThumbnailTempFile(name);
        File thumb = getThumbnailFile(name);
        // Returns false when the rename fails, for instance when no temporary file exists.
        return temp.renameTo(thumb);
    }

    /**
     * Children are deleted before their parent because File.delete only removes empty folders.
     */
    public static void deleteRecursively(File file) {
        if (file == null) return;
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    public static void deleteProjectFiles(String name) {
        // getProjectDir recreates the folder if it is missing, so the exists check passes and the
        // folder is then removed.
        File dir = getProjectDir(name);
        if (dir.exists()) {
            deleteRecursively(dir);
        }
        File thumb = getThumbnailFile(name);
        if (thumb.exists()) {
            thumb.delete();
        }
        File cmp = getCompleteFile(name);
        if (cmp.exists()) {
            cmp.delete();
        }
    }

    private static File getCompleteDir() {
        return ensureDir(getPaintDir(), "complete");
    }

    public static File getCompleteFile(String name) {
        return new File(getCompleteDir(), name + ".jpg");
    }

    public static File getDailyNotifyFile() {
        return new File(getPaintDir(), "daily_notify_data");
    }

    /**
     * The mkdirs result is not checked; the File is returned even if it could not be created.
     */
    private static File ensureDir(File parent, String name) {
        File dir = new File(parent, name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    private static File getAppFilesDir() {
        return AppContext.getContext().getFilesDir();
    }

    public static File getData2File(String name) {
        File projectDir = getProjectDir(name);
        return new File(projectDir, "data2");
    }

    public static File getProjectDir(String name) {
        // The project folder is named directly by the item name under paint, beside fixed folders
        // such as thumbnail and complete.
        return ensureDir(getPaintDir(), name);
    }

    public static File getPaintDir() {
        return ensureDir(getAppFilesDir(), "paint");
    }

    public static File getData1File(String name) {
        File projectDir = getProjectDir(name);
        return new File(projectDir, "data1");
    }

    private static File getPhotoDir() {
        return ensureDir(getPaintDir(), "photo");
    }

    public static File createPhotoFile() {
        // Names look like photo_yyyyMMdd_HHmmss.jpg, so two calls within the same second give the
        // same file.
        String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        String fileName = "photo_" + timestamp + ".jpg";
        return new File(getPhotoDir(), fileName);
    }

    public static File getCloudDir() {
        return ensureDir(getPaintDir(), "progress_cloud");
    }

    /**
     * The cloud and local trees share one layout: meta_data.json, resource.zip and a resource
     * folder.
     */
    public static File getCloudMetaFile() {
        return new File(getCloudDir(), "meta_data.json");
    }

    public static File getCloudResourceDir() {
        return ensureDir(getCloudDir(), "resource");
    }

    public static File getCloudResourceZip() {
        return new File(getCloudDir(), "resource.zip");
    }

    /**
     * For id "abc" the path is abc_IdMap.json inside the cloud resource folder; the local tree
     * uses the same naming.
     */
    public static File getCloudIdMapFile(String id) {
        return new File(getCloudResourceDir(), id + "_IdMap.json");
    }

    public static File getCloudImageFile(String id) {
        return new File(getCloudResourceDir(), id + ".jpg");
    }

    public static File getCloudTopicZip(String code) {
        return new File(getCloudResourceDir(), "topic_" + code + ".zip");
    }

    public static File getLocalDir() {
        return ensureDir(getPaintDir(), "progress_local");
    }

    public static File getLocalMetaFile() {
        return new File(getLocalDir(), "meta_data.json");
    }

    public static File getLocalResourceDir() {
        return ensureDir(getLocalDir(), "resource");
    }

    public static File getLocalResourceZip() {
        return new File(getLocalDir(), "resource.zip");
    }

    public static File getLocalIdMapFile(String id) {
        return new File(getLocalResourceDir(), id + "_IdMap.json");
    }

    public static File getLocalImageFile(String id) {
        return new File(getLocalResourceDir(), id + ".jpg");
    }
}
