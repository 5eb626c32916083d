/*
 * A FrameLayout that starts hidden, with all its descendants, from accessibility services, and
 * changes its accessibility importance when an AccessibilityDetector reports through the
 * UpdateListener callback. Every constructor runs initAccessibility. That method looks up a system
 * service under a name produced by decipherBytes, marks the view not important, and obtains the
 * detector. The detector is given the view on window attach and reset on detach. Its update calls
 * are forwarded through a Handler, so the importance change runs on that handler's thread.
 * decipherBytes is a self-contained state machine that rewrites a byte array in place using a key
 * array.
 */
package com.zallador.talsec_security.security.api;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityManager;
import android.widget.FrameLayout;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import unnamed.AccessibilityDetector;
import unnamed.MaskedAdd;
import unnamed.MultiplyAdd;
import unnamed.OrCombiner;
import unnamed.ScaledSubtract;
import unnamed.SumCombiner;
import unnamed.SumTerm;
import unnamed.UpdateListener;

public class TalsecView extends FrameLayout implements UpdateListener {
    /**
     * Assigned in initAccessibility; the window callbacks check it for null before using it.
     */
    public AccessibilityDetector accessibilityMonitor;
    /**
     * The no-argument Handler is bound to the Looper of the thread that constructs the view, and
     * update posts through it.
     */
    public final Handler handler = new Handler();

    /**
     * Each constructor ends with initAccessibility, so the view is hidden from accessibility as
     * soon as it exists, whichever constructor creates it, layout inflation included.
     */
    public TalsecView(Context context) {
        super(context);
        this.initAccessibility();
    }

