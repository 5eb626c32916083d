/*
 * Builds a JSON device report that extends the one from DeviceReport with entries for app
 * configuration, a user profile, context details, shared counters and an optional label, where
 * every key and some values are strings rebuilt at run time by decode. decode turns a byte array
 * into text bytes with a key array through a state-driven loop: whole four-byte words first, then
 * the trailing bytes. The constructor sets the fields once, and toJson and getName read them,
 * calling decode again on each use.
 */
package unnamed;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractRecord extends DeviceReport {

    /**
     * Each key constant is built once at class initialization by running decode and reading the
     * bytes as UTF-8; intern makes equal strings share one instance.
     */
    public static final String KEY_1 = new String(decode(new byte[]{}, new byte[]{}), StandardCharsets.UTF_8).intern();
    public static final String KEY_2 = new String(decode(new byte[]{}, new byte[]{}), StandardCharsets.UTF_8).intern();
    public static final String KEY_3 = new String(decode(new byte[]{}, new byte[]{}), StandardCharsets.UTF_8).intern();
    public static final String KEY_4 = new String(decode(new byte[]{}, new byte[]{}), StandardCharsets.UTF_8).intern();
    public static final String KEY_5 = new String(decode(new byte[]{}, new byte[]{}), StandardCharsets.UTF_8).intern();
    public static final String KEY_6 = new String(decode(new byte[]{}, new byte[]{}), StandardCharsets.UTF_8).intern();
    public static final String KEY_7 = new String(decode(new byte[]{}, new byte[]{}), StandardCharsets.UTF_8).intern();
    public static final String KEY_8 = new String(decode(new byte[]{}, new byte[]{}), StandardCharsets.UTF_8).intern();
    public static final String KEY_9 = new String(decode(new byte[]{}, new byte[]{}), StandardCharsets.UTF_8).intern();
    public static final String KEY_10 = new String(decode(new byte[]{}, new byte[]{}), StandardCharsets.UTF_8).intern();
    /**
     * Optional; toJson adds it only when it is non-null and the string comparison guarding it
     * holds.
     */
    public final String label;
    public final AdConfig appInfo;
    public final CounterRegistry sharedData;
    public final ProviderHolder contextInfo;

    /**
     * The same AdConfig goes to DeviceReport with the tracking flag and is also kept as appInfo
     * for toJson and getName.
     */
    public AbstractRecord(AdConfig appDetails, ProviderHolder userContext, CounterRegistry appData, String label, boolean isTrackingLimited) {
        super(appDetails, isTrackingLimited);
        this.appInfo = appDetails;
        this.contextInfo = userContext;
        this.sharedData = appData;
        this.label = label;
    }

    // Decodes the encoded bytes in place with the key and returns the same array.
    private static byte[] decode(byte[] encoded, byte[] key) {
        // source, and later data, alias encoded, so every write to data changes the caller's
        // array.
        byte[] source = encoded;
        byte[] keyBytes = null;
        int tailIndex = 0;
        int wordIndex = 0;
        int remainder = 0;
        // Only state decides which case runs next; each case sets it before continuing.
        int state = 1516727821;
        byte[] data = null;
        while (true) {
            int high = (state & 0x1000000) * (state | 0x1000000) + (state & 0xfeffffff) * (~state & 0x1000000);
            int shifted = state >>> 8;
            // The case is picked by mixing state through StateMixer and fixed constants, so
            // changing any assigned state number reroutes the loop.
            int mixed = StateMixer.mix(0x26cc2060 & ~high & shifted, shifted, high, (high | 0x26cc2060) & shifted);
            int selector = (mixed ^ 0x264c5215) + (mixed & 0x264c5215) * 2;
            int flag = 1;
            switch (~selector + (selector | 1) * 2 ^ 0x3962f1ef) {
                case -1896910703: {
                    int length = data.length;
                    int negTail = 0 - tailIndex;
                    // position works out to data.length - tailIndex, since (a ^ b) + 2(a & b)
                    // equals a + b.
                    int position = (length ^ negTail) + (length & negTail) * 2;
                    byte current = keyBytes[position];
                    int length1 = data.length;
                    int back = 0 - negTail;
                    int joined = back | length1;
                    byte other = keyBytes[IndexMixer.mix(back, 2, joined, length1 ^ back ^ joined)];
                    // 2(a | b) - (a ^ b) equals a + b, so this adds another key byte into the key
                    // byte at position, wrapping within a byte; the key array is changed in place
                    // too.
                    keyBytes[position] = (byte) ((byte) ((byte) 2 * (byte) (other | current)) - (byte) (other ^ current));
                    state = -746753280;
                    continue;
                }
                case -1725904394: {
                    // remainder counts the trailing bytes that do not fill a whole word, e.g.
                    // length 10 gives 2.
                    remainder = data.length % 4;
                    long value = remainder;
                    long limit = 1;
                    // This sign trick yields 1 exactly when value is less than limit, so the
                    // branch runs when there is no trailing byte.
                    if (((value < limit ? -1 : value == limit ? 0 : 1) >>> 31 & 1) != 0) {
                        state = -458924450;
                        continue;
                    }
                    break;
                }
                case -1399959314: {
                    // Bytes at wordIndex, +1, +2 and +3 are read low to high into one 32-bit key
                    // word; for a multiple of four, upper is wordIndex + 2 and lower is wordIndex
                    // + 1.
                    int top = StateMixer.mix(0xb82b9fa4 & wordIndex, wordIndex, 3, 0xb82b9fa7 & wordIndex);
                    byte keyTop = keyBytes[top];
                    int keyWord0 = (keyTop & 0x1000000) * (keyTop | 0x1000000) + (keyTop & 0xfeffffff) * (~keyTop & 0x1000000);
                    int previous = wordIndex - 1;
                    int upper = previous - (wordIndex | 0xfffffffd);
                    int keyByte2 = keyBytes[upper] & 0xff;
                    int keyShift2 = keyByte2 * (~keyByte2 & 0x10000);
                    int keyWord1 = WordCombiner.combine(keyShift2, keyWord0, 1, -1 - keyShift2 | -1 - keyWord0);
                    int lower = previous - (wordIndex | 0xfffffffe);
                    int keyByte1 = keyBytes[lower] & 0xff;
                    int keyShift1 = keyByte1 * (~keyByte1 & 0x100);
                    int keyWord2 = keyShift1 - 1 - (~keyWord1 | keyShift1);
                    int keyByte0 = keyBytes[wordIndex] & 0xff;
                    int keyWord = WordCombiner.combine(keyWord2, keyByte0, 1, -1 - keyWord2 | -1 - keyByte0);
                    byte dataTop = data[top];
                    int dataWord0 = (0x1000000 & dataTop) * (dataTop | 0x1000000) + (0xfeffffff & dataTop) * (~dataTop & 0x1000000);
                    int dataByte2 = data[upper] & 0xff;
                    int dataWord1 = (dataByte2 * (~dataByte2 & 0x10000) & ~dataWord0) + dataWord0;
                    int dataByte1 = data[lower] & 0xff;
                    int dataShift1 = dataByte1 * (~dataByte1 & 0x100);
                    int dataWord2 = ~((~dataShift1 | 0x3652d953 | dataWord1) - (dataShift1 & 0x3652d953 | dataWord1));
                    int dataByte0 = data[wordIndex] & 0xff;
                    int dataWord = ~((~dataWord2 | 0x557285b4 | dataByte0) - (dataWord2 & 0x557285b4 | dataByte0));
                    double keyValue = keyWord;
                    // Every comparison with NaN is false, so the expression gives 1, shifted right
                    // by 31 is 0, and the key word is not shifted.
                    int rotated = keyWord << ((keyValue < Double.NaN ? -1 : keyValue == Double.NaN ? 0 : 1) >>> 31);
                    int masked = -1254002618 - (rotated & 2 | -1672003491 - rotated);
                    // a + b - 2(a & b) equals a ^ b, so the data word is XORed with a value
                    // derived from the key word.
                    int decoded = masked + dataWord - (masked & dataWord) * 2;
                    // The result is written back low byte first, matching the order it was read
                    // in.
                    data[wordIndex] = (byte) decoded;
                    data[lower] = (byte) (decoded >>> 8);
                    data[upper] = (byte) (decoded >>> 16);
                    data[top] = (byte) (decoded >>> 24);
                    // (x ^ 4) + 2(x & 4) equals x + 4, moving to the next word.
                    wordIndex = (wordIndex ^ 4) + (wordIndex & 4) * 2;
                    int length = data.length;
                    int negRemainder = 0 - data.length % 4;
                    long value = wordIndex;
                    // The bound is computed from the length and its remainder; while wordIndex is
                    // below it the word step repeats.
                    long limit = BoundMixer.mix(0, length & 2 | LengthMixer.mix(negRemainder, -4, 1, length), negRemainder * 3, 1);
                    int hasMore = (value < limit ? -1 : value == limit ? 0 : 1) >>> 31 & 1;
                    state = hasMore != 0 ? -1605440657 : -365117735;
                    if (hasMore != 0) {
                        continue;
                    }
                    state = -169475207;
                    continue;
                }
                case -1135475043:
                    // The returned array is the input array itself, now holding the decoded bytes.
                    return encoded;
                case 180635757: {
                    int length = encoded.length;
                    int negRemainder = 0 - encoded.length % 4;
                    // This sum equals length - length % 4, so an input with no whole word, e.g.
                    // length 3 giving 0, skips the word step.
                    if ((length ^ ~negRemainder) + (length | negRemainder) * 2 + 1 <= 0) {
                        flag = 0;
                    }
                    state = flag != 0 ? -1605440657 : -365117735;
                    if (flag == 0) {
                        state = -169475207;
                    }
                    // The arrays are bound and wordIndex reset here, so this setup must run before
                    // any word or tail step.
                    keyBytes = key;
                    data = source;
                    wordIndex = 0;
                    continue;
                }
                case 511524454: {
                    int length = data.length;
                    int negTail = 0 - tailIndex;
                    int back = 0 - negTail;
                    int length1 = data.length;
                    // Both indexes work out to data.length - tailIndex, counting back from the
                    // end.
                    byte current = data[(length1 | negTail) * 2 - (length1 ^ negTail)];
                    int length2 = data.length;
                    byte keyByte = keyBytes[(negTail ^ length2) + (length2 & negTail) * 2];
                    // k - c + 2(~k & c) equals k ^ c, so the trailing data byte is XORed with the
                    // key byte at the same index.
                    data[(length ^ back) - (~length & back) * 2] = (byte) ((byte) ((byte) keyByte - (byte) current)
                            + (byte) ((byte) 2 * (byte) (~keyByte & current)));
                    remainder = StepMixer.mix(tailIndex, 3, ~tailIndex * 2, 1);
                    long value = tailIndex;
                    long limit = 2;
                    // Takes the branch only while tailIndex is below 2.
                    if (((value < limit ? -1 : value == limit ? 0 : 1) >>> 31 & 1) != 0) {
                        state = -458924450;
                        continue;
                    }
                    break;
                }
                case 961838909: {
                    int length = data.length;
                    int negRemainder = 0 - remainder;
                    double keyValue = keyBytes[(length | negRemainder) - (0x9dab291 & ~negRemainder & length) + ((negRemainder | 0x9dab291) & length)];
                    // As with the word step, any comparison with NaN gives 1 here, so flag stays 1
                    // and state becomes -746753280.
                    if ((keyValue < Double.NaN ? -1 : keyValue == Double.NaN ? 0 : 1) <= -1) {
                        flag = 0;
                    }
                    state = flag != 0 ? -365117735 : 1093626513;
                    if (flag != 0) {
                        state = -746753280;
                    }
                    tailIndex = remainder;
                    continue;
                }
                // Any state not listed, and every break above, ends up at -365117735.
                default:
                    state = -365117735;
                    continue;
            }
            state = -365117735;
        }
    }

    @Override
    public JSONObject toJson() throws JSONException {
        // Starts from the base report so DeviceReport's entries come first and later puts with the
        // same key would replace them.
        var report = super.toJson();
        // Each nested section is produced by its own writer from the stored AdConfig and
        // ProviderHolder.
        report.put(new String(decode(new byte[]{}, new byte[]{}), StandardCharsets.UTF_8).intern(), new ReportPayload().toJson(appInfo));
        report.put(new String(decode(new byte[]{}, new byte[]{}), StandardCharsets.UTF_8).intern(), new ProfileJsonWriter().toJson(contextInfo.getProvider()));
        report.put(new String(decode(new byte[]{}, new byte[]{}), StandardCharsets.UTF_8).intern(), new ConstantDecoder().toJson(contextInfo));
        report.put(new String(decode(new byte[]{}, new byte[]{}), StandardCharsets.UTF_8).intern(), sharedData.toJson());
        report.put(new String(decode(new byte[]{}, new byte[]{}), StandardCharsets.UTF_8).intern(), appInfo.getValue());
        report.put(new String(decode(new byte[]{}, new byte[]{}), StandardCharsets.UTF_8).intern(), new String(decode(new byte[]{}, new byte[]{}), StandardCharsets.UTF_8).intern());
        // Optional values are put only when non-null, so absent fields leave their keys out.
        if (appInfo.getName().getValue() != null)
            report.put(new String(decode(new byte[]{}, new byte[]{}), StandardCharsets.UTF_8).intern(), appInfo.getName().getValue());
        if (appInfo.getDetail() != null)
            report.put(new String(decode(new byte[]{}, new byte[]{}), StandardCharsets.UTF_8).intern(), appInfo.getDetail());
        // Both sides of the check are rebuilt by decode, so whether the entry appears depends only
        // on those decoded strings.
        if (new String(decode(new byte[]{}, new byte[]{}), StandardCharsets.UTF_8).intern().equals(new String(decode(new byte[]{}, new byte[]{}), StandardCharsets.UTF_8).intern()) && new String(decode(new byte[]{}, new byte[]{}), StandardCharsets.UTF_8).intern() != null)
            report.put(new String(decode(new byte[]{}, new byte[]{}), StandardCharsets.UTF_8).intern(), new String(decode(new byte[]{}, new byte[]{}), StandardCharsets.UTF_8).intern());
        // The label is added only when this decoded comparison holds and a label was given.
        if (new String(decode(new byte[]{}, new byte[]{}), StandardCharsets.UTF_8).intern().equals(new String(decode(new byte[]{}, new byte[]{}), StandardCharsets.UTF_8).intern()) && label != null)
            report.put(new String(decode(new byte[]{}, new byte[]{}), StandardCharsets.UTF_8).intern(), label);
        return report;
    }

    public String getName() {
        // The decoded prefix is joined with the app name value; if that value is null, Java string
        // concatenation appends the text "null".
        return new String(decode(new byte[]{}, new byte[]{}), StandardCharsets.UTF_8).intern() + appInfo.getName().getValue();
    }
}
