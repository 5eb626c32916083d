/*
 * Supplies a symmetric key entry for a Java KeyStore. SecretKeyEntryProvider builds a random
 * SecretKeySpec whose size and label come from its KeyParameters, and describes how the keystore
 * must protect it through KeyProtection. It later checks a stored key by reading its Android
 * KeyInfo and comparing purposes, byte size and algorithm against the same parameters. The
 * superclass AbstractKeyStoreEntry receives the parameters and key store, and supplies getKey and
 * the error factories used here. Error messages, the cipher transformation and the provider name
 * are built at run time by passing byte arrays through unscramble or
 * KeyParameters.unscrambleBytes, which transform bytes in place under a state variable.
 */
package unnamed;

import android.security.keystore.KeyInfo;
import android.security.keystore.KeyProtection;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.ProviderException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.SecretKeySpec;

/**
 * Each instance pairs one KeyParameters with the key store handed to the superclass. The create
 * methods produce a new entry and its protection, while isValid and createKeyInfo inspect the key
 * that the superclass returns from getKey.
 */
public class SecretKeyEntryProvider extends AbstractKeyStoreEntry {

    /**
     * Same object passed to the superclass, kept here with its KeyParameters type so the size,
     * purposes, block mode, padding and label getters can be reached without a cast.
     */
    public final KeyParameters parameters;

    public SecretKeyEntryProvider(KeyParameters params, KeyStore keyStore) {
        super(params, keyStore);
        this.parameters = params;
    }

    @Override
    public KeyStore.Entry createEntry(Date originationDate) {
        // getKeySize is a count of bytes, not bits: a size of 32 yields 32 random bytes, which
        // checkKeyInfo later matches against a KeyInfo size of 256 bits divided by Byte.SIZE.
        byte[] keyBytes = new byte[parameters.getKeySize()];
        // A fresh SecureRandom fills the buffer, so two calls to createEntry give two different
        // keys.
        new SecureRandom().nextBytes(keyBytes);
        // The label becomes the key's algorithm name, which checkKeyInfo later compares with
        // key.getAlgorithm().
        SecretKeySpec myKey = new SecretKeySpec(keyBytes, parameters.getLabel());
        // Wrapped as a SecretKeyEntry, matching getEntryType and the cast in toKey.
        return new KeyStore.SecretKeyEntry(myKey);
    }

    @Override
    public KeyStore.ProtectionParameter createProtection(Date originationDate) throws ServiceException {
        try{
            // Purposes, block mode and padding come from the parameters; user authentication is
            // not required, and the validity duration is set to the largest int value.
            return new KeyProtection.Builder(parameters.getPurposes())
                    .setBlockModes(parameters.getBlockMode())
                    .setEncryptionPaddings(parameters.getEncryptionPadding())
                    .setUserAuthenticationRequired(false)
                    .setUserAuthenticationValidityDurationSeconds(Integer.MAX_VALUE)
                    .build();
        } catch (NoSuchMethodError noSuchMethodError) {
            // The runtime raises NoSuchMethodError when a builder method this code was linked
            // against does not exist on the running platform; that failure is turned into a
            // ServiceException with code -7780.
            byte[] encryptedString = {};
            byte[] key = {};
            // unscramble rewrites encryptedString in place using key, so the String is built from
            // the array only after this call returns.
            unscramble(encryptedString, key);
            String message = new String(encryptedString, StandardCharsets.UTF_8).intern();
            throw new ServiceException(-7780, message);
        }
    }

    @Override
    public boolean isValid() throws ServiceException{
        // createKeyInfo throws a ServiceException instead of returning when the stored key's
        // purposes, size or algorithm differ from the parameters, so only a matching key reaches
        // the hardware check.
        KeyInfo keyInfo = createKeyInfo();
        // A matching key whose material is kept outside secure hardware yields false.
        return keyInfo.isInsideSecureHardware();
    }

    @Override
    public Class<? extends KeyStore.Entry> getEntryType() {
        return KeyStore.SecretKeyEntry.class;
    }

    @Override
    public Key toKey(KeyStore.Entry entry){
        // The cast throws ClassCastException for any other entry type, such as a private key
        // entry.
        return ((KeyStore.SecretKeyEntry)entry).getSecretKey();
    }

    @Override
    public void initCipher(Key key) throws NoSuchAlgorithmException, InvalidKeyException, NoSuchPaddingException {
        byte[] bytes = {};
        byte[] key2 = {};
        // The transformation name is produced in place in bytes before the String is built from
        // them.
        unscramble(bytes,key2);
        String checkstring = new String(bytes,StandardCharsets.UTF_8).intern();
        // The Cipher is not stored, so the visible outcome is whether getInstance or init throws.
        // An unknown transformation gives NoSuchAlgorithmException or NoSuchPaddingException, and
        // a key the cipher cannot use gives InvalidKeyException.
        Cipher.getInstance(checkstring).init(Cipher.ENCRYPT_MODE, key);
    }

    public KeyInfo createKeyInfo() throws ServiceException{
        // getKey comes from the superclass; the cast on the next line throws ClassCastException if
        // it does not return a SecretKey.
        final Key key = getKey();
        KeyInfo keyInfo = readKeyInfo((SecretKey) key);
        // The info is returned only after checkKeyInfo passes, so isValid never sees info for a
        // mismatched key.
        checkKeyInfo(key, keyInfo);
        return keyInfo;
    }

