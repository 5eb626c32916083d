/*
 * Runs shell commands and reflective static calls and reduces what they return to one value.
 * execCommand starts a process through Runtime.exec and hands back its standard output;
 * readCommandOutput passes that stream to readFirstToken, which splits it on a delimiter produced
 * by decodeBuffer and returns the first trimmed token; runCommandSafely wraps that chain and turns
 * any exception into null. invokeStaticIntMethod loads a class and method whose names also come
 * from decodeBuffer and parses the returned String as an int. decodeBuffer repeats the in-place
 * routine of RemoteConfigRefresher.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.NoSuchElementException;
import java.util.Scanner;

public class ShellUtil {

    /**
     * Returns null when no stream is available; an IOException from starting the process reaches
     * the caller.
     */
    public static String readCommandOutput(final String cmd) throws IOException {
        InputStream stdout = execCommand(cmd);
        if (stdout != null) {
            // Only the first token is read; nothing here waits for the process or closes its
            // stream.
            return readFirstToken(stdout);
        }
        return null;
    }

    /**
     * Returns null when the output holds no token, such as an empty stream, because next() then
     * throws NoSuchElementException; other exceptions still propagate.
     */
    public static String readFirstToken(final InputStream stdout) {
        try {
            Scanner s = new Scanner(stdout);
            // These two bytes are rewritten in place before being read as UTF-8, so the delimiter
            // is their decoded form rather than these values.
            byte[] delimiter = {-23, -3};
            decodeBuffer(delimiter, new byte[]{});
            Charset charset = StandardCharsets.UTF_8;
            // useDelimiter treats the string as a regular expression; trim then strips leading and
            // trailing whitespace from the token.
            return s.useDelimiter(new String(delimiter, charset).intern()).next().trim();
        } catch (NoSuchElementException e) {
            return null;
        }
    }

    /**
     * Any exception, from starting the process or from reading it, becomes null, the same value
     * returned for empty output.
     */
    public static String runCommandSafely(String cmd) {
        try {
            return readCommandOutput(cmd);
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Returns 0 when the call fails, when it returns null and when the result is not numeric,
     * since Integer.parseInt's NumberFormatException is caught too; only a parsed String yields
     * another value.
     */
    public static Integer invokeStaticIntMethod(String param) {
        try {
            byte[] className = {};
            decodeBuffer(className, new byte[]{});
            Charset charset = StandardCharsets.UTF_8;
            // Class.forName throws when no class has the decoded name; that, like any failure in
            // getMethod or invoke, lands in the catch below.
            Class<?> clz = Class.forName(new String(className, charset).intern());
            byte[] methodName = {};
            decodeBuffer(methodName, new byte[]{});
            // invoke with a null target only works for a static method taking one String; the
            // result is cast to String, so any other return type raises a ClassCastException that
            // is also caught.
            String res = (String) clz.getMethod(new String(methodName, charset).intern(), String.class).invoke(null, param);
            if (res != null) {
                return Integer.parseInt(res);
            }
        } catch (Exception ignored) {
        }
        return 0;
    }

    /**
     * Runtime.exec splits cmd on whitespace into the program and its arguments, with no shell
     * parsing it; the returned stream is the process's standard output.
     */
    public static InputStream execCommand(final String cmd) throws IOException {
        Runtime runtime = Runtime.getRuntime();
        Process proc = runtime.exec(cmd);
        if (null == proc) {
            return null;
        }
        return proc.getInputStream();
    }

    /**
     * Decodes {@code buffer} in place with {@code key}, word by word and then the trailing bytes,
     * driven by a flattened state machine.
     */
    public static void decodeBuffer(byte[] buffer, byte[] key) {
        // Same steps as RemoteConfigRefresher.decodeBuffer, but public, so other classes can
        // decode byte arrays in place with it; key must cover every index the buffer has.
        byte[] input = buffer;
        byte[] data = null;
        // Each pass turns state into a step label through bit mixing and StateMath.mix, then
        // resets it to -1057239115 unless the case sets its own.
        int state = -585497720;
        int tailOffset = 0;
        int cursor = 0;
        int remainder = 0;
        byte[] keyData = null;
        loop:
        for (; ; ) {
            int stateHigh = (state & 0x1000000) * (state | 0x1000000) + (state & 0xfeffffff) * (~state & 0x1000000);
            int shifted = state >>> 8;
            int folded = ~((~shifted | 0xf1cb17fb | stateHigh) - (shifted & 0xf1cb17fb | stateHigh));
            int mixed = -1081514022 - (folded & 2 | -10362931 - folded);
            int step = StateMath.mix(mixed | 0xe67a7917, 2, mixed, -428181225);
            state = -1057239115;
            int flag = 1;
            switch (step) {
                // Trailing-byte step: both indices equal data.length - tailOffset, and 2*(k|d) - k
                // - d is k XOR d, so the byte is XORed with its key byte.
                case -1819084085: {
                    int length = data.length;
                    int negTail = 0 - tailOffset;
                    int dataLength = data.length;
                    int tail = 0 - negTail;
                    byte dataByte = data[(dataLength & ~tail) - (~dataLength & tail)];
                    int keyLength = data.length;
                    byte keyByte = keyData[(keyLength | negTail) - (0x9bfb9859 & ~negTail & keyLength) + ((negTail | 0x9bfb9859) & keyLength)];
                    data[(length | negTail) * 2 - (length ^ negTail)] = (byte) ((byte) ((byte) ((byte) 2 * (byte) (keyByte | dataByte))
                            - (byte) keyByte) - (byte) dataByte);
                    // Lowers the offset by one for tailOffset 1 to 3; for example tailOffset 2
                    // gives 4 - (3 | 2) = 1.
                    remainder = 4 - (5 - tailOffset | tailOffset & 2);
                    long current = tailOffset;
                    long limit = 2;
                    // Stops the trailing pass once tailOffset falls under 2; otherwise the state
                    // set after the switch takes over.
                    int below = (current < limit ? -1 : current == limit ? 0 : 1) >>> 31 & 1;
                    state = below != 0 ? 2100390411 : -897645243;
                    if (below != 0) {
                        continue loop;
                    }
                    break;
                }
                // The test value equals buffer.length rounded down to a multiple of 4, so length 7
                // gives 4 and length 2 gives 0, and 0 selects the no-word path.
                case -1350640889: {
                    int length = buffer.length;
                    int negRemainder = 0 - buffer.length % 4;
                    if ((length | negRemainder) - (0x3831aa16 & ~negRemainder & length) + ((negRemainder | 0x3831aa16) & length) <= 0) {
                        flag = 0;
                    }
                    state = flag != 0 ? -1469476344 : flag != 0 ? -897645243 : 1251644638;
                    keyData = key;
                    data = input;
                    cursor = 0;
                    continue loop;
                }
                // Updates a key byte at data.length - tailOffset from its own value, so the
                // caller's key array changes too.
                case -477594107: {
                    int length = data.length;
                    int negTail = 0 - tailOffset;
                    int keyIndex = (length | negTail) - (0xe14783f0 & ~negTail & length) + ((negTail | 0xe14783f0) & length);
                    byte keyByte = keyData[keyIndex];
                    int dataLength = data.length;
                    byte otherByte = keyData[(negTail | dataLength) * 2 - (dataLength ^ negTail)];
                    int negated = (byte) 0 - (byte) keyByte;
                    int combined = negated | otherByte;
                    keyData[keyIndex] = (byte) ((byte) ((byte) combined - (byte) ((byte) 2 * (byte) negated))
                            + (byte) (otherByte ^ negated ^ combined));
                    continue loop;
                }
                case 769572960:
                    return;
                // For a cursor that is a multiple of 4, the three indices below are cursor+1, +2
                // and +3; cursor 0 gives 1, 2 and 3.
                case 783648904: {
                    int index3 = cursor + 4 + (-1 - cursor | 0xfffffffc);
                    byte keyTop = (byte) keyData[index3];
                    int keyHigh = (keyTop & 0x1000000) * (keyTop | 0x1000000) + (keyTop & 0xfeffffff) * (~keyTop & 0x1000000);
                    int cursorBit = cursor & 2;
                    int index2 = cursor + 2 - cursorBit;
                    int keyByte2 = keyData[index2] & 0xff;
                    int keyShifted2 = keyByte2 * (~keyByte2 & 0x10000);
                    int keyUpper = ~((0x1bdaa809 | ~keyShifted2 | keyHigh) - (keyShifted2 & 0x1bdaa809 | keyHigh));
                    int index1 = cursor + 1 - (cursor & 1);
                    int keyByte1 = keyData[index1] & 0xff;
                    int keyShifted1 = keyByte1 * (~keyByte1 & 0x100);
                    int keyPartial = ~((keyUpper | (~keyShifted1 | 0x4f34c9ef)) - (keyShifted1 & 0x4f34c9ef | keyUpper));
                    int keyByte0 = keyData[cursor] & 0xff;
                    int keyWord = WordMath.join(keyPartial, keyByte0, 1, -1 - keyPartial | -1 - keyByte0);
                    byte dataTop = (byte) data[index3];
                    int dataHigh = (dataTop & 0x1000000) * (dataTop | 0x1000000) + (0xfeffffff & dataTop) * (~dataTop & 0x1000000);
                    int dataByte2 = data[index2] & 0xff;
                    int dataShifted2 = dataByte2 * (~dataByte2 & 0x10000);
                    int dataUpper = MaskMath.select(~dataHigh & 0x622bed86 & dataShifted2, dataShifted2, dataHigh, (0x622bed86 | dataHigh) & dataShifted2);
                    int dataByte1 = data[index1] & 0xff;
                    int dataShifted1 = dataByte1 * (~dataByte1 & 0x100);
                    int dataPartial = ~((dataUpper | (~dataShifted1 | 0x853f6546)) - (0x853f6546 & dataShifted1 | dataUpper));
                    int dataByte0 = data[cursor] & 0xff;
                    int dataWord = WordMath.join(dataPartial, dataByte0, 1, -1 - dataPartial | -1 - dataByte0);
                    double keyWordValue = keyWord;
                    // Comparing with NaN is always false, so the shift amount is 0 and shiftedKey
                    // equals keyWord.
                    int shiftedKey = keyWord << ((keyWordValue < Double.NaN ? -1 : keyWordValue == Double.NaN ? 0 : 1) >>> 31);
                    // Equals dataWord XOR shiftedKey, since a + b - 2*(a & b) is the XOR of a and
                    // b.
                    int result = shiftedKey + dataWord - (shiftedKey & dataWord) * 2;
                    data[cursor] = (byte) result;
                    data[index1] = (byte) (result >>> 8);
                    data[index2] = (byte) (result >>> 16);
                    data[index3] = (byte) (result >>> 24);
                    // Moves cursor forward by 4 when cursorBit is 0, as -11 - (-15 - cursor)
                    // simplifies to cursor + 4.
                    cursor = -11 - (-15 - cursor | cursorBit);
                    int length = data.length;
                    int tail = ModMath.offsetMod(data.length, 4, 0, 0);
                    long position = cursor;
                    // Works out to data.length minus the ModMath.offsetMod result; more stays 1
                    // while cursor is below it.
                    long end = (length & ~tail) * 2 - (length ^ tail);
                    int more = (position < end ? -1 : position == end ? 0 : 1) >>> 31 & 1;
                    if (more != 0) {
                        state = -897645243;
                    } else {
                        state = 1251644638;
                    }
                    if (more != 0) {
                        state = -1469476344;
                    }
                    continue loop;
                }
                // The NaN comparison always gives 1, so flag stays 1 and the next state is
                // -1057239115; tailOffset then starts at remainder.
                case 1758587480: {
                    int length = data.length;
                    int negRemainder = 0 - remainder;
                    double keyValue = (byte) keyData[(length | negRemainder) - (~negRemainder & 0x310b7971 & length)
                            + ((0x310b7971 | negRemainder) & length)];
                    if ((keyValue < Double.NaN ? -1 : keyValue == Double.NaN ? 0 : 1) <= -1) {
                        flag = 0;
                    }
                    if (flag != 0) {
                        state = -1057239115;
                    } else {
                        state = -897645243;
                    }
                    tailOffset = remainder;
                    continue loop;
                }
                // remainder counts bytes after the whole words, for example 2 for length 10; with
                // none left the state jumps straight to 2100390411.
                case 2013813686: {
                    remainder = data.length % 4;
                    long count = remainder;
                    long one = 1;
                    int none = (count < one ? -1 : count == one ? 0 : 1) >>> 31 & 1;
                    state = none != 0 ? 2100390411 : -897645243;
                    if (none != 0) {
                        continue loop;
                    }
                    break;
                }
                default:
                    state = -897645243;
                    continue loop;
            }
            // Only the trailing-byte and remainder steps break out of the switch, and this value
            // replaces the state either one set.
            state = -2079636786;
        }
    }
}
