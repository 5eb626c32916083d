/*
 * Wraps a SecurePrefs instance around one stored string value. setValue, getValue and clearValue
 * each rebuild the storage key with decodeBytes, read the decoded array as UTF-8 and intern it.
 * They then pass the key to putString, getString or removeKey. PREF_NAME is built the same way
 * once, when the class loads.
 */
package unnamed;

import android.content.Context;

public class SecurePrefs2 {

    /**
     * Created in the constructor from the given Context, and used as the only backing store for
     * every read, write and removal.
     */
    public final SecurePrefs storage;

    public static final String PREF_NAME;

    static {
        byte[] fieldData = {};
        byte[] fieldKey = {};
        // decodeBytes works in place, so fieldData holds the decoded bytes once the call returns.
        decodeBytes(fieldData, fieldKey);
        byte[] decoded = fieldData;
        PREF_NAME = new String(decoded, java.nio.charset.StandardCharsets.UTF_8).intern();
    }

    public SecurePrefs2(Context context) {

        // Each SecurePrefs2 builds its own SecurePrefs for the given Context.
        storage = new SecurePrefs(context);
    }

    public void clearValue() {

        byte[] fieldData = {};
        byte[] fieldKey = {};
        decodeBytes(fieldData, fieldKey);
        byte[] decoded = fieldData;
        // Removes the entry under the decoded key, so a following getValue returns whatever
        // storage.getString gives for a missing key.
        storage.removeKey(new String(decoded, java.nio.charset.StandardCharsets.UTF_8).intern());
    }

    public void setValue(String value) {

        // A null value is ignored rather than written, and the stored value stays as it was.
        if (value == null) {
            return;
        }
        byte[] fieldData = {};
        byte[] fieldKey = {};
        decodeBytes(fieldData, fieldKey);
        byte[] decoded = fieldData;
        storage.putString(new String(decoded, java.nio.charset.StandardCharsets.UTF_8).intern(), value);
    }

    public String getValue() {

        byte[] fieldData = {};
        byte[] fieldKey = {};
        decodeBytes(fieldData, fieldKey);
        byte[] decoded = fieldData;
        // Returns the storage's value for the decoded key unchanged, with no default of its own.
        return storage.getString(new String(decoded, java.nio.charset.StandardCharsets.UTF_8).intern());
    }

