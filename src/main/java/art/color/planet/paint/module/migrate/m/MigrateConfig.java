/*
 * Holds migration constants: task keys, platform and device-type strings, and two parallel state
 * enums, FloatvState and State. Static helpers classify a state as belonging to upload or
 * download. turnStateToFloatvStateWhenErrorOrCompleted maps the four terminal States onto their
 * FloatvState counterparts.
 */
package art.color.planet.paint.module.migrate.m;

import androidx.annotation.NonNull;

public class MigrateConfig {
    public static final String MIGRATE_DOWNLOADFROMCLOUD_TASKKEY = "MIGRATE_DOWNLOADFROMCLOUD_TASKKEY";
    public static final String MIGRATE_UPLOAD_PROGRESS_FILE_TASKKEY = "MIGRATE_UPLOAD_PROGRESS_FILE_TASKKEY";

    public static final int PROGRESS_COMPLETED = 100;
    /**
     * Static and mutable, so its value is shared process-wide.
     */
    public static boolean canAutoShowProgressAlert = false;

    public static final String PLATFORM_ANDROID = "android";
    public static final String PLATFORM_IOS = "iOS";

    //设备类型:  pad和phone
    public static final String DEVICETYPE_PAD = "pad";
    public static final String DEVICETYPE_PHONE = "phone";

    /**
     * True for either error state and for download completion; upload completion is deliberately
     * not in the set.
     */
    public static boolean isFloatvStateNeedAlert(FloatvState state){
        return (FloatvState.SHOWERROR_WHENUPLOAD.equals(state)||
                FloatvState.SHOWERROR_WHENDOWNLOAD.equals(state)||
                FloatvState.SHOWCOMPLETED_WHENDOWNLOAD.equals(state));
    }        

    /**
     * Each direction has enter, progress, error and completed values. IDEL and SHOWLEAVE belong to
     * neither direction.
     */
    public enum FloatvState{
        IDEL,
        SHOWENTER_WHENUPLOAD,
        SHOWPROGRESS_WHENUPLOAD,
        SHOWERROR_WHENUPLOAD,
        SHOWCOMPLETED_WHENUPLOAD,

        SHOWENTER_WHENDOWNLOAD,
        SHOWPROGRESS_WHENDOWNLOAD,
        SHOWERROR_WHENDOWNLOAD,
        SHOWCOMPLETED_WHENDOWNLOAD,
        SHOWLEAVE
    }        

    /**
     * Unlike FloatvState, this has OVERWRITE_START and no leave value. OVERWRITE_START counts as
     * neither upload nor download in the helpers below.
     */
    public enum State{
        IDEL,
        UPLOAD_START,
        UPLOAD_IN_PROGRESS,
        UPLOAD_ERROR,
        UPLOAD_COMPLETED,
        DOWNLOAD_START,
        DOWNLOAD_IN_PROGRESS,
        DOWNLOAD_ERROR,
        DOWNLOAD_COMPLETED,
        OVERWRITE_START
    }

    /**
     * equals is called on the constant, so a null argument returns false rather than throwing.
     */
    public static boolean isOnDownloadProgress(FloatvState floatvState){
        return (FloatvState.SHOWENTER_WHENDOWNLOAD.equals(floatvState)||
                FloatvState.SHOWPROGRESS_WHENDOWNLOAD.equals(floatvState)||
                FloatvState.SHOWCOMPLETED_WHENDOWNLOAD.equals(floatvState)||
                FloatvState.SHOWERROR_WHENDOWNLOAD.equals(floatvState));
    }

    public static boolean isOnDownloadProgress(State state){
        return (State.DOWNLOAD_START.equals(state)||
                State.DOWNLOAD_IN_PROGRESS.equals(state)||
                State.DOWNLOAD_COMPLETED.equals(state)||
                State.DOWNLOAD_ERROR.equals(state));
    }

    public static boolean isOnUploadProgress(FloatvState floatvState){
        return (FloatvState.SHOWENTER_WHENUPLOAD.equals(floatvState)||
                FloatvState.SHOWPROGRESS_WHENUPLOAD.equals(floatvState)||
                FloatvState.SHOWCOMPLETED_WHENUPLOAD.equals(floatvState)||
                FloatvState.SHOWERROR_WHENUPLOAD.equals(floatvState));
    }

    public static boolean isOnUploadProgress(State state){
        return (State.UPLOAD_START.equals(state)||
                State.UPLOAD_IN_PROGRESS.equals(state)||
                State.UPLOAD_COMPLETED.equals(state)||
                State.UPLOAD_ERROR.equals(state));
    }

    /**
     * Only UPLOAD_ERROR, UPLOAD_COMPLETED, DOWNLOAD_ERROR and DOWNLOAD_COMPLETED map to a value.
     * Any other state, such as DOWNLOAD_IN_PROGRESS, returns null, so callers must check.
     */
    public static FloatvState turnStateToFloatvStateWhenErrorOrCompleted(@NonNull State state){
        if(State.UPLOAD_ERROR.equals(state)){
            return FloatvState.SHOWERROR_WHENUPLOAD;
        }else if(State.UPLOAD_COMPLETED.equals(state)){
            return FloatvState.SHOWCOMPLETED_WHENUPLOAD;
        }else if(State.DOWNLOAD_ERROR.equals(state)){
            return FloatvState.SHOWERROR_WHENDOWNLOAD;
        }else if(State.DOWNLOAD_COMPLETED.equals(state)){
            return FloatvState.SHOWCOMPLETED_WHENDOWNLOAD;
        }
        return null;
    }

    public enum VIEWTYPE{
        CLOUD,
        LOCAL
    }                    
}
