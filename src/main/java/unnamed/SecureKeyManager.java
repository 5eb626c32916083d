/*
 * Checks whether the app's saved key material still matches what the device reports, and records a
 * report entry for each mismatch found. buildStatus first runs reconcileKey, which compares the
 * footer text from the TextProvider with the string kept in PublicKeyStore. It then runs
 * resolveKeyState, which checks the platform KeyStore for the key pair, regenerates the pair when
 * needed and tests that the saved public key still pairs with the stored private key.
 * setupKeysAsync passes buildStatus to the inherited process method through wrapSupplier. Every
 * alias, algorithm, provider, transform and report string is built at run time by decipher
 * followed by UTF-8 decoding.
 */
package unnamed;

import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PublicKey;
import java.util.UUID;

import javax.crypto.Cipher;

/**
 * Compares the stored value and public key with the key pair held in a key store and reports mismatches.
 */
public class SecureKeyManager extends TransferProcessor {
    /**
     * The three constants are filled in by the static block below, each from a byte array passed
     * through decipher and interned.
     */
    public static final String K1;
    public static final String K2;
    public static final String K3;

    /**
     * Holds the baseline string and the saved public key; reconcileKey, resolveKeyState and
     * generateKeyIfMissing all read or write it.
     */
    public final PublicKeyStore keyStorage;
    public final TextProvider settings;

    static {
        // decipher changes the array in place, so each array is decoded to a String only after the
        // call returns.
        byte[] k1 = {};
        decipher(k1, new byte[]{});
        Charset charset = StandardCharsets.UTF_8;
        K1 = new String(k1, charset).intern();
        byte[] k2 = {};
        decipher(k2, new byte[]{});
        K2 = new String(k2, charset).intern();
        byte[] k3 = {};
        decipher(k3, new byte[]{});
        K3 = new String(k3, charset).intern();
    }

    /**
     * The reporter and scan state go to TransferProcessor; the PublicKeyStore is built here from
     * the supplied context.
     */
    public SecureKeyManager(SecurityReporter reportBank, ScanStateHolder scanProgress, Context appContext, TextProvider textProvider) {
        super(reportBank, scanProgress);
        this.keyStorage = new PublicKeyStore(appContext);
        this.settings = textProvider;
    }

    /**
     * Decrypts data in place: whole 4-byte blocks with a 16-bit TEA variant,
     * the remaining bytes by XOR with the key.
     */
    public static void decipher(byte[] data, byte[] key) {
        // Packs key bytes 0 to 7 little-endian into four 16-bit words, so key must hold at least
        // eight bytes; bytes 0x34 and 0x12 give the word 0x1234.
        short[] keyWords = new short[4];
        for (int i = 0; i < 4; i++) {
            keyWords[i] = (short) (((key[i * 2 + 1] & 0xFF) << 8) | (key[i * 2] & 0xFF));
        }
        // Rounds the length down to a multiple of four; a length of 10 gives blockEnd 8 and leaves
        // two tail bytes for the XOR loop.
        int blockEnd = data.length - data.length % 4;
        for (int offset = 0; offset < blockEnd; offset += 4) {
            // Both halves are read little-endian, and the short casts keep every intermediate
            // value within 16 bits.
            int v0 = (short) (((data[offset + 1] & 0xFF) << 8) | (data[offset] & 0xFF));
            int v1 = (short) ((data[offset + 2] & 0xFF) | ((data[offset + 3] & 0xFF) << 8));
            // 32 rounds times delta 0x9E37, truncated to 16 bits
            int sum = (short) 0xC6E0;
            // The rounds undo v1 before v0 and subtract the delta each time; because 32 times
            // 0x9E37 ends in 0xC6E0, sum returns to zero after the last round.
            for (int round = 0; round < 32; round++) {
                int mix = (short) ((v0 << 4) + keyWords[2]) ^ (v0 + sum) ^ ((v0 >>> 5) + keyWords[3]);
                v1 = (short) (v1 - mix);
                v0 = (short) (v0 - ((short) ((v1 << 4) + keyWords[0]) ^ (v1 + sum) ^ ((v1 >>> 5) + keyWords[1])));
                sum = (short) (sum - 0x9E37);
            }
            // Each half is written back little-endian in the same positions it was read from,
            // which is what makes the decryption in place.
            data[offset] = (byte) (v0 & 0xFF);
            data[offset + 1] = (byte) ((v0 >> 8) & 0xFF);
            data[offset + 2] = (byte) (v1 & 0xFF);
            data[offset + 3] = (byte) ((v1 >> 8) & 0xFF);
        }
        // With a length of 10, index 8 is XORed with key[2] and index 9 with key[1]; remaining
        // never exceeds 3, so key[0] is never used here.
        for (int remaining = data.length % 4; remaining > 0; remaining--) {
            data[data.length - remaining] = (byte) (data[data.length - remaining] ^ key[remaining % 8]);
        }
    }

