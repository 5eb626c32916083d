/*
 * Provides a shared base for threat checks that report suspicious applications. It holds a
 * ScanStateHolder as reporter, declares no extra check and no follow-up, and turns a CheckFlags
 * result into log entries and a report. Every text label is built at run time by decode, a
 * state-driven loop that rewrites a byte array in place with a key array. decode XORs whole 4-byte
 * blocks first and then the remaining tail bytes. dispatchResult always logs the flags first, then
 * counts a failure and reports the list, each under its own flag test.
 */
package unnamed

import com.zallador.talsec_security.security.api.SuspiciousAppInfo
import java.nio.charset.StandardCharsets

abstract class ThreatCheckBase(securityReporter: SecurityReporter, @JvmField val reporter: ScanStateHolder) : BaseTask(securityReporter) {

    companion object {
        @JvmField
        val TAG: String = byteArrayOf().also { decode(it, byteArrayOf()) }.toString(StandardCharsets.UTF_8).intern()

        // Unscrambles [data] in place with [key]; the key array is modified as well.
        @JvmStatic
        private fun decode(data: ByteArray, key: ByteArray) {
            val source = data
            var target: ByteArray? = null
            // The state starts at a fixed seed, and each pass derives next from it; the order of
            // steps is set entirely by these constants.
            var state = -585497720
            var tailIndex = 0
            var offset = 0
            var tailCount = 0
            var pad: ByteArray? = null
            while (true) {
                // By the identity x*y = (x and y)*(x or y) + (x and not y)*(not x and y), spread
                // equals state * 0x1000000.
                val spread = (state and 0x1000000) * (state or 0x1000000) + (state and 0xfeffffff.toInt()) * (state.inv() and 0x1000000)
                val high = state ushr 8
                val folded = ((high.inv() or 0xf1cb17fb.toInt() or spread) - ((high and 0xf1cb17fb.toInt()) or spread)).inv()
                val shifted = -1081514022 - ((folded and 2) or (-10362931 - folded))
                val next = DispatchMix.compute(shifted or 0xe67a7917.toInt(), 2, shifted, -428181225)
                // The state is preset before dispatch. Paths that leave the when without
                // continuing are then overwritten by the assignment at the end of the loop body.
                state = -1057239115
                var flag = 1
                when (next) {
                    -1819084085 -> {
                        val buffer = target!!
                        val mask = pad!!
                        val length = buffer.size
                        val back = 0 - tailIndex
                        val length1 = buffer.size
                        val forward = 0 - back
                        // Both indices reduce to size - tailIndex, for example 7 - 1 = 6 for a
                        // 7-byte array, so the data byte and the key byte share one trailing
                        // position.
                        val b = buffer[(length1 and forward.inv()) - (length1.inv() and forward)]
                        val length2 = buffer.size
                        val b1 = mask[(length2 or back) - (0x9bfb9859.toInt() and back.inv() and length2) + ((back or 0x9bfb9859.toInt()) and length2)]
                        // 2*(b1 or b) - b1 - b equals b1 xor b, so the tail byte is XORed with its
                        // key byte.
                        buffer[(length or back) * 2 - (length xor back)] = (((2 * (b1.toInt() or b.toInt())).toByte() - b1).toByte() - b).toByte()
                        // For tailIndex 3, 2 and 1 this yields 2, 1 and 0: 3 gives 4 - (2 or 2) =
                        // 2, and 1 gives 4 - (4 or 0) = 0. The tail is therefore walked one byte
                        // at a time toward the end of the array.
                        tailCount = 4 - ((5 - tailIndex) or (tailIndex and 2))
                        val below = tailIndex.toLong() < 2L
                        state = if (below) 2100390411 else -897645243
                        if (below) {
                            continue
                        }
                    }
                    -1350640889 -> {
                        val length = data.size
                        val back = 0 - data.size % 4
                        // The expression reduces to length - size % 4, the number of bytes covered
                        // by whole blocks. When it is 0 or less, flag is cleared and block
                        // processing is not selected.
                        if ((length or back) - (0x3831aa16 and back.inv() and length) + ((back or 0x3831aa16) and length) <= 0) {
                            flag = 0
                        }
                        state = if (flag != 0) -1469476344 else if (flag != 0) -897645243 else 1251644638
                        // Binding key and data here has to happen before any branch dereferences
                        // pad or target with !!.
                        pad = key
                        target = source
                        offset = 0
                        continue
                    }
                    -477594107 -> {
                        val buffer = target!!
                        val mask = pad!!
                        val length = buffer.size
                        val back = 0 - tailIndex
                        val index = (length or back) - (0xe14783f0.toInt() and back.inv() and length) + ((back or 0xe14783f0.toInt()) and length)
                        val b = mask[index]
                        val length1 = buffer.size
                        val b1 = mask[(back or length1) * 2 - (length1 xor back)]
                        val negated = 0 - b
                        val combined = negated or b1.toInt()
                        // index and the second read both reduce to size - tailIndex, so b1 and b
                        // are the same byte. The stored expression simplifies to b - (-b), which
                        // doubles that key byte modulo 256.
                        mask[index] = ((combined.toByte() - (2 * negated).toByte()).toByte() + (b1.toInt() xor negated xor combined).toByte()).toByte()
                        continue
                    }
                    769572960 -> return
                    783648904 -> {
                        val buffer = target!!
                        val mask = pad!!
                        // Blocks start at multiples of 4, so idx3, idx2 and idx1 reduce to offset
                        // + 3, + 2 and + 1; for offset 4, idx3 = 8 + (-5 or -4) = 8 - 1 = 7.
                        val idx3 = offset + 4 + ((-1 - offset) or 0xfffffffc.toInt())
                        val k3 = mask[idx3].toInt()
                        // The four key bytes are moved to bit positions 24, 16, 8 and 0. k3 is
                        // multiplied by 0x1000000, k2 and k1 are masked and shifted by 16 and 8,
                        // and the parts are then merged.
                        val keyHigh = (k3 and 0x1000000) * (k3 or 0x1000000) + (k3 and 0xfeffffff.toInt()) * (k3.inv() and 0x1000000)
                        val low2 = offset and 2
                        val idx2 = offset + 2 - low2
                        val k2 = mask[idx2].toInt() and 0xff
                        val k2Shifted = k2 * (k2.inv() and 0x10000)
                        val keyUpper = ((0x1bdaa809 or k2Shifted.inv() or keyHigh) - ((k2Shifted and 0x1bdaa809) or keyHigh)).inv()
                        val idx1 = offset + 1 - (offset and 1)
                        val k1 = mask[idx1].toInt() and 0xff
                        val k1Shifted = k1 * (k1.inv() and 0x100)
                        val keyMid = ((keyUpper or (k1Shifted.inv() or 0x4f34c9ef)) - ((k1Shifted and 0x4f34c9ef) or keyUpper)).inv()
                        val k0 = mask[offset].toInt() and 0xff
                        val keyWord = WordMerge.compute(keyMid, k0, 1, (-1 - keyMid) or (-1 - k0))
                        val d3 = buffer[idx3].toInt()
                        val dataHigh = (d3 and 0x1000000) * (d3 or 0x1000000) + (0xfeffffff.toInt() and d3) * (d3.inv() and 0x1000000)
                        val d2 = buffer[idx2].toInt() and 0xff
                        val d2Shifted = d2 * (d2.inv() and 0x10000)
                        val dataUpper = MaskMerge.compute(dataHigh.inv() and 0x622bed86 and d2Shifted, d2Shifted, dataHigh, (0x622bed86 or dataHigh) and d2Shifted)
                        val d1 = buffer[idx1].toInt() and 0xff
                        val d1Shifted = d1 * (d1.inv() and 0x100)
                        val dataMid = ((dataUpper or (d1Shifted.inv() or 0x853f6546.toInt())) - ((0x853f6546.toInt() and d1Shifted) or dataUpper)).inv()
                        val d0 = buffer[offset].toInt() and 0xff
                        val dataWord = WordMerge.compute(dataMid, d0, 1, (-1 - dataMid) or (-1 - d0))
                        val asDouble = keyWord.toDouble()
                        // Any comparison with NaN is false, so the shift amount is 1 ushr 31,
                        // which is 0, and keyShifted equals keyWord.
                        val keyShifted = keyWord shl ((if (asDouble < Double.NaN) -1 else if (asDouble == Double.NaN) 0 else 1) ushr 31)
                        // a + b - (a and b)*2 equals a xor b, so the block is the data word XORed
                        // with the key word, written back low byte first.
                        val word = keyShifted + dataWord - (keyShifted and dataWord) * 2
                        buffer[offset] = word.toByte()
                        buffer[idx1] = (word ushr 8).toByte()
                        buffer[idx2] = (word ushr 16).toByte()
                        buffer[idx3] = (word ushr 24).toByte()
                        // low2 is 0 for block offsets, so -11 - (-15 - offset) is offset + 4.
                        offset = -11 - ((-15 - offset) or low2)
                        val length = buffer.size
                        val rem = RemainderMix.compute(buffer.size, 4, 0, 0)
                        // (length and not rem)*2 - (length xor rem) equals length - rem, the upper
                        // bound for block starts.
                        val limit = ((length and rem.inv()) * 2 - (length xor rem)).toLong()
                        val more = offset.toLong() < limit
                        // When more blocks remain, both conditions end in -1469476344; otherwise
                        // the state is 1251644638.
                        state = if (more) -897645243 else 1251644638
                        if (more) {
                            state = -1469476344
                        }
                        continue
                    }
                    1758587480 -> {
                        val buffer = target!!
                        val length = buffer.size
                        val back = 0 - tailCount
                        // The index reduces to size - tailCount. NaN comparisons always give 1, so
                        // flag stays set and the state becomes -1057239115.
                        val probe = pad!![(length or back) - (back.inv() and 0x310b7971 and length) + ((0x310b7971 or back) and length)].toInt().toDouble()
                        if ((if (probe < Double.NaN) -1 else if (probe == Double.NaN) 0 else 1) <= -1) {
                            flag = 0
                        }
                        state = if (flag != 0) -1057239115 else -897645243
                        tailIndex = tailCount
                        continue
                    }
                    2013813686 -> {
                        // tailCount is size % 4; a value below 1 means there is no tail, and
                        // otherwise the tail steps follow.
                        tailCount = target!!.size % 4
                        val below = tailCount.toLong() < 1L
                        state = if (below) 2100390411 else -897645243
                        if (below) {
                            continue
                        }
                    }
                    else -> {
                        state = -897645243
                        continue
                    }
                }
                state = -2079636786
            }
        }
    }

    override fun hasExtraCheck(): Boolean {
        // These fixed answers say that this base never requests an extra check or a follow-up;
        // subclasses can override them.
        return false
    }

    override fun hasFollowUp(): Boolean {
        return false
    }

    fun dispatchResult(result: CheckFlags, list: ArrayList<SuspiciousAppInfo>) {
        // The flags are logged before either conditional step, so results that neither fail nor
        // carry a marker are still logged.
        logFlags(byteArrayOf().also { decode(it, byteArrayOf()) }.toString(StandardCharsets.UTF_8).intern(), result)
        // A failure adds one to a count. This test is independent of the marker test, so a single
        // result can both be counted and reported.
        if (result.hasFailure()) {
            logCount(byteArrayOf().also { decode(it, byteArrayOf()) }.toString(StandardCharsets.UTF_8).intern(), 1)
        }
        if (result.containsMarker()) {
            // The list goes to the holder unchanged, and only when the result carries a marker; an
            // empty list is still forwarded in that case.
            reporter.reportSuspiciousApps(byteArrayOf().also { decode(it, byteArrayOf()) }.toString(StandardCharsets.UTF_8).intern(), list)
        }
    }
}
