/*
 * Produces a cryptogram string for an app hash by passing a stored public key, its key id and a
 * checksummed, XOR-masked JSON form of a config payload to native code. getInstance creates a
 * single shared generator, and the first call's arguments are the ones kept. awaitCryptogram
 * blocks on a one-count latch, which other code releases through getReadyLatch, and only then
 * calls buildCryptogram. convert calls buildCryptogram directly without waiting and flattens the
 * result to a string or null. Every error message and the error prefix come from byte buffers
 * decoded in place by decryptBuffer before they become strings.
 */
package unnamed;

import android.content.Context;

import com.zallador.talsec_security.security.api.CryptogramResult;
import com.zallador.talsec_security.security.api.TalsecWarning;

import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;

/**
 * Implementing StringConverter lets any holder of that interface get a cryptogram, or null,
 * through convert.
 */
public class CryptogramGenerator implements StringConverter {
    /**
     * Volatile is required by the double-checked locking in getInstance, so another thread never
     * sees a reference to a partly constructed object.
     */
    public static volatile CryptogramGenerator instance;
    /**
     * Shared by every instance and read cyclically by xorWithKey, so its length sets how often the
     * mask repeats.
     */
    public static final byte[] xorKey = new byte[]{};
    public final AppConfig settings;
    public final Context context;
    public final ConfigPayload dataSource;
    /**
     * Created with a count of one, so a single countDown by initialization code releases every
     * current and future awaitCryptogram call; a CountDownLatch never resets.
     */
    public final CountDownLatch readyLatch;

    /**
     * Only stores the given references; the latch is the one object created here.
     */
    public CryptogramGenerator(Context context, AppConfig settings, ConfigPayload dataSource) {
        this.settings = settings;
        this.context = context;
        this.dataSource = dataSource;
        this.readyLatch = new CountDownLatch(1);
    }

    /**
     * The value fits in the low 32 bits of the long, from 0 to 2^32-1. For example, the standard
     * check input "123456789" gives 0xCBF43926.
     */
    public static long computeCrc32(byte[] data) {
        CRC32 crc32 = new CRC32();
        crc32.update(data);
        return crc32.getValue();
    }

    /**
     * Returns a new array of the same length and leaves the input untouched. Byte i is XORed with
     * key byte i mod key length, so with 5 input bytes and a 2-byte key the key indices run
     * 0,1,0,1,0. Applying it twice restores the input.
     */
    public static byte[] xorWithKey(byte[] input) {
        byte[] out = new byte[input.length];
        for (int i = 0; i < input.length; i++) {
            out[i] = (byte) (input[i] ^ xorKey[i % xorKey.length]);
        }
        return out;
    }

    /**
     * Checks the grace period, waits up to 120 seconds for initialization to complete,
     * then builds the cryptogram.
     * - Returns CryptogramResult.Error if initialization did not complete in time or the wait was interrupted.
     */
    public CryptogramResult awaitCryptogram(String appHash) {
        // The grace-period check runs before the wait, so it still happens when the wait later
        // times out.
        TalsecWarning.INSTANCE.checkGracePeriod(this.settings.getTimeInfo().getLimits());

        try {
            // Returns true as soon as the count reaches zero, or at once if it already has; false
            // means 120 seconds passed first.
            final boolean signaled = readyLatch.await(120, TimeUnit.SECONDS);
            if (!signaled) {
                byte[] encodedMsg = new byte[]{};
                decryptBuffer(encodedMsg, new byte[]{});
                String msg = new String(encodedMsg, StandardCharsets.UTF_8).intern();
                return new CryptogramResult.Error(msg);
            }
        } catch (InterruptedException ignored) {
            byte[] encodedMsg = new byte[]{};
            decryptBuffer(encodedMsg, new byte[]{});
            String msg = new String(encodedMsg, StandardCharsets.UTF_8).intern();
            return new CryptogramResult.Error(msg);
        }

        // Reached only after the latch was released within the time limit.
        return buildCryptogram(appHash);
    }

    /**
     * Initialization code must count this latch down once it is done, or every awaitCryptogram
     * call waits the full 120 seconds and returns an Error.
     */
    public CountDownLatch getReadyLatch() {
        return this.readyLatch;
    }

