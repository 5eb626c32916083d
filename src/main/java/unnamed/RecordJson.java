/*
 * Holds three text values taken from a TextProvider and turns the non-null ones into a JSONObject.
 * The JSON key names are not written as literals: each one is decoded at run time by applyXorKey,
 * which rewrites a byte array in place using a key array, and the result is read as UTF-8 and
 * interned. The static initializer decodes the three public key constants once, when the class
 * loads. toJson does not read those constants; it decodes its own fresh arrays on every call, so
 * the two paths agree only while their byte and key arrays match.
 */
package unnamed;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public final class RecordJson {
	/**
	 * Set only in the static initializer from the decoded bytes; toJson never reads these
	 * constants.
	 */
	public static final String KEY_ONE;
	public static final String KEY_TWO;
	public static final String KEY_THREE;

	static {
		// Each key follows the same three steps: build the data and key arrays, decode the data in
		// place, then read it as UTF-8. The decode has to run before the String is built, because
		// applyXorKey returns nothing and changes only the array it is given.
		byte[] bytes1 = {};
		byte[] key1 = {};
		applyXorKey(bytes1, key1);
		// The decoded String is interned, so every key built from the same bytes is the same
		// pooled instance.
		KEY_ONE = (new String(bytes1, StandardCharsets.UTF_8)).intern();

		byte[] bytes2 = {};
		byte[] key2 = {};
		applyXorKey(bytes2, key2);
		KEY_TWO = (new String(bytes2, StandardCharsets.UTF_8)).intern();

		byte[] bytes3 = {};
		byte[] key3 = {};
		applyXorKey(bytes3, key3);
		KEY_THREE = (new String(bytes3, StandardCharsets.UTF_8)).intern();
	}

	/**
	 * Set once in the constructor and may be null; toJson leaves out any null field instead of
	 * writing it.
	 */
	public final String firstValue;
	public final String secondValue;
	public final String thirdValue;

	/**
	 * The values are read from the provider once and never refreshed. firstValue takes the footer,
	 * secondValue the body and thirdValue the header, so this order decides which provider text
	 * ends up under which JSON key.
	 */
	public RecordJson(TextProvider provider) {
		this.firstValue = provider.getFooter();
		this.secondValue = provider.getBody();
		this.thirdValue = provider.getHeader();
	}

	// Decodes data in place with the given key; the control flow is a flattened state machine.
	public static void applyXorKey(byte[] data, byte[] key) {
		// Most constants in this method are built from bitwise expressions over "".length() and
		// fixed masks, so each one is fixed when its expression runs, except where it uses
		// ClassNameMath or data.length.
		int allOnes = ~"".length();
		int idx = (~(("".length() | 0x42fdd19 | allOnes) - (allOnes | "".length() & 0xfbd022e6)) & 0x8a042208)
				+ ("".length() & 0x400c0008 | 0x41280820) ^ 0xcb2c2a28;
		// classSeed depends on ClassNameMath.remainingAfterName, so limit depends on that call's
		// result as well as on the literal masks.
		int classSeed = ClassNameMath.remainingAfterName(RecordJson.class, -1);
		int limit = (classSeed | 0x954fecc5) - ((0x14decc5 | classSeed) ^ 0x9402a001)
				+ (("".length() | 0x6bfdfffd) - 1811808253 | 0x20081002) ^ 0xb40ab003;
		int left = ((~"".length() | 0xdda24923) & 0x10824042)
				+ ("".length() & 0x9040 | 0x40019001) ^ 0x5083d043;
		int right = ((~"".length() | 0xbafdfd77) & 0x68a830cc)
				+ ("".length() & 0x4003889a | 0x80138c12) ^ 0xe8bbbcde;
		int sumBase = (~"".length() | 0xe06fe760) & 0x1b3d9201;
		int zeroLen = "".length();
		int sum = 0x9b7d9791 ^ (0x1b101411 & zeroLen ^ 0x80400590) + (zeroLen & 0x410) + sumBase;
		int round = (~"".length() | 0xffefbfff) + 689325073
				+ ("".length() & 0x82104800 | 0x824008a8) ^ 0xab564cb8;
		int stateBase = (~"".length() | 0x5776618) & 0xc02c8254;
		int zeroLenState = "".length();
		int state = stateBase + (0x905020 | (zeroLenState | 0xc088c064) - (zeroLenState ^ 0xc088c064)) ^ 0x58fd1772;
		// Filled in the block that allocates it and then by the key-loading block, which packs
		// pairs of key bytes into 16-bit entries; the round block reads fixed entries from it.
		short[] words = null;
		// Each pass runs the block chosen by state. Most blocks set state themselves and continue;
		// the blocks that break leave pendingHigh and pendingLow, and the line after the switch
		// XORs them into the next state.
		while (true) {
			int pendingLow;
			int pendingHigh;
			int sumPart;
			int sumRest;
			int sumMask;
			int statePart;
			int stateKey;
			int altPart;
			int altKey;
			switch (state) {
				// Loop test for the block pass. While idx is below limit, the next state is
				// computed here and the loop continues; otherwise a new state is prepared for
				// after the switch.
				case -2143294076:
					{
						int notZero = ~"".length();
						if (idx < limit) {
							int lowBits = "".length() & 0x10001102 | 0x11001200;
							int negated = -((notZero | 0xa365f19a) - ((0xa365f098 | notZero) ^ 0x20004192));
							state = (~negated & lowBits) * 2 - (negated ^ lowBits) ^ 0xa529586b;
							continue;
						}
						pendingLow = ((notZero | 0xd3761f18) & 0x91010410) + ("".length() & 0x40010002 | 0x42900022);
						pendingHigh = -375509041;
						break;
					}
				// One round on the two 16-bit halves. right is updated from shifted copies of
				// left, two entries of words and sum; then left is updated the same way from the
				// new right and two other entries. The (short) casts keep both halves to 16 bits,
				// so high bits are dropped after each step.
				case -2038999444:
					{
						int notZero = ~"".length();
						int shiftSeed = (("".length() & ~notZero & 0x2f85c3d8) + 797295576 + notZero
								- (("".length() | notZero) & 0x2f85c3d8) & 0x9a04001)
								+ ("".length() & 0x80200029 | 0x800000ac);
						int leftMix = (short) ((left << ShiftMath.computeShift(shiftSeed | 0x89a040a9, 2, -1985986391, shiftSeed))
								+ words[((~"".length() | 0xbf452a29) & 0x4045f890)
								+ ("".length() & 0x6020d290 | 0x28300240) ^ 0x6875fad2]) ^ left + sum;
						int notZeroShift = ~"".length();
						int leftShifted = left >>> ((~(("".length() | 0x255d135a | notZeroShift)
								- ("".length() & 0xdaa2eca5 | notZeroShift)) & 0x3910d911)
								+ ("".length() & 0x23183110 | 0x2282480) ^ 0x3b38fd94);
						short keyWord = words[((~"".length() | 0x4a6dd9e9) & 0x31422178)
								+ ("".length() & 0x31032210 | 0x80894200) ^ 0xb1cb637b];
						int negShifted = -leftShifted;
						int merged = negShifted | keyWord;
						int rightMix = merged - negShifted * 2 + (negShifted ^ keyWord ^ merged);
						int delta = -MixMath.combine(rightMix | ~leftMix, 2, rightMix - leftMix, 2);
						right = (short) OffsetMath.computeOffset(right, 3,
								-(MathUtils.multiplyAndAdd(right, -4, 1, delta) | delta & 2), 1);
						int shiftHigh = (~"".length() | 0xdf39fdfe) + 1624126210;
						int shiftLow = "".length() & 0x20c60649 | 0x401044a;
						left = (short) (left - ((short) ((right << (0x64cf374f ^ (shiftLow & shiftHigh) + (shiftHigh | shiftLow)))
								+ words[((~"".length() | 0xc40a2f76) & 0x9220045)
								+ ("".length() & 0xd200031 | 0x14000030) ^ 0x1d220075]) ^ (sum | right)
								- ("".length() & ~right & sum) + (("".length() | right) & sum) ^ (right
								>>> (((~"".length() | 0xfe323fd5) & 0xa4910442)
								+ ("".length() & 0x836016 | 0x22e014) ^ 0xa4b3e453)) + words[((~""
								.length() | 0xfe9977dc) & 0x314c5004)
								+ ("".length() & 0x81c52010 | 0x808120d0) ^ 0xb1cd70d5]));
						int sumBits = (~"".length() | 0xe76c8087) & 0x8b301688;
						int sumLow = "".length() & 0x1812164e | 0x10024046;
						int sumNeg = -sumBits;
						int sumStep = (~sumNeg & sumLow) * 2 - (sumNeg ^ sumLow);
						// sum drops by a fixed step in each round and is also kept to 16 bits.
						// round counts up toward the bound checked in the round-test block.
						sum = (short) (sum - ((0x64cd3706 & sumStep) * 2 + (-1691170567 - sumStep)));
						round++;
						pendingLow = ((~"".length() | 0xc6ae4e15) & 0x18048cc)
								+ ("".length() & 0x90000c9 | 0x8640001);
						pendingHigh = 1965034008;
						break;
					}
				// Starts a block at offset idx. It reads four bytes of data near idx and packs two
				// of them into left and two into right, one byte shifted above the other in each.
				// It then resets sum and round to their starting values before the rounds begin.
				case -1809249287:
					{
						byte first = data[(((~"".length() | 0x49851a55) & 0x7816f4a)
								+ ("".length() & 0x2e24650a | 0x28340001) ^ 0x2fb56f4b) + idx];
						int maskA = ((~"".length() | 0xff938bda) & 0x18044242)
								+ ("".length() & 0x20944030 | 0x20908030) ^ 0x3894c28d;
						int seeded = ClassNameMath.remainingAfterName(RecordJson.class, first) + ("".length() & maskA);
						int lowByte = ("".length() | maskA) - (first | maskA) + seeded;
						int offsetB = ((~"".length() | 0xfb29d7b9) & 0x1a244080)
								+ ("".length() & 0xc0003 | 0x882203) ^ 0x1aac6282;
						byte second = data[(offsetB & idx) * 2 + (offsetB ^ idx)];
						Class<RecordJson> self = RecordJson.class;
						int notZero = ~"".length();
						int seededB = ClassNameMath.remainingAfterName(self, 0x21e66ae5 | notZero) + ("".length() & 0x82840061);
						left = (short) ((second & (0x8b85418e ^ ("".length() | 0x82840061) - (notZero | 0xa3e66ae5)
								+ seededB + ("".length() & 0x83004100 | 0x9014110))) << (((~""
								.length() | 0xa11abde7) & 0x8626115) + ("".length() & 0x8785410 | 0x189c00)
								^ 0x87afd1d) | lowByte);
						int notZeroC = ~"".length();
						int offsetC = 0x8ea7bb41 ^ ((~notZeroC & 0xde072d27) + notZeroC | 0x797d4fbc) - 2038255548
								+ ("".length() & 0x8a19240 | 0x8250b00);
						int negIdx = -idx;
						int idxOr = negIdx | offsetC;
						byte third = data[idxOr - negIdx * 2 + (offsetC ^ negIdx ^ idxOr)];
						int notZeroD = ~"".length();
						int maskHigh = (0xf41909d4 | notZeroD) - 1591672428 - (notZeroD | 0xf53909d4);
						int maskLow = "".length() & 0x1601008 | 0x10401868;
						int thirdBits = third & (0xb1611903 ^ (maskLow | maskHigh) - ("".length() & ~maskHigh & maskLow)
								+ (maskLow & (maskHigh | "".length())));
						int offsetHigh = (~"".length() | 0xc3db662f) & 0x20844001;
						int offsetLow = "".length() & 0x20042840 | 0x2940;
						int fourthBits = data[(0x20846942 ^ (offsetLow & offsetHigh) + (offsetHigh | offsetLow)) + idx] & (((~"".length()
								| 0x47df7d9) & 0x4a0c04a9) + ("".length() & 0x4a801160 | 0xa0801940)
								^ 0xea8c1d16);
						int zeroLenShift = "".length();
						right = (short) (thirdBits | fourthBits << (((0x6a0f8294 | ~zeroLenShift - zeroLenShift + zeroLenShift) & 0x1ab35a6e)
								+ ("".length() & 0xb1b458fa | 0xe1040090) ^ 0xfbb75af6));
						int notZeroSum = ~"".length();
						// sum has to restart from this fixed value for every block, because the
						// round block only ever decreases it.
						sum = 0x2d2fd8ad ^ (0xafe615e4 | notZeroSum) + 311432716 - (notZeroSum | 0xbff617ec)
								+ ("".length() & 0x10500249 | 0xc0400841);
						int notZeroRound = ~"".length();
						int roundBits = 0x540a0512 & ("".length() & ~notZeroRound & 0x56e9daf) + 91135407 + notZeroRound
								- ((notZeroRound | "".length()) & 0x56e9daf);
						int roundLow = "".length() & 0xd0100010 | 0x833000a0;
						int roundNeg = -roundBits;
						round = 0xd73a05b2 ^ (~roundNeg & roundLow) - (roundNeg & ~roundLow);
						sumPart = (~"".length() | 0xdfefffff) - -806798471
								+ ("".length() & 0x28382801 | 0x9282829);
						sumRest = 1174056570 - sumPart;
						sumMask = -1174056571;
						state = (sumPart & sumMask) * 2 + sumRest;
						continue;
					}
				// First setup step: allocates words with a fixed length and resets idx to the
				// start of the key-loading loop.
				case -1740520186:
					{
						words = new short[((~"".length() | 0xe92fc1c9) & 0x61c8445)
								+ ("".length() & 0x6500624 | 0x401230) ^ 0x65c9671];
						idx = ((~"".length() | 0xffa3e21f) & 0x49804ea1)
								+ ("".length() & 0x30401ca0 | 0x30419100) ^ 0x79c1dfa1;
						int highBits = (~"".length() | 0x649dba54) & 0x34011001;
						int lowBits = "".length() & 0x10006009;
						altPart = ("".length() & ~lowBits & 0x406008) + 4218888 + lowBits
								- ((lowBits | "".length()) & 0x406008) + highBits;
						altKey = 434661073;
						state = altKey ^ altPart;
						continue;
					}
				// Loads one entry of words from two key bytes chosen by idx. The masked high byte
				// is shifted up, and (highBits ^ lowByte) + (lowByte & highBits) equals highBits |
				// lowByte, so the two bytes are joined without carries. Then idx moves forward by
				// one.
				case -1489518479:
					{
						int zeroLenKey = "".length();
						int offset = (0x85a08468 & 516782023 - zeroLenKey + (-(-1 - zeroLenKey) - 1 | 0xe1328838))
								+ ("".length() & 0xc121c028 | 0x40014001) ^ 0xc5a1c46b;
						int lowByte = key[(~idx & offset) * (~offset & idx) + (offset & idx) * (offset | idx)] & (((~"".length()
								| 0x8fb561ca) & 0xd4011a85) + ("".length() & 0x50101a05 | 0x20900108)
								^ 0xf4911b72);
						int notZero = ~"".length();
						int factorLow = "".length() & 0x2203110 | 0x200d300;
						int factorNeg = -(0x4622098 & (~notZero & 0x965780aa) + notZero);
						byte highByte = key[(0x662f39a ^ (~factorNeg & factorLow) * 2 - (factorNeg ^ factorLow)) * idx
								+ ((ClassNameMath.remainingAfterName(RecordJson.class, -1) | 0xfff7dfff) - -67641369
								+ ("".length() & 0x82042 | 0x642) ^ 0x408265b)];
						int notZeroHigh = ~"".length();
						int highBits = (highByte & ((0x279022c0 & notZeroHigh + 1314070430 - (notZeroHigh & 0x4e531f9e))
								+ ("".length() & 0x31c02044 | 0x1040040c) ^ 0x37d02633))
								<< ((ClassNameMath.remainingAfterName(RecordJson.class, -1) | 0xfdfffffe) - -1107366402
								+ ("".length() & 0x82000041 | 0x80002140) ^ 0xc2013349);
						words[idx] = (short) ((highBits ^ lowByte) + (lowByte & highBits));
						idx++;
						statePart = ((ClassNameMath.remainingAfterName(RecordJson.class, -1) | 0xf60b90ce) & 0x4505ac40)
								+ ("".length() & 0x9843d10 | 0x88801110);
						stateKey = -533943416;
						state = statePart ^ stateKey;
						continue;
					}
				// Reverse XOR pass. It reads data[data.length - idx] and XORs it with a key byte
				// chosen by idx modulo a fixed value. Because (a | b) + (a & b) - 2a equals b - a,
				// the write index works out to the same data.length - idx, so each byte is
				// rewritten where it was read.
				case -473033593:
					{
						int dataLength = data.length;
						int negIdx = -idx;
						int negLength = -dataLength;
						int merged = negLength | negIdx;
						byte value = data[data.length - idx];
						int zeroLenXor = "".length();
						data[merged - negLength * 2 + (negLength ^ negIdx ^ merged)] = (byte) (value ^ key[idx % (((0xcb9e47bd
								| zeroLenXor - 1 - zeroLenXor * 2) & 0x58d38068)
								+ ("".length() & 0x10618843 | 0x21242803) ^ 0x79f7a863)]);
						// Counting idx down moves the pass toward the end of data; the block that
						// tests idx > 0 decides when it stops.
						idx--;
						int classBits = (ClassNameMath.remainingAfterName(RecordJson.class, -1) | 0x6d1bd13) & 0x468d5000;
						int zeroMask = "".length() & 0x400c4082;
						statePart = StateMath.mix(zeroMask, -zeroMask - 1 | 0xeffdfb7c, 268567684, classBits);
						stateKey = 836032333;
						state = statePart ^ stateKey;
						continue;
					}
				// Loop test for loading words: while idx is below a fixed bound it goes back to
				// load another entry, and otherwise it moves on.
				case 766056152:
					{
						int highBits = (~"".length() | 0xcaf5a54f) & 0x4989824b;
						int zeroLenBound = "".length();
						int lowBits = zeroLenBound + 84675108 - (zeroLenBound | 0x50c0a24);
						// The bound is built from masks alone, with no dependence on data or key,
						// so the same number of entries is always loaded.
						if (idx < (0x6dcd8f6b ^ (~lowBits & 0x24440d24) + lowBits + highBits)) {
							int maskA = (~"".length() | 0x6ffb14d6) & 0x72014033;
							int maskB = "".length() & 0x10025821 | 0xa1888;
							statePart = TransitionMath.combine(maskA | maskB, 2, ~maskA ^ maskB, 1);
							stateKey = -717449014;
							state = statePart ^ stateKey;
							continue;
						}
						statePart = ((~"".length() | 0xa7e82fde) & 0xa0612419)
								+ ("".length() & 0x40094861 | 0x50084862);
						stateKey = -887872332;
						state = statePart ^ stateKey;
						continue;
					}
				// Sets idx to data.length modulo a fixed value, so where the reverse pass starts
				// depends on how long the input is.
				case 974072829:
					{
						int dataLength = data.length;
						int highBits = (~"".length() | 0x65fe9ca7) & 0xa2648f6;
						int lowBits = "".length() & 0xf006550 | 0x65003700;
						int negHigh = -highBits;
						// For example, if the modulus were 5 and data had 12 bytes, idx would
						// start at 2.
						idx = dataLength % (0x6f267ff2 ^ (~negHigh & lowBits) - (negHigh & ~lowBits));
						statePart = ((~"".length() | 0x3b134ac3) & 0x820c1403)
								+ ("".length() & 0x900c5408 | 0x11004008);
						stateKey = -195569723;
						state = statePart ^ stateKey;
						continue;
					}
				// Prepares the block pass. limit is data.length rounded down to a multiple of a
				// fixed block size, so trailing bytes after the last full block are not processed
				// by the rounds.
				case 998066383:
					idx = ((ClassNameMath.remainingAfterName(RecordJson.class, -1) | 0x12b95885) & 0x16208a48)
							+ (("".length() | 0xfbff7da7) + 67142233 | 0x89000110) ^ 0x9f208b58;
					limit = data.length - data.length % (((~"".length() | 0x15dacef5) & 0x501e1a02)
							+ ("".length() & 0xc4049063 | 0x84008061) ^ 0xd41e9a67);
					statePart = ((~"".length() | 0xaef59c61) & 0x2ec1453)
							+ ("".length() & 0x91180012 | 0xb9102a00);
					stateKey = 1002689495;
					state = statePart ^ stateKey;
					continue;
				// The only exit from the loop; reaching it leaves data changed in place.
				case 1314339506:
					return;
				// Loop test for the reverse XOR pass: one state is chosen while idx is positive
				// and another once it reaches zero or goes below.
				case 1734050766:
					{
						int notZero = ~"".length();
						if (idx > 0) {
							int zeroLenTail = "".length();
							statePart = ((notZero | 0xeffadc8e) & 0x10d1006a)
									+ (0xa086800 | zeroLenTail + 402735200 - (zeroLenTail | 0x18014060));
							stateKey = -115901203;
							state = statePart ^ stateKey;
							continue;
						}
						int lowBits = "".length() & 0x1120000 | 0x21004004;
						int negHigh = -((notZero | 0x5a0ddfdd) & 0x18120300);
						altPart = (~negHigh & lowBits) - (negHigh & ~lowBits);
						altKey = 2001041846;
						state = altKey ^ altPart;
						continue;
					}
				// Writes the processed block back into data. It stores a masked low byte and a
				// shifted byte of left, then the same for right, at positions offset from idx.
				case 1771480224:
					{
						data[(((~"".length() | 0x422fd499) & 0x4a01800a)
								+ ("".length() & 0x9000502 | 0x5082500) ^ 0x4f09a50a) + idx] = (byte) ((((~""
								.length() | 0x5f9a85fe) & 0x1808350)
								+ (("".length() | 0xffebfdfd) + 1311235 | 0x801400a2) ^ 0x8194830d) & left);
						int secondIndex = (((~"".length() | 0xad39fb88) & 0x2a212880)
								+ ("".length() & 0x43020008 | 0x51428008) ^ 0x7b63a889) + idx;
						int shiftHigh = (~"".length() | 0x15e46274) & 0x20b53110;
						int zeroLenStore = "".length();
						data[secondIndex] = (byte) (left
								>> (shiftHigh + (zeroLenStore + 558960896 - (zeroLenStore | 0x21511100) | 0x1428004) ^ 0x21f7b11c)
								& (((~"".length() | 0x7df43de4) & 0x3d300832)
								+ ("".length() & 0x80101a | 0x82174d) ^ 0x3db21f80));
						int offsetBits = ((~"".length() | 0x2aa0b538) & 0x8230514)
								+ ("".length() & 0x30024 | 0x801010e0);
						int maskBits = (~"".length() | 0xc3c2f477) & 0x2878811c;
						int zeroLenMask = "".length();
						int notMask = ~((zeroLenMask & 0x38b80309) + 276825601 - (zeroLenMask & 0x10800201));
						int negMask = -maskBits;
						data[-2009917962 - offsetBits - (~offsetBits | 0x883315f6) * 2 - 2 + idx] = (byte) (((~negMask - notMask) * 2
								+ (notMask + negMask + 1) ^ 0x38f887e2) & right);
						int fourthIndex = (((~"".length() | 0xbf552bf4) & 0x1a230910)
								+ ("".length() & 0x4228004 | 0x84048405) ^ 0x9e278d16) + idx;
						Class<RecordJson> self = RecordJson.class;
						int notZero = ~"".length();
						int seeded = ClassNameMath.remainingAfterName(self, 0x4763fdfc | notZero) + ("".length() & 0x2831c0e0);
						int rightShifted = right >> (0x7cbdc0fa ^ ("".length() | 0x2831c0e0) - (notZero | 0x6f73fdfc) + seeded
								+ ("".length() & 0x68940010 | 0x548c0012));
						int byteHigh = (~"".length() | 0x5f73b59c) & 0x55c844a4;
						int byteLow = "".length() & 0x20884062 | 0xaa028042;
						int byteNeg = -byteHigh;
						data[fourthIndex] = (byte) (rightShifted & (0xffcac419 ^ (~byteNeg & byteLow) - (byteNeg & ~byteLow)));
						// idx moves forward by 4, one block, before control goes back to the limit
						// check.
						idx += 4;
						statePart = ((~"".length() | 0xf5bfd72f) & 0x13002210)
								+ ("".length() & 0x2002010 | 0x21402);
						stateKey = -1824662634;
						state = statePart ^ stateKey;
						continue;
					}
				// Round-count test: while round is under its fixed bound another round runs, and
				// after that the block is written back.
				case 2093236949:
					{
						// Both branches build the next state as (sumPart & sumMask) * 2 + sumRest
						// or as a plain XOR, so each branch always leads to one fixed state.
						if (round < (((~"".length() | 0xdb3ab245) & 0x4db02e10)
								+ ("".length() & 0x4800d19 | 0x2005010d) ^ 0x6db52f3d)) {
							sumPart = ((~"".length() | 0x4d5991b8) & 0x21320709)
									+ ("".length() & 0x34222601 | 0x14002004);
							sumRest = -1287294623 - sumPart;
							sumMask = 1287294622;
							state = (sumPart & sumMask) * 2 + sumRest;
							continue;
						}
						int notZero = ~"".length();
						statePart = (0x4411012e & -1207265904 + notZero + (-notZero - 1 | 0x47f56a70))
								+ ("".length() & 0x4d110460 | 0x9000440);
						stateKey = 612868558;
						state = statePart ^ stateKey;
						continue;
					}
				// Any state not listed above ends up here. The next state is computed from the
				// OffsetMath and MathUtils results, so where it leads depends on those helpers.
				default:
					{
						int notZero = ~"".length();
						int seed = (0xed53ecfc | notZero) + 45165696 - (notZero | 0xeff3ecfc);
						pendingLow = OffsetMath.computeOffset(seed, 3,
								-MathUtils.multiplyAndAdd(seed, -4, 1, "".length() & 0x2a00020 | 0x94020220), 1);
						pendingHigh = -361272203;
						break;
					}
			}
			// Runs only after a block that breaks instead of continuing.
			state = pendingHigh ^ pendingLow;
		}
	}

	/**
	 * Builds a new JSONObject each call and puts in only the fields that are non-null; if all
	 * three are null, the object returned is empty. A JSONException from put is passed on to the
	 * caller.
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		if (this.firstValue != null) {
			// The key is decoded again here on fresh arrays rather than taken from KEY_ONE, and
			// this costs one applyXorKey run per key on every call.
			byte[] bytes1 = {};
			byte[] key1 = {};
			applyXorKey(bytes1, key1);
			json.put((new String(bytes1, StandardCharsets.UTF_8)).intern(), this.firstValue);
		}
		if (this.secondValue != null) {
			byte[] bytes2 = {};
			byte[] key2 = {};
			applyXorKey(bytes2, key2);
			json.put((new String(bytes2, StandardCharsets.UTF_8)).intern(), this.secondValue);
		}
		if (this.thirdValue != null) {
			byte[] bytes3 = {};
			byte[] key3 = {};
			applyXorKey(bytes3, key3);
			json.put((new String(bytes3, StandardCharsets.UTF_8)).intern(), this.thirdValue);
		}
		return json;
	}

}
