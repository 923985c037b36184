/*
 * Status of a photo job as the server returns it: an error code and message, a status number,
 * result urls, an image id and an eta value.
 */
package art.color.planet.paint.remote.model;

import com.google.gson.annotations.SerializedName;

public class PhotoData {

    @SerializedName("err_code")
    public int errorCode;

    @SerializedName("status")
    public int status;

    @SerializedName("err_msg")
    public String errorMessage;

    @SerializedName("thumb_url")
    public String thumbUrl;

    @SerializedName("source_url")
    public String url;

    @SerializedName("img_id")
    public String imageId;

    /**
     * A long, so a large eta parses without overflow; if the key is absent it stays 0. The
     * toString label is GetPhotoData.
     */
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
                ", errorMassage='" + errorMessage + '\'' +
                ", expectedTime=" + expectedTime +
                '}';
    }


}
