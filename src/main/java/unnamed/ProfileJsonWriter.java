/*
 * Serializes a DeviceSecurityInfo into an org.json JSONObject, and builds each JSON key at run
 * time by decoding a byte array against a key array with decode, then turning the result into an
 * interned UTF-8 String. The static initializer does this once for fourteen public constants,
 * while toJson repeats it for every key it writes, on fresh local arrays at each call. toJson
 * writes top-level values plus a nested object of patch and build state, and leaves out two
 * optional values when they are null. decode rewrites its data array in place through a state
 * loop: StateSelector.select chooses each step from a scrambled state, and the steps XOR whole
 * four-byte groups or handle trailing bytes one at a time.
 */
package unnamed;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 将设备信息转换为 JSON 结构。
 */
public class ProfileJsonWriter {

    /**
     * The fourteen constants are assigned only in the static block below, each from its own byte
     * array once decode has rewritten that array.
     */
    public static final String keyMetrics;
    public static final String keyLabel;
    public static final String keyTimestamp;
    public static final String keyVersion;
    public static final String keyIdentifier;
    public static final String keyStatus;
    public static final String keyModel;
    public static final String keyDevice;
    public static final String keyExtra;
    public static final String keyPatch;
    public static final String keyDetail;
    public static final String keyOwner;
    public static final String keyMessage;
    public static final String keyCategory;

    static {
        // 每个常量在使用前原地解码
        byte[] metricsBytes = {};
        // decode rewrites metricsBytes in place, so the String has to be built after this call for
        // the decoded bytes to be used.
        decode(metricsBytes, new byte[]{});
        Charset charset = StandardCharsets.UTF_8;
        // intern() makes the constant share one instance with any equal interned string.
        keyMetrics = new String(metricsBytes, charset).intern();
        byte[] labelBytes = {};
        decode(labelBytes,
                new byte[]{});
        keyLabel = new String(labelBytes, charset).intern();
        byte[] timestampBytes = {};
        decode(timestampBytes,
                new byte[]{});
        keyTimestamp = new String(timestampBytes, charset).intern();
        byte[] versionBytes = {};
        decode(versionBytes,
                new byte[]{});
        keyVersion = new String(versionBytes, charset).intern();
        byte[] identifierBytes = {};
        decode(identifierBytes, new byte[]{});
        keyIdentifier = new String(identifierBytes, charset).intern();
        byte[] statusBytes = {};
        decode(statusBytes, new byte[]{});
        keyStatus = new String(statusBytes, charset).intern();
        byte[] modelBytes = {};
        decode(modelBytes,
                new byte[]{});
        keyModel = new String(modelBytes, charset).intern();
        byte[] deviceBytes = {};
        decode(deviceBytes, new byte[]{});
        keyDevice = new String(deviceBytes, charset).intern();
        byte[] extraBytes = {};
        decode(extraBytes,
                new byte[]{});
        keyExtra = new String(extraBytes, charset).intern();
        byte[] patchBytes = {};
        decode(patchBytes,
                new byte[]{});
        keyPatch = new String(patchBytes, charset).intern();
        byte[] detailBytes = {};
        decode(detailBytes, new byte[]{});
        keyDetail = new String(detailBytes, charset).intern();
        byte[] ownerBytes = {};
        decode(ownerBytes, new byte[]{});
        keyOwner = new String(ownerBytes, charset).intern();
        byte[] messageBytes = {};
        decode(messageBytes, new byte[]{});
        keyMessage = new String(messageBytes, charset).intern();
        byte[] categoryBytes = {};
        decode(categoryBytes, new byte[]{});
        keyCategory = new String(categoryBytes, charset).intern();
    }

