/*
 * A scan task whose check reflectively calls a static method, looked up by a run-time decrypted
 * class name and method name with a (Context, RemoteConfigHandler) signature. If the call
 * succeeds, it sends a report whose key and value are decrypted the same way. runChecks passes a
 * lambda to obtainFlags and hands the result to configure, and the lambda's first CheckFlags
 * argument is the negation of that success. isEnabled returns false, and hasSecondary defers to
 * checkSettings on the ConfigManager singleton's settings. decrypt is a private copy of
 * ReportPayload's in-place transform.
 */
package unnamed;

import android.content.Context;

import com.zallador.talsec_security.security.api.RemoteConfigHandler;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;

public class RootCheck2 extends StoreBackedTask {

    public RootCheck2(SecurityReporter reporter, ScanStateHolder holder) {
        super(reporter, holder);
    }

    @Override
    public void startChecks(Context context) {
        // Delegates directly to runChecks with the same context.
        this.runChecks(context);
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    public void runChecks(Context context) {
        super.configure(obtainFlags(() -> {
            boolean success = invokeRemoteConfig(context);
            // The first flag is true only when invokeRemoteConfig returned false; the other two
            // are fixed at true.
            return new CheckFlags(!success, true, true);
        }));
    }

    /**
     * Catching Throwable turns every failure into false rather than an exception. That covers a
     * class not found, no matching method, an exception thrown inside the invoked method, or a
     * failure in sendReport.
     */
    public final boolean invokeRemoteConfig(Context appContext) {
        try {
            byte[] classBytes = {};
            decrypt(classBytes, new byte[] {});
            String className = new String(classBytes, StandardCharsets.UTF_8).intern();
            Class<?> cls = Class.forName(className);

            byte[] methodBytes = {};
            decrypt(methodBytes, new byte[] {});
            String methodName = new String(methodBytes, StandardCharsets.UTF_8).intern();

            Class<?>[] updateParams = new Class[2];
            updateParams[0] = Context.class;
            updateParams[1] = RemoteConfigHandler.class;
            // getMethod finds only public methods, including inherited ones, whose parameter types
            // match exactly.
            Method m = cls.getMethod(methodName, updateParams);
            // A null receiver works only if the method is static; the RemoteConfigHandler argument
            // is passed as null.
            m.invoke(null, appContext, null);

            byte[] keyBytes = {};
            decrypt(keyBytes, new byte[] {});
            String reportKey = new String(keyBytes, StandardCharsets.UTF_8).intern();

            byte[] valueBytes = {};
            decrypt(valueBytes, new byte[] {});
            String reportValue = new String(valueBytes, StandardCharsets.UTF_8).intern();
            // Runs only after the invoked method has returned normally, so a report means the call
            // completed.
            sendReport(reportKey, reportValue);
            return true;
        } catch (Throwable th) {
            return false;
        }
    }

    @Override
    public boolean hasSecondary() {
        // The result depends entirely on checkSettings applied to the shared settings.
        return checkSettings(ConfigManager.getInstance().getSettings());
    }

    /* Transforms data in place with the given key; the key array is modified as well. */
    private static void decrypt(byte[] data, byte[] key) {
        // Works like ReportPayload.decrypt. The data is rewritten in place, the key array is
        // altered too, and the key must be at least as long as the data.
        byte[] input = data;
        byte[] keyBytes = null;
        int tailIndex = 0;
        int offset = 0;
        int tailCount = 0;
        int state = -894652659;
        byte[] buffer = null;
        // The state value chooses the branch; each branch sets the next state before continuing,
        // and the terminating branch returns.
        while (true) {
            int high = (state & 0x1000000) * (state | 0x1000000) + (state & 0xfeffffff) * (~state & 0x1000000);
            int shifted = state >>> 8;
            int merged = shifted + high - (shifted & high);
            int mixed = (merged ^ 0x56e7650f) + (merged & 0x56e7650f) * 2;
            int flag = 1;
            switch (mixed - 1434379843 + (~mixed & 0x557ee643) * 2) {
                case -1970406716:
                    {
                        int length = buffer.length;
                        int negTail = 0 - tailIndex;
                        int notNegTail = ~negTail;
                        int keyIndex = (length | negTail) - (0x23ed3929 & notNegTail & length) + ((negTail | 0x23ed3929) & length);
                        byte current = keyBytes[keyIndex];
                        int otherLength = buffer.length;
                        byte next = keyBytes[(otherLength ^ notNegTail) + (negTail | otherLength) * 2 + 1];
                        int negCurrent = (byte) 0 - (byte) current;
                        keyBytes[keyIndex] = (byte) ((byte) ((byte) 2 * (byte) (next & ~negCurrent)) - (byte) (next ^ negCurrent));
                        state = -34715366;
                        continue;
                    }
                case -1882653318:
                    {
                        // For a group-aligned offset, index3 is offset + 3 and index2 is offset +
                        // 2.
                        int index3 = offset - 1 - (offset | 0xfffffffc);
                        byte keyTop = (byte) keyBytes[index3];
                        int keyHigh = (keyTop & 0x1000000) * (keyTop | 0x1000000) + (keyTop & 0xfeffffff) * (~keyTop & 0x1000000);
                        int index2 = offset + 3 + (-1 - offset | 0xfffffffd);
                        int keyByte2 = keyBytes[index2] & 0xff;
                        int keyMid = keyByte2 * (~keyByte2 & 0x10000);
                        int keyUpper = ~((keyHigh | (0x45bca602 | ~keyMid)) - (keyMid & 0x45bca602 | keyHigh));
                        int index1 = OffsetMath.compute(0x29123d34 & offset, offset, 1, 0x29123d35 & offset);
                        int keyByte1 = keyBytes[index1] & 0xff;
                        int keyLower = (~keyUpper & keyByte1 * (~keyByte1 & 0x100)) + keyUpper;
                        int keyWord = keyLower - 1 - (~(keyBytes[offset] & 0xff) | keyLower);
                        byte dataTop = (byte) buffer[index3];
                        int dataHigh = (dataTop & 0x1000000) * (dataTop | 0x1000000) + (0xfeffffff & dataTop) * (~dataTop & 0x1000000);
                        int dataByte2 = buffer[index2] & 0xff;
                        int dataMid = dataByte2 * (~dataByte2 & 0x10000);
                        int dataUpper = ~((dataHigh | (~dataMid | 0xe56f6087)) - (dataMid & 0xe56f6087 | dataHigh));
                        int dataByte1 = buffer[index1] & 0xff;
                        int dataShifted1 = dataByte1 * (~dataByte1 & 0x100);
                        int dataByte0 = buffer[offset] & 0xff;
                        int dataWord = (dataShifted1 + dataUpper - (dataShifted1 & dataUpper) & ~dataByte0) + dataByte0;
                        double keyValue = keyWord;
                        // NaN comparisons are false, so the shift amount is 0 and shiftedKey
                        // equals keyWord.
                        int shiftedKey = keyWord << ((keyValue < Double.NaN ? -1 : keyValue == Double.NaN ? 0 : 1) >>> 31);
                        // The sum minus twice the AND is an XOR of the two 32-bit words.
                        int xored = shiftedKey + dataWord - (shiftedKey & dataWord) * 2;
                        int result = 659933421 - (xored & 2 | -1983400303 - xored);
                        buffer[offset] = (byte) result;
                        buffer[index1] = (byte) (result >>> 8);
                        buffer[index2] = (byte) (result >>> 16);
                        buffer[index3] = (byte) (result >>> 24);
                        // Equivalent to offset + 4.
                        offset = (offset ^ 4) + (offset & 4) * 2;
                        int length = buffer.length;
                        int negRemainder = 0 - buffer.length % 4;
                        long current = offset;
                        // The limit is length rounded down to a multiple of 4. For a length of 7
                        // only offset 0 is a full group, and 3 tail bytes remain.
                        long limit = (length ^ negRemainder) + (length & negRemainder) * 2;
                        int more = (current < limit ? -1 : current == limit ? 0 : 1) >>> 31 & 1;
                        if (more != 0) {
                            state = 196573321;
                        } else {
                            state = 145880015;
                        }
                        if (more != 0) {
                            state = -826922365;
                        }
                        continue;
                    }
                case -625567707:
                    return;
                case 172635213:
                    {
                        int length = buffer.length;
                        int negCount = 0 - tailCount;
                        // The index reduces to length - tailCount, the first tail byte's position
                        // in the key.
                        double keyValue = (byte) keyBytes[(length ^ negCount) + (length & negCount) * 2];
                        if ((keyValue < Double.NaN ? -1 : keyValue == Double.NaN ? 0 : 1) <= -1) {
                            flag = 0;
                        }
                        if (flag != 0) {
                            state = -34715366;
                        } else {
                            state = 196573321;
                        }
                        tailIndex = tailCount;
                        continue;
                    }
                case 614184219:
                    {
                        int length = buffer.length;
                        int negTail = 0 - tailIndex;
                        int reduced = LengthMath.compute(negTail, -4, 1, length);
                        int dataLength = buffer.length;
                        // Data and key are both read at length - tailIndex.
                        byte dataByte = buffer[(dataLength ^ negTail) + (dataLength & negTail) * 2];
                        int keyLength = buffer.length;
                        int posTail = 0 - negTail;
                        byte keyByte = keyBytes[(~posTail & keyLength) * 2 - (keyLength ^ posTail)];
                        // The written value is keyByte ^ dataByte, expressed as a sum minus twice
                        // the AND.
                        buffer[IndexMath.compute(0, length & 2 | reduced, negTail * 3, 1)] = (byte) ((byte) ((byte) keyByte + (byte) dataByte)
                                - (byte) ((byte) 2 * (byte) (keyByte & dataByte)));
                        // Equals tailIndex - 1, since the masks are complements.
                        tailCount = (0xebda5001 | tailIndex) + (0x1425affe | tailIndex);
                        long current = tailIndex;
                        long limit = 2;
                        int below = (current < limit ? -1 : current == limit ? 0 : 1) >>> 31 & 1;
                        state = below != 0 ? 196573321 : 1298988808;
                        if (below != 0) {
                            break;
                        }
                        continue;
                    }
                case 835516413:
                    {
                        int length = data.length;
                        int remainder = 0 - (0 - data.length % 4);
                        // Equals length - length % 4; flag clears when that is zero, skipping the
                        // word loop.
                        if ((length ^ remainder) - (~length & remainder) * 2 <= 0) {
                            flag = 0;
                        }
                        state = flag != 0 ? 196573321 : 145880015;
                        if (flag != 0) {
                            state = -826922365;
                        }
                        // keyBytes aliases the caller's key, so writes to it are visible to the
                        // caller.
                        keyBytes = key;
                        buffer = input;
                        offset = 0;
                        continue;
                    }
                case 1888416065:
                    {
                        // below is set when there are no tail bytes (length % 4 is 0).
                        tailCount = buffer.length % 4;
                        long current = tailCount;
                        long limit = 1;
                        int below = (current < limit ? -1 : current == limit ? 0 : 1) >>> 31 & 1;
                        state = below != 0 ? 196573321 : 1298988808;
                        if (below != 0) {
                            break;
                        }
                        continue;
                    }
                default:
                    state = 196573321;
                    continue;
            }
            // Only the break statements in the tail branches reach this assignment.
            state = -518432968;
        }
    }

}
