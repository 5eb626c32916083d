/*
 * Holds three booleans from one check plus an optional timestamp, and derives two answers from
 * them. containsMarker decodes two strings with decodeBytes and picks one of two boolean formulas
 * depending on whether the first string contains the second. hasFailure ORs the negated flags.
 * decodeBytes rewrites its data array in place, combining whole four-byte words with the key and
 * then handling the trailing bytes one at a time.
 */
package unnamed;

import java.nio.charset.StandardCharsets;

public class CheckFlags {
    /**
     * All three flags feed hasFailure; only the first two affect containsMarker.
     */
    public final boolean firstFlag;
    public final boolean secondFlag;
    public final boolean thirdFlag;
    /**
     * Stays null until setTimestamp is called; the boxed type lets callers tell unset from zero.
     */
    public Long timestamp = null;

    public CheckFlags(boolean firstFlag, boolean secondFlag, boolean thirdFlag) {
        this.firstFlag = firstFlag;
        this.secondFlag = secondFlag;
        this.thirdFlag = thirdFlag;
    }

    public boolean containsMarker() {
        byte[] textBytes = {};
        decodeBytes(textBytes, new byte[]{});
        String text = new String(textBytes, StandardCharsets.UTF_8).intern();
        byte[] markerBytes = {};
        decodeBytes(markerBytes, new byte[]{});
        // When the first string contains the second, the result is false only if firstFlag and
        // secondFlag are both true; otherwise it is !firstFlag. For example, (true, false) gives
        // true in the first case and false in the second.
        return text.contains(new String(markerBytes, StandardCharsets.UTF_8).intern()) ?
                !(firstFlag && secondFlag) : !firstFlag;
    }

