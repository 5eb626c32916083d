/*
 * Runs a path check and a native check, reports what each finds and returns both outcomes.
 * initialize hands performChecks to the base class process through resultOf. performChecks first
 * tests the path from pathSource against two decoded prefixes and the extras, and records that
 * result through setEnabled. It then calls the native routine with input masked by two random
 * bytes and returns a CheckFlags. Every fixed string comes from passing a byte array through the
 * private decrypt, which rewrites the array in place.
 */
package unnamed;

import android.content.Context;

import com.zallador.talsec_security.security.Natives;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import kotlin.collections.ArraysKt;
import kotlin.random.Random;

public class RootCheck extends PreferenceSyncTask {

    /**
     * Both labels are decoded once in the static initializer and interned.
     */
    public static final String LABEL_ONE;
    public static final String LABEL_TWO;

    /**
     * Supplies the path to test and the extra prefixes used by both the path check and the native
     * check.
     */
    public final CommandSpec pathSource;

    static {
        byte[] first = {};
        decrypt(first,
                new byte[]{});
        Charset charset = StandardCharsets.UTF_8;
        LABEL_ONE = new String(first, charset).intern();
        byte[] second = {};
        decrypt(second,
                new byte[]{});
        LABEL_TWO = new String(second, charset).intern();
    }

    /**
     * The reporter, flag buffer and scan state go to PreferenceSyncTask; only pathSource is kept
     * here.
     */
    public RootCheck(final SecurityReporter reporter, final FlagBuffer flagBuffer,
                     final ScanStateHolder scanHolder, final CommandSpec pathSource) {
        super(reporter, flagBuffer, scanHolder);
        this.pathSource = pathSource;
    }

    public final boolean hasSuspiciousPath() {
        return isSuspiciousPath(pathSource.getPath());
    }

    @Override
    public void initialize(final Context context) {
        scheduleCheck(context);
    }

    public void scheduleCheck(final Context context) {
        // The lambda captures context so that performChecks can pass it on to the native check.
        super.process(resultOf(() -> performChecks(context)));
    }

    @Override
    public boolean isStored() {
        // Delegates to evaluate with the package name held by the shared ConfigProvider instance.
        return evaluate(ConfigProvider.getInstance().getPackageName());
    }

    /**
     * Returns true when the value starts with either decoded prefix or with any extra. A null
     * argument is replaced by a decoded fallback before testing.
     */
    public final boolean isSuspiciousPath(final String pkg) {
        final String safePkg;
        if (pkg == null) {
            byte[] fallback = {};
            decrypt(fallback, new byte[]{});
            Charset charset = StandardCharsets.UTF_8;
            safePkg = new String(fallback, charset).intern();
        } else {
            safePkg = pkg;
        }

        byte[] firstPrefix = {};
        decrypt(firstPrefix, new byte[]{});
        Charset charset = StandardCharsets.UTF_8;
        final boolean pathOne = safePkg.startsWith(new String(firstPrefix, charset).intern());
        byte[] secondPrefix = {};
        decrypt(secondPrefix,
                new byte[]{});
        final boolean pathTwo = safePkg.startsWith(new String(secondPrefix, charset).intern());

        boolean extrasResult = false;
        // The non-short-circuit | means every extra is tested even after a match. With no extras,
        // the result stays false.
        for (final String entry : pathSource.getExtras()) {
            extrasResult = extrasResult | safePkg.startsWith(entry);
        }

        final boolean isSuspicious = pathOne || pathTwo || extrasResult;
        // report is called only when nothing matched, and the tested value is passed as its
        // detail.
        if (!isSuspicious) {
            byte[] reason = {};
            decrypt(reason,
                    new byte[]{});
            Charset reasonCharset = StandardCharsets.UTF_8;
            report(new String(reason, reasonCharset).intern(), safePkg);
        }

        return isSuspicious;
    }

    public final boolean hasPrefix(String str, String prefix) {
        return str.startsWith(prefix);
    }

    @Override
    public boolean hasFlag() {
        // Returns true unconditionally.
        return true;
    }

    public final boolean verifyNative(Context context) {
        // Two new random bytes are drawn on each call. The same pair goes to encodePaths, the
        // native call and resolveMessage, so all three work with matching masks.
        Random.Default random = Random.Default;
        byte maskOne = ArraysKt.first(random.nextBytes(1));
        byte maskTwo = ArraysKt.first(random.nextBytes(1));
        // The extras are encoded with both masks before the native call receives them.
        byte[] result = Natives.Ⰰ㦎.i(context, encodePaths(pathSource.getExtras(), maskOne, maskTwo), maskOne, maskTwo);
        byte[] label = {};
        decrypt(label,
                new byte[]{});
        Charset charset = StandardCharsets.UTF_8;
        // A null result from resolveMessage means success. Any other value is the error text that
        // is passed to report.
        String error = resolveMessage(result, maskOne, maskTwo, new String(label, charset).intern());
        if (error != null) {
            byte[] reason = {};
            decrypt(reason,
                    new byte[]{});
            report(new String(reason, charset).intern(), error);
            return false;
        } else {
            return true;
        }
    }

