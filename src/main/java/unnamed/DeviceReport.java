/*
 * Builds a JSON report about the device and an ad identity, with every JSON key and each date
 * pattern held as byte arrays that decryptBytes turns into strings at run time. The static
 * initializer decodes ten public key constants once, when the class loads. toJson then decodes its
 * own keys and some values call by call, fills them from the AdConfig, DeviceInfo and RecordJson,
 * and adds a fresh UUID and the current time. The time comes from formatNow or formatDate,
 * depending on the Android API level.
 */
package unnamed;

import android.os.Build;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract base that keeps an identity and a tracking flag and turns them into a JSON object on
 * demand.
 */
public abstract class DeviceReport {

    /**
     * Decoded once in the static block below and shared by all instances, so reading them costs no
     * decryption.
     */
    public static final String jsonKey1;
    public static final String jsonKey2;
    public static final String jsonKey3;
    public static final String jsonKey4;
    public static final String jsonKey5;
    public static final String jsonKey6;
    public static final String jsonKey7;
    public static final String jsonKey8;
    public static final String jsonKey9;
    public static final String jsonKey10;

    static {
        // Each string is decoded the same way: decryptBytes overwrites the first array in place
        // using the second as key, and only then is that first array read as UTF-8 and interned.
        byte[] encryptedString = {};
        byte[] string = new byte[]{ };
        decryptBytes(encryptedString, string);
        jsonKey1 = new String(encryptedString, StandardCharsets.UTF_8).intern();
        encryptedString = new byte[] { };
        string = new byte[]{ };
        decryptBytes(encryptedString, string);
        jsonKey2 = new String(encryptedString, StandardCharsets.UTF_8).intern();
        encryptedString = new byte[] { };
        string = new byte[]{ };
        decryptBytes(encryptedString, string);
        jsonKey3 = new String(encryptedString, StandardCharsets.UTF_8).intern();
        encryptedString = new byte[] { };
        string = new byte[]{ };
        decryptBytes(encryptedString, string);
        jsonKey4 = new String(encryptedString, StandardCharsets.UTF_8).intern();
        encryptedString = new byte[] { };
        string = new byte[]{ };
        decryptBytes(encryptedString, string);
        jsonKey5 = new String(encryptedString, StandardCharsets.UTF_8).intern();
        encryptedString = new byte[] { };
        string = new byte[]{ };
        decryptBytes(encryptedString, string);
        jsonKey6 = new String(encryptedString, StandardCharsets.UTF_8).intern();
        encryptedString = new byte[] { };
        string = new byte[]{ };
        decryptBytes(encryptedString, string);
        jsonKey7 = new String(encryptedString, StandardCharsets.UTF_8).intern();
        encryptedString = new byte[] { };
        string = new byte[]{ };
        decryptBytes(encryptedString, string);
        jsonKey8 = new String(encryptedString, StandardCharsets.UTF_8).intern();
        encryptedString = new byte[] { };
        string = new byte[]{ };
        decryptBytes(encryptedString, string);
        jsonKey9 = new String(encryptedString, StandardCharsets.UTF_8).intern();
        encryptedString = new byte[] { };
        string = new byte[]{ };
        decryptBytes(encryptedString, string);
        jsonKey10 = new String(encryptedString, StandardCharsets.UTF_8).intern();
    }

    /**
     * Source of the identifier, the limited flag passed to RecordJson, and the optional advertiser
     * id.
     */
    public final AdConfig identity;
    public final boolean trackingEnabled;

    public DeviceReport(AdConfig identity, boolean trackingEnabled) {
        this.identity = identity;
        this.trackingEnabled = trackingEnabled;
    }

    /**
     * Decodes each key just before its put, so nothing decoded here outlives the call. Each call
     * also adds a new random UUID and the current time, so two calls never return identical
     * objects.
     */
    public JSONObject toJson() throws JSONException {
        final JSONObject json = new JSONObject();

        byte[] encryptedString = {};
        byte[] string = new byte[]{ };
        decryptBytes(encryptedString, string);
        json.put(new String(encryptedString, StandardCharsets.UTF_8).intern(), identity.getIdentifier());

        encryptedString = new byte[] { };
        string = new byte[]{ };
        decryptBytes(encryptedString, string);
        String versionKey = new String(encryptedString, StandardCharsets.UTF_8).intern();
        encryptedString = new byte[] { };
        string = new byte[]{ };
        decryptBytes(encryptedString, string);
        json.put(versionKey, new String(encryptedString, StandardCharsets.UTF_8).intern());

        encryptedString = new byte[] { };
        string = new byte[]{ };
        decryptBytes(encryptedString, string);
        String packageKey = new String(encryptedString, StandardCharsets.UTF_8).intern();
        encryptedString = new byte[] { };
        string = new byte[]{ };
        decryptBytes(encryptedString, string);
        json.put(packageKey, new String(encryptedString, StandardCharsets.UTF_8).intern());

        encryptedString = new byte[] { };
        string = new byte[]{ };
        decryptBytes(encryptedString, string);
        // Nested objects are built fresh on every call, so the report reflects device state at the
        // time toJson runs.
        json.put(new String(encryptedString, StandardCharsets.UTF_8).intern(), new DeviceInfo().buildDeviceInfo());

        encryptedString = new byte[] { };
        string = new byte[]{ };
        decryptBytes(encryptedString, string);
        // The identity's limited flag is handed to RecordJson, so that nested object is shaped by
        // the same identity as the top-level fields.
        json.put(new String(encryptedString, StandardCharsets.UTF_8).intern(), new RecordJson(identity.isLimited()).toJson());

        encryptedString = new byte[] { };
        string = new byte[]{ };
        decryptBytes(encryptedString, string);
        json.put(new String(encryptedString, StandardCharsets.UTF_8).intern(), trackingEnabled);

        encryptedString = new byte[] { };
        string = new byte[]{ };
        decryptBytes(encryptedString, string);
        json.put(new String(encryptedString, StandardCharsets.UTF_8).intern(), UUID.randomUUID().toString());

        final String advertisingId = identity.getAdvertiserId();
        // The advertiser id entry is left out, rather than stored as null, when the identity has
        // none.
        if (advertisingId != null) {
            encryptedString = new byte[] { };
            string = new byte[]{ };
            decryptBytes(encryptedString, string);
            json.put(new String(encryptedString, StandardCharsets.UTF_8).intern(), advertisingId);
        }

        String dateKey;
        String dateValue;
        // java.time exists only from Android O (API 26), so older devices fall back to Calendar
        // and SimpleDateFormat; each branch decodes its own key.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            encryptedString = new byte[] { };
            string = new byte[]{ };
            decryptBytes(encryptedString, string);
            dateKey = new String(encryptedString, StandardCharsets.UTF_8).intern();
            dateValue = formatNow();
        } else {
            encryptedString = new byte[] { };
            string = new byte[]{ };
            decryptBytes(encryptedString, string);
            dateKey = new String(encryptedString, StandardCharsets.UTF_8).intern();
            dateValue = formatDate();
        }
        json.put(dateKey, dateValue);

