/*
 * Adds nothing to IAPRemoveAdsActivity; it runs that activity's behaviour under its own class
 * name.
 */
package art.color.planet.paint.ui.activity;

public class PoseidonIAPRemoveAdsActivity extends IAPRemoveAdsActivity {
}