    /**
     * Reads the getters on info in a fixed order and builds a new JSONObject on each call; any
     * JSONException raised by put propagates to the caller.
     */
    public JSONObject toJson(DeviceSecurityInfo info) throws JSONException {
        JSONObject root = new JSONObject();
        byte[] statusKey = {};
        // Each key is decoded from a new local array, so no array is decoded twice.
        decode(statusKey, new byte[]{});
        Charset charset = StandardCharsets.UTF_8;
        root.put(new String(statusKey, charset).intern(), info.describeStatus());
        String biometrics = info.checkBiometricAuth();
        // When checkBiometricAuth returns null, the key is left out of the output entirely.
        if (biometrics != null) {
            byte[] biometricsKey = {};
            decode(biometricsKey, new byte[]{});
            root.put(new String(biometricsKey, charset).intern(), biometrics);
        }
        byte[] buildInfoKey = {};
        decode(buildInfoKey, new byte[]{});
        root.put(new String(buildInfoKey, charset).intern(), info.describeBuildInfo());
        byte[] adbKey = {};
        decode(adbKey, new byte[]{});
        root.put(new String(adbKey, charset).intern(), info.getAdbEnabled());
        byte[] deviceKey = {};
        decode(deviceKey,
                new byte[]{});
        root.put(new String(deviceKey, charset).intern(), info.getDevice());
        byte[] modelKey = {};
        decode(modelKey,
                new byte[]{});
        root.put(new String(modelKey, charset).intern(), info.getModel());
        // Collects six values, then gets attached to root under its own key once all of them are
        // set.
        JSONObject patchesJson = new JSONObject();
        byte[] patchKey = {};
        decode(patchKey,
                new byte[]{});
        patchesJson.put(new String(patchKey, charset).intern(), info.getPatch());
        byte[] buildNumberKey = {};
        decode(buildNumberKey, new byte[]{});
        patchesJson.put(new String(buildNumberKey, charset).intern(), info.getBuildNumber());
        byte[] cryptoStateKey = {};
        decode(cryptoStateKey, new byte[]{});
        patchesJson.put(new String(cryptoStateKey, charset).intern(), info.getCryptoState());
        byte[] bootPropertyKey = {};
        decode(bootPropertyKey,
                new byte[]{});
        patchesJson.put(new String(bootPropertyKey, charset).intern(), info.getBootProperty());
        byte[] reflectedStateKey = {};
        decode(reflectedStateKey,
                new byte[]{});
        patchesJson.put(new String(reflectedStateKey, charset).intern(), info.getReflectedState());
        byte[] reflectedFlagKey = {};
        decode(reflectedFlagKey,
                new byte[]{});
        patchesJson.put(new String(reflectedFlagKey, charset).intern(), info.getReflectedFlag());
        byte[] patchesKey = {};
        decode(patchesKey, new byte[]{});
        root.put(new String(patchesKey, charset).intern(), patchesJson);
        String securityPatch = info.getSecurityPatch();
        // Same optional handling as for biometrics: a null security patch leaves the key out.
        if (securityPatch != null) {
            byte[] securityPatchKey = {};
            decode(securityPatchKey, new byte[]{});
            root.put(new String(securityPatchKey, charset).intern(), securityPatch);
        }
        return root;
    }

