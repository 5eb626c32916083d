/*
 * Recovers string constants by running an in-place 16-bit block cipher over byte arrays and
 * reading the result as UTF-8. The static initializer does this once at class load to build the
 * two public key strings. toJson does the same for two field names, then fills a JSONObject with a
 * holder's callback title and message.
 */
package unnamed;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public class ConstantDecoder {
    public static final String secondaryKey;
    public static final String primaryKey;


    static {
        byte[] ciphertext = new byte[]{};
        byte[] keyData = new byte[]{};
        // decrypt overwrites ciphertext in place, so the String must be built after this call,
        // never before it.
        decrypt(ciphertext, keyData);
        primaryKey = new String(ciphertext,StandardCharsets.UTF_8).intern();

        ciphertext = new byte[]{};
        keyData = new byte[]{};
        decrypt(ciphertext, keyData);
        secondaryKey = new String(ciphertext,StandardCharsets.UTF_8).intern();
    }

    /**
     * Returns nothing and replaces data with plaintext in place; key needs at least eight bytes
     * because the keystream reads key[0] through key[7].
     */
    public static void decrypt(byte[] data, byte[] key) {
        // Four little-endian 16-bit key words taken from the first eight key bytes
        short[] keystream = new short[4];
        for (int i = 0; i < 4; i++) {
            int low = key[i * 2] & 0xFF;
            int high = (key[i * 2 + 1] & 0xFF) << 8;
            keystream[i] = (short) (high | low);
        }

        // TEA decryption on 16-bit halves, 32 rounds per 4-byte block
        int end = data.length - data.length % 4;
        for (int i = 0; i < end; i += 4) {
            // Each block is two 16-bit words read little-endian; the short cast sign-extends them
            // so the arithmetic below wraps as 16-bit values.
            int v0 = (short) (((data[i + 1] & 0xFF) << 8) | (data[i] & 0xFF));
            int v1 = (short) ((data[i + 2] & 0xFF) | (data[i + 3] & 0xFF) << 8);
            int sum = (short) 0xC6E0;
            for (int round = 0; round < 32; round++) {
                int left = (short) ((v0 << 4) + keystream[2]) ^ (v0 + sum);
                int right = (v0 >>> 5) + keystream[3];
                // v1 is updated first because v0's update on the next line reads the new v1.
                v1 = (short) (v1 - (left ^ right));
                v0 = (short) (v0 - ((short) ((v1 << 4) + keystream[0]) ^ (v1 + sum)
                        ^ ((v1 >>> 5) + keystream[1])));
                sum = (short) (sum - 0x9E37);
            }
            // Words go back little-endian into the same four bytes they were read from.
            data[i] = (byte) (v0 & 0xFF);
            data[i + 1] = (byte) (v0 >> 8 & 0xFF);
            data[i + 2] = (byte) (v1 & 0xFF);
            data[i + 3] = (byte) (v1 >> 8 & 0xFF);
        }

        // Trailing bytes that do not fill a block are XORed with the key
        for (int i = data.length % 4; i > 0; i--) {
            // For a 6-byte array, end is 4, so bytes 4 and 5 are XORed with key[2] and key[1].
            data[data.length - i] = (byte) (data[data.length - i] ^ key[i % 8]);
        }
    }


    public JSONObject toJson(ProviderHolder holder) throws JSONException {
        JSONObject object = new JSONObject();

        // A null holder yields an empty object rather than an exception.
        if (holder == null) {
            return object;
        }

        ProviderHolder.Callbacks callbacks = holder.getListener();
        // Without callbacks the object stays empty; otherwise title is put before message, so
        // equal field names would leave only the message.
        if (callbacks != null) {
            byte[] ciphertext = new byte[]{};
            byte[] keyData = new byte[]{};
            decrypt(ciphertext, keyData);
            String jsonField = new String(ciphertext,StandardCharsets.UTF_8).intern();
            object.put(jsonField, callbacks.getTitle());

            ciphertext = new byte[]{};
            keyData = new byte[]{};
            decrypt(ciphertext, keyData);
            jsonField = new String(ciphertext,StandardCharsets.UTF_8).intern();
            object.put(jsonField, callbacks.getMessage());
        }

        return object;
    }
}
