/*
 * Throttles clicks by rejecting any that come within a time window of the last accepted one. One
 * static timestamp is shared by every caller, and each helper instance keeps its own timestamp.
 */
package art.color.planet.paint.utils;

public class CLickProtectUtils {

    private static final int MIN_CLICKPROTECTTIME_MILLIS = 400;

    private static long lastestClickTime = 0L;

    //Just check global click
    public static boolean isClickEnableGlobaly() {
        boolean clickEnable;

        long currentTimestamp = System.currentTimeMillis();

        // Math.abs also rejects a click when the clock has moved back by less than 400 ms. A
        // rejected click leaves the timestamp alone, so the window runs from the last accepted
        // click.
        if (Math.abs(currentTimestamp - lastestClickTime) < MIN_CLICKPROTECTTIME_MILLIS) {
            clickEnable = false;
        } else {
            clickEnable = true;
            lastestClickTime = currentTimestamp;
        }

        return clickEnable;
    }

    public static class ClickProtectHelper {
        private long clickProtectedTime = MIN_CLICKPROTECTTIME_MILLIS;
        private long preClickTime = 0L;

        public ClickProtectHelper() {

        }

        public ClickProtectHelper(long clickProtectedTime) {

            // Only values above the 400 ms floor are kept, so passing 300 leaves the window at
            // 400.
            if (clickProtectedTime > MIN_CLICKPROTECTTIME_MILLIS) {
                this.clickProtectedTime = clickProtectedTime;
            }
        }


        public boolean isClickEnable() {
            boolean clickEnable;
            long curClickTime = System.currentTimeMillis();

            if (Math.abs(curClickTime - preClickTime) < clickProtectedTime) {
                clickEnable = false;
            } else {
                clickEnable = true;
                preClickTime = curClickTime;
            }

            return clickEnable;
        }


    }
}