    public final KeyInfo readKeyInfo(final SecretKey key) throws ServiceException {
        final KeyInfo keyInfo;
        try {
            // The key's own algorithm selects the factory, together with the provider name
            // produced below.
            String algorithm = key.getAlgorithm();
            byte[] bytes = {};
            byte[] keyx = {};
            unscramble(bytes,keyx);
            String checkstring = new String(bytes,StandardCharsets.UTF_8).intern();
            // The two-argument getInstance looks only in the named provider and throws
            // NoSuchProviderException when that provider is not installed.
            SecretKeyFactory factory = SecretKeyFactory.getInstance(algorithm, checkstring);
            // getKeySpec is asked for a KeyInfo, so the result is cast to the class that was
            // requested.
            keyInfo = (KeyInfo) factory.getKeySpec(key, KeyInfo.class);
        } catch (InvalidKeySpecException e) {
            // A key the factory cannot describe is reported through the superclass's key error,
            // kept apart from the key store error used for lookup and provider failures below.
            throw super.newKeyError(e);
        } catch (NoSuchAlgorithmException | NoSuchProviderException | ProviderException e) {
            throw super.newKeyStoreError(e);
        }
        return keyInfo;
    }

    public final void checkKeyInfo(Key key, KeyInfo keyInfo) throws ServiceException {
        final int purposes = keyInfo.getPurposes();
        // KeyInfo reports bits and the parameters hold bytes, so the size is divided by Byte.SIZE:
        // 256 bits gives 32, and 128 bits gives 16.
        final int keySize =  keyInfo.getKeySize() / Byte.SIZE;
        final String algorithm = key.getAlgorithm();

        // All three must match exactly. Purposes are compared as a whole int, so a key with one
        // extra purpose bit also fails. A mismatch throws code -7779 with no message.
        if (purposes != parameters.getPurposes()
                || keySize != parameters.getKeySize()
                || !parameters.getLabel().equals(algorithm)) {

            throw new ServiceException(-7779, null);
        }
    }

