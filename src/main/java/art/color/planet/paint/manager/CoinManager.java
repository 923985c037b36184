/*
 * Keeps one process-wide coin balance in memory and mirrors it to a preference string that stores
 * the number as hex text between random filler characters. Construction reads that string, or
 * converts a value found under an older key, and every later change goes through setCoinNumber.
 * setCoinNumber clamps below zero, then writes the preference and notifies listeners only when the
 * value actually differs. addCoinNumber and subCoinNumber use that path and, when the balance
 * moved, report the delta and the before and after values to the user-items and server helpers.
 */
package art.color.planet.paint.manager;

import art.color.planet.paint.actionlog.ServerBehaviorHelper;
import art.color.planet.paint.helper.UserItemsHelper;

import com.calvara.app.base.utils.GVPreferenceHelper;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class CoinManager {
    private volatile static CoinManager INSTANCE;
    private int coinNumber;
    private Set<OnCoinNumberChangeListener> onCoinNumberChangeListenerSet = new HashSet<>();
    /**
     * Lowercase table indexed by a 4-bit value; getByteFromChar reverses it and handles only
     * '0'-'9' and 'a'-'f'.
     */
    private final char[] HEX_DIGITS =
            {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
    /**
     * Filler lengths around the digits; decrypt strips the same counts, so changing either makes
     * stored values no longer decode as written.
     */
    private static final int PREFIX_LENGTH = 3;
    private static final int SUFFIX_LENGTH = 5;
    private static final String PREF_COIN_NUMBER = "J_B_N_V2";
    private GVPreferenceHelper gvPreferenceHelper;

    private String getPrefix() {
        return getRandomString(PREFIX_LENGTH);
    }

    /**
     * A UUID string begins with 8 lowercase hex characters before its first dash, so lengths up to
     * 8 give only hex characters.
     */
    private String getRandomString(int length) {
        return UUID.randomUUID().toString().substring(0, length);
    }

    private String getSuffix() {
        return getRandomString(SUFFIX_LENGTH);
    }

    /**
     * Example: prefix "3fa", 120 coins and suffix "9c0d1" give "3fa1209c0d1"; each character's
     * byte then becomes two hex digits, so '3' (0x33) becomes "33".
     */
    private String encrypt(int coinNumber) {
        StringBuffer sb = new StringBuffer();
        sb.append(getPrefix());
        sb.append(coinNumber);
        sb.append(getSuffix());
        return bufferToHex(sb.toString().getBytes());
    }

    /**
     * Reverses encrypt: hex to bytes, drop 3 leading and 5 trailing characters, then parse the
     * rest. Any failure (too short, not numeric) returns 0, so an unreadable preference reads as
     * zero coins.
     */
    private int decrypt(String encryptedData) {
        try {
            byte[] data = hexToBuffer(encryptedData);
            String realData = new String(data);
            realData = realData.substring(PREFIX_LENGTH);
            realData = realData.substring(0, realData.length() - SUFFIX_LENGTH);
            return Integer.valueOf(realData);
        } catch (Exception e) {
            return 0;
        }
    }

    private String bufferToHex(byte bytes[]) {
        return bufferToHex(bytes, 0, bytes.length);
    }

    /**
     * m is the start offset and n the byte count, and the builder is sized for two characters per
     * byte.
     */
    private String bufferToHex(byte bytes[], int m, int n) {
        StringBuilder sb = new StringBuilder(2 * n);
        int k = m + n;
        for (int l = m; l < k; l++) {
            appendHexPair(bytes[l], sb);
        }
        return sb.toString();
    }

    private void appendHexPair(byte b, StringBuilder tempStringBuilder) {
        // Masking before the shift keeps a negative byte's sign extension out, so the index stays
        // within 0..15.
        char c0 = HEX_DIGITS[(b & 0xf0) >> 4];
        char c1 = HEX_DIGITS[b & 0xf];
        tempStringBuilder.append(c0);
        tempStringBuilder.append(c1);
    }

    private byte[] hexToBuffer(String s) {
        // With an odd length the last character is ignored.
        byte[] bytes = new byte[s.length() / 2];
        for (int i = 0; i < s.length() / 2; i++) {
            bytes[i] = (byte) ((getByteFromChar(s.charAt(i * 2)) << 4) | getByteFromChar(s.charAt(i * 2 + 1)));
        }
        return bytes;
    }

    private byte getByteFromChar(char a) {
        int i = -1;
        if (a >= '0' && a <= '9') {
            i = a - 48;
        } else {
            // Maps 'a'..'f' to 10..15, the same way '0'..'9' map to 0..9 through their character
            // codes.
            i = a - 97 + 10;
        }
        return (byte) i;
    }


    private CoinManager() {
        gvPreferenceHelper = GVPreferenceHelper.getDefault();
        coinNumber = getCoinNumberFromPreference();
        // The field already holds the stored value, so this only takes effect when that value is
        // negative: it clamps to 0 and rewrites the preference.
        setCoinNumber(coinNumber);
    }

    /**
     * Double-checked locking; the volatile field makes the constructed instance visible to other
     * threads.
     */
    public static CoinManager getInstance() {
        if (INSTANCE == null) {
            synchronized (CoinManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new CoinManager();
                }
            }
        }
        return INSTANCE;
    }

    public void setCoinNumber(int coinNumber) {
        if (coinNumber < 0) {
            coinNumber = 0;
        }
        // Setting the current value again neither rewrites the preference nor notifies anyone.
        if (this.coinNumber != coinNumber) {
            this.coinNumber = coinNumber;
            setCoinNumberToPreference(coinNumber);
            onCoinNumberChange();
        }
    }

    /**
     * The delta is taken from the balance after clamping: with 30 coins, adding -50 leaves 0 and
     * posts -30, not -50.
     */
    public void addCoinNumber(int number, String gvaPostfix) {
        int oldCoinNumber = this.coinNumber;
        setCoinNumber(this.coinNumber + number);
        int newCoinNumber = this.coinNumber;
        if (newCoinNumber != oldCoinNumber) {
            UserItemsHelper.postUserMoney(newCoinNumber - oldCoinNumber);
            ServerBehaviorHelper.logAssetChangeWhenCoinChange(oldCoinNumber, newCoinNumber, gvaPostfix);
        }
    }

    public void subCoinNumber(int subNumber, String gvaPostfix) {
        addCoinNumber(-subNumber, gvaPostfix);
    }

    public Integer getCoinNumber() {
        return this.coinNumber;
    }

    public void addOnCoinNumberChangeListener(OnCoinNumberChangeListener onCoinNumberChangeListener) {
        onCoinNumberChangeListenerSet.add(onCoinNumberChangeListener);
    }

    public void removeOnCoinNumberChangeListener(OnCoinNumberChangeListener onCoinNumberChangeListener) {
        onCoinNumberChangeListenerSet.remove(onCoinNumberChangeListener);
    }

    private void onCoinNumberChange() {
        // Listeners run synchronously on the caller's thread with the new balance, and null
        // entries are skipped.
        for (OnCoinNumberChangeListener onCoinNumberChangeListener : onCoinNumberChangeListenerSet) {
            if (onCoinNumberChangeListener != null) {
                onCoinNumberChangeListener.onCoinNumberChange(this.coinNumber);
            }
        }
    }

    /**
     * Looks up the current key first. Failing that, a value under the older key is multiplied by
     * 60, saved under the current key and logged as "UPDATE", and the old key is removed, so a
     * stored 5 becomes 300. With neither key present the result is 0.
     */
    private int getCoinNumberFromPreference() {
        String encryptedCoinNumber = gvPreferenceHelper.getString(PREF_COIN_NUMBER, null);
        if (encryptedCoinNumber != null) {
            return decrypt(encryptedCoinNumber);
        }
        String PREF_COIN_NUMBER_OLD = "J_B_N";
        String oldEncryptedCoinNumber = gvPreferenceHelper.getString(PREF_COIN_NUMBER_OLD, null);
        if (oldEncryptedCoinNumber != null) {
            int oldCoinNumber = decrypt(oldEncryptedCoinNumber);
            int newCoinNumber = oldCoinNumber * 60;
            setCoinNumberToPreference(newCoinNumber);
            gvPreferenceHelper.remove(PREF_COIN_NUMBER_OLD);
            ServerBehaviorHelper.logAssetChangeWhenCoinChange(oldCoinNumber, newCoinNumber, "UPDATE");
            return newCoinNumber;
        } else {
            return 0;
        }
    }

    private void setCoinNumberToPreference(int coinNumber) {
        gvPreferenceHelper.putString(PREF_COIN_NUMBER, encrypt(coinNumber));
    }

    public interface OnCoinNumberChangeListener {
        void onCoinNumberChange(int newCoinNumber);
    }
}
