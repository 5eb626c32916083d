/*
 * Runs a maintenance step on a CounterStore and then hands off to the parent task's execute call.
 * refresh reads the stored start time and clears it once more than a day has passed. It then reads
 * the launch count and, while that count is below MAX_ENTRIES, clears the counters and passes two
 * decoded strings to persist. The private decode routine XORs a byte array with a key in place,
 * and both the static initializer and refresh use it before reading bytes as UTF-8. The store is
 * held in a final field, so it is the same instance for the task's whole life.
 */
package unnamed;

import android.content.Context;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class CacheRefresher extends BasicSessionTask {
        /**
         * Supplied by the constructor; refresh reads its start time and launch count and resets
         * them.
         */
        public final CounterStore cache;
        
        public static final long ONE_DAY_MILLIS = 24 * 60 * 60 * 1000; // 24 hours in milliseconds (1 day)
        public static final int MAX_ENTRIES = 10; // Counters are reset while the launch count stays below this
        
        /**
         * Set once when the class loads from the decoded bytes read as UTF-8, and interned so
         * equal text shares one String instance.
         */
        public static final String DECODED_TEXT;

        static {
                byte[] bytes = {};
                // decode must run before the String is built because it rewrites the array in
                // place; reading first would capture the undecoded bytes.
                decode(bytes, new byte[]{});
                Charset charset = StandardCharsets.UTF_8;
                DECODED_TEXT = new String(bytes, charset).intern();
        }

        /**
         * Nothing is checked here, so a null provider only surfaces as a NullPointerException when
         * refresh first calls it.
         */
        public CacheRefresher(SecurityReporter service, ScanStateHolder scanState, CounterStore provider) {
                super(service, scanState);
                cache = provider;
        }

        // Decodes data in place with the given key
        private static void decode(byte[] data, byte[] key) {
                byte[] source = data;
                byte[] keyBytes = null;
                // Starting state of the dispatch loop: each pass derives a case label from state,
                // runs that step, stores the next state, and repeats until the returning label
                // comes up.
                int state = -1003175592;
                int tailCount = 0;
                int tailIndex = 0;
                int offset = 0;
                byte[] buffer = null;
                while (true) {
                        // Both branches of the bit-24 test multiply state by 0x1000000, so masked
                        // is state << 24; together with shifted, which is state >>> 8, it feeds
                        // the selector that picks the switch case.
                        int masked = (state & 0x1000000) * (state | 0x1000000) + (state & 0xfeffffff) * (~state & 0x1000000);
                        int shifted = state >>> 8;
                        int mixed = ~((~shifted | 0xbeb383ec | masked) - (shifted & 0xbeb383ec | masked));
                        int selector = -1171264002 - (mixed & 2 | -130029571 - mixed);
                        switch (0xbdd888e4 ^ ~selector + (selector | 1) * 2) {
                                case -1922532006:
                                        {
                                                int length = buffer.length;
                                                int negTail = 0 - tailCount;
                                                double d = (byte) keyBytes[IndexMath.mixValues(0, length & 2 | OffsetMath.mixValues(negTail, -4, 1, length),
                                                                negTail * 3, 1)];
                                                // Any comparison with NaN is false, so the inner
                                                // expression is 1 and the test 1 <= -1 fails; state
                                                // therefore becomes 935800592, and tailIndex takes
                                                // over the count of tail bytes.
                                                state = ((d < Double.NaN ? -1 : d == Double.NaN ? 0 : 1) <= -1 ? 0 : 1) != 0 ? 935800592
                                                                : -1671996003;
                                                tailIndex = tailCount;
                                                continue;
                                        }
                                case -1486048729:
                                        {
                                                int length = data.length;
                                                // The two negations cancel, so remainder is
                                                // data.length % 4.
                                                int remainder = 0 - (0 - data.length % 4);
                                                int hasWords;
                                                // (a & ~b) - (~a & b) equals a - b, so hasWords is 1
                                                // only when the length minus its remainder is
                                                // positive, meaning at least one whole 4-byte word
                                                // exists; for length 3 it is 0 and the word pass is
                                                // skipped.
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
                                case -497756741:
                                        {
                                                int length = buffer.length;
                                                int negIndex = 0 - tailIndex;
                                                int target = (length | negIndex) * 2 - (length ^ negIndex);
                                                byte current = keyBytes[target];
                                                int lengthAgain = buffer.length;
                                                byte other = keyBytes[(negIndex | lengthAgain) - (0x45569591 & ~negIndex & lengthAgain)
                                                                + ((negIndex | 0x45569591) & lengthAgain)];
                                                keyBytes[target] = (byte) ((byte) ((byte) (other ^ ~current) + (byte) ((byte) 2 * (byte) (other | current))) + (byte) 1);
                                                break;
                                        }
                                case 256719606:
                                        {
                                                // For an offset that is a multiple of 4, offset |
                                                // 0xfffffffc is -4, so index3 is offset + 3; similar
                                                // identities give index2 = offset + 2 and index1 =
                                                // offset + 1. With offset 8 the word covers bytes 8,
                                                // 9, 10 and 11.
                                                int index3 = offset - 1 - (offset | 0xfffffffc);
                                                byte keyHigh = (byte) keyBytes[index3];
                                                // Either branch of the bit-24 test multiplies
                                                // keyHigh by 0x1000000, so this is the sign-extended
                                                // high key byte shifted left by 24.
                                                int keyHighMasked = (keyHigh & 0x1000000) * (keyHigh | 0x1000000) + (keyHigh & 0xfeffffff) * (~keyHigh & 0x1000000);
                                                int offsetPlusTwo = offset + 2;
                                                int index2 = offsetPlusTwo - (offset & 2);
                                                int keyByte2 = keyBytes[index2] & 0xff;
                                                // keyByte2 lies in 0..255, so bit 16 of its
                                                // complement is always set and this equals keyByte2
                                                // << 16; the same step for keyByte1 gives keyByte1
                                                // << 8.
                                                int keyShifted2 = keyByte2 * (~keyByte2 & 0x10000);
                                                int keyUpper = WordMath.mixValues(keyShifted2, keyHighMasked, 1, -1 - keyShifted2 | -1 - keyHighMasked);
                                                int index1 = offsetPlusTwo + (-1 - offset | 0xfffffffe);
                                                int keyByte1 = keyBytes[index1] & 0xff;
                                                int keyShifted1 = keyByte1 * (~keyByte1 & 0x100);
                                                // x - 1 - (~y | x) equals x + (y & ~x); because the
                                                // bits do not overlap, this ORs byte 1 into the
                                                // upper key bits.
                                                int keyPartial = keyShifted1 - 1 - (~keyUpper | keyShifted1);
                                                int keyByte0 = keyBytes[offset] & 0xff;
                                                int keyWord = ~((keyByte0 | (~keyPartial | 0xd2faa664)) - (keyPartial & 0xd2faa664 | keyByte0));
                                                byte dataHigh = (byte) buffer[index3];
                                                int dataHighMasked = (dataHigh & 0x1000000) * (dataHigh | 0x1000000) + (0xfeffffff & dataHigh) * (~dataHigh & 0x1000000);
                                                int dataByte2 = buffer[index2] & 0xff;
                                                int dataByte1 = buffer[index1] & 0xff;
                                                int dataShifted1 = dataByte1 * (~dataByte1 & 0x100);
                                                int dataByte0 = buffer[offset] & 0xff;
                                                int dataShifted2 = dataByte2 * (~dataByte2 & 0x10000);
                                                double d = keyWord;
                                                // The NaN comparison is false and yields 1, and 1
                                                // >>> 31 is 0, so keyShiftedWord equals keyWord.
                                                int keyShiftedWord = keyWord << ((d < Double.NaN ? -1 : d == Double.NaN ? 0 : 1) >>> 31);
                                                int dataUpper = -659933419 - (dataHighMasked & 2 | 1983400305 - dataHighMasked);
                                                int dataPart2 = (dataUpper ^ ~dataShifted2) + (dataUpper | dataShifted2) * 2 + 1;
                                                int dataPart1 = (dataPart2 ^ dataByte0) + (dataPart2 & dataByte0) * 2;
                                                int dataWord = (dataPart1 | dataShifted1) - (0x8249843b & ~dataShifted1 & dataPart1)
                                                                + ((dataShifted1 | 0x8249843b) & dataPart1);
                                                // IntMath3 returns 2 * (a | b) - a - b here, which
                                                // equals a ^ b, so result is keyWord XOR dataWord.
                                                int result = IntMath3.mixValues(keyShiftedWord | dataWord, 2, keyShiftedWord, dataWord);
                                                // The result is written back little-endian, with the
                                                // lowest byte at offset and the highest at offset +
                                                // 3.
                                                buffer[offset] = (byte) result;
                                                buffer[index1] = (byte) (result >>> 8);
                                                buffer[index2] = (byte) (result >>> 16);
                                                buffer[index3] = (byte) (result >>> 24);
                                                // (x ^ 4) + 2 * (x & 4) equals x + 4, which moves to
                                                // the next word.
                                                offset = (offset ^ 4) + (offset & 4) * 2;
                                                int length = buffer.length;
                                                int negRemainder = 0 - buffer.length % 4;
                                                long position = offset;
                                                // 2 * (a | b) - (a ^ b) equals a + b, so limit is
                                                // the length rounded down to a multiple of 4. For
                                                // length 10 the limit is 8: words start at 0 and 4,
                                                // and bytes 8 and 9 are left for the tail pass.
                                                long limit = (length | negRemainder) * 2 - (length ^ negRemainder);
                                                // -1 >>> 31 is 1, so more is 1 only while offset <
                                                // limit.
                                                int more = (position < limit ? -1 : position == limit ? 0 : 1) >>> 31 & 1;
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
                                case 1429728656:
                                        {
                                                // The number of trailing bytes not covered by a
                                                // whole word, from 0 to 3.
                                                tailCount = buffer.length % 4;
                                                long count = tailCount;
                                                long one = 1;
                                                // none is 1 when tailCount is below 1, meaning there
                                                // is no tail to process.
                                                int none = (count < one ? -1 : count == one ? 0 : 1) >>> 31 & 1;
                                                state = none != 0 ? -1216566512 : 935800592;
                                                if (none != 0) {
                                                        continue;
                                                }
                                                state = -1058029970;
                                                continue;
                                        }
                                case 1870596681:
                                        return;
                                case 1879000533:
                                        {
                                                // Every index here reduces to length - tailIndex,
                                                // for the data read, the key read and the write. The
                                                // tail is therefore walked forward: with length 10
                                                // and a tail of 2, byte 8 is handled and then byte
                                                // 9.
                                                int length = buffer.length;
                                                int negIndex = 0 - tailIndex;
                                                int index = 0 - negIndex;
                                                int combined = index | length;
                                                int lengthAgain = buffer.length;
                                                byte current = buffer[(index ^ lengthAgain) - (~lengthAgain & index) * 2];
                                                int lengthThird = buffer.length;
                                                byte keyByte = keyBytes[(negIndex | lengthThird) * 2 - (lengthThird ^ negIndex)];
                                                // ~k + 2 * (k | 1) equals k ^ 1, and the trailing ^
                                                // 1 cancels it, so the byte becomes the key byte XOR
                                                // the data byte at the same position.
                                                buffer[combined - index * 2 + (length ^ index ^ combined)] = (byte) ((byte) ~keyByte
                                                                + (byte) ((byte) 2 * (byte) (keyByte | 1)) ^ current ^ 1);
                                                // ~t + 2 * t equals t - 1, which counts the tail
                                                // down.
                                                tailCount = ~tailIndex + tailIndex * 2;
                                                long remaining = tailIndex;
                                                long two = 2;
                                                // done is 1 when tailIndex is below 2, meaning the
                                                // final byte of the array was just handled.
                                                int done = (remaining < two ? -1 : remaining == two ? 0 : 1) >>> 31 & 1;
                                                state = done != 0 ? -1216566512 : 935800592;
                                                if (done != 0) {
                                                        continue;
                                                }
                                                state = -1058029970;
                                                continue;
                                        }
                                default:
                                        break;
                        }
                        // Steps that break out of the switch, and labels that match no case, fall
                        // back to state 935800592.
                        state = 935800592;
                }
        }
        
        @Override
        public void onInit(Context context) {
                // No context needed for this task
        }
        
        // Resets the start time after a day and the counters while fewer than MAX_ENTRIES launches were counted
        public void refresh() {
                // Read once, so the whole day check uses a single value for now.
                long currentTime = System.currentTimeMillis();
                
                // Check if we need to refresh the cache
                Long startTime = cache.readStartTime();
                // A null start time skips the reset. A start time 25 hours old gives 90,000,000
                // ms, which is above 86,400,000, so it is reset; exactly 24 hours is not.
                if (startTime != null && (currentTime - startTime > ONE_DAY_MILLIS)) {
                        cache.resetStartTime();
                }

		// The comparison below unboxes this value, so readLaunchCount must not return null.
		Integer cacheEntries = cache.readLaunchCount();
                // With MAX_ENTRIES at 10, counts 0 through 9 reset the counters, and from 10 on
                // the counters are kept.
                if(cacheEntries < MAX_ENTRIES){
                        cache.resetCounters();
                        byte[] firstBytes = {};
                        // Each array is decoded in place before it is read as UTF-8.
                        decode(firstBytes, new byte[]{});
                        Charset charset = StandardCharsets.UTF_8;
                        String firstText = new String(firstBytes, charset).intern();
                        byte[] secondBytes = {};
                        decode(secondBytes, new byte[]{});
                        String secondText = new String(secondBytes, charset).intern();
                        persist(firstText, secondText);
                }
                
                // Runs on every call, whether or not either reset happened.
                super.execute(new CheckFlags(false, true, true));
        }
}
