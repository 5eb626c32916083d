/*
 * Probes an Android device for signs of root or system tampering and condenses the findings into a
 * CheckFlags value with three booleans, each true when its group of checks found nothing. writeTo
 * calls runAllChecks, which runs every probe (file existence and writability, shell command
 * output, installed packages, running processes, usage stats, build tags, PATH entries and native
 * calls), stores the result in cachedResult and hands it to publish. scheduleDetection and recheck
 * are lighter passes that only look for a package matching a fixed component and permission
 * fingerprint, remembered in packageTracker. Literals are decoded at the point of use by
 * decodeString, and each positive probe records its finding through report or reportSecondary.
 */
package unnamed;

import android.app.ActivityManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;

import com.zallador.talsec_security.security.Natives;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kotlin.collections.ArraysKt;
import kotlin.random.Random;

public class RootDetector extends StatefulSerializer {

    /**
     * Result of the most recent full pass; scheduleDetection reads it to decide whether to skip,
     * and it stays null until runAllChecks has run once.
     */
    public CheckFlags cachedResult;
    /**
     * Taken from the scan state's callback value and may be null; runAllChecks unboxes it only
     * after a null check and runs an extra lookup probe only when it is 2 or 3.
     */
    public final Integer detectionLevel;
    /**
     * When true, reports carry the matched package, process or keyword; when false, the scanners
     * substitute a fixed decoded marker in place of the name.
     */
    public final boolean appendMarkers;
    /**
     * Holds the name of the last package flagged by scanInstalledIntents so checkTrackedPackage
     * can re-test that one package before falling back to a full scan.
     */
    public final SecurePrefs2 packageTracker;

    /**
     * Both configuration values are read once here, so later changes to the state or the reporter
     * do not affect this instance.
     */
    public RootDetector(SecurityReporter reporter, FlagBuffer buffer, ScanStateHolder state, SecurePrefs2 prefs) {
        super(reporter, buffer, state);
        detectionLevel = state.getState().getCallback();
        appendMarkers = reporter.isExpired();
        packageTracker = prefs;
    }

    /**
     * Decrypts {@code data} in place: 4-byte blocks with a 16-bit TEA variant (32 rounds,
     * 8-byte key), the trailing bytes XOR-ed with the key.
     */
    private static void decodeInto(byte[] data, byte[] key) {
        // Reads key bytes 0 to 7 as four little-endian 16-bit words, so key[0] is the low byte of
        // keyWords[0]; words 0 and 1 mix into v0, words 2 and 3 into v1.
        short[] keyWords = new short[4];
        for (int i = 0; i < 4; i++) {
            keyWords[i] = (short) (((key[2 * i + 1] & 0xFF) << 8) | (key[2 * i] & 0xFF));
        }

        // Only whole 4-byte blocks go through the cipher; for a 7-byte array blockEnd is 4, so
        // bytes 0 to 3 form one block and bytes 4 to 6 are left for the XOR tail.
        int blockEnd = data.length - data.length % 4;
        for (int i = 0; i < blockEnd; i += 4) {
            // Each block is two little-endian halves, v0 from bytes i and i+1 and v1 from bytes
            // i+2 and i+3, both passed through short so every later step stays within 16 bits.
            int v0 = (short) (((data[i + 1] & 0xFF) << 8) | (data[i] & 0xFF));
            int v1 = (short) ((data[i + 2] & 0xFF) | ((data[i + 3] & 0xFF) << 8));
            // sum starts at 32 * delta, truncated to 16 bits
            int sum = (short) (32 * 0x9E37);
            // Rounds run in decryption order, undoing v1 before v0; the start value 0x9E37 * 32 =
            // 0x13C6E0 keeps its low 16 bits 0xC6E0, which is -14624 as a short, and subtracting
            // 0x9E37 thirty-two times brings sum back to 0 modulo 65536.
            for (int round = 0; round < 32; round++) {
                v1 = (short) (v1 - ((short) ((v0 << 4) + keyWords[2]) ^ (v0 + sum) ^ ((v0 >>> 5) + keyWords[3])));
                v0 = (short) (v0 - ((short) ((v1 << 4) + keyWords[0]) ^ (v1 + sum) ^ ((v1 >>> 5) + keyWords[1])));
                sum = (short) (sum - 0x9E37);
            }
            // Writes the halves back little-endian into the same four positions, so the caller's
            // array is overwritten with the plaintext.
            data[i] = (byte) (v0 & 0xFF);
            data[i + 1] = (byte) ((v0 >> 8) & 0xFF);
            data[i + 2] = (byte) (v1 & 0xFF);
            data[i + 3] = (byte) ((v1 >> 8) & 0xFF);
        }

        // XORs the tail bytes counting back from the end; with length 7, i runs 3, 2, 1, pairing
        // data[4] with key[3], data[5] with key[2] and data[6] with key[1].
        for (int i = data.length % 4; i > 0; i--) {
            data[data.length - i] = (byte) (data[data.length - i] ^ key[i % 8]);
        }
    }

