/*
 * Catalog of in-app products. Each constant pairs a store SKU with a price and the coins, hints
 * and brushes it grants. Two static lists split the SKUs into one non-consumable and five
 * consumable products, which are used for store queries and for lookups by SKU.
 */
package art.color.planet.paint.iap;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public enum IAPConfig {

  // Non Consumable
  ONE_TIME_999("oil.painting.premium.onetime999", 9.99f),

  // Consumable
  PACK_199("oil.painting.coin.colorplanet.pack199", 1.99f, 500),
  PACK_399("oil.painting.coin.colorplanet.pack399", 3.99f, 1500),
  PACK_999("oil.painting.coin.colorplanet.pack999", 9.99f, 5000),
  BEGINNER_PACK_099("oil.painting.beginner.pack049", 0.99f, 399, 3, 1),
  BEGINNER_PACK_199("oil.painting.beginner.pack199", 1.99f, 1199, 5, 3);

  /**
   * Both lists are set once during class initialization. The singletonList is immutable and the
   * Arrays.asList view is fixed-size, so callers of the getters cannot add or remove SKUs.
   */
  private static final List<String> NON_CONSUMABLE_SKU_LIST;

  private static final List<String> CONSUMABLE_SKU_LIST;

  static {
    NON_CONSUMABLE_SKU_LIST = Collections.singletonList(ONE_TIME_999.sku);

    CONSUMABLE_SKU_LIST = Arrays.asList(
        PACK_199.sku,
        PACK_399.sku,
        PACK_999.sku,
        BEGINNER_PACK_099.sku,
        BEGINNER_PACK_199.sku
    );
  }

  public static List<String> getConsumableSkuList() {
    return CONSUMABLE_SKU_LIST;
  }

  public static List<String> getNonConsumableSkuList() {
    return NON_CONSUMABLE_SKU_LIST;
  }

  private static boolean isConsumableSku(String sku) {
    return CONSUMABLE_SKU_LIST.contains(sku);
  }

  public static boolean isNonConsumableSku(String sku) {
    return NON_CONSUMABLE_SKU_LIST.contains(sku);
  }

  /**
   * Linear search over every constant. An unknown SKU returns null, and so does a null one,
   * because equals(null) is false.
   */
  public static IAPConfig queryIAPConfigBySku(String sku) {
    for (IAPConfig iapConfig : values()) {
      if (iapConfig.getSku().equals(sku)) {
        return iapConfig;
      }
    }
    return null;
  }

  private String sku;

  private float productPrice;

  private int coinChangedNumber;

  private int hintChangedNumber;

  private int brushChangedNumber;

  /**
   * Grants nothing countable: ONE_TIME_999 ends up with coin, hint and brush counts of 0.
   */
  IAPConfig(String sku, float productPrice) {
    this(sku, productPrice, 0);
  }

  /**
   * Coins only: PACK_199 grants 500 coins, with 0 hints and 0 brushes.
   */
  IAPConfig(String sku, float productPrice, int coinChangedNumber) {
    this(sku, productPrice, coinChangedNumber, 0, 0);
  }

  /**
   * Full form, taking counts in the order coins, hints, brushes. BEGINNER_PACK_099 passes 399, 3,
   * 1, so it grants 399 coins, 3 hints and 1 brush.
   */
  IAPConfig(String sku, float productPrice, int coinChangedNumber, int hintChangedNumber, int brushChangedNumber) {
    this.sku = sku;
    this.productPrice = productPrice;
    this.coinChangedNumber = coinChangedNumber;
    this.hintChangedNumber = hintChangedNumber;
    this.brushChangedNumber = brushChangedNumber;
  }

  public int getBrushChangedNumber() {
    return brushChangedNumber;
  }

  public int getCoinChangedNumber() {
    return coinChangedNumber;
  }

  public int getHintChangedNumber() {
    return hintChangedNumber;
  }

  public float getProductPrice() {
    return productPrice;
  }

  public String getSku() {
    return sku;
  }
}
