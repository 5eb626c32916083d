/*
 * Persists a public key and a separate string value in SecurePrefs and reads them back. Each
 * entry's storage name, and the key algorithm name, is rebuilt on every call by running
 * decodeBytes over a byte array and reading the result as UTF-8. Keys are stored as X.509
 * encodings in Base64 without line breaks, and getPublicKey reverses those steps. decodeBytes is a
 * state machine that combines data with a key in place, four bytes at a time, and then handles any
 * trailing bytes one at a time.
 */
package unnamed;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

public class PublicKeyStore {

    public static final String FIRST_CONSTANT;
    public static final String SECOND_CONSTANT;

    static {
        byte[] firstBytes = {};
        decodeBytes(firstBytes, new byte[]{});
        FIRST_CONSTANT = new String(firstBytes, StandardCharsets.UTF_8).intern();
        byte[] secondBytes = {};
        decodeBytes(secondBytes, new byte[]{});
        SECOND_CONSTANT = new String(secondBytes, StandardCharsets.UTF_8).intern();
    }

    /**
     * Instance of {@link SecurePrefs}
     */
    public final SecurePrefs storage;

    /**
     * Public constructor with context
     *
     * @param context {@link Context}
     */
    public PublicKeyStore(Context context) {
        // All reads and writes in this class go through this single SecurePrefs instance, so
        // entries written by one PublicKeyStore are read through that object's storage.
        storage = new SecurePrefs(context);
    }

    /**
     * Get stored {@link PublicKey}
     *
     * @return {@link PublicKey} or null
     */
    public PublicKey getPublicKey() {
        byte[] checkName = {};
        decodeBytes(checkName, new byte[]{});
        // The name checked for presence comes from its own byte array, separate from the array
        // used to build the name that is read on the next lines.
        boolean hasKey = storage.containsKey(new String(checkName, StandardCharsets.UTF_8).intern());
        if (!hasKey) return null;
        byte[] valueName = {};
        decodeBytes(valueName, new byte[]{});
        String base64Key = storage.getString(new String(valueName, StandardCharsets.UTF_8).intern());
        // NO_WRAP matches the flag used in putPublicKey, so the stored text decodes back to the
        // exact X.509 bytes.
        byte[] publicKeyBytes = Base64.decode(base64Key, Base64.NO_WRAP);
        PublicKey pubKey = null;
        try {
            byte[] algorithmName = {};
            decodeBytes(algorithmName, new byte[]{});
            // Any failure in the KeyFactory lookup or key parsing is swallowed, leaving pubKey
            // null, so callers see a malformed entry the same way as a missing one.
            pubKey = KeyFactory.getInstance(new String(algorithmName, StandardCharsets.UTF_8).intern())
                    .generatePublic(new X509EncodedKeySpec(publicKeyBytes));
        } catch (Exception ignored) {
        }
        return pubKey;
    }

    /**
     * Check state of public key
     *
     * @return true if present, otherwise false
     */
    public boolean hasPublicKey() {
        byte[] checkName = {};
        decodeBytes(checkName, new byte[]{});
        // Only reports whether the named entry exists. It does not check that the entry parses as
        // a key.
        return storage.containsKey(new String(checkName, StandardCharsets.UTF_8).intern());
    }

    /**
     * Get stored value
     *
     * @return {@link String} or null
     */
    public String getString() {
        byte[] checkName = {};
        decodeBytes(checkName, new byte[]{});
        boolean hasKey = storage.containsKey(new String(checkName, StandardCharsets.UTF_8).intern());
        if (!hasKey) return null;
        byte[] valueName = {};
        decodeBytes(valueName, new byte[]{});
        // Reads the entry only after a presence check, so a missing entry returns null without a
        // lookup.
        return storage.getString(new String(valueName, StandardCharsets.UTF_8).intern());
    }

    /**
     * Store the given string
     *
     * @param passphrase {@link String}
     */
    public void putString(String passphrase) {
        byte[] valueName = {};
        decodeBytes(valueName, new byte[]{});
        // Overwrites any earlier value stored under the same name.
        storage.putString(new String(valueName, StandardCharsets.UTF_8).intern(), passphrase);
    }

    /**
     * Store {@link PublicKey}
     *
     * @param publicKey {@link PublicKey}
     */
    public void putPublicKey(PublicKey publicKey) {
        // getEncoded gives the key's standard encoding, and NO_WRAP keeps the Base64 on one line.
        // For example, a 294-byte encoding becomes 392 characters, since each 3 bytes turn into 4.
        String base64PublicKey = Base64.encodeToString(publicKey.getEncoded(), Base64.NO_WRAP);
        byte[] valueName = {};
        decodeBytes(valueName, new byte[]{});
        storage.putString(new String(valueName, StandardCharsets.UTF_8).intern(), base64PublicKey);
    }

