package unnamed;

import android.security.keystore.KeyInfo;

import java.security.Key;
import java.security.KeyStore;

import javax.crypto.SecretKey;

/**
 * SecretKeyChecker subclass that also checks the key's security level.
 *
 * @see SecretKeyChecker
 */
public class HardwareBackedKey extends SecretKeyChecker {

    /**
     * Creates a checker for the given key parameters.
     *
     * @param params the parameters of the key to check
     * @param store the {@link KeyStore} instance to interrogate
     */
    public HardwareBackedKey(KeyChecker.KeyParameters params, KeyStore store) {
        super(params, store);
    }

    @Override
    public boolean exists() throws ServiceException {
        return keyExists();
    }

    /**
     * Reads the key's {@link KeyInfo} and accepts it when its security level is
     * -1, 1 or 2.
     *
     * @return {@code true} if the security level is one of the accepted values
     */
    @Override
    public boolean isHardwareBacked() throws ServiceException {
        Key key = getKey();
        KeyInfo info = getKeyInfo((SecretKey) key);
        checkKeyInfo(key, info);
        int securityLevel = info.getSecurityLevel();
        return securityLevel == -1 || securityLevel == 1 || securityLevel == 2;
    }
}
