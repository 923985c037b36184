/*
 * A verification reply with an int validate code and an info string, plus a Product that toString
 * does not print.
 */
package art.color.planet.paint.remote.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VerifyData {

    @SerializedName("validate")
    public int validate;

    @SerializedName("verify_info")
    public String verifyInfo;

    @Expose(serialize = false, deserialize = false)
    public Product product;

    @Override
    public String toString() {
        return "VerifyData{" +
                "validate=" + validate +
                ", verifyInfo='" + verifyInfo + '\'' +
                '}';
    }
}
