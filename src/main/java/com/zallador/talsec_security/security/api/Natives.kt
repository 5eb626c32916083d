/*
 * Loads a native library when the object is first used and exposes its start and stop entry
 * points, with a start overload that passes developerMode false. decode is an in-place byte
 * transform built the same way as the accessibility protector's. It loops over a state variable
 * whose derived value selects each step: setup, XOR of 4-byte little-endian words from offset 0,
 * key-byte adjustment, and handling of the 0 to 3 trailing bytes against key bytes at matching
 * positions from the end.
 */
package com.zallador.talsec_security.security.api

import android.content.Context
import java.nio.charset.StandardCharsets
import unnamed.AddMath
import unnamed.DiffMath
import unnamed.LengthMath
import unnamed.MaskMath
import unnamed.MergeMath
import unnamed.ModMath

object Natives {

    init {
        // Loads the native library whose name is stored encoded
        val name = byteArrayOf()
        decode(name, byteArrayOf())
        // This runs in the object initializer, so the library is loaded before either external
        // function can be called. If loading throws, the first access to Natives fails with
        // ExceptionInInitializerError.
        System.loadLibrary((String(name, StandardCharsets.UTF_8) as java.lang.String).intern())
    }

    /**
     * Both functions are implemented in the loaded native library.
     */
    external fun start(context: Context, developerMode: Boolean)
    external fun stop()

    fun start(context: Context) {
        start(context, false)
    }

