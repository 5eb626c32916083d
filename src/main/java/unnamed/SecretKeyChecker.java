package unnamed;

import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableEntryException;

public class SecretKeyChecker extends SecretKeyEntryProvider {

    public final KeySpec keySpec;
    public final KeyStore keyStore;

    public SecretKeyChecker(KeySpec keySpec, KeyStore keyStore) {
        super(keySpec, keyStore);
        this.keySpec = keySpec;
        this.keyStore = keyStore;
    }

    /**
     * Decodes {@code data} in place: every full 4-byte block is run through a
     * 32-round TEA-style decryption on two 16-bit halves using the first 8 bytes
     * of {@code key}; the trailing bytes are XORed with the key.
     */
    public static void transformBytes(byte[] data, byte[] key) {
        // key as four little-endian 16-bit words
        short[] keyWords = new short[4];
        for (int i = 0; i < 4; i++) {
            keyWords[i] = (short) (((key[2 * i + 1] & 0xFF) << 8) | (key[2 * i] & 0xFF));
        }

        int blockEnd = data.length - data.length % 4;
        for (int i = 0; i < blockEnd; i += 4) {
            short v0 = (short) (((data[i + 1] & 0xFF) << 8) | (data[i] & 0xFF));
            short v1 = (short) (((data[i + 3] & 0xFF) << 8) | (data[i + 2] & 0xFF));
            // 0x9E37 * 32, truncated to 16 bits
            short sum = (short) 0xC6E0;
            for (int round = 0; round < 32; round++) {
                v1 = (short) (v1 - ((short) ((v0 << 4) + keyWords[2]) ^ (v0 + sum) ^ ((v0 >>> 5) + keyWords[3])));
                v0 = (short) (v0 - ((short) ((v1 << 4) + keyWords[0]) ^ (sum + v1) ^ ((v1 >>> 5) + keyWords[1])));
                sum = (short) (sum - 0x9E37);
            }
            data[i] = (byte) (v0 & 0xFF);
            data[i + 1] = (byte) (v0 >> 8 & 0xFF);
            data[i + 2] = (byte) (v1 & 0xFF);
            data[i + 3] = (byte) (v1 >> 8 & 0xFF);
        }

        // bytes after the last full block
        for (int i = data.length % 4; i > 0; i--) {
            data[data.length - i] = (byte) (data[data.length - i] ^ key[i % 8]);
        }
    }

    /**
     * Checks whether the key's alias exists in the key store and holds a secret key entry.
     *
     * @return true if the alias maps to a {@link KeyStore.SecretKeyEntry}, false if the alias is absent
     * @throws KeyStoreException if the key spec or key store is missing, or the entry cannot be read
     */
    @Override
    public boolean exists() throws KeyStoreException {
        if (keySpec == null || keyStore == null) {
            byte[] message = {};
            transformBytes(message, new byte[]{});
            throw new KeyStoreException(new String(message, StandardCharsets.UTF_8).intern());
        }
        if (!keyStore.containsAlias(keySpec.getAlias())) {
            return false;
        }
        Class<?> entryClass;
        try {
            entryClass = keyStore.getEntry(keySpec.getAlias(), null).getClass();
        } catch (NoSuchAlgorithmException | UnrecoverableEntryException | UnsupportedOperationException e) {
            byte[] message = {};
            transformBytes(message, new byte[]{});
            throw new KeyStoreException(new String(message, StandardCharsets.UTF_8).intern());
        } catch (NullPointerException e) {
            byte[] message = {};
            transformBytes(message, new byte[]{});
            throw new KeyStoreException(new String(message, StandardCharsets.UTF_8).intern(), e);
        }
        return entryClass == KeyStore.SecretKeyEntry.class;
    }
}