    // Descrambles data in place, driven by key, through a flattened state machine.
    public static void unscramble(byte[] data, byte[] key) {
        // source aliases data and target is later set to it, so every write through target changes
        // the caller's array.
        byte[] source = data;
        // keyBytes is later set to key itself, and one step writes into it, so the caller's key
        // array is changed as well.
        byte[] keyBytes = null;
        // Each loop pass first derives the switch selector from state through fixed bit
        // arithmetic, so the values assigned to state below are inputs to that derivation, not
        // case labels.
        int state = -1003175592;
        // remaining holds target.length % 4 and then counts trailing bytes; tailIndex copies it
        // for indexing, and offset walks the 4-byte groups.
        int remaining = 0;
        int tailIndex = 0;
        int offset = 0;
        byte[] target = null;
        // Runs until the returning case; cases that break fall to the reset of state at the
        // bottom.
        while (true) {
            // These lines map state to the selector, so changing any constant here or any value
            // assigned to state reroutes the whole sequence.
            int stateHigh = (state & 0x1000000) * (state | 0x1000000) + (state & 0xfeffffff) * (~state & 0x1000000);
            int stateLow = state >>> 8;
            int rotated = ~((~stateLow | 0xbeb383ec | stateHigh) - (stateLow & 0xbeb383ec | stateHigh));
            int mixed = -1171264002 - (rotated & 2 | -130029571 - rotated);
            switch (0xbdd888e4 ^ ~mixed + (mixed | 1) * 2) {
                case -1922532006:
                    {
                        // Reads one key byte at an index computed by IndexBlend from target.length
                        // and remaining; the read throws ArrayIndexOutOfBoundsException if key is
                        // too short for that index.
                        int targetLength = target.length;
                        int negRemaining = 0 - remaining;
                        double keyValue = (byte) keyBytes[IndexBlend.of(0,
                                targetLength & 2 | LinearBlend.of(negRemaining, -4, 1, targetLength),
                                negRemaining * 3, 1)];
                        // Every comparison with NaN is false, so the inner expression is 1.
                        // Because 1 <= -1 is false, state always becomes 935800592.
                        state = ((keyValue < Double.NaN ? -1 : keyValue == Double.NaN ? 0 : 1) <= -1 ? 0 : 1) != 0
                                ? 935800592 : -1671996003;
                        // tailIndex takes the current count of trailing bytes for the per-byte
                        // step.
                        tailIndex = remaining;
                        continue;
                    }
                case -1486048729:
                    {
                        int dataLength = data.length;
                        // 0 - (0 - x) is x, so dataTail is data.length % 4.
                        int dataTail = 0 - (0 - data.length % 4);
                        int hasWords;
                        // (a & ~b) - (~a & b) equals a - b, so this tests data.length -
                        // data.length % 4 <= 0. Length 3 gives 0, with no 4-byte group; length 9
                        // gives 8.
                        if ((dataLength & ~dataTail) - (~dataLength & dataTail) <= 0) {
                            hasWords = 0;
                        } else {
                            hasWords = 1;
                        }
                        state = hasWords != 0 ? -1515449616 : 935800592;
                        // With no full group, state takes the same value the group loop sets when
                        // it finishes, passing over group processing.
                        if (hasWords == 0) {
                            state = -10521562;
                        }
                        // The working references and offset are set only here, so this step must
                        // run before any group or per-byte step.
                        keyBytes = key;
                        target = source;
                        offset = 0;
                        continue;
                    }
                case -497756741:
                    {
                        int targetLength = target.length;
                        int negTail = 0 - tailIndex;
                        // (a | b) * 2 - (a ^ b) equals a + b, so keyIndex is target.length -
                        // tailIndex. The index used for mixByte reduces to the same value, so both
                        // reads hit one key byte.
                        int keyIndex = (targetLength | negTail) * 2 - (targetLength ^ negTail);
                        byte keyByte = keyBytes[keyIndex];
                        int targetLength2 = target.length;
                        byte mixByte = keyBytes[(negTail | targetLength2) - (0x45569591 & ~negTail & targetLength2)
                                + ((negTail | 0x45569591) & targetLength2)];
                        // The result goes back into keyBytes, which is the caller's key array, so
                        // key differs after unscramble returns.
                        keyBytes[keyIndex] = (byte) ((byte) ((byte) (mixByte ^ ~keyByte)
                                + (byte) ((byte) 2 * (byte) (mixByte | keyByte))) + (byte) 1);
                        // break leads to the reset of state at the bottom of the loop.
                        break;
                    }
                case 256719606:
                    {
                        // With offset a multiple of 4, offset - 1 - (offset | 0xfffffffc) is
                        // offset + 3, and the expressions below give offset + 2 and offset + 1.
                        // For example, offset 8 uses bytes 8 to 11 of both arrays.
                        int index3 = offset - 1 - (offset | 0xfffffffc);
                        byte keyByte3 = (byte) keyBytes[index3];
                        // The four key bytes and the four target bytes are each combined into one
                        // int before they are mixed.
                        int keyPart3 = (keyByte3 & 0x1000000) * (keyByte3 | 0x1000000)
                                + (keyByte3 & 0xfeffffff) * (~keyByte3 & 0x1000000);
                        int offsetPlusTwo = offset + 2;
                        int index2 = offsetPlusTwo - (offset & 2);
                        int keyByte2 = keyBytes[index2] & 0xff;
                        int keyPart2 = keyByte2 * (~keyByte2 & 0x10000);
                        int keyHigh = QuadSum.of(keyPart2, keyPart3, 1, -1 - keyPart2 | -1 - keyPart3);
                        int index1 = offsetPlusTwo + (-1 - offset | 0xfffffffe);
                        int keyByte1 = keyBytes[index1] & 0xff;
                        int keyPart1 = keyByte1 * (~keyByte1 & 0x100);
                        int keyUpper = keyPart1 - 1 - (~keyHigh | keyPart1);
                        int keyByte0 = keyBytes[offset] & 0xff;
                        int keyWord = ~((keyByte0 | (~keyUpper | 0xd2faa664)) - (keyUpper & 0xd2faa664 | keyByte0));
                        byte dataByte3 = (byte) target[index3];
                        int dataPart3 = (dataByte3 & 0x1000000) * (dataByte3 | 0x1000000)
                                + (0xfeffffff & dataByte3) * (~dataByte3 & 0x1000000);
                        int dataByte2 = target[index2] & 0xff;
                        int dataByte1 = target[index1] & 0xff;
                        int dataPart1 = dataByte1 * (~dataByte1 & 0x100);
                        int dataByte0 = target[offset] & 0xff;
                        int dataPart2 = dataByte2 * (~dataByte2 & 0x10000);
                        double keyValue = keyWord;
                        // A comparison with NaN yields 1, and 1 >>> 31 is 0, so shiftedKey equals
                        // keyWord.
                        int shiftedKey = keyWord << ((keyValue < Double.NaN ? -1 : keyValue == Double.NaN ? 0 : 1) >>> 31);
                        int dataSum3 = -659933419 - (dataPart3 & 2 | 1983400305 - dataPart3);
                        int dataSum2 = (dataSum3 ^ ~dataPart2) + (dataSum3 | dataPart2) * 2 + 1;
                        int dataSum0 = (dataSum2 ^ dataByte0) + (dataSum2 & dataByte0) * 2;
                        int dataWord = (dataSum0 | dataPart1) - (0x8249843b & ~dataPart1 & dataSum0)
                                + ((dataPart1 | 0x8249843b) & dataSum0);
                        // result is written back over the same four target bytes, the lowest byte
                        // at offset and the highest at offset + 3.
                        int result = ScaledDifference.of(shiftedKey | dataWord, 2, shiftedKey, dataWord);
                        target[offset] = (byte) result;
                        target[index1] = (byte) (result >>> 8);
                        target[index2] = (byte) (result >>> 16);
                        target[index3] = (byte) (result >>> 24);
                        // (a ^ 4) + (a & 4) * 2 equals a + 4, which moves to the next group.
                        offset = (offset ^ 4) + (offset & 4) * 2;
                        int targetLength = target.length;
                        int negTail = 0 - target.length % 4;
                        long position = offset;
                        // limit reduces to target.length - target.length % 4, the end of the last
                        // full group. For length 10, groups start at 0 and 4, and the loop stops
                        // when offset reaches 8.
                        long limit = (targetLength | negTail) * 2 - (targetLength ^ negTail);
                        // The sign bit of the three-way comparison is 1 only when position <
                        // limit, so more is 1 while another full group remains.
                        int more = (position < limit ? -1 : position == limit ? 0 : 1) >>> 31 & 1;
                        if (more != 0) {
                            state = -1515449616;
                        } else {
                            state = 935800592;
                        }
                        if (more != 0) {
                            continue;
                        }
                        // After the last group, state takes the value also used by the no-group
                        // path in the setup step.
                        state = -10521562;
                        continue;
                    }
                case 1429728656:
                    {
                        // remaining is the count of bytes after the last full group, 0 to 3.
                        remaining = target.length % 4;
                        long position = remaining;
                        long limit = 1;
                        // below is 1 only when remaining is 0, with no trailing bytes; that
                        // outcome and the last per-byte step leave through the same state value.
                        int below = (position < limit ? -1 : position == limit ? 0 : 1) >>> 31 & 1;
                        state = below != 0 ? -1216566512 : 935800592;
                        if (below != 0) {
                            continue;
                        }
                        state = -1058029970;
                        continue;
                    }
                case 1870596681:
                    return;
                case 1879000533:
                    {
                        int targetLength = target.length;
                        int negTail = 0 - tailIndex;
                        // tail equals tailIndex, and every index below reduces to target.length -
                        // tailIndex: with length 10, tailIndex 2 touches index 8 and tailIndex 1
                        // touches 9.
                        int tail = 0 - negTail;
                        int combined = tail | targetLength;
                        int targetLength2 = target.length;
                        byte dataByte = target[(tail ^ targetLength2) - (~targetLength2 & tail) * 2];
                        int targetLength3 = target.length;
                        byte keyByte = keyBytes[(negTail | targetLength3) * 2 - (targetLength3 ^ negTail)];
                        // The data byte is XORed with a value derived from the key byte at the
                        // same index and with 1, in place; key must be at least as long as target
                        // for these reads.
                        target[combined - tail * 2 + (targetLength ^ tail ^ combined)] = (byte) ((byte) ~keyByte
                                + (byte) ((byte) 2 * (byte) (keyByte | 1)) ^ dataByte ^ 1);
                        // ~t + t * 2 equals t - 1, one fewer trailing byte.
                        remaining = ~tailIndex + tailIndex * 2;
                        long position = tailIndex;
                        long limit = 2;
                        // below is 1 when tailIndex was 0 or 1, meaning this was the last trailing
                        // byte.
                        int below = (position < limit ? -1 : position == limit ? 0 : 1) >>> 31 & 1;
                        state = below != 0 ? -1216566512 : 935800592;
                        if (below != 0) {
                            continue;
                        }
                        state = -1058029970;
                        continue;
                    }
                default:
                    break;
            }
            // Breaking cases and unmatched selectors all reset state to 935800592, a value several
            // branches above also assign directly.
            state = 935800592;
        }
    }

