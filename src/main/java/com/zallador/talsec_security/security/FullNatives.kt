/*
 * Exposes native routines on a singleton: run passes its arguments unchanged to the external
 * function z and returns its string. transform is a Kotlin loop that works on two caller-supplied
 * arrays byte by byte. The members share no state. Calling an external function before its native
 * library is loaded throws UnsatisfiedLinkError.
 */
package com.zallador.talsec_security.security

import android.content.Context

object FullNatives {
    fun run(
        appContext: Context,
        salt: ByteArray,
        `package`: String,
        firstBytes: ByteArray,
        secondBytes: ByteArray,
        value: Long
    ): String {
        return z(appContext, salt, `package`, firstBytes, secondBytes, value)
    }

    // Flattened state machine that combines both arrays in place
    @JvmStatic
    fun transform(key: ByteArray, data: ByteArray) {
        var dataBuffer: ByteArray? = null
        var index = 0
        var next = 0
        var state = -1850458006
        var keyBuffer: ByteArray? = null
        while (true) {
            val shifted = state ushr 8
            var flag = 1
            // Each pass turns state into a case key with fixed bit arithmetic; a branch either
            // sets state and continues or falls through to the reset at the loop bottom.
            val mixed = shifted - 1 - ((((0x1000000 and state) * (state or 0x1000000)) +
                    ((0xfeffffff.toInt() and state) * (state.inv() and 0x1000000))).inv() or shifted)
            val folded = -1700147435 - ((mixed and 2) or (2028104049 - mixed))
            state = -1396193641
            when (0xaebb822b.toInt() xor (folded.inv() + (folded or 1) * 2)) {
                -1940167324 -> {
                    val mask = dataBuffer!!
                    val b = mask[index].toInt()
                    val negated = 0 - b
                    // (b and -b inverted) minus (b inverted and -b) equals b - (-b), so the byte
                    // is doubled modulo 256; for b = 3 that is 2 - (-4) = 6.
                    mask[index] = ((b and negated.inv()).toByte() - (b.inv() and negated).toByte()).toByte()
                    state = 614229416
                    continue
                }
                -360299937 -> {
                    val d = dataBuffer!![next].toDouble()
                    // Every comparison with NaN is false, so the inner value is 1, flag stays 1
                    // and state becomes 614229416.
                    if ((if (d < Double.NaN) -1 else if (d == Double.NaN) 0 else 1) <= -1) {
                        flag = 0
                    }
                    if (flag == 0) {
                        state = 427928065
                    }
                    if (flag != 0) {
                        state = 614229416
                    }
                    index = next
                    continue
                }
                399486784 -> return
                585276366 -> {
                    // An empty key clears flag, which picks a different next state than a
                    // non-empty key.
                    if (key.size <= 0) {
                        flag = 0
                    }
                    if (flag != 0) {
                        state = 1985663266
                    } else {
                        state = -1396193641
                    }
                    // These hold the caller's array references, so writes through them change the
                    // caller's arrays.
                    keyBuffer = key
                    dataBuffer = data
                    next = 0
                    continue
                }
                1733787683 -> {
                    val source = keyBuffer!!
                    val mask = dataBuffer!!
                    val b = source[index].toInt()
                    // Data is read at the key's position, so data must be at least as long as key
                    // or this throws ArrayIndexOutOfBoundsException.
                    val b1 = mask[index].toInt()
                    // (b1 + b) - 2 * (b1 and b) is b1 xor b, so the key byte becomes key xor data;
                    // for 0x0F and 0x3C: 75 - 24 = 51 = 0x33.
                    source[index] = ((b1 + b).toByte() - (2 * (b1 and b).toByte()).toByte()).toByte()
                    // (index xor 1) + (index and 1) * 2 is index + 1 for both even and odd index.
                    next = (index xor 1) + (index and 1) * 2
                    val current = next.toLong()
                    val limit = source.size.toLong()
                    // ushr 31 of the -1/0/1 comparison is 1 only for -1, so this branch repeats
                    // while next is below key.size.
                    if ((((if (current < limit) -1 else if (current == limit) 0 else 1) ushr 31) and 1) != 0) {
                        state = 1985663266
                        continue
                    }
                }
                else -> {
                }
            }
            state = -1396193641
        }
    }

    /**
     * Declared external, as y and z are: the body is supplied by native code through JNI.
     */
    external fun x(value: Int): Void?

    external fun y(
            first: ByteArray,
            second: ByteArray,
            third: ByteArray,
            fourth: ByteArray
    ): ByteArray

    external fun z(
            application: Context,
            salt: ByteArray,
            `package`: String,
            firstBytes: ByteArray,
            secondBytes: ByteArray,
            value: Long
    ): String
}