    public TalsecView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initAccessibility();
    }

    public TalsecView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initAccessibility();
    }

    public TalsecView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.initAccessibility();
    }

    public final void initAccessibility() {
        Context context = this.getContext();
        byte[] serviceName = {};
        // Decodes serviceName in place; a fresh key array is passed because decipherBytes also
        // changes the key it is given.
        decipherBytes(serviceName, new byte[]{});
        Charset charset = StandardCharsets.UTF_8;
        // The decoded bytes are read as UTF-8 and interned, then used as the system service name;
        // the result is cast to AccessibilityManager, so any other service type makes the cast
        // throw.
        AccessibilityManager accessibilityManager = (AccessibilityManager) context.getSystemService(new String(serviceName, charset)
                .intern());
        // Hides the view before the detector is obtained, so it stays hidden until an update
        // reports an enabled accessibility service.
        this.markNotImportant();
        this.accessibilityMonitor = AccessibilityDetector.getInstance(accessibilityManager, this.getContext());
    }

    public final void markImportant() {
        // AUTO lets the system decide again, so the view and its children become reachable.
        this.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_AUTO);
    }

    public final void markNotImportant() {
        // NO_HIDE_DESCENDANTS hides this view and every child from accessibility services.
        this.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
    }

    // Decodes data in place with the given key; the key array is updated as well.
    public static void decipherBytes(byte[] data, byte[] key) {
        byte[] input = data;
        byte[] keyBytes = null;
        int tailIndex = 0;
        int wordIndex = 0;
        int nextIndex = 0;
        // Each loop pass folds state through the arithmetic below into a switch key, so the case
        // run next depends only on the value left in state by the previous case.
        int state = 1516727821;
        byte[] buffer = null;
        while (true) {
            int stateHigh = (state & 0x1000000) * (state | 0x1000000) + (state & 0xfeffffff) * (~state & 0x1000000);
            int stateShifted = state >>> 8;
            int stateMixed = MaskedAdd.add(0x26cc2060 & ~stateHigh & stateShifted, stateShifted, stateHigh,
                    (stateHigh | 0x26cc2060) & stateShifted);
            int stateKey = (stateMixed ^ 0x264c5215) + (stateMixed & 0x264c5215) * 2;
            int flag = 1;
            switch (~stateKey + (stateKey | 1) * 2 ^ 0x3962f1ef) {
                // Adds a second key byte into keyBytes[buffer.length - tailIndex]; 2 * (a | b) -
                // (a ^ b) equals a + b, e.g. previous 3 and current 5 give 2 * 7 - 6 = 8.
                case -1896910703:
                    {
                        int length = buffer.length;
                        int negIndex = 0 - tailIndex;
                        int pos = (length ^ negIndex) + (length & negIndex) * 2;
                        byte current = keyBytes[pos];
                        int bufferLength = buffer.length;
                        int offset = 0 - negIndex;
                        int merged = offset | bufferLength;
                        byte previous = keyBytes[ScaledSubtract.apply(offset, 2, merged, bufferLength ^ offset ^ merged)];
                        keyBytes[pos] = (byte) ((byte) ((byte) 2 * (byte) (previous | current)) - (byte) (previous ^ current));
                        state = -746753280;
                        continue;
                    }
                case -1725904394:
                    {
                        // Starts the trailing bytes: nextIndex is buffer.length % 4, e.g. 7 bytes
                        // leave 3 after one whole word.
                        nextIndex = buffer.length % 4;
                        long lhs = nextIndex;
                        long rhs = 1;
                        // The sign bit of the -1/0/1 comparison, shifted down, is 1 only when
                        // nextIndex is below 1.
                        if (((lhs < rhs ? -1 : lhs == rhs ? 0 : 1) >>> 31 & 1) != 0) {
                            state = -458924450;
                            continue;
                        }
                        break;
                    }
                // Handles one 4-byte word: the bytes at wordIndex..wordIndex+3 of keyBytes and of
                // buffer are merged into words and mixed, and the result is written back with its
                // low byte at wordIndex and its high byte at wordIndex+3.
                case -1399959314:
                    {
                        int pos3 = MaskedAdd.add(0xb82b9fa4 & wordIndex, wordIndex, 3, 0xb82b9fa7 & wordIndex);
                        byte keyTop = (byte) keyBytes[pos3];
                        int keyHigh = (keyTop & 0x1000000) * (keyTop | 0x1000000) + (keyTop & 0xfeffffff) * (~keyTop & 0x1000000);
                        int before = wordIndex - 1;
                        // For wordIndex a multiple of 4, wordIndex - 1 - (wordIndex | ~2) is
                        // wordIndex + 2, e.g. 4 gives 3 + 3 = 6; pos1 below works the same way and
                        // gives wordIndex + 1.
                        int pos2 = before - (wordIndex | 0xfffffffd);
                        int keyByte2 = keyBytes[pos2] & 0xff;
                        int keyPart2 = keyByte2 * (~keyByte2 & 0x10000);
                        int keyAcc1 = OrCombiner.combine(keyPart2, keyHigh, 1, -1 - keyPart2 | -1 - keyHigh);
                        int pos1 = before - (wordIndex | 0xfffffffe);
                        int keyByte1 = keyBytes[pos1] & 0xff;
                        int keyPart1 = keyByte1 * (~keyByte1 & 0x100);
                        int keyAcc2 = keyPart1 - 1 - (~keyAcc1 | keyPart1);
                        int keyByte0 = keyBytes[wordIndex] & 0xff;
                        int keyWord = OrCombiner.combine(keyAcc2, keyByte0, 1, -1 - keyAcc2 | -1 - keyByte0);
                        byte dataTop = (byte) buffer[pos3];
                        int dataHigh = (0x1000000 & dataTop) * (dataTop | 0x1000000) + (0xfeffffff & dataTop) * (~dataTop & 0x1000000);
                        int dataByte2 = buffer[pos2] & 0xff;
                        int dataAcc1 = (dataByte2 * (~dataByte2 & 0x10000) & ~dataHigh) + dataHigh;
                        int dataByte1 = buffer[pos1] & 0xff;
                        int dataPart1 = dataByte1 * (~dataByte1 & 0x100);
                        int dataAcc2 = ~((~dataPart1 | 0x3652d953 | dataAcc1) - (dataPart1 & 0x3652d953 | dataAcc1));
                        int dataByte0 = buffer[wordIndex] & 0xff;
                        int dataWord = ~((~dataAcc2 | 0x557285b4 | dataByte0) - (dataAcc2 & 0x557285b4 | dataByte0));
                        double keyValue = keyWord;
                        // Any comparison with NaN is false, so the ternary yields 1 and 1 >>> 31
                        // is 0; the shift leaves keyWord unchanged.
                        int shiftedKey = keyWord << ((keyValue < Double.NaN ? -1 : keyValue == Double.NaN ? 0 : 1) >>> 31);
                        int keyMix = -1254002618 - (shiftedKey & 2 | -1672003491 - shiftedKey);
                        int result = keyMix + dataWord - (keyMix & dataWord) * 2;
                        buffer[wordIndex] = (byte) result;
                        buffer[pos1] = (byte) (result >>> 8);
                        buffer[pos2] = (byte) (result >>> 16);
                        buffer[pos3] = (byte) (result >>> 24);
                        // (w ^ 4) + (w & 4) * 2 equals w + 4, which moves to the next word.
                        wordIndex = (wordIndex ^ 4) + (wordIndex & 4) * 2;
                        int length = buffer.length;
                        int negRemainder = 0 - buffer.length % 4;
                        long lhs = wordIndex;
                        long limit = SumCombiner.combine(0, length & 2 | SumTerm.compute(negRemainder, -4, 1, length),
                                negRemainder * 3, 1);
                        int less = (lhs < limit ? -1 : lhs == limit ? 0 : 1) >>> 31 & 1;
                        // Picks the next state by whether wordIndex is still below the limit
                        // computed from length and its remainder mod 4.
                        state = less != 0 ? -1605440657 : -365117735;
                        if (less != 0) {
                            continue;
                        }
                        state = -169475207;
                        continue;
                    }
                case -1135475043:
                    // The only return in the loop.
                    return;
                case 180635757:
                    {
                        int length = data.length;
                        int negRemainder = 0 - data.length % 4;
                        // (a ^ ~b) + (a | b) * 2 + 1 equals a + b, here length - length % 4, the
                        // bytes covered by whole words. For example, 7 gives 4 and 3 gives 0; 0
                        // selects state -169475207 instead of -1605440657.
                        if ((length ^ ~negRemainder) + (length | negRemainder) * 2 + 1 <= 0) {
                            flag = 0;
                        }
                        state = flag != 0 ? -1605440657 : -365117735;
                        if (flag == 0) {
                            state = -169475207;
                        }
                        keyBytes = key;
                        buffer = input;
                        wordIndex = 0;
                        continue;
                    }
                // Handles one trailing byte: buffer[length - tailIndex] becomes the key byte XOR
                // the data byte at that index. (k - d) + 2 * (~k & d) equals k ^ d, e.g. k 6 and d
                // 3 give 3 + 2 * 1 = 5.
                case 511524454:
                    {
                        int length = buffer.length;
                        int negIndex = 0 - tailIndex;
                        int offset = 0 - negIndex;
                        int bufferLength = buffer.length;
                        byte dataByte = buffer[(bufferLength | negIndex) * 2 - (bufferLength ^ negIndex)];
                        int currentLength = buffer.length;
                        byte keyByte = keyBytes[(negIndex ^ currentLength) + (currentLength & negIndex) * 2];
                        buffer[(length ^ offset) - (~length & offset) * 2] = (byte) ((byte) ((byte) keyByte - (byte) dataByte)
                                + (byte) ((byte) 2 * (byte) (~keyByte & dataByte)));
                        nextIndex = MultiplyAdd.apply(tailIndex, 3, ~tailIndex * 2, 1);
                        long lhs = tailIndex;
                        long rhs = 2;
                        // Continues the tail while tailIndex is below 2; otherwise the break leads
                        // to the state set after the switch.
                        if (((lhs < rhs ? -1 : lhs == rhs ? 0 : 1) >>> 31 & 1) != 0) {
                            state = -458924450;
                            continue;
                        }
                        break;
                    }
                case 961838909:
                    {
                        int length = buffer.length;
                        int negIndex = 0 - nextIndex;
                        // The key byte is compared with NaN, so the result is 1, flag stays 1 and
                        // state always ends as -746753280.
                        double value = (byte) keyBytes[(length | negIndex) - (0x9dab291 & ~negIndex & length) + ((negIndex | 0x9dab291) & length)];
                        if ((value < Double.NaN ? -1 : value == Double.NaN ? 0 : 1) <= -1) {
                            flag = 0;
                        }
                        state = flag != 0 ? -365117735 : 1093626513;
                        if (flag != 0) {
                            state = -746753280;
                        }
                        tailIndex = nextIndex;
                        continue;
                    }
                default:
                    state = -365117735;
                    continue;
            }
            // Reached only by cases that break instead of continue.
            state = -365117735;
        }
    }

    @Override
    public void onAttachedToWindow() {
        if (this.accessibilityMonitor != null) {
            // Passes the view to the detector only when initAccessibility obtained one.
            this.accessibilityMonitor.onAttach(this);
        }

        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        if (this.accessibilityMonitor != null) {
            // Resets the detector's state for this view, pairing with the onAttach call on attach.
            this.accessibilityMonitor.onStateReset(this);
        }

        super.onDetachedFromWindow();
    }

    @Override
    public void update(final boolean isAccessibilityServiceEnabled) {
        // Posting through handler applies each change on the handler's Looper thread in the order
        // the updates arrive, not on the caller's thread.
        this.handler.post(new Runnable() {
            public void run() {
                TalsecView.this.setImportant(isAccessibilityServiceEnabled);
            }
        });
    }

    public final void setImportant(boolean isImportant) {
        // true, which update passes when an accessibility service is enabled, makes the view
        // reachable; false hides it and its children again.
        if (isImportant) {
            this.markImportant();
        } else {
            this.markNotImportant();
        }

    }
}
