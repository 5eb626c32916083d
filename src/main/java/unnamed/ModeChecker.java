/*
 * Decides a security-settings flag from the build mode reported by BuildInfoReader and passes it
 * to SecureSettingsBase.applyFlag. initialize delegates to checkMode, which reads the mode afresh
 * on each call. The static decode helper rewrites byte buffers in place, and checkMode uses it to
 * build two interned strings on the path for unlisted modes.
 */
package unnamed;

import android.content.Context;

import java.nio.charset.StandardCharsets;

public class ModeChecker extends SecureSettingsBase {
    /**
     * Built from the constructor's context; checkMode reads it on every call.
     */
    public final BuildInfoReader prefs;

    /**
     * fbuf and keyState go to SecureSettingsBase unchanged.
     */
    public ModeChecker(Context ctx, FlagBuffer fbuf, ScanStateHolder keyState) {
        super(fbuf, keyState);
        this.prefs = new BuildInfoReader(ctx);
    }

    // Rewrites data in place, mixing in key; key is modified as well.
    public static void decode(byte[] data, byte[] key) {
        byte[] source = data;
        byte[] keyBuf = null;
        int tail = 0;
        int offset = 0;
        int pending = 0;
        // Each pass folds state through fixed bit mixing into a case label; each case performs one
        // step and sets the next state, and only the returning case leaves the loop.
        int state = 1180709023;
        byte[] dataBuf = null;
        while (true) {
            int topBit = (state & 0x1000000) * (state | 0x1000000) + (state & 0xfeffffff) * (~state & 0x1000000);
            int shifted = state >>> 8;
            int flag = 1;
            int mixed = BitMerge.merge(shifted, topBit, 1, -1 - shifted | -1 - topBit);
            int folded = (mixed ^ 0xf3f8baed) + (mixed & 0xf3f8baed) * 2;
            switch (folded - 814310662 - (folded & 0xcf769afa) * 2) {
                case -2000520841:
                    {
                        int length = dataBuf.length;
                        int negTail = 0 - (0 - tail);
                        // The index (length & ~t) * 2 - (length ^ t) equals length - tail. Any
                        // comparison with NaN yields 1, so the <= -1 test never clears flag.
                        double value = (byte) keyBuf[(length & ~negTail) * 2 - (length ^ negTail)];
                        if ((value < Double.NaN ? -1 : value == Double.NaN ? 0 : 1) <= -1) {
                            flag = 0;
                        }
                        state = flag != 0 ? 1565752577 : 1621215041;
                        if (flag == 0) {
                            state = -1164716566;
                        }
                        // Hands the tail count to the byte step, which works at index length -
                        // pending.
                        pending = tail;
                        continue;
                    }
                case -870579640:
                    {
                        // For a word-aligned offset, idx3 and idx2 are offset + 3 and offset + 2;
                        // for example, offset 4 gives 3 - (4 | ~3) = 3 - (-4) = 7 and 4 + 3 + (-5
                        // | ~2) = 6.
                        int idx3 = offset - 1 - (offset | 0xfffffffc);
                        byte keyTop = (byte) keyBuf[idx3];
                        int keyHigh = (keyTop & 0x1000000) * (keyTop | 0x1000000) + (keyTop & 0xfeffffff) * (~keyTop & 0x1000000);
                        int idx2 = offset + 3 + (-1 - offset | 0xfffffffd);
                        int keyByte2 = keyBuf[idx2] & 0xff;
                        int keyMid = keyByte2 * (~keyByte2 & 0x10000);
                        int keyUpper = ~((0xb46b5cf6 | ~keyMid | keyHigh) - (keyMid & 0xb46b5cf6 | keyHigh));
                        int idx1 = MaskedSum.combine(0xf821c5cc & offset, offset, 1, 0xf821c5cd & offset);
                        int keyByte1 = keyBuf[idx1] & 0xff;
                        int keyLow = keyByte1 * (~keyByte1 & 0x100);
                        int keyByte0 = keyBuf[offset] & 0xff;
                        // Combines the key bytes from offset to offset + 3 into one int, with the
                        // byte at offset in the low bits.
                        int keyWord = (keyLow + keyUpper - (keyLow & keyUpper) & ~keyByte0) + keyByte0;
                        byte dataTop = (byte) dataBuf[idx3];
                        int dataHigh = (dataTop & 0x1000000) * (dataTop | 0x1000000) + (0xfeffffff & dataTop) * (~dataTop & 0x1000000);
                        int dataByte2 = dataBuf[idx2] & 0xff;
                        int dataMid = dataByte2 * (~dataByte2 & 0x10000);
                        int dataUpper = ~((dataHigh | (~dataMid | 0xaf2f3113)) - (dataMid & 0xaf2f3113 | dataHigh));
                        int dataByte1 = dataBuf[idx1] & 0xff;
                        int dataLow = dataByte1 * (~dataByte1 & 0x100);
                        int dataPartial = BitMerge.merge(dataLow, dataUpper, 1, -1 - dataLow | -1 - dataUpper);
                        int dataWord = dataPartial - 1 - (~(dataBuf[offset] & 0xff) | dataPartial);
                        double value = keyWord;
                        // The NaN comparison makes the shift amount 0, so the key word passes
                        // through unchanged.
                        int shiftedKey = keyWord << ((value < Double.NaN ? -1 : value == Double.NaN ? 0 : 1) >>> 31);
                        // (x ^ c) + (x & c) * 2 equals x + c, so the key word is offset by a fixed
                        // constant before use.
                        int adjustedKey = (shiftedKey ^ 0xe715d017) + (shiftedKey & 0xe715d017) * 2;
                        // a + b - 2 * (a & b) equals a ^ b; the XORed word is written back low
                        // byte first over the same four data positions.
                        int word = adjustedKey + dataWord - (adjustedKey & dataWord) * 2;
                        dataBuf[offset] = (byte) word;
                        dataBuf[idx1] = (byte) (word >>> 8);
                        dataBuf[idx2] = (byte) (word >>> 16);
                        dataBuf[idx3] = (byte) (word >>> 24);
                        // Advances by 4. (a & ~b) * 2 - (a ^ b) equals a - b, so the word loop
                        // continues while offset is below length minus the helper-computed
                        // remainder.
                        offset = (offset ^ 4) + (offset & 4) * 2;
                        int length = dataBuf.length;
                        int remainder = PaddingMath.compute(dataBuf.length, 4, 0, 0);
                        long lhs = offset;
                        long rhs = (length & ~remainder) * 2 - (length ^ remainder);
                        if (((lhs < rhs ? -1 : lhs == rhs ? 0 : 1) >>> 31 & 1) != 0) {
                            state = 1910359311;
                            continue;
                        }
                        break;
                    }
                case -97532338:
                    {
                        // Trailing byte count after the whole words; 0 means the length is a
                        // multiple of 4.
                        tail = dataBuf.length % 4;
                        long lhs = tail;
                        long rhs = 1;
                        int below = (lhs < rhs ? -1 : lhs == rhs ? 0 : 1) >>> 31 & 1;
                        state = below != 0 ? 986083301 : 1621215041;
                        if (below != 0) {
                            continue;
                        }
                        state = -1138188205;
                        continue;
                    }
                case 298177592:
                    {
                        int length = dataBuf.length;
                        int negPending = 0 - pending;
                        // (a ^ b) + 2 * (a & b) equals a + b, so this step adds another key byte
                        // into the key byte at length - pending and changes the key buffer; the
                        // byte cast wraps modulo 256.
                        int target = LinearMix.mix(0, length & 2 | ScaledSum.apply(negPending, -4, 1, length), negPending * 3, 1);
                        byte current = keyBuf[target];
                        int otherLength = dataBuf.length;
                        int back = 0 - negPending;
                        int combined = back | otherLength;
                        byte other = keyBuf[OffsetMath.computeOffset(back, 2, combined, otherLength ^ back ^ combined)];
                        keyBuf[target] = (byte) ((byte) (other ^ current) + (byte) ((byte) 2 * (byte) (other & current)));
                        state = 1565752577;
                        continue;
                    }
                case 373627814:
                    return;
                case 975213712:
                    {
                        // Tail byte step: XORs the data byte at length - pending with the key byte
                        // at the same index, since k - c + 2 * (~k & c) equals k ^ c.
                        int length = dataBuf.length;
                        int negPending = 0 - pending;
                        int otherLength = dataBuf.length;
                        int inverted = ~negPending;
                        byte current = dataBuf[(otherLength | negPending) - (0xd8e528c6 & inverted & otherLength) + ((0xd8e528c6 | negPending) & otherLength)];
                        int keyLength = dataBuf.length;
                        byte keyByte = keyBuf[(keyLength ^ inverted) + (keyLength | negPending) * 2 + 1];
                        dataBuf[(length | negPending) * 2 - (length ^ negPending)] = (byte) ((byte) ((byte) keyByte - (byte) current)
                                + (byte) ((byte) 2 * (byte) (~keyByte & current)));
                        // ~p + 2p equals p - 1. For 7 bytes the count starts at 3, so bytes 4, 5
                        // and 6 are handled in turn; once pending is below 2, the byte at length -
                        // 1 is done and the tail loop ends.
                        tail = ~pending + pending * 2;
                        long lhs = pending;
                        long rhs = 2;
                        int below = (lhs < rhs ? -1 : lhs == rhs ? 0 : 1) >>> 31 & 1;
                        state = below != 0 ? 986083301 : 1621215041;
                        if (below != 0) {
                            continue;
                        }
                        state = -1138188205;
                        continue;
                    }
                case 1548321255:
                    {
                        // remainder is length % 4, and (a & ~b) - (~a & b) equals a - b, so the
                        // word loop is taken only when at least four bytes exist; shorter data
                        // goes straight to the tail count.
                        int length = data.length;
                        int remainder = 0 - (0 - data.length % 4);
                        if ((length & ~remainder) - (~length & remainder) <= 0) {
                            flag = 0;
                        }
                        if (flag != 0) {
                            state = 1910359311;
                        } else {
                            state = 1621215041;
                        }
                        // Works on the caller's arrays directly. key needs at least data.length
                        // bytes, since every index read from data is also read from key.
                        keyBuf = key;
                        dataBuf = source;
                        offset = 0;
                        continue;
                    }
                default:
                    break;
            }
            state = 1621215041;
        }
    }

    /**
     * Ignores the context and delegates to checkMode.
     */
    @Override
    public void initialize(Context initiatorContext) {
        this.checkMode();
    }

    public void checkMode() {
        BuildInfoReader.Mode mode = this.prefs.readMode();
        boolean flag = true;
        // DEBUG and EMULATOR keep the flag true. NORMAL, SHARED and any other mode end with false;
        // unlisted modes reach that point by falling through from default. A null mode from
        // readMode would throw NullPointerException here, before applyFlag runs.
        switch (mode) {
            case DEBUG:
            case EMULATOR:
                break;
            default:
                {
                    byte[] first = new byte[0];
                    decode(first, new byte[0]);
                    (new String(first, StandardCharsets.UTF_8)).intern();
                    byte[] second = new byte[0];
                    decode(second, new byte[0]);
                    (new String(second, StandardCharsets.UTF_8)).intern();
                    mode.toString();
                }
                // falls through
            case NORMAL:
            case SHARED:
                flag = false;
                break;
        }

        // Reports the decision on every call, so repeated calls reapply the current mode.
        super.applyFlag(flag);
    }
}
