/*
 * Maps the app's on-disk data to File paths under the app's private files directory, mostly under
 * a paint folder. This covers per-item data folders, thumbnails, finished images, photos, share
 * and avatar images, cloud and local progress archives, and log folders. Directory getters go
 * through getDir, which creates the folder on first access, so asking for a directory also makes
 * it exist. File getters only build a path and do not create the file. Per-item paths are keyed by
 * the item id, and deleteItem and renameThumbnailTempFile combine these getters to remove an
 * item's files or publish its thumbnail.
 */
package art.color.planet.paint.helper;

import com.calvara.app.core.AppContext;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Holds only static helpers; the private constructor prevents instances.
 */
public class FileHelper {

    /**
     * 绘画文件夹名称
     */
    private static final String PAINT_DIR_NAME = "paint";

    public static final String GALLERY_DIR_NAME = "Color Planet";

    /**
     * 用户信息文件夹名称
     */
    private static final String USER_DIR_NAME = "user";

    /**
     * 分享文件夹名称
     */
    private static final String SHARE_DIR_NAME = "share";

    /**
     * 相机相片文件夹名称
     */
    private static final String PHOTO_DIR_NAME = "photo";

    /**
     * 完成图文件夹名称
     */
    private static final String COMPLETE_DIR_NAME = "complete";

    /**
     * crash log文件夹名称
     */
    private static final String CRASHLOG_DIR_NAME = "crash_log";

    /**
     * anr log文件夹名称
     */
    private static final String ANRLOG_DIR_NAME = "anr_log";

    private static final String THUMBNAIL_DIR_NAME = "thumbnail";

    private static final String PROGRESS_CLOUD_DIR_NAME = "progress_cloud";
    private static final String PROGRESS_LOCAL_DIR_NAME = "progress_local";
    private static final String PROGRESS_RESOURCE_DIR_NAME = "resource";
    private static final String PROGRESS_RESOURCE_NAME = "resource.zip";
    private static final String PROGRESS_META_DATA_NAME = "meta_data.json";

    /**
     * Suffix added to an item id for its paint-data entry in a progress resource folder, e.g. item
     * 42 becomes 42_IdMap.json.
     */
    private static final String PAINT_DATA_EXTENSION_NAME = "_IdMap.json";
    private static final String JPG_EXTENSION_NAME = ".jpg";
    private static final String PNG_EXTENSION_NAME = ".png";

    /**
     * 用户头像文件名（原图）
     */
    private static final String USER_AVATAR_NAME = "user_avatar.jpg";

    /**
     * 用户头像文件名（修改头像后的图）
     */
    private static final String USER_AVATAR_TEMP_NAME = "user_avatar_temp.jpg";

    /**
     * 用户头像文件名（裁剪后的图）
     */
    private static final String USER_AVATAR_CROP_NAME = "user_avatar_crop.jpg";

    /**
     * 分享图文件名
     */
    private static final String SHARE_FILE_NAME = "share.jpg";

    /**
     * 临时相机相片文件名
     */
    private static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";

    /**
     * Fixed file names used inside each item's data folder by getPaintSVGFile and
     * getPaintColorsFile.
     */
    private static final String SVG_DATA_NAME = "data1";
    private static final String COLORS_DATA_NAME = "data2";

    private static final String DAILY_NOTIFY_DATA_NAME = "daily_notify_data";

    private static final String SVG_HEAD_LIST_DATA_NAME = "svg_head_list_data";

    private static final String SVG_EDITOR_LIST_DATA_NAME = "svg_editor_list_data";

    private FileHelper() {

    }

    /**
     * Deletes depth first, removing a directory's children recursively before the directory
     * itself, because File.delete fails on a non-empty directory. Null input is ignored, and a
     * false result from delete is not reported.
     */
    public static void deleteFile(File fileOrDir) {
        if (fileOrDir == null) {
            return;
        }
        if (fileOrDir.isDirectory()) {
            File[] children = fileOrDir.listFiles();
            for (File file : children) {
                deleteFile(file);
            }
        }
        fileOrDir.delete();
    }

