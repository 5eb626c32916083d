/*
 * Stores, reads and removes one string value through the SharedPrefStore base class, with every
 * key, name and suffix string built by decode when the class loads. decode runs transformBytes
 * over a byte array and its key, then turns the result into an interned UTF-8 string. getValue
 * checks containsKey before reading, so callers get null when nothing is stored.
 */
package unnamed;

import android.content.Context;

import java.nio.charset.StandardCharsets;

public class EncryptedPrefs extends SharedPrefStore {
    /**
     * Passed to the base constructor along with the store name, so each instance shares this one
     * array.
     */
    public static final String[] SUFFIXES = new String[] {decode(new byte[] {}, new byte[] {}), decode(new byte[] {}, new byte[] {}), decode(new byte[] {}, new byte[] {}), decode(new byte[] {}, new byte[] {}), decode(new byte[] {}, new byte[] {}), decode(new byte[] {}, new byte[] {}), decode(new byte[] {}, new byte[] {}), decode(new byte[] {}, new byte[] {}), decode(new byte[] {}, new byte[] {}), decode(new byte[] {}, new byte[] {}), decode(new byte[] {}, new byte[] {}), decode(new byte[] {}, new byte[] {}), decode(new byte[] {}, new byte[] {}), decode(new byte[] {}, new byte[] {}), decode(new byte[] {}, new byte[] {}), decode(new byte[] {}, new byte[] {}), decode(new byte[] {}, new byte[] {}), decode(new byte[] {}, new byte[] {}), decode(new byte[] {}, new byte[] {}), decode(new byte[] {}, new byte[] {}), decode(new byte[] {}, new byte[] {}), decode(new byte[] {}, new byte[] {}), decode(new byte[] {}, new byte[] {}), decode(new byte[] {}, new byte[] {}), decode(new byte[] {}, new byte[] {}), decode(new byte[] {}, new byte[] {}), decode(new byte[] {}, new byte[] {}), decode(new byte[] {}, new byte[] {}), decode(new byte[] {}, new byte[] {}), decode(new byte[] {}, new byte[] {}), decode(new byte[] {}, new byte[] {}), decode(new byte[] {}, new byte[] {}), decode(new byte[] {}, new byte[] {}), decode(new byte[] {}, new byte[] {}), decode(new byte[] {}, new byte[] {}), decode(new byte[] {}, new byte[] {}), decode(new byte[] {}, new byte[] {})};
    public static final String NAME_ONE = decode(new byte[] {}, new byte[] {});
    public static final String NAME_TWO = decode(new byte[] {}, new byte[] {});

    public EncryptedPrefs(Context context) {
        super(context, decode(new byte[] {}, new byte[] {}), SUFFIXES);
    }

    public void clearValue() {
        removeKey(decode(new byte[] {}, new byte[] {}));
    }

    /**
     * Returns null when the key is absent; the stored string otherwise.
     */
    public String getValue() {
        if (containsKey(decode(new byte[] {}, new byte[] {}))) {
            return getString(decode(new byte[] {}, new byte[] {}));
        }
        return null;
    }

    public void putValue(String data) {
        putString(decode(new byte[] {}, new byte[] {}), data);
    }

    // Decodes an obfuscated string constant in place and interns it.
    private static String decode(byte[] data, byte[] key) {
        // Overwrites data in place, so the array cannot be reused after this call.
        transformBytes(data, key);
        // Interning makes equal decoded strings share one instance.
        return new String(data, StandardCharsets.UTF_8).intern();
    }

    public static void transformBytes(byte[] data, byte[] key) {
        // Rounds the length down to a multiple of 4: with 6 bytes, wordEnd is 4, so one word is
        // transformed and bytes 4 and 5 form the tail.
        int wordEnd = data.length - (data.length % 4);
        int i = 0;
        // Whole little-endian 32-bit words: (dataWord + 0x6271EDA4) ^ keyWord
        while (i < wordEnd) {
            // The masks stop sign extension; the top byte needs none because its high bits shift
            // out. The key must be at least as long as data, or indexing throws.
            int keyWord = (key[i] & 255) | ((key[i + 1] & 255) << 8) | ((key[i + 2] & 255) << 16) | (key[i + 3] << 24);
            int dataWord = (data[i] & 255) | ((data[i + 1] & 255) << 8) | ((data[i + 2] & 255) << 16) | (data[i + 3] << 24);
            // The addition wraps silently on int overflow.
            int x = keyWord ^ (dataWord + 0x6271EDA4);
            data[i + 3] = (byte) (x >>> 24);
            data[i + 2] = (byte) (x >>> 16);
            data[i + 1] = (byte) (x >>> 8);
            data[i] = (byte) x;
            i += 4;
        }
        // Remaining tail bytes are XORed with the key byte at the same position
        int j = 0;
        // Runs 0 to 3 times, once per byte past the last whole word.
        while (j < (data.length % 4)) {
            byte b1 = data[j + wordEnd];
            byte b2 = key[j + wordEnd];
            data[j + wordEnd] = (byte) (b1 ^ b2);
            j++;
        }
    }
}
