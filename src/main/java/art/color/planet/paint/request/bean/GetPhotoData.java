/*
 * Gson model for the state of one uploaded photo: its id, a status code, thumbnail and source
 * URLs, an error code and message, and an "eta" value read as a long. The STATUS_ constants name
 * four status values, from queued through processing to success or failure.
 */
package art.color.planet.paint.request.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetPhotoData {
    /**
     * Gson skips static fields by default, so these constants never appear in JSON whatever the
     * Expose settings.
     */
    @Expose(serialize = false, deserialize = false)
    public final static int STATUS_QUEUE = 1;
    @Expose(serialize = false, deserialize = false)
    public final static int STATUS_PROCESSING = 2;
    @Expose(serialize = false, deserialize = false)
    public final static int STATUS_PROCESS_SUCCESS = 3;
    @Expose(serialize = false, deserialize = false)
    public final static int STATUS_PROCESS_FAIL = 4;

    @SerializedName("img_id")
    public String imageId;
    /**
     * Compared against the STATUS_ constants; a missing "status" decodes as 0, which matches none
     * of them.
     */
    @SerializedName("status")
    public int status;
    @SerializedName("thumb_url")
    public String thumbUrl;
    @SerializedName("source_url")
    public String url;
    @SerializedName("err_code")
    public int errorCode;
    @SerializedName("err_msg")
    public String errorMassage;
    @SerializedName("eta")
    public long expectedTime;

    @Override
    public String toString() {
        return "GetPhotoData{" +
                "imageId='" + imageId + '\'' +
                ", status='" + status + '\'' +
                ", thumbUrl='" + thumbUrl + '\'' +
                ", url='" + url + '\'' +
                ", errorCode=" + errorCode +
                ", errorMassage='" + errorMassage + '\'' +
                ", expectedTime=" + expectedTime +
                '}';
    }
}
