package unnamed;

import com.zallador.talsec_security.security.api.SecretVaultResult;
import com.zallador.talsec_security.security.api.TalsecWarning;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Helper to read values from secured Vault.
 */
public class VaultReader {

    public final AppConfig context;

    /**
     * Default constructor.
     *
     * @param context configuration that holds the vault contents.
     */
    public VaultReader(AppConfig context) {
        this.context = context;
    }

    /**
     * Read string value from secured VAULT by label key.
     *
     * @param label key for value in the VAULT
     * @return SecretVaultResult object containing the value or the cause of failure
     */
    public SecretVaultResult<String> getString(String label) {
        TalsecWarning.INSTANCE.checkGracePeriod(context.getTimeInfo().getValue());
        ConfigStore2.BufferCodec configHeaders = (ConfigStore2.BufferCodec) context.getHeaders();
        if (configHeaders.getProperties() == null) {
            byte[] missingMessage = {};
            decode(missingMessage,
                    new byte[]{});
            Charset charset = StandardCharsets.UTF_8;
            String errorMessage = new String(missingMessage, charset).intern();
            return new SecretVaultResult.Error<>(errorMessage);
        }

        String value = configHeaders.getProperties().get(label);
        if (value != null) {
            return new SecretVaultResult.Success<>(value);
        }

        byte[] prefixBytes = {};
        decode(prefixBytes, new byte[]{});
        Charset charset = StandardCharsets.UTF_8;
        String prefix = new String(prefixBytes, charset).intern();

        StringBuilder builder = new StringBuilder(prefix);
        builder.append(label);

        byte[] suffixBytes = {};
        decode(suffixBytes,
                new byte[]{});
        String suffix = new String(suffixBytes, charset).intern();
        builder.append(suffix);
        String errorMessage = builder.toString();
        return new SecretVaultResult.Error<>(errorMessage);
    }

    /**
     * Read known secured integer value from VAULT.
     *
     * @return SecretVaultResult object containing the value or the cause of failure
     */
    public SecretVaultResult<Integer> getInteger() {
        TalsecWarning.INSTANCE.checkGracePeriod(context.getTimeInfo().getValue());
        ConfigStore2.BufferCodec configHeaders = (ConfigStore2.BufferCodec) context.getHeaders();
        if (configHeaders.getStatusCode() == null) {
            byte[] missingMessage = {};
            decode(missingMessage,
                    new byte[]{});
            Charset charset = StandardCharsets.UTF_8;
            String errorMessage = new String(missingMessage, charset).intern();
            return new SecretVaultResult.Error<>(errorMessage);
        }

        Integer statusCode = configHeaders.getStatusCode();
        return new SecretVaultResult.Success<>(statusCode);
    }

    /**
     * Decodes {@code data} in place with {@code key}: whole little-endian words first, then the
     * remaining tail byte by byte.
     *
     * @param data bytes to decode, overwritten with the result
     * @param key  key bytes
     */
    public static void decode(byte[] data, byte[] key) {
        int length = data.length;
        int wordsLength = length - length % 4;
        for (int offset = 0; offset < wordsLength; offset += 4) {
            int index3 = offset + 3;
            int index2 = offset + 2;
            int index1 = WordByteIndex.compute(0x29123d34 & offset, offset, 1, 0x29123d35 & offset);
            int keyWord = key[index3] << 24 | (key[index2] & 0xff) << 16
                    | (key[index1] & 0xff) << 8 | key[offset] & 0xff;
            int dataWord = data[index3] << 24 | (data[index2] & 0xff) << 16
                    | (data[index1] & 0xff) << 8 | data[offset] & 0xff;
            int word = (keyWord ^ dataWord) + 0x9D8E125C;
            data[offset] = (byte) word;
            data[index1] = (byte) (word >>> 8);
            data[index2] = (byte) (word >>> 16);
            data[index3] = (byte) (word >>> 24);
        }
        for (int remaining = length % 4; remaining >= 1; remaining--) {
            byte keyByte = key[length - remaining];
            int part = TailIndexPart.compute(-remaining, -4, 1, length);
            byte dataByte = data[length - remaining];
            data[TailIndex.compute(0, length & 2 | part, -remaining * 3, 1)] = (byte) (keyByte ^ dataByte);
        }
    }
}
