/*
 * Base for tasks that react to a check result, using a shared ScanStateHolder for state and a
 * FlagBuffer for flags. handleResult is the main path. It reports progress to the session
 * callback, copies the current state id into the session and writes the failure flag. It then
 * stores the result under a decoded key and, on failure or a marker, also stores the state or
 * records an event. Every string key is rebuilt where it is used: decodeBytes transforms a byte
 * array in place, and the same array is then read as UTF-8 and interned.
 */
package unnamed;

/**
 * Subclasses inherit supportsFallback returning true, and availability that depends on
 * isStateAllowed for the session's current state id.
 */
public abstract class BaseAuthTask extends BaseTask {

    /**
     * Flag store passed in by the caller; handleResult and setFlag both write FAILURE_FLAG into
     * it.
     */
    public final FlagBuffer prefs;

    /**
     * Supplies the current state, its callback and the event log. handleResult and isAvailable
     * read getState() on every call, so it must hold a state before either runs.
     */
    public final ScanStateHolder session;

    /**
     * Progress value handed to the session callback at the start of handleResult.
     */
    public static final int STATE_FAILED = 2;

    /**
     * Built once when the class loads, by the static block below, and interned so equal strings
     * share one instance.
     */
    public static final String PREF_KEY;

    static {
        byte[] fieldData = {};
        byte[] fieldKey = {};
        // decodeBytes returns nothing and rewrites its first argument, so the decoded bytes are
        // read back from fieldData itself.
        decodeBytes(fieldData, fieldKey);
        byte[] decoded = fieldData;
        PREF_KEY = new String(decoded, java.nio.charset.StandardCharsets.UTF_8).intern();
    }

    public BaseAuthTask(SecurityReporter losManager, FlagBuffer prefs, ScanStateHolder session) {
        super(losManager);
        this.prefs = prefs;
        this.session = session;
    }

    @Override
    public boolean supportsFallback() {
        return true;
    }

    public void handleResult(CheckFlags result) {

        // The callback is optional. With none set, progress reporting is skipped and the rest of
        // the method still runs.
        ProviderHolder.Callbacks callback = session.getCallback();
        if (callback != null) {
            callback.setProgress(STATE_FAILED);
        }

        // Copies the id of the current state into the session before anything is stored, so later
        // readers of the state id see the state this result belongs to.
        session.setStateId(session.getState().getId());

        boolean hasFailure = result.hasFailure();
        // Writes the same flag as setFlag, so each result overwrites any value set earlier through
        // setFlag.
        prefs.updateFlag(PrefKeys.FieldSpec.FAILURE_FLAG, hasFailure);

        byte[] fieldData = {};
        byte[] fieldKey = {};
        decodeBytes(fieldData, fieldKey);
        byte[] decoded = fieldData;
        // The result is stored on every call, whether or not it failed.
        storeResult(new String(decoded, java.nio.charset.StandardCharsets.UTF_8).intern(), result);

        if (result.hasFailure()) {

            byte[] stateData = {};
            byte[] stateKey = {};
            decodeBytes(stateData, stateKey);
            byte[] stateDecoded = stateData;
            // A failed result also stores the current state id with false under a second decoded
            // key.
            storeState(new String(stateDecoded, java.nio.charset.StandardCharsets.UTF_8).intern(), session.getState().getId(), false);
        }

        // This check does not depend on failure, so a failed result that carries a marker runs
        // both this branch and the one above.
        if (result.containsMarker()) {

            byte[] markerData = {};
            byte[] markerKey = {};
            decodeBytes(markerData, markerKey);
            byte[] markerDecoded = markerData;
            session.recordEvent(session.getState().getId(), new String(markerDecoded, java.nio.charset.StandardCharsets.UTF_8).intern());
        }
    }

    @Override
    public boolean isAvailable() {

        // Availability is decided entirely by isStateAllowed for the id of the session's current
        // state.
        return isStateAllowed(session.getState().getId());
    }

    public final void setFlag(boolean value) {

        prefs.updateFlag(PrefKeys.FieldSpec.FAILURE_FLAG, value);
    }

    public void saveValue(String value) {

        byte[] fieldData = {};
        byte[] fieldKey = {};
        decodeBytes(fieldData, fieldKey);
        byte[] decoded = fieldData;
        // putValue gets the caller's value as its first argument and the decoded key as its
        // second.
        putValue(value, new String(decoded, java.nio.charset.StandardCharsets.UTF_8).intern());
    }

