/*
 * Reports the outcome of one check. reportCheck first sends a progress value to the session
 * callbacks, if any are attached. It then sets the state id from the current buffer size and
 * stores the marker result from CheckFlags in the shared FlagBuffer. Finally it records the check
 * and, depending on the flags, a failure and an event. Each label passed to the recorders is built
 * by running decodeBytes over a byte array and interning the string made from it.
 */
package unnamed;

import java.nio.charset.StandardCharsets;

/**
 * Subclasses inherit reportCheck and fixed false answers to isCheckSkipped and isStrictMode; the
 * reporter is handed to BaseTask.
 */
public abstract class BaseSecurityReporter extends BaseTask {
    /**
     * Preference buffer into which storeFlag writes the marker result under
     * FlagRegistry.Flag.MARKER.
     */
    public final FlagBuffer prefs;
    /**
     * Supplies the callbacks and limit values that reportCheck reads, and receives the state id
     * and event it records.
     */
    public final ScanStateHolder stateHolder;

    /**
     * Progress value sent to the callbacks at the start of every reportCheck call.
     */
    public static final int DEFAULT_LIMIT = 8;
    @Override
    public boolean isCheckSkipped() { return false; }
    @Override
    public boolean isStrictMode() { return false; }

    public BaseSecurityReporter(SecurityReporter reporter, FlagBuffer prefs, ScanStateHolder stateHolder) {
        super(reporter);
        this.prefs = prefs;
        this.stateHolder = stateHolder;

    }

    public void reportCheck(CheckFlags flags) {
        // Callbacks may be null, so progress is skipped when no listener is attached, but the
        // state is still recorded.
        ScanSession.Callbacks callbacks = stateHolder.getCallback();
        if (callbacks != null) {
            callbacks.setProgress(DEFAULT_LIMIT);
        }
        // The state id is taken from the buffer size before anything else is recorded for this
        // check.
        stateHolder.setStateId(stateHolder.getState().getBufferSize());
        // containsMarker decodes its strings on each call, so it runs once here for storage and
        // again below to decide on the event.
        boolean hasMarker = flags.containsMarker();
        storeFlag(hasMarker);
        byte[] checkLabel = {};
        // decodeBytes rewrites the array in place, so the string is built from the array after the
        // call.
        decodeBytes(checkLabel, new byte[]{});
        recordCheck(new String(checkLabel, StandardCharsets.UTF_8).intern(), flags);
        // hasFailure is true when any of the three flags is false; the failure is recorded with
        // the current buffer size and false.
        if (flags.hasFailure()) {
            byte[] failureLabel = {};
            decodeBytes(failureLabel, new byte[]{});
            recordFailure(new String(failureLabel, StandardCharsets.UTF_8).intern(), stateHolder.getState().getBufferSize(), false);
        }
        if (flags.containsMarker()) {
            Integer bufferSize = stateHolder.getState().getBufferSize();
            byte[] eventLabel = {};
            decodeBytes(eventLabel, new byte[]{});
            // The event is keyed by the buffer size read just above.
            stateHolder.recordEvent(bufferSize, new String(eventLabel, StandardCharsets.UTF_8).intern());
        }
    }

    public final void storeFlag(boolean flag) { prefs.updateFlag(FlagRegistry.Flag.MARKER, flag); }

    // Decodes the data bytes in place with the key bytes.
    private static void decodeBytes(byte[] data, byte[] key) {
        byte[] keyBuffer = null;
        int index = 0;
        int nextIndex = 0;
        int state = -1850458006;
        byte[] dataBuffer = null;
        // State machine loop: each pass mixes state into a switch key, a branch does one step and
        // sets the next state, and only the return branch leaves the loop.
        while (true) {
            int stateHigh = state >>> 8;
            int flag = 1;
            int mixed = stateHigh - 1 - (~((0x1000000 & state) * (state | 0x1000000) + (0xfeffffff & state) * (~state & 0x1000000)) | stateHigh);
            int selector = -1700147435 - (mixed & 2 | 2028104049 - mixed);
            state = -1396193641;
            switch (0xaebb822b ^ ~selector + (selector | 1) * 2) {
                case -1940167324:
                    {
                        byte current = keyBuffer[index];
                        int negated = (byte) 0 - (byte) current;
                        // This equals current - (-current), so the key byte is replaced by twice
                        // its value, truncated to a byte.
                        keyBuffer[index] = (byte) ((byte) (current & ~negated) - (byte) (~current & negated));
                        state = 614229416;
                        continue;
                    }
                case -360299937:
                    {
                        double keyValue = (byte) keyBuffer[nextIndex];
                        if ((keyValue < Double.NaN ? -1 : keyValue == Double.NaN ? 0 : 1) <= -1) {
                            flag = 0;
                        }
                        if (flag == 0) {
                            state = 427928065;
                        }
                        if (flag != 0) {
                            state = 614229416;
                        }
                        index = nextIndex;
                        continue;
                    }
                case 399486784:
                    return;
                case 585276366:
                    // An empty array picks a different next state from a non-empty one; the
                    // buffers and index are set up either way.
                    if (data.length <= 0) {
                        flag = 0;
                    }
                    if (flag != 0) {
                        state = 1985663266;
                    } else {
                        state = -1396193641;
                    }
                    dataBuffer = data;
                    keyBuffer = key;
                    nextIndex = 0;
                    continue;
                case 1733787683:
                    {
                        byte value = dataBuffer[index];
                        byte keyByte = keyBuffer[index];
                        // The arithmetic equals keyByte XOR value, so each data byte is XORed with
                        // the key byte at the same index; a key shorter than the data would index
                        // out of bounds.
                        dataBuffer[index] = (byte) ((byte) ((byte) keyByte + (byte) value) - (byte) ((byte) 2 * (byte) (keyByte & value)));
                        // (index ^ 1) + (index & 1) * 2 equals index + 1. For example, index 2
                        // gives 3 + 0 = 3, and index 3 gives 2 + 2 = 4.
                        nextIndex = (index ^ 1) + (index & 1) * 2;
                        long position = nextIndex;
                        long limit = dataBuffer.length;
                        // The sign bit of the three-way compare is set only when position < limit,
                        // so the loop goes on while bytes remain.
                        if (((position < limit ? -1 : position == limit ? 0 : 1) >>> 31 & 1) != 0) {
                            state = 1985663266;
                            continue;
                        }
                        break;
                    }
                default:
                    break;
            }
            state = -1396193641;
        }
    }

    public static final String LABEL_TEXT;

    static {
        byte[] labelBytes = {};
        decodeBytes(labelBytes, new byte[]{});
        // Decoded once when the class is initialized and interned.
        LABEL_TEXT = new String(labelBytes, StandardCharsets.UTF_8).intern();
    }
}
