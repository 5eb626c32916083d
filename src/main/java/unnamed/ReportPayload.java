/*
 * Builds a JSON object from an AdConfig's data. Every key, plus one fallback value, is produced at
 * run time by passing a byte array through decrypt and interning the UTF-8 result. The static
 * initializer fills five public name constants the same way once, when the class loads. toJson
 * does not read those constants and decodes its own keys on each call instead. decrypt rewrites
 * its data array in place and also alters the key array, so each call site builds fresh arrays
 * just before use.
 */
package unnamed;

import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ReportPayload {
    /**
     * Each of these five constants is assigned exactly once in the static block below.
     */
    public static final String typeName;
    public static final String valueName;
    public static final String listName;
    public static final String extraName;
    public static final String sourceName;

    static {
        // decrypt works in place, so the same array object is then decoded as UTF-8; intern makes
        // equal names share one String instance.
        byte[] typeBytes = {};
        decrypt(typeBytes, new byte[] {});
        typeName = new String(typeBytes, StandardCharsets.UTF_8).intern();
        byte[] valueBytes = {};
        decrypt(valueBytes, new byte[] {});
        valueName = new String(valueBytes, StandardCharsets.UTF_8).intern();
        byte[] listBytes = {};
        decrypt(listBytes, new byte[] {});
        listName = new String(listBytes, StandardCharsets.UTF_8).intern();
        byte[] extraBytes = {};
        decrypt(extraBytes, new byte[] {});
        extraName = new String(extraBytes, StandardCharsets.UTF_8).intern();
        byte[] sourceBytes = {};
        decrypt(sourceBytes, new byte[] {});
        sourceName = new String(sourceBytes, StandardCharsets.UTF_8).intern();
    }

    /**
     * Calls config.getData() again for each field, so a null config or null data throws
     * NullPointerException at the first put. The list is split: for a list {a, b, c}, a goes under
     * the first key and [b, c] goes into a JSONArray under a second key. A one-element list adds
     * no array entry, and a null or empty list adds neither key.
     */
    public JSONObject toJson(AdConfig config) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        byte[] typeKey = {};
        decrypt(typeKey, new byte[] {});
        jsonObject.put(new String(typeKey, StandardCharsets.UTF_8).intern(), config.getData().getType());

        String[] matchers = config.getData().getList();
        // The length check guards matchers[0] against an empty array.
        if (matchers != null && matchers.length >= 1) {
            byte[] firstKey = {};
            decrypt(firstKey, new byte[] {});
            jsonObject.put(new String(firstKey, StandardCharsets.UTF_8).intern(), matchers[0]);
            if (matchers.length > 1) {
                JSONArray moreMatchers = new JSONArray();
                // Starts at 1 because element 0 was already stored under its own key.
                for (int i = 1; i < matchers.length; i++) {
                    moreMatchers.put(matchers[i]);
                }
                byte[] moreKey = {};
                decrypt(moreKey, new byte[] {});
                jsonObject.put(new String(moreKey, StandardCharsets.UTF_8).intern(), moreMatchers);
            }
        }

        String value = config.getData().getValue();
        // Replacing null with an empty string keeps the value key present in the output.
        if (value == null){
            value = "";
        }
        byte[] valueKey = {};
        decrypt(valueKey, new byte[] {});
        jsonObject.put(new String(valueKey, StandardCharsets.UTF_8).intern(), value);

        String extra = config.getData().getExtra();
        // The fallback is decrypted only when extra is null; otherwise the data's own string is
        // stored.
        if (extra == null){
            byte[] fallbackBytes = {};
            decrypt(fallbackBytes, new byte[] {});
            extra = new String(fallbackBytes, StandardCharsets.UTF_8).intern();
        }
        byte[] extraKey = {};
        decrypt(extraKey, new byte[] {});
        jsonObject.put(new String(extraKey, StandardCharsets.UTF_8).intern(), extra);

        return jsonObject;
    }


    /* Transforms data in place with the given key; the key array is modified as well. */
    public static void decrypt(byte[] data, byte[] key) {
        // The key is indexed at the same positions as data, so it needs at least as many bytes as
        // data.
        byte[] input = data;
        byte[] keyBytes = null;
        int tailIndex = 0;
        int offset = 0;
        int tailCount = 0;
        int state = -894652659;
        byte[] buffer = null;
        // Each pass derives a switch value from state by bit arithmetic. Every branch assigns the
        // next state, so the order of steps is set by these constants rather than by the order of
        // the cases.
        while (true) {
            int high = (state & 0x1000000) * (state | 0x1000000) + (state & 0xfeffffff) * (~state & 0x1000000);
            int shifted = state >>> 8;
            int merged = shifted + high - (shifted & high);
            int mixed = (merged ^ 0x56e7650f) + (merged & 0x56e7650f) * 2;
            int flag = 1;
            switch (mixed - 1434379843 + (~mixed & 0x557ee643) * 2) {
                case -1970406716:
                    {
                        int length = buffer.length;
                        int negTail = 0 - tailIndex;
                        int notNegTail = ~negTail;
                        int keyIndex = (length | negTail) - (0x23ed3929 & notNegTail & length) + ((negTail | 0x23ed3929) & length);
                        byte current = keyBytes[keyIndex];
                        int otherLength = buffer.length;
                        byte next = keyBytes[(otherLength ^ notNegTail) + (negTail | otherLength) * 2 + 1];
                        int negCurrent = (byte) 0 - (byte) current;
                        keyBytes[keyIndex] = (byte) ((byte) ((byte) 2 * (byte) (next & ~negCurrent)) - (byte) (next ^ negCurrent));
                        state = -34715366;
                        continue;
                    }
                case -1882653318:
                    {
                        // For an offset that is a multiple of 4, index3 works out to offset + 3
                        // and index2 to offset + 2. The key and data bytes there are combined into
                        // 32-bit words.
                        int index3 = offset - 1 - (offset | 0xfffffffc);
                        byte keyTop = (byte) keyBytes[index3];
                        int keyHigh = (keyTop & 0x1000000) * (keyTop | 0x1000000) + (keyTop & 0xfeffffff) * (~keyTop & 0x1000000);
                        int index2 = offset + 3 + (-1 - offset | 0xfffffffd);
                        int keyByte2 = keyBytes[index2] & 0xff;
                        int keyMid = keyByte2 * (~keyByte2 & 0x10000);
                        int keyUpper = ~((keyHigh | (0x45bca602 | ~keyMid)) - (keyMid & 0x45bca602 | keyHigh));
                        int index1 = OffsetMath.compute(0x29123d34 & offset, offset, 1, 0x29123d35 & offset);
                        int keyByte1 = keyBytes[index1] & 0xff;
                        int keyLower = (~keyUpper & keyByte1 * (~keyByte1 & 0x100)) + keyUpper;
                        int keyWord = keyLower - 1 - (~(keyBytes[offset] & 0xff) | keyLower);
                        byte dataTop = (byte) buffer[index3];
                        int dataHigh = (dataTop & 0x1000000) * (dataTop | 0x1000000) + (0xfeffffff & dataTop) * (~dataTop & 0x1000000);
                        int dataByte2 = buffer[index2] & 0xff;
                        int dataMid = dataByte2 * (~dataByte2 & 0x10000);
                        int dataUpper = ~((dataHigh | (~dataMid | 0xe56f6087)) - (dataMid & 0xe56f6087 | dataHigh));
                        int dataByte1 = buffer[index1] & 0xff;
                        int dataShifted1 = dataByte1 * (~dataByte1 & 0x100);
                        int dataByte0 = buffer[offset] & 0xff;
                        int dataWord = (dataShifted1 + dataUpper - (dataShifted1 & dataUpper) & ~dataByte0) + dataByte0;
                        double keyValue = keyWord;
                        // Any comparison with NaN is false, so the ternary yields 1, and 1 >>> 31
                        // is 0; the shift is by zero, leaving keyWord unchanged.
                        int shiftedKey = keyWord << ((keyValue < Double.NaN ? -1 : keyValue == Double.NaN ? 0 : 1) >>> 31);
                        // a + b - 2(a & b) equals a ^ b, so this XORs the key word into the data
                        // word.
                        int xored = shiftedKey + dataWord - (shiftedKey & dataWord) * 2;
                        int result = 659933421 - (xored & 2 | -1983400303 - xored);
                        // The result is written back byte by byte, lowest 8 bits first.
                        buffer[offset] = (byte) result;
                        buffer[index1] = (byte) (result >>> 8);
                        buffer[index2] = (byte) (result >>> 16);
                        buffer[index3] = (byte) (result >>> 24);
                        // (a ^ 4) + 2(a & 4) equals a + 4, advancing to the next 4-byte group.
                        offset = (offset ^ 4) + (offset & 4) * 2;
                        int length = buffer.length;
                        int negRemainder = 0 - buffer.length % 4;
                        long current = offset;
                        // The limit is length minus length % 4, the end of the last full group.
                        // For a length of 10 the limit is 8, so groups start at 0 and 4, and the
                        // last 2 bytes are left to the tail steps.
                        long limit = (length ^ negRemainder) + (length & negRemainder) * 2;
                        int more = (current < limit ? -1 : current == limit ? 0 : 1) >>> 31 & 1;
                        if (more != 0) {
                            state = 196573321;
                        } else {
                            state = 145880015;
                        }
                        if (more != 0) {
                            state = -826922365;
                        }
                        continue;
                    }
                case -625567707:
                    return;
                case 172635213:
                    {
                        int length = buffer.length;
                        int negCount = 0 - tailCount;
                        double keyValue = (byte) keyBytes[(length ^ negCount) + (length & negCount) * 2];
                        // The NaN comparison is never below zero, so flag stays 1 here.
                        if ((keyValue < Double.NaN ? -1 : keyValue == Double.NaN ? 0 : 1) <= -1) {
                            flag = 0;
                        }
                        if (flag != 0) {
                            state = -34715366;
                        } else {
                            state = 196573321;
                        }
                        tailIndex = tailCount;
                        continue;
                    }
                case 614184219:
                    {
                        int length = buffer.length;
                        int negTail = 0 - tailIndex;
                        int reduced = LengthMath.compute(negTail, -4, 1, length);
                        int dataLength = buffer.length;
                        // Both indexes reduce to length - tailIndex, so data and key are read at
                        // the same tail position.
                        byte dataByte = buffer[(dataLength ^ negTail) + (dataLength & negTail) * 2];
                        int keyLength = buffer.length;
                        int posTail = 0 - negTail;
                        byte keyByte = keyBytes[(~posTail & keyLength) * 2 - (keyLength ^ posTail)];
                        // k + d - 2(k & d) is k ^ d, so the tail byte is XORed with the key byte.
                        buffer[IndexMath.compute(0, length & 2 | reduced, negTail * 3, 1)] = (byte) ((byte) ((byte) keyByte + (byte) dataByte)
                                - (byte) ((byte) 2 * (byte) (keyByte & dataByte)));
                        // The two constants are bitwise complements, so the sum equals tailIndex -
                        // 1, counting the tail down.
                        tailCount = (0xebda5001 | tailIndex) + (0x1425affe | tailIndex);
                        long current = tailIndex;
                        long limit = 2;
                        // below is 1 while tailIndex < 2, which leaves this branch via break.
                        int below = (current < limit ? -1 : current == limit ? 0 : 1) >>> 31 & 1;
                        state = below != 0 ? 196573321 : 1298988808;
                        if (below != 0) {
                            break;
                        }
                        continue;
                    }
                case 835516413:
                    {
                        int length = data.length;
                        int remainder = 0 - (0 - data.length % 4);
                        // (length ^ r) - 2(~length & r) is length - r, so flag clears when data
                        // holds no full 4-byte group.
                        if ((length ^ remainder) - (~length & remainder) * 2 <= 0) {
                            flag = 0;
                        }
                        state = flag != 0 ? 196573321 : 145880015;
                        if (flag != 0) {
                            state = -826922365;
                        }
                        // keyBytes aliases the caller's key array, which is why the key's bytes
                        // change after the call.
                        keyBytes = key;
                        buffer = input;
                        offset = 0;
                        continue;
                    }
                case 1888416065:
                    {
                        // tailCount is the number of bytes past the last full group; below is 1
                        // when that count is zero.
                        tailCount = buffer.length % 4;
                        long current = tailCount;
                        long limit = 1;
                        int below = (current < limit ? -1 : current == limit ? 0 : 1) >>> 31 & 1;
                        state = below != 0 ? 196573321 : 1298988808;
                        if (below != 0) {
                            break;
                        }
                        continue;
                    }
                default:
                    state = 196573321;
                    continue;
            }
            // Reached only through the break statements in the two tail branches above.
            state = -518432968;
        }
    }
}
