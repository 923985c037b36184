/*
 * Lists the app's in-app products, each with its store id, price, coin amount, level and count.
 * The constructors chain, filling omitted values with 0. The first entry forms the premium list
 * and the other five form the consumable list, which BillingManager joins to query product
 * details. For example, PACK_399 has 1500 coins, level 0 and count 0.
 */
package art.color.planet.paint.iap;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public enum ProductSku {
    ONE_TIME_999("oil.painting.premium.onetime999", 9.99f),
    PACK_199("oil.painting.coin.colorplanet.pack199", 1.99f, 500),
    PACK_399("oil.painting.coin.colorplanet.pack399", 3.99f, 1500),
    PACK_999("oil.painting.coin.colorplanet.pack999", 9.99f, 5000),
    BEGINNER_PACK_099("oil.painting.beginner.pack049", 0.99f, 399, 3, 1),
    BEGINNER_PACK_199("oil.painting.beginner.pack199", 1.99f, 1199, 5, 3);

    /**
     * Built from the entries' ids at class load, in declaration order.
     */
    private static final List<String> PREMIUM_SKUS = Collections.singletonList(ONE_TIME_999.sku);
    private static final List<String> CONSUMABLE_SKUS = Arrays.asList(
            PACK_199.sku,
            PACK_399.sku,
            PACK_999.sku,
            BEGINNER_PACK_099.sku,
            BEGINNER_PACK_199.sku
    );

    private String sku;
    private float price;

    private int coins;

    private int level;

    private int count;

    ProductSku(String sku, float price) {
        this(sku, price, 0);
    }

    ProductSku(String sku, float price, int coins) {
        this(sku, price, coins, 0, 0);
    }

    ProductSku(String sku, float price, int coins, int level, int count) {
        this.sku = sku;
        this.price = price;
        this.coins = coins;
        this.level = level;
        this.count = count;
    }

    public static List<String> getConsumableSkus() {
        return CONSUMABLE_SKUS;
    }

    public static List<String> getPremiumSkus() {
        return PREMIUM_SKUS;
    }

    /**
     * Linear search over all entries by exact id; returns null when nothing matches, including for
     * null input.
     */
    public static ProductSku findBySku(String productId) {
        for (ProductSku value : values()) {
            if (value.getSku().equals(productId)) {
                return value;
            }
        }
        return null;
    }

    public int getCount() {
        return count;
    }

    public int getCoins() {
        return coins;
    }

    public int getLevel() {
        return level;
    }

    public float getPrice() {
        return price;
    }

    public String getSku() {
        return sku;
    }
}
