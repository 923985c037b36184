/*
 * Keeps the user's time balance in seconds as a single shared instance and persists it in
 * KeyValueStore. The stored form is the decimal value wrapped in a random prefix and suffix, then
 * written as lowercase hex. On construction, the value is read from the newer key. If only the
 * older key exists, its minutes are converted to seconds and moved to the newer key. add and
 * subtract go through setValue, which clamps at zero and saves and notifies listeners only when
 * the value changes. add also reports the actual change to UserItemSync and the server logger.
 */
package art.color.planet.paint.coin;

import art.color.planet.paint.analytics.ServerBehaviorLogger;
import art.color.planet.paint.storage.UserItemSync;

import com.calvara.app.base.util.KeyValueStore;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * A time bank storing time in seconds
 */
public class TimeBank {
    private volatile static TimeBank instance;
    private Set<Listener> listeners = new HashSet<>();
    /**
     * Cached balance in seconds, never negative after setValue.
     */
    private int value;
    /**
     * The encoder writes only lowercase digits, which are the only letters hexDigitValue maps
     * back.
     */
    private final char[] hexChars = {
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
    };


    public static TimeBank getInstance() {
        if (instance == null) {
            synchronized (TimeBank.class) {
                if (instance == null) {
                    instance = new TimeBank();
                }
            }
        }

        return instance;
    }

    private KeyValueStore store;

    /**
     * initiate value
     */
    private TimeBank() {
        store = KeyValueStore.getInstance();
        // Loading can itself write to the store when it converts the older minutes entry.
        value = loadValue();
        setValue(value);
    }

    public Integer getValue() {
        return value;
    }

    /**
     * Example: an older entry holding 15 minutes becomes 900 seconds. That value is saved under
     * the newer key, the older key is removed, and the change is logged with source "UPDATE". With
     * no entry under either key, the balance is 0.
     */
    private int loadValue() {
        String encoded = store.getString("J_B_N_V2", null);

        if (encoded != null) {
            return parseStoredValue(encoded);
        }

        encoded = store.getString("J_B_N", null);

        if (encoded != null) {
            int minutes = parseStoredValue(encoded);
            int seconds = minutes * 60;

            // migrate coins to next version
            // 迁移硬币到下一个版本
            saveValue(seconds);
            store.remove("J_B_N");
            ServerBehaviorLogger.logCoinChange(minutes, seconds, "UPDATE");
            return seconds;
        }

        return 0;
    }

    public void addListener(Listener listener) {
        this.listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        this.listeners.remove(listener);
    }

    /**
     * Negative input is clamped, so -5 becomes 0. An unchanged value neither saves nor notifies.
     */
    public void setValue(int value) {
        if (value < 0) {
            value = 0;
        }

        if (this.value != value) {
            this.value = value;
            saveValue(value);
            notifyListeners();
        }
    }

    /**
     * The reported change is measured after clamping. For example, a value of 100 with diff -150
     * ends at 0, and -100 is reported. No change means no report.
     */
    public void add(int diff, String source) {
        int pre = value;
        setValue(value + diff);
        int after = value;
        if (after != pre) {
            UserItemSync.grantCoins(after - pre);
            ServerBehaviorLogger.logCoinChange(pre, after, source);
        }
    }

    public void subtract(int diff, String source) {
        add(-diff, source);
    }

    private void notifyListeners() {
        for (Listener listener : listeners) {
            if (listener != null) {
                listener.onChanged(value);
            }
        }
    }

    private void saveValue(int seconds) {
        String encoded = encodeValue(seconds);
        store.putString("J_B_N_V2", encoded);
    }

    /**
     * Example: 42 with prefix "a1b" and suffix "c2d3e" becomes "a1b42c2d3e", and then the hex of
     * its bytes. The prefix and suffix come from the start of a UUID string, which holds only hex
     * digits there.
     */
    private String encodeValue(int seconds) {
        /*
         * the value is wrapped in a random prefix and suffix
         * and stored as a hex string
         */

        String unencoded = randomPrefix() + seconds + randomSuffix();
        byte[] bytes = unencoded.getBytes();
        String encoded = toHex(bytes);

        return encoded;
    }

    private String randomPrefix() {
        String uuid = UUID.randomUUID().toString();
        return uuid.substring(0, 3);
    }

    private String randomSuffix() {
        String uuid = UUID.randomUUID().toString();
        return uuid.substring(0, 5);
    }

    /**
     * Reverses encodeValue by dropping 3 leading and 5 trailing characters and parsing the rest as
     * an integer. Any failure gives 0.
     */
    private int parseStoredValue(String encoded) {
        try {
            byte[] bytes = hexToBytes(encoded);
            String salted = new String(bytes).substring(3);
            salted = salted.substring(0, salted.length() - 5);
            return Integer.valueOf(salted);
        } catch (Exception ignored) {
            // igonre every exception
            return 0;
        }
    }

    public interface Listener {
        void onChanged(int newValue);
    }








    /**
     * Two hex characters make one byte. A trailing odd character is ignored.
     */
    private byte[] hexToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];

        for (int i = 0; i < hex.length() / 2; i++) {
            bytes[i] = (byte) ((hexDigitValue(hex.charAt(i*2)) << 4) | hexDigitValue(hex.charAt(i*2+1)));
        }

        return bytes;
    }

    private byte hexDigitValue(char c) {
        return (byte) (c >= '0' && c <= '9' ? c - '0' : c - 'a' + 10);
    }

    private String toHex(byte[] bytes) {
        return toHex(bytes, 0, bytes.length);
    }

    private String toHex(byte[] bytes, int offset, int length) {
        final StringBuilder hexString = new StringBuilder(length * 2);
        final int end = offset + length;

        for (int i = offset; i < end; ++i) {
            appendHexByte(bytes[i], hexString);
        }

        return hexString.toString();
    }

    /**
     * High nibble first. Masking keeps negative bytes in the 0 to 15 index range.
     */
    private void appendHexByte(final byte b, final StringBuilder dest) {
        final char hi = hexChars[(b & 0xf0) >> 4];
        final char lo = hexChars[b & 0x0f];

        dest.append(hi);
        dest.append(lo);
    }

}
