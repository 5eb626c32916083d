/*
 * A key-value store on top of SharedPrefStore that saves each entry under a Base64 digest of its
 * key rather than the key itself, and reads fall back to the plain key when no hashed entry
 * exists. Every string it uses, including the store name, the names list, the digest algorithm and
 * a file path, is built at run time by decoding byte arrays in place with decrypt and interning
 * the result. The main constructor passes the decoded name and NAMES to the parent, deletes a file
 * under the app's data directory, then removes one decoded key through the hashing removeKey
 * override.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.util.Base64;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;

import kotlin.text.Charsets;

/**
 * Both constructors hand their arguments straight to SharedPrefStore; only the Context constructor
 * also runs the file deletion and key removal.
 */
public class SecurePrefs extends SharedPrefStore implements KeyValueStore {

    /**
     * NAME_ONE and NAME_TWO are decoded in the static block and kept as separate public constants;
     * neither goes into NAMES.
     */
    public static final String NAME_ONE;
    public static final String NAME_TWO;
    /**
     * Holds 36 decoded strings, the ones from the third to the thirty-eighth decode, in that
     * order; the Context constructor passes it to SharedPrefStore.
     */
    public static final String[] NAMES;

    static {
        // Each step decodes a fresh array in place and interns the UTF-8 string, so equal names
        // share one String instance.
        byte[] nameOne = new byte[]{};
        decrypt(nameOne, new byte[]{});
        NAME_ONE = new String(nameOne, StandardCharsets.UTF_8).intern();
        byte[] nameTwo = new byte[]{};
        decrypt(nameTwo, new byte[]{});
        NAME_TWO = new String(nameTwo, StandardCharsets.UTF_8).intern();

        byte[] nameThree = new byte[]{};
        decrypt(nameThree, new byte[]{});
        String name3 = new String(nameThree, StandardCharsets.UTF_8).intern();
        byte[] nameFour = new byte[]{};
        decrypt(nameFour, new byte[]{});
        String name4 = new String(nameFour, StandardCharsets.UTF_8).intern();
        byte[] nameFive = new byte[]{};
        decrypt(nameFive, new byte[]{});
        String name5 = new String(nameFive, StandardCharsets.UTF_8).intern();
        byte[] nameSix = new byte[]{};
        decrypt(nameSix, new byte[]{});
        String name6 = new String(nameSix, StandardCharsets.UTF_8).intern();
        byte[] nameSeven = new byte[]{};
        decrypt(nameSeven, new byte[]{});
        String name7 = new String(nameSeven, StandardCharsets.UTF_8).intern();
        byte[] nameEight = new byte[]{};
        decrypt(nameEight, new byte[]{});
        String name8 = new String(nameEight, StandardCharsets.UTF_8).intern();
        byte[] nameNine = new byte[]{};
        decrypt(nameNine, new byte[]{});
        String name9 = new String(nameNine, StandardCharsets.UTF_8).intern();
        byte[] nameTen = new byte[]{};
        decrypt(nameTen, new byte[]{});
        String name10 = new String(nameTen, StandardCharsets.UTF_8).intern();
        byte[] nameEleven = new byte[]{};
        decrypt(nameEleven, new byte[]{});
        String name11 = new String(nameEleven, StandardCharsets.UTF_8).intern();
        byte[] nameTwelve = new byte[]{};
        decrypt(nameTwelve, new byte[]{});
        String name12 = new String(nameTwelve, StandardCharsets.UTF_8).intern();
        byte[] nameThirteen = new byte[]{};
        decrypt(nameThirteen, new byte[]{});
        String name13 = new String(nameThirteen, StandardCharsets.UTF_8).intern();
        byte[] nameFourteen = new byte[]{};
        decrypt(nameFourteen, new byte[]{});
        String name14 = new String(nameFourteen, StandardCharsets.UTF_8).intern();
        byte[] nameFifteen = new byte[]{};
        decrypt(nameFifteen, new byte[]{});
        String name15 = new String(nameFifteen, StandardCharsets.UTF_8).intern();
        byte[] nameSixteen = new byte[]{};
        decrypt(nameSixteen, new byte[]{});
        String name16 = new String(nameSixteen, StandardCharsets.UTF_8).intern();
        byte[] nameSeventeen = new byte[]{};
        decrypt(nameSeventeen, new byte[]{});
        String name17 = new String(nameSeventeen, StandardCharsets.UTF_8).intern();
        byte[] nameEighteen = new byte[]{};
        decrypt(nameEighteen, new byte[]{});
        String name18 = new String(nameEighteen, StandardCharsets.UTF_8).intern();
        byte[] nameNineteen = new byte[]{};
        decrypt(nameNineteen, new byte[]{});
        String name19 = new String(nameNineteen, StandardCharsets.UTF_8).intern();
        byte[] nameTwenty = new byte[]{};
        decrypt(nameTwenty, new byte[]{});
        String name20 = new String(nameTwenty, StandardCharsets.UTF_8).intern();
        byte[] nameTwentyOne = new byte[]{};
        decrypt(nameTwentyOne, new byte[]{});
        String name21 = new String(nameTwentyOne, StandardCharsets.UTF_8).intern();
        byte[] nameTwentyTwo = new byte[]{};
        decrypt(nameTwentyTwo, new byte[]{});
        String name22 = new String(nameTwentyTwo, StandardCharsets.UTF_8).intern();
        byte[] nameTwentyThree = new byte[]{};
        decrypt(nameTwentyThree, new byte[]{});
        String name23 = new String(nameTwentyThree, StandardCharsets.UTF_8).intern();
        byte[] nameTwentyFour = new byte[]{};
        decrypt(nameTwentyFour, new byte[]{});
        String name24 = new String(nameTwentyFour, StandardCharsets.UTF_8).intern();
        byte[] nameTwentyFive = new byte[]{};
        decrypt(nameTwentyFive, new byte[]{});
        String name25 = new String(nameTwentyFive, StandardCharsets.UTF_8).intern();
        byte[] nameTwentySix = new byte[]{};
        decrypt(nameTwentySix, new byte[]{});
        String name26 = new String(nameTwentySix, StandardCharsets.UTF_8).intern();
        byte[] nameTwentySeven = new byte[]{};
        decrypt(nameTwentySeven, new byte[]{});
        String name27 = new String(nameTwentySeven, StandardCharsets.UTF_8).intern();
        byte[] nameTwentyEight = new byte[]{};
        decrypt(nameTwentyEight, new byte[]{});
        String name28 = new String(nameTwentyEight, StandardCharsets.UTF_8).intern();
        byte[] nameTwentyNine = new byte[]{};
        decrypt(nameTwentyNine, new byte[]{});
        String name29 = new String(nameTwentyNine, StandardCharsets.UTF_8).intern();
        byte[] nameThirty = new byte[]{};
        decrypt(nameThirty, new byte[]{});
        String name30 = new String(nameThirty, StandardCharsets.UTF_8).intern();
        byte[] nameThirtyOne = new byte[]{};
        decrypt(nameThirtyOne, new byte[]{});
        String name31 = new String(nameThirtyOne, StandardCharsets.UTF_8).intern();
        byte[] nameThirtyTwo = new byte[]{};
        decrypt(nameThirtyTwo, new byte[]{});
        String name32 = new String(nameThirtyTwo, StandardCharsets.UTF_8).intern();
        byte[] nameThirtyThree = new byte[]{};
        decrypt(nameThirtyThree, new byte[]{});
        String name33 = new String(nameThirtyThree, StandardCharsets.UTF_8).intern();
        byte[] nameThirtyFour = new byte[]{};
        decrypt(nameThirtyFour, new byte[]{});
        String name34 = new String(nameThirtyFour, StandardCharsets.UTF_8).intern();
        byte[] nameThirtyFive = new byte[]{};
        decrypt(nameThirtyFive, new byte[]{});
        String name35 = new String(nameThirtyFive, StandardCharsets.UTF_8).intern();
        byte[] nameThirtySix = new byte[]{};
        decrypt(nameThirtySix, new byte[]{});
        String name36 = new String(nameThirtySix, StandardCharsets.UTF_8).intern();
        byte[] nameThirtySeven = new byte[]{};
        decrypt(nameThirtySeven, new byte[]{});
        String name37 = new String(nameThirtySeven, StandardCharsets.UTF_8).intern();
        byte[] nameThirtyEight = new byte[]{};
        decrypt(nameThirtyEight, new byte[]{});
        // The last array is converted inline here instead of through a local, but it is handled
        // the same way as the others.
        NAMES = new String[]{name3, name4, name5, name6, name7, name8, name9, name10, name11, name12,
                name13, name14, name15, name16, name17, name18, name19, name20, name21, name22,
                name23, name24, name25, name26, name27, name28, name29, name30, name31, name32,
                name33, name34, name35, name36, name37, new String(nameThirtyEight, StandardCharsets.UTF_8).intern()};
    }

