package unnamed;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Common utility used to track counters and timestamps in a {@link KeyValueStore}.
 */
public class CounterStore {
    public static volatile CounterStore instance;
    public static final String KEY_START_TIME;
    public static final String KEY_COUNT;
    public static final String KEY_EVENT_COUNT;
    public static final String KEY_TIMESTAMP;

    public final KeyValueStore storage;

    static {
        byte[] startTimeBytes = {};
        decode(startTimeBytes, new byte[]{});
        Charset charset = StandardCharsets.UTF_8;
        KEY_START_TIME = new String(startTimeBytes, charset).intern();
        byte[] countBytes = {};
        decode(countBytes, new byte[]{});
        KEY_COUNT = new String(countBytes, charset).intern();
        byte[] eventCountBytes = {};
        decode(eventCountBytes, new byte[]{});
        KEY_EVENT_COUNT = new String(eventCountBytes, charset).intern();
        byte[] timestampBytes = {};
        decode(timestampBytes,
                new byte[]{});
        KEY_TIMESTAMP = new String(timestampBytes, charset).intern();
    }

    /**
     * Constructor
     *
     * @param storage {@link KeyValueStore} interface instance
     */
    public CounterStore(KeyValueStore storage) {
        this.storage = storage;
    }

    /**
     * Returns the only instance of this class
     *
     * @param storage {@link KeyValueStore} instance
     * @return instance of CounterStore using a thread-safe lazy initialization
     */
    public static CounterStore getInstance(KeyValueStore storage) {
        if (instance == null) {
            synchronized (CounterStore.class) {
                if (instance == null) {
                    instance = new CounterStore(storage);
                }
            }
        }
        return instance;
    }

    /**
     * Increment count of usage
     *
     * @return new counter's value
     */
    public Integer incrementCount() {
        recordTime();
        int count = readCount();
        count++;
        byte[] keyBytes = {};
        decode(keyBytes, new byte[]{});
        Charset charset = StandardCharsets.UTF_8;
        storage.putString(new String(keyBytes, charset).intern(), String.valueOf(count));
        return count;
    }

    /**
     * Records the current time as start time
     *
     * @return Start time as milliseconds
     */
    public Long recordStartTime() {
        long startTime = System.currentTimeMillis();
        byte[] keyBytes = {};
        decode(keyBytes, new byte[]{});
        Charset charset = StandardCharsets.UTF_8;
        storage.putString(new String(keyBytes, charset).intern(), String.valueOf(startTime));
        return startTime;
    }

    /**
     * Increments launch count.
     *
     * @return new launch count value.
     */
    public Integer incrementLaunchCount() {
        recordStartTime();
        int count = readLaunchCount();
        count++;
        byte[] keyBytes = {};
        decode(keyBytes, new byte[]{});
        Charset charset = StandardCharsets.UTF_8;
        storage.putString(new String(keyBytes, charset).intern(), String.valueOf(count));
        return count;
    }


    /**
     * Reads the usage counter
     *
     * @return persisted value of usage, or zero if none is stored
     */
    public Integer readCount() {
        byte[] keyBytes = {};
        decode(keyBytes, new byte[]{});
        Charset charset = StandardCharsets.UTF_8;
        String r = storage.getString(new String(keyBytes, charset).intern());
        return r != null ? Integer.parseInt(r) : 0;
    }

    /**
     * Records the current time
     *
     * @return current time as milliseconds
     */
    public Long recordTime() {
        long time = System.currentTimeMillis();
        byte[] keyBytes = {};
        decode(keyBytes, new byte[]{});
        Charset charset = StandardCharsets.UTF_8;
        storage.putString(new String(keyBytes, charset).intern(), String.valueOf(time));
        return time;
    }

    /**
     * Read stored start time
     *
     * @return stored start time as milliseconds, or null if none is stored
     */
    public Long readStartTime() {
        byte[] keyBytes = {};
        decode(keyBytes,
                new byte[]{});
        Charset charset = StandardCharsets.UTF_8;
        String r = storage.getString(new String(keyBytes, charset).intern());
        return r != null ? Long.parseLong(r) : null;
    }

    /**
     * Reads the launch count
     *
     * @return persisted launch count, or zero if none is stored
     */
    public Integer readLaunchCount() {
        byte[] keyBytes = {};
        decode(keyBytes, new byte[]{});
        Charset charset = StandardCharsets.UTF_8;
        String r = storage.getString(new String(keyBytes, charset).intern());
        return r != null ? Integer.parseInt(r) : 0;
    }

    /**
     * Stores the reset value of the usage counter
     *
     * @return returns zero as new reset value.
     */
    public Integer resetCount() {
        byte[] keyBytes = {};
        decode(keyBytes, new byte[]{});
        Charset charset = StandardCharsets.UTF_8;
        String key = new String(keyBytes, charset).intern();
        byte[] valueBytes = {81};
        decode(valueBytes, new byte[]{});
        storage.putString(key, new String(valueBytes, charset).intern());
        return 0;
    }

    /**
     * Stores the reset value of the launch count
     *
     * @return returns zero as a reset value.
     */
    public Integer resetLaunchCount() {
        byte[] keyBytes = {};
        decode(keyBytes, new byte[]{});
        Charset charset = StandardCharsets.UTF_8;
        String key = new String(keyBytes, charset).intern();
        byte[] valueBytes = {97};
        decode(valueBytes, new byte[]{});
        storage.putString(key, new String(valueBytes, charset).intern());
        return 0;
    }

    /**
     * Reads the last stored timestamp
     *
     * @return stored timestamp as milliseconds, or null if none is stored
     */
    public Long readLastTimestamp() {
        byte[] keyBytes = {};
        decode(keyBytes, new byte[]{});
        Charset charset = StandardCharsets.UTF_8;
        String r = storage.getString(new String(keyBytes, charset).intern());
        return r != null ? Long.parseLong(r) : null;
    }

    /**
     * Decodes {@code data} in place by XOR with {@code key} at the same index.
     *
     * @param data bytes to decode, overwritten with the result
     * @param key  key bytes
     */
    public static void decode(byte[] data, byte[] key) {
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (data[i] ^ key[i]);
        }
    }
}