        return json;
    }

    /**
     * Formats the current instant in the system default zone, with English locale so month and day
     * names don't vary by device language.
     */
    public final String formatNow() {
        byte[] encryptedPattern = {};
        byte[] keyBytes = new byte[]{  };
        decryptBytes(encryptedPattern, keyBytes);
        return DateTimeFormatter
                .ofPattern(new String(encryptedPattern, StandardCharsets.UTF_8).intern())
                .withLocale(Locale.ENGLISH)
                .withZone(ZoneId.systemDefault())
                .format(Instant.now());
    }

    /**
     * A new SimpleDateFormat per call avoids sharing that class, which is not thread-safe;
     * Calendar.getInstance gives the current time in the default zone.
     */
    public final String formatDate() {
        Calendar calendar = Calendar.getInstance();
        byte[] encryptedName = {};
        byte[] keyBytes = new byte[]{  };
        decryptBytes(encryptedName, keyBytes);
        String name = new String(encryptedName, StandardCharsets.UTF_8).intern();
        SimpleDateFormat sdf = new SimpleDateFormat(name, Locale.ENGLISH);
        return sdf.format(calendar.getTime());
    }

    /**
     * Decrypts {@code encrypted} in place: whole 4-byte blocks with a 32-round TEA-style
     * cipher on 16-bit halves, the trailing bytes by XOR with the key.
     */
    public static void decryptBytes(byte[] encrypted, byte[] key) {
        // the first eight key bytes as four little-endian 16-bit words
        short[] keyWords = new short[4];
        // The key must hold at least eight bytes, since key[7] is read when i is 3.
        for (int i = 0; i < 4; i++) {
            keyWords[i] = (short) ((key[2 * i + 1] & 0xFF) << 8 | key[2 * i] & 0xFF);
        }

        // Whole 4-byte blocks go through the cipher: for length 10, blockEnd is 8, leaving two
        // bytes for the XOR loop at the end.
        int blockEnd = encrypted.length - encrypted.length % 4;
        for (int i = 0; i < blockEnd; i += 4) {
            // Each half is sign-extended into an int, so a later >>> 5 pulls ones into the top of
            // its low 16 bits and acts like an arithmetic shift once the result is cast back to
            // short.
            int v0 = (short) ((encrypted[i + 1] & 0xFF) << 8 | encrypted[i] & 0xFF);
            int v1 = (short) ((encrypted[i + 3] & 0xFF) << 8 | encrypted[i + 2] & 0xFF);
            // 32 * 0x9E37, truncated to 16 bits
            int sum = (short) 0xC6E0;
            // Rounds run in reverse order, undoing v1 before v0, each using the sum of the round
            // being undone.
            for (int round = 0; round < 32; round++) {
                int mixed = (short) ((v0 << 4) + keyWords[2]) ^ (v0 + sum);
                v1 = (short) (v1 - (mixed ^ ((v0 >>> 5) + keyWords[3])));
                v0 = (short) (v0 - ((short) ((v1 << 4) + keyWords[0]) ^ (v1 + sum) ^ ((v1 >>> 5) + keyWords[1])));
                // After 32 steps sum returns to zero: 0xC6E0 minus 32 times 0x9E37 is -0x130000,
                // whose low 16 bits are 0.
                sum = (short) (sum - 0x9E37);
            }
            // Halves are written back little-endian, matching how they were read.
            encrypted[i] = (byte) (v0 & 0xFF);
            encrypted[i + 1] = (byte) (v0 >> 8 & 0xFF);
            encrypted[i + 2] = (byte) (v1 & 0xFF);
            encrypted[i + 3] = (byte) (v1 >> 8 & 0xFF);
        }

        // The key byte depends on distance from the end, not absolute index: for length 10, byte 8
        // is XORed with key[2] and byte 9 with key[1].
        for (int remaining = encrypted.length % 4; remaining > 0; remaining--) {
            int index = encrypted.length - remaining;
            encrypted[index] = (byte) (encrypted[index] ^ key[remaining % 8]);
        }
    }

}