    /**
     * Removes an item's data folder with its contents, then its thumbnail and its finished image.
     * getPaintDataDir creates the folder when absent, so the exists check normally passes, and a
     * freshly made empty folder is deleted again.
     */
    public static void deleteItem(String itemId) {
        File paintDataFile = FileHelper.getPaintDataDir(itemId);
        if (paintDataFile.exists()) {
            deleteFile(paintDataFile);
        }
        File thumbnailFile = FileHelper.getThumbnailFile(itemId);
        if (thumbnailFile.exists()) {
            thumbnailFile.delete();
        }
        File completeFile = FileHelper.getCompleteFile(itemId);
        if (completeFile.exists()) {
            completeFile.delete();
        }
    }

    public static File getANRLogDir() {
        return getDir(getFileDir(), ANRLOG_DIR_NAME);
    }

    private static File getCompleteDir() {
        return getDir(getPaintDir(), COMPLETE_DIR_NAME);
    }

    public static File getCompleteFile(String svgId) {
        return new File(getCompleteDir(), svgId + JPG_EXTENSION_NAME);
    }

    public static File getCrashLogDir() {
        return getDir(getFileDir(), CRASHLOG_DIR_NAME);
    }


    public static File getDailyNotifyDataFile() {
        return new File(getPaintDir(), DAILY_NOTIFY_DATA_NAME);
    }

    /**
     * Returns parent/dirName, creating it and any missing parents when absent. The mkdirs result
     * is not checked, so callers get the path even if creation did not succeed.
     */
    private static File getDir(File parentFile, String dirName) {
        File file = new File(parentFile, dirName);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    /**
     * Root of every path built here: the internal files directory of the shared app context, which
     * must be available before any getter runs.
     */
    private static File getFileDir() {
        return AppContext.getContext().getFilesDir();
    }

    public static File getPaintColorsFile(String itemId) {
        return new File(getPaintDataDir(itemId), COLORS_DATA_NAME);
    }

    /**
     * Each item gets its own folder named by its id directly under the paint folder, created on
     * demand; e.g. id abc gives files/paint/abc.
     */
    public static File getPaintDataDir(String itemId) {
        return getDir(getPaintDir(), itemId);
    }

    public static File getPaintDir() {
        return getDir(getFileDir(), PAINT_DIR_NAME);

    }

    public static File getPaintSVGFile(String itemId) {
        return new File(getPaintDataDir(itemId), SVG_DATA_NAME);
    }

    private static File getPhotoDir() {
        return getDir(getPaintDir(), PHOTO_DIR_NAME);
    }

    /**
     * Builds a name from the current time in a fixed US locale so the digits stay ASCII, e.g. a
     * time of 14:05:02 gives a name ending in _140502.jpg. Two calls in the same second produce
     * the same name, and the file itself is not created.
     */
    public static File getPhotoFile() {
        String pattern = "yyyyMMdd_HHmmss";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.US);
        String format = simpleDateFormat.format(new Date());
        String photoFileName = "photo" + "_" + format + JPG_EXTENSION_NAME;
        return new File(getPhotoDir(), photoFileName);
    }

    public static File getProgressCloudDir() {
        return getDir(getPaintDir(), PROGRESS_CLOUD_DIR_NAME);
    }

    public static File getProgressCloudMetaDataFile() {
        return new File(getProgressCloudDir(), PROGRESS_META_DATA_NAME);
    }

    public static File getProgressCloudResourceDir() {
        return getDir(getProgressCloudDir(), PROGRESS_RESOURCE_DIR_NAME);
    }

    /**
     * The archive sits directly in progress_cloud, beside the resource folder rather than inside
     * it.
     */
    public static File getProgressCloudResourceFile() {

        return new File(getProgressCloudDir(), PROGRESS_RESOURCE_NAME);
    }

    /**
     * E.g. item 7 gives progress_cloud/resource/7_IdMap.json, with the folders created on demand.
     */
    public static File getProgressCloudResourcePaintDataFile(String itemId) {
        return new File(getProgressCloudResourceDir(), itemId + PAINT_DATA_EXTENSION_NAME);
    }

