/*
 * A user name and avatar from JSON, plus three local fields kept only on the object; toString
 * prints just the two JSON fields.
 */
package art.color.planet.paint.remote.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserProfile {

    @SerializedName("user_name")
    public String userName;

    @SerializedName("avatar")
    public String avatar;

    @Expose(serialize = false, deserialize = false)
    public String localUserId;

    @Expose(serialize = false, deserialize = false)
    public String localName;

    @Expose(serialize = false, deserialize = false)
    public String localAvatar;

    @Override
    public String toString() {
        return "UserProfileData{" +
                "userName='" + userName + '\'' +
                ", avatar='" + avatar + '\'' +
                '}';
    }
}