    // Transforms the string bytes in place with the given key
    @JvmStatic
    fun decode(data: ByteArray, key: ByteArray) {
        val input = data
        var keyBytes: ByteArray? = null
        var tailCount = 0
        var offset = 0
        var tailPos = 0
        var state = 1180709023
        var buffer: ByteArray? = null
        while (true) {
            // high is state shl 24 by the product identity. MergeMath combines it with state ushr
            // 8, so the case labels are not raw state values.
            val high = (state and 0x1000000) * (state or 0x1000000) +
                    (state and 0xfeffffff.toInt()) * (state.inv() and 0x1000000)
            val shifted = state ushr 8
            val sum = MergeMath.compute(shifted, high, 1, (-1 - shifted) or (-1 - high))
            val mixed = (sum xor 0xf3f8baed.toInt()) + (sum and 0xf3f8baed.toInt()) * 2
            when (mixed - 814310662 - (mixed and 0xcf769afa.toInt()) * 2) {
                -2000520841 -> {
                    // pos equals tailCount, and the key index is buffer size minus tailCount. The
                    // NaN comparison is false both ways, so flag stays 1 and state always becomes
                    // 1565752577.
                    val length = buffer!!.size
                    val pos = 0 - (0 - tailCount)
                    val value = keyBytes!![(length and pos.inv()) * 2 - (length xor pos)].toInt().toDouble()
                    var flag = 1
                    if ((if (value < Double.NaN) -1 else if (value == Double.NaN) 0 else 1) <= -1) {
                        flag = 0
                    }
                    state = if (flag != 0) 1565752577 else -1164716566
                    tailPos = tailCount
                }
                -870579640 -> {
                    // For offset a multiple of 4, index3 is offset + 3 and index2 is offset + 2.
                    // keyMid and keyLow are bytes shifted by 16 and 8. keyWord ORs them with
                    // keyByte0, since a + b - (a and b) equals a or b and (x and not b) + b equals
                    // x or b.
                    val keys = keyBytes!!
                    val buf = buffer!!
                    val index3 = offset - 1 - (offset or -4)
                    val keyTop = keys[index3].toInt()
                    val keyHigh = (keyTop and 0x1000000) * (keyTop or 0x1000000) +
                            (keyTop and 0xfeffffff.toInt()) * (keyTop.inv() and 0x1000000)
                    val index2 = offset + 3 + ((-1 - offset) or -3)
                    val keyByte2 = keys[index2].toInt() and 0xff
                    val keyMid = keyByte2 * (keyByte2.inv() and 0x10000)
                    val keyUpper = ((0xb46b5cf6.toInt() or keyMid.inv() or keyHigh) - ((keyMid and 0xb46b5cf6.toInt()) or keyHigh)).inv()
                    val index1 = AddMath.compute(0xf821c5cc.toInt() and offset, offset, 1, 0xf821c5cd.toInt() and offset)
                    val keyByte1 = keys[index1].toInt() and 0xff
                    val keyLow = keyByte1 * (keyByte1.inv() and 0x100)
                    val keyByte0 = keys[offset].toInt() and 0xff
                    val keyWord = ((keyLow + keyUpper - (keyLow and keyUpper)) and keyByte0.inv()) + keyByte0
                    val dataTop = buf[index3].toInt()
                    val dataHigh = (dataTop and 0x1000000) * (dataTop or 0x1000000) +
                            (0xfeffffff.toInt() and dataTop) * (dataTop.inv() and 0x1000000)
                    val dataByte2 = buf[index2].toInt() and 0xff
                    val dataMid = dataByte2 * (dataByte2.inv() and 0x10000)
                    val dataUpper = ((dataHigh or (dataMid.inv() or 0xaf2f3113.toInt())) - ((dataMid and 0xaf2f3113.toInt()) or dataHigh)).inv()
                    val dataByte1 = buf[index1].toInt() and 0xff
                    val dataLow = dataByte1 * (dataByte1.inv() and 0x100)
                    val dataPartial = MergeMath.compute(dataLow, dataUpper, 1, (-1 - dataLow) or (-1 - dataUpper))
                    // dataWord is dataPartial or the low data byte, since p - 1 - (not b or p)
                    // equals p + (b and not p).
                    val dataWord = dataPartial - 1 - ((buf[offset].toInt() and 0xff).inv() or dataPartial)
                    val keyValue = keyWord.toDouble()
                    val keyShifted = keyWord shl
                            ((if (keyValue < Double.NaN) -1 else if (keyValue == Double.NaN) 0 else 1) ushr 31)
                    // (x xor c) + 2*(x and c) is x + c, so keyMixed is keyWord plus a fixed
                    // constant, and result is keyMixed xor dataWord.
                    val keyMixed = (keyShifted xor 0xe715d017.toInt()) + (keyShifted and 0xe715d017.toInt()) * 2
                    val result = keyMixed + dataWord - (keyMixed and dataWord) * 2
                    buf[offset] = result.toByte()
                    buf[index1] = (result ushr 8).toByte()
                    buf[index2] = (result ushr 16).toByte()
                    buf[index3] = (result ushr 24).toByte()
                    offset = (offset xor 4) + (offset and 4) * 2
                    val length = buf.size
                    val rem = ModMath.compute(buf.size, 4, 0, 0)
                    // limit is length - rem, using x - y = 2*(x and not y) - (x xor y).
                    val limit = (length and rem.inv()) * 2 - (length xor rem)
                    state = if (offset.toLong() < limit.toLong()) 1910359311 else 1621215041
                }
                -97532338 -> {
                    // tailCount is size % 4, from 0 to 3.
                    tailCount = buffer!!.size % 4
                    state = if (tailCount.toLong() < 1L) 986083301 else -1138188205
                }
                298177592 -> {
                    val keys = keyBytes!!
                    val length = buffer!!.size
                    val negPos = 0 - tailPos
                    val index = LengthMath.compute(0, (length and 2) or MaskMath.compute(negPos, -4, 1, length), negPos * 3, 1)
                    val current = keys[index].toInt()
                    val pos = 0 - negPos
                    val merged = pos or length
                    val other = keys[DiffMath.compute(pos, 2, merged, length xor pos xor merged)].toInt()
                    // Stores other + current as a byte, since (a xor b) + 2*(a and b) equals a +
                    // b.
                    keys[index] = ((other xor current).toByte() + (2 * (other and current).toByte()).toByte()).toByte()
                    state = 1565752577
                }
                373627814 -> return
                975213712 -> {
                    // Handles one trailing byte at buffer size minus tailPos and XORs it with the
                    // key byte at that same index. tailCount becomes tailPos - 1, since not x + 2x
                    // equals x - 1.
                    val buf = buffer!!
                    val length = buf.size
                    val negPos = 0 - tailPos
                    val notNegPos = negPos.inv()
                    val current = buf[(length or negPos) - (0xd8e528c6.toInt() and notNegPos and length) +
                            ((0xd8e528c6.toInt() or negPos) and length)].toInt()
                    val keyByte = keyBytes!![(length xor notNegPos) + (length or negPos) * 2 + 1].toInt()
                    buf[(length or negPos) * 2 - (length xor negPos)] =
                        ((keyByte - current).toByte() + (2 * (keyByte.inv() and current).toByte()).toByte()).toByte()
                    tailCount = tailPos.inv() + tailPos * 2
                    state = if (tailPos.toLong() < 2L) 986083301 else -1138188205
                }
                1548321255 -> {
                    // rem is data.size % 4, and the test uses length - rem, so flag is 0 when no
                    // whole word exists; size 2 gives 0.
                    val length = data.size
                    val rem = 0 - (0 - data.size % 4)
                    var flag = 1
                    if ((length and rem.inv()) - (length.inv() and rem) <= 0) {
                        flag = 0
                    }
                    state = if (flag != 0) 1910359311 else 1621215041
                    keyBytes = key
                    buffer = input
                    offset = 0
                }
                else -> state = 1621215041
            }
        }
    }


}
