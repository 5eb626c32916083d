/*
 * Wraps a single alias of a java.security.KeyStore behind the KeyHandle operations of checking,
 * creating, fetching and removing a key. Subclasses decide how the entry, its protection parameter
 * and the Key are built, and how a cipher is initialised with that key. create() builds entry and
 * protection from one timestamp and stores them. getKey() checks existence, loads, converts, then
 * test-initialises the cipher. KeyStore exceptions are rethrown as ServiceException with numeric
 * codes, and message text comes from the private decode routine at runtime.
 */
package unnamed;

import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.UserNotAuthenticatedException;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableEntryException;
import java.util.Date;

import javax.crypto.NoSuchPaddingException;

public abstract class AbstractKeyStoreEntry implements KeyHandle {

  /**
   * Set once in the static initializer from decode's output.
   */
  public final static String DECODED_TEXT;
  public final KeySpec keySpec;
  /**
   * Assigned only after the provider check passes, so every constructed instance holds a store
   * whose provider name matched.
   */
  public final KeyStore keyStore;

  static {
    byte[] bytes = {};
    // decode works in place on bytes; the String is built from the array afterwards.
    decode(bytes, new byte[]{});
    Charset charset = StandardCharsets.UTF_8;
    DECODED_TEXT = new String(bytes, charset).intern();
  }

  /**
   * keySpec is assigned before the provider check, but a mismatch throws IllegalArgumentException,
   * so no half-built instance escapes.
   */
  public AbstractKeyStoreEntry(KeySpec keySpec, KeyStore keyStore) {
    this.keySpec = keySpec;
    if(isProviderValid(keyStore)) {
      this.keyStore = keyStore;
    } else {
      byte[] bytes = {};
      decode(bytes, new byte[]{});
      Charset charset = StandardCharsets.UTF_8;
      String message = new String(bytes, charset).intern();
      throw new IllegalArgumentException(message);
    }
  }

  /**
   * equals is called on the decoded text, so a null provider name yields false, while a null
   * keyStore throws NullPointerException.
   */
  public final boolean isProviderValid(KeyStore keyStore) {
    byte[] bytes = {};
    decode(bytes, new byte[]{});
    Charset charset = StandardCharsets.UTF_8;
    return new String(bytes, charset).intern().equals(keyStore.getProvider().getName());
  }

  /**
   * The four listed exceptions become code -7772 with the cause kept; a ServiceException thrown by
   * loadEntry, such as the missing-entry error, passes through unchanged.
   */
  public KeyStore.Entry loadEntryChecked() throws ServiceException {
    try {
      return loadEntry();
    } catch (NoSuchAlgorithmException | KeyStoreException | UnrecoverableEntryException | UnsupportedOperationException e) {
      byte[] bytes = {};
      decode(bytes, new byte[]{});
      Charset charset = StandardCharsets.UTF_8;
      String message = new String(bytes, charset).intern();
      throw new ServiceException(-7772, message, e);
    }
  }

  public KeyStore.Entry loadEntry() throws KeyStoreException, NoSuchAlgorithmException, UnrecoverableEntryException, ServiceException, UnsupportedOperationException {
    KeyStore.Entry entry = keyStore.getEntry(keySpec.getAlias(), null);
    // A missing alias gives a null entry, which is turned into the -7778 key error instead of
    // being returned.
    if (entry == null) {
      throw newKeyError(null);
    }
    return entry;
  }

  @Override
  public void remove() throws ServiceException {
    try {
      keyStore.deleteEntry(keySpec.getAlias());
    } catch (KeyStoreException e) {
      byte[] bytes = {};
      decode(bytes, new byte[]{});
      Charset charset = StandardCharsets.UTF_8;
      String message = new String(bytes, charset).intern();
      throw new ServiceException(-7772, message, e);
    }
  }

  /**
   * Both checks must hold, so an alias holding any other entry kind, such as a private key entry,
   * counts as absent.
   */
  public boolean containsEntry() throws KeyStoreException {
    boolean containsAlias = keyStore.containsAlias(keySpec.getAlias());
    boolean isSecretKey = keyStore.entryInstanceOf(keySpec.getAlias(), KeyStore.SecretKeyEntry.class);
    return containsAlias && isSecretKey;
  }

