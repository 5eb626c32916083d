package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Debug;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class AntiDebugChecker extends BaseAuthTask {

    public AntiDebugChecker(SecurityReporter reporter, PreferenceStore preferenceStore, ScanStateHolder stateHolder) {
        super(reporter, preferenceStore, stateHolder);
    }

    public final boolean hasTracerStatus() {
        byte[] decoded = new byte[0];
        decodeBuffer(decoded, new byte[0]);
        String status = new String(decoded, StandardCharsets.UTF_8).intern();

        try {
            byte[] decoded2 = new byte[0];
            decodeBuffer(decoded2, new byte[0]);
            String path = new String(decoded2, StandardCharsets.UTF_8).intern();

            FileInputStream fstream = new FileInputStream(path);
            InputStreamReader inputStreamReader = new InputStreamReader(fstream);
            try (BufferedReader reader = new BufferedReader(inputStreamReader, 1000)) {
                String line;
                do {
                    line = reader.readLine();
                    if (line == null) {
                        return false;
                    }
                } while (line.length() <= status.length() || !line.substring(0, status.length()).equalsIgnoreCase(status));

                int status2 = Integer.decode(line.substring(status.length() + 1).trim()).intValue();

                if (status2 > 0) {
                    byte[] decoded3 = new byte[0];
                    decodeBuffer(decoded3, new byte[0]);
                    saveValue(new String(decoded3, StandardCharsets.UTF_8).intern());
                    return true;
                }
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    @Override
    public void performChecks(Context context) {
        checkAndReport(context);
    }

    public final boolean isEmulator() {
        return false;
    }

    public final boolean isDebuggable(Context context) {
        if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            byte[] decoded = new byte[0];
            decodeBuffer(decoded, new byte[0]);
            saveValue(new String(decoded, StandardCharsets.UTF_8).intern());
            return true;
        }
        return false;
    }

    public final boolean isDebuggerAttached() {
        if (Debug.isDebuggerConnected()) {
            byte[] decoded = new byte[0];
            decodeBuffer(decoded, new byte[0]);
            saveValue(new String(decoded, StandardCharsets.UTF_8).intern());
            return true;
        }
        return false;
    }

    public void checkAndReport(Context context) {
        super.handleResult(resolveFlags(() -> {
            boolean debuggerAttached = isDebuggerAttached();
            boolean debugDetected = isDebuggable(context) | debuggerAttached;
            boolean tracerDetected = hasTracerStatus();
            return new CheckFlags(!debugDetected, !tracerDetected, true);
        }));
    }

    @Override
    public boolean isAvailable() {
        return checkFlag(ConfigProvider.getInstance().isDebugEnabled());
    }

    @Override
    public boolean supportsFallback() {
        return true;
    }

    // Transforms the given buffer in place using the key bytes.
    public static void decodeBuffer(byte[] encoded, byte[] state) {
        byte[] data = encoded;
        byte[] keyData = null;
        int key = -1003175592;
        int extra = 0;
        int idx = 0;
        int cnt = 0;
        byte[] out = null;
        while (true) {
            int w1 = (key & 0x1000000) * (key | 0x1000000) + (key & 0xfeffffff) * (~key & 0x1000000);
            int shifted = key >>> 8;
            int blend = ~((~shifted | 0xbeb383ec | w1) - (shifted & 0xbeb383ec | w1));
            int delta = -1171264002 - (blend & 2 | -130029571 - blend);
            switch (0xbdd888e4 ^ ~delta + (delta | 1) * 2) {

                case -1922532006: {
                    int length = out.length;
                    int negExtra = 0 - extra;
                    double dbl = keyData[SlotCalc.compute(0, length & 2 | LinearMath.evaluate(negExtra, -4, 1, length),
                            negExtra * 3, 1)];
                    key = ((dbl < Double.NaN ? -1 : dbl == Double.NaN ? 0 : 1) <= -1 ? 0 : 1) != 0 ? 935800592
                            : -1671996003;
                    idx = extra;
                    continue;
                }

                case -1486048729: {
                    int length = encoded.length;
                    int neg = 0 - (0 - encoded.length % 4);
                    int hasBlocks;
                    if ((length & ~neg) - (~length & neg) <= 0) {
                        hasBlocks = 0;
                    } else {
                        hasBlocks = 1;
                    }
                    key = hasBlocks != 0 ? -1515449616 : 935800592;
                    if (hasBlocks == 0) {
                        key = -10521562;
                    }
                    keyData = state;
                    out = data;
                    cnt = 0;
                    continue;
                }

                case -497756741: {
                    int length = out.length;
                    int negIdx = 0 - idx;
                    int pos = (length | negIdx) * 2 - (length ^ negIdx);
                    byte current = keyData[pos];
                    int length2 = out.length;
                    byte other = keyData[(negIdx | length2) - (0x45569591 & ~negIdx & length2) + ((negIdx | 0x45569591) & length2)];
                    keyData[pos] = (byte) ((byte) ((byte) (other ^ ~current) + (byte) ((byte) 2 * (byte) (other | current))) + (byte) 1);
                    break;
                }

                case 256719606: {
                    int pos3 = cnt - 1 - (cnt | 0xfffffffc);
                    byte keyHigh = keyData[pos3];
                    int keyHighWord = (keyHigh & 0x1000000) * (keyHigh | 0x1000000) + (keyHigh & 0xfeffffff) * (~keyHigh & 0x1000000);
                    int cntPlusTwo = cnt + 2;
                    int pos2 = cntPlusTwo - (cnt & 2);
                    int keyMid2 = keyData[pos2] & 0xff;
                    int keyMid2Word = keyMid2 * (~keyMid2 & 0x10000);
                    int keyUpper = BitMerge.merge(keyMid2Word, keyHighWord, 1, -1 - keyMid2Word | -1 - keyHighWord);
                    int pos1 = cntPlusTwo + (-1 - cnt | 0xfffffffe);
                    int keyMid1 = keyData[pos1] & 0xff;
                    int keyMid1Word = keyMid1 * (~keyMid1 & 0x100);
                    int keyPartial = keyMid1Word - 1 - (~keyUpper | keyMid1Word);
                    int keyLow = keyData[cnt] & 0xff;
                    int keyWord = ~((keyLow | (~keyPartial | 0xd2faa664)) - (keyPartial & 0xd2faa664 | keyLow));
                    byte dataHigh = out[pos3];
                    int dataHighWord = (dataHigh & 0x1000000) * (dataHigh | 0x1000000) + (0xfeffffff & dataHigh) * (~dataHigh & 0x1000000);
                    int dataMid2 = out[pos2] & 0xff;
                    int dataMid1 = out[pos1] & 0xff;
                    int dataMid1Word = dataMid1 * (~dataMid1 & 0x100);
                    int dataLow = out[cnt] & 0xff;
                    int dataMid2Word = dataMid2 * (~dataMid2 & 0x10000);
                    double keyValue = keyWord;
                    int shiftedKey = keyWord << ((keyValue < Double.NaN ? -1 : keyValue == Double.NaN ? 0 : 1) >>> 31);
                    int step1 = -659933419 - (dataHighWord & 2 | 1983400305 - dataHighWord);
                    int step2 = (step1 ^ ~dataMid2Word) + (step1 | dataMid2Word) * 2 + 1;
                    int step3 = (step2 ^ dataLow) + (step2 & dataLow) * 2;
                    int dataWord = (step3 | dataMid1Word) - (0x8249843b & ~dataMid1Word & step3) + ((dataMid1Word | 0x8249843b) & step3);
                    int modified = WordSum.sum(shiftedKey | dataWord, 2, shiftedKey, dataWord);
                    out[cnt] = (byte) modified;
                    out[pos1] = (byte) (modified >>> 8);
                    out[pos2] = (byte) (modified >>> 16);
                    out[pos3] = (byte) (modified >>> 24);
                    cnt = (cnt ^ 4) + (cnt & 4) * 2;
                    int length = out.length;
                    int negRemainder = 0 - out.length % 4;
                    long position = cnt;
                    long limit = (length | negRemainder) * 2 - (length ^ negRemainder);
                    int more = (position < limit ? -1 : position == limit ? 0 : 1) >>> 31 & 1;
                    if (more != 0) {
                        key = -1515449616;
                    } else {
                        key = 935800592;
                    }
                    if (more != 0) {
                        continue;
                    }
                    key = -10521562;
                    continue;
                }

                case 1429728656: {
                    extra = out.length % 4;
                    long remaining = extra;
                    long one = 1;
                    int none = (remaining < one ? -1 : remaining == one ? 0 : 1) >>> 31 & 1;
                    key = none != 0 ? -1216566512 : 935800592;
                    if (none != 0) {
                        continue;
                    }
                    key = -1058029970;
                    continue;
                }

                case 1870596681:
                    return;

                case 1879000533: {
                    int length = out.length;
                    int negIdx = 0 - idx;
                    int posIdx = 0 - negIdx;
                    int combined = posIdx | length;
                    int length2 = out.length;
                    byte low = out[(posIdx ^ length2) - (~length2 & posIdx) * 2];
                    int length3 = out.length;
                    byte mix = keyData[(negIdx | length3) * 2 - (length3 ^ negIdx)];
                    out[combined - posIdx * 2 + (length ^ posIdx ^ combined)] = (byte) ((byte) ~mix
                            + (byte) ((byte) 2 * (byte) (mix | 1)) ^ low ^ 1);
                    extra = ~idx + idx * 2;
                    long position = idx;
                    long two = 2;
                    int below = (position < two ? -1 : position == two ? 0 : 1) >>> 31 & 1;
                    key = below != 0 ? -1216566512 : 935800592;
                    if (below != 0) {
                        continue;
                    }
                    key = -1058029970;
                    continue;
                }

                default:
                    break;
            }
            key = 935800592;
        }
    }
}