    // Transforms data in place with the given key.
    private static void decodeBytes(byte[] data, byte[] key) {
        // Each pass of the loop derives a selector from state and runs one block, and that block
        // sets state to pick the next one. The method ends only in the block that returns. The
        // work runs in three phases: setup, whole 4-byte words, then the 1 to 3 leftover bytes.
        // key is indexed at the same positions as data, so it must be at least as long as data.
        byte[] dataRef = data;
        byte[] keyBuf = null;
        int tail = 0;
        int offset = 0;
        int tailIndex = 0;
        int state = 1180709023;
        byte[] dataBuf = null;
        while (true) {
            int bitMix = (state & 0x1000000) * (state | 0x1000000) + (state & 0xfeffffff) * (~state & 0x1000000);
            int shiftedState = state >>> 8;
            int flag = 1;
            int merged = OrMix.apply(shiftedState, bitMix, 1, -1 - shiftedState | -1 - bitMix);
            int mixed = (merged ^ 0xf3f8baed) + (merged & 0xf3f8baed) * 2;
            switch (mixed - 814310662 - (mixed & 0xcf769afa) * 2) {
                case -2000520841:
                    {
                        int length = dataBuf.length;
                        int tailValue = 0 - (0 - tail);
                        double keyValue = (byte) keyBuf[(length & ~tailValue) * 2 - (length ^ tailValue)];
                        if ((keyValue < Double.NaN ? -1 : keyValue == Double.NaN ? 0 : 1) <= -1) {
                            flag = 0;
                        }
                        state = flag != 0 ? 1565752577 : 1621215041;
                        if (flag == 0) {
                            state = -1164716566;
                        }
                        tailIndex = tail;
                        continue;
                    }
                case -870579640:
                    {
                        // For a word-aligned offset, pos3, pos2 and pos1 work out to offset+3,
                        // offset+2 and offset+1. For example, offset 4 gives 7, 6 and 5.
                        int pos3 = offset - 1 - (offset | 0xfffffffc);
                        byte keyTop = (byte) keyBuf[pos3];
                        // Multiplying by 0x1000000 in both branches shifts the byte into the top 8
                        // bits. Bytes 2 and 1 are shifted by 16 and 8 below, so each word is
                        // assembled little-endian.
                        int keyTopBits = (keyTop & 0x1000000) * (keyTop | 0x1000000) + (keyTop & 0xfeffffff) * (~keyTop & 0x1000000);
                        int pos2 = offset + 3 + (-1 - offset | 0xfffffffd);
                        int keyByte2 = keyBuf[pos2] & 0xff;
                        int keyBits2 = keyByte2 * (~keyByte2 & 0x10000);
                        int keyHigh = ~((0xb46b5cf6 | ~keyBits2 | keyTopBits) - (keyBits2 & 0xb46b5cf6 | keyTopBits));
                        int pos1 = StepMix.apply(0xf821c5cc & offset, offset, 1, 0xf821c5cd & offset);
                        int keyByte1 = keyBuf[pos1] & 0xff;
                        int keyBits1 = keyByte1 * (~keyByte1 & 0x100);
                        int keyByte0 = keyBuf[offset] & 0xff;
                        int keyWord = (keyBits1 + keyHigh - (keyBits1 & keyHigh) & ~keyByte0) + keyByte0;
                        byte dataTop = (byte) dataBuf[pos3];
                        int dataTopBits = (dataTop & 0x1000000) * (dataTop | 0x1000000) + (0xfeffffff & dataTop) * (~dataTop & 0x1000000);
                        int dataByte2 = dataBuf[pos2] & 0xff;
                        int dataBits2 = dataByte2 * (~dataByte2 & 0x10000);
                        int dataHigh = ~((dataTopBits | (~dataBits2 | 0xaf2f3113)) - (dataBits2 & 0xaf2f3113 | dataTopBits));
                        int dataByte1 = dataBuf[pos1] & 0xff;
                        int dataBits1 = dataByte1 * (~dataByte1 & 0x100);
                        int dataUpper = OrMix.apply(dataBits1, dataHigh, 1, -1 - dataBits1 | -1 - dataHigh);
                        int dataWord = dataUpper - 1 - (~(dataBuf[offset] & 0xff) | dataUpper);
                        double keyWordValue = keyWord;
                        int keyShifted = keyWord << ((keyWordValue < Double.NaN ? -1 : keyWordValue == Double.NaN ? 0 : 1) >>> 31);
                        int keyMixed = (keyShifted ^ 0xe715d017) + (keyShifted & 0xe715d017) * 2;
                        // A + B - 2(A & B) equals A ^ B. The adjusted key word is XORed into the
                        // data word, and the four result bytes are written back over the same
                        // positions.
                        int word = keyMixed + dataWord - (keyMixed & dataWord) * 2;
                        dataBuf[offset] = (byte) word;
                        dataBuf[pos1] = (byte) (word >>> 8);
                        dataBuf[pos2] = (byte) (word >>> 16);
                        dataBuf[pos3] = (byte) (word >>> 24);
                        // Because offset is a multiple of 4, (offset ^ 4) + (offset & 4) * 2
                        // equals offset + 4. For example, 4 gives 0 + 8 = 8.
                        offset = (offset ^ 4) + (offset & 4) * 2;
                        int length = dataBuf.length;
                        int rem = RemainderMix.apply(dataBuf.length, 4, 0, 0);
                        long offsetValue = offset;
                        // (a & ~b) * 2 - (a ^ b) equals a - b, so limit is length minus length %
                        // 4. Length 10 gives limit 8, so the word phase stops before the two tail
                        // bytes.
                        long limit = (length & ~rem) * 2 - (length ^ rem);
                        if (((offsetValue < limit ? -1 : offsetValue == limit ? 0 : 1) >>> 31 & 1) != 0) {
                            state = 1910359311;
                            continue;
                        }
                        break;
                    }
                case -97532338:
                    {
                        // tail counts the bytes after the last whole word, from 0 to 3. A
                        // different next block is chosen when it is 0 than when bytes remain.
                        tail = dataBuf.length % 4;
                        long tailValue = tail;
                        long one = 1;
                        int noTail = (tailValue < one ? -1 : tailValue == one ? 0 : 1) >>> 31 & 1;
                        state = noTail != 0 ? 986083301 : 1621215041;
                        if (noTail != 0) {
                            continue;
                        }
                        state = -1138188205;
                        continue;
                    }
                case 298177592:
                    {
                        int length = dataBuf.length;
                        int negIndex = 0 - tailIndex;
                        int keyIndex = IndexMix.apply(0, length & 2 | OffsetMix.apply(negIndex, -4, 1, length), negIndex * 3, 1);
                        byte current = keyBuf[keyIndex];
                        int lengthAgain = dataBuf.length;
                        int index = 0 - negIndex;
                        int indexBits = index | lengthAgain;
                        byte other = keyBuf[SumMix.apply(index, 2, indexBits, lengthAgain ^ index ^ indexBits)];
                        // Rewrites one key byte from two key bytes, so the key array is changed in
                        // place as well as the data.
                        keyBuf[keyIndex] = (byte) ((byte) (other ^ current) + (byte) ((byte) 2 * (byte) (other & current)));
                        state = 1565752577;
                        continue;
                    }
                case 373627814:
                    return;
                case 975213712:
                    {
                        int length = dataBuf.length;
                        int negIndex = 0 - tailIndex;
                        int lengthAgain = dataBuf.length;
                        int invIndex = ~negIndex;
                        byte dataByte = dataBuf[(lengthAgain | negIndex) - (0xd8e528c6 & invIndex & lengthAgain)
                                + ((0xd8e528c6 | negIndex) & lengthAgain)];
                        int lengthThird = dataBuf.length;
                        byte keyByte = keyBuf[(lengthThird ^ invIndex) + (lengthThird | negIndex) * 2 + 1];
                        // Both operand indexes and the target index reduce to length - tailIndex.
                        // Length 10 with tail 2 transforms index 8, then index 9.
                        dataBuf[(length | negIndex) * 2 - (length ^ negIndex)] = (byte) ((byte) ((byte) keyByte - (byte) dataByte)
                                + (byte) ((byte) 2 * (byte) (~keyByte & dataByte)));
                        // ~t + 2t equals t - 1, so tail steps down by one byte per pass.
                        tail = ~tailIndex + tailIndex * 2;
                        long tailValue = tailIndex;
                        long two = 2;
                        // Set when tailIndex was below 2, which means this pass handled the last
                        // leftover byte.
                        int lastByte = (tailValue < two ? -1 : tailValue == two ? 0 : 1) >>> 31 & 1;
                        state = lastByte != 0 ? 986083301 : 1621215041;
                        if (lastByte != 0) {
                            continue;
                        }
                        state = -1138188205;
                        continue;
                    }
                case 1548321255:
                    {
                        // In setup, (a & ~b) - (~a & b) equals a - b. flag clears when data has no
                        // whole word, for example length 3, and that picks a different next block.
                        // Length 10 keeps flag set: two words, then two tail bytes.
                        int length = data.length;
                        int rem = 0 - (0 - data.length % 4);
                        if ((length & ~rem) - (~length & rem) <= 0) {
                            flag = 0;
                        }
                        if (flag != 0) {
                            state = 1910359311;
                        } else {
                            state = 1621215041;
                        }
                        keyBuf = key;
                        dataBuf = dataRef;
                        offset = 0;
                        continue;
                    }
                default:
                    break;
            }
            state = 1621215041;
        }
    }
}
