/*
 * Collects the package names of the device's enabled accessibility services and carries them in a
 * record that adds them to the AbstractRecord JSON. getEnabledServicePackages builds the set from
 * the system AccessibilityManager, the constructor stores it, and toJson writes it as an array
 * under a key. Every fixed string here, including the system service name, the JSON key and
 * LABEL_THREE, is produced at run time by passing a byte array through decrypt and interning the
 * UTF-8 result. decrypt rewrites its first argument in place. One of its branches handles whole
 * four-byte words, and others handle the bytes left over when the length is not a multiple of
 * four.
 */
package unnamed;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Context;
import android.view.accessibility.AccessibilityManager;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccessibilityReport extends AbstractRecord {
    /**
     * Decoded once, in the static initializer, and interned so that equal strings share one
     * instance.
     */
    public static final String LABEL_THREE;
    /**
     * Kept by reference as passed in and may be null, in which case toJson leaves the array out.
     */
    public final Set<String> servicePackages;

    static {
        // decrypt works in place, so this same array holds the decoded bytes that become the
        // label.
        byte[] label = {};
        decrypt(label, new byte[]{});
        Charset charset = StandardCharsets.UTF_8;
        LABEL_THREE = new String(label, charset).intern();
    }

    /**
     * Passes the shared record fields to AbstractRecord and assigns servicePackages without
     * copying it, so later changes to the caller's set show up in toJson output.
     */
    public AccessibilityReport(AdConfig config, ProviderHolder providerHolder, CounterRegistry counterRegistry, Set<String> servicePackages, String sha256, boolean targetAh) {
        super(config, providerHolder, counterRegistry, sha256, targetAh);
        this.servicePackages = servicePackages;
    }

    /**
     * Returns a new mutable HashSet on each call. It is empty when the manager is unavailable or
     * no service is enabled, and several services from one package collapse to a single entry.
     */
    public static Set<String> getEnabledServicePackages(Context context) {
        byte[] service = {};
        decrypt(service, new byte[]{});
        Charset charset = StandardCharsets.UTF_8;
        // The service name is decoded again on every call rather than cached.
        AccessibilityManager manager = (AccessibilityManager) context.getSystemService(new String(service, charset)
                .intern());
        if (manager == null) {
            return new HashSet<>();
        }

        // FEEDBACK_ALL_MASK asks for services of every feedback type, so no enabled service is
        // left out because of the kind of feedback it gives.
        List<AccessibilityServiceInfo> enabledServices = manager.getEnabledAccessibilityServiceList(
                AccessibilityServiceInfo.FEEDBACK_ALL_MASK);

        if (enabledServices == null || enabledServices.isEmpty()) {
            return new HashSet<>();
        }

        Set<String> pkgs = new HashSet<>(enabledServices.size());
        for (AccessibilityServiceInfo serviceInfo : enabledServices) {
            // Goes from the service info to its resolved component and then to the owning
            // application's package name.
            pkgs.add(serviceInfo.getResolveInfo().serviceInfo.applicationInfo.packageName);
        }
        return pkgs;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        // The base object already holds the AbstractRecord fields, and the package array is added
        // to it.
        JSONObject base = super.toJson();
        // A null set leaves the key out entirely, while an empty set still writes an empty array.
        if (servicePackages != null) {
            JSONArray pkgArray = new JSONArray();
            for (String pkg : this.servicePackages) {
                pkgArray.put(pkg);
            }
            byte[] key = {};
            decrypt(key, new byte[]{});
            Charset charset = StandardCharsets.UTF_8;
            // put replaces any value the base object already holds under the same key.
            base.put(new String(key, charset).intern(), pkgArray);
        }
        return base;
    }

    /** Decodes {@code data} in place using {@code key}. */
    public static void decrypt(byte[] data, byte[] key) {
        // Control runs as a loop. On each pass it derives a case value from state and dispatches
        // on it, and each case sets state for the next pass. The return case is the only normal
        // exit. The arithmetic relies on bit identities: for example, (a ^ b) + (a & b) * 2 equals
        // a + b, and x + y - (x & y) * 2 equals x ^ y.
        byte[] source = data;
        byte[] keyBuffer = null;
        int index = 0;
        int offset = 0;
        int remainder = 0;
        int state = -894652659;
        byte[] buffer = null;
        while (true) {
            int high = (state & 0x1000000) * (state | 0x1000000) + (state & 0xfeffffff) * (~state & 0x1000000);
            int low = state >>> 8;
            int mixed = low + high - (low & high);
            int folded = (mixed ^ 0x56e7650f) + (mixed & 0x56e7650f) * 2;
            // Reset on every pass. The cases that clear it use it to choose between two next
            // states.
            int flag = 1;
            switch (folded - 1434379843 + (~folded & 0x557ee643) * 2) {
                case -1970406716:
                    {
                        // Rewrites one key byte, at a position derived from index, using another
                        // key byte. This means the key array passed in is changed as well as data.
                        int length = buffer.length;
                        int negIndex = 0 - index;
                        int inverted = ~negIndex;
                        int keyPos = (length | negIndex) - (0x23ed3929 & inverted & length)
                                + ((negIndex | 0x23ed3929) & length);
                        byte keyByte = keyBuffer[keyPos];
                        int otherLength = buffer.length;
                        byte otherByte = keyBuffer[(otherLength ^ inverted) + (negIndex | otherLength) * 2 + 1];
                        int negated = (byte) 0 - (byte) keyByte;
                        keyBuffer[keyPos] = (byte) ((byte) ((byte) 2 * (byte) (otherByte & ~negated))
                                - (byte) (otherByte ^ negated));
                        state = -34715366;
                        continue;
                    }
                case -1882653318:
                    {
                        // For an offset that is a multiple of four, pos3 works out to offset + 3,
                        // and pos2 below works out to offset + 2.
                        int pos3 = offset - 1 - (offset | 0xfffffffc);
                        byte keyTop = (byte) keyBuffer[pos3];
                        int keyHigh = (keyTop & 0x1000000) * (keyTop | 0x1000000)
                                + (keyTop & 0xfeffffff) * (~keyTop & 0x1000000);
                        int pos2 = offset + 3 + (-1 - offset | 0xfffffffd);
                        int keyThird = keyBuffer[pos2] & 0xff;
                        int keyThirdShifted = keyThird * (~keyThird & 0x10000);
                        int keyUpper = ~((keyHigh | (0x45bca602 | ~keyThirdShifted))
                                - (keyThirdShifted & 0x45bca602 | keyHigh));
                        int pos1 = BitBlend.apply(0x29123d34 & offset, offset, 1, 0x29123d35 & offset);
                        int keySecond = keyBuffer[pos1] & 0xff;
                        int keyUpperThree = (~keyUpper & keySecond * (~keySecond & 0x100)) + keyUpper;
                        // keyWord combines the four key bytes at offset, pos1, pos2 and pos3.
                        // dataWord below is built from the same four positions in buffer.
                        int keyWord = keyUpperThree - 1 - (~(keyBuffer[offset] & 0xff) | keyUpperThree);
                        byte dataTop = (byte) buffer[pos3];
                        int dataHigh = (dataTop & 0x1000000) * (dataTop | 0x1000000)
                                + (0xfeffffff & dataTop) * (~dataTop & 0x1000000);
                        int dataThird = buffer[pos2] & 0xff;
                        int dataThirdShifted = dataThird * (~dataThird & 0x10000);
                        int dataUpper = ~((dataHigh | (~dataThirdShifted | 0xe56f6087))
                                - (dataThirdShifted & 0xe56f6087 | dataHigh));
                        int dataSecond = buffer[pos1] & 0xff;
                        int dataSecondShifted = dataSecond * (~dataSecond & 0x100);
                        int dataFirst = buffer[offset] & 0xff;
                        int dataWord = (dataSecondShifted + dataUpper - (dataSecondShifted & dataUpper) & ~dataFirst)
                                + dataFirst;
                        double keyValue = keyWord;
                        // Any comparison with NaN is false, so the ternary yields 1. Since 1 >>>
                        // 31 is 0, the shift leaves keyWord unchanged.
                        int shiftedKey = keyWord
                                << ((keyValue < Double.NaN ? -1 : keyValue == Double.NaN ? 0 : 1) >>> 31);
                        // This form equals shiftedKey ^ dataWord.
                        int mixedWord = shiftedKey + dataWord - (shiftedKey & dataWord) * 2;
                        int word = 659933421 - (mixedWord & 2 | -1983400303 - mixedWord);
                        // The word is written back little-endian: the low byte goes to offset and
                        // the high byte to pos3.
                        buffer[offset] = (byte) word;
                        buffer[pos1] = (byte) (word >>> 8);
                        buffer[pos2] = (byte) (word >>> 16);
                        buffer[pos3] = (byte) (word >>> 24);
                        // Equals offset + 4 when offset is a multiple of four, so 8 becomes 12.
                        offset = (offset ^ 4) + (offset & 4) * 2;
                        int length = buffer.length;
                        int negTail = 0 - buffer.length % 4;
                        long lhs = offset;
                        // rhs is length minus length % 4, the end of the last whole word. For
                        // length 10 it is 8, so words start at offsets 0 and 4.
                        long rhs = (length ^ negTail) + (length & negTail) * 2;
                        int below = (lhs < rhs ? -1 : lhs == rhs ? 0 : 1) >>> 31 & 1;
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
                        int length = buffer.length;
                        int negRemainder = 0 - remainder;
                        // A byte widened to double and compared with NaN always gives 1, so flag
                        // is never cleared here and the first branch is taken.
                        double value = (byte) keyBuffer[(length ^ negRemainder) + (length & negRemainder) * 2];
                        if ((value < Double.NaN ? -1 : value == Double.NaN ? 0 : 1) <= -1) {
                            flag = 0;
                        }
                        if (flag != 0) {
                            state = -34715366;
                        } else {
                            state = 196573321;
                        }
                        // index takes the remaining count, which the byte step below counts down
                        // from.
                        index = remainder;
                        continue;
                    }
                case 614184219:
                    {
                        int length = buffer.length;
                        int negIndex = 0 - index;
                        int span = OffsetFold.apply(negIndex, -4, 1, length);
                        int readLength = buffer.length;
                        // Both reads use position length - index, one in buffer and one in
                        // keyBuffer. For length 10 and index 2, both positions are 8.
                        byte current = buffer[(readLength ^ negIndex) + (readLength & negIndex) * 2];
                        int keyLength = buffer.length;
                        int back = 0 - negIndex;
                        byte keyByte = keyBuffer[(~back & keyLength) * 2 - (keyLength ^ back)];
                        // The stored value equals keyByte ^ current and is written into buffer at
                        // a position computed by IndexFold.
                        buffer[IndexFold.apply(0, length & 2 | span, negIndex * 3, 1)] = (byte) ((byte) ((byte) keyByte
                                + (byte) current) - (byte) ((byte) 2 * (byte) (keyByte & current)));
                        // The two constants have no bits in common and together cover all 32 bits,
                        // so this sum equals index - 1; for example, 2 gives 1.
                        remainder = (0xebda5001 | index) + (0x1425affe | index);
                        long lhs = index;
                        long rhs = 2;
                        int below = (lhs < rhs ? -1 : lhs == rhs ? 0 : 1) >>> 31 & 1;
                        state = below != 0 ? 196573321 : 1298988808;
                        // When index is below 2, break leaves the switch, and the state set just
                        // above is overwritten by the assignment after the switch.
                        if (below != 0) {
                            break;
                        }
                        continue;
                    }
                case 835516413:
                    {
                        int length = data.length;
                        // tail is data.length % 4, and the test below is length - tail <= 0. It is
                        // true only when data is shorter than four bytes and so has no whole word.
                        int tail = 0 - (0 - data.length % 4);
                        if ((length ^ tail) - (~length & tail) * 2 <= 0) {
                            flag = 0;
                        }
                        state = flag != 0 ? 196573321 : 145880015;
                        if (flag != 0) {
                            state = -826922365;
                        }
                        // The working buffer is the caller's data array itself, which is why
                        // decoding happens in place.
                        keyBuffer = key;
                        buffer = source;
                        offset = 0;
                        continue;
                    }
                case 1888416065:
                    {
                        // remainder is the number of trailing bytes, from 0 to 3. A value of zero
                        // leaves the switch by break.
                        remainder = buffer.length % 4;
                        long lhs = remainder;
                        long rhs = 1;
                        int below = (lhs < rhs ? -1 : lhs == rhs ? 0 : 1) >>> 31 & 1;
                        state = below != 0 ? 196573321 : 1298988808;
                        if (below != 0) {
                            break;
                        }
                        continue;
                    }
                default:
                    // Any case value that matches no label sends the next pass to a fixed state.
                    state = 196573321;
                    continue;
            }
            // Reached only by a break inside the switch.
            state = -518432968;
        }
    }
}
