/*
 * A purchase record parsed from JSON whose keys are camelCase, unlike the snake_case keys of the
 * other models here, so each annotation must match that exact spelling.
 */
package art.color.planet.paint.remote.model;

import com.google.gson.annotations.SerializedName;

public class Product {

    @SerializedName("kind")
    public String kind;

    /**
     * A long, so values beyond int range parse without overflow.
     */
    @SerializedName("purchaseTimeMillis")
    public long purchaseTimeMillis;

    /**
     * The state fields are plain ints; a missing key leaves 0, the same as an explicit zero.
     */
    @SerializedName("purchaseState")
    public int purchaseState;

    @SerializedName("consumptionState")
    public int consumptionState;

    @SerializedName("developerPayload")
    public String developerPayload;

    @SerializedName("orderId")
    public String orderId;

    @SerializedName("purchaseType")
    public int purchaseType;

    @SerializedName("acknowledgementState")
    public int acknowledgementState;

    @Override
    public String toString() {
        return "Products{" +
                "kind='" + kind + '\'' +
                ", purchaseTimeMillis=" + purchaseTimeMillis +
                ", purchaseState=" + purchaseState +
                ", consumptionState=" + consumptionState +
                ", developerPayload='" + developerPayload + '\'' +
                ", orderId='" + orderId + '\'' +
                ", purchaseType=" + purchaseType +
                ", acknowledgementState=" + acknowledgementState +
                '}';
    }
}
