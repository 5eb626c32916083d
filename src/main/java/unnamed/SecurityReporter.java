/*
 * Builds security reports and hands them to a dispatcher that serializes each record to JSON and
 * passes it, with policy values, to a native reporting call. scanThreats sends at once on the
 * calling thread, while queueThreats and reportDeviceInfo add the record to a queue that a
 * background thread drains. The queue is the state shared between callers and that thread, and
 * only the synchronized enqueue and poll methods touch it. Before the native call, every string is
 * XOR-encoded with two random bytes that are passed along with it.
 */
package unnamed;

import android.content.Context;
import android.util.Base64;

import com.zallador.talsec_security.security.Natives;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;

public class SecurityReporter {
    public final AdConfig engine;
    /**
     * True when a non-null app token was supplied; it is copied into every report built here.
     */
    public final boolean hasToken;
    public final ProviderHolder listener;
    public final AppConfig policy;
    public final EventDispatcher dispatcher;

    public SecurityReporter(AdConfig client, ProviderHolder listener, String appToken, AppConfig policy, StringConverter hasher) {
        this.engine = client;
        this.hasToken = appToken != null;
        this.listener = listener;
        this.policy = policy;
        // The dispatcher is given the same policy object, so reports built here and the checks in
        // processEvent read one configuration.
        this.dispatcher = new EventDispatcher(policy, appToken, hasher);
    }

    public CounterRegistry getSession() {
        return engine.getCounters();
    }

    /**
     * Reads the policy but returns false whatever it holds; reportDeviceInfo relies on this to
     * decide whether to collect enabled service packages.
     */
    public boolean checkState() {
        policy.getPolicy();
        return false;
    }

    public final void handle(AbstractRecord report) {
        dispatcher.processEvent(report);
    }

    public final void enqueue(AbstractRecord report) {
        dispatcher.enqueue(report);
    }

    public void scanThreats(String appId, List<JsonCallback> threats, List<JsonCallback> callbacks) {
        // Sends the record on the calling thread, so the native call happens before this method
        // returns.
        handle(new ContentSection(engine, listener, appId, threats, callbacks, engine.getCounters(), policy.getTimestamp(), hasToken));
    }

    public void queueThreats(String appId, List<JsonCallback> threats, List<JsonCallback> callbacks) {
        // Same report as scanThreats, but it waits in the queue for the background drain, up to
        // about five seconds.
        enqueue(new ContentSection(engine, listener, appId, threats, callbacks, engine.getCounters(), policy.getTimestamp(), hasToken));
    }

    public void reportDeviceInfo(Context context) {
        // Because checkState returns false, the package set passed to the report here is null.
        Set packages = checkState() ? AccessibilityReport.getEnabledServicePackages(context) : null;
        enqueue(new AccessibilityReport(engine, listener, engine.getCounters(), packages, policy.getTimestamp(), hasToken));
    }


    public static class EventDispatcher {
        static {
            // Loads a native library, using a name produced by decrypt, once when the class is
            // first initialized.
            byte[] libraryNameBytes = {};
            decrypt(libraryNameBytes, new byte[]{});
            System.loadLibrary(new String(libraryNameBytes, StandardCharsets.UTF_8).intern());
        }
        /**
         * Reached only through the synchronized enqueue and poll methods, which keep callers and
         * the scheduler thread from changing it at the same moment.
         */
        public final LinkedList<AbstractRecord> queue = new LinkedList<>();
        public final String appToken;
        public final StringConverter encoder;
        public final AppConfig config;

        public EventDispatcher(AppConfig config, String appToken, StringConverter encoder) {
            this.appToken = appToken;
            this.encoder = encoder;
            this.config = config;

            // Each dispatcher starts its own single-thread scheduler, which calls drainQueue one
            // second after construction and then every five seconds.
            ScheduledExecutorService executorService = Executors.newSingleThreadScheduledExecutor();
            executorService.scheduleAtFixedRate(this::drainQueue, 1, 5, TimeUnit.SECONDS);
        }