    /**
     * Builds the data-source checksum and calls into native code.
     * - Returns CryptogramResult.Error if the key or key id is missing.
     * - Returns CryptogramResult.Error if the native call returns null or an error-tagged string.
     * - Otherwise CryptogramResult.Success with the cryptogram.
     */
    public CryptogramResult buildCryptogram(String appHash) {
        // The cast requires the editor to be a ConfigStore2.EditorView; any other type throws
        // ClassCastException here.
        ConfigStore2.EditorView v = (ConfigStore2.EditorView) settings.getEditor();
        final Key publicKeyObj = v.getPublicKey();
        final String keyId = v.getKeyId();

        // Both values must be present. If either is null, control skips to the final Error return.
        if (publicKeyObj != null && keyId != null) {
            // Build the data-source JSON
            String dsJson = "";
            // Any exception from serialization is swallowed and leaves the empty default, so
            // native code is still called when the payload could not be serialized.
            try {
                dsJson = dataSource.toJson(this.settings.getTimeInfo().getLimits()).toString();
            } catch (Exception ignored) {
            }
            final byte[] dsBytes = dsJson.getBytes(StandardCharsets.UTF_8);
            // The checksum is taken over the plain JSON bytes, before the XOR masking below.
            final long crc = computeCrc32(dsBytes);

            final byte[] publicKeyBytes = publicKeyObj.getEncoded();
            // appHash must not be null, or getBytes throws NullPointerException.
            final byte[] appHashBytes = appHash.getBytes(StandardCharsets.UTF_8);
            byte[] xored = xorWithKey(dsBytes);

            // Call native method
            final String cryptogram = NativeBridge.invokeNative(this.context, publicKeyBytes, keyId, appHashBytes, xored, crc);

            if (cryptogram == null) {
                byte[] encodedMsg = new byte[]{};
                decryptBuffer(encodedMsg, new byte[]{});
                String msg = new String(encodedMsg, StandardCharsets.UTF_8).intern();
                return new CryptogramResult.Error(msg);
            }
            // The prefix text is decoded in place, and a native result that starts with it is
            // returned as an Error carrying the whole native string as its message.
            byte[] encodedMsg = new byte[]{};
            decryptBuffer(encodedMsg, new byte[]{});
            if (cryptogram.startsWith(new String(encodedMsg, StandardCharsets.UTF_8).intern())) {
                return new CryptogramResult.Error(cryptogram);
            }
            return new CryptogramResult.Success(cryptogram);
        }

        // Reached only when the public key or key id is missing.
        byte[] encodedMsg = new byte[]{};
        decryptBuffer(encodedMsg, new byte[]{});
        String msg = new String(encodedMsg, StandardCharsets.UTF_8).intern();
        return new CryptogramResult.Error(msg);
    }


    @Override
    public String convert(String appHash) {
        // Unlike awaitCryptogram, this does not wait on the latch, so it can run before
        // initialization has signaled.
        CryptogramResult res = buildCryptogram(appHash);
        if (res instanceof CryptogramResult.Success) {
            return ((CryptogramResult.Success) res).getCryptogram();
        }
        // Any Error, and any other result type, makes convert return null; the error message is
        // not passed back to the caller.
        if (res instanceof CryptogramResult.Error) {
            byte[] encodedMsg1 = new byte[]{};
            decryptBuffer(encodedMsg1, new byte[]{});
            String msg1 = new String(encodedMsg1, StandardCharsets.UTF_8).intern();
            byte[] encodedMsg2 = new byte[]{};
            decryptBuffer(encodedMsg2, new byte[]{});
            String msg2 = new String(encodedMsg2, StandardCharsets.UTF_8).intern();
            ((CryptogramResult.Error) res).getErrorMsg();
            return null;
        } else {
            byte[] encodedMsg1 = new byte[]{};
            decryptBuffer(encodedMsg1, new byte[]{});
            String msg1 = new String(encodedMsg1, StandardCharsets.UTF_8).intern();
            byte[] encodedMsg2 = new byte[]{};
            decryptBuffer(encodedMsg2, new byte[]{});
            String msg2 = new String(encodedMsg2, StandardCharsets.UTF_8).intern();
            return null;
        }
    }

    /**
     * Static factory with double-checked locking for thread safety.
     */
    public static CryptogramGenerator getInstance(Context context, AppConfig settings, ConfigPayload dataSource) {
        // After the first call creates the instance, later calls return it and ignore their
        // arguments.
        if (instance == null) {
            synchronized (CryptogramGenerator.class) {
                if (instance == null) {
                    instance = new CryptogramGenerator(context, settings, dataSource);
                }
            }
        }
        return instance;
    }