    /**
     * Decodes {@code data} in place with {@code key}, driven by an opaque state machine.
     */
    public static void decodeBytes(byte[] data, byte[] key) {
        // input is the same array object as data, so every write through target changes the
        // caller's array.
        byte[] input = data;
        byte[] keyBytes = null;
        int remainder = 0;
        int offset = 0;
        int tail = 0;
        int state = 1180709023;
        byte[] target = null;
        while (true) {
            // On each pass the switch selector is worked out again from state, using bit mixing
            // and the BitMix helper. Each case then sets state to pick the case for the next pass.
            int high = (state & 0x1000000) * (state | 0x1000000) + (state & 0xfeffffff) * (~state & 0x1000000);
            int shifted = state >>> 8;
            int flag = 1;
            int mixed = BitMix.apply(shifted, high, 1, -1 - shifted | -1 - high);
            int step = (mixed ^ 0xf3f8baed) + (mixed & 0xf3f8baed) * 2;
            switch (step - 814310662 - (step & 0xcf769afa) * 2) {
                case -2000520841: {
                    int length = target.length;
                    int negated = 0 - (0 - remainder);
                    // (length & ~negated) * 2 - (length ^ negated) works out to length -
                    // remainder, so this reads the key byte at the first position that is not part
                    // of a full four-byte word.
                    double value = keyBytes[(length & ~negated) * 2 - (length ^ negated)];
                    if ((value < Double.NaN ? -1 : value == Double.NaN ? 0 : 1) <= -1) {
                        flag = 0;
                    }
                    state = flag != 0 ? 1565752577 : 1621215041;
                    if (flag == 0) {
                        state = -1164716566;
                    }
                    tail = remainder;
                    continue;
                }
                case -870579640: {
                    int index3 = offset - 1 - (offset | 0xfffffffc);
                    byte keyByte3 = keyBytes[index3];
                    // The four key bytes at offset through offset + 3 are put together into one
                    // 32-bit word, with the lowest byte at offset (little-endian). The four data
                    // bytes are assembled the same way below.
                    int keyHigh = (keyByte3 & 0x1000000) * (keyByte3 | 0x1000000) + (keyByte3 & 0xfeffffff) * (~keyByte3 & 0x1000000);
                    int index2 = offset + 3 + (-1 - offset | 0xfffffffd);
                    int keyByte2 = keyBytes[index2] & 0xff;
                    int keyMid = keyByte2 * (~keyByte2 & 0x10000);
                    int keyUpper = ~((0xb46b5cf6 | ~keyMid | keyHigh) - (keyMid & 0xb46b5cf6 | keyHigh));
                    int index1 = OffsetAdd.apply(0xf821c5cc & offset, offset, 1, 0xf821c5cd & offset);
                    int keyByte1 = keyBytes[index1] & 0xff;
                    int keyLow = keyByte1 * (~keyByte1 & 0x100);
                    int keyByte0 = keyBytes[offset] & 0xff;
                    int keyWord = (keyLow + keyUpper - (keyLow & keyUpper) & ~keyByte0) + keyByte0;
                    byte dataByte3 = target[index3];
                    int dataHigh = (dataByte3 & 0x1000000) * (dataByte3 | 0x1000000) + (0xfeffffff & dataByte3) * (~dataByte3 & 0x1000000);
                    int dataByte2 = target[index2] & 0xff;
                    int dataMid = dataByte2 * (~dataByte2 & 0x10000);
                    int dataUpper = ~((dataHigh | (~dataMid | 0xaf2f3113)) - (dataMid & 0xaf2f3113 | dataHigh));
                    int dataByte1 = target[index1] & 0xff;
                    int dataLow = dataByte1 * (~dataByte1 & 0x100);
                    int dataPartial = BitMix.apply(dataLow, dataUpper, 1, -1 - dataLow | -1 - dataUpper);
                    // The data byte at offset is added into the low eight bits of the assembled
                    // data word.
                    int dataWord = dataPartial - 1 - (~(target[offset] & 0xff) | dataPartial);
                    double keyValue = keyWord;
                    int shiftedKey = keyWord << ((keyValue < Double.NaN ? -1 : keyValue == Double.NaN ? 0 : 1) >>> 31);
                    int salted = (shiftedKey ^ 0xe715d017) + (shiftedKey & 0xe715d017) * 2;
                    // salted is shiftedKey + 0xe715d017, and salted + dataWord - 2 * (salted &
                    // dataWord) equals salted XOR dataWord.
                    int word = salted + dataWord - (salted & dataWord) * 2;
                    // The result is written back in the same little-endian order it was read in.
                    target[offset] = (byte) word;
                    target[index1] = (byte) (word >>> 8);
                    target[index2] = (byte) (word >>> 16);
                    target[index3] = (byte) (word >>> 24);
                    // (offset ^ 4) + (offset & 4) * 2 equals offset + 4, so the loop moves one
                    // word at a time.
                    offset = (offset ^ 4) + (offset & 4) * 2;
                    int length = target.length;
                    int rest = Remainder.apply(target.length, 4, 0, 0);
                    long position = offset;
                    // limit works out to length - rest. For example, with length 10 and rest 2,
                    // words start at offsets 0 and 4.
                    long limit = (length & ~rest) * 2 - (length ^ rest);
                    if (((position < limit ? -1 : position == limit ? 0 : 1) >>> 31 & 1) != 0) {
                        state = 1910359311;
                        continue;
                    }
                    break;
                }
                case -97532338: {
                    // This gives the number of trailing bytes after the last full word, from 0 to
                    // 3.
                    remainder = target.length % 4;
                    long rest = remainder;
                    long one = 1;
                    int below = (rest < one ? -1 : rest == one ? 0 : 1) >>> 31 & 1;
                    state = below != 0 ? 986083301 : 1621215041;
                    if (below != 0) {
                        continue;
                    }
                    state = -1138188205;
                    continue;
                }
                case 298177592: {
                    int length = target.length;
                    int negTail = 0 - tail;
                    // The index is produced by the IndexFold and MaskedAdd helpers from length and
                    // the negated tail.
                    int index = IndexFold.apply(0, length & 2 | MaskedAdd.apply(negTail, -4, 1, length), negTail * 3, 1);
                    byte current = keyBytes[index];
                    int length1 = target.length;
                    int back = 0 - negTail;
                    int combined = back | length1;
                    byte previous = keyBytes[TailOffset.apply(back, 2, combined, length1 ^ back ^ combined)];
                    // (a ^ b) + 2 * (a & b) equals a + b, so this key byte is replaced by the
                    // byte-wrapped sum of the two key bytes. This changes the caller's key array.
                    keyBytes[index] = (byte) ((byte) (previous ^ current) + (byte) ((byte) 2 * (byte) (previous & current)));
                    state = 1565752577;
                    continue;
                }
                case 373627814:
                    return;
                case 975213712: {
                    int length = target.length;
                    int negTail = 0 - tail;
                    int length1 = target.length;
                    int notNeg = ~negTail;
                    // The index expression works out to length - tail. The key index on the next
                    // line works out to the same value.
                    byte dataByte = target[(length1 | negTail) - (0xd8e528c6 & notNeg & length1) + ((0xd8e528c6 | negTail) & length1)];
                    int length2 = target.length;
                    byte keyByte = keyBytes[(length2 ^ notNeg) + (length2 | negTail) * 2 + 1];
                    // keyByte - dataByte + 2 * (~keyByte & dataByte) equals keyByte XOR dataByte.
                    // This stores that XOR at position length - tail.
                    target[(length | negTail) * 2 - (length ^ negTail)] = (byte) ((byte) ((byte) keyByte - (byte) dataByte)
                            + (byte) ((byte) 2 * (byte) (~keyByte & dataByte)));
                    // ~tail + tail * 2 equals tail - 1. For example, with length 6 and two
                    // trailing bytes, position 4 is handled and then position 5.
                    remainder = ~tail + tail * 2;
                    long position = tail;
                    long two = 2;
                    int below = (position < two ? -1 : position == two ? 0 : 1) >>> 31 & 1;
                    state = below != 0 ? 986083301 : 1621215041;
                    if (below != 0) {
                        continue;
                    }
                    state = -1138188205;
                    continue;
                }
                case 1548321255: {
                    int length = data.length;
                    int rest = 0 - (0 - data.length % 4);
                    // (length & ~rest) - (~length & rest) equals length - rest, so the word loop
                    // runs only when there is at least one full four-byte word. For example,
                    // length 6 goes to the word loop, while length 3 does not.
                    if ((length & ~rest) - (~length & rest) <= 0) {
                        flag = 0;
                    }
                    if (flag != 0) {
                        state = 1910359311;
                    } else {
                        state = 1621215041;
                    }
                    // The loop variables are set here so that the word and tail cases share the
                    // same key, target and starting offset.
                    keyBytes = key;
                    target = input;
                    offset = 0;
                    continue;
                }
                default:
                    break;
            }
            // Both the default case and the exit from the word loop reach this line, which sets
            // the state for the following pass.
            state = 1621215041;
        }
    }

}
