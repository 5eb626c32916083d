/*
 * Relays accessibility-state changes from an AccessibilityDetector to an
 * ActiveAccessibilityServices callback, and also holds a standalone byte transform. onResume and
 * onPause pass this protector to the detector's onStateChanged and onStateReset. When the detector
 * calls update, the result is posted to the main looper, where notifyStarted or notifyStopped
 * calls services.onUpdate with 0 or 4. If getInstance yields null, the lifecycle methods do
 * nothing. transform uses none of this state: it rewrites key from data four bytes at a time, then
 * handles the leftover tail bytes one at a time.
 */
package com.zallador.talsec_security.security.api

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.accessibility.AccessibilityManager

import unnamed.AccessibilityDetector
import unnamed.IntMath2
import unnamed.IntMath3
import unnamed.IntMath4
import unnamed.LinearMath
import unnamed.UpdateListener

class AccessibilityProtector(manager: AccessibilityManager, context: Context,
                             @JvmField val services: ActiveAccessibilityServices
) : UpdateListener {
    /**
     * Null when getInstance returns null; each use checks for null, so a missing detector makes
     * registerView and unregisterView no-ops.
     */
    @JvmField
    val monitor: AccessibilityDetector? =
        AccessibilityDetector.getInstance(manager, context)

    fun onPause()
    {
        unregisterView()
    }

    fun onResume()
    {
        registerView()
    }

    fun registerView()
    {
        if (monitor != null)
        {
            monitor.onStateChanged(this)
        }
    }

    fun unregisterView()
    {
        if (monitor != null)
        {
            monitor.onStateReset(this)
        }
    }

    /**
     * Posting to a Handler on the main looper makes services.onUpdate run on the main thread after
     * this call returns, whatever thread update runs on; a new Handler is created for each call.
     */
    override fun update(active: Boolean) {
        if (active) {
            Handler(Looper.getMainLooper()).post(
                Runnable { notifyStarted(this) })
        } else {
            Handler(Looper.getMainLooper()).post(
                Runnable { notifyStopped(this) })
        }
    }

    /**
     * Receives a change code: 0 when the detector reports active, 4 when it reports inactive.
     */
    interface ActiveAccessibilityServices {
        fun onUpdate(threatChangeType: Int)
    }

    companion object {
        @JvmStatic
        fun notifyStarted(protector: AccessibilityProtector) {
            protector.services.onUpdate(0)
        }

        @JvmStatic
        fun notifyStopped(protector: AccessibilityProtector) {
            protector.services.onUpdate(4)
        }

        // Flattened state machine that rewrites both arrays in place, word by word and then the tail bytes
        @JvmStatic
        fun transform(key: ByteArray, data: ByteArray) {
            var dataBuffer: ByteArray? = null
            var state = -1003175592
            var remainder = 0
            var tailIndex = 0
            var wordIndex = 0
            var keyBuffer: ByteArray? = null
            while (true) {
                // Each pass turns state into a case key with fixed bit arithmetic; branches that
                // end without continue drop to the reset at the loop bottom.
                val spread = ((state and 0x1000000) * (state or 0x1000000)) +
                        ((state and 0xfeffffff.toInt()) * (state.inv() and 0x1000000))
                val shifted = state ushr 8
                val mixed = ((shifted.inv() or 0xbeb383ec.toInt() or spread) -
                        ((shifted and 0xbeb383ec.toInt()) or spread)).inv()
                val folded = -1171264002 - ((mixed and 2) or (-130029571 - mixed))
                when (0xbdd888e4.toInt() xor (folded.inv() + (folded or 1) * 2)) {
                    -1922532006 -> {
                        val mask = dataBuffer!!
                        val length = keyBuffer!!.size
                        val negated = 0 - remainder
                        val d = mask[IntMath2.compute(0, (length and 2) or IntMath4.compute(negated, -4, 1, length),
                                negated * 3, 1)].toDouble()
                        // Comparisons with NaN are always false, so the inner value is 1 and state
                        // becomes 935800592; tailIndex then starts at the tail length.
                        state = if ((if ((if (d < Double.NaN) -1 else if (d == Double.NaN) 0 else 1) <= -1) 0 else 1) != 0)
                            935800592 else -1671996003
                        tailIndex = remainder
                        continue
                    }
                    -1486048729 -> {
                        val length = key.size
                        // 0 - (0 - n) is n, so offset is the tail length key.size % 4.
                        val offset = 0 - (0 - key.size % 4)
                        val hasWords: Int
                        // (length and offset inverted) - (length inverted and offset) is length -
                        // offset, the number of bytes in whole words; for size 6 that is 4, so
                        // hasWords is 1, and for size 3 it is 0.
                        if ((length and offset.inv()) - (length.inv() and offset) <= 0) {
                            hasWords = 0
                        } else {
                            hasWords = 1
                        }
                        state = if (hasWords != 0) -1515449616 else 935800592
                        if (hasWords == 0) {
                            // When there are no whole words, this replaces the state chosen just
                            // above.
                            state = -10521562
                        }
                        dataBuffer = data
                        keyBuffer = key
                        wordIndex = 0
                        continue
                    }
                    -497756741 -> {
                        val mask = dataBuffer!!
                        val words = keyBuffer!!
                        val length = words.size
                        val negated = 0 - tailIndex
                        // (length or n) * 2 - (length xor n) equals length + n, so target is
                        // key.size - tailIndex.
                        val target = (length or negated) * 2 - (length xor negated)
                        val b = mask[target].toInt()
                        val sourceLength = words.size
                        val b1 = mask[(negated or sourceLength) - ((0x45569591 and negated.inv()) and sourceLength) +
                                ((negated or 0x45569591) and sourceLength)].toInt()
                        // (b1 xor b inverted) + 2 * (b1 or b) + 1 equals b1 + b, so this data byte
                        // gets the sum of two data bytes modulo 256; the branch has no continue
                        // and drops to the reset below.
                        mask[target] = (((b1 xor b.inv()).toByte() + (2 * (b1 or b).toByte()).toByte()).toByte() + 1).toByte()
                    }
                    256719606 -> {
                        val mask = dataBuffer!!
                        val words = keyBuffer!!
                        // wordIndex starts at 0 and only ever grows by 4, so this is wordIndex +
                        // 3; the next two index expressions give wordIndex + 2 and wordIndex + 1.
                        val byte3Index = wordIndex - 1 - (wordIndex or 0xfffffffc.toInt())
                        val maskTop = mask[byte3Index].toInt()
                        // Whether bit 24 is set or not, one of the two products multiplies the
                        // byte by 0x1000000, a left shift by 24; the sign bits fall off, so the
                        // byte fills bits 24 to 31.
                        val maskTopShifted = ((maskTop and 0x1000000) * (maskTop or 0x1000000)) +
                                ((maskTop and 0xfeffffff.toInt()) * (maskTop.inv() and 0x1000000))
                        val plusTwo = wordIndex + 2
                        val byte2Index = plusTwo - (wordIndex and 2)
                        val maskByte2 = mask[byte2Index].toInt() and 0xff
                        // The masked byte is at most 0xff, so bit 16 of its inverse is set and
                        // this multiplies by 0x10000, a shift by 16; the 0x100 factor for byte 1
                        // works the same way.
                        val maskByte2Shifted = maskByte2 * (maskByte2.inv() and 0x10000)
                        val maskHigh = LinearMath.compute(maskByte2Shifted, maskTopShifted, 1,
                                (-1 - maskByte2Shifted) or (-1 - maskTopShifted))
                        val byte1Index = plusTwo + ((-1 - wordIndex) or 0xfffffffe.toInt())
                        val maskByte1 = mask[byte1Index].toInt() and 0xff
                        val maskByte1Shifted = maskByte1 * (maskByte1.inv() and 0x100)
                        // s - 1 - (h inverted or s) simplifies to s or h, which merges byte 1 into
                        // the higher bytes.
                        val maskUpper = maskByte1Shifted - 1 - (maskHigh.inv() or maskByte1Shifted)
                        val maskByte0 = mask[wordIndex].toInt() and 0xff
                        val maskWord = ((maskByte0 or (maskUpper.inv() or 0xd2faa664.toInt())) -
                                ((maskUpper and 0xd2faa664.toInt()) or maskByte0)).inv()
                        val wordTop = words[byte3Index].toInt()
                        val wordTopShifted = ((wordTop and 0x1000000) * (wordTop or 0x1000000)) +
                                ((0xfeffffff.toInt() and wordTop) * (wordTop.inv() and 0x1000000))
                        val wordByte2 = words[byte2Index].toInt() and 0xff
                        val wordByte1 = words[byte1Index].toInt() and 0xff
                        val wordByte1Shifted = wordByte1 * (wordByte1.inv() and 0x100)
                        // Key bytes are read at the same four positions as the mask, with the
                        // lowest index as the lowest byte.
                        val wordByte0 = words[wordIndex].toInt() and 0xff
                        val wordByte2Shifted = wordByte2 * (wordByte2.inv() and 0x10000)
                        val maskValue = maskWord.toDouble()
                        val shiftedMask = maskWord shl
                                ((if (maskValue < Double.NaN) -1 else if (maskValue == Double.NaN) 0 else 1) ushr 31)
                        val partA = -659933419 - ((wordTopShifted and 2) or (1983400305 - wordTopShifted))
                        val partB = (partA xor wordByte2Shifted.inv()) + (partA or wordByte2Shifted) * 2 + 1
                        // (x xor y) + (x and y) * 2 is x + y, so partC adds the lowest key byte.
                        val partC = (partB xor wordByte0) + (partB and wordByte0) * 2
                        val wordValue = (partC or wordByte1Shifted) -
                                ((0x8249843b.toInt() and wordByte1Shifted.inv()) and partC) +
                                ((wordByte1Shifted or 0x8249843b.toInt()) and partC)
                        val result = IntMath3.compute(shiftedMask or wordValue, 2, shiftedMask, wordValue)
                        // The combined word is written back into key at the four positions it came
                        // from, lowest byte first.
                        words[wordIndex] = result.toByte()
                        words[byte1Index] = (result ushr 8).toByte()
                        words[byte2Index] = (result ushr 16).toByte()
                        words[byte3Index] = (result ushr 24).toByte()
                        // Adds 4, moving to the next whole word.
                        wordIndex = (wordIndex xor 4) + (wordIndex and 4) * 2
                        val length = words.size
                        val tailOffset = 0 - words.size % 4
                        val current = wordIndex.toLong()
                        // With tailOffset = -(size % 4) this is size - size % 4, so whole words
                        // repeat while wordIndex is below the end of the last whole word; for size
                        // 7 the limit is 4.
                        val limit = ((length or tailOffset) * 2 - (length xor tailOffset)).toLong()
                        val more = ((if (current < limit) -1 else if (current == limit) 0 else 1) ushr 31) and 1
                        if (more != 0) {
                            state = -1515449616
                        } else {
                            state = 935800592
                        }
                        if (more != 0) {
                            continue
                        }
                        state = -10521562
                        continue
                    }
                    1429728656 -> {
                        // A remainder below 1 means there is no tail, which selects a different
                        // state than a non-empty tail.
                        remainder = keyBuffer!!.size % 4
                        val current = remainder.toLong()
                        val limit = 1L
                        val less = ((if (current < limit) -1 else if (current == limit) 0 else 1) ushr 31) and 1
                        state = if (less != 0) -1216566512 else 935800592
                        if (less != 0) {
                            continue
                        }
                        state = -1058029970
                        continue
                    }
                    1870596681 -> return
                    1879000533 -> {
                        val words = keyBuffer!!
                        val mask = dataBuffer!!
                        val length = words.size
                        val negated = 0 - tailIndex
                        // position is tailIndex; each index expression below reduces to key.size -
                        // tailIndex, for example (p xor L) - (L inverted and p) * 2 = L - p.
                        val position = 0 - negated
                        val combined = position or length
                        val keyLength = words.size
                        val b = words[(position xor keyLength) - (keyLength.inv() and position) * 2].toInt()
                        val maskLength = words.size
                        val b1 = mask[(negated or maskLength) * 2 - (maskLength xor negated)].toInt()
                        words[combined - position * 2 + (length xor position xor combined)] =
                                (((b1.inv().toByte() + (2 * (b1 or 1).toByte()).toByte()) xor b) xor 1).toByte()
                        // tailIndex inverted + 2 * tailIndex is tailIndex - 1.
                        remainder = tailIndex.inv() + tailIndex * 2
                        val current = tailIndex.toLong()
                        val limit = 2L
                        // Stops once tailIndex 1 has been handled, so the last tail position
                        // written this way is key.size - 1.
                        val less = ((if (current < limit) -1 else if (current == limit) 0 else 1) ushr 31) and 1
                        state = if (less != 0) -1216566512 else 935800592
                        if (less != 0) {
                            continue
                        }
                        state = -1058029970
                        continue
                    }
                    else -> {
                    }
                }
                // Reached by branches that end without continue and by any unmatched case key.
                state = 935800592
            }
        }
    }
}