    /**
     * Decodes {@code buf} in place using {@code keyBuf}; the key buffer is modified as well.
     */
    public static void decryptBuffer(byte[] buf, byte[] keyBuf) {
        // key and data stay null until the step that assigns keyBuf and buf to them, so no block
        // or tail step may run before that step.
        byte[] source = buf;
        byte[] key = null;
        int remainder = 0;
        int offset = 0;
        int tailIndex = 0;
        int state = 1180709023;
        byte[] data = null;
        while (true) {
            // These lines map state to a case label, so changing any constant here or in a case's
            // next state changes which step runs.
            int stateHigh = (state & 0x1000000) * (state | 0x1000000) + (state & 0xfeffffff) * (~state & 0x1000000);
            int stateShifted = state >>> 8;
            int flag = 1;
            int stateMixed = IntMixer.mix(stateShifted, stateHigh, 1, -1 - stateShifted | -1 - stateHigh);
            int stateAdjusted = (stateMixed ^ 0xf3f8baed) + (stateMixed & 0xf3f8baed) * 2;
            switch (stateAdjusted - 814310662 - (stateAdjusted & 0xcf769afa) * 2) {
                case -2000520841:
                    {
                        int length = data.length;
                        // 0 - (0 - remainder) is just remainder. The identity (a & ~b) * 2 - (a ^
                        // b) = a - b makes the index data.length - remainder.
                        int index = 0 - (0 - remainder);
                        double value = key[(length & ~index) * 2 - (length ^ index)];
                        // Every ordered comparison with NaN is false, so the ternary gives 1, the
                        // test fails, flag stays 1 and the next state is 1565752577.
                        if ((value < Double.NaN ? -1 : value == Double.NaN ? 0 : 1) <= -1) {
                            flag = 0;
                        }
                        state = flag != 0 ? 1565752577 : 1621215041;
                        if (flag == 0) {
                            state = -1164716566;
                        }
                        tailIndex = remainder;
                        continue;
                    }
                case -870579640:
                    {
                        // Combine four key bytes and four data bytes into words and store the result little-endian
                        int index3 = offset - 1 - (offset | 0xfffffffc);
                        byte keyByte3 = key[index3];
                        int keyPart3 = (keyByte3 & 0x1000000) * (keyByte3 | 0x1000000) + (keyByte3 & 0xfeffffff) * (~keyByte3 & 0x1000000);
                        int index2 = offset + 3 + (-1 - offset | 0xfffffffd);
                        int keyByte2 = key[index2] & 0xff;
                        int keyPart2 = keyByte2 * (~keyByte2 & 0x10000);
                        // keyHigh, and dataHigh below, merge the upper two bytes of each word. The
                        // lower bytes are then added in so that each four-byte group becomes one
                        // int.
                        int keyHigh = ~((0xb46b5cf6 | ~keyPart2 | keyPart3) - (keyPart2 & 0xb46b5cf6 | keyPart3));
                        int index1 = IndexMixer.mix(0xf821c5cc & offset, offset, 1, 0xf821c5cd & offset);
                        int keyByte1 = key[index1] & 0xff;
                        int keyPart1 = keyByte1 * (~keyByte1 & 0x100);
                        int keyByte0 = key[offset] & 0xff;
                        int keyWord = (keyPart1 + keyHigh - (keyPart1 & keyHigh) & ~keyByte0) + keyByte0;
                        byte dataByte3 = data[index3];
                        int dataPart3 = (dataByte3 & 0x1000000) * (dataByte3 | 0x1000000) + (0xfeffffff & dataByte3) * (~dataByte3 & 0x1000000);
                        int dataByte2 = data[index2] & 0xff;
                        int dataPart2 = dataByte2 * (~dataByte2 & 0x10000);
                        int dataHigh = ~((dataPart3 | (~dataPart2 | 0xaf2f3113)) - (dataPart2 & 0xaf2f3113 | dataPart3));
                        int dataByte1 = data[index1] & 0xff;
                        int dataPart1 = dataByte1 * (~dataByte1 & 0x100);
                        int dataMid = IntMixer.mix(dataPart1, dataHigh, 1, -1 - dataPart1 | -1 - dataHigh);
                        int dataWord = dataMid - 1 - (~(data[offset] & 0xff) | dataMid);
                        double keyValue = keyWord;
                        // The NaN comparison gives 1, and 1 >>> 31 is 0, so keyWord is shifted by
                        // zero and stays unchanged.
                        int shiftedKey = keyWord << ((keyValue < Double.NaN ? -1 : keyValue == Double.NaN ? 0 : 1) >>> 31);
                        // (a ^ c) + (a & c) * 2 equals a + c, so this adds the constant to the key
                        // word.
                        int maskedKey = (shiftedKey ^ 0xe715d017) + (shiftedKey & 0xe715d017) * 2;
                        // a + b - (a & b) * 2 equals a ^ b, so the data word is XORed with the
                        // masked key word.
                        int result = maskedKey + dataWord - (maskedKey & dataWord) * 2;
                        data[offset] = (byte) result;
                        data[index1] = (byte) (result >>> 8);
                        data[index2] = (byte) (result >>> 16);
                        data[index3] = (byte) (result >>> 24);
                        // (a ^ 4) + (a & 4) * 2 equals a + 4, moving to the next block; for
                        // example, offset 8 becomes 12.
                        offset = (offset ^ 4) + (offset & 4) * 2;
                        int length = data.length;
                        int lengthMix = LengthMixer.mix(data.length, 4, 0, 0);
                        long current = offset;
                        // The same subtraction identity makes the limit data.length minus the
                        // LengthMixer result. The block step repeats while the offset is below
                        // this limit.
                        long limit = (length & ~lengthMix) * 2 - (length ^ lengthMix);
                        if (((current < limit ? -1 : current == limit ? 0 : 1) >>> 31 & 1) != 0) {
                            state = 1910359311;
                            continue;
                        }
                        break;
                    }
                case -97532338:
                    {
                        // remainder counts the trailing bytes outside whole blocks, from 0 to 3.
                        // The branch below depends on whether that count is below 1.
                        remainder = data.length % 4;
                        long current = remainder;
                        long limit = 1;
                        int below = (current < limit ? -1 : current == limit ? 0 : 1) >>> 31 & 1;
                        state = below != 0 ? 986083301 : 1621215041;
                        if (below != 0) {
                            continue;
                        }
                        state = -1138188205;
                        continue;
                    }
                case 298177592:
                    {
                        int length = data.length;
                        int negTail = 0 - tailIndex;
                        // keyIndex and the index of the second key byte come from helper mixers
                        // over data.length and tailIndex.
                        int keyIndex = OffsetMixer.mix(0, length & 2 | MaskMixer.mix(negTail, -4, 1, length), negTail * 3, 1);
                        byte current = key[keyIndex];
                        int length1 = data.length;
                        int tail = 0 - negTail;
                        int combined = tail | length1;
                        byte other = key[TailMixer.mix(tail, 2, combined, length1 ^ tail ^ combined)];
                        // (a ^ b) + 2 * (a & b) equals a + b, so this key byte gains the other key
                        // byte, wrapping modulo 256.
                        key[keyIndex] = (byte) ((byte) (other ^ current) + (byte) ((byte) 2 * (byte) (other & current)));
                        state = 1565752577;
                        continue;
                    }
                case 373627814:
                    return;
                case 975213712:
                    {
                        // Decode one byte of the trailing partial block
                        int length = data.length;
                        int negTail = 0 - tailIndex;
                        int length1 = data.length;
                        int inverted = ~negTail;
                        byte dataByte = data[(length1 | negTail) - (0xd8e528c6 & inverted & length1) + ((0xd8e528c6 | negTail) & length1)];
                        int length2 = data.length;
                        // The stored byte is (k - d) + 2 * (~k & d), which equals k ^ d, so each
                        // trailing data byte is XORed with one key byte.
                        byte keyByte = key[(length2 ^ inverted) + (length2 | negTail) * 2 + 1];
                        data[(length | negTail) * 2 - (length ^ negTail)] = (byte) ((byte) (keyByte - dataByte)
                                + (byte) ((byte) 2 * (byte) (~keyByte & dataByte)));
                        // ~t + 2t equals t - 1, so remainder becomes one less than tailIndex. The
                        // next step is chosen by whether tailIndex is below 2.
                        remainder = ~tailIndex + tailIndex * 2;
                        long current = tailIndex;
                        long limit = 2;
                        int below = (current < limit ? -1 : current == limit ? 0 : 1) >>> 31 & 1;
                        state = below != 0 ? 986083301 : 1621215041;
                        if (below != 0) {
                            continue;
                        }
                        state = -1138188205;
                        continue;
                    }
                case 1548321255:
                    {
                        int length = buf.length;
                        int tail = 0 - (0 - buf.length % 4);
                        // (a & ~b) - (~a & b) equals a - b, the length rounded down to whole
                        // blocks. For a length of 10 the tail is 2 and this gives 8 > 0, so the
                        // block step runs; a length of 3 gives 0 and skips it.
                        if ((length & ~tail) - (~length & tail) <= 0) {
                            flag = 0;
                        }
                        if (flag != 0) {
                            state = 1910359311;
                        } else {
                            state = 1621215041;
                        }
                        // The aliases are filled and the offset reset here, before any step that
                        // indexes key or data.
                        key = keyBuf;
                        data = source;
                        offset = 0;
                        continue;
                    }
                default:
                    break;
            }
            // A step that leaves the switch through a break, and any label with no case, set this
            // state before the next pass.
            state = 1621215041;
        }
    }
}
