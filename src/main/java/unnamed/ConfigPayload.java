/*
 * Builds the JSON report for an ad configuration and a device's security profile, adding to the
 * object produced by DeviceReport. Each JSON field name, including the settings keys to strip,
 * comes from running decode over a byte buffer and interning the UTF-8 result. The shared keys are
 * made once in the static block, and the rest are made on each toJson call. toJson adds the user
 * profile, the configuration's settings minus EXCLUDED_KEYS and, when an expiry time is given, a
 * fingerprint node that records that time and whether it has passed.
 */
package unnamed;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigPayload extends DeviceReport {
    /**
     * Kept so toJson can read its settings; the same object is also handed to the superclass
     * constructor.
     */
    public final AdConfig config;
    /**
     * Serialized by ProfileJsonWriter under its own field in toJson.
     */
    public final DeviceSecurityInfo userInfo;

    public static final String KEY_PRIMARY;
    public static final String KEY_SECONDARY;
    public static final String KEY_TERTIARY;
    public static final String KEY_QUATERNARY;
    public static final String KEY_QUINARY;
    /**
     * Settings keys that toJson removes before the settings object is attached; the static block
     * fills it with two entries.
     */
    public static final String[] EXCLUDED_KEYS;

    static {
        // Each constant is made the same way: decode rewrites the buffer in place, then its bytes
        // are read as UTF-8 and interned, so equal names share one String instance.
        byte[] primary = new byte[0];
        decode(primary, new byte[0]);
        KEY_PRIMARY = (new String(primary, StandardCharsets.UTF_8)).intern();
        byte[] secondary = new byte[0];
        decode(secondary, new byte[0]);
        KEY_SECONDARY = (new String(secondary, StandardCharsets.UTF_8)).intern();
        byte[] tertiary = new byte[0];
        decode(tertiary, new byte[0]);
        KEY_TERTIARY = (new String(tertiary, StandardCharsets.UTF_8)).intern();
        byte[] quaternary = new byte[0];
        decode(quaternary, new byte[0]);
        KEY_QUATERNARY = (new String(quaternary, StandardCharsets.UTF_8)).intern();
        byte[] quinary = new byte[0];
        decode(quinary, new byte[0]);
        KEY_QUINARY = (new String(quinary, StandardCharsets.UTF_8)).intern();
        byte[] firstExcluded = new byte[0];
        decode(firstExcluded, new byte[0]);
        String firstExcludedKey = (new String(firstExcluded, StandardCharsets.UTF_8)).intern();
        byte[] secondExcluded = new byte[0];
        decode(secondExcluded, new byte[0]);
        EXCLUDED_KEYS = new String[] { firstExcludedKey, (new String(secondExcluded, StandardCharsets.UTF_8)).intern() };
    }

    public ConfigPayload(AdConfig config, DeviceSecurityInfo user, boolean debug) {
        super(config, debug);
        this.config = config;
        this.userInfo = user;
    }

    // Rewrites data in place, mixing in key; key is modified as well.
    public static void decode(byte[] data, byte[] key) {
        byte[] source = data;
        byte[] keyBuf = null;
        int tail = 0;
        int offset = 0;
        int pending = 0;
        // Each pass of the loop folds state through fixed bit mixing into a case label; each case
        // performs one step and sets the next state, and only the returning case ends the loop.
        int state = 1516727821;
        byte[] dataBuf = null;
        while (true) {
            int topBit = (state & 0x1000000) * (state | 0x1000000) + (state & 0xfeffffff) * (~state & 0x1000000);
            int shifted = state >>> 8;
            int mixed = MaskedSum.combine(0x26cc2060 & ~topBit & shifted, shifted, topBit, (topBit | 0x26cc2060) & shifted);
            int folded = (mixed ^ 0x264c5215) + (mixed & 0x264c5215) * 2;
            int flag = 1;
            switch (~folded + (folded | 1) * 2 ^ 0x3962f1ef) {
                case -1896910703:
                    {
                        // Target index is length - tail, because (a ^ b) + (a & b) * 2 equals a +
                        // b with b = -tail.
                        int length = dataBuf.length;
                        int negTail = 0 - tail;
                        int target = (length ^ negTail) + (length & negTail) * 2;
                        byte current = keyBuf[target];
                        int otherLength = dataBuf.length;
                        int back = 0 - negTail;
                        int combined = back | otherLength;
                        byte other = keyBuf[OffsetMath.computeOffset(back, 2, combined, otherLength ^ back ^ combined)];
                        // 2 * (a | b) - (a ^ b) equals a + b, so this adds another key byte into
                        // the target key byte and changes the key buffer; the byte cast wraps the
                        // sum modulo 256.
                        keyBuf[target] = (byte) ((byte) ((byte) 2 * (byte) (other | current)) - (byte) (other ^ current));
                        state = -746753280;
                        continue;
                    }
                case -1725904394:
                    {
                        // Number of trailing bytes that do not fill a whole word, for example 3
                        // for a 7-byte buffer; 0 means the length is a multiple of 4.
                        pending = dataBuf.length % 4;
                        long lhs = pending;
                        long rhs = 1;
                        if (((lhs < rhs ? -1 : lhs == rhs ? 0 : 1) >>> 31 & 1) != 0) {
                            state = -458924450;
                            continue;
                        }
                        break;
                    }
                case -1399959314:
                    {
                        // Reads the four key bytes and the four data bytes at offset and the three
                        // indexes after it, and combines each group into one int.
                        int idx3 = MaskedSum.combine(0xb82b9fa4 & offset, offset, 3, 0xb82b9fa7 & offset);
                        byte keyTop = (byte) keyBuf[idx3];
                        int keyHigh = (keyTop & 0x1000000) * (keyTop | 0x1000000) + (keyTop & 0xfeffffff) * (~keyTop & 0x1000000);
                        int prev = offset - 1;
                        int idx2 = prev - (offset | 0xfffffffd);
                        int keyByte2 = keyBuf[idx2] & 0xff;
                        int keyMid = keyByte2 * (~keyByte2 & 0x10000);
                        int keyUpper = BitMerge.merge(keyMid, keyHigh, 1, -1 - keyMid | -1 - keyHigh);
                        int idx1 = prev - (offset | 0xfffffffe);
                        int keyByte1 = keyBuf[idx1] & 0xff;
                        int keyLow = keyByte1 * (~keyByte1 & 0x100);
                        int keyPartial = keyLow - 1 - (~keyUpper | keyLow);
                        int keyByte0 = keyBuf[offset] & 0xff;
                        int keyWord = BitMerge.merge(keyPartial, keyByte0, 1, -1 - keyPartial | -1 - keyByte0);
                        byte dataTop = (byte) dataBuf[idx3];
                        int dataHigh = (0x1000000 & dataTop) * (dataTop | 0x1000000) + (0xfeffffff & dataTop) * (~dataTop & 0x1000000);
                        int dataByte2 = dataBuf[idx2] & 0xff;
                        int dataUpper = (dataByte2 * (~dataByte2 & 0x10000) & ~dataHigh) + dataHigh;
                        int dataByte1 = dataBuf[idx1] & 0xff;
                        int dataLow = dataByte1 * (~dataByte1 & 0x100);
                        int dataPartial = ~((~dataLow | 0x3652d953 | dataUpper) - (dataLow & 0x3652d953 | dataUpper));
                        int dataByte0 = dataBuf[offset] & 0xff;
                        int dataWord = ~((~dataPartial | 0x557285b4 | dataByte0) - (dataPartial & 0x557285b4 | dataByte0));
                        double value = keyWord;
                        // A comparison with NaN is neither less nor equal, so the expression is 1
                        // and 1 >>> 31 is 0: the key word is used unshifted.
                        int shiftedKey = keyWord << ((value < Double.NaN ? -1 : value == Double.NaN ? 0 : 1) >>> 31);
                        int adjustedKey = -1254002618 - (shiftedKey & 2 | -1672003491 - shiftedKey);
                        // a + b - 2 * (a & b) equals a ^ b, so the data word is XORed with the
                        // adjusted key word and written back low byte first over the same four
                        // positions.
                        int word = adjustedKey + dataWord - (adjustedKey & dataWord) * 2;
                        dataBuf[offset] = (byte) word;
                        dataBuf[idx1] = (byte) (word >>> 8);
                        dataBuf[idx2] = (byte) (word >>> 16);
                        dataBuf[idx3] = (byte) (word >>> 24);
                        // (x ^ 4) + (x & 4) * 2 equals x + 4, which moves to the next word; the
                        // loop repeats while offset stays below the bound computed from the length
                        // and its remainder.
                        offset = (offset ^ 4) + (offset & 4) * 2;
                        int length = dataBuf.length;
                        int negRemainder = 0 - dataBuf.length % 4;
                        long lhs = offset;
                        long rhs = LinearMix.mix(0, length & 2 | ScaledSum.apply(negRemainder, -4, 1, length), negRemainder * 3, 1);
                        int below = (lhs < rhs ? -1 : lhs == rhs ? 0 : 1) >>> 31 & 1;
                        state = below != 0 ? -1605440657 : -365117735;
                        if (below != 0) {
                            continue;
                        }
                        state = -169475207;
                        continue;
                    }
                // The only exit from the loop.
                case -1135475043:
                    return;
                case 180635757:
                    {
                        // length + (-(length % 4)) is the length rounded down to a multiple of 4.
                        // When it is 0 (data shorter than 4 bytes), the word step is skipped. For
                        // 7 bytes it is 4, so one word at 0..3 is processed and bytes 4..6 form
                        // the tail.
                        int length = data.length;
                        int negRemainder = 0 - data.length % 4;
                        if ((length ^ ~negRemainder) + (length | negRemainder) * 2 + 1 <= 0) {
                            flag = 0;
                        }
                        state = flag != 0 ? -1605440657 : -365117735;
                        if (flag == 0) {
                            state = -169475207;
                        }
                        // Both arrays are used directly, so the caller's buffers are what change.
                        // key needs at least data.length bytes, because every index read from data
                        // is also read from key.
                        keyBuf = key;
                        dataBuf = source;
                        offset = 0;
                        continue;
                    }
                case 511524454:
                    {
                        // Tail byte step at index length - tail (written here as length +
                        // negTail): the data byte is XORed with the key byte at the same index,
                        // since k - c + 2 * (~k & c) equals k ^ c.
                        int length = dataBuf.length;
                        int negTail = 0 - tail;
                        int back = 0 - negTail;
                        int otherLength = dataBuf.length;
                        byte current = dataBuf[(otherLength | negTail) * 2 - (otherLength ^ negTail)];
                        int keyLength = dataBuf.length;
                        byte keyByte = keyBuf[(negTail ^ keyLength) + (keyLength & negTail) * 2];
                        dataBuf[(length ^ back) - (~length & back) * 2] = (byte) ((byte) ((byte) keyByte - (byte) current)
                                + (byte) ((byte) 2 * (byte) (~keyByte & current)));
                        pending = StepMath.step(tail, 3, ~tail * 2, 1);
                        long lhs = tail;
                        long rhs = 2;
                        // Stops once tail is below 2, which is after the byte at index length - 1
                        // has been handled.
                        if (((lhs < rhs ? -1 : lhs == rhs ? 0 : 1) >>> 31 & 1) != 0) {
                            state = -458924450;
                            continue;
                        }
                        break;
                    }
                case 961838909:
                    {
                        int length = dataBuf.length;
                        int negPending = 0 - pending;
                        // Reads the key byte at length - pending as signed. Because any comparison
                        // with NaN yields 1, the <= -1 test never clears flag, so the state set
                        // below is always the one for flag != 0.
                        double value = (byte) keyBuf[(length | negPending) - (0x9dab291 & ~negPending & length) + ((negPending | 0x9dab291) & length)];
                        if ((value < Double.NaN ? -1 : value == Double.NaN ? 0 : 1) <= -1) {
                            flag = 0;
                        }
                        state = flag != 0 ? -365117735 : 1093626513;
                        if (flag != 0) {
                            state = -746753280;
                        }
                        // Carries the count into the byte step, which indexes from length - tail.
                        tail = pending;
                        continue;
                    }
                default:
                    state = -365117735;
                    continue;
            }
            state = -365117735;
        }
    }

    /**
     * fingerprintExpiry is compared with System.currentTimeMillis, so it is an epoch-milliseconds
     * time; null leaves the fingerprint node out entirely.
     */
    public JSONObject toJson(Long fingerprintExpiry) throws JSONException {
        // Fields are added to the superclass's object, and that same object is returned.
        JSONObject json = super.toJson();
        byte[] userBytes = new byte[0];
        decode(userBytes, new byte[0]);
        String userField = (new String(userBytes, StandardCharsets.UTF_8)).intern();
        ProfileJsonWriter profileWriter = new ProfileJsonWriter();
        json.put(userField, profileWriter.toJson(this.userInfo));
        JSONObject settings = this.config.getSettings().toJson();
        // Removes each excluded key from the settings JSON; JSONObject.remove does nothing for a
        // key that is absent.
        String[] excluded = EXCLUDED_KEYS;
        int index = 0;
        for (int count = excluded.length; index < count; ++index) {
            String key = excluded[index];
            settings.remove(key);
        }
        byte[] settingsBytes = new byte[0];
        decode(settingsBytes, new byte[0]);
        String settingsField = (new String(settingsBytes, StandardCharsets.UTF_8)).intern();
        json.put(settingsField, settings);
        if (fingerprintExpiry != null) {
            JSONObject fingerprint = new JSONObject();
            byte[] fpInfo = new byte[0];
            decode(fpInfo, new byte[0]);
            String fpInfoField = (new String(fpInfo, StandardCharsets.UTF_8)).intern();
            // The raw expiry time is stored next to the isExpired result, and both are taken at
            // this call, so the flag reflects the clock at serialization.
            fingerprint.put(fpInfoField, fingerprintExpiry);
            byte[] fpExp = new byte[0];
            decode(fpExp, new byte[0]);
            String fpExpField = (new String(fpExp, StandardCharsets.UTF_8)).intern();
            fingerprint.put(fpExpField, isExpired(fingerprintExpiry.longValue()));
            byte[] fpNode = new byte[0];
            decode(fpNode, new byte[0]);
            String fpNodeField = (new String(fpNode, StandardCharsets.UTF_8)).intern();
            json.put(fpNodeField, fingerprint);
        }

        return json;
    }

    /**
     * Strictly greater: an expiry equal to the current millisecond is not yet expired; expiry 1000
     * gives false at time 1000 and true at 1001.
     */
    public final boolean isExpired(long fingerprintExpiry) {
        return System.currentTimeMillis() > fingerprintExpiry;
    }
}
