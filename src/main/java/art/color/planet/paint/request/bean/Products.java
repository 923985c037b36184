/*
 * Gson model for purchase details, filled by VerifyConnection from the verification response's
 * verifyInfo string. The PURCHASE_STATE_ constants name values of purchaseState; since a missing
 * purchaseState decodes as 0, it then reads as PURCHASE_STATE_PURCHASED, never as
 * PURCHASE_STATE_UNKNOWN.
 */
package art.color.planet.paint.request.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Products {
    /**
     * Gson skips static fields by default, so these constants are never read from or written to
     * JSON.
     */
    @Expose(deserialize = false, serialize = false)
    public static final int PURCHASE_STATE_UNKNOWN = -1;
    @Expose(deserialize = false, serialize = false)
    public final static int PURCHASE_STATE_PURCHASED = 0;
    @Expose(deserialize = false, serialize = false)
    public final static int PURCHASE_STATE_CANCELED = 1;
    @Expose(deserialize = false, serialize = false)
    public final static int PURCHASE_STATE_PENDING = 2;
    /**
     * These keys are camelCase, unlike the snake_case keys of the other models, and must match the
     * JSON exactly.
     */
    @SerializedName("kind")
    public String kind;
    @SerializedName("purchaseTimeMillis")
    public long purchaseTimeMillis;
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
