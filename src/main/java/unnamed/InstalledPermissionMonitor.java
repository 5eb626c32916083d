/*
 * Watches input events for touches delivered while the app's window is fully or partly covered by
 * another window, and reports them through the inherited report methods. Obscured motion events go
 * to handleMotionEvent; when monitoring is on, it refreshes a list of installed packages that were
 * granted one permission (at most once per REFRESH_INTERVAL_MS) and reports a label plus that list
 * only when the package set differs from the last one reported. When monitoring is off, it reports
 * the label once per instance. Every event also reports a CheckFlags result. All report keys and
 * the permission name are byte arrays decoded in place by transformBytes before being turned into
 * UTF-8 strings.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.InputEvent;
import android.view.MotionEvent;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class InstalledPermissionMonitor extends BaseTask {

    public final Context appContext;
    /**
     * Package set from the most recent report. It starts empty, so if the first filtered list is
     * also empty the sets are equal and nothing is reported.
     */
    public Set<String> knownPackages = new HashSet<>();
    /**
     * Starts at 0, so the first refreshDue call always passes, because any current clock value
     * minus 0 exceeds 5000.
     */
    public long lastRefreshTime = 0L;
    /**
     * Reused by handleMotionEvent between refreshes, so a stale list may be compared for up to
     * REFRESH_INTERVAL_MS.
     */
    public List<String> cachedPackages = new ArrayList<>();
    public final boolean monitorEnabled;
    /**
     * One-shot latch for the disabled path. Once cleared it is never set again.
     */
    public boolean pendingReport = true;

    public static final long REFRESH_INTERVAL_MS = 5000L;
    public static final String encodedTextA;
    public static final String encodedTextB;

    static {
        // Each array is decoded in place before the String is built; constructing the String first
        // would capture the undecoded bytes.
        byte[] encodedA = {};
        transformBytes(encodedA,
                new byte[]{});
        Charset charset = StandardCharsets.UTF_8;
        encodedTextA = new String(encodedA, charset).intern();
        byte[] encodedB = {};
        transformBytes(encodedB, new byte[]{});
        encodedTextB = new String(encodedB, charset).intern();
    }

    public InstalledPermissionMonitor(SecurityReporter reporter, Context context) {
        super(reporter);
        this.appContext = context;
        // Read once at construction, so later changes in the reporter's state do not switch this
        // instance between its two paths.
        this.monitorEnabled = reporter.checkState();
    }

    /**
     * True only when every bit of mask is set in flags, e.g. flags 0x3 with mask 0x1 gives true. A
     * mask of 0 always gives true.
     */
    public final boolean hasFlag(int flags, int mask) {
        return (flags & mask) == mask;
    }

    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    public void setUp(Context context) {

    }

    @Override
    public boolean shouldSkipEvents() {
        return false;
    }

    /**
     * Always finishes with a flags report, whichever branch runs, and returns whether the event
     * was an obscured motion event.
     */
    public boolean onInputEvent(InputEvent event) {
        boolean handled = false;

        if (event instanceof MotionEvent) {
            handled = handleMotionEvent((MotionEvent) event);
        } else {
            // Events that are not MotionEvents report a fixed pair of decoded strings and leave
            // handled false.
            byte[] encodedName = {};
            transformBytes(encodedName, new byte[]{});
            Charset charset = StandardCharsets.UTF_8;
            String name = new String(encodedName, charset).intern();
            byte[] encodedValue = {};
            transformBytes(encodedValue,
                    new byte[]{});
            reportEvent(name, new String(encodedValue, charset).intern());
        }

        // The middle argument is true exactly when the event was not an obscured motion event.
        CheckFlags flags = new CheckFlags(true, !handled, true);
        byte[] encodedKey = {};
        transformBytes(encodedKey, new byte[]{});
        Charset charset = StandardCharsets.UTF_8;
        reportFlags(new String(encodedKey, charset).intern(), flags);
        // The marker is sent only when CheckFlags reports a failure, after the flags report.
        if (flags.hasFailure()) {
            byte[] encodedMarker = {};
            transformBytes(encodedMarker, new byte[]{});
            reportMarker(new String(encodedMarker, charset).intern());
        }
        return handled;
    }

    public final boolean handleMotionEvent(MotionEvent event) {
        // Events with neither obscured flag return false before any state or report is touched.
        if (!(hasFlag(event.getFlags(), MotionEvent.FLAG_WINDOW_IS_OBSCURED)
                || hasFlag(event.getFlags(), MotionEvent.FLAG_WINDOW_IS_PARTIALLY_OBSCURED))) {
            return false;
        }

        if (monitorEnabled) {
            // refreshDue moves lastRefreshTime itself, so PackageManager is queried at most once
            // per interval however many events arrive.
            if (refreshDue()) {
                cachedPackages = filterPackages(appContext.getPackageManager().getInstalledPackages(PackageManager.GET_PERMISSIONS));
            }

            // Compared as a set, so ordering or repeated names in the list do not cause a new
            // report.
            Set<String> currentSet = new HashSet<>(cachedPackages);
            if (!matchesKnownPackages(currentSet)) {
                // Stored before reporting so that later identical sets return early. The list
                // reported below is cachedPackages, not this set.
                knownPackages = currentSet;
                byte[] encodedLabelKey = {};
                transformBytes(encodedLabelKey,
                        new byte[]{});
                Charset charset = StandardCharsets.UTF_8;
                reportLabel(new String(encodedLabelKey, charset).intern(), getLabelForFlags(event.getFlags()));
                byte[] encodedPackagesKey = {};
                transformBytes(encodedPackagesKey,
                        new byte[]{});
                reportPackages(new String(encodedPackagesKey, charset).intern(), cachedPackages);
            }
        } else if (pendingReport) {
            pendingReport = false;
            byte[] encodedLabelKey = {};
            transformBytes(encodedLabelKey,
                    new byte[]{});
            Charset charset = StandardCharsets.UTF_8;
            reportLabel(new String(encodedLabelKey, charset).intern(), getLabelForFlags(event.getFlags()));
        }
        // True for every obscured event, whether or not anything was reported.
        return true;
    }

    private boolean matchesKnownPackages(Set<String> currentPackages) {
        return knownPackages.equals(currentPackages);
    }

    /**
     * Has a side effect: a true result also restarts the interval. The comparison is strict, e.g.
     * last 0 gives false at 5000 and true at 5001.
     */
    public final boolean refreshDue() {
        long now = System.currentTimeMillis();
        if (now - lastRefreshTime > REFRESH_INTERVAL_MS) {
            lastRefreshTime = now;
            return true;
        }
        return false;
    }

    /**
     * FLAG_WINDOW_IS_OBSCURED takes precedence, so an event carrying both flags gets the first
     * label.
     */
    public final String getLabelForFlags(int flags) {
        String label;
        if (hasFlag(flags, MotionEvent.FLAG_WINDOW_IS_OBSCURED)) {
            byte[] encoded = {};
            transformBytes(encoded,
                    new byte[]{});
            Charset charset = StandardCharsets.UTF_8;
            label = new String(encoded, charset);
        } else {
            byte[] encoded = {};
            transformBytes(encoded,
                    new byte[]{});
            Charset charset = StandardCharsets.UTF_8;
            label = new String(encoded, charset);
        }
        return label.intern();
    }

    /**
     * Same query as the refresh in handleMotionEvent, but it uses the given context instead of
     * appContext and does not touch the cache.
     */
    public final List<String> getPackagesRequestingPermission(Context context) {
        return filterPackages(context.getPackageManager().getInstalledPackages(PackageManager.GET_PERMISSIONS));
    }

    /**
     * Keeps names of packages whose requested permissions include the decoded permission with
     * REQUESTED_PERMISSION_GRANTED set. requestedPermissionsFlags is indexed in parallel with
     * requestedPermissions. The break after the first matching name adds each PackageInfo at most
     * once, and packages with no requested permissions are skipped.
     */
    public final List<String> filterPackages(List<PackageInfo> packageInfos) {
        ArrayList<String> permissionPackages = new ArrayList<>(30);

        for (PackageInfo pkg : packageInfos) {
            if (pkg.requestedPermissions != null && pkg.requestedPermissions.length > 0) {
                for (int i = 0; i < pkg.requestedPermissions.length; i++) {
                    // The permission name is decoded again for every requested permission of every
                    // package.
                    byte[] encodedPermission = {};
                    transformBytes(encodedPermission,
                            new byte[]{});
                    Charset charset = StandardCharsets.UTF_8;
                    if (pkg.requestedPermissions[i].equals(new String(encodedPermission, charset).intern())) {
                        if ((pkg.requestedPermissionsFlags[i] & PackageInfo.REQUESTED_PERMISSION_GRANTED) != 0) {
                            permissionPackages.add(pkg.packageName);
                        }
                        break;
                    }
                }
            }
        }

        return permissionPackages;
    }

    /**
     * Decodes the given bytes in place using the key.
     */
    private static void transformBytes(byte[] data, byte[] key) {
        // Runs as a loop over a state value. Each pass derives a selector from state, the switch
        // runs the step for that selector, and each step sets the next state. The only exit is the
        // return case. The key is read at the same indices as the data and is itself written in
        // one step, so the caller's key array is changed too.
        byte[] dataRef = data;
        byte[] keyBuf = null;
        int remainder = 0;
        int pos = 0;
        int tailIndex = 0;
        int state = 1180709023;
        byte[] out = null;
        while (true) {
            int mixedHigh = (state & 0x1000000) * (state | 0x1000000) + (state & 0xfeffffff) * (~state & 0x1000000);
            int shifted = state >>> 8;
            int flag = 1;
            int combined = BitCombine.apply(shifted, mixedHigh, 1, -1 - shifted | -1 - mixedHigh);
            int stepped = (combined ^ 0xf3f8baed) + (combined & 0xf3f8baed) * 2;
            // Selectors without a case fall to the default, which sets the shared fallback state
            // at the bottom of the loop.
            switch (stepped - 814310662 - (stepped & 0xcf769afa) * 2) {
                case -2000520841:
                    {
                        int outLength = out.length;
                        // The key index below equals out.length - remainder, because (a & ~b) * 2
                        // - (a ^ b) is a - b. It records the tail length in tailIndex.
                        int offset = 0 - (0 - remainder);
                        double keyByte = (byte) keyBuf[(outLength & ~offset) * 2 - (outLength ^ offset)];
                        if ((keyByte < Double.NaN ? -1 : keyByte == Double.NaN ? 0 : 1) <= -1) {
                            flag = 0;
                        }
                        state = flag != 0 ? 1565752577 : 1621215041;
                        if (flag == 0) {
                            state = -1164716566;
                        }
                        tailIndex = remainder;
                        continue;
                    }
                case -870579640:
                    {
                        // For a 4-aligned pos, idx3, idx2 and idx1 work out to pos+3, pos+2 and
                        // pos+1. The four key bytes and four data bytes are packed little-endian
                        // into ints, combined, and the result is written back with the low byte at
                        // pos.
                        int idx3 = pos - 1 - (pos | 0xfffffffc);
                        byte keyB3 = (byte) keyBuf[idx3];
                        int keyHigh = (keyB3 & 0x1000000) * (keyB3 | 0x1000000) + (keyB3 & 0xfeffffff) * (~keyB3 & 0x1000000);
                        int idx2 = pos + 3 + (-1 - pos | 0xfffffffd);
                        int keyB2 = keyBuf[idx2] & 0xff;
                        int keyMid = keyB2 * (~keyB2 & 0x10000);
                        int keyUpper = ~((0xb46b5cf6 | ~keyMid | keyHigh) - (keyMid & 0xb46b5cf6 | keyHigh));
                        int idx1 = IndexStep.apply(0xf821c5cc & pos, pos, 1, 0xf821c5cd & pos);
                        int keyB1 = keyBuf[idx1] & 0xff;
                        int keyLow = keyB1 * (~keyB1 & 0x100);
                        int keyB0 = keyBuf[pos] & 0xff;
                        int keyWord = (keyLow + keyUpper - (keyLow & keyUpper) & ~keyB0) + keyB0;
                        byte dataB3 = (byte) out[idx3];
                        int dataHigh = (dataB3 & 0x1000000) * (dataB3 | 0x1000000) + (0xfeffffff & dataB3) * (~dataB3 & 0x1000000);
                        int dataB2 = out[idx2] & 0xff;
                        int dataMid = dataB2 * (~dataB2 & 0x10000);
                        int dataUpper = ~((dataHigh | (~dataMid | 0xaf2f3113)) - (dataMid & 0xaf2f3113 | dataHigh));
                        int dataB1 = out[idx1] & 0xff;
                        int dataLow = dataB1 * (~dataB1 & 0x100);
                        int dataPartial = BitCombine.apply(dataLow, dataUpper, 1, -1 - dataLow | -1 - dataUpper);
                        int dataWord = dataPartial - 1 - (~(out[pos] & 0xff) | dataPartial);
                        double keyValue = keyWord;
                        int shiftedKey = keyWord << ((keyValue < Double.NaN ? -1 : keyValue == Double.NaN ? 0 : 1) >>> 31);
                        int offsetKey = (shiftedKey ^ 0xe715d017) + (shiftedKey & 0xe715d017) * 2;
                        int result = offsetKey + dataWord - (offsetKey & dataWord) * 2;
                        out[pos] = (byte) result;
                        out[idx1] = (byte) (result >>> 8);
                        out[idx2] = (byte) (result >>> 16);
                        out[idx3] = (byte) (result >>> 24);
                        // (x ^ 4) + (x & 4) * 2 is x + 4, so this advances to the next 4-byte
                        // word. The step repeats while pos is below a limit derived from
                        // out.length.
                        pos = (pos ^ 4) + (pos & 4) * 2;
                        int outLength = out.length;
                        int tail = TailLength.apply(out.length, 4, 0, 0);
                        long posLong = pos;
                        long limit = (outLength & ~tail) * 2 - (outLength ^ tail);
                        if (((posLong < limit ? -1 : posLong == limit ? 0 : 1) >>> 31 & 1) != 0) {
                            state = 1910359311;
                            continue;
                        }
                        break;
                    }
                case -97532338:
                    {
                        // Number of trailing bytes that do not fill a whole word; the next state
                        // depends on whether it is below 1.
                        remainder = out.length % 4;
                        long remLong = remainder;
                        long one = 1;
                        int below = (remLong < one ? -1 : remLong == one ? 0 : 1) >>> 31 & 1;
                        state = below != 0 ? 986083301 : 1621215041;
                        if (below != 0) {
                            continue;
                        }
                        state = -1138188205;
                        continue;
                    }
                case 298177592:
                    {
                        int outLength = out.length;
                        int negTail = 0 - tailIndex;
                        // Adds two key bytes and stores the sum back into keyBuf: (o ^ c) + 2 * (o
                        // & c) is o + c, wrapped to a byte.
                        int target = OffsetBlend.apply(0, outLength & 2 | MaskBlend.apply(negTail, -4, 1, outLength), negTail * 3, 1);
                        byte current = keyBuf[target];
                        int outLength2 = out.length;
                        int tailPos = 0 - negTail;
                        int mask = tailPos | outLength2;
                        byte other = keyBuf[SumBlend.apply(tailPos, 2, mask, outLength2 ^ tailPos ^ mask)];
                        keyBuf[target] = (byte) ((byte) (other ^ current) + (byte) ((byte) 2 * (byte) (other & current)));
                        state = 1565752577;
                        continue;
                    }
                case 373627814:
                    // Sole exit from the loop; data holds the result in place.
                    return;
                case 975213712:
                    {
                        int outLength = out.length;
                        int negTail = 0 - tailIndex;
                        int outLength1 = out.length;
                        int notNeg = ~negTail;
                        byte dataByte = out[(outLength1 | negTail) - (0xd8e528c6 & notNeg & outLength1) + ((0xd8e528c6 | negTail) & outLength1)];
                        int outLength2 = out.length;
                        byte keyByte = keyBuf[(outLength2 ^ notNeg) + (outLength2 | negTail) * 2 + 1];
                        // Writes to index out.length - tailIndex, since (a | b) * 2 - (a ^ b) is a
                        // + b. The line after it sets remainder to tailIndex - 1, and the next
                        // state depends on whether tailIndex is below 2.
                        out[(outLength | negTail) * 2 - (outLength ^ negTail)] = (byte) ((byte) ((byte) keyByte - (byte) dataByte)
                                + (byte) ((byte) 2 * (byte) (~keyByte & dataByte)));
                        remainder = ~tailIndex + tailIndex * 2;
                        long tailLong = tailIndex;
                        long two = 2;
                        int below = (tailLong < two ? -1 : tailLong == two ? 0 : 1) >>> 31 & 1;
                        state = below != 0 ? 986083301 : 1621215041;
                        if (below != 0) {
                            continue;
                        }
                        state = -1138188205;
                        continue;
                    }
                case 1548321255:
                    {
                        // (a & ~b) - (~a & b) is a - b, so this tests data.length rounded down to
                        // a multiple of 4. For example, length 3 gives 0, so the word step is
                        // skipped. This step also binds keyBuf and out and resets pos before the
                        // first word.
                        int dataLength = data.length;
                        int tailLen = 0 - (0 - data.length % 4);
                        if ((dataLength & ~tailLen) - (~dataLength & tailLen) <= 0) {
                            flag = 0;
                        }
                        if (flag != 0) {
                            state = 1910359311;
                        } else {
                            state = 1621215041;
                        }
                        keyBuf = key;
                        out = dataRef;
                        pos = 0;
                        continue;
                    }
                default:
                    break;
            }
            // Reached after a break out of the switch, from the default or when the word loop
            // ends, and sends the loop to the shared fallback state.
            state = 1621215041;
        }
    }
}