        /**
         * Decrypts data in place: 4-byte blocks are split into two 16-bit halves and run through
         * 32 rounds keyed by the first 8 key bytes; the trailing bytes are XORed with the key.
         */
        public static void decrypt(byte[] data, byte[] key) {
            // 16-bit little-endian key words
            short[] keyWords = new short[4];
            for (int i = 0; i < 4; i++) {
                int low = key[2 * i] & 0xFF;
                int high = (key[2 * i + 1] & 0xFF) << 8;
                keyWords[i] = (short) (high | low);
            }

            // Rounds the length down to a multiple of four; for a 10-byte array, blocks cover
            // indexes 0 to 7 and the XOR loop below handles 8 and 9.
            int blockEnd = data.length - data.length % 4;
            for (int offset = 0; offset < blockEnd; offset += 4) {
                // Each 4-byte block is read as two little-endian 16-bit values; the short casts
                // keep the later arithmetic within 16 bits.
                int v0 = (short) ((data[offset + 1] & 0xFF) << 8 | data[offset] & 0xFF);
                int v1 = (short) (data[offset + 2] & 0xFF | (data[offset + 3] & 0xFF) << 8);
                int sum = 0xffffc6e0;
                for (int round = 0; round < 32; round++) {
                    int left = (short) ((v0 << ShiftCountArithmetic.evaluate(0x89a040ad, 2, 0x89a040a9, 0x89a040ad))
                            + keyWords[2]) ^ (v0 + sum);
                    int right = (v0 >>> 5) + keyWords[3];
                    int mixed = -RoundTermArithmetic.evaluate(right | ~left, 2, right - left, 2);
                    v1 = (short) HalfUpdateArithmetic.evaluate(v1, 3,
                            -(PartialTermArithmetic.evaluate(v1, -4, 1, mixed) | mixed & 2), 1);
                    v0 = (short) (v0 - ((short) ((v1 << 4) + keyWords[0]) ^ (v1 + sum) ^ ((v1 >>> 5) + keyWords[1])));
                    // The running sum is reduced by 0x9e37 each round and truncated back to 16
                    // bits, so all 32 rounds use different values.
                    sum = (short) (sum - 0x9e37);
                }
                // Results are written back little-endian into the same four bytes, so the caller's
                // array holds the output.
                data[offset] = (byte) (v0 & 0xFF);
                data[offset + 1] = (byte) (v0 >> 8 & 0xFF);
                data[offset + 2] = (byte) (v1 & 0xFF);
                data[offset + 3] = (byte) (v1 >> 8 & 0xFF);
            }

            // With 10 bytes, remaining 2 XORs index 8 with key[2] and remaining 1 XORs index 9
            // with key[1]; arrays shorter than four bytes go through this loop only.
            for (int remaining = data.length % 4; remaining > 0; remaining--) {
                int index = data.length - remaining;
                data[index] = (byte) (data[index] ^ key[remaining % 8]);
            }
        }

        public void processEvent(AbstractRecord record) {
            try {
                AppConfig.PolicyInfo policy = config.getPolicy();
                // Serialization happens first, so a JSONException drops the record before any
                // policy check; the catch below swallows it.
                final String json = record.toJson().toString();

                byte[] firstBytes = {};
                decrypt(firstBytes, new byte[]{});
                Charset charset = StandardCharsets.UTF_8;
                String first = new String(firstBytes, charset).intern();
                byte[] secondBytes = {};
                decrypt(secondBytes, new byte[]{});
                if (!first.equals(new String(secondBytes, charset).intern())) {
                    AppConfigImpl.PolicyDetails details = (AppConfigImpl.PolicyDetails) policy;
                    // Nothing is sent unless the policy is enabled; the hashed token is added only
                    // when it is also marked secure.
                    if (details.isEnabled()) {
                        String token = null;
                        if (details.isSecure()) {
                            byte[] prefixBytes = {};
                            decrypt(prefixBytes, new byte[]{});
                            token = new String(prefixBytes, charset).intern() + hashString(json);
                        }
                        // The JSON fills the first parameter, mode and key fill the next two, the
                        // hashed token fills the fourth, the app token the fifth, and the last is
                        // null.
                        reportNative(json, details.getMode(), details.getKey(), token, appToken, null);
                    }
                } else {
                    byte[] otherBytes = {};
                    decrypt(otherBytes, new byte[]{});
                    new String(otherBytes, charset).intern();
                }
            } catch (JSONException e) {
            }
        }

