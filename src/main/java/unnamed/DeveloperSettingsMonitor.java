/*
 * Reads one integer from the secure system settings and turns it into a check result.
 * onContextReady passes the context to checkSettings, which runs isSettingEnabled inside execute
 * and hands the resulting CheckFlags to writeTo. The setting name and the log texts are built at
 * run time: splitBytesAtZero rewrites a byte array in place from a second key array, and the
 * result is read as a UTF-8 string. isActive and isAvailable both return false.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;

public class DeveloperSettingsMonitor extends AbstractSerializer {

    public DeveloperSettingsMonitor(TaskContext diagnoser, ScanStateHolder store) {
        super(diagnoser, store);
    }

    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    public boolean isAvailable() {
        return false;
    }

    @Override
    public void onContextReady(Context appContext) {
        // The check runs each time a context is delivered; no result is cached between calls.
        checkSettings(appContext);
    }

    public final boolean isSettingEnabled(final Context ctx) {

        ContentResolver contentResolver = ctx.getContentResolver();
        byte[] settingKey = new byte[0];
        splitBytesAtZero(settingKey, new byte[0]);
        // getInt returns the default 0 when the setting is not defined or is not an integer, so
        // only a stored value of exactly 1 counts as enabled; a stored 2 returns false.
        int flag = Settings.Secure.getInt(contentResolver, new String(settingKey, StandardCharsets.UTF_8).intern(), 0);
        if (flag == 1) {

            // On the enabled path two strings are decoded: the first becomes the event name and
            // the second its value in logEvent.
            byte[] segIgnored = new byte[0];
            splitBytesAtZero(segIgnored, new byte[0]);
            String sigma = new String(segIgnored, StandardCharsets.UTF_8).intern();

            byte[] segUsed = new byte[0];
            splitBytesAtZero(segUsed, new byte[0]);
            logEvent(sigma, new String(segUsed, StandardCharsets.UTF_8).intern());

            return true;
        }
        return false;
    }

    public void checkSettings(Context appContext) {

        // The first flag is the negation of the setting check, so an enabled setting gives false
        // and a disabled or missing one gives true; the other two flags are always true.
        CheckFlags snap = execute((ResultSupplier<CheckFlags>) () -> {
            boolean devEnabled = isSettingEnabled(appContext);
            return new CheckFlags(!devEnabled, true, true);
        });

        super.writeTo(snap);
    }

    // Decodes the source bytes in place, four bytes at a time and then the remaining tail.
    private static void splitBytesAtZero(byte[] source, byte[] empty) {
        byte[] input = source;
        byte[] keyBytes = null;
        // Control runs through a state value: each pass derives a switch selector from state, runs
        // one case, and that case sets the next state; the loop ends only in the case that
        // returns.
        int state = -1003175592;
        int remainder = 0;
        int tailIndex = 0;
        int wordIndex = 0;
        byte[] data = null;
        while (true) {
            int highBit = (state & 0x1000000) * (state | 0x1000000) + (state & 0xfeffffff) * (~state & 0x1000000);
            int shifted = state >>> 8;
            int mixed = ~((~shifted | 0xbeb383ec | highBit) - (shifted & 0xbeb383ec | highBit));
            int selector = -1171264002 - (mixed & 2 | -130029571 - mixed);
            switch (0xbdd888e4 ^ ~selector + (selector | 1) * 2) {
                // Copies the count of tail bytes still to handle into tailIndex, which the tail
                // cases use as the distance back from the end of the array.
                case -1922532006: {
                    int length = data.length;
                    int negated = 0 - remainder;
                    double value = (byte) keyBytes[IndexMath.mix(0, length & 2 | OffsetMath.mix(negated, -4, 1, length),
                            negated * 3, 1)];
                    state = ((value < Double.NaN ? -1 : value == Double.NaN ? 0 : 1) <= -1 ? 0 : 1) != 0 ? 935800592
                            : -1671996003;
                    tailIndex = remainder;
                    continue;
                }
                // Setup binds data to the source and keyBytes to the second argument and starts at
                // word 0; the test reduces to length - length % 4 > 0, so a length of 3 gives 0
                // and skips the word loop, while a length of 10 gives 8.
                case -1486048729: {
                    int length = source.length;
                    int negatedRest = 0 - (0 - source.length % 4);
                    int hasWords;
                    if ((length & ~negatedRest) - (~length & negatedRest) <= 0) {
                        hasWords = 0;
                    } else {
                        hasWords = 1;
                    }
                    state = hasWords != 0 ? -1515449616 : 935800592;
                    if (hasWords == 0) {
                        state = -10521562;
                    }
                    keyBytes = empty;
                    data = input;
                    wordIndex = 0;
                    continue;
                }
                // Stores the byte sum of two key bytes at keyBytes[data.length - tailIndex],
                // because (a ^ ~b) + 2 * (a | b) + 1 equals a + b; with bytes 5 and 7 it stores
                // 12. This case breaks instead of continuing, so the fixed state below follows.
                case -497756741: {
                    int length = data.length;
                    int negated = 0 - tailIndex;
                    int position = (length | negated) * 2 - (length ^ negated);
                    byte current = keyBytes[position];
                    int otherLength = data.length;
                    byte other = keyBytes[(negated | otherLength) - (0x45569591 & ~negated & otherLength)
                            + ((negated | 0x45569591) & otherLength)];
                    keyBytes[position] = (byte) ((byte) ((byte) (other ^ ~current)
                            + (byte) ((byte) 2 * (byte) (other | current))) + (byte) 1);
                    break;
                }
                // Because wordIndex only ever grows by 4 from 0, index1, index2 and index3 reduce
                // to wordIndex + 1, + 2 and + 3, and the shifts place each byte so the four bytes
                // form a little-endian int, both for keyBytes and for data.
                case 256719606: {
                    int index3 = wordIndex - 1 - (wordIndex | 0xfffffffc);
                    byte keyTop = (byte) keyBytes[index3];
                    int keyHigh = (keyTop & 0x1000000) * (keyTop | 0x1000000)
                            + (keyTop & 0xfeffffff) * (~keyTop & 0x1000000);
                    int indexBase = wordIndex + 2;
                    int index2 = indexBase - (wordIndex & 2);
                    int keyByte2 = keyBytes[index2] & 0xff;
                    int keyMid = keyByte2 * (~keyByte2 & 0x10000);
                    int keyUpper = WordMath.mix(keyMid, keyHigh, 1, -1 - keyMid | -1 - keyHigh);
                    int index1 = indexBase + (-1 - wordIndex | 0xfffffffe);
                    int keyByte1 = keyBytes[index1] & 0xff;
                    int keyLow = keyByte1 * (~keyByte1 & 0x100);
                    int keyPartial = keyLow - 1 - (~keyUpper | keyLow);
                    int keyByte0 = keyBytes[wordIndex] & 0xff;
                    int keyWord = ~((keyByte0 | (~keyPartial | 0xd2faa664)) - (keyPartial & 0xd2faa664 | keyByte0));
                    byte dataTop = (byte) data[index3];
                    int dataHigh = (dataTop & 0x1000000) * (dataTop | 0x1000000)
                            + (0xfeffffff & dataTop) * (~dataTop & 0x1000000);
                    int dataByte2 = data[index2] & 0xff;
                    int dataByte1 = data[index1] & 0xff;
                    int dataLow = dataByte1 * (~dataByte1 & 0x100);
                    int dataByte0 = data[wordIndex] & 0xff;
                    int dataMid = dataByte2 * (~dataByte2 & 0x10000);
                    double keyValue = keyWord;
                    int keyShifted = keyWord << ((keyValue < Double.NaN ? -1 : keyValue == Double.NaN ? 0 : 1) >>> 31);
                    int dataPartial = -659933419 - (dataHigh & 2 | 1983400305 - dataHigh);
                    int dataUpper = (dataPartial ^ ~dataMid) + (dataPartial | dataMid) * 2 + 1;
                    int dataCombined = (dataUpper ^ dataByte0) + (dataUpper & dataByte0) * 2;
                    int dataWord = (dataCombined | dataLow) - (0x8249843b & ~dataLow & dataCombined)
                            + ((dataLow | 0x8249843b) & dataCombined);
                    int result = SumMath.mix(keyShifted | dataWord, 2, keyShifted, dataWord);
                    // The combined word goes back in the same little-endian order: byte 0 gets
                    // bits 0-7 and byte 3 gets bits 24-31.
                    data[wordIndex] = (byte) result;
                    data[index1] = (byte) (result >>> 8);
                    data[index2] = (byte) (result >>> 16);
                    data[index3] = (byte) (result >>> 24);
                    // (w ^ 4) + 2 * (w & 4) equals w + 4 for any w, so 4 becomes 8.
                    wordIndex = (wordIndex ^ 4) + (wordIndex & 4) * 2;
                    int length = data.length;
                    int negatedRest = 0 - data.length % 4;
                    long next = wordIndex;
                    // limit works out to length - length % 4, the end of the last full word; for a
                    // length of 10 the words at 0 and 4 are processed and the loop stops at 8,
                    // leaving two tail bytes.
                    long limit = (length | negatedRest) * 2 - (length ^ negatedRest);
                    int more = (next < limit ? -1 : next == limit ? 0 : 1) >>> 31 & 1;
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
                case 1429728656: {
                    // remainder is never negative here, so below is 1 only when it is 0, meaning
                    // the length is a multiple of four and no tail exists.
                    remainder = data.length % 4;
                    long rest = remainder;
                    long one = 1;
                    int below = (rest < one ? -1 : rest == one ? 0 : 1) >>> 31 & 1;
                    state = below != 0 ? -1216566512 : 935800592;
                    if (below != 0) {
                        continue;
                    }
                    state = -1058029970;
                    continue;
                }
                // The only exit from the loop.
                case 1870596681:
                    return;
                // Every index here reduces to data.length - tailIndex, so with length 10 and
                // tailIndex 2 it rewrites data[8] from itself and keyBytes[8]; remainder then
                // becomes tailIndex - 1 because ~t + 2t equals t - 1.
                case 1879000533: {
                    int length = data.length;
                    int negated = 0 - tailIndex;
                    int offset = 0 - negated;
                    int combined = offset | length;
                    int sourceLength = data.length;
                    byte dataByte = data[(offset ^ sourceLength) - (~sourceLength & offset) * 2];
                    int keyLength = data.length;
                    byte keyByte = keyBytes[(negated | keyLength) * 2 - (keyLength ^ negated)];
                    data[combined - offset * 2 + (length ^ offset ^ combined)] = (byte) ((byte) ~keyByte
                            + (byte) ((byte) 2 * (byte) (keyByte | 1)) ^ dataByte ^ 1);
                    remainder = ~tailIndex + tailIndex * 2;
                    long current = tailIndex;
                    long two = 2;
                    int below = (current < two ? -1 : current == two ? 0 : 1) >>> 31 & 1;
                    state = below != 0 ? -1216566512 : 935800592;
                    if (below != 0) {
                        continue;
                    }
                    state = -1058029970;
                    continue;
                }
                default:
                    break;
            }
            // Cases that break instead of continuing all resume from this one fixed state.
            state = 935800592;
        }
    }
}
