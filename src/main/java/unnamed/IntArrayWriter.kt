/*
 * Writes an IntArray into a JSONObject handed to the JsonCallback hook, under a key that is built
 * at run time instead of stored as text. onJsonReceived copies the ints into a JSONArray, runs
 * xorMix over a byte buffer and a second byte array, then decodes the buffer as UTF-8 and interns
 * it to use as the key. xorMix loops over an Int state value that picks one when branch per pass.
 * The branches share the local indices and both array references, and the loop ends only in the
 * branch that returns.
 */
package unnamed

import java.nio.charset.StandardCharsets
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Stores the caller's array reference, so changes the caller makes to it before a callback show up
 * in the output.
 */
class IntArrayWriter(
  @JvmField val values: IntArray,
) : JsonCallback {
  @Throws(JSONException::class)
  override fun onJsonReceived(jsonObject: JSONObject) {
    // Ints go into the JSONArray in the order of values; an empty values array gives an empty
    // JSONArray.
    val array = JSONArray()
    for (i in values) {
      array.put(i)
    }
    // xorMix rewrites this buffer in place, so its bytes only become the key text after the call
    // returns.
    val s = byteArrayOf()
    xorMix(s, byteArrayOf())
    val s1 = String(s, StandardCharsets.UTF_8)
    val intern = s1.intern()
    // JSONObject.put replaces any value already stored under the same key.
    jsonObject.put(intern, array)
  }

  companion object {
    // Rewrites both arrays in place; i3 holds the state of the flattened control flow.
    @JvmStatic
    fun xorMix(bs: ByteArray, bs1: ByteArray) {
      // bs receives the results (as bs4) and bs1 is read as the second operand (as bs3); both
      // locals stay null until the setup branch assigns them.
      val bs2 = bs
      var bs3: ByteArray? = null
      var i = 0
      var i1 = 0
      var i2 = 0
      var i3 = 1516727821
      var bs4: ByteArray? = null
      while (true) {
        // i4 is i3 shl 24: if bit 24 of i3 is clear the sum is i3 * 0x1000000, otherwise it is
        // 0x1000000 * i3, so i3 = 1 gives 0x01000000.
        val i4 = (i3 and 0x1000000) * (i3 or 0x1000000) + (i3 and 0xFEFFFFFF.toInt()) * (i3.inv() and 0x1000000)
        val i5 = i3 ushr 8
        val i6 = IndexArithmetic.eval(0x26CC2060 and i4.inv() and i5, i5, i4, (i4 or 0x26CC2060) and i5)
        val i7 = (i6 xor 0x264C5215) + (i6 and 0x264C5215) * 2
        var i8 = 1
        // i8 is reset to 1 on every pass, and a branch clears it to choose between its two
        // successor states.
        when ((i7.inv() + (i7 or 1) * 2) xor 0x3962F1EF) {
          -1896910703 -> {
            // (length xor -i) + (length and -i) * 2 equals length - i, so length 6 and i 2 give
            // index 4; the stored value 2 * (b1 or b) - (b1 xor b) is b1 + b, truncated to a byte.
            val length = bs4!!.size
            val i9 = 0 - i
            val i10 = (length xor i9) + (length and i9) * 2
            val b = bs3!![i10]
            val length1 = bs4.size
            val i11 = 0 - i9
            val i12 = i11 or length1
            val b1 = bs3[PairArithmetic.eval(i11, 2, i12, length1 xor i11 xor i12)]
            bs3[i10] = ((2 * (b1.toInt() or b.toInt()).toByte()).toByte() - (b1.toInt() xor b.toInt()).toByte()).toByte()
            i3 = -746753280
          }
          -1725904394 -> {
            // Bytes left after the whole 4-byte groups; (cmp ushr 31) and 1 is 1 only when cmp is
            // -1, that is, when the count is below 1.
            i2 = bs4!!.size % 4
            val l = i2.toLong()
            val l1 = 1L
            i3 = if ((((if (l < l1) -1 else if (l == l1) 0 else 1) ushr 31) and 1) != 0) -458924450 else -365117735
          }
          -1399959314 -> {
            // Handles the 4-byte group that starts at i1, which stays a multiple of 4 because it
            // starts at 0 and grows by 4.
            val i9 = IndexArithmetic.eval(0xB82B9FA4.toInt() and i1, i1, 3, 0xB82B9FA7.toInt() and i1)
            val b = bs3!![i9]
            val i10 = (b.toInt() and 0x1000000) * (b.toInt() or 0x1000000) + (b.toInt() and 0xFEFFFFFF.toInt()) * (b.toInt().inv() and 0x1000000)
            val i11 = i1 - 1
            // i12 is i1 + (not i1 and 2), which is i1 + 2 for a multiple of 4 (i1 = 4 gives 6);
            // i16 below is i1 + 1 in the same way.
            val i12 = i11 - (i1 or 0xFFFFFFFD.toInt())
            val i13 = bs3[i12].toInt() and 0xFF
            // For an unsigned byte u in 0..255, bit 16 of not u is set, so u * (not u and 0x10000)
            // is u shl 16; the product with 0x100 below is u shl 8.
            val i14 = i13 * (i13.inv() and 0x10000)
            val i15 = ByteArithmetic.eval(i14, i10, 1, (-1 - i14) or (-1 - i10))
            val i16 = i11 - (i1 or 0xFFFFFFFE.toInt())
            val i17 = bs3[i16].toInt() and 0xFF
            val i18 = i17 * (i17.inv() and 0x100)
            val i19 = i18 - 1 - (i15.inv() or i18)
            val i20 = bs3[i1].toInt() and 0xFF
            val i21 = ByteArithmetic.eval(i19, i20, 1, (-1 - i19) or (-1 - i20))
            val b1 = bs4!![i9]
            // The same shifts rebuild a word from bs4, so both arrays are read with the byte at i1
            // as the lowest byte.
            val i22 = (0x1000000 and b1.toInt()) * (b1.toInt() or 0x1000000) + (0xFEFFFFFF.toInt() and b1.toInt()) * (b1.toInt().inv() and 0x1000000)
            val i23 = bs4[i12].toInt() and 0xFF
            val i24 = ((i23 * (i23.inv() and 0x10000)) and i22.inv()) + i22
            val i25 = bs4[i16].toInt() and 0xFF
            val i26 = i25 * (i25.inv() and 0x100)
            val i27 = ((i26.inv() or 0x3652D953 or i24) - ((i26 and 0x3652D953) or i24)).inv()
            val i28 = bs4[i1].toInt() and 0xFF
            val i29 = ((i27.inv() or 0x557285B4 or i28) - ((i27 and 0x557285B4) or i28)).inv()
            val d = i21.toDouble()
            // Comparisons with NaN are false, so the comparison yields 1, 1 ushr 31 is 0, and the
            // shift leaves i21 unchanged.
            val i30 = i21 shl ((if (d < Double.NaN) -1 else if (d == Double.NaN) 0 else 1) ushr 31)
            val i31 = -1254002618 - ((i30 and 2) or (-1672003491 - i30))
            // i31 + i29 - 2 * (i31 and i29) equals i31 xor i29.
            val i32 = i31 + i29 - (i31 and i29) * 2
            // Writes the word back lowest byte first, at the same four indices it was read from.
            bs4[i1] = i32.toByte()
            bs4[i16] = (i32 ushr 8).toByte()
            bs4[i12] = (i32 ushr 16).toByte()
            bs4[i9] = (i32 ushr 24).toByte()
            // (x xor 4) + (x and 4) * 2 equals x + 4, which moves to the next group.
            i1 = (i1 xor 4) + (i1 and 4) * 2
            val length = bs4.size
            val i33 = 0 - bs4.size % 4
            val l = i1.toLong()
            val l1 = OffsetArithmetic.eval(0, (length and 2) or LengthArithmetic.eval(i33, -4, 1, length), i33 * 3, 1).toLong()
            val i34 = ((if (l < l1) -1 else if (l == l1) 0 else 1) ushr 31) and 1
            i3 = if (i34 != 0) -1605440657 else -365117735
            if (i34 == 0) {
              i3 = -169475207
            }
          }
          -1135475043 -> return
          // Every other data branch dereferences bs4!! or bs3!!, which throw until this branch
          // assigns them.
          180635757 -> {
            val length = bs.size
            val i9 = 0 - bs.size % 4
            // The sum reduces to length - length % 4, the bytes covered by whole groups (length 6
            // gives 4), so i8 is cleared only when length is below 4.
            if ((length xor i9.inv()) + (length or i9) * 2 + 1 <= 0) {
              i8 = 0
            }
            i3 = if (i8 != 0) -1605440657 else -365117735
            if (i8 == 0) {
              i3 = -169475207
            }
            bs3 = bs1
            bs4 = bs2
            i1 = 0
          }
          // All three indices reduce to length - i (length 7 and i 3 give 4), and (b1 - b) + 2 *
          // (not b1 and b) equals b1 xor b, so the tail byte of bs4 is xored with the bs3 byte at
          // the same index.
          511524454 -> {
            val length = bs4!!.size
            val i9 = 0 - i
            val i10 = 0 - i9
            val length1 = bs4.size
            val b = bs4[(length1 or i9) * 2 - (length1 xor i9)]
            val length2 = bs4.size
            val b1 = bs3!![(i9 xor length2) + (length2 and i9) * 2]
            bs4[(length xor i10) - (length.inv() and i10) * 2] =
              ((b1 - b).toByte() + (2 * (b1.toInt().inv() and b.toInt()).toByte()).toByte()).toByte()
            i2 = StepArithmetic.eval(i, 3, i.inv() * 2, 1)
            val l = i.toLong()
            val l1 = 2L
            i3 = if ((((if (l < l1) -1 else if (l == l1) 0 else 1) ushr 31) and 1) != 0) -458924450 else -365117735
          }
          // Because comparisons with NaN are false, the test never yields -1, so i8 stays 1
          // whatever byte is read.
          961838909 -> {
            val length = bs4!!.size
            val i9 = 0 - i2
            val d = bs3!![(length or i9) - (0x9DAB291 and i9.inv() and length) + ((i9 or 0x9DAB291) and length)].toDouble()
            if ((if (d < Double.NaN) -1 else if (d == Double.NaN) 0 else 1) <= -1) {
              i8 = 0
            }
            i3 = if (i8 != 0) -365117735 else 1093626513
            if (i8 != 0) {
              i3 = -746753280
            }
            i = i2
          }
          else -> i3 = -365117735
        }
      }
    }
  }
}