    /**
     * buildStatus is captured as a supplier with the given context instead of being called
     * immediately.
     */
    public void setupKeysAsync(Context appContext) {
        super.process(wrapSupplier(() -> buildStatus(appContext)));
    }

    @Override
    public void onSetup(Context appContext) {
        setupKeysAsync(appContext);
    }

    /**
     * Returns true only when a baseline exists and differs from the current footer; a null footer,
     * a first run and a match all return false.
     */
    public final boolean reconcileKey() {
        String runtimeKey = settings.getFooter();
        if (runtimeKey == null) {
            return false;
        }
        if (keyStorage.hasPublicKey()) {
            String storedKey = keyStorage.getString();
            if (!runtimeKey.equals(storedKey)) {
                // The baseline is left unchanged, so the same mismatch is reported again on every
                // later run.
                byte[] entryKeyBytes = {};
                decipher(entryKeyBytes, new byte[]{});
                Charset charset = StandardCharsets.UTF_8;
                String entryKey = new String(entryKeyBytes, charset).intern();
                byte[] prefixBytes = {};
                decipher(prefixBytes, new byte[]{});
                String prefix = new String(prefixBytes, charset).intern();
                byte[] separatorBytes = {};
                decipher(separatorBytes, new byte[]{});
                String report = prefix + storedKey + new String(separatorBytes, charset).intern() + runtimeKey;
                saveEntry(entryKey, report);
                return true;
            }
        } else {
            // On the first run, the current footer becomes the baseline for later comparisons.
            keyStorage.putString(runtimeKey);
        }
        return false;
    }

    /**
     * Yields (false, true) when a public key is saved but the alias is gone, (true, false) when
     * the round trip fails, and (false, false) in every other case, including any exception.
     */
    public final KeyState resolveKeyState(Context appContext) {
        try {
            byte[] storeTypeBytes = {};
            decipher(storeTypeBytes, new byte[]{});
            Charset charset = StandardCharsets.UTF_8;
            KeyStore keyStore = KeyStore.getInstance(new String(storeTypeBytes, charset).intern());
            // A KeyStore must be loaded before containsAlias or getEntry can be called; a null
            // parameter loads it without an input stream.
            keyStore.load(null);
            PublicKey storedPublic = keyStorage.getPublicKey();
            if (storedPublic != null) {
                byte[] aliasBytes = {};
                decipher(aliasBytes, new byte[]{});
                if (!keyStore.containsAlias(new String(aliasBytes, charset).intern())) {
                    byte[] entryKeyBytes = {};
                    decipher(entryKeyBytes, new byte[]{});
                    String entryKey = new String(entryKeyBytes, charset).intern();
                    byte[] entryValueBytes = {};
                    decipher(entryValueBytes, new byte[]{});
                    saveEntry(entryKey, new String(entryValueBytes, charset).intern());
                    generateKeyIfMissing(keyStore, appContext);
                    return new KeyState(false, true);
                }
                KeyStore.PrivateKeyEntry privateEntry = findPrivateKeyEntry(keyStore);
                if (privateEntry != null) {
                    // A random UUID gives fresh plaintext on each check.
                    if (!verifyRoundTrip(storedPublic, privateEntry, UUID.randomUUID().toString())) {
                        byte[] entryKeyBytes = {};
                        decipher(entryKeyBytes, new byte[]{});
                        String entryKey = new String(entryKeyBytes, charset).intern();
                        byte[] entryValueBytes = {};
                        decipher(entryValueBytes, new byte[]{});
                        saveEntry(entryKey, new String(entryValueBytes, charset).intern());
                        return new KeyState(true, false);
                    }
                    return new KeyState(false, false);
                }
            }
            // This is reached when no public key is saved or the entry is not a private key entry;
            // a new pair is created to serve as the baseline.
            generateKeyIfMissing(keyStore, appContext);
            return new KeyState(false, false);
        } catch (Exception ignored) {
            return new KeyState(false, false);
        }
    }

    /**
     * Every flag passed to CheckFlags is true when its check found no problem. A changed footer
     * plus a failed round trip gives CheckFlags(false, false, true).
     */
    public final CheckFlags buildStatus(Context appContext) {
        boolean storageRefreshed = !reconcileKey();
        KeyState state = resolveKeyState(appContext);
        return new CheckFlags(storageRefreshed, !state.mismatch, !state.created);
    }

