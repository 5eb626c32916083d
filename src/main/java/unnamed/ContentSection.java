/*
 * Models one report section made of a body string and two optional lists of JsonCallback items,
 * and serializes it to JSON on top of the fields that AbstractRecord.toJson produces. toJson first
 * gets the base object and then rejects the section if it has no body or no non-empty list. It
 * then calls buildBody, which lets each callback fill a shared JSONObject per list and nests the
 * results under keys. Every key and message string is produced at runtime by decoding a byte array
 * in place with decryptBytes2, and the four static texts are decoded once when the class is
 * initialized.
 */
package unnamed;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class ContentSection extends AbstractRecord {

    /**
     * Assigned in the static block below, which runs decryptBytes2 once for each text at class
     * initialization.
     */
    public static final String FIRST_TEXT;
    public static final String SECOND_TEXT;
    public static final String THIRD_TEXT;
    public static final String FOURTH_TEXT;
    public final String body;
    public final List<JsonCallback> topItems;
    public final List<JsonCallback> bottomItems;

    static {
        byte[] firstBytes = {};
        decryptBytes2(firstBytes, new byte[]{});
        FIRST_TEXT = new String(firstBytes, StandardCharsets.UTF_8).intern();
        byte[] secondBytes = {};
        decryptBytes2(secondBytes, new byte[]{});
        SECOND_TEXT = new String(secondBytes, StandardCharsets.UTF_8).intern();
        byte[] thirdBytes = {};
        decryptBytes2(thirdBytes, new byte[]{});
        THIRD_TEXT = new String(thirdBytes, StandardCharsets.UTF_8).intern();
        byte[] fourthBytes = {};
        decryptBytes2(fourthBytes, new byte[]{});
        FOURTH_TEXT = new String(fourthBytes, StandardCharsets.UTF_8).intern();
    }

    /**
     * Decodes {@code decrypt} in place with {@code key}; the steps are driven by a state value.
     */
    public static void decryptBytes2(byte[] decrypt, byte[] key) {
        // source and target both refer to the caller's array, so decoding overwrites decrypt
        // itself.
        byte[] source = decrypt;
        byte[] keyBuffer = null;
        // Starting state; the loop turns it into a case label through bit arithmetic, and each
        // case body sets the next state.
        int state = -1003175592;
        int remainder = 0;
        int tailPos = 0;
        int pos = 0;
        byte[] target = null;
        while (true) {
            int shiftedState = (state & 0x1000000) * (state | 0x1000000) + (state & 0xfeffffff) * (~state & 0x1000000);
            int stateLow = state >>> 8;
            int mixed = ~((~stateLow | 0xbeb383ec | shiftedState) - (stateLow & 0xbeb383ec | shiftedState));
            int folded = -1171264002 - (mixed & 2 | -130029571 - mixed);
            switch (0xbdd888e4 ^ ~folded + (folded | 1) * 2) {
                case -1922532006: {
                    // Since every comparison with Double.NaN is false, the ternary yields 1, the
                    // outer test yields 0 and the second constant is always chosen; the keyBuffer
                    // read still needs a valid index.
                    int length = target.length;
                    int negRemainder = 0 - remainder;
                    double probe = keyBuffer[IndexArithmetic.apply(0,
                            length & 2 | OffsetArithmetic.apply(negRemainder, -4, 1, length), negRemainder * 3, 1)];
                    state = ((probe < Double.NaN ? -1 : probe == Double.NaN ? 0 : 1) <= -1 ? 0 : 1) != 0 ? 935800592
                            : -1671996003;
                    tailPos = remainder;
                    continue;
                }
                case -1486048729: {
                    int length = decrypt.length;
                    // rest is just decrypt.length % 4, because negating twice gives back the
                    // value.
                    int rest = 0 - (0 - decrypt.length % 4);
                    int hasBlocks;
                    // This difference equals length - rest, the bytes covered by whole 4-byte
                    // blocks: length 6 gives 4 and enables block work, length 3 gives 0 and skips
                    // it.
                    if ((length & ~rest) - (~length & rest) <= 0) {
                        hasBlocks = 0;
                    } else {
                        hasBlocks = 1;
                    }
                    state = hasBlocks != 0 ? -1515449616 : 935800592;
                    if (hasBlocks == 0) {
                        state = -10521562;
                    }
                    keyBuffer = key;
                    target = source;
                    pos = 0;
                    continue;
                }
                case -497756741: {
                    // Index works out to target.length - tailPos, and that key byte is replaced by
                    // the byte sum of itself and another key byte, so the caller's key array is
                    // modified too.
                    int length = target.length;
                    int negTailPos = 0 - tailPos;
                    int index = (length | negTailPos) * 2 - (length ^ negTailPos);
                    byte current = keyBuffer[index];
                    int otherLength = target.length;
                    byte other = keyBuffer[(negTailPos | otherLength) - (0x45569591 & ~negTailPos & otherLength)
                            + ((negTailPos | 0x45569591) & otherLength)];
                    keyBuffer[index] = (byte) ((byte) ((byte) (other ^ ~current)
                            + (byte) ((byte) 2 * (byte) (other | current))) + (byte) 1);
                    break;
                }
                case 256719606: {
                    // For pos a multiple of 4 these indices come out as pos+3, pos+2 and pos+1; at
                    // pos 4 the block is bytes 4, 5, 6 and 7.
                    int byte3Index = pos - 1 - (pos | 0xfffffffc);
                    byte keyTop = keyBuffer[byte3Index];
                    // Works out to keyTop << 24 for both signs, since a sign-extended negative
                    // byte has bit 24 set and the other term then drops out.
                    int keyTopShifted = (keyTop & 0x1000000) * (keyTop | 0x1000000)
                            + (keyTop & 0xfeffffff) * (~keyTop & 0x1000000);
                    int posPlusTwo = pos + 2;
                    int byte2Index = posPlusTwo - (pos & 2);
                    int keyByte2 = keyBuffer[byte2Index] & 0xff;
                    // Byte values are below 256, so bit 16 of ~keyByte2 is set and this equals
                    // keyByte2 << 16; the same holds for << 8 on the byte1 lines.
                    int keyByte2Shifted = keyByte2 * (~keyByte2 & 0x10000);
                    int keyUpper = BitMerge.apply(keyByte2Shifted, keyTopShifted, 1,
                            -1 - keyByte2Shifted | -1 - keyTopShifted);
                    int byte1Index = posPlusTwo + (-1 - pos | 0xfffffffe);
                    int keyByte1 = keyBuffer[byte1Index] & 0xff;
                    int keyByte1Shifted = keyByte1 * (~keyByte1 & 0x100);
                    int keyUpperThree = keyByte1Shifted - 1 - (~keyUpper | keyByte1Shifted);
                    int keyByte0 = keyBuffer[pos] & 0xff;
                    int keyWord = ~((keyByte0 | (~keyUpperThree | 0xd2faa664)) - (keyUpperThree & 0xd2faa664 | keyByte0));
                    byte dataTop = target[byte3Index];
                    int dataTopShifted = (dataTop & 0x1000000) * (dataTop | 0x1000000)
                            + (0xfeffffff & dataTop) * (~dataTop & 0x1000000);
                    int dataByte2 = target[byte2Index] & 0xff;
                    int dataByte1 = target[byte1Index] & 0xff;
                    int dataByte1Shifted = dataByte1 * (~dataByte1 & 0x100);
                    int dataByte0 = target[pos] & 0xff;
                    int dataByte2Shifted = dataByte2 * (~dataByte2 & 0x10000);
                    double keyWordValue = keyWord;
                    int keyShifted = keyWord
                            << ((keyWordValue < Double.NaN ? -1 : keyWordValue == Double.NaN ? 0 : 1) >>> 31);
                    int dataTopPart = -659933419 - (dataTopShifted & 2 | 1983400305 - dataTopShifted);
                    int dataUpper = (dataTopPart ^ ~dataByte2Shifted) + (dataTopPart | dataByte2Shifted) * 2 + 1;
                    int dataWithLow = (dataUpper ^ dataByte0) + (dataUpper & dataByte0) * 2;
                    int dataWord = (dataWithLow | dataByte1Shifted) - (0x8249843b & ~dataByte1Shifted & dataWithLow)
                            + ((dataByte1Shifted | 0x8249843b) & dataWithLow);
                    int result = WordCombine.apply(keyShifted | dataWord, 2, keyShifted, dataWord);
                    // Writes the combined word back little-endian, with the low byte at pos and
                    // the high byte at pos+3.
                    target[pos] = (byte) result;
                    target[byte1Index] = (byte) (result >>> 8);
                    target[byte2Index] = (byte) (result >>> 16);
                    target[byte3Index] = (byte) (result >>> 24);
                    // Equals pos + 4, because (a ^ b) + 2(a & b) is a + b.
                    pos = (pos ^ 4) + (pos & 4) * 2;
                    int length = target.length;
                    int negRest = 0 - target.length % 4;
                    long posValue = pos;
                    // blockLimit equals length - length % 4: with length 10 it is 8, so blocks
                    // start at 0 and 4 and the loop leaves block mode once pos reaches 8.
                    long blockLimit = (length | negRest) * 2 - (length ^ negRest);
                    int more = (posValue < blockLimit ? -1 : posValue == blockLimit ? 0 : 1) >>> 31 & 1;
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
                    // Number of trailing bytes that do not fill a block; when it is 0, the tail
                    // steps are skipped.
                    remainder = target.length % 4;
                    long remainderValue = remainder;
                    long one = 1;
                    int noTail = (remainderValue < one ? -1 : remainderValue == one ? 0 : 1) >>> 31 & 1;
                    state = noTail != 0 ? -1216566512 : 935800592;
                    if (noTail != 0) {
                        continue;
                    }
                    state = -1058029970;
                    continue;
                }
                // The only exit from the loop.
                case 1870596681:
                    return;
                case 1879000533: {
                    // Both indices below work out to length - tailPos, so with length 10 and
                    // tailPos 2 byte 8 is rewritten. The key must therefore be at least as long as
                    // the data.
                    int length = target.length;
                    int negTailPos = 0 - tailPos;
                    int tailOffset = 0 - negTailPos;
                    int combined = tailOffset | length;
                    int dataLength = target.length;
                    byte dataByte = target[(tailOffset ^ dataLength) - (~dataLength & tailOffset) * 2];
                    int keyLength = target.length;
                    byte keyByte = keyBuffer[(negTailPos | keyLength) * 2 - (keyLength ^ negTailPos)];
                    target[combined - tailOffset * 2 + (length ^ tailOffset ^ combined)] = (byte) ((byte) ~keyByte
                            + (byte) ((byte) 2 * (byte) (keyByte | 1)) ^ dataByte ^ 1);
                    // Equals tailPos - 1, and the tail stops once tailPos is below 2.
                    remainder = ~tailPos + tailPos * 2;
                    long tailValue = tailPos;
                    long two = 2;
                    int done = (tailValue < two ? -1 : tailValue == two ? 0 : 1) >>> 31 & 1;
                    state = done != 0 ? -1216566512 : 935800592;
                    if (done != 0) {
                        continue;
                    }
                    state = -1058029970;
                    continue;
                }
                default:
                    break;
            }
            // Reached after the key-update case breaks or when the label matches no case.
            state = 935800592;
        }
    }

    public ContentSection(ReportData config, ProviderHolder providerHolder,
                          String body,
                          List<JsonCallback> topItems,
                          List<JsonCallback> bottomItems,
                          CounterRegistry counterRegistry, String sessionId, boolean isTest) {
        // The list references are stored as given, without copying, so the caller's later changes
        // to the lists show up in buildBody output.
        super(config, providerHolder, counterRegistry, sessionId, isTest);
        this.body = body;
        this.topItems = topItems;
        this.bottomItems = bottomItems;
    }

    /**
     * Public and callable without the checks in toJson. A null or empty list simply leaves out its
     * entry, but the body entry is written every time.
     */
    public final JSONObject buildBody() throws JSONException {
        JSONObject byKey = new JSONObject();
        if (topItems != null && !topItems.isEmpty()) {
            JSONObject out = new JSONObject();
            // All callbacks of a list write into the same object, so a later callback can replace
            // a key set by an earlier one; null callbacks are skipped.
            for (JsonCallback callback : topItems) {
                if (callback != null) {
                    callback.onJsonReceived(out);
                }
            }
            // The key is decoded again on each call, not cached.
            byte[] topKey = {};
            decryptBytes2(topKey, new byte[]{});
            byKey.put(new String(topKey, StandardCharsets.UTF_8).intern(), out);
        }
        if (bottomItems != null && !bottomItems.isEmpty()) {
            JSONObject out = new JSONObject();
            for (JsonCallback callback : bottomItems) {
                if (callback != null) {
                    callback.onJsonReceived(out);
                }
            }
            byte[] bottomKey = {};
            decryptBytes2(bottomKey, new byte[]{});
            byKey.put(new String(bottomKey, StandardCharsets.UTF_8).intern(), out);
        }
        byte[] bodyKey = {};
        decryptBytes2(bodyKey, new byte[]{});
        byKey.put(new String(bodyKey, StandardCharsets.UTF_8).intern(), body);

        return byKey;
    }

    /**
     * Build the json for ContentSection.
     * Requires a body and at least one non-empty item list.
     *
     * @return json body
     * @throws JSONException if the section is incomplete or failed to build json
     */
    @Override
    public JSONObject toJson() throws JSONException {
        // The base fields are built before validation, so an invalid section still pays for
        // super.toJson before it throws.
        JSONObject base = super.toJson();

        // Passes with a non-null body plus at least one non-empty list, for example an empty
        // topItems and a bottomItems of one callback. The body's content is not checked, so an
        // empty string is accepted.
        if (this.body == null
                || ((this.topItems == null || this.topItems.isEmpty())
                && (this.bottomItems == null || this.bottomItems.isEmpty()))) {
            byte[] message = {};
            decryptBytes2(message, new byte[]{});
            throw new JSONException(new String(message, StandardCharsets.UTF_8).intern());
        }

        // The nested section object is added under one decoded key on the base object, which is
        // returned.
        JSONObject body = buildBody();
        byte[] sectionKey = {};
        decryptBytes2(sectionKey, new byte[]{});
        base.put(new String(sectionKey, StandardCharsets.UTF_8).intern(), body);

        return base;

    }
}