    /**
     * Decrypts through decodeInto, which overwrites the passed array, then builds a UTF-8 string
     * and interns it so equal decoded values share one instance.
     */
    private static String decodeString(byte[] data, byte[] key) {
        decodeInto(data, key);
        return new String(data, StandardCharsets.UTF_8).intern();
    }

    public void runAllChecks(Context context) {
        context.getPackageManager();

        // The groups are built with the compound |= on booleans, which always evaluates its right
        // side, so every check runs and reports even after an earlier one has already returned
        // true.
        cachedResult = supply(() -> {
            boolean root = false;

            root |= checkTestKeys();
            root |= checkNativeBundle(context);
            root |= checkCommandMatch(decodeString(new byte[]{}, new byte[]{}), decodeString(new byte[]{11}, new byte[]{}));

            root |= checkSuFileExists();
            root |= checkSuPathList();
            root |= checkPathEnvironment();

            // The null check keeps the Integer from being unboxed when no level was set.
            if (detectionLevel != null && (detectionLevel == 2 || detectionLevel == 3))
                root |= checkPathWithReport(decodeString(new byte[]{-47, -101}, new byte[]{}));

            root |= checkMissingMarker();

            root |= checkWritablePaths();
            // These four scanners run with detectsMagisk false, so only their
            // ROOT_PACKAGE_KEYWORDS and single-keyword tiers apply and none of them reaches
            // reportSecondary here.
            root |= scanRunningProcesses(context, false);
            root |= scanPropertyList(false);
            root |= scanInstalledPackages(context, false);
            root |= scanUsageStats(context, false);
            root |= checkNativeSecondary();
            root |= checkCommandProbe();

            // Tampering starts from a native probe, then adds a command lookup and the
            // short-circuiting chain in checkMultipleMarkers.
            boolean tampering = checkNativeDetection();

            tampering |= checkCommandOutput(decodeString(new byte[]{-122, 73}, new byte[]{}));
            tampering |= checkMultipleMarkers();

            boolean extended = false;
            // The extended group runs only when the two decoded strings compare equal; otherwise
            // extended stays false.
            if (decodeString(new byte[]{}, new byte[]{}).equals(decodeString(new byte[]{}, new byte[]{}))) {
                extended = checkSuffixedPaths(decodeString(new byte[]{}, new byte[]{}));
                extended |= checkPathWithReport(decodeString(new byte[]{}, new byte[]{}));
                extended |= checkCommandOutput(decodeString(new byte[]{}, new byte[]{}));
                extended |= checkSuperUserBinary();
            }

            // checkNativeIntScan sits behind its own comparison, so it can run even when the block
            // above was skipped, and its result is OR-ed into the same extended flag.
            if (decodeString(new byte[]{}, new byte[]{}).equals(decodeString(new byte[]{}, new byte[]{}))) {
                extended |= checkNativeIntScan();
            }

            // Each flag is the negation of its group, so true means clean; a single hit in
            // checkWritablePaths with nothing else firing gives CheckFlags(false, true, true).
            CheckFlags result = new CheckFlags(!root, !tampering, !extended);
            return result;
        });

        // cachedResult is assigned before publishing, so scheduleDetection sees this value on its
        // next call.
        publish(cachedResult);
    }

    /**
     * Returns without publishing when the cached full result already contains a marker; otherwise
     * publishes a result where only the root flag can be false, decided by checkTrackedPackage.
     */
    public void scheduleDetection(Context context) {
        if (cachedResult != null && cachedResult.containsMarker()) {
            return;
        }
        publish(supply(() -> {
            boolean root = checkTrackedPackage(context.getPackageManager());
            return new CheckFlags(!root, true, true);
        }));
    }

    @Override
    public void writeTo(Context context) {
        runAllChecks(context);
    }