    /**
     * The steps run in a fixed order: the parent is set up first, so the removeKey call at the end
     * acts on a store that already exists.
     */
    public SecurePrefs(Context context) {
        // decodeString mutates the array it is given, so a literal used here must never be shared
        // with another call.
        super(context, decodeString(new byte[]{}, new byte[]{}), NAMES);
        deleteLegacyFile(context);

        byte[] shortKey = new byte[]{};
        decrypt(shortKey, new byte[]{});
        String storageKey = new String(shortKey, StandardCharsets.UTF_8).intern();
        // removeKey is this class's override, so the decoded key is hashed before the parent
        // removes it.
        removeKey(storageKey);
    }

    /**
     * Unlike the Context constructor, this one deletes no file and removes no key.
     */
    public SecurePrefs(Context context, String name, String[] names) {
        super(context, name, names);
    }

    /**
     * Decodes input in place, which changes the caller's array, then returns the interned UTF-8
     * string.
     */
    private static String decodeString(byte[] input, byte[] xorKey) {
        decrypt(input, xorKey);
        return new String(input, StandardCharsets.UTF_8).intern();
    }

    /**
     * Decodes {@code data} in place: each whole 4-byte little-endian word is XORed with the
     * matching key word plus a constant, the remaining bytes with the matching key byte.
     */
    public static void decrypt(byte[] data, byte[] key) {
        // Example: a 7-byte array gives remainder 3 and wordEnd 4, so bytes 0 to 3 go through the
        // word loop and bytes 4 to 6 through the byte loop. key must be at least data.length bytes
        // long, or an ArrayIndexOutOfBoundsException is thrown.
        int remainder = data.length % 4;
        int wordEnd = data.length - remainder;
        for (int i = 0; i < wordEnd; i += 4) {
            // The top byte of each word needs no mask because shifting it left by 24 drops any
            // sign-extension bits.
            int keyWord = (key[i] & 0xff) | (key[i + 1] & 0xff) << 8 | (key[i + 2] & 0xff) << 16 | key[i + 3] << 24;
            int dataWord = (data[i] & 0xff) | (data[i + 1] & 0xff) << 8 | (data[i + 2] & 0xff) << 16 | data[i + 3] << 24;
            // The addition wraps on int overflow. The mask depends only on the key, so running
            // decrypt again with the same key restores the input. With a zero key word the mask is
            // the constant itself, and byte 0 is XORed with 0x17.
            int result = (keyWord + 0xe715d017) ^ dataWord;
            data[i] = (byte) result;
            data[i + 1] = (byte) (result >>> 8);
            data[i + 2] = (byte) (result >>> 16);
            data[i + 3] = (byte) (result >>> 24);
        }
        // Trailing bytes use the plain key byte, with no constant added.
        for (int i = wordEnd; i < data.length; i++) {
            data[i] = (byte) (data[i] ^ key[i]);
        }
    }

