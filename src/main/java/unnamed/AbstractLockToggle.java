/*
 * Keeps two flags in a FlagBuffer, ENABLED and LOCKED, and records an event in a ScanStateHolder
 * when the toggle is enabled or when the triggered state is cleared. The event labels and the two
 * public constants are not literals: each is built by running transformBytes in place on a byte
 * array, then decoding the result as UTF-8 and interning it. The setters have no order between
 * them, but setTriggered updates the session's state id before it reads it back. isAvailable and
 * isConfigured both report false here.
 */
package unnamed;

import java.nio.charset.StandardCharsets;

public abstract class AbstractLockToggle implements BiometricSupport {

  public static final String lockKeyA;

  public static final String lockKeyB;

  static {
    // Both constants are filled here once, when the class loads, so transformBytes runs before any
    // instance exists.
    byte[] firstBytes = {};
    transformBytes(firstBytes, new byte[]{});
    lockKeyA = new String(firstBytes, StandardCharsets.UTF_8).intern();
    byte[] secondBytes = {};
    transformBytes(secondBytes, new byte[]{});
    lockKeyB = new String(secondBytes, StandardCharsets.UTF_8).intern();
  }

  /**
   * Holds the two flags written by the setters.
   */
  public final FlagBuffer preferences;

  /**
   * Provides the state ids that are attached to each recorded event.
   */
  public final ScanStateHolder session;

  public AbstractLockToggle(FlagBuffer preferences, ScanStateHolder session) {
    this.preferences = preferences;
    this.session = session;
  }

  /**
   * Writes ENABLED, then logs an event only for true, keyed by getStateId. It returns its argument
   * unchanged.
   */
  public boolean setEnabled(boolean enabled) {
    preferences.updateFlag(PrefKeys.FieldSpec.ENABLED, enabled);
    if (enabled) {
      Integer stateId = session.getState().getStateId();
      byte[] eventBytes = {};
      transformBytes(eventBytes, new byte[]{});
      session.recordEvent(stateId, new String(eventBytes, StandardCharsets.UTF_8).intern());
    }
    return enabled;
  }

  public final void setLockEnabled(boolean enabled) {
    preferences.updateFlag(PrefKeys.FieldSpec.LOCKED, enabled);
  }

  /**
   * Writes the same ENABLED flag as setEnabled but records no event.
   */
  public final void setAutoLock(boolean enabled) {
    preferences.updateFlag(PrefKeys.FieldSpec.ENABLED, enabled);
  }

  /**
   * The state id is overwritten with the current state id first, so the event for false is tagged
   * with a value read after that update.
   */
  public boolean setTriggered(boolean triggered) {
    session.setStateId(session.getState().getCurrentStateId());
    preferences.updateFlag(PrefKeys.FieldSpec.LOCKED, triggered);
    if (!triggered) {
      Integer stateId = session.getState().getCurrentStateId();
      byte[] eventBytes = {};
      transformBytes(eventBytes, new byte[]{});
      session.recordEvent(stateId, new String(eventBytes, StandardCharsets.UTF_8).intern());
    }
    return triggered;
  }

