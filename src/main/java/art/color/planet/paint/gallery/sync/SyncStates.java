/*
 * Holds the shared states of the sync screen: view states for the upload and download dialogs, the
 * events that drive them, the data source, and static predicates that sort states and events into
 * upload, download or terminal groups.
 */
package art.color.planet.paint.gallery.sync;

public class SyncStates {
    public enum ViewState {
        IDEL, // 空闲
        SHOWENTER_WHENUPLOAD, // 显示上传的“框”
        SHOWPROGRESS_WHENUPLOAD, // 显示上传的“进度”
        SHOWERROR_WHENUPLOAD, // 显示上传的“错误”
        SHOWCOMPLETED_WHENUPLOAD, // 显示上传的“完成”
        SHOWENTER_WHENDOWNLOAD, // 显示下载的框
        SHOWPROGRESS_WHENDOWNLOAD, // 显示下载的“进度”
        SHOWERROR_WHENDOWNLOAD, // 显示下载的“错误”
        SHOWCOMPLETED_WHENDOWNLOAD, // 显示下载的“完成”
        SHOWLEAVE
        // 显示离开
    }

    public enum EventType {
        IDEL,
        // 空闲
        UPLOAD_START,
        // 开始上传
        UPLOAD_IN_PROGRESS,
        // 正在上传
        UPLOAD_ERROR,
        // 上传错误
        UPLOAD_COMPLETED,
        // 上传结束
        DOWNLOAD_START,
        // 开始下载
        DOWNLOAD_IN_PROGRESS,
        // 正在下载
        DOWNLOAD_ERROR,
        // 下载错误
        DOWNLOAD_COMPLETED,
        // 下载结束
        OVERWRITE_START // 覆盖开始
    }

    public enum Source2 {
        CLOUD,
        // 云端
        LOCAL // 本地
    }

    public static boolean active;

    /**
     * Returns true only for SHOWERROR_WHENUPLOAD, SHOWERROR_WHENDOWNLOAD and
     * SHOWCOMPLETED_WHENDOWNLOAD; SHOWCOMPLETED_WHENUPLOAD gives false.
     */
    public static boolean isTerminalState(ViewState state) {
        return ViewState.SHOWERROR_WHENUPLOAD.equals(state) || ViewState.SHOWERROR_WHENDOWNLOAD.equals(state)
                || ViewState.SHOWCOMPLETED_WHENDOWNLOAD.equals(state);
    }
    
    /**
     * Covers the four download view states. IDEL and SHOWLEAVE are neither download nor upload
     * states.
     */
    public static boolean isDownloadState(ViewState state) {
        return ViewState.SHOWENTER_WHENDOWNLOAD.equals(state) || ViewState.SHOWPROGRESS_WHENDOWNLOAD.equals(state)
                || ViewState.SHOWCOMPLETED_WHENDOWNLOAD.equals(state) || ViewState.SHOWERROR_WHENDOWNLOAD.equals(state);
    }

    /**
     * OVERWRITE_START and IDEL are neither download nor upload events.
     */
    public static boolean isDownloadEvent(EventType state) {
        return EventType.DOWNLOAD_START.equals(state) || EventType.DOWNLOAD_IN_PROGRESS.equals(state)
                || EventType.DOWNLOAD_COMPLETED.equals(state) || EventType.DOWNLOAD_ERROR.equals(state);
    }

    /**
     * Covers the four upload view states, mirroring isDownloadState.
     */
    public static boolean isUploadState(ViewState state) {
        return ViewState.SHOWENTER_WHENUPLOAD.equals(state) || ViewState.SHOWPROGRESS_WHENUPLOAD.equals(state)
                || ViewState.SHOWCOMPLETED_WHENUPLOAD.equals(state) || ViewState.SHOWERROR_WHENUPLOAD.equals(state);
    }

    /**
     * A null argument gives false here, since each check calls equals on a constant.
     */
    public static boolean isUploadEvent(EventType state) {
        return EventType.UPLOAD_START.equals(state) || EventType.UPLOAD_IN_PROGRESS.equals(state)
                || EventType.UPLOAD_COMPLETED.equals(state) || EventType.UPLOAD_ERROR.equals(state);
    }
}
