/*
 * Reports whether the active network carries a VPN transport and feeds that answer into the
 * options applied by the base class. initialize hands off to initVpnCheck, which wraps a lambda
 * that calls isVpnActive and packs the negated result, plus two fixed true flags, into CheckFlags
 * for applyOptions. isVpnActive queries ConnectivityManager for the active network's capabilities.
 * When the VPN transport is present, it records a pair of strings decoded through transformBytes
 * and returns true. transformBytes rewrites a byte array in place against a key, four bytes at a
 * time, with a separate path for the trailing bytes.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class VpnStateChecker extends SecureSettingsAltBase {
    /**
     * Both collaborators go straight to the base class; this class declares no fields of its own.
     */
    public VpnStateChecker(SecurityReporter reporter, ScanStateHolder stateHolder) {
        super(reporter, stateHolder);
    }

    @Override
    public boolean isSynced() {
        // Constant false whatever the VPN result; isVpnActive does not influence it.
        return false;
    }

    @Override
    public boolean isLocked() {
        return false;
    }

    @Override
    public void initialize(Context context) {
        // All setup runs through initVpnCheck, so changing that method changes what initialize
        // registers.
        this.initVpnCheck(context);
    }

    public final boolean isVpnActive(Context context) {
        // A null service is treated as no VPN instead of throwing.
        ConnectivityManager connectivityManager = context.getSystemService(ConnectivityManager.class);
        if (connectivityManager == null) {
            return false;
        } else {
            Network activeNetwork = connectivityManager.getActiveNetwork();
            // No active network, for example while offline, also counts as no VPN.
            if (activeNetwork == null) {
                return false;
            } else {
                try {
                    NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
                    // Transport constant 4 is NetworkCapabilities.TRANSPORT_VPN; null capabilities
                    // fall through to the final false.
                    if (capabilities != null && capabilities.hasTransport(4)) {
                        byte[] first = {};
                        // transformBytes works in place, so the text is read from the same array
                        // after the call.
                        transformBytes(first, new byte[]{});
                        Charset charset = StandardCharsets.UTF_8;
                        String firstValue = new String(first, charset).intern();
                        byte[] second = {};
                        transformBytes(second, new byte[]{});
                        // The pair is recorded only on the positive path, just before returning
                        // true.
                        this.recordPair(firstValue, new String(second, charset).intern());
                        return true;
                    }
                } catch (Exception e) {
                    // Any exception while querying capabilities is swallowed; nothing built here
                    // leaves the block, and the method returns false.
                    byte[] first = {};
                    transformBytes(first, new byte[]{});
                    Charset charset = StandardCharsets.UTF_8;
                    new String(first, charset).intern();
                    byte[] second = {};
                    transformBytes(second, new byte[]{});
                    new String(second, charset).intern();
                    e.toString();
                }

                return false;
            }
        }
    }

    public void initVpnCheck(Context context) {
        // The lambda captures the context given to initialize and queries the VPN state each time
        // it is invoked.
        super.applyOptions(this.wrapSupplier(() -> {
            boolean vpnActive = this.isVpnActive(context);
            // The first flag is the negation: VPN present gives false, absent gives true.
            return new CheckFlags(!vpnActive, true, true);
        }));
    }

    // Transforms data in place with key; the control flow is flattened into a state machine.
    private static void transformBytes(byte[] data, byte[] key) {
        byte[] dataRef = data;
        byte[] keyBytes = null;
        int tailIndex = 0;
        int wordIndex = 0;
        int remaining = 0;
        // Each pass derives the switch key from state through bit arithmetic, so case labels and
        // state values are different numbers.
        int state = -894652659;
        byte[] dataBytes = null;
        while (true) {
            int highBit = (state & 0x1000000) * (state | 0x1000000) + (state & 0xfeffffff) * (~state & 0x1000000);
            int shifted = state >>> 8;
            int merged = shifted + highBit - (shifted & highBit);
            int mixed = (merged ^ 0x56e7650f) + (merged & 0x56e7650f) * 2;
            int flag = 1;
            switch (mixed - 1434379843 + (~mixed & 0x557ee643) * 2) {
                case -1970406716:
                    {
                        int length = dataBytes.length;
                        int negTail = 0 - tailIndex;
                        int notNegTail = ~negTail;
                        int keyPos = (length | negTail) - (0x23ed3929 & notNegTail & length) + ((negTail | 0x23ed3929) & length);
                        byte current = keyBytes[keyPos];
                        int otherLength = dataBytes.length;
                        byte next = keyBytes[(otherLength ^ notNegTail) + (negTail | otherLength) * 2 + 1];
                        int negCurrent = (byte) 0 - (byte) current;
                        // 2*(a & ~b) - (a ^ b) equals a - b, so with b = -current the stored byte
                        // is next + current modulo 256. keyBytes aliases the caller's key, so the
                        // key array is changed.
                        keyBytes[keyPos] = (byte) ((byte) ((byte) 2 * (byte) (next & ~negCurrent)) - (byte) (next ^ negCurrent));
                        state = -34715366;
                        continue;
                    }
                case -1882653318:
                    {
                        // For wordIndex a multiple of 4, OR with 0xfffffffc gives -4, so pos3 =
                        // wordIndex + 3. pos2 likewise evaluates to wordIndex + 2 when bit 1 is
                        // clear.
                        int pos3 = wordIndex - 1 - (wordIndex | 0xfffffffc);
                        byte keyByte3 = (byte) keyBytes[pos3];
                        int keyHigh = (keyByte3 & 0x1000000) * (keyByte3 | 0x1000000) + (keyByte3 & 0xfeffffff) * (~keyByte3 & 0x1000000);
                        int pos2 = wordIndex + 3 + (-1 - wordIndex | 0xfffffffd);
                        int keyByte2 = keyBytes[pos2] & 0xff;
                        // keyByte2 is at most 255, so the mask is always 0x10000 and this equals
                        // keyByte2 << 16. The factor in keyPartial likewise gives keyByte1 << 8.
                        int keyMid = keyByte2 * (~keyByte2 & 0x10000);
                        int keyUpper = ~((keyHigh | (0x45bca602 | ~keyMid)) - (keyMid & 0x45bca602 | keyHigh));
                        int pos1 = IndexOps.combineIndex(0x29123d34 & wordIndex, wordIndex, 1, 0x29123d35 & wordIndex);
                        int keyByte1 = keyBytes[pos1] & 0xff;
                        int keyPartial = (~keyUpper & keyByte1 * (~keyByte1 & 0x100)) + keyUpper;
                        // a - 1 - (~b | a) reduces to a | b, so the byte at wordIndex fills the
                        // lowest eight bits.
                        int keyWord = keyPartial - 1 - (~(keyBytes[wordIndex] & 0xff) | keyPartial);
                        byte dataByte3 = (byte) dataBytes[pos3];
                        int dataHigh = (dataByte3 & 0x1000000) * (dataByte3 | 0x1000000) + (0xfeffffff & dataByte3) * (~dataByte3 & 0x1000000);
                        int dataByte2 = dataBytes[pos2] & 0xff;
                        int dataMid = dataByte2 * (~dataByte2 & 0x10000);
                        int dataUpper = ~((dataHigh | (~dataMid | 0xe56f6087)) - (dataMid & 0xe56f6087 | dataHigh));
                        int dataByte1 = dataBytes[pos1] & 0xff;
                        int dataLow = dataByte1 * (~dataByte1 & 0x100);
                        int dataByte0 = dataBytes[wordIndex] & 0xff;
                        int dataWord = (dataLow + dataUpper - (dataLow & dataUpper) & ~dataByte0) + dataByte0;
                        double keyWordValue = keyWord;
                        // Every comparison with NaN is false, so the ternary yields 1, and 1 >>>
                        // 31 is 0: the key word is used unshifted.
                        int shiftedKey = keyWord << ((keyWordValue < Double.NaN ? -1 : keyWordValue == Double.NaN ? 0 : 1) >>> 31);
                        // x + y - 2*(x & y) is x ^ y.
                        int xored = shiftedKey + dataWord - (shiftedKey & dataWord) * 2;
                        int result = 659933421 - (xored & 2 | -1983400303 - xored);
                        // The result is stored little-endian: the lowest byte at wordIndex, the
                        // highest at pos3.
                        dataBytes[wordIndex] = (byte) result;
                        dataBytes[pos1] = (byte) (result >>> 8);
                        dataBytes[pos2] = (byte) (result >>> 16);
                        dataBytes[pos3] = (byte) (result >>> 24);
                        // (w ^ 4) + 2*(w & 4) is w + 4, advancing one word.
                        wordIndex = (wordIndex ^ 4) + (wordIndex & 4) * 2;
                        int length = dataBytes.length;
                        int negTailCount = 0 - dataBytes.length % 4;
                        long position = wordIndex;
                        // limit is length minus length % 4. Length 10 gives 8, so the words at 0
                        // and 4 are processed and two bytes remain for the tail path.
                        long limit = (length ^ negTailCount) + (length & negTailCount) * 2;
                        // below is 1 exactly when position < limit; then the second assignment
                        // overrides the first and the word loop repeats.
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
                        int length = dataBytes.length;
                        int negRemaining = 0 - remaining;
                        // The index reduces to length - remaining. The NaN comparison is false, so
                        // flag stays 1 and the next state is always -34715366.
                        double keyValue = (byte) keyBytes[(length ^ negRemaining) + (length & negRemaining) * 2];
                        if ((keyValue < Double.NaN ? -1 : keyValue == Double.NaN ? 0 : 1) <= -1) {
                            flag = 0;
                        }
                        if (flag != 0) {
                            state = -34715366;
                        } else {
                            state = 196573321;
                        }
                        tailIndex = remaining;
                        continue;
                    }
                case 614184219:
                    {
                        int length = dataBytes.length;
                        int negTail = 0 - tailIndex;
                        int offset = OffsetOps.combineOffset(negTail, -4, 1, length);
                        int dataLength = dataBytes.length;
                        // Both reads use index length - tailIndex, since the XOR-sum form and (~t
                        // & L)*2 - (L ^ t) each equal L - t.
                        byte dataByte = dataBytes[(dataLength ^ negTail) + (dataLength & negTail) * 2];
                        int keyLength = dataBytes.length;
                        int tail = 0 - negTail;
                        byte keyByte = keyBytes[(~tail & keyLength) * 2 - (keyLength ^ tail)];
                        // keyByte + dataByte - 2*(keyByte & dataByte) is keyByte ^ dataByte.
                        dataBytes[PositionOps.combinePosition(0, length & 2 | offset, negTail * 3, 1)] = (byte) ((byte) ((byte) keyByte + (byte) dataByte)
                                - (byte) ((byte) 2 * (byte) (keyByte & dataByte)));
                        // The two constants sum to -1, so (c | t) + (~c | t) equals t - 1,
                        // stepping the tail counter down by one.
                        remaining = (0xebda5001 | tailIndex) + (0x1425affe | tailIndex);
                        long position = tailIndex;
                        long limit = 2;
                        // A tailIndex below 2 leaves through break, which sets the shared
                        // post-switch state.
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
                        // tailCount is data.length % 4, and the test computes length - tailCount,
                        // so input shorter than 4 bytes, empty included, clears flag and skips the
                        // word loop.
                        int tailCount = 0 - (0 - data.length % 4);
                        if ((length ^ tailCount) - (~length & tailCount) * 2 <= 0) {
                            flag = 0;
                        }
                        state = flag != 0 ? 196573321 : 145880015;
                        if (flag != 0) {
                            state = -826922365;
                        }
                        // These are aliases, not copies: every write lands in the caller's arrays.
                        keyBytes = key;
                        dataBytes = dataRef;
                        wordIndex = 0;
                        continue;
                    }
                case 1888416065:
                    {
                        // A remaining value below 1 means the length is a multiple of 4, so there
                        // are no tail bytes.
                        remaining = dataBytes.length % 4;
                        long position = remaining;
                        long limit = 1;
                        int below = (position < limit ? -1 : position == limit ? 0 : 1) >>> 31 & 1;
                        state = below != 0 ? 196573321 : 1298988808;
                        if (below != 0) {
                            break;
                        }
                        continue;
                    }
                default:
                    // Any unmatched key falls back to the state the breaks also use.
                    state = 196573321;
                    continue;
            }
            // Reached only through a break inside a case.
            state = -518432968;
        }
    }
}
