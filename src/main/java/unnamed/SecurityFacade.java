/*
 * Holds one process-wide security runtime and forwards calls to it. The constructor reads the
 * stored app config and builds a device store and session. From them it creates the key storage
 * and the runtime. Each forwarding method returns null or false if the runtime is absent.
 * getInstance returns null once a global expiry time has passed. Otherwise it lazily creates the
 * instance under a class lock and runs the security checks in the creating thread.
 */
package unnamed;

import android.content.Context;
import android.view.InputEvent;

import com.zallador.talsec_security.security.api.CryptogramResult;
import com.zallador.talsec_security.security.api.RemoteConfigHandler;
import com.zallador.talsec_security.security.api.SecretVaultResult;

import java.nio.ByteBuffer;

public final class SecurityFacade {

    public final SecurityRuntime engine;
    public final PrefKeys storage;
    /**
     * Volatile so a thread reading it outside the lock sees a fully constructed object.
     */
    public static volatile SecurityFacade instance;

    public SecurityFacade(Context context, RemoteConfigHandler remoteConfigHandler) {
        AppConfig appConfig = ConfigStore2.getInstance(context);
        // Built first because both the session and the key storage read its deviceStore.
        StoreHolder localStorage = new StoreHolder(context);
        AppSession preferences = AppSession.getInstance(localStorage, context, appConfig.getEnvironment());
        this.storage = new PrefKeys(localStorage.deviceStore);
        engine = new SecurityRuntime(context, this.storage.keys, localStorage.deviceStore.identity.getIdentifier(), preferences, appConfig, remoteConfigHandler);
    }

    public void initialize() {
        if (engine != null) {
            engine.initialize();
        }
    }

    public void shutdown() {
        if (engine != null) {
            // Destroys the runtime before pausing it, in that order.
            engine.destroy();
            engine.pause();
        }
    }

    /**
     * Returns null only when the runtime is absent; otherwise it returns the vault's own result.
     */
    public SecretVaultResult<Integer> getVaultCount() {
        SecretVaultResult<Integer> result = null;
        if (engine != null) {
            result = engine.vault.count();
        }
        return result;
    }

    public void start() {
        if (engine != null) {
            engine.startMonitoring();
        }
    }

    public void stop() {
        if (engine != null) {
            engine.stop();
        }
    }

    public ByteBuffer getDataBuffer() {
        return storage.getBuffer();
    }

    public CryptogramResult encrypt(String message) {
        CryptogramResult cryptogramResult = null;
        if (engine != null) {
            cryptogramResult = engine.crypto.encrypt(message);
        }

        return cryptogramResult;
    }

    public SecretVaultResult<String> retrieveFromVault(String messageId) {
        SecretVaultResult<String> vaultResult = null;
        if (engine != null) {
            vaultResult = engine.vault.retrieve(messageId);
        }

        return vaultResult;
    }

    public boolean handleInputEvent(InputEvent motionEvent) {
        boolean isConsumed = false;

        if (engine != null) {
            isConsumed = engine.handleInputEvent(motionEvent);
        }

        return isConsumed;
    }

    /**
     * Returns the shared instance, creating it and running the security checks on first use.
     *
     * @param context - Android context
     * @param remoteConfigHandler - handler for remote configuration
     * @return - the shared instance, or null once the expiry time has passed
     */
    public static SecurityFacade getInstance(Context context, RemoteConfigHandler remoteConfigHandler) {
        // A null limit disables expiry. The check runs on every call, so an instance that already
        // exists also stops being returned after expiry.
        Long expirationTimestamp = StringTableDecoder.sizeLimit;
        if (expirationTimestamp != null && System.currentTimeMillis() > expirationTimestamp) {
            return null;
        }
        if (instance == null) {
            synchronized (SecurityFacade.class) {
                // Checked again inside the lock so that concurrent first callers create only one
                // instance.
                if (instance == null) {
                    instance = new SecurityFacade(context, remoteConfigHandler);
                    // Runs only in the thread that created the instance, and only once per
                    // process.
                    instance.engine.runSecurityChecks();
                }
            }
        }
        return instance;
    }
}