    @Override
    public boolean recheck() {
        // Reuses the intent-activity fingerprint scan through the package manager of the
        // AppEnvironment singleton instead of a passed-in context; a hit also updates
        // packageTracker.
        return scanInstalledIntents(AppEnvironment.getInstance().getPackageManager());
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    // Scan all app names and perform check
    public final boolean scanInstalledPackages(Context context, boolean detectsMagisk) {
        // Matching here is by exact package name through getAppInfo, unlike the process and usage
        // scanners which match substrings; MAGISK_KEYWORDS go to reportSecondary and are tried
        // first only when detectsMagisk is set, then ROOT_PACKAGE_KEYWORDS, and the first
        // installed name ends the scan.
        String reportPath = decodeString(new byte[]{}, new byte[]{});
        if (detectsMagisk) {
            for (String pkg : StringTable.MAGISK_KEYWORDS) {
                if (getAppInfo(context, pkg) != null) {
                    String marker = appendMarkers ? pkg : decodeString(new byte[]{}, new byte[]{});
                    reportSecondary(reportPath, marker);
                    return true;
                }
            }
        }

        for (String pkg : StringTable.ROOT_PACKAGE_KEYWORDS) {
            if (getAppInfo(context, pkg) != null) {
                String marker = appendMarkers ? pkg : decodeString(new byte[]{}, new byte[]{});
                report(reportPath, marker);
                return true;
            }
        }

        return false;
    }


    /**
     * Returns null only for NameNotFoundException; any other exception from the package manager
     * reaches the caller.
     */
    public final ApplicationInfo getAppInfo(Context context, String packageName) {
        try {
            PackageManager pm = context.getPackageManager();

            ApplicationInfo info;
            // API 33 and later take the ApplicationInfoFlags overload, older releases the
            // int-flags overload, both with no extra flags.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                info = pm.getApplicationInfo(packageName, PackageManager.ApplicationInfoFlags.of(0));
            } else {
                info = pm.getApplicationInfo(packageName, 0);
            }

            return info;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return null;
    }


    // Check if running process name contains pre-defined keywords
    public final boolean scanRunningProcesses(Context context, boolean detectsMagisk) {
        // Each process name is tested in three tiers, stopping at the first hit: MAGISK_KEYWORDS
        // (only with detectsMagisk, via reportSecondary), ROOT_PACKAGE_KEYWORDS, then one decoded
        // keyword; contains means a keyword also matches a longer name that embeds it.
        String reportPath = decodeString(new byte[]{}, new byte[]{});
        ActivityManager am = (ActivityManager) context.getSystemService(decodeString(new byte[]{}, new byte[]{}));
        // A missing service or a null process list is treated as no finding rather than an error.
        if (am == null) return false;

        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) return false;

        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.processName == null) continue;

            if (detectsMagisk) {
                for (String match : StringTable.MAGISK_KEYWORDS) {
                    if (process.processName.contains(match)) {
                        String marker = appendMarkers ? process.processName : decodeString(new byte[]{}, new byte[]{});
                        reportSecondary(reportPath, marker);
                        return true;
                    }
                }
            }

            for (String match : StringTable.ROOT_PACKAGE_KEYWORDS) {
                if (process.processName.contains(match)) {
                    String marker = appendMarkers ? process.processName : decodeString(new byte[]{}, new byte[]{});
                    report(reportPath, marker);
                    return true;
                }
            }

