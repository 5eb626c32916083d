/*
 * Holds one shared instance whose checkGracePeriod tests whether an end time, in epoch
 * milliseconds, has passed; if it has, it writes an error log whose tag and message come from
 * decipherBytes. decipherBytes is its own state machine. One case binds the arrays, a word case
 * rewrites the data four bytes at a time, and tail cases XOR the leftover bytes with key bytes. It
 * also adds key bytes into one another, so the key array changes as a side effect. Each string is
 * decoded with its own new key array, read as UTF-8 and interned.
 */
package com.zallador.talsec_security.security.api;

import android.util.Log;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import unnamed.MaskedAdd;
import unnamed.SumCombiner;
import unnamed.SumTerm;

public final class TalsecWarning {
    public static final TalsecWarning INSTANCE = new TalsecWarning();

    // Decodes data in place with the given key; the key array is updated as well.
    public static void decipherBytes(byte[] data, byte[] key) {
        byte[] input = data;
        byte[] keyBytes = null;
        int tailIndex = 0;
        int wordIndex = 0;
        int nextIndex = 0;
        int state = -894652659;
        byte[] buffer = null;
        while (true) {
            int stateHigh = (state & 0x1000000) * (state | 0x1000000) + (state & 0xfeffffff) * (~state & 0x1000000);
            int stateShifted = state >>> 8;
            // a + b - (a & b) equals a | b, so stateMixed is stateShifted | stateHigh before the
            // key constant is added.
            int stateMixed = stateShifted + stateHigh - (stateShifted & stateHigh);
            int stateKey = (stateMixed ^ 0x56e7650f) + (stateMixed & 0x56e7650f) * 2;
            int flag = 1;
            switch (stateKey - 1434379843 + (~stateKey & 0x557ee643) * 2) {
                // Adds keyBytes[length - tailIndex] into keyBytes[pos]. 2 * (a & ~b) - (a ^ b)
                // equals a - b, and with b = -current that is previous + current, e.g. 4 and 9
                // give 13.
                case -1970406716:
                    {
                        int length = buffer.length;
                        int negIndex = 0 - tailIndex;
                        int inverted = ~negIndex;
                        int pos = (length | negIndex) - (0x23ed3929 & inverted & length) + ((negIndex | 0x23ed3929) & length);
                        byte current = keyBytes[pos];
                        int bufferLength = buffer.length;
                        byte previous = keyBytes[(bufferLength ^ inverted) + (negIndex | bufferLength) * 2 + 1];
                        int negCurrent = (byte) 0 - (byte) current;
                        keyBytes[pos] = (byte) ((byte) ((byte) 2 * (byte) (previous & ~negCurrent)) - (byte) (previous ^ negCurrent));
                        state = -34715366;
                        continue;
                    }
                case -1882653318:
                    {
                        // For wordIndex a multiple of 4, this gives wordIndex + 3 and pos2 gives
                        // wordIndex + 2, e.g. 8 gives 7 + 4 = 11 and 11 + (-1) = 10.
                        int pos3 = wordIndex - 1 - (wordIndex | 0xfffffffc);
                        byte keyTop = (byte) keyBytes[pos3];
                        int keyHigh = (keyTop & 0x1000000) * (keyTop | 0x1000000) + (keyTop & 0xfeffffff) * (~keyTop & 0x1000000);
                        int pos2 = wordIndex + 3 + (-1 - wordIndex | 0xfffffffd);
                        int keyByte2 = keyBytes[pos2] & 0xff;
                        int keyPart2 = keyByte2 * (~keyByte2 & 0x10000);
                        int keyAcc1 = ~((keyHigh | (0x45bca602 | ~keyPart2)) - (keyPart2 & 0x45bca602 | keyHigh));
                        int pos1 = MaskedAdd.add(0x29123d34 & wordIndex, wordIndex, 1, 0x29123d35 & wordIndex);
                        int keyByte1 = keyBytes[pos1] & 0xff;
                        int keyAcc2 = (~keyAcc1 & keyByte1 * (~keyByte1 & 0x100)) + keyAcc1;
                        int keyWord = keyAcc2 - 1 - (~(keyBytes[wordIndex] & 0xff) | keyAcc2);
                        byte dataTop = (byte) buffer[pos3];
                        int dataHigh = (dataTop & 0x1000000) * (dataTop | 0x1000000) + (0xfeffffff & dataTop) * (~dataTop & 0x1000000);
                        int dataByte2 = buffer[pos2] & 0xff;
                        int dataPart2 = dataByte2 * (~dataByte2 & 0x10000);
                        int dataAcc1 = ~((dataHigh | (~dataPart2 | 0xe56f6087)) - (dataPart2 & 0xe56f6087 | dataHigh));
                        int dataByte1 = buffer[pos1] & 0xff;
                        int dataPart1 = dataByte1 * (~dataByte1 & 0x100);
                        int dataByte0 = buffer[wordIndex] & 0xff;
                        int dataWord = (dataPart1 + dataAcc1 - (dataPart1 & dataAcc1) & ~dataByte0) + dataByte0;
                        double keyValue = keyWord;
                        // Comparisons with NaN are false, so the shift amount is 1 >>> 31 = 0 and
                        // shiftedKey equals keyWord.
                        int shiftedKey = keyWord << ((keyValue < Double.NaN ? -1 : keyValue == Double.NaN ? 0 : 1) >>> 31);
                        // a + b - 2 * (a & b) equals a ^ b, so mixed is the key word XOR the data
                        // word, before the final adjustment.
                        int mixed = shiftedKey + dataWord - (shiftedKey & dataWord) * 2;
                        int result = 659933421 - (mixed & 2 | -1983400303 - mixed);
                        buffer[wordIndex] = (byte) result;
                        buffer[pos1] = (byte) (result >>> 8);
                        buffer[pos2] = (byte) (result >>> 16);
                        buffer[pos3] = (byte) (result >>> 24);
                        // (w ^ 4) + (w & 4) * 2 equals w + 4.
                        wordIndex = (wordIndex ^ 4) + (wordIndex & 4) * 2;
                        int length = buffer.length;
                        int negRemainder = 0 - buffer.length % 4;
                        long lhs = wordIndex;
                        // (a ^ b) + 2 * (a & b) equals a + b, so the limit is length - length % 4,
                        // e.g. 10 gives 8, stopping before the two trailing bytes.
                        long limit = (length ^ negRemainder) + (length & negRemainder) * 2;
                        int less = (lhs < limit ? -1 : lhs == limit ? 0 : 1) >>> 31 & 1;
                        if (less != 0) {
                            state = 196573321;
                        } else {
                            state = 145880015;
                        }
                        // state ends as -826922365 while wordIndex is below the limit, and
                        // 145880015 otherwise.
                        if (less != 0) {
                            state = -826922365;
                        }
                        continue;
                    }
                case -625567707:
                    // The only return in the loop.
                    return;
                case 172635213:
                    {
                        int length = buffer.length;
                        int negIndex = 0 - nextIndex;
                        double value = (byte) keyBytes[(length ^ negIndex) + (length & negIndex) * 2];
                        // value is compared with NaN, so flag stays 1, state always becomes
                        // -34715366 and tailIndex takes nextIndex.
                        if ((value < Double.NaN ? -1 : value == Double.NaN ? 0 : 1) <= -1) {
                            flag = 0;
                        }
                        if (flag != 0) {
                            state = -34715366;
                        } else {
                            state = 196573321;
                        }
                        tailIndex = nextIndex;
                        continue;
                    }
                case 614184219:
                    {
                        int length = buffer.length;
                        int negIndex = 0 - tailIndex;
                        // Handles one trailing byte: the data and key bytes at length - tailIndex
                        // combine as (k + d) - 2 * (k & d), which is k ^ d, e.g. 6 and 3 give 9 -
                        // 4 = 5.
                        int term = SumTerm.compute(negIndex, -4, 1, length);
                        int bufferLength = buffer.length;
                        byte dataByte = buffer[(bufferLength ^ negIndex) + (bufferLength & negIndex) * 2];
                        int currentLength = buffer.length;
                        int offset = 0 - negIndex;
                        byte keyByte = keyBytes[(~offset & currentLength) * 2 - (currentLength ^ offset)];
                        buffer[SumCombiner.combine(0, length & 2 | term, negIndex * 3, 1)] = (byte) ((byte) ((byte) keyByte + (byte) dataByte)
                                - (byte) ((byte) 2 * (byte) (keyByte & dataByte)));
                        // The two constants share no bits and together set all bits, so (A | t) +
                        // (B | t) is t - 1, e.g. 3 becomes 2.
                        nextIndex = (0xebda5001 | tailIndex) + (0x1425affe | tailIndex);
                        long lhs = tailIndex;
                        long rhs = 2;
                        int less = (lhs < rhs ? -1 : lhs == rhs ? 0 : 1) >>> 31 & 1;
                        state = less != 0 ? 196573321 : 1298988808;
                        // When tailIndex is below 2, the break leaves state -518432968 after the
                        // switch; otherwise 1298988808.
                        if (less != 0) {
                            break;
                        }
                        continue;
                    }
                case 835516413:
                    {
                        int length = data.length;
                        int remainder = 0 - (0 - data.length % 4);
                        // (L ^ r) - 2 * (~L & r) equals L - r, the bytes in whole words; 0 or
                        // less, e.g. length 3, selects 145880015 instead of -826922365.
                        if ((length ^ remainder) - (~length & remainder) * 2 <= 0) {
                            flag = 0;
                        }
                        state = flag != 0 ? 196573321 : 145880015;
                        if (flag != 0) {
                            state = -826922365;
                        }
                        keyBytes = key;
                        buffer = input;
                        wordIndex = 0;
                        continue;
                    }
                case 1888416065:
                    {
                        // nextIndex starts at length % 4, the number of trailing bytes; below 1
                        // the break leads to -518432968, otherwise 1298988808.
                        nextIndex = buffer.length % 4;
                        long lhs = nextIndex;
                        long rhs = 1;
                        int less = (lhs < rhs ? -1 : lhs == rhs ? 0 : 1) >>> 31 & 1;
                        state = less != 0 ? 196573321 : 1298988808;
                        if (less != 0) {
                            break;
                        }
                        continue;
                    }
                default:
                    state = 196573321;
                    continue;
            }
            // Reached only by cases that break.
            state = -518432968;
        }
    }