  // Transforms data in place using key.
  private static void transformBytes(byte[] data, byte[] key) {
    // Runs as a state machine: each pass derives a case label from state, and each case sets the
    // next state. Full 4-byte words are combined with the key first, then any trailing bytes.
    byte[] source = data;
    byte[] keyBuf = null;
    int tailCursor = 0;
    int offset = 0;
    int tailIndex = 0;
    int state = 1180709023;
    byte[] dataBuf = null;
    while (true) {
      // Both terms of the sum reduce to state << 24, whichever value bit 24 has.
      int high = (state & 0x1000000) * (state | 0x1000000) + (state & 0xfeffffff) * (~state & 0x1000000);
      int low = state >>> 8;
      int flag = 1;
      int merged = BitMerge.apply(low, high, 1, -1 - low | -1 - high);
      int mixed = (merged ^ 0xf3f8baed) + (merged & 0xf3f8baed) * 2;
      // A label that matches no case falls through to the reset below.
      switch (mixed - 814310662 - (mixed & 0xcf769afa) * 2) {
        case -2000520841: {
          int length = dataBuf.length;
          int cursor = 0 - (0 - tailCursor);
          double value = (byte) keyBuf[(length & ~cursor) * 2 - (length ^ cursor)];
          // Every comparison with NaN is false, so this expression is always 1, the test never
          // holds and flag stays 1.
          if ((value < Double.NaN ? -1 : value == Double.NaN ? 0 : 1) <= -1) {
            flag = 0;
          }
          state = flag != 0 ? 1565752577 : 1621215041;
          if (flag == 0) {
            state = -1164716566;
          }
          tailIndex = tailCursor;
          continue;
        }
        case -870579640: {
          // For an offset that is a multiple of 4, offset | 0xfffffffc is -4, so pos3 is offset +
          // 3 (offset 4 gives 7). pos2 works out to offset + 2 in the same way.
          int pos3 = offset - 1 - (offset | 0xfffffffc);
          byte keyByte3 = (byte) keyBuf[pos3];
          int keyHigh = (keyByte3 & 0x1000000) * (keyByte3 | 0x1000000) + (keyByte3 & 0xfeffffff) * (~keyByte3 & 0x1000000);
          int pos2 = offset + 3 + (-1 - offset | 0xfffffffd);
          int keyByte2 = keyBuf[pos2] & 0xff;
          // ~keyByte2 always has bit 16 set for values 0..255, so this is keyByte2 << 16. keyLow
          // and keyHigh follow the same pattern with shifts of 8 and 24.
          int keyMid = keyByte2 * (~keyByte2 & 0x10000);
          int keyUpper = ~((0xb46b5cf6 | ~keyMid | keyHigh) - (keyMid & 0xb46b5cf6 | keyHigh));
          int pos1 = WordIndex.apply(0xf821c5cc & offset, offset, 1, 0xf821c5cd & offset);
          int keyByte1 = keyBuf[pos1] & 0xff;
          int keyLow = keyByte1 * (~keyByte1 & 0x100);
          int keyByte0 = keyBuf[offset] & 0xff;
          int keyWord = (keyLow + keyUpper - (keyLow & keyUpper) & ~keyByte0) + keyByte0;
          byte dataByte3 = (byte) dataBuf[pos3];
          int dataHigh = (dataByte3 & 0x1000000) * (dataByte3 | 0x1000000) + (0xfeffffff & dataByte3) * (~dataByte3 & 0x1000000);
          int dataByte2 = dataBuf[pos2] & 0xff;
          int dataMid = dataByte2 * (~dataByte2 & 0x10000);
          int dataUpper = ~((dataHigh | (~dataMid | 0xaf2f3113)) - (dataMid & 0xaf2f3113 | dataHigh));
          int dataByte1 = dataBuf[pos1] & 0xff;
          int dataLow = dataByte1 * (~dataByte1 & 0x100);
          int dataPartial = BitMerge.apply(dataLow, dataUpper, 1, -1 - dataLow | -1 - dataUpper);
          int dataWord = dataPartial - 1 - (~(dataBuf[offset] & 0xff) | dataPartial);
          double keyValue = keyWord;
          // The NaN comparison yields 1, and 1 >>> 31 is 0, so the key word is not shifted.
          int shiftedKey = keyWord << ((keyValue < Double.NaN ? -1 : keyValue == Double.NaN ? 0 : 1) >>> 31);
          int maskedKey = (shiftedKey ^ 0xe715d017) + (shiftedKey & 0xe715d017) * 2;
          int result = maskedKey + dataWord - (maskedKey & dataWord) * 2;
          // Writes the word back in little-endian order, over the same four positions it was read
          // from.
          dataBuf[offset] = (byte) result;
          dataBuf[pos1] = (byte) (result >>> 8);
          dataBuf[pos2] = (byte) (result >>> 16);
          dataBuf[pos3] = (byte) (result >>> 24);
          // Equals offset + 4, because offset is a multiple of 4 and so bit 2 and the XOR cancel
          // out.
          offset = (offset ^ 4) + (offset & 4) * 2;
          int length = dataBuf.length;
          int negRemainder = NegatedRemainder.apply(dataBuf.length, 4, 0, 0);
          long current = offset;
          long limit = (length & ~negRemainder) * 2 - (length ^ negRemainder);
          if (((current < limit ? -1 : current == limit ? 0 : 1) >>> 31 & 1) != 0) {
            state = 1910359311;
            continue;
          }
          break;
        }
        case -97532338: {
          // Leftover bytes past the last full word, 0 to 3; a value below 1 means there is no tail
          // to process.
          tailCursor = dataBuf.length % 4;
          long current = tailCursor;
          long limit = 1;
          int done = (current < limit ? -1 : current == limit ? 0 : 1) >>> 31 & 1;
          state = done != 0 ? 986083301 : 1621215041;
          if (done != 0) {
            continue;
          }
          state = -1138188205;
          continue;
        }
        case 298177592: {
          int length = dataBuf.length;
          int negIndex = 0 - tailIndex;
          int pos = TailOffset.apply(0, length & 2 | TailIndex.apply(negIndex, -4, 1, length), negIndex * 3, 1);
          byte current = keyBuf[pos];
          int length1 = dataBuf.length;
          int posIndex = 0 - negIndex;
          int spread = posIndex | length1;
          byte next = keyBuf[MirrorIndex.apply(posIndex, 2, spread, length1 ^ posIndex ^ spread)];
          keyBuf[pos] = (byte) ((byte) (next ^ current) + (byte) ((byte) 2 * (byte) (next & current)));
          state = 1565752577;
          continue;
        }
        case 373627814:
          return;
        case 975213712: {
          int length = dataBuf.length;
          int negIndex = 0 - tailIndex;
          int length1 = dataBuf.length;
          int invIndex = ~negIndex;
          byte dataByte = dataBuf[(length1 | negIndex) - (0xd8e528c6 & invIndex & length1) + ((0xd8e528c6 | negIndex) & length1)];
          int length2 = dataBuf.length;
          byte keyByte = keyBuf[(length2 ^ invIndex) + (length2 | negIndex) * 2 + 1];
          dataBuf[(length | negIndex) * 2 - (length ^ negIndex)] = (byte) ((byte) ((byte) keyByte - (byte) dataByte)
                  + (byte) ((byte) 2 * (byte) (~keyByte & dataByte)));
          // ~t + 2t equals t - 1, so the tail position steps down by one per pass until tailIndex
          // is below 2.
          tailCursor = ~tailIndex + tailIndex * 2;
          long current = tailIndex;
          long limit = 2;
          int done = (current < limit ? -1 : current == limit ? 0 : 1) >>> 31 & 1;
          state = done != 0 ? 986083301 : 1621215041;
          if (done != 0) {
            continue;
          }
          state = -1138188205;
          continue;
        }
        case 1548321255: {
          int length = data.length;
          int remainder = 0 - (0 - data.length % 4);
          // The left side equals length - length % 4. For length 3 it is 0, so the word loop is
          // skipped.
          if ((length & ~remainder) - (~length & remainder) <= 0) {
            flag = 0;
          }
          if (flag != 0) {
            state = 1910359311;
          } else {
            state = 1621215041;
          }
          // The buffers are bound only after the check, which reads data directly.
          keyBuf = key;
          dataBuf = source;
          offset = 0;
          continue;
        }
        default:
          break;
      }
      state = 1621215041;
    }
  }

  @Override
  public boolean isAvailable() {
    // Always false here, whatever is stored in preferences.
    return false;
  }

  @Override
  public boolean isConfigured() {
    return false;
  }
}
