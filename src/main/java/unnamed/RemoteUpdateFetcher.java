/*
 * Fetches a remote update command in the background and hands it to a callback once. onStop
 * submits a task to a single worker thread. If the config handler's available version is greater
 * than the updater's current version, the task returns the fetched config string; otherwise it
 * returns null. isReady then waits up to the handler's timeout for that result and passes any
 * non-null command, with the available version and context, to the callback. The `finished` latch
 * makes the first isReady call that finds a future the only one that acts. onStart shuts the
 * worker down and cancels any pending fetch.
 */
package unnamed;

import android.content.Context;

import com.zallador.talsec_security.security.api.RemoteConfigHandler;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class RemoteUpdateFetcher implements SessionListener {

    /**
     * A single worker thread means submitted fetches run one after another, never in parallel.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final ResultCallback updater;
    public final RemoteConfigHandler configHandler;
    public final Context context;
    public Future<String> configFuture;
    /**
     * Set by every path that sees a future, so the callback runs at most once per instance.
     */
    public boolean finished = false;

    public RemoteUpdateFetcher(RemoteConfigHandler configHandler, ResultCallback updater, Context context) {
        this.configHandler = configHandler;
        this.updater = updater;
        this.context = context;
    }

    @Override
    public void onStart() {
        executor.shutdownNow();
        if (configFuture != null) {
            configFuture.cancel(true);
        }
    }

    @Override
    public boolean isReady() {
        try {
            // After the latch is set, a result that completes later is ignored.
            if (finished) return false;
            if (configFuture != null) {
                Long timeOut = this.configHandler.getUpdateTimeoutPeriodInMillis();
                // A missing timeout ends the cycle at once rather than blocking with no limit.
                if (timeOut == null) {
                    finished = true;
                    return false;
                }

                // Blocks the caller for at most timeOut ms. A timeout, cancellation or exception
                // thrown by the task is caught below and treated as no update. For example, with a
                // 3000 ms timeout and a 5000 ms fetch, the call returns false.
                String updateCommand = configFuture.get(timeOut, TimeUnit.MILLISECONDS);
                if (updateCommand != null) {
                    // Reached only when the task returned a fetched config, which happens only
                    // when the available version was newer.
                    updater.runCommand(
                            updateCommand,
                            configHandler.getAvailableVersion(),
                            context
                    );
                    finished = true;
                    return true;
                } else {
                    finished = true;
                    return false;
                }
            }
        } catch (Exception e) {
            finished = true;
            return false;
        }
        // Reached only when onStop has not yet submitted a task; `finished` stays false, so a
        // later call can still consume the result.
        return false;
    }

    @Override
    public void onStop() {
        // Overwrites any earlier future without cancelling it, so only the latest fetch is
        // awaited.
        configFuture = executor.submit(() -> {
            try {
                byte[] tag = {};
                decode(tag, new byte[]{});
                Charset charset = StandardCharsets.UTF_8;
                new String(tag, charset).intern();
                byte[] message = {};
                decode(message, new byte[]{});
                new String(message, charset).intern();
                String currentVersion = updater.getCurrentVersion();
                String availableVersion = configHandler.getAvailableVersion();
                // A null return here makes isReady finish with false and skip the callback.
                if (ConfigCryptoHelper.isVersionGreater(availableVersion, currentVersion)) {
                    return configHandler.fetchConfig();
                } else {
                    return null;
                }
            } catch (Exception e) {
                byte[] tag = {};
                decode(tag, new byte[]{});
                Charset charset = StandardCharsets.UTF_8;
                new String(tag, charset).intern();
                byte[] message = {};
                decode(message, new byte[]{});
                new String(message, charset).intern();
                e.toString();
            }
            return null;
        });
    }

    /**
     * Decodes data in place with the key: each whole 4-byte little-endian word is XORed
     * with the matching key word and offset by a constant, trailing bytes are XORed.
     */
    public static void decode(byte[] data, byte[] key) {
        // Only whole 4-byte words go through the word loop. For a length of 10, blockEnd is 8:
        // words at offsets 0 and 4, then indices 8 and 9 are XORed bytewise. The key must be at
        // least as long as the data.
        int blockEnd = data.length - data.length % 4;
        for (int offset = 0; offset < blockEnd; offset += 4) {
            // The top byte is not masked because shifting it left by 24 drops any sign-extended
            // bits.
            int keyWord = (key[offset + 3] << 24)
                    | ((key[offset + 2] & 0xff) << 16)
                    | ((key[offset + 1] & 0xff) << 8)
                    | (key[offset] & 0xff);
            int dataWord = (data[offset + 3] << 24)
                    | ((data[offset + 2] & 0xff) << 16)
                    | ((data[offset + 1] & 0xff) << 8)
                    | (data[offset] & 0xff);
            // The addition wraps modulo 2^32; only the low 32 bits are written back.
            int word = (keyWord ^ dataWord) + 0x9D8E125C;
            data[offset] = (byte) word;
            data[offset + 1] = (byte) (word >>> 8);
            data[offset + 2] = (byte) (word >>> 16);
            data[offset + 3] = (byte) (word >>> 24);
        }
        for (int remaining = data.length % 4; remaining >= 1; remaining--) {
            int index = data.length - remaining;
            data[index] = (byte) (data[index] ^ key[index]);
        }
    }
}
