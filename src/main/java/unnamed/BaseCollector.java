/*
 * A base task that keeps a shared ScanStateHolder. In apply, it copies the holder's current state
 * value into its state id, then passes key strings and the given CheckFlags onward. The options
 * call is made on every apply, the value call only when the flags report a failure, and the event
 * record only when they contain a marker. Every key string is built the same way: a byte array is
 * run through decode with a key array, then read as UTF-8 and interned. decode is a loop driven by
 * an integer state that picks each step: it processes the data in four-byte words first, then the
 * leftover single bytes.
 */
package unnamed;

import java.nio.charset.StandardCharsets;

public abstract class BaseCollector extends BaseTask {
    /**
     * Built once in the static initializer through decode and a UTF-8 read, and interned so equal
     * strings share one instance.
     */
    public static final String emptyValue;

    static {
        byte[] valueBytes = {};
        decode(valueBytes, new byte[]{});
        emptyValue = new String(valueBytes, StandardCharsets.UTF_8).intern();
    }

    /**
     * Shared scan state; apply reads getState() afresh for each call instead of caching it.
     */
    public final ScanStateHolder store;

    public BaseCollector(SecurityReporter securityReporter, ScanStateHolder scanStateHolder) {
        super(securityReporter);
        this.store = scanStateHolder;
    }

    /**
     * At this level both readiness and enablement report false, whatever the store or flags hold.
     */
    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    /**
     * The state id is set first, so the calls that follow run against the updated holder. The
     * failure and marker branches are independent: flags with both run both, failure first.
     */
    public void apply(CheckFlags checkFlags) {
        store.setStateId(store.getState().getValue());
        byte[] optionsKey = {};
        decode(optionsKey, new byte[]{});
        applyOptions(new String(optionsKey, StandardCharsets.UTF_8).intern(), checkFlags);
        if (checkFlags.hasFailure()) {
            byte[] failureKey = {};
            decode(failureKey, new byte[]{});
            // The state value is read again here, so any change applyOptions made to the holder's
            // state is what gets passed.
            applyValue(new String(failureKey, StandardCharsets.UTF_8).intern(), store.getState().getValue());
        }
        if (checkFlags.containsMarker()) {
            // The holder goes into a local and its value is read before the event key is built, so
            // the event is recorded against the value seen at that moment.
            ScanStateHolder scanStateHolder = store;
            Integer num = scanStateHolder.getState().getValue();
            byte[] eventKey = {};
            decode(eventKey, new byte[]{});
            scanStateHolder.recordEvent(num, new String(eventKey, StandardCharsets.UTF_8).intern());
        }
    }

