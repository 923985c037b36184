/*
 * Maps an upload response to two Gson fields: the img_id string and the eta number, read as a long
 * so large values do not overflow.
 */
package art.color.planet.paint.request.bean;

import com.google.gson.annotations.SerializedName;

public class UploadPhotoData {

    @SerializedName("img_id")
    public String imageId;

    @SerializedName("eta")
    public long expectedTime;

    @Override
    public String toString() {
        return "UploadPhotoData{" +
                "imageId='" + imageId + '\'' +
                ", expectedTime=" + expectedTime +
                '}';
    }
}
