/*
 * Builds a JSON object describing the device. buildDeviceInfo puts Build.VERSION.RELEASE,
 * Build.MANUFACTURER and Build.MODEL under three keys, each made by running decodeBytes over a
 * byte array and interning the string. The static fields hold the three keys decoded once at class
 * load, but buildDeviceInfo decodes its own copies on each call. decodeBytes changes its data
 * array in place, first word by word and then over the trailing bytes.
 */
package unnamed;

import android.os.Build;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public final class DeviceInfo {

    /**
     * Decoded in the static block; buildDeviceInfo does not read these fields.
     */
    public static final String releaseKey;
    public static final String manufacturerKey;
    public static final String modelKey;

    static {
        byte[] releaseBytes = {};
        decodeBytes(releaseBytes, new byte[]{});
        releaseKey = new String(releaseBytes, StandardCharsets.UTF_8).intern();
        byte[] manufacturerBytes = {};
        decodeBytes(manufacturerBytes, new byte[]{});
        manufacturerKey = new String(manufacturerBytes, StandardCharsets.UTF_8).intern();
        byte[] modelBytes = {};
        decodeBytes(modelBytes, new byte[]{});
        modelKey = new String(modelBytes, StandardCharsets.UTF_8).intern();
    }

    public JSONObject buildDeviceInfo() throws JSONException {
        JSONObject json = new JSONObject();
        byte[] releaseKeyBytes = {};
        decodeBytes(releaseKeyBytes, new byte[]{});
        // Each key is decoded anew per call; a JSONException from put is passed on to the caller.
        json.put(new String(releaseKeyBytes, StandardCharsets.UTF_8).intern(), Build.VERSION.RELEASE);
        byte[] manufacturerKeyBytes = {};
        decodeBytes(manufacturerKeyBytes, new byte[]{});
        json.put(new String(manufacturerKeyBytes, StandardCharsets.UTF_8).intern(), Build.MANUFACTURER);
        byte[] modelKeyBytes = {};
        decodeBytes(modelKeyBytes, new byte[]{});
        json.put(new String(modelKeyBytes, StandardCharsets.UTF_8).intern(), Build.MODEL);
        return json;
    }

    // Decodes the data bytes in place with the key bytes.
    public static void decodeBytes(byte[] data, byte[] key) {
        byte[] source = data;
        byte[] keyBuffer = null;
        int tailIndex = 0;
        int wordIndex = 0;
        int tailStart = 0;
        int state = -894652659;
        byte[] dataBuffer = null;
        // State machine loop: each pass mixes state into a switch key, a branch does one step and
        // sets the next state, and only the return branch leaves the loop.
        while (true) {
            int stateBit = (state & 0x1000000) * (state | 0x1000000) + (state & 0xfeffffff) * (~state & 0x1000000);
            int stateHigh = state >>> 8;
            int merged = stateHigh + stateBit - (stateHigh & stateBit);
            int mixed = (merged ^ 0x56e7650f) + (merged & 0x56e7650f) * 2;
            int flag = 1;
            switch (mixed - 1434379843 + (~mixed & 0x557ee643) * 2) {
                case -1970406716:
                    {
                        int length = dataBuffer.length;
                        int negIndex = 0 - tailIndex;
                        int notNegIndex = ~negIndex;
                        // position and the index of previous both reduce to length - tailIndex, so
                        // previous and current are the same byte. The arithmetic then equals
                        // previous - (-current), which doubles that key byte within a byte.
                        int position = (length | negIndex) - (0x23ed3929 & notNegIndex & length) + ((negIndex | 0x23ed3929) & length);
                        byte current = keyBuffer[position];
                        int secondLength = dataBuffer.length;
                        byte previous = keyBuffer[(secondLength ^ notNegIndex) + (negIndex | secondLength) * 2 + 1];
                        int negCurrent = (byte) 0 - (byte) current;
                        keyBuffer[position] = (byte) ((byte) ((byte) 2 * (byte) (previous & ~negCurrent)) - (byte) (previous ^ negCurrent));
                        state = -34715366;
                        continue;
                    }
                case -1882653318:
                    {
                        // For a word start that is a multiple of four, highIndex is wordIndex + 3
                        // and midHighIndex is wordIndex + 2; midLowIndex comes from OffsetMath.
                        int highIndex = wordIndex - 1 - (wordIndex | 0xfffffffc);
                        byte keyHigh = (byte) keyBuffer[highIndex];
                        // The high, mid-high and mid-low bytes are shifted to bits 24, 16 and 8,
                        // and the low byte is ORed in, so keyWord is read little-endian from
                        // wordIndex.
                        int keyHighBits = (keyHigh & 0x1000000) * (keyHigh | 0x1000000) + (keyHigh & 0xfeffffff) * (~keyHigh & 0x1000000);
                        int midHighIndex = wordIndex + 3 + (-1 - wordIndex | 0xfffffffd);
                        int keyMidHigh = keyBuffer[midHighIndex] & 0xff;
                        int keyMidHighBits = keyMidHigh * (~keyMidHigh & 0x10000);
                        int keyUpper = ~((keyHighBits | (0x45bca602 | ~keyMidHighBits)) - (keyMidHighBits & 0x45bca602 | keyHighBits));
                        int midLowIndex = OffsetMath.combine(0x29123d34 & wordIndex, wordIndex, 1, 0x29123d35 & wordIndex);
                        int keyMidLow = keyBuffer[midLowIndex] & 0xff;
                        int keyUpperMid = (~keyUpper & keyMidLow * (~keyMidLow & 0x100)) + keyUpper;
                        int keyWord = keyUpperMid - 1 - (~(keyBuffer[wordIndex] & 0xff) | keyUpperMid);
                        byte dataHigh = (byte) dataBuffer[highIndex];
                        // The data word is assembled exactly like keyWord, from the same four
                        // indices.
                        int dataHighBits = (dataHigh & 0x1000000) * (dataHigh | 0x1000000) + (0xfeffffff & dataHigh) * (~dataHigh & 0x1000000);
                        int dataMidHigh = dataBuffer[midHighIndex] & 0xff;
                        int dataMidHighBits = dataMidHigh * (~dataMidHigh & 0x10000);
                        int dataUpper = ~((dataHighBits | (~dataMidHighBits | 0xe56f6087)) - (dataMidHighBits & 0xe56f6087 | dataHighBits));
                        int dataMidLow = dataBuffer[midLowIndex] & 0xff;
                        int dataMidLowBits = dataMidLow * (~dataMidLow & 0x100);
                        int dataLow = dataBuffer[wordIndex] & 0xff;
                        int dataWord = (dataMidLowBits + dataUpper - (dataMidLowBits & dataUpper) & ~dataLow) + dataLow;
                        double keyWordValue = keyWord;
                        int shiftedKey = keyWord << ((keyWordValue < Double.NaN ? -1 : keyWordValue == Double.NaN ? 0 : 1) >>> 31);
                        // combined is shiftedKey XOR dataWord; result then adjusts it with a
                        // constant expression before it is written back little-endian.
                        int combined = shiftedKey + dataWord - (shiftedKey & dataWord) * 2;
                        int result = 659933421 - (combined & 2 | -1983400303 - combined);
                        dataBuffer[wordIndex] = (byte) result;
                        dataBuffer[midLowIndex] = (byte) (result >>> 8);
                        dataBuffer[midHighIndex] = (byte) (result >>> 16);
                        dataBuffer[highIndex] = (byte) (result >>> 24);
                        // Equals wordIndex + 4, moving to the next whole word.
                        wordIndex = (wordIndex ^ 4) + (wordIndex & 4) * 2;
                        int length = dataBuffer.length;
                        int negRemainder = 0 - dataBuffer.length % 4;
                        long position = wordIndex;
                        // limit is length + negRemainder, that is length - length % 4, so for
                        // length 7 only the word at 0 is processed and bytes 4 to 6 form the tail.
                        long limit = (length ^ negRemainder) + (length & negRemainder) * 2;
                        int below = (position < limit ? -1 : position == limit ? 0 : 1) >>> 31 & 1;
                        if (below != 0) {
                            state = 196573321;
                        } else {
                            state = 145880015;
                        }
                        if (below != 0) {
                            state = -826922365;
                        }
                        continue;
                    }
                case -625567707:
                    return;
                case 172635213:
                    {
                        int length = dataBuffer.length;
                        int negStart = 0 - tailStart;
                        // The index reduces to length - tailStart, the first trailing byte.
                        double keyValue = (byte) keyBuffer[(length ^ negStart) + (length & negStart) * 2];
                        if ((keyValue < Double.NaN ? -1 : keyValue == Double.NaN ? 0 : 1) <= -1) {
                            flag = 0;
                        }
                        if (flag != 0) {
                            state = -34715366;
                        } else {
                            state = 196573321;
                        }
                        tailIndex = tailStart;
                        continue;
                    }
                case 614184219:
                    {
                        int length = dataBuffer.length;
                        int negIndex = 0 - tailIndex;
                        int lengthMix = LengthMath.combine(negIndex, -4, 1, length);
                        int secondLength = dataBuffer.length;
                        byte current = dataBuffer[(secondLength ^ negIndex) + (secondLength & negIndex) * 2];
                        int thirdLength = dataBuffer.length;
                        int restoredIndex = 0 - negIndex;
                        // The index for current and the key index both reduce to length -
                        // tailIndex. The stored value is keyValue XOR current, written at an index
                        // from IntMath2 and LengthMath.
                        byte keyValue = keyBuffer[(~restoredIndex & thirdLength) * 2 - (thirdLength ^ restoredIndex)];
                        dataBuffer[IntMath2.computeOffset(0, length & 2 | lengthMix, negIndex * 3, 1)] = (byte) ((byte) ((byte) keyValue + (byte) current)
                                - (byte) ((byte) 2 * (byte) (keyValue & current)));
                        // The two constants are bitwise complements, so (C1 | t) + (C2 | t) equals
                        // t - 1 and the tail position steps down by one.
                        tailStart = (0xebda5001 | tailIndex) + (0x1425affe | tailIndex);
                        long position = tailIndex;
                        long limit = 2;
                        int below = (position < limit ? -1 : position == limit ? 0 : 1) >>> 31 & 1;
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
                        // Reduces to length - remainder <= 0, so data under four bytes picks a
                        // different next state; buffers and wordIndex are set up regardless.
                        if ((length ^ remainder) - (~length & remainder) * 2 <= 0) {
                            flag = 0;
                        }
                        state = flag != 0 ? 196573321 : 145880015;
                        if (flag != 0) {
                            state = -826922365;
                        }
                        keyBuffer = key;
                        dataBuffer = source;
                        wordIndex = 0;
                        continue;
                    }
                case 1888416065:
                    {
                        // Counts the bytes after the last whole word, 0 when the length is a
                        // multiple of four, and chooses the next state from that.
                        tailStart = dataBuffer.length % 4;
                        long position = tailStart;
                        long limit = 1;
                        int below = (position < limit ? -1 : position == limit ? 0 : 1) >>> 31 & 1;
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
            state = -518432968;
        }
    }
}
