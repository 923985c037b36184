/*
 * Holds a verification result from JSON: an int validate value and a verify_info string; products
 * carries Expose with both directions off and is left out of toString.
 */
package art.color.planet.paint.request.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VerifyData {

    @Expose(serialize = false, deserialize = false)
    public Products products;

    @SerializedName("validate")
    public int validate;

    @SerializedName("verify_info")
    public String verifyInfo;

    @Override
    public String toString() {
        return "VerifyData{" +
                "validate=" + validate +
                ", verifyInfo='" + verifyInfo + '\'' +
                '}';
    }
}