  public final void saveEntry(KeyStore.Entry entry, KeyStore.ProtectionParameter protectionParameter)
    throws ServiceException {
    try {
      // Per KeyStore.setEntry, an existing entry under the same alias is overwritten.
      keyStore.setEntry(keySpec.getAlias(), entry, protectionParameter);
    } catch (KeyStoreException e) {
      byte[] bytes = {};
      decode(bytes, new byte[]{});
      Charset charset = StandardCharsets.UTF_8;
      String message = new String(bytes, charset).intern();
      throw new ServiceException(-7772, message, e);
    }
  }

  /**
   * Lets KeyStoreException propagate to the caller unwrapped.
   */
  public final void deleteEntry() throws KeyStoreException {
    keyStore.deleteEntry(keySpec.getAlias());
  }

  /**
   * Code -7778 marks a key that isn't there; getKey and loadEntry pass a null cause.
   */
  public ServiceException newKeyError(Exception e) {
    byte[] bytes = {};
    decode(bytes, new byte[]{});
    Charset charset = StandardCharsets.UTF_8;
    String message = new String(bytes, charset).intern();
    return new ServiceException(-7778, message, e);
  }

  /**
   * Code -7773 is used by storeKey when the algorithm or padding is unavailable.
   */
  public ServiceException newKeyStoreError(Exception e) {
    byte[] bytes = {};
    decode(bytes, new byte[]{});
    Charset charset = StandardCharsets.UTF_8;
    String message = new String(bytes, charset).intern();
    return new ServiceException(-7773, message, e);
  }

  public ServiceException newInvalidatedError() {
    // Code -7779 carries no message and no cause.
    return new ServiceException(-7779, null);
  }

  /**
   * Same -7772 code as the wrapped KeyStore failures, but with a caller-supplied message.
   */
  public final ServiceException newError(String reason, Exception e){
    return new ServiceException(-7772, reason, e);
  }

  /**
   * create() passes the same Date here and to createProtection.
   */
  public abstract KeyStore.Entry createEntry(Date createdDate) throws ServiceException;

  public abstract KeyStore.ProtectionParameter createProtection(Date createdDate) throws ServiceException;

  public abstract Key toKey(KeyStore.Entry entry);

  /**
   * storeKey calls this as a probe and classifies the InvalidKeyException it throws.
   */
  public abstract void initCipher(Key key) throws NoSuchAlgorithmException, InvalidKeyException, NoSuchPaddingException;

  public abstract Class<? extends KeyStore.Entry> entryType();

  /**
   * alias is the name used for every KeyStore call; label is carried alongside but not read in
   * this class.
   */
  public static class KeySpec {
    public final String label;
    public final String alias;

    public KeySpec(String alias, String label) {
      this.alias = alias;
      this.label = label;
    }

    public String getLabel() {
      return label;
    }

    public String getAlias() {
      return alias;
    }
  }

  /**
   * KeyStoreException from the lookup is rethrown as code -7772.
   */
  public final boolean entryExists() throws ServiceException {
    try {
      return containsEntry();
    } catch (KeyStoreException e) {
      byte[] bytes = {};
      decode(bytes, new byte[]{});
      Charset charset = StandardCharsets.UTF_8;
      String message = new String(bytes, charset).intern();
      throw new ServiceException(-7772, message, e);
    }
  }

  @Override
  public boolean exists() throws ServiceException {
    return entryExists();
  }

  @Override
  public void create() throws ServiceException {
    // One Date feeds both factory calls, so entry and protection share a creation time.
    Date createdDate = new Date();
    KeyStore.Entry entry = createEntry(createdDate);
    KeyStore.ProtectionParameter protectionParameter = createProtection(createdDate);
    saveEntry(entry, protectionParameter);
  }

  @Override
  public Key getKey() throws ServiceException {
    // Checking first makes a missing alias fail with -7778 before any load is tried.
    if(!entryExists()) {
      throw newKeyError(null);
    }
    KeyStore.Entry entry = loadEntryChecked();
    Key key = toKey(entry);
    // The key is returned only if cipher initialisation succeeded or failed solely because the
    // user isn't authenticated.
    storeKey(key);
    return key;
  }