            if (process.processName.contains(decodeString(new byte[]{}, new byte[]{}))) {
                String marker = appendMarkers ? process.processName : decodeString(new byte[]{}, new byte[]{});
                report(reportPath, marker);
                return true;
            }
        }

        return false;
    }

    /**
     * Tries every BINARY_NAMES entry against every BINARY_DIRS prefix through checkSuffixedPaths,
     * which does the reporting; the first existing file ends both loops.
     */
    public final boolean checkSuPathList() {
        for (String path : StringTable.BINARY_NAMES) {
            if (checkSuffixedPaths(path)) {
                return true;
            }
        }
        return false;
    }

    public final boolean scanInstalledIntents(PackageManager pm) {
        try {
            // Resolves all activities answering one decoded intent action with MATCH_ALL; each
            // result's package is fingerprinted and the first suspicious one is stored in
            // packageTracker.
            Intent intent = new Intent(decodeString(new byte[]{}, new byte[]{}));
            List<ResolveInfo> installedApps = pm.queryIntentActivities(intent, PackageManager.MATCH_ALL);
            if (installedApps == null) return false;

            for (ResolveInfo resolveInfo : installedApps) {
                ActivityInfo activityInfo = resolveInfo.activityInfo;
                if (activityInfo == null) continue;
                String packageName = activityInfo.packageName;
                if (packageName == null) continue;
                if (isSuspiciousPackage(pm, packageName)) {
                    packageTracker.setValue(packageName);
                    return true;
                }
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * Fingerprints a non-system package by the exact counts of its four component types, its
     * requested permissions and its APK size, and every gate must pass. The 2/2/1/1 layout reports
     * through report with the package name when appendMarkers is set; the 2/1/1/1 layout is also
     * gated by a comparison of two decoded strings and reports through reportSecondary with a
     * fixed marker.
     */
    public final boolean isSuspiciousPackage(PackageManager pm, String packageName) {
        try {
            PackageInfo info = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES | PackageManager.GET_RECEIVERS | PackageManager.GET_PROVIDERS | PackageManager.GET_PERMISSIONS);

            if (info == null || info.applicationInfo == null) return false;

            // Skip system packages
            if ((info.applicationInfo.flags & android.content.pm.ApplicationInfo.FLAG_SYSTEM) != 0)
                return false;

            // A package that declares none of a component type has a null array here, so it fails
            // before the counts are compared.
            if (info.activities == null) return false;
            if (info.services == null) return false;
            if (info.receivers == null) return false;
            if (info.providers == null) return false;

            // Component counts other than 2/2/1/1: only the 2/1/1/1 layout is accepted
            if (info.activities.length != 2 || info.services.length != 2 || info.receivers.length != 1 || info.providers.length != 1) {

                if (!decodeString(new byte[]{}, new byte[]{}).equals(decodeString(new byte[]{}, new byte[]{}))) return false;

                if (info.activities.length != 2 || info.services.length != 1 || info.receivers.length != 1 || info.providers.length != 1) {
                    return false;
                }

                // The smallest expected set below is built from eight strings, so fewer than eight
                // requested permissions cannot cover any of them.
                if (info.requestedPermissions == null || info.requestedPermissions.length < 8) {
                    return false;
                }

                Set<String> expectedPermissions = new HashSet<>(Arrays.asList(
                        decodeString(new byte[]{}, new byte[]{}), decodeString(new byte[]{}, new byte[]{}),
                        decodeString(new byte[]{}, new byte[]{}), decodeString(new byte[]{}, new byte[]{}),
                        decodeString(new byte[]{}, new byte[]{}), decodeString(new byte[]{}, new byte[]{}),
                        decodeString(new byte[]{}, new byte[]{}), decodeString(new byte[]{}, new byte[]{}),
                        decodeString(new byte[]{}, new byte[]{})));

                Set<String> expectedPermissionsV2 = new HashSet<>(Arrays.asList(
                        decodeString(new byte[]{}, new byte[]{}), decodeString(new byte[]{}, new byte[]{}),
                        decodeString(new byte[]{}, new byte[]{}), decodeString(new byte[]{}, new byte[]{}),
                        decodeString(new byte[]{}, new byte[]{}), decodeString(new byte[]{}, new byte[]{}),
                        decodeString(new byte[]{}, new byte[]{}), decodeString(new byte[]{}, new byte[]{}),
                        decodeString(new byte[]{}, new byte[]{})));

                Set<String> expectedPermissionsV3 = new HashSet<>(Arrays.asList(
                        decodeString(new byte[]{}, new byte[]{}), decodeString(new byte[]{}, new byte[]{}),
                        decodeString(new byte[]{}, new byte[]{}), decodeString(new byte[]{}, new byte[]{}),
                        decodeString(new byte[]{}, new byte[]{}), decodeString(new byte[]{}, new byte[]{}),
                        decodeString(new byte[]{}, new byte[]{}), decodeString(new byte[]{}, new byte[]{})));

                // A hit needs every permission of at least one set; extra permissions in the
                // package do not matter.
                Set<String> actualPermissions = new HashSet<>(Arrays.asList(info.requestedPermissions));

                if (actualPermissions.containsAll(expectedPermissions) || actualPermissions.containsAll(expectedPermissionsV2) || actualPermissions.containsAll(expectedPermissionsV3)) {
                    // Size is whole kilobytes by integer division and must fall in 20 to 40 KB or
                    // 9216 to 20480 KB (9 to 20 MB); 30,720 bytes gives 30 and passes, 20,479
                    // bytes gives 19 and fails, and a file that cannot be found has length 0 and
                    // fails.
                    long apkSizeKb = new File(info.applicationInfo.sourceDir).length() / 1024;
                    if (!((apkSizeKb >= 20 && apkSizeKb <= 40) || (apkSizeKb >= 9216 && apkSizeKb <= 20480)))
                        return false;

                    String reportPath = decodeString(new byte[]{}, new byte[]{});
                    String marker = decodeString(new byte[]{}, new byte[]{});
                    reportSecondary(reportPath, marker);
                    return true;
                }

                return false;
            }

            if (info.requestedPermissions == null || info.requestedPermissions.length < 8)
                return false;

            Set<String> expectedPermissions = new HashSet<>(Arrays.asList(
                    decodeString(new byte[]{}, new byte[]{}), decodeString(new byte[]{}, new byte[]{}),
                    decodeString(new byte[]{}, new byte[]{}), decodeString(new byte[]{}, new byte[]{}),
                    decodeString(new byte[]{}, new byte[]{}), decodeString(new byte[]{}, new byte[]{}),
                    decodeString(new byte[]{}, new byte[]{}), decodeString(new byte[]{}, new byte[]{}),
                    decodeString(new byte[]{}, new byte[]{})));

            Set<String> expectedPermissionsV2 = new HashSet<>(Arrays.asList(
                    decodeString(new byte[]{}, new byte[]{}), decodeString(new byte[]{}, new byte[]{}),
                    decodeString(new byte[]{}, new byte[]{}), decodeString(new byte[]{}, new byte[]{}),
                    decodeString(new byte[]{}, new byte[]{}), decodeString(new byte[]{}, new byte[]{}),
                    decodeString(new byte[]{}, new byte[]{}), decodeString(new byte[]{}, new byte[]{}),
                    decodeString(new byte[]{}, new byte[]{})));

            Set<String> expectedPermissionsV3 = new HashSet<>(Arrays.asList(
                    decodeString(new byte[]{}, new byte[]{}), decodeString(new byte[]{}, new byte[]{}),
                    decodeString(new byte[]{}, new byte[]{}), decodeString(new byte[]{}, new byte[]{}),
                    decodeString(new byte[]{}, new byte[]{}), decodeString(new byte[]{}, new byte[]{}),
                    decodeString(new byte[]{}, new byte[]{}), decodeString(new byte[]{}, new byte[]{})));

            Set<String> actualPermissions = new HashSet<>(Arrays.asList(info.requestedPermissions));

            if (actualPermissions.containsAll(expectedPermissions) || actualPermissions.containsAll(expectedPermissionsV2)

                    || actualPermissions.containsAll(expectedPermissionsV3)) {
                long apkSizeKb = new File(info.applicationInfo.sourceDir).length() / 1024;
                if (!((apkSizeKb >= 20 && apkSizeKb <= 40) || (apkSizeKb >= 9216 && apkSizeKb <= 20480)))
                    return false;

                String reportPath = decodeString(new byte[]{}, new byte[]{});
                // Unlike the 2/1/1/1 branch, this one reports through report and can carry the
                // package name.
                String marker = appendMarkers ? packageName : decodeString(new byte[]{}, new byte[]{});
                report(reportPath, marker);
                return true;
            }
        } catch (Exception e) {
            return false;
        }

        return false;
    }

    /**
     * Passes a decoded name to ShellUtil.invokeStaticIntMethod and treats only the value 1 as a
     * hit; the report marker joins the name, a decoded separator and the returned value.
     */
    public final boolean checkCommandProbe() {
        String rawCommand = decodeString(new byte[]{}, new byte[]{});
        Integer result = ShellUtil.invokeStaticIntMethod(rawCommand);
        if (result.equals(1)) {
            String reportPath = decodeString(new byte[]{}, new byte[]{});
            String marker = rawCommand + decodeString(new byte[]{}, new byte[]{}) + result;
            report(reportPath, marker);
            return true;
        }
        return false;
    }

    /**
     * Same test as checkCommandProbe with a different decoded name, but the report marker is fixed
     * and the returned value is not recorded.
     */
    public final boolean checkSuperUserBinary() {
        if (ShellUtil.invokeStaticIntMethod(decodeString(new byte[]{}, new byte[]{})).equals(1)) {
            String reportPath = decodeString(new byte[]{}, new byte[]{});
            String marker = decodeString(new byte[]{}, new byte[]{});
            report(reportPath, marker);
            return true;
        }
        return false;
    }

    // Re-checks the remembered package before scanning all launchable activities
    public final boolean checkTrackedPackage(PackageManager pm) {
        // packageTracker may be null; a stored package that no longer matches is cleared before
        // the full scan, which may store a new one.
        if (packageTracker != null) {
            String pkg = packageTracker.getValue();
            if (pkg != null) {
                if (isSuspiciousPackage(pm, pkg)) return true;
                else packageTracker.clearValue();
            }
        }
        return scanInstalledIntents(pm);
    }


    /**
     * Each call draws two fresh random one-byte keys shared by every native exchange in this pass,
     * so opcodes and encoded payloads differ from call to call.
     */
    public final boolean checkNativeBundle(Context context) {
        Random.Default random = Random.Default;
        byte key1 = ArraysKt.first(random.nextBytes(1));
        byte key2 = ArraysKt.first(random.nextBytes(1));
        Natives natives = Natives.Ⰰ㦎;

        // Native b yields an opcode whose query returns a string array; collectSourceDirs treats
        // those strings as package names and keeps the APK paths of the installed ones.
        byte[] opcode = natives.b(key1, key2);
        String[] encodedPatterns = queryNativeArray(opcode, key1, key2, decodeString(new byte[]{}, new byte[]{}));

        if (encodedPatterns == null) return false;

        String[] packages = collectSourceDirs(context, encodedPatterns);

        // The APK paths are encoded with the same two keys and passed to native c, and the boolean
        // reply decides the finding; a null reply counts as no finding.
        byte[] scanOp = natives.c(encodeForNative(packages, key1, key2), key1, key2);

        Boolean detected = queryNativeBool(scanOp, key1, key2, decodeString(new byte[]{}, new byte[]{}));
        if (detected != null && detected) {
            String reportPath = decodeString(new byte[]{}, new byte[]{});
            String marker = decodeString(new byte[]{}, new byte[]{});
            report(reportPath, marker);
            return true;
        }

        return false;
    }

    /**
     * Packages that are not installed or lack a sourceDir are skipped, so the result keeps input
     * order, may be shorter than patterns and is empty when none are installed.
     */
    public final String[] collectSourceDirs(Context context, String[] patterns) {
        ArrayList<String> r = new ArrayList<>();

        for (String p : patterns) {

            ApplicationInfo ai = getAppInfo(context, p);
            if (ai == null) continue;

            String src = ai.sourceDir;

            if (src == null) continue;

            r.add(src);
        }

        return r.toArray(new String[r.size()]);
    }

    /**
     * Unlike runAllChecks, this chain stops at the first matching command, so later pairs run only
     * while earlier ones fail.
     */
    public final boolean checkMultipleMarkers() {
        boolean root = checkCommandMatch(decodeString(new byte[]{}, new byte[]{}), decodeString(new byte[]{}, new byte[]{}));
        if (!root) root = checkCommandMatch(decodeString(new byte[]{}, new byte[]{}), decodeString(new byte[]{}, new byte[]{}));
        if (!root) root = checkCommandMatch(decodeString(new byte[]{}, new byte[]{}), decodeString(new byte[]{}, new byte[]{}));
        if (!root) root = checkCommandMatch(decodeString(new byte[]{}, new byte[]{}), decodeString(new byte[]{-107}, new byte[]{}));
        return root;
    }


    public final boolean checkCommandMatch(String cmd, String expected) {
        // The command run is a decoded prefix joined directly to cmd; a hit needs output exactly
        // equal to expected, and the report marker is cmd, a decoded separator and expected.
        String output = ShellUtil.execCommand(decodeString(new byte[]{}, new byte[]{}) + cmd);
        boolean found = false;
        if (output != null && output.equals(expected)) {
            found = true;
        }

        if (found) {
            String reportPath = decodeString(new byte[]{}, new byte[]{});
            String marker = cmd + decodeString(new byte[]{}, new byte[]{}) + expected;
            report(reportPath, marker);
        }
        return found;
    }

    /**
     * Reports the first ROOT_FILES entry that exists, using the path itself as the marker.
     */
    public final boolean checkSuFileExists() {
        for (String binary : StringTable.ROOT_FILES) {
            File file = new File(binary);
            if (file.exists()) {
                String reportPath = decodeString(new byte[]{}, new byte[]{});
                String marker = binary;
                report(reportPath, marker);
                return true;
            }
        }
        return false;
    }

    /**
     * Candidates are built by plain concatenation, so a prefix must already end with a separator;
     * prefix dir/ with suffix name checks dir/name. The first existing path is reported and ends
     * the loop.
     */
    public final boolean checkSuffixedPaths(String suffix) {
        for (String prefix : StringTable.BINARY_DIRS) {
            String fullPath = prefix + suffix;
            File file = new File(fullPath);
            if (file.exists()) {
                report(decodeString(new byte[]{}, new byte[]{}), prefix + suffix);
                return true;
            }
        }
        return false;
    }


    /**
     * Inverted sense: returns true when the decoded file is absent, and the report uses two
     * further decoded strings rather than the checked path.
     */
    public final boolean checkMissingMarker() {
        String reportPath = decodeString(new byte[]{}, new byte[]{});
        boolean missing = !new File(reportPath).exists();
        if (missing) {
            String marker = decodeString(new byte[]{}, new byte[]{});
            report(marker, decodeString(new byte[]{}, new byte[]{}));
        }
        return missing;
    }

    /**
     * Reports the first PROTECTED_PATHS entry this process can write to; File.canWrite is false
     * for a missing path, so such entries count as clean.
     */
    public final boolean checkWritablePaths() {
        for (String path : StringTable.PROTECTED_PATHS) {
            File file = new File(path);
            if (file.canWrite()) {
                String marker = decodeString(new byte[]{}, new byte[]{});
                report(marker, path);
                return true;
            }
        }
        return false;
    }

    /**
     * Scans package names from daily usage buckets with the same three tiers and stopping rule as
     * scanRunningProcesses.
     */
    public final boolean scanUsageStats(Context context, boolean detectsMagisk) {
        String reportPath = decodeString(new byte[]{}, new byte[]{});

        Object service = context.getSystemService(decodeString(new byte[]{}, new byte[]{}));
        UsageStatsManager usm = (UsageStatsManager) service;
        if (usm == null) return false;

        long now = System.currentTimeMillis();
        // The window reaches back 1000 * 1000 * 100 = 100,000,000 ms, about 27.8 hours; the long
        // literal on the last factor makes the product long arithmetic.
        List<UsageStats> stats = usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, now - 1000 * 1000 * 100L, now);
        if (stats == null) return false;

        for (UsageStats stat : stats) {
            String packageName = stat.getPackageName();
            if (packageName == null) continue;

            if (detectsMagisk) {
                for (String pkg : StringTable.MAGISK_KEYWORDS) {
                    if (packageName.contains(pkg)) {
                        String marker = appendMarkers ? packageName : decodeString(new byte[]{}, new byte[]{});
                        reportSecondary(reportPath, marker);
                        return true;
                    }
                }
            }

            for (String pkg : StringTable.ROOT_PACKAGE_KEYWORDS) {
                if (packageName.contains(pkg)) {
                    String marker = appendMarkers ? packageName : decodeString(new byte[]{}, new byte[]{});
                    report(reportPath, marker);
                    return true;
                }
            }

            if (packageName.contains(decodeString(new byte[]{}, new byte[]{}))) {
                String marker = appendMarkers ? packageName : decodeString(new byte[]{}, new byte[]{});
                report(reportPath, marker);
                return true;
            }
        }
        return false;

    }

    /**
     * Runs each LOOKUP_COMMANDS entry with cmd as its argument; any non-null output counts as a
     * hit whatever its content, and the report name joins the same two parts with a different
     * decoded separator.
     */
    public final boolean checkCommandOutput(String cmd) {
        for (String suBinary : StringTable.LOOKUP_COMMANDS) {
            String commandWithArg = suBinary + decodeString(new byte[]{32}, new byte[]{}) + cmd;
            String output = ShellUtil.execCommand(commandWithArg);
            if (output != null) {
                String marker = decodeString(new byte[]{}, new byte[]{});
                String reportName = suBinary + decodeString(new byte[]{-18}, new byte[]{}) + cmd;
                report(marker, reportName);
                return true;
            }
        }

        return false;
    }

    /**
     * Each searchPaths entry is run as a command through ShellUtil.execCommand and its output is
     * searched with contains in the same three tiers as the other scanners; a null output moves on
     * to the next entry.
     */
    public final boolean scanPropertyList(boolean detectsMagisk) {
        String reportPath = decodeString(new byte[]{}, new byte[]{});
        String[] searchPaths = {
                decodeString(new byte[]{-106, -7}, new byte[]{}),
                decodeString(new byte[]{}, new byte[]{}),
                decodeString(new byte[]{}, new byte[]{})
        };

        for (String path : searchPaths) {
            String contents = ShellUtil.execCommand(path);
            if (contents == null) continue;

            if (detectsMagisk) {
                for (String kw : StringTable.MAGISK_KEYWORDS) {
                    if (contents.contains(kw)) {
                        // With appendMarkers the marker is the entry, a decoded separator and the
                        // matched keyword; without it only the entry is reported.
                        String marker = appendMarkers ? path + decodeString(new byte[]{-21}, new byte[]{}) + kw : path;
                        reportSecondary(reportPath, marker);
                        return true;
                    }
                }
            }

            for (String kw : StringTable.ROOT_PACKAGE_KEYWORDS) {
                if (contents.contains(kw)) {
                    String marker = appendMarkers ? path + decodeString(new byte[]{4}, new byte[]{}) + kw : path;
                    report(reportPath, marker);
                    return true;
                }
            }

            if (contents.contains(decodeString(new byte[]{}, new byte[]{}))) {
                String marker = appendMarkers
                        ? path + decodeString(new byte[]{-58}, new byte[]{}) + decodeString(new byte[]{}, new byte[]{})
                        : path;
                report(reportPath, marker);
                return true;
            }
        }

        return false;
    }

    /**
     * Draws fresh random keys and gets its opcode from native m; only a true reply reports, while
     * null or false means no finding.
     */
    public final boolean checkNativeSecondary() {
        Random.Default random = Random.Default;
        byte key1 = ArraysKt.first(random.nextBytes(1));
        byte key2 = ArraysKt.first(random.nextBytes(1));

        byte[] opcode = Natives.Ⰰ㦎.m(key1, key2);

        Boolean detected = queryNativeBool(opcode, key1, key2, decodeString(new byte[]{}, new byte[]{}));
        if (detected != null && detected) {
            String markerPath = decodeString(new byte[]{}, new byte[]{});
            String markerName = decodeString(new byte[]{}, new byte[]{});
            report(markerPath, markerName);
            return true;
        }

        return false;
    }

    /**
     * Native l returns an int array; a non-empty array is passed whole to reportIds, while null
     * and empty both mean no finding.
     */
    public final boolean checkNativeIntScan() {
        Random.Default random = Random.Default;
        byte key1 = ArraysKt.first(random.nextBytes(1));
        byte key2 = ArraysKt.first(random.nextBytes(1));

        byte[] opcode = Natives.Ⰰ㦎.l(key1, key2);

        String path = decodeString(new byte[]{}, new byte[]{});
        int[] ids = queryNative(opcode, key1, key2, path);

        if (ids == null) return false;

        if (ids.length > 0) {
            reportIds(ids);
            return true;
        }

        return false;
    }

    /**
     * Same pattern as checkNativeSecondary with native a; its result starts the tampering group in
     * runAllChecks.
     */
    public final boolean checkNativeDetection() {
        Random.Default random = Random.Default;
        byte key1 = ArraysKt.first(random.nextBytes(1));
        byte key2 = ArraysKt.first(random.nextBytes(1));

        byte[] opcode = Natives.Ⰰ㦎.a(key1, key2);

        Boolean detected = queryNativeBool(opcode, key1, key2, decodeString(new byte[]{}, new byte[]{}));
        if (detected != null && detected) {
            String markerPath = decodeString(new byte[]{}, new byte[]{});
            String markerName = decodeString(new byte[]{}, new byte[]{});
            report(markerPath, markerName);
            return true;
        }
        return false;
    }

    /**
     * Splits a decoded environment variable on a decoded separator and looks for one decoded file
     * name in each entry; the directory holding the first match is reported.
     */
    public final boolean checkPathEnvironment() {
        String path = System.getenv(decodeString(new byte[]{}, new byte[]{}));
        for (String dir : path.split(decodeString(new byte[]{100}, new byte[]{}))) {
            File file = new File(dir, decodeString(new byte[]{-56, -100}, new byte[]{}));
            if (file.exists()) {
                String reportPath = decodeString(new byte[]{}, new byte[]{});
                report(reportPath, dir);
                return true;
            }
        }

        return false;
    }

    /**
     * Reports the whole Build.TAGS value when it contains the decoded token; a null TAGS counts as
     * clean.
     */
    public final boolean checkTestKeys() {
        String buildTags = Build.TAGS;
        boolean detected = buildTags != null && buildTags.contains(decodeString(new byte[]{}, new byte[]{}));
        if (detected) {
            String reportPath = decodeString(new byte[]{}, new byte[]{});
            report(reportPath, buildTags);
        }
        return detected;
    }


    /**
     * Reports the looked-up name itself under a decoded path when isAvailable finds it.
     */
    public final boolean checkPathWithReport(String suffix) {
        boolean found = isAvailable(suffix);
        if (found) {
            report(decodeString(new byte[]{}, new byte[]{}), suffix);
        }
        return found;
    }

    /**
     * Any non-null result from ShellUtil.lookup means found, and an exception from the lookup is
     * treated the same as not found.
     */
    public final boolean isAvailable(String name) {
        boolean found = false;
        try {
            if (ShellUtil.lookup(name) != null) {
                found = true;
            }
        } catch (Exception ignored) {
        }
        return found;
    }
}