    /**
     * Fixed set of options for one secret key. localId and label go to KeySpec, and the rest is
     * kept in final fields read by SecretKeyEntryProvider.
     */
    public static class KeyParameters extends KeySpec {
        /**
         * Key length in bytes, not bits; the constructor guarantees it is positive.
         */
        public final int keySize;
        /**
         * Purpose flags, passed as a whole to KeyProtection.Builder and compared as a whole with
         * KeyInfo.getPurposes().
         */
        public final int purposes;
        /**
         * Single block mode and padding names handed to the protection builder.
         */
        public final String blockMode;
        public final String encryptionPadding;

        public KeyParameters(String localId, int keySize, String label, int usage, String mode, String padding) {
            super(localId, label);
            // Zero or negative sizes are rejected before any field is set; the exception message
            // is produced from bytes first.
            if (keySize <= 0) {
                byte[] bytes = {};
                byte[] key2 = {};
                // unscrambleBytes rewrites bytes in place using key2 before the String is built.
                unscrambleBytes(bytes,key2);
                String checkstring = new String(bytes,StandardCharsets.UTF_8).intern();
                throw new IllegalArgumentException(checkstring);
            }
            this.keySize = keySize;
            // usage is stored under the name purposes.
            this.purposes = usage;
            this.blockMode = mode;
            this.encryptionPadding = padding;
        }

