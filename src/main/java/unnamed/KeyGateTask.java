/*
 * Lock toggle that keeps a key, reached through KeyHandle, in line with whether the device is
 * secure. initialize and verifyAvailability set the triggered state from KeyguardChecker.
 * verifyKey disables the toggle on an insecure device. Otherwise it probes the key and, when
 * getKey fails with the one recognised error code, deletes and recreates the key and enables the
 * toggle. ServiceException is swallowed in createIfMissing and verifyKey, so callers of those two
 * never see key-store errors.
 */
package unnamed;

import android.content.Context;

public final class KeyGateTask extends AbstractLockToggle {

    public final KeyguardChecker keyguardChecker;


    public KeyGateTask(KeyguardChecker keyguardChecker, FlagBuffer prefs, ScanStateHolder session) {
        super(prefs, session);
        this.keyguardChecker = keyguardChecker;
    }

    @Override
    public boolean isSupported() {

        // Both support checks return false whatever the keyguard state is.
        return false;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    public void createIfMissing(KeyHandle keyHandle) {

        try {
            // The key is created only when it is absent. A failure in exists or create is dropped
            // silently.
            if (!keyHandle.exists()) {
                keyHandle.create();
            }
        } catch (ServiceException e) {
        }
    }

    public void verifyKey(KeyHandle keyHandle) {

        if (!keyguardChecker.isDeviceSecure()) {
            setEnabled(false);
            return;
        }

        boolean needsReset = false;
        try {
            // If isKeyInvalid throws, needsReset stays false. If deleteIfExists throws, needsReset
            // stays true and the toggle is still enabled.
            needsReset = isKeyInvalid(keyHandle);
            if (needsReset) {
                deleteIfExists(keyHandle);
            }
        } catch (ServiceException e) {
        }

        setEnabled(needsReset);
    }

    public final boolean isKeyInvalid(KeyHandle keyHandle) throws ServiceException {

        try {
            keyHandle.getKey();
            return false;
        } catch (ServiceException e) {
            // Only this error code marks the key as invalid. Any other ServiceException propagates
            // to the caller.
            if (e.getCode() != -7779) {
                throw e;
            }

            return true;
        }
    }

    public final void deleteIfExists(KeyHandle keyHandle) throws ServiceException {

        if (keyHandle.exists()) {
            keyHandle.remove();
        }

        // Recreates the key after removal. Errors from creation are swallowed inside
        // createIfMissing, but errors from exists and remove here propagate.
        createIfMissing(keyHandle);
    }

    public final boolean hasKey(KeyHandle keyHandle) throws ServiceException {

        return keyHandle.exists();
    }

    public void verifyAvailability() {

        setTriggered(keyguardChecker.isDeviceSecure());
    }

    @Override
    public void initialize(Context context) {

        setTriggered(keyguardChecker.isDeviceSecure());
    }
}
