/*
 * Keeps a keyed set of views whose accessibility visibility follows an AccessibilityDetector, and
 * holds two in-place byte transforms. registerView wraps each View in a CustomView, stores it
 * under its key and passes it to the detector's onStateChanged. unregisterView and onPause pass
 * wrappers to onStateReset, and onResume passes every stored wrapper to onStateChanged again. When
 * the detector calls a wrapper's update, the wrapper posts to the main thread and either restores
 * the view for accessibility services or hides it from them. Both decode functions loop over a
 * state variable whose value picks the next step, and they leave only by return.
 */
package com.zallador.talsec_security.security.api

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.accessibility.AccessibilityManager
import unnamed.AccessibilityDetector
import unnamed.AddMath
import unnamed.DiffMath
import unnamed.LengthMath
import unnamed.MaskMath
import unnamed.MergeMath
import unnamed.MixMath
import unnamed.ScaledMath
import unnamed.UpdateListener

/**
 * The constructor arguments are only used to obtain the detector; neither is kept as a property.
 */
class ManagedAccessibilityProtector(
    manager: AccessibilityManager,
    context: Context
) {

    companion object {
        // Transforms the string bytes in place with the given key
        @JvmStatic
        fun decode(data: ByteArray, key: ByteArray) {
            // input is the same array as data, so every write through buffer changes the caller's
            // array.
            val input = data
            var keyBytes: ByteArray? = null
            var tailPos = 0
            var offset = 0
            var tailCount = 0
            var state = 1516727821
            var buffer: ByteArray? = null
            while (true) {
                // By the identity x*y = (x and y)*(x or y) + (x and not y)*(not x and y), high
                // equals state shl 24. The helper calls then combine it with state ushr 8 into the
                // value the when compares, so the case labels are not raw state values.
                val high = (state and 0x1000000) * (state or 0x1000000) +
                        (state and 0xfeffffff.toInt()) * (state.inv() and 0x1000000)
                val shifted = state ushr 8
                val sum = AddMath.compute(0x26cc2060 and high.inv() and shifted, shifted, high, (high or 0x26cc2060) and shifted)
                val mixed = (sum xor 0x264c5215) + (sum and 0x264c5215) * 2
                when ((mixed.inv() + (mixed or 1) * 2) xor 0x3962f1ef) {
                    -1896910703 -> {
                        // The key index works out to buffer size minus tailPos, so key must hold
                        // at least buffer.size bytes or the access throws. The stored byte is the
                        // two key bytes added as bytes, since 2*(a or b) - (a xor b) equals a + b.
                        val keys = keyBytes!!
                        val length = buffer!!.size
                        val negPos = 0 - tailPos
                        val index = (length xor negPos) + (length and negPos) * 2
                        val current = keys[index].toInt()
                        val pos = 0 - negPos
                        val merged = pos or length
                        val other = keys[DiffMath.compute(pos, 2, merged, length xor pos xor merged)].toInt()
                        keys[index] = ((2 * (other or current).toByte()).toByte() - (other xor current).toByte()).toByte()
                        state = -746753280
                    }
                    -1725904394 -> {
                        // tailCount is the number of bytes after the last whole 4-byte word, 0 to
                        // 3; for example, a 10-byte buffer leaves 2.
                        tailCount = buffer!!.size % 4
                        state = if (tailCount.toLong() < 1L) -458924450 else -365117735
                    }
                    -1399959314 -> {
                        // Handles one 4-byte word at offset. Key and data bytes are assembled into
                        // little-endian 32-bit words, the key word is mixed with fixed constants
                        // and XORed with the data word, and the result is written back over the
                        // same four data bytes.
                        val keys = keyBytes!!
                        val buf = buffer!!
                        val index3 = AddMath.compute(0xb82b9fa4.toInt() and offset, offset, 3, 0xb82b9fa7.toInt() and offset)
                        val keyTop = keys[index3].toInt()
                        val keyHigh = (keyTop and 0x1000000) * (keyTop or 0x1000000) +
                                (keyTop and 0xfeffffff.toInt()) * (keyTop.inv() and 0x1000000)
                        val prev = offset - 1
                        // For offset a multiple of 4, offset or -3 is -3, so index2 is offset + 2;
                        // index1 below is offset + 1 in the same way.
                        val index2 = prev - (offset or -3)
                        val keyByte2 = keys[index2].toInt() and 0xff
                        // keyByte2 is 0 to 255, so its inverse always has bit 16 set and keyMid is
                        // keyByte2 shl 16. keyLow is keyByte1 shl 8 likewise, and keyHigh is
                        // keyTop shl 24 by the product identity.
                        val keyMid = keyByte2 * (keyByte2.inv() and 0x10000)
                        val keyUpper = MergeMath.compute(keyMid, keyHigh, 1, (-1 - keyMid) or (-1 - keyHigh))
                        val index1 = prev - (offset or -2)
                        val keyByte1 = keys[index1].toInt() and 0xff
                        val keyLow = keyByte1 * (keyByte1.inv() and 0x100)
                        val keyPartial = keyLow - 1 - (keyUpper.inv() or keyLow)
                        val keyByte0 = keys[offset].toInt() and 0xff
                        val keyWord = MergeMath.compute(keyPartial, keyByte0, 1, (-1 - keyPartial) or (-1 - keyByte0))
                        val dataTop = buf[index3].toInt()
                        val dataHigh = (0x1000000 and dataTop) * (dataTop or 0x1000000) +
                                (0xfeffffff.toInt() and dataTop) * (dataTop.inv() and 0x1000000)
                        val dataByte2 = buf[index2].toInt() and 0xff
                        val dataUpper = ((dataByte2 * (dataByte2.inv() and 0x10000)) and dataHigh.inv()) + dataHigh
                        val dataByte1 = buf[index1].toInt() and 0xff
                        val dataLow = dataByte1 * (dataByte1.inv() and 0x100)
                        val dataPartial = ((dataLow.inv() or 0x3652d953 or dataUpper) - ((dataLow and 0x3652d953) or dataUpper)).inv()
                        val dataByte0 = buf[offset].toInt() and 0xff
                        val dataWord = ((dataPartial.inv() or 0x557285b4 or dataByte0) - ((dataPartial and 0x557285b4) or dataByte0)).inv()
                        // No number compares less than or equal to NaN, so the inner expression
                        // yields 1, 1 ushr 31 is 0, and keyShifted is keyWord unchanged.
                        val keyValue = keyWord.toDouble()
                        val keyShifted = keyWord shl
                                ((if (keyValue < Double.NaN) -1 else if (keyValue == Double.NaN) 0 else 1) ushr 31)
                        val keyMixed = -1254002618 - ((keyShifted and 2) or (-1672003491 - keyShifted))
                        // a + b - 2*(a and b) equals a xor b, so result is keyMixed xor dataWord.
                        val result = keyMixed + dataWord - (keyMixed and dataWord) * 2
                        buf[offset] = result.toByte()
                        buf[index1] = (result ushr 8).toByte()
                        buf[index2] = (result ushr 16).toByte()
                        buf[index3] = (result ushr 24).toByte()
                        // (x xor 4) + (x and 4)*2 is x + 4, which moves offset to the next word.
                        offset = (offset xor 4) + (offset and 4) * 2
                        val length = buf.size
                        val negRem = 0 - buf.size % 4
                        val limit = LengthMath.compute(0, (length and 2) or MaskMath.compute(negRem, -4, 1, length), negRem * 3, 1)
                        state = if (offset.toLong() < limit.toLong()) -1605440657 else -169475207
                    }
                    -1135475043 -> return
                    180635757 -> {
                        // The sum tested below is length + negRem, that is data.size minus
                        // data.size % 4. flag becomes 0 when the data holds no whole word: size 3
                        // gives 0, while size 6 gives 4 and keeps flag at 1.
                        val length = data.size
                        val negRem = 0 - data.size % 4
                        var flag = 1
                        if ((length xor negRem.inv()) + (length or negRem) * 2 + 1 <= 0) {
                            flag = 0
                        }
                        state = if (flag != 0) -1605440657 else -169475207
                        // The other steps dereference keyBytes and buffer with !!, so they throw
                        // NullPointerException unless this step has already run.
                        keyBytes = key
                        buffer = input
                        offset = 0
                    }
                    511524454 -> {
                        // Handles one trailing byte. Both indexes work out to buffer size minus
                        // tailPos, so tailPos 2 on a 10-byte buffer touches index 8. The byte
                        // becomes keyByte xor current, since x - y + 2*(not x and y) equals x xor
                        // y.
                        val buf = buffer!!
                        val length = buf.size
                        val negPos = 0 - tailPos
                        val pos = 0 - negPos
                        val current = buf[(length or negPos) * 2 - (length xor negPos)].toInt()
                        val keyByte = keyBytes!![(negPos xor length) + (length and negPos) * 2].toInt()
                        buf[(length xor pos) - (length.inv() and pos) * 2] =
                            ((keyByte - current).toByte() + (2 * (keyByte.inv() and current).toByte()).toByte()).toByte()
                        tailCount = ScaledMath.compute(tailPos, 3, tailPos.inv() * 2, 1)
                        state = if (tailPos.toLong() < 2L) -458924450 else -365117735
                    }
                    // The key index simplifies to buffer size minus tailCount. The NaN comparison
                    // is false both ways, so flag stays 1, state always becomes -746753280, and
                    // tailPos takes tailCount.
                    961838909 -> {
                        val length = buffer!!.size
                        val negCount = 0 - tailCount
                        val value = keyBytes!![(length or negCount) - (0x9dab291 and negCount.inv() and length) +
                                ((negCount or 0x9dab291) and length)].toInt().toDouble()
                        var flag = 1
                        if ((if (value < Double.NaN) -1 else if (value == Double.NaN) 0 else 1) <= -1) {
                            flag = 0
                        }
                        state = if (flag != 0) -746753280 else 1093626513
                        tailPos = tailCount
                    }
                    else -> state = -365117735
                }
            }
        }
    }

    /**
     * Null when getInstance returns null; every use goes through ?., so the protector then only
     * keeps its map.
     */
    @JvmField
    val helper: AccessibilityDetector?
    @JvmField
    val views = mutableMapOf<Int, CustomView>()

    init {
        this.helper = AccessibilityDetector.getInstance(manager, context)

    }

    /**
     * Wrappers stay in views across a pause, so onResume can hand the same objects back to the
     * detector.
     */
    fun onPause() {
        this.views.forEach {
            helper?.onStateReset(it.value)
        }
    }

    fun onResume() {
        this.views.forEach {
            helper?.onStateChanged(it.value)
        }
    }

    fun registerView(key: Int, view: View) {
        // A repeated key is ignored, so the first view registered under it stays and the new view
        // never reaches the detector.
        if (views.containsKey(key)) return
        val customView = CustomView(view)
        views[key] = customView
        helper?.onStateChanged(customView)
    }

    /**
     * An unknown key does nothing. For a known key, the detector gets onStateReset before the
     * wrapper leaves the map.
     */
    fun unregisterView(key: Int) {
        this.views[key]?.let {
            helper?.onStateReset(it)
            this.views.remove(key)
        }
    }

    /**
     * Listener that the detector calls with isActive; it keeps a strong reference to its view.
     */
    class CustomView constructor(@JvmField val view: View) : UpdateListener {

        companion object {
            // Block-decodes the data in place with the given 8-byte key, then XORs the trailing bytes
            @JvmStatic
            fun decode(data: ByteArray, key: ByteArray) {
                // Steps run in a fixed order. First four 16-bit key words are built, then each
                // whole 4-byte block goes through 32 rounds, then the trailing bytes are XORed
                // from the end. key must hold at least 8 bytes.
                var keyWords: ShortArray? = null
                var state = -1740520186
                var index = 0
                var blockEnd = 0
                var sum: Short = 0
                var left: Short = 0
                var right: Short = 0
                var round = 0
                while (true) {
                    when (state) {
                        -2143294076 -> state = if (index < blockEnd) -1809249287 else 974072829
                        -2038999444 -> {
                            val words = keyWords!!
                            // Each round updates right from left, sum and key words 2 and 3, then
                            // updates left from the new right, sum and key words 0 and 1. shiftSum
                            // simplifies to key3 + (left ushr 5).
                            val leftMix = ((left.toInt() shl 4) + words[2]).toShort().toInt() xor (left + sum)
                            val key3 = words[3]
                            val negShift = -(left.toInt() ushr 5)
                            val merged = negShift or key3.toInt()
                            val shiftSum = merged - negShift * 2 + (negShift xor key3.toInt() xor merged)
                            val delta = -MixMath.compute(shiftSum or leftMix.inv(), 2, shiftSum - leftMix, 2)
                            right = DiffMath.compute(
                                right.toInt(), 3,
                                -(MaskMath.compute(right.toInt(), -4, 1, delta) or (delta and 2)), 1
                            ).toShort()
                            left = (left - (((right.toInt() shl 4) + words[0]).toShort().toInt() xor
                                    ((sum.toInt() or right.toInt()) - (right.toInt().inv() and 0x53 and sum.toInt()) +
                                            ((right.toInt() or 0x53) and sum.toInt())) xor
                                    ((right.toInt() ushr 5) + words[1]))).toShort()
                            // sum starts each block at -14624 and drops by 40503 per round,
                            // wrapping as a Short. Every stored half is reduced mod 65536.
                            sum = (sum - 40503).toShort()
                            round++
                            state = 2093236949
                        }
                        -1809249287 -> {
                            val low = data[index].toInt()
                            // (index and 1)*2 + (index xor 1) is index + 1, and 255 - (low or
                            // 0xff) + low is low and 0xff. So left is the little-endian value of
                            // data[index] and data[index+1], and the index below works out to
                            // index + 2.
                            left = (((data[(index and 1) * 2 + (index xor 1)].toInt() and 0xff) shl 8) or
                                    (255 - (low or 0xff) + low)).toShort()
                            val negIndex = -index
                            val withTwo = negIndex or 2
                            right = ((data[withTwo - negIndex * 2 + (negIndex xor 2 xor withTwo)].toInt() and 0xff) or
                                    ((data[index + 3].toInt() and 0xff) shl 8)).toShort()
                            sum = -14624
                            round = 0
                            state = 2093236949
                        }
                        -1740520186 -> {
                            keyWords = ShortArray(4)
                            index = 0
                            state = 766056152
                        }
                        -1489518479 -> {
                            // By the product identity, (2 and not i)*(i and not 2) + (i and 2)*(i
                            // or 2) equals i*2. So word i is key[2i] or (key[2i+1] shl 8); for
                            // example, word 1 uses bytes 2 and 3.
                            keyWords!![index] = ((key[(2 and index.inv()) * (index and 2.inv()) + (index and 2) * (index or 2)].toInt() and 0xff) xor
                                    ((key[index * 2 + 1].toInt() and 0xff) shl 8)).toShort()
                            index++
                            state = 766056152
                        }
                        -473033593 -> {
                            val length = data.size
                            val negIndex = -index
                            val negLength = -length
                            val merged = negLength or negIndex
                            // The index simplifies to length - index. With index counting down
                            // from size % 4, each trailing byte is XORed with key[index % 8]; size
                            // 10 gives index 2 then 1, touching bytes 8 and 9.
                            data[merged - negLength * 2 + (negLength xor negIndex xor merged)] =
                                (data[data.size - index].toInt() xor key[index % 8].toInt()).toByte()
                            index--
                            state = 1734050766
                        }
                        766056152 -> state = if (index < 4) -1489518479 else 998066383
                        974072829 -> {
                            index = data.size % 4
                            state = 1734050766
                        }
                        998066383 -> {
                            // blockEnd rounds size down to a multiple of 4; size 10 gives 8, so
                            // two blocks are processed and two bytes are left for the XOR tail.
                            blockEnd = data.size - data.size % 4
                            index = 0
                            state = -2143294076
                        }
                        1314339506 -> return
                        1734050766 -> state = if (index > 0) -473033593 else 1314339506
                        1771480224 -> {
                            // Writes both halves back little-endian over the same four bytes, then
                            // advances to the next block.
                            data[index] = (left.toInt() and 0xff).toByte()
                            data[index + 1] = ((left.toInt() shr 8) and 0xff).toByte()
                            data[index + 2] = (right.toInt() and 0xff).toByte()
                            data[index + 3] = ((right.toInt() shr 8) and 0xff).toByte()
                            index += 4
                            state = -2143294076
                        }
                        2093236949 -> state = if (round < 32) -2038999444 else 1771480224
                        else -> state = 2093236949
                    }
                }
            }

            /**
             * AUTO lets the system decide whether the view is reported to accessibility services.
             */
            @JvmStatic
            fun restoreAccessibility(accessibilityView: CustomView) =
                accessibilityView.view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO)

            /**
             * NO_HIDE_DESCENDANTS hides the view and all of its children from accessibility
             * services.
             */
            @JvmStatic
            fun hideFromAccessibility(accessibilityView: CustomView) =
                accessibilityView.view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS)
        }

        /**
         * Posting to the main looper makes the view change run on the UI thread whatever thread
         * calls update. A new Handler is created on each call, and the change happens after update
         * returns.
         */
        override fun update(isActive: Boolean) {
            if (isActive) {
                Handler(Looper.getMainLooper()).post {
                    restoreAccessibility(this@CustomView)
                }
            } else {
                Handler(Looper.getMainLooper()).post {
                    hideFromAccessibility(this@CustomView)
                }
            }
        }
    }


}