    public boolean hasFailure() {
        // False only when all three flags are true; for example, (true, true, false) gives true.
        return !firstFlag || !secondFlag || !thirdFlag;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    // Decodes the data bytes in place with the key bytes.
    public static void decodeBytes(byte[] data, byte[] key) {
        byte[] source = data;
        byte[] keyBuffer = null;
        int nextTail = 0;
        int wordIndex = 0;
        int tailIndex = 0;
        int state = 1180709023;
        byte[] dataBuffer = null;
        // State machine loop: each pass mixes state into a switch key, a branch does one step and
        // sets the next state, and only the return branch leaves the loop.
        while (true) {
            int stateBit = (state & 0x1000000) * (state | 0x1000000) + (state & 0xfeffffff) * (~state & 0x1000000);
            int stateHigh = state >>> 8;
            int flag = 1;
            int merged = MergeMath.combine(stateHigh, stateBit, 1, -1 - stateHigh | -1 - stateBit);
            int mixed = (merged ^ 0xf3f8baed) + (merged & 0xf3f8baed) * 2;
            switch (mixed - 814310662 - (mixed & 0xcf769afa) * 2) {
                case -2000520841:
                    {
                        int length = dataBuffer.length;
                        int index = 0 - (0 - nextTail);
                        // The index reduces to length - nextTail, the first trailing byte; for
                        // length 10 and nextTail 2 it reads key[8].
                        double keyValue = (byte) keyBuffer[(length & ~index) * 2 - (length ^ index)];
                        if ((keyValue < Double.NaN ? -1 : keyValue == Double.NaN ? 0 : 1) <= -1) {
                            flag = 0;
                        }
                        state = flag != 0 ? 1565752577 : 1621215041;
                        if (flag == 0) {
                            state = -1164716566;
                        }
                        tailIndex = nextTail;
                        continue;
                    }
                case -870579640:
                    {
                        // For a word start that is a multiple of four, highIndex works out to
                        // wordIndex + 3 and midHighIndex to wordIndex + 2; midLowIndex comes from
                        // OffsetMath.
                        int highIndex = wordIndex - 1 - (wordIndex | 0xfffffffc);
                        byte keyHigh = (byte) keyBuffer[highIndex];
                        // Each multiply-by-mask step shifts one byte into place: the high byte to
                        // bits 24 to 31, the mid-high byte to bits 16 to 23 and the mid-low byte
                        // to bits 8 to 15. keyWord is therefore the four key bytes read
                        // little-endian, with the low byte at wordIndex.
                        int keyHighBits = (keyHigh & 0x1000000) * (keyHigh | 0x1000000) + (keyHigh & 0xfeffffff) * (~keyHigh & 0x1000000);
                        int midHighIndex = wordIndex + 3 + (-1 - wordIndex | 0xfffffffd);
                        int keyMidHigh = keyBuffer[midHighIndex] & 0xff;
                        int keyMidHighBits = keyMidHigh * (~keyMidHigh & 0x10000);
                        int keyUpper = ~((0xb46b5cf6 | ~keyMidHighBits | keyHighBits) - (keyMidHighBits & 0xb46b5cf6 | keyHighBits));
                        int midLowIndex = OffsetMath.combine(0xf821c5cc & wordIndex, wordIndex, 1, 0xf821c5cd & wordIndex);
                        int keyMidLow = keyBuffer[midLowIndex] & 0xff;
                        int keyMidLowBits = keyMidLow * (~keyMidLow & 0x100);
                        int keyLow = keyBuffer[wordIndex] & 0xff;
                        int keyWord = (keyMidLowBits + keyUpper - (keyMidLowBits & keyUpper) & ~keyLow) + keyLow;
                        byte dataHigh = (byte) dataBuffer[highIndex];
                        int dataHighBits = (dataHigh & 0x1000000) * (dataHigh | 0x1000000) + (0xfeffffff & dataHigh) * (~dataHigh & 0x1000000);
                        int dataMidHigh = dataBuffer[midHighIndex] & 0xff;
                        int dataMidHighBits = dataMidHigh * (~dataMidHigh & 0x10000);
                        int dataUpper = ~((dataHighBits | (~dataMidHighBits | 0xaf2f3113)) - (dataMidHighBits & 0xaf2f3113 | dataHighBits));
                        int dataMidLow = dataBuffer[midLowIndex] & 0xff;
                        int dataMidLowBits = dataMidLow * (~dataMidLow & 0x100);
                        int dataUpperMid = MergeMath.combine(dataMidLowBits, dataUpper, 1, -1 - dataMidLowBits | -1 - dataUpper);
                        // x - 1 - (~y | x) equals x | y, so the low data byte is ORed into the
                        // assembled word, mirroring keyWord.
                        int dataWord = dataUpperMid - 1 - (~(dataBuffer[wordIndex] & 0xff) | dataUpperMid);
                        double keyWordValue = keyWord;
                        int shiftedKey = keyWord << ((keyWordValue < Double.NaN ? -1 : keyWordValue == Double.NaN ? 0 : 1) >>> 31);
                        // Equals shiftedKey + 0xe715d017, and the next line XORs that sum with
                        // dataWord, so each whole word is combined with its key word by a fixed
                        // add and then an XOR.
                        int adjustedKey = (shiftedKey ^ 0xe715d017) + (shiftedKey & 0xe715d017) * 2;
                        int result = adjustedKey + dataWord - (adjustedKey & dataWord) * 2;
                        // Writes the result back in the same little-endian order, changing
                        // dataBuffer in place.
                        dataBuffer[wordIndex] = (byte) result;
                        dataBuffer[midLowIndex] = (byte) (result >>> 8);
                        dataBuffer[midHighIndex] = (byte) (result >>> 16);
                        dataBuffer[highIndex] = (byte) (result >>> 24);
                        // (w ^ 4) + (w & 4) * 2 equals w + 4. For example, 4 gives 0 + 8 = 8, and
                        // 8 gives 12 + 0 = 12.
                        wordIndex = (wordIndex ^ 4) + (wordIndex & 4) * 2;
                        int length = dataBuffer.length;
                        int remainder = RemainderMath.combine(dataBuffer.length, 4, 0, 0);
                        long position = wordIndex;
                        // The limit reduces to length minus remainder, the same subtraction the
                        // setup branch makes with length % 4, so words run only while four whole
                        // bytes remain.
                        long limit = (length & ~remainder) * 2 - (length ^ remainder);
                        if (((position < limit ? -1 : position == limit ? 0 : 1) >>> 31 & 1) != 0) {
                            state = 1910359311;
                            continue;
                        }
                        break;
                    }
                case -97532338:
                    {
                        // nextTail counts the bytes after the last whole word, for example 2 for
                        // length 10; a zero count leads to a different next state.
                        nextTail = dataBuffer.length % 4;
                        long position = nextTail;
                        long limit = 1;
                        int below = (position < limit ? -1 : position == limit ? 0 : 1) >>> 31 & 1;
                        state = below != 0 ? 986083301 : 1621215041;
                        if (below != 0) {
                            continue;
                        }
                        state = -1138188205;
                        continue;
                    }
                case 298177592:
                    {
                        int length = dataBuffer.length;
                        int negTail = 0 - tailIndex;
                        int position = IntMath2.computeOffset(0, length & 2 | LengthMath.combine(negTail, -4, 1, length), negTail * 3, 1);
                        byte current = keyBuffer[position];
                        int secondLength = dataBuffer.length;
                        int restoredTail = 0 - negTail;
                        int combinedIndex = restoredTail | secondLength;
                        byte previous = keyBuffer[SumMath.combine(restoredTail, 2, combinedIndex, secondLength ^ restoredTail ^ combinedIndex)];
                        // This equals previous + current truncated to a byte, so the key byte at
                        // position becomes its sum with another key byte; both indices come from
                        // IntMath2, LengthMath and SumMath.
                        keyBuffer[position] = (byte) ((byte) (previous ^ current) + (byte) ((byte) 2 * (byte) (previous & current)));
                        state = 1565752577;
                        continue;
                    }
                case 373627814:
                    return;
                case 975213712:
                    {
                        int length = dataBuffer.length;
                        int negTail = 0 - tailIndex;
                        int secondLength = dataBuffer.length;
                        int notNegTail = ~negTail;
                        // Both the data index and the key index reduce to length - tailIndex, so
                        // the bytes at the same position are paired; length 10 and tailIndex 2
                        // give index 8.
                        byte current = dataBuffer[(secondLength | negTail) - (0xd8e528c6 & notNegTail & secondLength) + ((0xd8e528c6 | negTail) & secondLength)];
                        int thirdLength = dataBuffer.length;
                        byte keyValue = keyBuffer[(thirdLength ^ notNegTail) + (thirdLength | negTail) * 2 + 1];
                        // The stored value equals keyValue XOR current, and the write index also
                        // reduces to length - tailIndex.
                        dataBuffer[(length | negTail) * 2 - (length ^ negTail)] = (byte) ((byte) ((byte) keyValue - (byte) current)
                                + (byte) ((byte) 2 * (byte) (~keyValue & current)));
                        // ~t + t * 2 equals t - 1, so the tail index counts down, for example from
                        // 2 to 1.
                        nextTail = ~tailIndex + tailIndex * 2;
                        long position = tailIndex;
                        long limit = 2;
                        int below = (position < limit ? -1 : position == limit ? 0 : 1) >>> 31 & 1;
                        state = below != 0 ? 986083301 : 1621215041;
                        if (below != 0) {
                            continue;
                        }
                        state = -1138188205;
                        continue;
                    }
                case 1548321255:
                    {
                        int length = data.length;
                        int remainder = 0 - (0 - data.length % 4);
                        // Reduces to length - remainder <= 0, so data shorter than four bytes
                        // takes a path that skips the word branch; the buffers and wordIndex are
                        // set up here either way.
                        if ((length & ~remainder) - (~length & remainder) <= 0) {
                            flag = 0;
                        }
                        if (flag != 0) {
                            state = 1910359311;
                        } else {
                            state = 1621215041;
                        }
                        keyBuffer = key;
                        dataBuffer = source;
                        wordIndex = 0;
                        continue;
                    }
                default:
                    break;
            }
            state = 1621215041;
        }
    }
}