    // Transforms the data in place with the key: four bytes at a time, then the trailing bytes.
    public static void decode(byte[] input, byte[] key) {
        byte[] source = input;
        byte[] keyBytes = null;
        int tailIndex = 0;
        int wordOffset = 0;
        int tailCount = 0;
        // Starting state. Each loop pass turns it into a case label and the chosen case sets the
        // next state, so all movement between the word loop, the tail loop and the return is
        // carried by this integer.
        int state = -894652659;
        byte[] dataBytes = null;
        while (true) {
            // This and the next two lines rotate state right by 8 bits. The two products split on
            // bit 24 but both give state shifted left by 24. That and state >>> 8 share no bits,
            // so their sum minus their AND is their OR.
            int high = (state & 0x1000000) * (state | 0x1000000) + (state & 0xfeffffff) * (~state & 0x1000000);
            int low = state >>> 8;
            int rotated = low + high - (low & high);
            // XOR plus twice the AND equals the sum, so this adds the constant to the rotated
            // state; the switch derives its case label from that sum.
            int shifted = (rotated ^ 0x56e7650f) + (rotated & 0x56e7650f) * 2;
            int flag = 1;
            switch (shifted - 1434379843 + (~shifted & 0x557ee643) * 2) {
                case -1970406716:
                    {
                        int length = dataBytes.length;
                        int negIndex = 0 - tailIndex;
                        int notNegIndex = ~negIndex;
                        int target = (length | negIndex) - (0x23ed3929 & notNegIndex & length) + ((negIndex | 0x23ed3929) & length);
                        byte current = keyBytes[target];
                        int otherLength = dataBytes.length;
                        byte other = keyBytes[(otherLength ^ notNegIndex) + (negIndex | otherLength) * 2 + 1];
                        int negCurrent = (byte) 0 - (byte) current;
                        keyBytes[target] = (byte) ((byte) ((byte) 2 * (byte) (other & ~negCurrent)) - (byte) (other ^ negCurrent));
                        state = -34715366;
                        continue;
                    }
                case -1882653318:
                    {
                        // For a wordOffset that is a multiple of 4, OR with 0xfffffffc gives -4,
                        // so index3 is wordOffset + 3; the same reasoning makes index2 come out as
                        // wordOffset + 2.
                        int index3 = wordOffset - 1 - (wordOffset | 0xfffffffc);
                        byte keyHigh = keyBytes[index3];
                        int keyByte3 = (keyHigh & 0x1000000) * (keyHigh | 0x1000000) + (keyHigh & 0xfeffffff) * (~keyHigh & 0x1000000);
                        int index2 = wordOffset + 3 + (-1 - wordOffset | 0xfffffffd);
                        int keyByte2 = keyBytes[index2] & 0xff;
                        int keyShifted2 = keyByte2 * (~keyByte2 & 0x10000);
                        int keyUpper = ~((keyByte3 | (0x45bca602 | ~keyShifted2)) - (keyShifted2 & 0x45bca602 | keyByte3));
                        int index1 = IntMath.addSubtract(0x29123d34 & wordOffset, wordOffset, 1, 0x29123d35 & wordOffset);
                        int keyByte1 = keyBytes[index1] & 0xff;
                        int keyPartial = (~keyUpper & keyByte1 * (~keyByte1 & 0x100)) + keyUpper;
                        // keyWord holds the four key bytes as a little-endian int, with the byte
                        // at wordOffset lowest and the one at index3 highest; dataWord below is
                        // built the same way from the data.
                        int keyWord = keyPartial - 1 - (~(keyBytes[wordOffset] & 0xff) | keyPartial);
                        byte dataHigh = dataBytes[index3];
                        int dataByte3 = (dataHigh & 0x1000000) * (dataHigh | 0x1000000) + (0xfeffffff & dataHigh) * (~dataHigh & 0x1000000);
                        int dataByte2 = dataBytes[index2] & 0xff;
                        int dataShifted2 = dataByte2 * (~dataByte2 & 0x10000);
                        int dataUpper = ~((dataByte3 | (~dataShifted2 | 0xe56f6087)) - (dataShifted2 & 0xe56f6087 | dataByte3));
                        int dataByte1 = dataBytes[index1] & 0xff;
                        int dataShifted1 = dataByte1 * (~dataByte1 & 0x100);
                        int dataByte0 = dataBytes[wordOffset] & 0xff;
                        int dataWord = (dataShifted1 + dataUpper - (dataShifted1 & dataUpper) & ~dataByte0) + dataByte0;
                        double keyWordValue = keyWord;
                        // Comparisons with NaN are false, so the ternary yields 1, 1 >>> 31 is 0
                        // and the shift is by zero: shiftedKey equals keyWord.
                        int shiftedKey = keyWord << ((keyWordValue < Double.NaN ? -1 : keyWordValue == Double.NaN ? 0 : 1) >>> 31);
                        // A sum minus twice the AND is XOR, so mixed is keyWord XOR dataWord.
                        // result then applies more constant arithmetic before its four bytes are
                        // stored back little-endian.
                        int mixed = shiftedKey + dataWord - (shiftedKey & dataWord) * 2;
                        int result = 659933421 - (mixed & 2 | -1983400303 - mixed);
                        dataBytes[wordOffset] = (byte) result;
                        dataBytes[index1] = (byte) (result >>> 8);
                        dataBytes[index2] = (byte) (result >>> 16);
                        dataBytes[index3] = (byte) (result >>> 24);
                        // XOR plus twice the AND is addition, so this advances by exactly 4.
                        wordOffset = (wordOffset ^ 4) + (wordOffset & 4) * 2;
                        int dataLength = dataBytes.length;
                        int negRemainder = 0 - dataBytes.length % 4;
                        long offsetValue = wordOffset;
                        // alignedLength is the data length rounded down to a multiple of 4. For 10
                        // bytes it is 8: words start at 0 and 4, and offset 8 ends the word loop
                        // because 8 is not below 8.
                        long alignedLength = (dataLength ^ negRemainder) + (dataLength & negRemainder) * 2;
                        int hasMore = (offsetValue < alignedLength ? -1 : offsetValue == alignedLength ? 0 : 1) >>> 31 & 1;
                        if (hasMore != 0) {
                            state = 196573321;
                        } else {
                            state = 145880015;
                        }
                        if (hasMore != 0) {
                            state = -826922365;
                        }
                        continue;
                    }
                case -625567707:
                    // The only exit from the loop.
                    return;
                case 172635213:
                    {
                        int length = dataBytes.length;
                        int negCount = 0 - tailCount;
                        double keyValue = keyBytes[(length ^ negCount) + (length & negCount) * 2];
                        // The NaN comparison never yields -1, so flag stays 1 and the next state
                        // is -34715366.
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
                        int length = dataBytes.length;
                        int negIndex = 0 - tailIndex;
                        int offsetPart = OffsetMath.combine(negIndex, -4, 1, length);
                        int dataLength = dataBytes.length;
                        // Both the data byte and the key byte are read at length - tailIndex,
                        // since the XOR-plus-twice-AND and twice-AND-minus-XOR forms both reduce
                        // to that difference. The stored byte is their XOR.
                        byte dataByte = dataBytes[(dataLength ^ negIndex) + (dataLength & negIndex) * 2];
                        int otherLength = dataBytes.length;
                        int index = 0 - negIndex;
                        byte keyByte = keyBytes[(~index & otherLength) * 2 - (otherLength ^ index)];
                        dataBytes[IndexMath.combine(0, length & 2 | offsetPart, negIndex * 3, 1)] = (byte) ((byte) ((byte) keyByte + (byte) dataByte)
                                - (byte) ((byte) 2 * (byte) (keyByte & dataByte)));
                        // The two constants share no bits and sum to -1, so this is tailIndex - 1,
                        // and the loop stops once tailIndex drops below 2. For 10 bytes the tail
                        // count is 2, so index 8 is handled, then index 9.
                        tailCount = (0xebda5001 | tailIndex) + (0x1425affe | tailIndex);
                        long position = tailIndex;
                        long limit = 2;
                        int done = (position < limit ? -1 : position == limit ? 0 : 1) >>> 31 & 1;
                        state = done != 0 ? 196573321 : 1298988808;
                        if (done != 0) {
                            break;
                        }
                        continue;
                    }
                case 835516413:
                    {
                        int length = input.length;
                        int remainder = 0 - (0 - input.length % 4);
                        // length - length % 4 is at most 0 only for data shorter than 4 bytes.
                        // Such data takes state 145880015 past the word loop; longer data takes
                        // -826922365.
                        if ((length ^ remainder) - (~length & remainder) * 2 <= 0) {
                            flag = 0;
                        }
                        state = flag != 0 ? 196573321 : 145880015;
                        if (flag != 0) {
                            state = -826922365;
                        }
                        keyBytes = key;
                        dataBytes = source;
                        wordOffset = 0;
                        continue;
                    }
                case 1888416065:
                    {
                        // Bytes after the last full word, 0 to 3. Below 1 nothing is left and the
                        // case breaks to the closing state.
                        tailCount = dataBytes.length % 4;
                        long countValue = tailCount;
                        long one = 1;
                        int noTail = (countValue < one ? -1 : countValue == one ? 0 : 1) >>> 31 & 1;
                        state = noTail != 0 ? 196573321 : 1298988808;
                        if (noTail != 0) {
                            break;
                        }
                        continue;
                    }
                // An unmatched label sets state 196573321 instead of failing.
                default:
                    state = 196573321;
                    continue;
            }
            state = -518432968;
        }
    }
}