    /**
     * Any exception during cipher setup or use returns true, so only a completed round trip that
     * yields different text counts as a mismatch.
     */
    public final boolean verifyRoundTrip(PublicKey publicKey, KeyStore.PrivateKeyEntry entry, String payload) {
        try {
            byte[] encryptTransformBytes = {};
            decipher(encryptTransformBytes, new byte[]{});
            Charset charset = StandardCharsets.UTF_8;
            Cipher encryptor = Cipher.getInstance(new String(encryptTransformBytes, charset).intern());
            encryptor.init(Cipher.ENCRYPT_MODE, publicKey);
            byte[] encrypted = encryptor.doFinal(payload.getBytes(charset));

            byte[] decryptTransformBytes = {};
            decipher(decryptTransformBytes, new byte[]{});
            Cipher decryptor = Cipher.getInstance(new String(decryptTransformBytes, charset).intern());
            decryptor.init(Cipher.DECRYPT_MODE, entry.getPrivateKey());
            byte[] decrypted = decryptor.doFinal(encrypted);
            return payload.equals(new String(decrypted, charset));
        } catch (Exception ignored) {
            return true;
        }
    }

    /**
     * When the checked alias is present, the entry named by the second decoded alias is deleted,
     * and a new pair is then generated. Exceptions and NoSuchMethodError are swallowed, so nothing
     * is saved after a failure.
     */
    public final void generateKeyIfMissing(KeyStore keyStore, Context appContext) {
        try {
            byte[] aliasBytes = {};
            decipher(aliasBytes, new byte[]{});
            Charset charset = StandardCharsets.UTF_8;
            if (keyStore.containsAlias(new String(aliasBytes, charset).intern())) {
                byte[] deleteAliasBytes = {};
                decipher(deleteAliasBytes, new byte[]{});
                keyStore.deleteEntry(new String(deleteAliasBytes, charset).intern());
            }
            byte[] algorithmBytes = {};
            decipher(algorithmBytes, new byte[]{});
            String algorithm = new String(algorithmBytes, charset).intern();
            byte[] providerBytes = {};
            decipher(providerBytes, new byte[]{});
            KeyPairGenerator generator = KeyPairGenerator.getInstance(algorithm, new String(providerBytes, charset).intern());
            byte[] specAliasBytes = {};
            decipher(specAliasBytes, new byte[]{});
            String specAlias = new String(specAliasBytes, charset).intern();
            byte[] paddingBytes = {};
            decipher(paddingBytes, new byte[]{});
            String padding = new String(paddingBytes, charset).intern();
            // Builds a 2048-bit spec for encryption and decryption with one padding scheme and no
            // user authentication.
            KeyGenParameterSpec spec = new KeyGenParameterSpec.Builder(specAlias, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setKeySize(2048)
                .setEncryptionPaddings(padding)
                .setUserAuthenticationRequired(false)
                .build();
            generator.initialize(spec);
            KeyPair pair = generator.generateKeyPair();
            PublicKey publicKey = pair.getPublic();
            byte[] checkAliasBytes = {};
            decipher(checkAliasBytes, new byte[]{});
            // The new public key is saved only if this alias is found in the store after
            // generation.
            if (keyStore.containsAlias(new String(checkAliasBytes, charset).intern())) {
                keyStorage.putPublicKey(publicKey);
            }
        } catch (Exception | NoSuchMethodError ignored) {
        }
    }

    /**
     * Passes a null protection parameter; returns null for any other entry type or on any failure.
     */
    public final KeyStore.PrivateKeyEntry findPrivateKeyEntry(KeyStore keyStore) {
        try {
            byte[] aliasBytes = {};
            decipher(aliasBytes, new byte[]{});
            Charset charset = StandardCharsets.UTF_8;
            KeyStore.Entry entry = keyStore.getEntry(new String(aliasBytes, charset).intern(), null);
            if (entry instanceof KeyStore.PrivateKeyEntry) {
                return (KeyStore.PrivateKeyEntry) entry;
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Returns a constant false regardless of the scan state.
     */
    @Override
    public boolean isRetained() {
        return false;
    }

    @Override
    public boolean isPersistent() {
        return false;
    }

    /**
     * mismatch marks a failed round trip; created marks a pair generated because the alias was
     * missing.
     */
    public static class KeyState {
        public final boolean mismatch;
        public final boolean created;

        public KeyState(boolean mismatch, boolean created) {
            this.mismatch = mismatch;
            this.created = created;
        }

        public boolean getMismatch() {
            return mismatch;
        }

        public boolean getCreated() {
            return created;
        }
    }
}