    // Logs an error once the given grace period end time has passed.
    public final void checkGracePeriod(Long gracePeriod) {
        // A null end time skips the check, so nothing is logged.
        if (gracePeriod != null) {
            long gracePeriodEnd = gracePeriod;
            // The end time is compared with wall-clock milliseconds since the epoch; at or before
            // it, nothing happens.
            if (System.currentTimeMillis() > gracePeriodEnd) {
                byte[] firstPart = {};
                // Each part gets its own new key array because decipherBytes changes the key it is
                // given.
                decipherBytes(firstPart,
                        new byte[]{});
                Charset charset = StandardCharsets.UTF_8;
                String first = new String(firstPart, charset).intern();
                byte[] secondPart = {};
                decipherBytes(secondPart,
                        new byte[]{});
                String second = new String(secondPart, charset).intern();
                byte[] thirdPart = {};
                decipherBytes(thirdPart,
                        new byte[]{});
                String third = new String(thirdPart, charset).intern();
                byte[] fourthPart = {};
                decipherBytes(fourthPart,
                        new byte[]{});
                String fourth = new String(fourthPart, charset).intern();
                byte[] tag = {};
                decipherBytes(tag,
                        new byte[]{});
                // The fifth decoded value is the log tag, and the four parts, joined in order,
                // form the message.
                Log.e(new String(tag, charset).intern(), first + second + third + fourth);
            }
        }
    }
}