    /**
     * Turns a caller's key into the name it is stored under; putString, getString and removeKey
     * all go through it, so the same input always maps to the same stored key.
     */
    public static String hashKey(String key) {
        try {
            byte[] hashSlot = new byte[]{};
            decrypt(hashSlot, new byte[]{});
            String HASH_ALGORITHM = new String(hashSlot, StandardCharsets.UTF_8).intern();
            // The algorithm name is decoded on every call; if the name is not recognised, the
            // exception lands in the catch below.
            MessageDigest digest = MessageDigest.getInstance(HASH_ALGORITHM);
            byte[] hashed = digest.digest(key.getBytes(Charsets.UTF_8));
            // NO_WRAP keeps line breaks out of the Base64 text, so the result works as a
            // single-line preference key.
            return Base64.encodeToString(hashed, Base64.NO_WRAP);
        } catch (Exception e) {
            // On any failure the key is returned unchanged, and entries are then stored under the
            // plain key.
            return key;
        }
    }

    @Override
    public void removeKey(String key) {
        // Only the hashed form of the key is passed to the parent.
        super.removeKey(hashKey(key));
    }

    @Override
    public void clearAll() {
        super.clearAll();
    }

    @Override
    public boolean containsKey(String key) {
        // Goes through getString, so a key counts as present if either its hashed or its plain
        // form has a non-null value.
        String value = getString(key);
        return value != null;
    }