    // Transforms data in place with the given key.
    public static void decodeBytes(byte[] data, byte[] key) {
        // Public and static, so other classes can call it. Each pass derives a selector from state
        // and runs one block, which sets state for the next pass, and the method ends only in the
        // returning block. There is a setup phase, then whole 4-byte words, then 1 to 3 tail
        // bytes. key is indexed at data's positions, so it must be at least as long as data.
        byte[] dataRef = data;
        byte[] keyBuf = null;
        int state = -1003175592;
        int tail = 0;
        int tailIndex = 0;
        int offset = 0;
        byte[] dataBuf = null;
        while (true) {
            int bitMix = (state & 0x1000000) * (state | 0x1000000) + (state & 0xfeffffff) * (~state & 0x1000000);
            int shiftedState = state >>> 8;
            int folded = ~((~shiftedState | 0xbeb383ec | bitMix) - (shiftedState & 0xbeb383ec | bitMix));
            int selector = -1171264002 - (folded & 2 | -130029571 - folded);
            switch (0xbdd888e4 ^ ~selector + (selector | 1) * 2) {
                case -1922532006:
                    {
                        int length = dataBuf.length;
                        int negTail = 0 - tail;
                        double keyValue = (byte) keyBuf[IndexMix.apply(0, length & 2 | OffsetMix.apply(negTail, -4, 1, length),
                                negTail * 3, 1)];
                        state = ((keyValue < Double.NaN ? -1 : keyValue == Double.NaN ? 0 : 1) <= -1 ? 0 : 1) != 0 ? 935800592
                                : -1671996003;
                        // tailIndex takes the current tail count before the per-byte blocks use it
                        // as a distance back from the end of data.
                        tailIndex = tail;
                        continue;
                    }
                case -1486048729:
                    {
                        int length = data.length;
                        int rem = 0 - (0 - data.length % 4);
                        int hasWords;
                        // (a & ~b) - (~a & b) equals a - b. hasWords is 0 when data is shorter
                        // than 4 bytes, for example length 3, and that picks a different next
                        // block. Length 10 has two words.
                        if ((length & ~rem) - (~length & rem) <= 0) {
                            hasWords = 0;
                        } else {
                            hasWords = 1;
                        }
                        state = hasWords != 0 ? -1515449616 : 935800592;
                        if (hasWords == 0) {
                            state = -10521562;
                        }
                        keyBuf = key;
                        dataBuf = dataRef;
                        offset = 0;
                        continue;
                    }
                case -497756741:
                    {
                        int length = dataBuf.length;
                        int negIndex = 0 - tailIndex;
                        int keyIndex = (length | negIndex) * 2 - (length ^ negIndex);
                        byte current = keyBuf[keyIndex];
                        int lengthAgain = dataBuf.length;
                        byte other = keyBuf[(negIndex | lengthAgain) - (0x45569591 & ~negIndex & lengthAgain)
                                + ((negIndex | 0x45569591) & lengthAgain)];
                        // Both indexes reduce to length - tailIndex, so other equals current, and
                        // (x ^ ~x) + 2(x | x) + 1 equals 2x. The key byte is doubled in place; for
                        // example, 0x05 becomes 0x0A.
                        keyBuf[keyIndex] = (byte) ((byte) ((byte) (other ^ ~current)
                                + (byte) ((byte) 2 * (byte) (other | current))) + (byte) 1);
                        break;
                    }
                case 256719606:
                    {
                        int pos3 = offset - 1 - (offset | 0xfffffffc);
                        byte keyTop = (byte) keyBuf[pos3];
                        int keyTopBits = (keyTop & 0x1000000) * (keyTop | 0x1000000) + (keyTop & 0xfeffffff) * (~keyTop & 0x1000000);
                        int offsetPlus2 = offset + 2;
                        // For an offset that is a multiple of 4, pos2 is offset+2 and pos1 below
                        // is offset+1; pos3 is offset+3.
                        int pos2 = offsetPlus2 - (offset & 2);
                        int keyByte2 = keyBuf[pos2] & 0xff;
                        int keyBits2 = keyByte2 * (~keyByte2 & 0x10000);
                        int keyHigh = OrMix.apply(keyBits2, keyTopBits, 1, -1 - keyBits2 | -1 - keyTopBits);
                        int pos1 = offsetPlus2 + (-1 - offset | 0xfffffffe);
                        int keyByte1 = keyBuf[pos1] & 0xff;
                        int keyBits1 = keyByte1 * (~keyByte1 & 0x100);
                        int keyUpper = keyBits1 - 1 - (~keyHigh | keyBits1);
                        int keyByte0 = keyBuf[offset] & 0xff;
                        int keyWord = ~((keyByte0 | (~keyUpper | 0xd2faa664)) - (keyUpper & 0xd2faa664 | keyByte0));
                        byte dataTop = (byte) dataBuf[pos3];
                        int dataTopBits = (dataTop & 0x1000000) * (dataTop | 0x1000000) + (0xfeffffff & dataTop) * (~dataTop & 0x1000000);
                        int dataByte2 = dataBuf[pos2] & 0xff;
                        int dataByte1 = dataBuf[pos1] & 0xff;
                        int dataBits1 = dataByte1 * (~dataByte1 & 0x100);
                        int dataByte0 = dataBuf[offset] & 0xff;
                        int dataBits2 = dataByte2 * (~dataByte2 & 0x10000);
                        double keyWordValue = keyWord;
                        int keyShifted = keyWord << ((keyWordValue < Double.NaN ? -1 : keyWordValue == Double.NaN ? 0 : 1) >>> 31);
                        int dataMix = -659933419 - (dataTopBits & 2 | 1983400305 - dataTopBits);
                        int dataHigh = (dataMix ^ ~dataBits2) + (dataMix | dataBits2) * 2 + 1;
                        int dataLow = (dataHigh ^ dataByte0) + (dataHigh & dataByte0) * 2;
                        int dataWord = (dataLow | dataBits1) - (0x8249843b & ~dataBits1 & dataLow) + ((dataBits1 | 0x8249843b) & dataLow);
                        // The word built from four key bytes is combined with the word built from
                        // the four data bytes through XorMix. The result is written back over the
                        // same data positions, low byte first.
                        int word = XorMix.apply(keyShifted | dataWord, 2, keyShifted, dataWord);
                        dataBuf[offset] = (byte) word;
                        dataBuf[pos1] = (byte) (word >>> 8);
                        dataBuf[pos2] = (byte) (word >>> 16);
                        dataBuf[pos3] = (byte) (word >>> 24);
                        // Because offset is word-aligned, (offset ^ 4) + (offset & 4) * 2 equals
                        // offset + 4.
                        offset = (offset ^ 4) + (offset & 4) * 2;
                        int length = dataBuf.length;
                        int negRem = 0 - dataBuf.length % 4;
                        long offsetValue = offset;
                        // (a | b) * 2 - (a ^ b) equals a + b, so limit is length - length % 4.
                        // Length 10 gives limit 8.
                        long limit = (length | negRem) * 2 - (length ^ negRem);
                        int more = (offsetValue < limit ? -1 : offsetValue == limit ? 0 : 1) >>> 31 & 1;
                        if (more != 0) {
                            state = -1515449616;
                        } else {
                            state = 935800592;
                        }
                        if (more != 0) {
                            continue;
                        }
                        state = -10521562;
                        continue;
                    }
                case 1429728656:
                    {
                        // tail counts the bytes past the last whole word, from 0 to 3. A zero tail
                        // picks a different next block than a non-zero one.
                        tail = dataBuf.length % 4;
                        long tailValue = tail;
                        long one = 1;
                        int noTail = (tailValue < one ? -1 : tailValue == one ? 0 : 1) >>> 31 & 1;
                        state = noTail != 0 ? -1216566512 : 935800592;
                        if (noTail != 0) {
                            continue;
                        }
                        state = -1058029970;
                        continue;
                    }
                case 1870596681:
                    return;
                case 1879000533:
                    {
                        int length = dataBuf.length;
                        int negIndex = 0 - tailIndex;
                        int index = 0 - negIndex;
                        int indexBits = index | length;
                        int lengthAgain = dataBuf.length;
                        byte dataByte = dataBuf[(index ^ lengthAgain) - (~lengthAgain & index) * 2];
                        int lengthThird = dataBuf.length;
                        byte keyByte = keyBuf[(negIndex | lengthThird) * 2 - (lengthThird ^ negIndex)];
                        // The read, the key byte and the write all reduce to index length -
                        // tailIndex. Length 10 with tail 2 transforms index 8, then index 9.
                        dataBuf[indexBits - index * 2 + (length ^ index ^ indexBits)] = (byte) ((byte) ~keyByte
                                + (byte) ((byte) 2 * (byte) (keyByte | 1)) ^ dataByte ^ 1);
                        // ~t + 2t equals t - 1, and the check below tests whether tailIndex was
                        // below 2, that is, whether this was the last tail byte.
                        tail = ~tailIndex + tailIndex * 2;
                        long tailValue = tailIndex;
                        long two = 2;
                        int lastByte = (tailValue < two ? -1 : tailValue == two ? 0 : 1) >>> 31 & 1;
                        state = lastByte != 0 ? -1216566512 : 935800592;
                        if (lastByte != 0) {
                            continue;
                        }
                        state = -1058029970;
                        continue;
                    }
                default:
                    break;
            }
            state = 935800592;
        }
    }
}
