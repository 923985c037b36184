/*
 * Carries a profile whose user_name and avatar map to JSON, while email, id and platformUserName
 * have no SerializedName and carry Expose with both directions turned off.
 */
package art.color.planet.paint.request.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserProfileData {

    @Expose(serialize = false, deserialize = false)
    public String email;

    @Expose(serialize = false, deserialize = false)
    public String id;

    @Expose(serialize = false, deserialize = false)
    public String platformUserName;

    @SerializedName("user_name")
    public String userName;

    @SerializedName("avatar")
    public String avatar;

    /**
     * Prints only the two JSON-mapped fields, so email and the ids never appear in this output.
     */
    @Override
    public String toString() {
        return "UserProfileData{" +
                "userName='" + userName + '\'' +
                ", avatar='" + avatar + '\'' +
                '}';
    }
}