    /** Decodes {@code data} in place using {@code key}. */
    private static void decrypt(byte[] data, byte[] key) {
        // Uses the same loop-and-dispatch form as the decrypt in AccessibilityReport but with
        // different constants. Here, StateScramble produces the value that the switch dispatches
        // on.
        byte[] source = data;
        byte[] buffer = null;
        int state = -585497720;
        int index = 0;
        int offset = 0;
        int remainder = 0;
        byte[] keyBuffer = null;
        while (true) {
            int high = (state & 0x1000000) * (state | 0x1000000) + (state & 0xfeffffff) * (~state & 0x1000000);
            int low = state >>> 8;
            int mixed = ~((~low | 0xf1cb17fb | high) - (low & 0xf1cb17fb | high));
            int folded = -1081514022 - (mixed & 2 | -10362931 - mixed);
            int target = StateScramble.apply(folded | 0xe67a7917, 2, folded, -428181225);
            // Set before every dispatch, so a case that continues without assigning state, such as
            // the key-byte update, goes on with this value.
            state = -1057239115;
            int flag = 1;
            switch (target) {
                case -1819084085:
                    {
                        int length = buffer.length;
                        int negIndex = 0 - index;
                        int readLength = buffer.length;
                        int back = 0 - negIndex;
                        // Both the read position and the write position below equal length -
                        // index; for length 10 and index 2, both are 8.
                        byte current = buffer[(readLength & ~back) - (~readLength & back)];
                        int keyLength = buffer.length;
                        byte keyByte = keyBuffer[(keyLength | negIndex) - (0x9bfb9859 & ~negIndex & keyLength)
                                + ((negIndex | 0x9bfb9859) & keyLength)];
                        // 2 * (k | c) - k - c equals keyByte ^ current, so each trailing byte is
                        // XORed with a key byte.
                        buffer[(length | negIndex) * 2 - (length ^ negIndex)] = (byte) ((byte) ((byte) ((byte) 2
                                * (byte) (keyByte | current)) - (byte) keyByte) - (byte) current);
                        remainder = 4 - (5 - index | index & 2);
                        long lhs = index;
                        long rhs = 2;
                        int below = (lhs < rhs ? -1 : lhs == rhs ? 0 : 1) >>> 31 & 1;
                        // Unlike the other decrypt, index below 2 continues with the state just
                        // set. Otherwise break leads to the assignment after the switch.
                        state = below != 0 ? 2100390411 : -897645243;
                        if (below != 0) {
                            continue;
                        }
                        break;
                    }
                case -1350640889:
                    {
                        // Tests data.length against data.length % 4 to choose the next state, then
                        // points the working buffers at data and key and starts at offset 0.
                        int length = data.length;
                        int negRemainder = 0 - data.length % 4;
                        if ((length | negRemainder) - (0x3831aa16 & ~negRemainder & length)
                                + ((negRemainder | 0x3831aa16) & length) <= 0) {
                            flag = 0;
                        }
                        state = flag != 0 ? -1469476344 : flag != 0 ? -897645243 : 1251644638;
                        keyBuffer = key;
                        buffer = source;
                        offset = 0;
                        continue;
                    }
                case -477594107:
                    {
                        int length = buffer.length;
                        int negIndex = 0 - index;
                        int keyPos = (length | negIndex) - (0xe14783f0 & ~negIndex & length)
                                + ((negIndex | 0xe14783f0) & length);
                        byte keyByte = keyBuffer[keyPos];
                        int otherLength = buffer.length;
                        // Rewrites a key byte from another key byte, so the key array is changed
                        // in place too.
                        byte otherByte = keyBuffer[(negIndex | otherLength) * 2 - (otherLength ^ negIndex)];
                        int negated = (byte) 0 - (byte) keyByte;
                        int combined = negated | otherByte;
                        keyBuffer[keyPos] = (byte) ((byte) ((byte) combined - (byte) ((byte) 2 * (byte) negated))
                                + (byte) (otherByte ^ negated ^ combined));
                        continue;
                    }
                case 769572960:
                    return;
                case 783648904:
                    {
                        // For an offset that is a multiple of four, pos3, pos2 and pos1 work out
                        // to offset + 3, offset + 2 and offset + 1.
                        int pos3 = offset + 4 + (-1 - offset | 0xfffffffc);
                        byte keyTop = (byte) keyBuffer[pos3];
                        int keyHigh = (keyTop & 0x1000000) * (keyTop | 0x1000000)
                                + (keyTop & 0xfeffffff) * (~keyTop & 0x1000000);
                        int twoBit = offset & 2;
                        int pos2 = offset + 2 - twoBit;
                        int keyThird = keyBuffer[pos2] & 0xff;
                        int keyThirdShifted = keyThird * (~keyThird & 0x10000);
                        int keyUpper = ~((0x1bdaa809 | ~keyThirdShifted | keyHigh)
                                - (keyThirdShifted & 0x1bdaa809 | keyHigh));
                        int pos1 = offset + 1 - (offset & 1);
                        int keySecond = keyBuffer[pos1] & 0xff;
                        int keySecondShifted = keySecond * (~keySecond & 0x100);
                        int keyUpperThree = ~((keyUpper | (~keySecondShifted | 0x4f34c9ef))
                                - (keySecondShifted & 0x4f34c9ef | keyUpper));
                        int keyFirst = keyBuffer[offset] & 0xff;
                        int keyWord = WordMerge.apply(keyUpperThree, keyFirst, 1, -1 - keyUpperThree | -1 - keyFirst);
                        byte dataTop = (byte) buffer[pos3];
                        int dataHigh = (dataTop & 0x1000000) * (dataTop | 0x1000000)
                                + (0xfeffffff & dataTop) * (~dataTop & 0x1000000);
                        int dataThird = buffer[pos2] & 0xff;
                        int dataThirdShifted = dataThird * (~dataThird & 0x10000);
                        int dataUpper = BitBlend.apply(~dataHigh & 0x622bed86 & dataThirdShifted, dataThirdShifted,
                                dataHigh, (0x622bed86 | dataHigh) & dataThirdShifted);
                        int dataSecond = buffer[pos1] & 0xff;
                        int dataSecondShifted = dataSecond * (~dataSecond & 0x100);
                        int dataUpperThree = ~((dataUpper | (~dataSecondShifted | 0x853f6546))
                                - (0x853f6546 & dataSecondShifted | dataUpper));
                        int dataFirst = buffer[offset] & 0xff;
                        int dataWord = WordMerge.apply(dataUpperThree, dataFirst, 1,
                                -1 - dataUpperThree | -1 - dataFirst);
                        double keyValue = keyWord;
                        // The NaN comparison always yields 1, so the shift is by 0 and shiftedKey
                        // equals keyWord.
                        int shiftedKey = keyWord
                                << ((keyValue < Double.NaN ? -1 : keyValue == Double.NaN ? 0 : 1) >>> 31);
                        // The sum form equals shiftedKey ^ dataWord, and that word is written back
                        // little-endian below.
                        int word = shiftedKey + dataWord - (shiftedKey & dataWord) * 2;
                        buffer[offset] = (byte) word;
                        buffer[pos1] = (byte) (word >>> 8);
                        buffer[pos2] = (byte) (word >>> 16);
                        buffer[pos3] = (byte) (word >>> 24);
                        // twoBit is 0 for a multiple of four, so this gives offset + 4; for
                        // example, 4 becomes 8.
                        offset = -11 - (-15 - offset | twoBit);
                        int length = buffer.length;
                        int tail = LengthFold.apply(buffer.length, 4, 0, 0);
                        long lhs = offset;
                        long rhs = (length & ~tail) * 2 - (length ^ tail);
                        int below = (lhs < rhs ? -1 : lhs == rhs ? 0 : 1) >>> 31 & 1;
                        if (below != 0) {
                            state = -897645243;
                        } else {
                            state = 1251644638;
                        }
                        if (below != 0) {
                            state = -1469476344;
                        }
                        continue;
                    }
                case 1758587480:
                    {
                        int length = buffer.length;
                        int negRemainder = 0 - remainder;
                        // The NaN comparison always gives 1, so flag is never cleared here and
                        // state becomes the first choice.
                        double value = (byte) keyBuffer[(length | negRemainder)
                                - (~negRemainder & 0x310b7971 & length) + ((0x310b7971 | negRemainder) & length)];
                        if ((value < Double.NaN ? -1 : value == Double.NaN ? 0 : 1) <= -1) {
                            flag = 0;
                        }
                        if (flag != 0) {
                            state = -1057239115;
                        } else {
                            state = -897645243;
                        }
                        index = remainder;
                        continue;
                    }
                case 2013813686:
                    {
                        // A length divisible by four has no trailing bytes, and a remainder of 0
                        // takes the continue branch.
                        remainder = buffer.length % 4;
                        long lhs = remainder;
                        long rhs = 1;
                        int below = (lhs < rhs ? -1 : lhs == rhs ? 0 : 1) >>> 31 & 1;
                        state = below != 0 ? 2100390411 : -897645243;
                        if (below != 0) {
                            continue;
                        }
                        break;
                    }
                default:
                    state = -897645243;
                    continue;
            }
            // Reached only by a break inside the switch.
            state = -2079636786;
        }
    }

    /**
     * setEnabled receives the path result before verifyNative runs, and verifyNative may call
     * report on its own. The third CheckFlags argument is always true.
     */
    public final CheckFlags performChecks(Context context) {
        final boolean hasSuspicious = hasSuspiciousPath();
        setEnabled(hasSuspicious);
        final boolean nativeOk = verifyNative(context);
        return new CheckFlags(hasSuspicious, nativeOk, true);
    }
}
