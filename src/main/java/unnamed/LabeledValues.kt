/*
 * Holds a label and an optional array of strings, with equals and hashCode that compare the array
 * by content and not by reference. toString joins the label and the Arrays.toString text of the
 * array between three text fragments. Each fragment comes from running xorMix over a byte buffer
 * and decoding it as UTF-8. xorMix has the same loop shape as the writer's routine, with one
 * branch for 4-byte groups and others for the remaining tail bytes.
 */
package unnamed

import java.nio.charset.StandardCharsets
import java.util.Arrays

data class LabeledValues(
  val label: String,
  val values: Array<String>?,
) {
  /**
   * Uses javaClass, so only exact LabeledValues instances match; the arrays count as equal when
   * both are null or contentEquals holds.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (LabeledValues::class.java != other?.javaClass) return false
    other as LabeledValues
    if (label != other.label) return false
    if (values != null) {
      if (other.values == null) return false
      if (!values.contentEquals(other.values)) return false
    } else if (other.values != null) {
      return false
    }
    return true
  }

  /**
   * Agrees with equals: arrays with equal contents hash alike, and a null array adds 0, so a label
   * hash of 5 with null values gives 155.
   */
  override fun hashCode(): Int {
    val result = label.hashCode() * 31
    return result + (values?.contentHashCode() ?: 0)
  }

  override fun toString(): String {
    val s = label
    // Arrays.toString returns the text null for a null array, so toString works when values is
    // null.
    val s1 = Arrays.toString(values)
    // Each fragment buffer is rewritten in place by xorMix before it is decoded and interned.
    val bs = byteArrayOf()
    xorMix(bs, byteArrayOf())
    val s2 = String(bs, StandardCharsets.UTF_8).intern()
    val bs1 = byteArrayOf()
    xorMix(bs1, byteArrayOf())
    val s3 = String(bs1, StandardCharsets.UTF_8).intern()
    val bs2 = byteArrayOf(-97)
    xorMix(bs2, byteArrayOf())
    // Output order is fragment, label, fragment, array text, fragment.
    return s2 + s + s3 + s1 + String(bs2, StandardCharsets.UTF_8).intern()
  }

  companion object {
    // Rewrites both arrays in place; i3 holds the state of the flattened control flow.
    @JvmStatic
    fun xorMix(bs: ByteArray, bs1: ByteArray) {
      val bs2 = bs
      var bs3: ByteArray? = null
      var i = 0
      var i1 = 0
      var i2 = 0
      var i3 = -894652659
      var bs4: ByteArray? = null
      while (true) {
        val i4 = (i3 and 0x1000000) * (i3 or 0x1000000) + (i3 and 0xFEFFFFFF.toInt()) * (i3.inv() and 0x1000000)
        val i5 = i3 ushr 8
        // i5 + i4 - (i5 and i4) equals i5 or i4, where i4 is i3 shl 24 as in the writer's routine.
        val i6 = i5 + i4 - (i5 and i4)
        val i7 = (i6 xor 0x56E7650F) + (i6 and 0x56E7650F) * 2
        var i8 = 1
        when (i7 - 1434379843 + (i7.inv() and 0x557EE643) * 2) {
          -1970406716 -> {
            // Both read indices reduce to length - i, so b and b1 are the same byte, and 2 * (b1
            // and not -b) - (b1 xor -b) is b1 + b, which is the byte doubled, truncated to 8 bits;
            // length 5 with i 1 rewrites bs3[4].
            val length = bs4!!.size
            val i9 = 0 - i
            val i10 = i9.inv()
            val i11 = (length or i9) - (0x23ED3929 and i10 and length) + ((i9 or 0x23ED3929) and length)
            val b = bs3!![i11]
            val length1 = bs4.size
            val b1 = bs3[(length1 xor i10) + (i9 or length1) * 2 + 1]
            val i12 = 0 - b
            bs3[i11] = ((2 * (b1.toInt() and i12.inv()).toByte()).toByte() - (b1.toInt() xor i12).toByte()).toByte()
            i3 = -34715366
          }
          -1882653318 -> {
            // i1 - 1 - (i1 or -4) equals i1 + (not i1 and 3), which is i1 + 3 for a multiple of 4
            // (8 gives 11); i11 below works out to i1 + 2.
            val i9 = i1 - 1 - (i1 or 0xFFFFFFFC.toInt())
            val b = bs3!![i9]
            val i10 = (b.toInt() and 0x1000000) * (b.toInt() or 0x1000000) + (b.toInt() and 0xFEFFFFFF.toInt()) * (b.toInt().inv() and 0x1000000)
            val i11 = i1 + 3 + ((-1 - i1) or 0xFFFFFFFD.toInt())
            val i12 = bs3[i11].toInt() and 0xFF
            // u shl 16 for an unsigned byte, since bit 16 of not u is set; the 0x100 product below
            // gives u shl 8.
            val i13 = i12 * (i12.inv() and 0x10000)
            val i14 = ((i10 or (0x45BCA602 or i13.inv())) - ((i13 and 0x45BCA602) or i10)).inv()
            val i15 = IndexArithmetic.eval(0x29123D34 and i1, i1, 1, 0x29123D35 and i1)
            val i16 = bs3[i15].toInt() and 0xFF
            val i17 = (i14.inv() and (i16 * (i16.inv() and 0x100))) + i14
            val i18 = i17 - 1 - ((bs3[i1].toInt() and 0xFF).inv() or i17)
            val b1 = bs4!![i9]
            val i19 = (b1.toInt() and 0x1000000) * (b1.toInt() or 0x1000000) + (0xFEFFFFFF.toInt() and b1.toInt()) * (b1.toInt().inv() and 0x1000000)
            val i20 = bs4[i11].toInt() and 0xFF
            val i21 = i20 * (i20.inv() and 0x10000)
            val i22 = ((i19 or (i21.inv() or 0xE56F6087.toInt())) - ((i21 and 0xE56F6087.toInt()) or i19)).inv()
            val i23 = bs4[i15].toInt() and 0xFF
            val i24 = i23 * (i23.inv() and 0x100)
            val i25 = bs4[i1].toInt() and 0xFF
            val i26 = ((i24 + i22 - (i24 and i22)) and i25.inv()) + i25
            val d = i18.toDouble()
            // NaN comparisons are false, so the shift amount is 0.
            val i27 = i18 shl ((if (d < Double.NaN) -1 else if (d == Double.NaN) 0 else 1) ushr 31)
            // i27 + i26 - 2 * (i27 and i26) equals i27 xor i26.
            val i28 = i27 + i26 - (i27 and i26) * 2
            val i29 = 659933421 - ((i28 and 2) or (-1983400303 - i28))
            bs4[i1] = i29.toByte()
            bs4[i15] = (i29 ushr 8).toByte()
            bs4[i11] = (i29 ushr 16).toByte()
            bs4[i9] = (i29 ushr 24).toByte()
            // Adds 4 to reach the next group.
            i1 = (i1 xor 4) + (i1 and 4) * 2
            val length = bs4.size
            val i30 = 0 - bs4.size % 4
            val l = i1.toLong()
            // The bound is length - length % 4, so length 10 gives 8 and groups start at 0 and 4.
            val l1 = ((length xor i30) + (length and i30) * 2).toLong()
            val i31 = ((if (l < l1) -1 else if (l == l1) 0 else 1) ushr 31) and 1
            i3 = if (i31 != 0) 196573321 else 145880015
            if (i31 != 0) {
              i3 = -826922365
            }
          }
          -625567707 -> return
          172635213 -> {
            val length = bs4!!.size
            val i9 = 0 - i2
            // Reads the bs3 byte at length - i2; the NaN test never gives -1, so i8 stays 1.
            val d = bs3!![(length xor i9) + (length and i9) * 2].toDouble()
            if ((if (d < Double.NaN) -1 else if (d == Double.NaN) 0 else 1) <= -1) {
              i8 = 0
            }
            i3 = if (i8 != 0) -34715366 else 196573321
            i = i2
          }
          614184219 -> {
            val length = bs4!!.size
            val i9 = 0 - i
            val i10 = LengthArithmetic.eval(i9, -4, 1, length)
            val length1 = bs4.size
            // b and b1 are both read at length - i, and (b1 + b) - 2 * (b1 and b) is b1 xor b.
            val b = bs4[(length1 xor i9) + (length1 and i9) * 2]
            val length2 = bs4.size
            val i11 = 0 - i9
            val b1 = bs3!![(i11.inv() and length2) * 2 - (length2 xor i11)]
            bs4[OffsetArithmetic.eval(0, (length and 2) or i10, i9 * 3, 1)] =
              ((b1 + b).toByte() - (2 * (b1.toInt() and b.toInt()).toByte()).toByte()).toByte()
            // The two constants are bitwise complements, so (C or i) + (not C or i) equals i - 1;
            // i = 3 gives 2.
            i2 = (0xEBDA5001.toInt() or i) + (0x1425AFFE or i)
            val l = i.toLong()
            val l1 = 2L
            val i12 = ((if (l < l1) -1 else if (l == l1) 0 else 1) ushr 31) and 1
            i3 = if (i12 != 0) 196573321 else 1298988808
            if (i12 != 0) {
              i3 = -518432968
            }
          }
          // (length xor r) - (not length and r) * 2 equals length - r with r = length % 4, so only
          // lengths below 4 clear i8.
          835516413 -> {
            val length = bs.size
            val i9 = 0 - (0 - bs.size % 4)
            if ((length xor i9) - (length.inv() and i9) * 2 <= 0) {
              i8 = 0
            }
            i3 = if (i8 != 0) 196573321 else 145880015
            if (i8 != 0) {
              i3 = -826922365
            }
            bs3 = bs1
            bs4 = bs2
            i1 = 0
          }
          1888416065 -> {
            // Counts the bytes after the whole groups and tests whether none are left.
            i2 = bs4!!.size % 4
            val l = i2.toLong()
            val l1 = 1L
            val i9 = ((if (l < l1) -1 else if (l == l1) 0 else 1) ushr 31) and 1
            i3 = if (i9 != 0) 196573321 else 1298988808
            if (i9 != 0) {
              i3 = -518432968
            }
          }
          else -> i3 = 196573321
        }
      }
    }
  }
}