        public final void drainQueue() {
            // A null from poll is skipped, so the loop also ends cleanly if the queue empties
            // between the isEmpty check and the removal.
            while (!queue.isEmpty()) {
                AbstractRecord report = poll();
                if (report != null)
                    processEvent(report);
            }
        }

        public final String hashString(String input) {
            String rawHash = hashBytes(input.getBytes(StandardCharsets.UTF_8));
            // Returns null when the digest could not be computed; otherwise the Base64 digest is
            // passed through the converter.
            if (rawHash == null)
                return null;
            return encoder.convert(rawHash);
        }

        public final String hashBytes(byte[] input) {
            if (input != null) {
                try {
                    byte[] algorithmBytes = {};
                    decrypt(algorithmBytes, new byte[]{});
                    MessageDigest md = MessageDigest.getInstance(new String(algorithmBytes, StandardCharsets.UTF_8).intern());
                    byte[] encoded = md.digest(input);
                    // NO_WRAP keeps the Base64 text on one line with no trailing newline, so it
                    // can be joined straight onto a prefix.
                    return Base64.encodeToString(encoded, Base64.NO_WRAP);
                } catch (Exception e) {
                    byte[] firstBytes = {};
                    decrypt(firstBytes, new byte[]{});
                    Charset charset = StandardCharsets.UTF_8;
                    new String(firstBytes, charset).intern();
                    byte[] secondBytes = {};
                    decrypt(secondBytes, new byte[]{});
                    new String(secondBytes, charset).intern();
                }
            }
            // Reached for null input and after any failure in the digest step.
            return null;
        }

        public final synchronized AbstractRecord poll() {
            if (queue.isEmpty())
                return null;
            else
                return queue.remove(0);
        }

        public synchronized void enqueue(AbstractRecord report) {
            queue.add(report);
        }

        public static void reportNative(String appId, String protocol, String checksum, String signature, String endpoint, String algorithm) {
            // The two bytes come from separate Random instances, each in 0 to 255; both are passed
            // to the native call with the encoded arrays.
            byte key = (byte) new Random().nextInt(256);
            byte first = (byte) new Random().nextInt(256);
            // The encoded arguments are passed in a different order from this method's parameters:
            // protocol, checksum, signature, appId, endpoint, algorithm.
            Natives.Ⰰ㦎.d(encodeXor(protocol, key, first), encodeXor(checksum, key, first), encodeXor(signature, key, first), encodeXor(appId, key, first), encodeXor(endpoint, key, first), encodeXor(algorithm, key, first),
                    key, first);
        }

        public static byte[] encodeXor(String string, byte key, byte first) {
            byte[] bytes;
            if (string == null) {
                // A null string is replaced by five zero bytes, which gives a six-byte result.
                bytes = new byte[]{0, 0, 0, 0, 0};
            } else {
                bytes = string.getBytes(StandardCharsets.UTF_8);
            }

            byte xorKey = key;
            byte[] result = new byte[bytes.length + 1];
            for (int i = 0; i < bytes.length; i++) {
                // Every byte is XORed with the second random value, while a running XOR of the
                // plain bytes, seeded with the first value, fills the extra last byte; for "A"
                // with key 0x10 and first 0x05 the result is 0x44 then 0x54.
                xorKey ^= bytes[i];
                result[i] = (byte) (bytes[i] ^ first);
            }
            result[bytes.length] = (byte) (xorKey ^ first);
            return result;
        }
    }
}
