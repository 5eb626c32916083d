/*
 * Keeps a per-install identifier in SecurePrefs. On first construction it generates a random UUID
 * string and stores it, and on later runs it reads the stored value back. Every preference name is
 * built at runtime by transformBytes, decoded as UTF-8 and interned. It also stores one byte array
 * as Base64 text, and it exposes a path from an AssetFileCache created after the identifier is
 * resolved.
 */
package unnamed;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class DeviceIdStore extends SecurePrefs {

  public static final String storageKeyId;

  public static final String storageKeyBackup;

  static {
    // Runs once when the class loads; the constants come from the in-place transform, not from
    // literals.
    byte[] idBytes = {};
    transformBytes(idBytes, new byte[]{});
    storageKeyId = new String(idBytes, StandardCharsets.UTF_8).intern();
    byte[] backupBytes = {};
    transformBytes(backupBytes, new byte[]{});
    storageKeyBackup = new String(backupBytes, StandardCharsets.UTF_8).intern();
  }

  /**
   * Fixed for the object's lifetime; a new UUID replaces it only if the presence key is missing at
   * construction.
   */
  public final String deviceId;

  public final AssetFileCache storage;

  public DeviceIdStore(Context context) {
    super(context);
    byte[] presenceBytes = {};
    transformBytes(presenceBytes, new byte[]{});
    // The key used for the presence check and the key used for storage are derived by separate
    // transform calls.
    if (!containsKey(new String(presenceBytes, StandardCharsets.UTF_8).intern())) {
      deviceId = UUID.randomUUID().toString();
      byte[] nameBytes = {};
      transformBytes(nameBytes, new byte[]{});
      putString(new String(nameBytes, StandardCharsets.UTF_8).intern(), deviceId);
    } else {
      byte[] nameBytes = {};
      transformBytes(nameBytes, new byte[]{});
      deviceId = getString(new String(nameBytes, StandardCharsets.UTF_8).intern());
    }
    // Created only after deviceId is set, so a failure here leaves the identifier already stored.
    this.storage = new AssetFileCache(context);
  }

  public String getDeviceId() {
    return deviceId;
  }

  /**
   * NO_WRAP keeps line breaks out of the stored text, and getBytes decodes it with the same flag.
   */
  public void putBytes(byte[] bytes) {
    byte[] nameBytes = {};
    transformBytes(nameBytes, new byte[]{});
    putString(new String(nameBytes, StandardCharsets.UTF_8).intern(), Base64.encodeToString(bytes, Base64.NO_WRAP));
  }

  /**
   * Returns the cache's path, not a stored preference value.
   */
  public String getStoredValue() {
    return storage.getPath();
  }

  public byte[] getBytes() {
    byte[] presenceBytes = {};
    transformBytes(presenceBytes, new byte[]{});
    if (!containsKey(new String(presenceBytes, StandardCharsets.UTF_8).intern())) {
      // When nothing is stored, the result is a fresh two-byte zero array, never null.
      return new byte[]{(byte) 0, (byte) 0};
    }
    byte[] nameBytes = {};
    transformBytes(nameBytes, new byte[]{});
    return Base64.decode(getString(new String(nameBytes, StandardCharsets.UTF_8).intern()), Base64.NO_WRAP);
  }

  // Transforms data in place using key.
  public static void transformBytes(byte[] data, byte[] key) {
    // This copy is public, and its case labels and mixing constants differ from those in
    // AbstractLockToggle. The state machine and the word-then-tail processing follow the same
    // plan.
    byte[] source = data;
    byte[] keyBuf = null;
    int tailIndex = 0;
    int offset = 0;
    int tailCursor = 0;
    int state = -894652659;
    byte[] dataBuf = null;
    while (true) {
      int high = (state & 0x1000000) * (state | 0x1000000) + (state & 0xfeffffff) * (~state & 0x1000000);
      int low = state >>> 8;
      // a + b - (a & b) is a | b, so this merges low with high, which is state << 24.
      int merged = low + high - (low & high);
      int mixed = (merged ^ 0x56e7650f) + (merged & 0x56e7650f) * 2;
      int flag = 1;
      // An unmatched label sets state and loops again. A break lands on the reset at the end of
      // the loop.
      switch (mixed - 1434379843 + (~mixed & 0x557ee643) * 2) {
        case -1970406716: {
          int length = dataBuf.length;
          int negIndex = 0 - tailIndex;
          int invIndex = ~negIndex;
          int pos = (length | negIndex) - (0x23ed3929 & invIndex & length) + ((negIndex | 0x23ed3929) & length);
          byte current = keyBuf[pos];
          int length1 = dataBuf.length;
          byte next = keyBuf[(length1 ^ invIndex) + (negIndex | length1) * 2 + 1];
          int negCurrent = (byte) 0 - (byte) current;
          keyBuf[pos] = (byte) ((byte) ((byte) 2 * (byte) (next & ~negCurrent)) - (byte) (next ^ negCurrent));
          state = -34715366;
          continue;
        }
        case -1882653318: {
          int pos3 = offset - 1 - (offset | 0xfffffffc);
          byte keyByte3 = (byte) keyBuf[pos3];
          int keyHigh = (keyByte3 & 0x1000000) * (keyByte3 | 0x1000000) + (keyByte3 & 0xfeffffff) * (~keyByte3 & 0x1000000);
          int pos2 = offset + 3 + (-1 - offset | 0xfffffffd);
          int keyByte2 = keyBuf[pos2] & 0xff;
          int keyMid = keyByte2 * (~keyByte2 & 0x10000);
          int keyUpper = ~((keyHigh | (0x45bca602 | ~keyMid)) - (keyMid & 0x45bca602 | keyHigh));
          int pos1 = WordIndex.apply(0x29123d34 & offset, offset, 1, 0x29123d35 & offset);
          int keyByte1 = keyBuf[pos1] & 0xff;
          // (~u & x) + u equals u | x, so this ORs byte 1, shifted by 8, into the upper part.
          int keyPartial = (~keyUpper & keyByte1 * (~keyByte1 & 0x100)) + keyUpper;
          int keyWord = keyPartial - 1 - (~(keyBuf[offset] & 0xff) | keyPartial);
          byte dataByte3 = (byte) dataBuf[pos3];
          int dataHigh = (dataByte3 & 0x1000000) * (dataByte3 | 0x1000000) + (0xfeffffff & dataByte3) * (~dataByte3 & 0x1000000);
          int dataByte2 = dataBuf[pos2] & 0xff;
          int dataMid = dataByte2 * (~dataByte2 & 0x10000);
          int dataUpper = ~((dataHigh | (~dataMid | 0xe56f6087)) - (dataMid & 0xe56f6087 | dataHigh));
          int dataByte1 = dataBuf[pos1] & 0xff;
          int dataLow = dataByte1 * (~dataByte1 & 0x100);
          int dataByte0 = dataBuf[offset] & 0xff;
          int dataWord = (dataLow + dataUpper - (dataLow & dataUpper) & ~dataByte0) + dataByte0;
          double keyValue = keyWord;
          // The NaN comparison yields 1, so the shift amount is 1 >>> 31, which is 0.
          int shiftedKey = keyWord << ((keyValue < Double.NaN ? -1 : keyValue == Double.NaN ? 0 : 1) >>> 31);
          int combined = shiftedKey + dataWord - (shiftedKey & dataWord) * 2;
          int result = 659933421 - (combined & 2 | -1983400303 - combined);
          dataBuf[offset] = (byte) result;
          dataBuf[pos1] = (byte) (result >>> 8);
          dataBuf[pos2] = (byte) (result >>> 16);
          dataBuf[pos3] = (byte) (result >>> 24);
          offset = (offset ^ 4) + (offset & 4) * 2;
          int length = dataBuf.length;
          int negRemainder = 0 - dataBuf.length % 4;
          long current = offset;
          // The limit is length - length % 4: for 10 bytes it is 8, so words start at 0 and 4 and
          // 2 tail bytes remain.
          long limit = (length ^ negRemainder) + (length & negRemainder) * 2;
          int more = (current < limit ? -1 : current == limit ? 0 : 1) >>> 31 & 1;
          if (more != 0) {
            state = 196573321;
          } else {
            state = 145880015;
          }
          // The second assignment overrides the first whenever more words remain.
          if (more != 0) {
            state = -826922365;
          }
          continue;
        }
        case -625567707:
          return;
        case 172635213: {
          int length = dataBuf.length;
          int negCursor = 0 - tailCursor;
          double value = (byte) keyBuf[(length ^ negCursor) + (length & negCursor) * 2];
          // The comparison with NaN always gives 1, so the test never holds.
          if ((value < Double.NaN ? -1 : value == Double.NaN ? 0 : 1) <= -1) {
            flag = 0;
          }
          if (flag != 0) {
            state = -34715366;
          } else {
            state = 196573321;
          }
          tailIndex = tailCursor;
          continue;
        }
        case 614184219: {
          int length = dataBuf.length;
          int negIndex = 0 - tailIndex;
          int mirrored = TailIndex.apply(negIndex, -4, 1, length);
          int length1 = dataBuf.length;
          byte dataByte = dataBuf[(length1 ^ negIndex) + (length1 & negIndex) * 2];
          int length2 = dataBuf.length;
          int posIndex = 0 - negIndex;
          byte keyByte = keyBuf[(~posIndex & length2) * 2 - (length2 ^ posIndex)];
          dataBuf[TailOffset.apply(0, length & 2 | mirrored, negIndex * 3, 1)] = (byte) ((byte) ((byte) keyByte + (byte) dataByte)
                  - (byte) ((byte) 2 * (byte) (keyByte & dataByte)));
          // The two constants OR to all ones and share no bits, so the sum is tailIndex - 1.
          tailCursor = (0xebda5001 | tailIndex) + (0x1425affe | tailIndex);
          long current = tailIndex;
          long limit = 2;
          int done = (current < limit ? -1 : current == limit ? 0 : 1) >>> 31 & 1;
          state = done != 0 ? 196573321 : 1298988808;
          if (done != 0) {
            break;
          }
          continue;
        }
        case 835516413: {
          int length = data.length;
          int remainder = 0 - (0 - data.length % 4);
          // Equals length - length % 4, so a 3-byte input skips straight to the tail.
          if ((length ^ remainder) - (~length & remainder) * 2 <= 0) {
            flag = 0;
          }
          state = flag != 0 ? 196573321 : 145880015;
          if (flag != 0) {
            state = -826922365;
          }
          keyBuf = key;
          dataBuf = source;
          offset = 0;
          continue;
        }
        case 1888416065: {
          // Between 0 and 3 bytes follow the last full word.
          tailCursor = dataBuf.length % 4;
          long current = tailCursor;
          long limit = 1;
          int done = (current < limit ? -1 : current == limit ? 0 : 1) >>> 31 & 1;
          state = done != 0 ? 196573321 : 1298988808;
          if (done != 0) {
            break;
          }
          continue;
        }
        default:
          state = 196573321;
          continue;
      }
      state = -518432968;
    }
  }
}