    @Override
    public String getString(String keyId) {
        String hashedKey = hashKey(keyId);
        // The hashed entry takes priority, so a plain-key entry is read only when no hashed entry
        // exists.
        if (prefs.contains(hashedKey)) {
            return prefs.getString(hashedKey, null);
        }
        // Returns null when neither form of the key is stored.
        return prefs.getString(keyId, null);
    }

    @Override
    public void putString(String keyId, String value) {
        String hashedKey = hashKey(keyId);
        // Writes always use the hashed key, so getString finds the new value before any plain-key
        // entry.
        super.putString(hashedKey, value);
    }

    /**
     * Builds the path as the data directory, FILE_SEPARATOR, and two decoded parts joined
     * together, and deletes the file if it exists.
     */
    public final void deleteLegacyFile(Context context) {
        try {
            String dataDir = context.getApplicationInfo().dataDir;
            byte[] namePartSlot = new byte[]{};
            decrypt(namePartSlot, new byte[]{});
            String fileNamePart = new String(namePartSlot, StandardCharsets.UTF_8).intern();
            byte[] suffixSlot = new byte[]{};
            decrypt(suffixSlot, new byte[]{});
            String fileNameSuffix = new String(suffixSlot, StandardCharsets.UTF_8).intern();
            String path = dataDir + FILE_SEPARATOR + fileNamePart + fileNameSuffix;
            File file = new File(path);
            if (file.exists()) {
                // On API 26 and later Files.delete reports failure by throwing, which the catch
                // below handles; on older versions File.delete returns false instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Files.delete(file.toPath());
                } else {
                    boolean deleted = file.delete();
                    if (!deleted) {
                        byte[] failureSlot = new byte[]{};
                        decrypt(failureSlot, new byte[]{});
                        String errorText = new String(failureSlot, StandardCharsets.UTF_8).intern();
                        // The failure code -7774 is the same on both paths: here, and in the catch
                        // when an exception occurs.
                        new ServiceException(-7774, errorText);
                    }
                }
            }
        } catch (Exception e) {
            // Every exception is caught here, so a failed deletion never stops the Context
            // constructor from reaching its removeKey call.
            byte[] failureSlot = new byte[]{};
            decrypt(failureSlot, new byte[]{});
            String errorText = new String(failureSlot, StandardCharsets.UTF_8).intern();
            new ServiceException(-7774, errorText, e);
        }
    }
}