  /**
   * Does not write to the store; it runs initCipher and maps each failure to a ServiceException.
   */
  public final void storeKey(Key key) throws ServiceException {
    try {
      initCipher(key);
    } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
      throw newKeyStoreError(e);
    } catch (InvalidKeyException e) {
      // Both special cases are InvalidKeyException subclasses, so they must be tested before the
      // generic -7772 path.
      if (e instanceof UserNotAuthenticatedException) {
        // Returning normally lets getKey hand back a key that still needs user authentication.
        return;
      } else if (e instanceof KeyPermanentlyInvalidatedException) {
        throw newInvalidatedError();
      }
      byte[] bytes = {};
      decode(bytes, new byte[]{});
      Charset charset = StandardCharsets.UTF_8;
      String message = new String(bytes, charset).intern();
      throw new ServiceException(-7772, message, e);
    }
  }

  // Decodes the given bytes in place using the key bytes, driven by a flattened state machine.
  private static void decode(byte[] data, byte[] key) {
    // Transforms data in place using key, first over whole 4-byte words, then over the length % 4
    // tail bytes, reading key at the same positions as data.
    byte[] source = data;
    byte[] keyBytes = null;
    int state = -1003175592;
    int tailCount = 0;
    int tailIndex = 0;
    int offset = 0;
    byte[] buffer = null;
    while (true) {
      // Each pass derives a case label from state. Each case sets state to choose the next one,
      // and an unmatched label falls to the default, which resets state.
      int stateBits = (state & 0x1000000) * (state | 0x1000000) + (state & 0xfeffffff) * (~state & 0x1000000);
      int stateShifted = state >>> 8;
      int stateMixed = ~((~stateShifted | 0xbeb383ec | stateBits) - (stateShifted & 0xbeb383ec | stateBits));
      int selector = -1171264002 - (stateMixed & 2 | -130029571 - stateMixed);
      switch (0xbdd888e4 ^ ~selector + (selector | 1) * 2) {
        case -1922532006: {
          int length = buffer.length;
          int negTail = 0 - tailCount;
          double probe = keyBytes[IndexMix.apply(0, length & 2 | MaskMix.apply(negTail, -4, 1, length),
            negTail * 3, 1)];
          // Comparing with NaN is always false, so the inner expression is 1.
          state = ((probe < Double.NaN ? -1 : probe == Double.NaN ? 0 : 1) <= -1 ? 0 : 1) != 0 ? 935800592
            : -1671996003;
          tailIndex = tailCount;
          continue;
        }
        case -1486048729: {
          // (length & ~remainder) - (~length & remainder) equals length - remainder. For length
          // 10, remainder 2 gives 8 > 0, so the word loop runs.
          int length = data.length;
          int remainder = 0 - (0 - data.length % 4);
          int hasWords;
          if ((length & ~remainder) - (~length & remainder) <= 0) {
            hasWords = 0;
          } else {
            hasWords = 1;
          }
          state = hasWords != 0 ? -1515449616 : 935800592;
          if (hasWords == 0) {
            state = -10521562;
          }
          keyBytes = key;
          buffer = source;
          offset = 0;
          continue;
        }
        case -497756741: {
          int length = buffer.length;
          int negIndex = 0 - tailIndex;
          int index = (length | negIndex) * 2 - (length ^ negIndex);
          // Index length + negIndex is length - tailIndex, the tail position being processed.
          byte current = keyBytes[index];
          int otherLength = buffer.length;
          byte other = keyBytes[(negIndex | otherLength) - (0x45569591 & ~negIndex & otherLength) + ((negIndex | 0x45569591) & otherLength)];
          keyBytes[index] = (byte) ((byte) ((byte) (other ^ ~current) + (byte) ((byte) 2 * (byte) (other | current))) + (byte) 1);
          break;
        }
        case 256719606: {
          // offset is a multiple of 4 here, so pos3, pos2 and pos1 work out to offset+3, offset+2
          // and offset+1. For offset 4 that is bytes 4 to 7.
          int pos3 = offset - 1 - (offset | 0xfffffffc);
          byte keyTop = keyBytes[pos3];
          int keyTopBits = (keyTop & 0x1000000) * (keyTop | 0x1000000) + (keyTop & 0xfeffffff) * (~keyTop & 0x1000000);
          int offsetPlusTwo = offset + 2;
          int pos2 = offsetPlusTwo - (offset & 2);
          int keyByte2 = keyBytes[pos2] & 0xff;
          int keyBits2 = keyByte2 * (~keyByte2 & 0x10000);
          int keyBits23 = ByteMix.apply(keyBits2, keyTopBits, 1, -1 - keyBits2 | -1 - keyTopBits);
          int pos1 = offsetPlusTwo + (-1 - offset | 0xfffffffe);
          int keyByte1 = keyBytes[pos1] & 0xff;
          int keyBits1 = keyByte1 * (~keyByte1 & 0x100);
          int keyBits123 = keyBits1 - 1 - (~keyBits23 | keyBits1);
          // keyByte0 is the low byte, so key and data words are read little-endian.
          int keyByte0 = keyBytes[offset] & 0xff;
          int keyWord = ~((keyByte0 | (~keyBits123 | 0xd2faa664)) - (keyBits123 & 0xd2faa664 | keyByte0));
          byte dataTop = buffer[pos3];
          int dataTopBits = (dataTop & 0x1000000) * (dataTop | 0x1000000) + (0xfeffffff & dataTop) * (~dataTop & 0x1000000);
          int dataByte2 = buffer[pos2] & 0xff;
          int dataByte1 = buffer[pos1] & 0xff;
          int dataBits1 = dataByte1 * (~dataByte1 & 0x100);
          int dataByte0 = buffer[offset] & 0xff;
          int dataBits2 = dataByte2 * (~dataByte2 & 0x10000);
          double keyWordValue = keyWord;
          // The NaN comparison again gives 1, and 1 >>> 31 is 0, so the shift is by zero.
          int keyWordShifted = keyWord << ((keyWordValue < Double.NaN ? -1 : keyWordValue == Double.NaN ? 0 : 1) >>> 31);
          int dataBits3 = -659933419 - (dataTopBits & 2 | 1983400305 - dataTopBits);
          int dataBits23 = (dataBits3 ^ ~dataBits2) + (dataBits3 | dataBits2) * 2 + 1;
          int dataBits023 = (dataBits23 ^ dataByte0) + (dataBits23 & dataByte0) * 2;
          int dataWord = (dataBits023 | dataBits1) - (0x8249843b & ~dataBits1 & dataBits023) + ((dataBits1 | 0x8249843b) & dataBits023);
          // WordMix combines the key word with the data word; the result is written back
          // little-endian over the same four bytes.
          int result = WordMix.apply(keyWordShifted | dataWord, 2, keyWordShifted, dataWord);
          buffer[offset] = (byte) result;
          buffer[pos1] = (byte) (result >>> 8);
          buffer[pos2] = (byte) (result >>> 16);
          buffer[pos3] = (byte) (result >>> 24);
          // Equals offset + 4 for a multiple of 4, for example 4 to 8.
          offset = (offset ^ 4) + (offset & 4) * 2;
          int length = buffer.length;
          int negRemainder = 0 - buffer.length % 4;
          long nextOffset = offset;
          // limit is length - length % 4. For length 10, the limit is 8, so words start at offsets
          // 0 and 4 only.
          long limit = (length | negRemainder) * 2 - (length ^ negRemainder);
          int more = (nextOffset < limit ? -1 : nextOffset == limit ? 0 : 1) >>> 31 & 1;
          if (more != 0) {
            state = -1515449616;
          } else {
            state = 935800592;
          }
          if (more != 0) {
            continue;
          }
          state = -10521562;
          continue;
        }
        case 1429728656: {
          // Number of bytes left after the whole words; the tail path runs only when this is at
          // least 1.
          tailCount = buffer.length % 4;
          long count = tailCount;
          long one = 1;
          int none = (count < one ? -1 : count == one ? 0 : 1) >>> 31 & 1;
          state = none != 0 ? -1216566512 : 935800592;
          if (none != 0) {
            continue;
          }
          state = -1058029970;
          continue;
        }
        case 1870596681:
          // Reached after all words and tail bytes are processed, with data already modified.
          return;
        case 1879000533: {
          int length = buffer.length;
          int negIndex = 0 - tailIndex;
          int index = 0 - negIndex;
          int combined = index | length;
          int valueLength = buffer.length;
          // The computed index is length - tailIndex. For length 10 with tail 2, positions 8 and
          // then 9 are changed.
          byte value = buffer[(index ^ valueLength) - (~valueLength & index) * 2];
          int keyLength = buffer.length;
          byte keyValue = keyBytes[(negIndex | keyLength) * 2 - (keyLength ^ negIndex)];
          buffer[combined - index * 2 + (length ^ index ^ combined)] = (byte) ((byte) ~keyValue
            + (byte) ((byte) 2 * (byte) (keyValue | 1)) ^ value ^ 1);
          // Equals tailIndex - 1; the tail loop ends once tailIndex drops below 2.
          tailCount = ~tailIndex + tailIndex * 2;
          long count = tailIndex;
          long two = 2;
          int last = (count < two ? -1 : count == two ? 0 : 1) >>> 31 & 1;
          state = last != 0 ? -1216566512 : 935800592;
          if (last != 0) {
            continue;
          }
          state = -1058029970;
          continue;
        }
        default:
          break;
      }
      state = 935800592;
    }
  }

}