        // Descrambles data in place with the 16-bit words read from key, through a flattened state machine.
        public static void unscrambleBytes(byte[] data, byte[] key) {
            // These locals get their starting values from constant expressions. state picks the
            // first case, and this switch dispatches on state directly.
            int allOnes = ~"".length();
            int index = (~(("".length() | 0x42fdd19 | allOnes)
                    - (allOnes | "".length() & 0xfbd022e6)) & 0x8a042208)
                    + ("".length() & 0x400c0008 | 0x41280820) ^ 0xcb2c2a28;
            int seed = OpaqueInt.of(KeyParameters.class, -1);
            int blockEnd = (seed | 0x954fecc5) - ((0x14decc5 | seed) ^ 0x9402a001)
                    + (("".length() | 0x6bfdfffd) - 1811808253 | 0x20081002) ^ 0xb40ab003;
            int left = ((~"".length() | 0xdda24923) & 0x10824042)
                    + ("".length() & 0x9040 | 0x40019001) ^ 0x5083d043;
            int right = ((~"".length() | 0xbafdfd77) & 0x68a830cc)
                    + ("".length() & 0x4003889a | 0x80138c12) ^ 0xe8bbbcde;
            int sumMask = (~"".length() | 0xe06fe760) & 0x1b3d9201;
            int emptyLength = "".length();
            int sum = 0x9b7d9791 ^ (0x1b101411 & emptyLength ^ 0x80400590) + (emptyLength & 0x410) + sumMask;
            int round = (~"".length() | 0xffefbfff) + 689325073
                    + ("".length() & 0x82104800 | 0x824008a8) ^ 0xab564cb8;
            int stateMask = (~"".length() | 0x5776618) & 0xc02c8254;
            int emptyLength2 = "".length();
            int state = stateMask + (0x905020 | (emptyLength2 | 0xc088c064) - (emptyLength2 ^ 0xc088c064)) ^ 0x58fd1772;
            // keyWords stays null until the allocation step; a round step reaching it earlier
            // would throw NullPointerException.
            short[] keyWords = null;
            // Each case either sets state and continues, or assigns jumpMask and jumpKey and
            // breaks to the XOR at the bottom. Those locals are declared for each pass, so every
            // breaking case must assign both.
            while (true) {
                int jumpMask;
                int jumpKey;
                int addend;
                int base;
                int carry;
                int stepMask;
                int stepKey;
                int branchMask;
                int branchKey;
                switch (state) {
                    case -2143294076:
                        {
                            int ones = ~"".length();
                            // index < blockEnd means another whole block remains before the
                            // leftover bytes.
                            if (index < blockEnd) {
                                int low = "".length() & 0x10001102 | 0x11001200;
                                int negated = -((ones | 0xa365f19a) - ((0xa365f098 | ones) ^ 0x20004192));
                                state = (~negated & low) * 2 - (negated ^ low) ^ 0xa529586b;
                                continue;
                            }
                            jumpMask = ((ones | 0xd3761f18) & 0x91010410)
                                    + ("".length() & 0x40010002 | 0x42900022);
                            jumpKey = -375509041;
                            break;
                        }
                    case -2038999444:
                        {
                            int ones = ~"".length();
                            int shiftSeed = (("".length() & ~ones & 0x2f85c3d8) + 797295576 + ones
                                    - (("".length() | ones) & 0x2f85c3d8) & 0x9a04001)
                                    + ("".length() & 0x80200029 | 0x800000ac);
                            // left and right are 16-bit halves held in range by the (short) casts.
                            // right is updated first from left, sum and keyWords entries, then
                            // left is updated from the new right.
                            int leftMix = (short) ((left << ScaledDifference.of(shiftSeed | 0x89a040a9, 2, -1985986391, shiftSeed))
                                    + keyWords[((~"".length() | 0xbf452a29) & 0x4045f890)
                                    + ("".length() & 0x6020d290 | 0x28300240) ^ 0x6875fad2])
                                    ^ left + sum;
                            int ones2 = ~"".length();
                            int leftShifted = left >>> ((~(("".length() | 0x255d135a | ones2)
                                    - ("".length() & 0xdaa2eca5 | ones2)) & 0x3910d911)
                                    + ("".length() & 0x23183110 | 0x2282480) ^ 0x3b38fd94);
                            short keyWord = keyWords[((~"".length() | 0x4a6dd9e9) & 0x31422178)
                                    + ("".length() & 0x31032210 | 0x80894200) ^ 0xb1cb637b];
                            int negShifted = -leftShifted;
                            int either = negShifted | keyWord;
                            int shiftedSum = either - negShifted * 2 + (negShifted ^ keyWord ^ either);
                            int delta = -ScaledBalance.of(shiftedSum | ~leftMix, 2, shiftedSum - leftMix, 2);
                            right = (short) LinearFold.of(right, 3, -(LinearBlend.of(right, -4, 1, delta) | delta & 2), 1);
                            int shiftBase = (~"".length() | 0xdf39fdfe) + 1624126210;
                            int shiftBits = "".length() & 0x20c60649 | 0x401044a;
                            left = (short) (left - ((short) ((right << (0x64cf374f ^ (shiftBits & shiftBase) + (shiftBase | shiftBits)))
                                    + keyWords[((~"".length() | 0xc40a2f76) & 0x9220045)
                                    + ("".length() & 0xd200031 | 0x14000030) ^ 0x1d220075])
                                    ^ (sum | right) - ("".length() & ~right & sum)
                                    + (("".length() | right) & sum) ^ (right
                                    >>> (((~"".length() | 0xfe323fd5) & 0xa4910442)
                                    + ("".length() & 0x836016 | 0x22e014) ^ 0xa4b3e453))
                                    + keyWords[((~"".length() | 0xfe9977dc) & 0x314c5004)
                                    + ("".length() & 0x81c52010 | 0x808120d0) ^ 0xb1cd70d5]));
                            int deltaMask = (~"".length() | 0xe76c8087) & 0x8b301688;
                            int deltaBits = "".length() & 0x1812164e | 0x10024046;
                            int negDeltaMask = -deltaMask;
                            int deltaStep = (~negDeltaMask & deltaBits) * 2 - (negDeltaMask ^ deltaBits);
                            // sum moves by a fixed step each round and is also cut to 16 bits.
                            sum = (short) (sum - ((0x64cd3706 & deltaStep) * 2 + (-1691170567 - deltaStep)));
                            // round counts completed rounds, and the round check compares it with
                            // a fixed limit.
                            round++;
                            jumpMask = ((~"".length() | 0xc6ae4e15) & 0x18048cc)
                                    + ("".length() & 0x90000c9 | 0x8640001);
                            jumpKey = 1965034008;
                            break;
                        }
                    case -1809249287:
                        {
                            // Loads a block: left is built from bytes at index and at a fixed
                            // offset from it, and right from two more nearby bytes. sum and round
                            // are then reset so each block starts its rounds from the same values.
                            byte lowByte = data[(((~"".length() | 0x49851a55) & 0x7816f4a)
                                    + ("".length() & 0x2e24650a | 0x28340001) ^ 0x2fb56f4b)
                                    + index];
                            int lowMask = ((~"".length() | 0xff938bda) & 0x18044242)
                                    + ("".length() & 0x20944030 | 0x20908030) ^ 0x3894c28d;
                            int opaqueByte = OpaqueInt.of(KeyParameters.class, lowByte)
                                    + ("".length() & lowMask);
                            int maskedLow = ("".length() | lowMask) - (lowByte | lowMask) + opaqueByte;
                            int zeroOffset = ((~"".length() | 0xfb29d7b9) & 0x1a244080)
                                    + ("".length() & 0xc0003 | 0x882203) ^ 0x1aac6282;
                            byte highByte = data[(zeroOffset & index) * 2 + (zeroOffset ^ index)];
                            Class<KeyParameters> type = KeyParameters.class;
                            int ones = ~"".length();
                            int opaqueMask = OpaqueInt.of(type, 0x21e66ae5 | ones)
                                    + ("".length() & 0x82840061);
                            left = (short) ((highByte & (0x8b85418e ^ ("".length() | 0x82840061)
                                    - (ones | 0xa3e66ae5) + opaqueMask
                                    + ("".length() & 0x83004100 | 0x9014110)))
                                    << (((~"".length() | 0xa11abde7) & 0x8626115)
                                    + ("".length() & 0x8785410 | 0x189c00) ^ 0x87afd1d) | maskedLow);
                            int ones2 = ~"".length();
                            int offsetThree = 0x8ea7bb41 ^ ((~ones2 & 0xde072d27) + ones2 | 0x797d4fbc) - 2038255548
                                    + ("".length() & 0x8a19240 | 0x8250b00);
                            int negIndex = -index;
                            int combined = negIndex | offsetThree;
                            byte rightLowByte = data[combined - negIndex * 2 + (offsetThree ^ negIndex ^ combined)];
                            int ones3 = ~"".length();
                            int maskBase = (0xf41909d4 | ones3) - 1591672428 - (ones3 | 0xf53909d4);
                            int maskBits = "".length() & 0x1601008 | 0x10401868;
                            int rightLow = rightLowByte & (0xb1611903 ^ (maskBits | maskBase)
                                    - ("".length() & ~maskBase & maskBits)
                                    + (maskBits & (maskBase | "".length())));
                            int offsetMask = (~"".length() | 0xc3db662f) & 0x20844001;
                            int offsetBits = "".length() & 0x20042840 | 0x2940;
                            int rightHigh = data[(0x20846942 ^ (offsetBits & offsetMask) + (offsetMask | offsetBits)) + index]
                                    & (((~"".length() | 0x47df7d9) & 0x4a0c04a9)
                                    + ("".length() & 0x4a801160 | 0xa0801940) ^ 0xea8c1d16);
                            int blank = "".length();
                            right = (short) (rightLow | rightHigh << (((0x6a0f8294 | ~blank - blank + blank) & 0x1ab35a6e)
                                    + ("".length() & 0xb1b458fa | 0xe1040090) ^ 0xfbb75af6));
                            int ones4 = ~"".length();
                            sum = 0x2d2fd8ad ^ (0xafe615e4 | ones4) + 311432716 - (ones4 | 0xbff617ec)
                                    + ("".length() & 0x10500249 | 0xc0400841);
                            int ones5 = ~"".length();
                            int roundMask = 0x540a0512 & ("".length() & ~ones5 & 0x56e9daf) + 91135407
                                    + ones5 - ((ones5 | "".length()) & 0x56e9daf);
                            int roundBits = "".length() & 0xd0100010 | 0x833000a0;
                            int negRoundMask = -roundMask;
                            round = 0xd73a05b2 ^ (~negRoundMask & roundBits) - (negRoundMask & ~roundBits);
                            addend = (~"".length() | 0xdfefffff) - -806798471
                                    + ("".length() & 0x28382801 | 0x9282829);
                            base = 1174056570 - addend;
                            carry = -1174056571;
                            // The next state is computed from addend, base and carry rather than
                            // assigned as a literal.
                            state = (addend & carry) * 2 + base;
                            continue;
                        }
                    case -1740520186:
                        {
                            // keyWords receives 16-bit words assembled from key, and index is
                            // reset for that walk.
                            keyWords = new short[((~"".length() | 0xe92fc1c9) & 0x61c8445)
                                    + ("".length() & 0x6500624 | 0x401230) ^ 0x65c9671];
                            index = ((~"".length() | 0xffa3e21f) & 0x49804ea1)
                                    + ("".length() & 0x30401ca0 | 0x30419100) ^ 0x79c1dfa1;
                            int branchBase = (~"".length() | 0x649dba54) & 0x34011001;
                            int branchBits = "".length() & 0x10006009;
                            branchMask = ("".length() & ~branchBits & 0x406008) + 4218888 + branchBits
                                    - ((branchBits | "".length()) & 0x406008) + branchBase;
                            branchKey = 434661073;
                            state = branchKey ^ branchMask;
                            continue;
                        }
                    case -1489518479:
                        {
                            int blank = "".length();
                            int factor = (0x85a08468 & 516782023 - blank + (-(-1 - blank) - 1 | 0xe1328838))
                                    + ("".length() & 0xc121c028 | 0x40014001) ^ 0xc5a1c46b;
                            // Each key word joins a masked low byte and a shifted high byte taken
                            // from key at positions scaled from index, so key must hold enough
                            // bytes for every word index.
                            int lowHalf = key[(~index & factor) * (~factor & index) + (factor & index) * (factor | index)]
                                    & (((~"".length() | 0x8fb561ca) & 0xd4011a85)
                                    + ("".length() & 0x50101a05 | 0x20900108) ^ 0xf4911b72);
                            int ones = ~"".length();
                            int factorBits = "".length() & 0x2203110 | 0x200d300;
                            int negFactor = -(0x4622098 & (~ones & 0x965780aa) + ones);
                            byte highByte = key[(0x662f39a ^ (~negFactor & factorBits) * 2 - (negFactor ^ factorBits)) * index
                                    + ((OpaqueInt.of(KeyParameters.class, -1) | 0xfff7dfff) - -67641369
                                    + ("".length() & 0x82042 | 0x642) ^ 0x408265b)];
                            int ones2 = ~"".length();
                            int highHalf = (highByte & ((0x279022c0 & ones2 + 1314070430 - (ones2 & 0x4e531f9e))
                                    + ("".length() & 0x31c02044 | 0x1040040c) ^ 0x37d02633))
                                    << ((OpaqueInt.of(KeyParameters.class, -1) | 0xfdfffffe) - -1107366402
                                    + ("".length() & 0x82000041 | 0x80002140) ^ 0xc2013349);
                            // (a ^ b) + (a & b) equals a | b, so the two halves are ORed into one
                            // word.
                            keyWords[index] = (short) ((highHalf ^ lowHalf) + (lowHalf & highHalf));
                            index++;
                            stepMask = ((OpaqueInt.of(KeyParameters.class, -1) | 0xf60b90ce) & 0x4505ac40)
                                    + ("".length() & 0x9843d10 | 0x88801110);
                            stepKey = -533943416;
                            state = stepMask ^ stepKey;
                            continue;
                        }
                    case -473033593:
                        {
                            int dataLength = data.length;
                            int negIndex = -index;
                            int negLength = -dataLength;
                            int combined = negLength | negIndex;
                            // The write index reduces to data.length - index, the same byte that
                            // is read. With length 11 and index 3, data[8] is XORed with key at 3
                            // modulo a fixed constant.
                            byte tailByte = data[data.length - index];
                            int blank = "".length();
                            data[combined - negLength * 2 + (negLength ^ negIndex ^ combined)] = (byte) (tailByte ^ key[index % (((0xcb9e47bd
                                    | blank - 1 - blank * 2) & 0x58d38068)
                                    + ("".length() & 0x10618843 | 0x21242803) ^ 0x79f7a863)]);
                            // index counts down toward the index > 0 check that ends the leftover
                            // loop.
                            index--;
                            int stepBase = (OpaqueInt.of(KeyParameters.class, -1) | 0x6d1bd13) & 0x468d5000;
                            int stepBits = "".length() & 0x400c4082;
                            stepMask = QuadSum.of(stepBits, -stepBits - 1 | 0xeffdfb7c, 268567684, stepBase);
                            stepKey = 836032333;
                            state = stepMask ^ stepKey;
                            continue;
                        }
                    case 766056152:
                        {
                            int limitMask = (~"".length() | 0xcaf5a54f) & 0x4989824b;
                            int blank = "".length();
                            int limitBits = blank + 84675108 - (blank | 0x50c0a24);
                            // Filling of keyWords goes on while index is below a fixed limit.
                            if (index < (0x6dcd8f6b ^ (~limitBits & 0x24440d24) + limitBits + limitMask)) {
                                int branchBase = (~"".length() | 0x6ffb14d6) & 0x72014033;
                                int branchBits = "".length() & 0x10025821 | 0xa1888;
                                stepMask = PairBlend.of(branchBase | branchBits, 2, ~branchBase ^ branchBits, 1);
                                stepKey = -717449014;
                                state = stepMask ^ stepKey;
                                continue;
                            }
                            stepMask = ((~"".length() | 0xa7e82fde) & 0xa0612419)
                                    + ("".length() & 0x40094861 | 0x50084862);
                            stepKey = -887872332;
                            state = stepMask ^ stepKey;
                            continue;
                        }
                    case 974072829:
                        {
                            int dataLength = data.length;
                            int divisorMask = (~"".length() | 0x65fe9ca7) & 0xa2648f6;
                            int divisorBits = "".length() & 0xf006550 | 0x65003700;
                            int negDivisor = -divisorMask;
                            // index becomes data.length modulo a fixed divisor, the count the
                            // leftover step walks down from.
                            index = dataLength % (0x6f267ff2 ^ (~negDivisor & divisorBits) - (negDivisor & ~divisorBits));
                            stepMask = ((~"".length() | 0x3b134ac3) & 0x820c1403)
                                    + ("".length() & 0x900c5408 | 0x11004008);
                            stepKey = -195569723;
                            state = stepMask ^ stepKey;
                            continue;
                        }
                    case 998066383:
                        index = ((OpaqueInt.of(KeyParameters.class, -1) | 0x12b95885) & 0x16208a48)
                                + (("".length() | 0xfbff7da7) + 67142233 | 0x89000110)
                                ^ 0x9f208b58;
                        // blockEnd is data.length minus its remainder by a fixed constant, the
                        // bound for the block loop.
                        blockEnd = data.length - data.length % (((~"".length() | 0x15dacef5) & 0x501e1a02)
                                + ("".length() & 0xc4049063 | 0x84008061) ^ 0xd41e9a67);
                        stepMask = ((~"".length() | 0xaef59c61) & 0x2ec1453)
                                + ("".length() & 0x91180012 | 0xb9102a00);
                        stepKey = 1002689495;
                        state = stepMask ^ stepKey;
                        continue;
                    case 1314339506:
                        return;
                    case 1734050766:
                        {
                            int ones = ~"".length();
                            // index > 0 means leftover bytes remain to be XORed.
                            if (index > 0) {
                                int blank = "".length();
                                stepMask = ((ones | 0xeffadc8e) & 0x10d1006a)
                                        + (0xa086800 | blank + 402735200 - (blank | 0x18014060));
                                stepKey = -115901203;
                                state = stepMask ^ stepKey;
                                continue;
                            }
                            int branchBits = "".length() & 0x1120000 | 0x21004004;
                            int negBranch = -((ones | 0x5a0ddfdd) & 0x18120300);
                            branchMask = (~negBranch & branchBits) - (negBranch & ~branchBits);
                            branchKey = 2001041846;
                            state = branchKey ^ branchMask;
                            continue;
                        }
                    case 1771480224:
                        {
                            // Stores a block: left and right are split into bytes and written at
                            // index and at fixed offsets from it, then index advances by 4.
                            data[(((~"".length() | 0x422fd499) & 0x4a01800a)
                                    + ("".length() & 0x9000502 | 0x5082500) ^ 0x4f09a50a) + index] = (byte) ((((~""
                                    .length() | 0x5f9a85fe) & 0x1808350)
                                    + (("".length() | 0xffebfdfd) + 1311235 | 0x801400a2)
                                    ^ 0x8194830d) & left);
                            int offsetOne = (((~"".length() | 0xad39fb88) & 0x2a212880)
                                    + ("".length() & 0x43020008 | 0x51428008) ^ 0x7b63a889)
                                    + index;
                            int shiftMask = (~"".length() | 0x15e46274) & 0x20b53110;
                            int blank = "".length();
                            data[offsetOne] = (byte) (left
                                    >> (shiftMask + (blank + 558960896 - (blank | 0x21511100) | 0x1428004) ^ 0x21f7b11c)
                                    & (((~"".length() | 0x7df43de4) & 0x3d300832)
                                    + ("".length() & 0x80101a | 0x82174d) ^ 0x3db21f80));
                            int offsetBase = ((~"".length() | 0x2aa0b538) & 0x8230514)
                                    + ("".length() & 0x30024 | 0x801010e0);
                            int byteMask = (~"".length() | 0xc3c2f477) & 0x2878811c;
                            int blank2 = "".length();
                            int byteBits = ~((blank2 & 0x38b80309) + 276825601 - (blank2 & 0x10800201));
                            int negByteMask = -byteMask;
                            data[-2009917962 - offsetBase - (~offsetBase | 0x883315f6) * 2 - 2 + index] = (byte) (((~negByteMask - byteBits) * 2
                                    + (byteBits + negByteMask + 1) ^ 0x38f887e2) & right);
                            int offsetThree = (((~"".length() | 0xbf552bf4) & 0x1a230910)
                                    + ("".length() & 0x4228004 | 0x84048405) ^ 0x9e278d16) + index;
                            Class<KeyParameters> type = KeyParameters.class;
                            int ones = ~"".length();
                            int opaqueMask = OpaqueInt.of(type, 0x4763fdfc | ones)
                                    + ("".length() & 0x2831c0e0);
                            int rightHigh = right >> (0x7cbdc0fa ^ ("".length() | 0x2831c0e0)
                                    - (ones | 0x6f73fdfc) + opaqueMask
                                    + ("".length() & 0x68940010 | 0x548c0012));
                            int highMask = (~"".length() | 0x5f73b59c) & 0x55c844a4;
                            int highBits = "".length() & 0x20884062 | 0xaa028042;
                            int negHighMask = -highMask;
                            data[offsetThree] = (byte) (rightHigh & (0xffcac419 ^ (~negHighMask & highBits) - (negHighMask & ~highBits)));
                            index += 4;
                            stepMask = ((~"".length() | 0xf5bfd72f) & 0x13002210)
                                    + ("".length() & 0x2002010 | 0x21402);
                            stepKey = -1824662634;
                            state = stepMask ^ stepKey;
                            continue;
                        }
                    case 2093236949:
                        {
                            // Further rounds run while round is below a fixed limit; otherwise
                            // control moves on through stepMask and stepKey.
                            if (round < (((~"".length() | 0xdb3ab245) & 0x4db02e10)
                                    + ("".length() & 0x4800d19 | 0x2005010d) ^ 0x6db52f3d)) {
                                addend = ((~"".length() | 0x4d5991b8) & 0x21320709)
                                        + ("".length() & 0x34222601 | 0x14002004);
                                base = -1287294623 - addend;
                                carry = 1287294622;
                                state = (addend & carry) * 2 + base;
                                continue;
                            }
                            int ones = ~"".length();
                            stepMask = (0x4411012e & -1207265904 + ones + (-ones - 1 | 0x47f56a70))
                                    + ("".length() & 0x4d110460 | 0x9000440);
                            stepKey = 612868558;
                            state = stepMask ^ stepKey;
                            continue;
                        }
                    default:
                        {
                            // Unlisted states compute a jump pair like the breaking cases, and
                            // state becomes jumpKey ^ jumpMask at the bottom of the loop.
                            int ones = ~"".length();
                            int jumpBase = (0xed53ecfc | ones) + 45165696 - (ones | 0xeff3ecfc);
                            jumpMask = LinearFold.of(jumpBase, 3,
                                    -LinearBlend.of(jumpBase, -4, 1,
                                    "".length() & 0x2a00020 | 0x94020220), 1);
                            jumpKey = -361272203;
                            break;
                        }
                }
                state = jumpKey ^ jumpMask;
            }
        }

        public String getEncryptionPadding() {
            return encryptionPadding;
        }

        /**
         * The same flags feed both KeyProtection and the checkKeyInfo comparison.
         */
        public int getPurposes() {
            return purposes;
        }

        public String getBlockMode() {
            return blockMode;
        }

        /**
         * Size in bytes, used directly as the random key length in createEntry.
         */
        public int getKeySize() {
            return keySize;
        }

    }
}