    /**
     * 用 key 原地解码 data（状态机形式的流程）。
     */
    public static void decode(byte[] data, byte[] key) {
        // input aliases data, and target takes input later, so every write through target changes
        // the caller's array.
        byte[] input = data;
        byte[] target = null;
        // Each pass mixes this state bit by bit and passes it to StateSelector.select, whose
        // result picks the case, so the case constants cannot be matched against the state values
        // by eye.
        int state = -585497720;
        int tailPos = 0;
        int offset = 0;
        int tailOffset = 0;
        byte[] keyStream = null;
        // The loop ends only at the return in case 769572960.
        while (true) {
            int stateHigh = (state & 0x1000000) * (state | 0x1000000) + (state & 0xfeffffff) * (~state & 0x1000000);
            int shifted = state >>> 8;
            int mixedState = ~((~shifted | 0xf1cb17fb | stateHigh) - (shifted & 0xf1cb17fb | stateHigh));
            int selector = -1081514022 - (mixedState & 2 | -10362931 - mixedState);
            int next = StateSelector.select(selector | 0xe67a7917, 2, selector, -428181225);
            // state and flag are reset on every pass, so a case that assigns no state, such as the
            // key-doubling case, leaves -1057239115 for the next pass.
            state = -1057239115;
            int flag = 1;
            switch (next) {
                case -1819084085:
                    {
                        // 处理末尾不足 4 字节的部分
                        int targetLength = target.length;
                        // With negTail = -tailPos and posTail = tailPos, the index expressions
                        // reduce to length - tailPos; for example, length 10 and tailPos 2 give
                        // index 8.
                        int negTail = 0 - tailPos;
                        int sourceLength = target.length;
                        int posTail = 0 - negTail;
                        byte current = target[(sourceLength & ~posTail) - (~sourceLength & posTail)];
                        int keyLength = target.length;
                        byte keyByte = keyStream[(keyLength | negTail) - (0x9bfb9859 & ~negTail & keyLength) + ((negTail | 0x9bfb9859) & keyLength)];
                        // 2*(k|c) - k - c equals k ^ c, so this XORs the target byte with the key
                        // byte at the same index.
                        target[(targetLength | negTail) * 2 - (targetLength ^ negTail)] = (byte) ((byte) ((byte) ((byte) 2 * (byte) (keyByte | current))
                                - (byte) keyByte) - (byte) current);
                        // Precedence gives (5 - tailPos) | (tailPos & 2); tailPos 3 gives 2, 2
                        // gives 1 and 1 gives 0, so tailOffset = tailPos - 1.
                        tailOffset = 4 - (5 - tailPos | tailPos & 2);
                        long tailPosLong = tailPos;
                        long limit = 2;
                        // The sign bit of the three-way comparison makes below 1 exactly when
                        // tailPos < 2.
                        int below = (tailPosLong < limit ? -1 : tailPosLong == limit ? 0 : 1) >>> 31 & 1;
                        state = below != 0 ? 2100390411 : -897645243;
                        if (below != 0) {
                            continue;
                        }
                        // On this path, the state is replaced by -2079636786 after the switch.
                        break;
                    }
                case -1350640889:
                    {
                        int dataLength = data.length;
                        int negRemainder = 0 - data.length % 4;
                        // The expression reduces to data.length - data.length % 4, the number of
                        // bytes in whole four-byte groups; length 10 gives 8, while length 3 gives
                        // 0 and clears flag.
                        if ((dataLength | negRemainder) - (0x3831aa16 & ~negRemainder & dataLength) + ((negRemainder | 0x3831aa16) & dataLength) <= 0) {
                            flag = 0;
                        }
                        // The inner ternary runs only when flag is 0, so the choice is -1469476344
                        // for a nonzero flag and 1251644638 otherwise.
                        state = flag != 0 ? -1469476344 : flag != 0 ? -897645243 : 1251644638;
                        // Other cases read keyStream and target, so they would throw
                        // NullPointerException if they ran before this assignment.
                        keyStream = key;
                        target = input;
                        offset = 0;
                        continue;
                    }
                case -477594107:
                    {
                        int targetLength = target.length;
                        int negTail = 0 - tailPos;
                        // By the same identity, keyIndex is length - tailPos.
                        int keyIndex = (targetLength | negTail) - (0xe14783f0 & ~negTail & targetLength) + ((negTail | 0xe14783f0) & targetLength);
                        byte keyByte = keyStream[keyIndex];
                        int otherLength = target.length;
                        byte otherByte = keyStream[(negTail | otherLength) * 2 - (otherLength ^ negTail)];
                        int negated = (byte) 0 - (byte) keyByte;
                        int merged = negated | otherByte;
                        // otherByte comes from the same index as keyByte, so this reduces to
                        // doubling keyByte modulo 256: 3 becomes 6 and 0x90 becomes 0x20. The
                        // caller's key array is modified in place.
                        keyStream[keyIndex] = (byte) ((byte) ((byte) merged - (byte) ((byte) 2 * (byte) negated))
                                + (byte) (otherByte ^ negated ^ merged));
                        continue;
                    }
                case 769572960:
                    // This is the loop's only return.
                    return;
                case 783648904:
                    {
                        // 以 4 字节为一组解码
                        int index3 = offset + 4 + (-1 - offset | 0xfffffffc);
                        byte keyTop = (byte) keyStream[index3];
                        int keyHigh = (keyTop & 0x1000000) * (keyTop | 0x1000000) + (keyTop & 0xfeffffff) * (~keyTop & 0x1000000);
                        int offsetBit = offset & 2;
                        int index2 = offset + 2 - offsetBit;
                        int keyByte2 = keyStream[index2] & 0xff;
                        int keyShifted2 = keyByte2 * (~keyByte2 & 0x10000);
                        int keyUpper = ~((0x1bdaa809 | ~keyShifted2 | keyHigh) - (keyShifted2 & 0x1bdaa809 | keyHigh));
                        int index1 = offset + 1 - (offset & 1);
                        int keyByte1 = keyStream[index1] & 0xff;
                        int keyShifted1 = keyByte1 * (~keyByte1 & 0x100);
                        int keyPartial = ~((keyUpper | (~keyShifted1 | 0x4f34c9ef)) - (keyShifted1 & 0x4f34c9ef | keyUpper));
                        int keyByte0 = keyStream[offset] & 0xff;
                        // Key bytes offset through index3 are gathered into one word, with index3
                        // read as the top byte.
                        int keyWord = WordCombiner.combine(keyPartial, keyByte0, 1, -1 - keyPartial | -1 - keyByte0);
                        byte dataTop = (byte) target[index3];
                        int dataHigh = (dataTop & 0x1000000) * (dataTop | 0x1000000) + (0xfeffffff & dataTop) * (~dataTop & 0x1000000);
                        int dataByte2 = target[index2] & 0xff;
                        int dataShifted2 = dataByte2 * (~dataByte2 & 0x10000);
                        int dataUpper = ByteCombiner.combine(~dataHigh & 0x622bed86 & dataShifted2, dataShifted2, dataHigh, (0x622bed86 | dataHigh) & dataShifted2);
                        int dataByte1 = target[index1] & 0xff;
                        int dataShifted1 = dataByte1 * (~dataByte1 & 0x100);
                        int dataPartial = ~((dataUpper | (~dataShifted1 | 0x853f6546)) - (0x853f6546 & dataShifted1 | dataUpper));
                        int dataByte0 = target[offset] & 0xff;
                        int dataWord = WordCombiner.combine(dataPartial, dataByte0, 1, -1 - dataPartial | -1 - dataByte0);
                        double keyWordValue = keyWord;
                        // Every comparison with NaN is false, so the three-way test yields 1, the
                        // >>> 31 yields 0, and shiftedKey equals keyWord.
                        int shiftedKey = keyWord << ((keyWordValue < Double.NaN ? -1 : keyWordValue == Double.NaN ? 0 : 1) >>> 31);
                        // a + b - 2(a & b) equals a ^ b, so mixed is the data word XOR the key
                        // word.
                        int mixed = shiftedKey + dataWord - (shiftedKey & dataWord) * 2;
                        // The word is written back little-endian: the low byte goes to offset and
                        // the top byte to index3.
                        target[offset] = (byte) mixed;
                        target[index1] = (byte) (mixed >>> 8);
                        target[index2] = (byte) (mixed >>> 16);
                        target[index3] = (byte) (mixed >>> 24);
                        // offsetBit is 0 for multiples of 4, giving -11 - (-15 - offset) = offset
                        // + 4; offset 8 becomes 12.
                        offset = -11 - (-15 - offset | offsetBit);
                        int targetLength = target.length;
                        int remainder = LengthMixer.mix(target.length, 4, 0, 0);
                        long offsetLong = offset;
                        // (a & ~b)*2 - (a ^ b) equals a - b, so wholeLength is the length minus
                        // the value from LengthMixer.mix.
                        long wholeLength = (targetLength & ~remainder) * 2 - (targetLength ^ remainder);
                        int more = (offsetLong < wholeLength ? -1 : offsetLong == wholeLength ? 0 : 1) >>> 31 & 1;
                        if (more != 0) {
                            state = -897645243;
                        } else {
                            state = 1251644638;
                        }
                        // This test overrides the one above: while offset < wholeLength the state
                        // becomes -1469476344, and otherwise it stays 1251644638.
                        if (more != 0) {
                            state = -1469476344;
                        }
                        continue;
                    }
                case 1758587480:
                    {
                        int targetLength = target.length;
                        int negTail = 0 - tailOffset;
                        // The index reduces to length - tailOffset.
                        double keyValue = (byte) keyStream[(targetLength | negTail) - (~negTail & 0x310b7971 & targetLength)
                                + ((0x310b7971 | negTail) & targetLength)];
                        // The NaN comparison yields 1, so this test never clears flag and the
                        // state becomes -1057239115.
                        if ((keyValue < Double.NaN ? -1 : keyValue == Double.NaN ? 0 : 1) <= -1) {
                            flag = 0;
                        }
                        if (flag != 0) {
                            state = -1057239115;
                        } else {
                            state = -897645243;
                        }
                        // Later tail steps take their position from tailPos.
                        tailPos = tailOffset;
                        continue;
                    }
                case 2013813686:
                    {
                        // Counts the bytes past the last whole group; length 10 gives 2.
                        tailOffset = target.length % 4;
                        long tailLong = tailOffset;
                        long one = 1;
                        // below is 1 only when tailOffset is 0, that is, when the length has no
                        // partial group.
                        int below = (tailLong < one ? -1 : tailLong == one ? 0 : 1) >>> 31 & 1;
                        state = below != 0 ? 2100390411 : -897645243;
                        if (below != 0) {
                            continue;
                        }
                        break;
                    }
                default:
                    // Any selector result without a matching case sets this state and loops again.
                    state = -897645243;
                    continue;
            }
            // Reached only from the tail cases that break, when below is 0.
            state = -2079636786;
        }
    }
}
