/*
 * Reply to a photo upload: the server's image id and an eta value, under the same img_id and eta
 * keys that PhotoData uses.
 */
package art.color.planet.paint.remote.model;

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