    public static File getProgressCloudResourceThumbFile(String itemId) {
        return new File(getProgressCloudResourceDir(), itemId + JPG_EXTENSION_NAME);
    }

    /**
     * Topic archives share the cloud resource folder and are named topic_ followed by the id and
     * .zip.
     */
    public static File getProgressCloudResourceTopicDetailFile(String topicId) {
        return new File(getProgressCloudResourceDir(), "topic_" + topicId + ".zip");

    }

    /**
     * The local progress layout mirrors the cloud one: a meta_data.json, a resource.zip and a
     * resource folder, all under progress_local.
     */
    public static File getProgressLocalDir() {
        return getDir(getPaintDir(), PROGRESS_LOCAL_DIR_NAME);
    }

    public static File getProgressLocalMetaDataFile() {
        return new File(getProgressLocalDir(), PROGRESS_META_DATA_NAME);
    }

    public static File getProgressLocalResourceDir() {
        return getDir(getProgressLocalDir(), PROGRESS_RESOURCE_DIR_NAME);
    }

    public static File getProgressLocalResourceFile() {
        return new File(getProgressLocalDir(), PROGRESS_RESOURCE_NAME);
    }

    public static File getProgressLocalResourcePaintDataFile(String itemId) {
        return new File(getProgressLocalResourceDir(), itemId + PAINT_DATA_EXTENSION_NAME);
    }

    public static File getProgressLocalResourceThumbFile(String itemId) {
        return new File(getProgressLocalResourceDir(), itemId + JPG_EXTENSION_NAME);
    }

    public static File getSVGEditorListDataFile() {
        return new File(getPaintDir(), SVG_EDITOR_LIST_DATA_NAME);
    }

    public static File getSVGHeadListDataFile() {
        return new File(getPaintDir(), SVG_HEAD_LIST_DATA_NAME);
    }

    public static File getShareDir() {
        return getDir(getPaintDir(), SHARE_DIR_NAME);
    }

    /**
     * The share image is placed directly in the paint folder, not in the folder that getShareDir
     * creates.
     */
    public static File getShareFile() {
        return new File(getPaintDir(), SHARE_FILE_NAME);
    }

    public static File getTempPhotoFile() {
        return new File(getPhotoDir(), TEMP_PHOTO_FILE_NAME);
    }

    private static File getThumbnailDir() {
        return getDir(getPaintDir(), THUMBNAIL_DIR_NAME);
    }

    public static File getThumbnailFile(String itemId) {
        return new File(getThumbnailDir(), itemId + JPG_EXTENSION_NAME);
    }

    /**
     * Temporary thumbnail kept beside the final one with a _temp suffix; renameThumbnailTempFile
     * later moves it onto itemId.jpg.
     */
    public static File getThumbnailTempFile(String itemId) {
        return new File(getThumbnailDir(), itemId + "_temp" + JPG_EXTENSION_NAME);
    }

    public static File getUserAvatarCropFile() {
        return new File(getUserDir(), USER_AVATAR_CROP_NAME);
    }


    public static File getUserAvatarFile() {
        return new File(getUserDir(), USER_AVATAR_NAME);
    }

    public static File getUserAvatarTempFile() {
        return new File(getUserDir(), USER_AVATAR_TEMP_NAME);
    }

    public static File getUserDir() {
        return getDir(getFileDir(), USER_DIR_NAME);
    }

    /**
     * Sums sizes recursively: a regular file returns its length, and a directory adds up its
     * children. Null input, a missing path or an unlistable directory yields 0, because listFiles
     * then returns null.
     */
    public static long queryFileSize(File file) {
        long result = 0;
        if (file == null) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                result += queryFileSize(child);
            }
        }
        return result;
    }

    /**
     * Publishes a thumbnail by renaming the temp file onto the final name. Returns false when
     * File.renameTo fails, e.g. when the temp file does not exist.
     */
    public static boolean renameThumbnailTempFile(String itemId) {
        File tempFile = FileHelper.getThumbnailTempFile(itemId);
        File renameFile = FileHelper.getThumbnailFile(itemId);
        return tempFile.renameTo(renameFile);
    }

}
