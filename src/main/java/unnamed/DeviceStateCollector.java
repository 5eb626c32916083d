/*
 * Checks one integer secure setting on an Android device and reports whether it is switched on.
 * The collection entry point wraps the check in a supplier that returns CheckFlags, runs it
 * through runSupplier and hands the outcome to the base class's apply. When the setting reads 1,
 * an option pair is also recorded through addOption before true is returned. The setting name and
 * the option key and value are decoded at call time by the private decrypt, which XORs a byte
 * array in place with a key and whose bytes are then read as UTF-8.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class DeviceStateCollector extends BaseCollector {

    public DeviceStateCollector(SecurityReporter securityReporter, ScanStateHolder scanStateHolder) {
        super(securityReporter, scanStateHolder);
    }

    /**
     * Reports not ready on every call, whatever has been collected.
     */
    @Override
    public boolean isReady() {
        return false;
    }

    /**
     * Reports disabled on every call; nothing in this class changes it.
     */
    @Override
    public boolean isEnabled() {
        return false;
    }

    /**
     * The supplier's first flag is the negation of the check, so an enabled setting gives a false
     * first flag; the other two are always true.
     */
    public void collectDeviceState(Context context) {
        Suppliers.ResultSupplier supplier = () -> {
            boolean settingEnabled = isSecureSettingEnabled(context);
            return new CheckFlags(!settingEnabled, true, true);
        };
        super.apply(runSupplier(supplier));
    }

    /**
     * The base entry point does nothing but delegate to collectDeviceState with the same context.
     */
    @Override
    public void collect(Context context) {
        collectDeviceState(context);
    }

    /**
     * Settings.Secure.getInt with a default returns 0 when the setting is missing or not an
     * integer, so only a stored value of exactly 1 counts as enabled, and any other value returns
     * false without recording an option.
     */
    public final boolean isSecureSettingEnabled(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        byte[] settingBytes = {};
        decrypt(settingBytes, new byte[]{});
        Charset charset = StandardCharsets.UTF_8;
        if (Settings.Secure.getInt(contentResolver, new String(settingBytes, charset).intern(), 0) == 1) {
            byte[] optionKeyBytes = {};
            decrypt(optionKeyBytes, new byte[]{});
            String optionKey = new String(optionKeyBytes, charset).intern();
            byte[] optionValueBytes = {};
            decrypt(optionValueBytes, new byte[]{});
            // The option is recorded only on the enabled path, before returning true.
            addOption(optionKey, new String(optionValueBytes, charset).intern());
            return true;
        }
        return false;
    }

    // Transforms the bytes of data in place using key.
    private static void decrypt(byte[] data, byte[] key) {
        // Same step loop as the certificate code: a state int picks one step per pass, and the
        // only exit is the return case. It XORs whole four-byte words first, then handles the
        // trailing bytes one at a time.
        byte[] input = data;
        byte[] buffer = null;
        int state = -585497720;
        int tailIndex = 0;
        int offset = 0;
        int remainder = 0;
        byte[] keyBuffer = null;
        while (true) {
            // The selector is derived from state by bit mixing and StateArithmetic.combine, so the
            // case labels are not the state values themselves.
            int stateHigh = (state & 0x1000000) * (state | 0x1000000) + (state & 0xfeffffff) * (~state & 0x1000000);
            int stateShifted = state >>> 8;
            int stateMixed = ~((~stateShifted | 0xf1cb17fb | stateHigh) - (stateShifted & 0xf1cb17fb | stateHigh));
            int stateMasked = -1081514022 - (stateMixed & 2 | -10362931 - stateMixed);
            int selector = StateArithmetic.combine(stateMasked | 0xe67a7917, 2, stateMasked, -428181225);
            // Default next state for any step that only continues; flag also starts set on every
            // pass.
            state = -1057239115;
            int flag = 1;
            switch (selector) {
                case -1819084085:
                    {
                        // XORs one trailing data byte with the key byte at the same index, length
                        // minus tailIndex.
                        int length = buffer.length;
                        int negatedTail = 0 - tailIndex;
                        int sourceLength = buffer.length;
                        int tail = 0 - negatedTail;
                        byte dataByte = buffer[(sourceLength & ~tail) - (~sourceLength & tail)];
                        int keyLength = buffer.length;
                        byte keyByte = keyBuffer[(keyLength | negatedTail) - (0x9bfb9859 & ~negatedTail & keyLength)
                                + ((negatedTail | 0x9bfb9859) & keyLength)];
                        // The index sums to length + negatedTail, the same position read above,
                        // and 2(k | d) - k - d is k ^ d.
                        buffer[(length | negatedTail) * 2 - (length ^ negatedTail)] = (byte) ((byte) ((byte) ((byte) 2
                                * (byte) (keyByte | dataByte)) - (byte) keyByte) - (byte) dataByte);
                        // Moves tailIndex down by one for values 1 to 3; 2 gives 4 - (3 | 2) = 1.
                        remainder = 4 - (5 - tailIndex | tailIndex & 2);
                        long current = tailIndex;
                        long limit = 2;
                        // 1 only when tailIndex is below 2, that is, once the last trailing byte
                        // has been handled.
                        int below = (current < limit ? -1 : current == limit ? 0 : 1) >>> 31 & 1;
                        state = below != 0 ? 2100390411 : -897645243;
                        if (below != 0) {
                            continue;
                        }
                        break;
                    }
                case -1350640889:
                    {
                        // Setup: points the buffers at data and key and resets offset before any
                        // word is touched.
                        int length = data.length;
                        int negatedRest = 0 - data.length % 4;
                        // Reduces to length - length % 4 <= 0, true only when there is no whole
                        // four-byte word, e.g. length 2 gives 0.
                        if ((length | negatedRest) - (0x3831aa16 & ~negatedRest & length)
                                + ((negatedRest | 0x3831aa16) & length) <= 0) {
                            flag = 0;
                        }
                        state = flag != 0 ? -1469476344 : flag != 0 ? -897645243 : 1251644638;
                        keyBuffer = key;
                        buffer = input;
                        offset = 0;
                        continue;
                    }
                case -477594107:
                    {
                        // Rewrites the key byte at length minus tailIndex with twice its value,
                        // wrapping to a byte, since both reads take that one index and the terms
                        // reduce to current minus its negation.
                        int length = buffer.length;
                        int negatedTail = 0 - tailIndex;
                        int index = (length | negatedTail) - (0xe14783f0 & ~negatedTail & length)
                                + ((negatedTail | 0xe14783f0) & length);
                        byte current = keyBuffer[index];
                        int otherLength = buffer.length;
                        byte other = keyBuffer[(negatedTail | otherLength) * 2 - (otherLength ^ negatedTail)];
                        int negated = (byte) 0 - (byte) current;
                        int combined = negated | other;
                        keyBuffer[index] = (byte) ((byte) ((byte) combined - (byte) ((byte) 2 * (byte) negated))
                                + (byte) (other ^ negated ^ combined));
                        continue;
                    }
                case 769572960:
                    return;
                case 783648904:
                    {
                        // Because offset only ever grows by 4 from 0, this is offset + 3; offset 0
                        // gives 0 + 4 + (-1 | 0xfffffffc) = 3.
                        int index3 = offset + 4 + (-1 - offset | 0xfffffffc);
                        byte keyTop = (byte) keyBuffer[index3];
                        int keyTopShifted = (keyTop & 0x1000000) * (keyTop | 0x1000000)
                                + (keyTop & 0xfeffffff) * (~keyTop & 0x1000000);
                        int offsetBit = offset & 2;
                        int index2 = offset + 2 - offsetBit;
                        int keyThird = keyBuffer[index2] & 0xff;
                        int keyThirdShifted = keyThird * (~keyThird & 0x10000);
                        int keyUpper = ~((0x1bdaa809 | ~keyThirdShifted | keyTopShifted)
                                - (keyThirdShifted & 0x1bdaa809 | keyTopShifted));
                        // Gives offset + 1 when offset is even, the second byte of the word.
                        int index1 = offset + 1 - (offset & 1);
                        int keySecond = keyBuffer[index1] & 0xff;
                        int keySecondShifted = keySecond * (~keySecond & 0x100);
                        int keyUpperThree = ~((keyUpper | (~keySecondShifted | 0x4f34c9ef))
                                - (keySecondShifted & 0x4f34c9ef | keyUpper));
                        int keyFirst = keyBuffer[offset] & 0xff;
                        int keyWord = WordArithmetic.combine(keyUpperThree, keyFirst, 1,
                                -1 - keyUpperThree | -1 - keyFirst);
                        byte dataTop = (byte) buffer[index3];
                        int dataTopShifted = (dataTop & 0x1000000) * (dataTop | 0x1000000)
                                + (0xfeffffff & dataTop) * (~dataTop & 0x1000000);
                        int dataThird = buffer[index2] & 0xff;
                        int dataThirdShifted = dataThird * (~dataThird & 0x10000);
                        int dataUpper = MaskArithmetic.combine(~dataTopShifted & 0x622bed86 & dataThirdShifted,
                                dataThirdShifted, dataTopShifted, (0x622bed86 | dataTopShifted) & dataThirdShifted);
                        int dataSecond = buffer[index1] & 0xff;
                        int dataSecondShifted = dataSecond * (~dataSecond & 0x100);
                        int dataUpperThree = ~((dataUpper | (~dataSecondShifted | 0x853f6546))
                                - (0x853f6546 & dataSecondShifted | dataUpper));
                        int dataFirst = buffer[offset] & 0xff;
                        int dataWord = WordArithmetic.combine(dataUpperThree, dataFirst, 1,
                                -1 - dataUpperThree | -1 - dataFirst);
                        // NaN makes every comparison false, so the shift amount is 0 and the word
                        // is not moved.
                        double keyValue = keyWord;
                        int shiftedKey = keyWord << ((keyValue < Double.NaN ? -1 : keyValue == Double.NaN ? 0 : 1) >>> 31);
                        // Equals keyWord ^ dataWord; 0x0F and 0x35 give 0x3A.
                        int result = shiftedKey + dataWord - (shiftedKey & dataWord) * 2;
                        buffer[offset] = (byte) result;
                        buffer[index1] = (byte) (result >>> 8);
                        buffer[index2] = (byte) (result >>> 16);
                        buffer[index3] = (byte) (result >>> 24);
                        // Equals offset + 4 while offsetBit is 0; offset 4 becomes 8.
                        offset = -11 - (-15 - offset | offsetBit);
                        int length = buffer.length;
                        int rest = LengthArithmetic.combine(buffer.length, 4, 0, 0);
                        long current = offset;
                        // Reduces to length minus the LengthArithmetic result, the end of the word
                        // pass.
                        long limit = (length & ~rest) * 2 - (length ^ rest);
                        int below = (current < limit ? -1 : current == limit ? 0 : 1) >>> 31 & 1;
                        if (below != 0) {
                            state = -897645243;
                        } else {
                            state = 1251644638;
                        }
                        // Overrides the previous choice: below the limit the word step repeats,
                        // otherwise the loop takes the same state setup uses for a buffer with no
                        // whole words.
                        if (below != 0) {
                            state = -1469476344;
                        }
                        continue;
                    }
                case 1758587480:
                    {
                        // The NaN compare can never return -1, so flag is never cleared here and
                        // the next state always matches the pass default.
                        int length = buffer.length;
                        int negatedRemainder = 0 - remainder;
                        double keyValue = (byte) keyBuffer[(length | negatedRemainder)
                                - (~negatedRemainder & 0x310b7971 & length)
                                + ((0x310b7971 | negatedRemainder) & length)];
                        if ((keyValue < Double.NaN ? -1 : keyValue == Double.NaN ? 0 : 1) <= -1) {
                            flag = 0;
                        }
                        if (flag != 0) {
                            state = -1057239115;
                        } else {
                            state = -897645243;
                        }
                        tailIndex = remainder;
                        continue;
                    }
                case 2013813686:
                    {
                        // 0 sets the state and continues; a remainder of 1 to 3 breaks to the
                        // state assigned after the switch, which starts the tail steps.
                        remainder = buffer.length % 4;
                        long current = remainder;
                        long limit = 1;
                        int below = (current < limit ? -1 : current == limit ? 0 : 1) >>> 31 & 1;
                        state = below != 0 ? 2100390411 : -897645243;
                        if (below != 0) {
                            continue;
                        }
                        break;
                    }
                // Unmatched selectors set this state and go round again.
                default:
                    state = -897645243;
                    continue;
            }
            state = -2079636786;
        }
    }
}
