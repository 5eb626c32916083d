/*
 * Detects accessibility services enabled on the device whose packages are not on an allowed list,
 * and reports the result to registered listeners. getInstance builds one shared detector together
 * with its reporting chain. Registering the first listener through onStateChanged starts a
 * scheduled task that runs checkEnabledServices every three seconds, logs the outcome and passes
 * it to setActive, which notifies listeners only when the result changes. The allowed list merges
 * tags from the configured provider with a static list whose strings are produced at class load by
 * transformBytes. Removing the last listener stops the schedule and its executor.
 */
package unnamed;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Context;
import android.view.accessibility.AccessibilityManager;

import com.zallador.talsec_security.security.api.TalsecWarning;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Accessibility Service Detector class.
 */
public class AccessibilityDetector extends BaseTask implements StateListener {

    public static final int RETRY_LIMIT = 3;

    public static final String sentinel;

    static {
        // Each string in this block is built the same way: a byte array is transformed in place by
        // transformBytes with its paired key, read as UTF-8 and interned. The first becomes
        // sentinel and all the rest feed allowedPackages.
        byte[] term = {};
        transformBytes(term, new byte[]{});
        Charset charset = StandardCharsets.UTF_8;
        sentinel = new String(term, charset).intern();
        byte[] term0 = {};
        transformBytes(term0, new byte[]{});
        String entry0 = new String(term0, charset).intern();
        byte[] term1 = {};
        transformBytes(term1, new byte[]{});
        String entry1 = new String(term1, charset).intern();
        byte[] term2 = {};
        transformBytes(term2, new byte[]{});
        String entry2 = new String(term2, charset).intern();
        byte[] term3 = {};
        transformBytes(term3, new byte[]{});
        String entry3 = new String(term3, charset).intern();
        byte[] term4 = {};
        transformBytes(term4, new byte[]{});
        String entry4 = new String(term4, charset).intern();
        byte[] term5 = {};
        transformBytes(term5, new byte[]{});
        String entry5 = new String(term5, charset).intern();
        byte[] term6 = {};
        transformBytes(term6, new byte[]{});
        String entry6 = new String(term6, charset).intern();
        byte[] term7 = {};
        transformBytes(term7, new byte[]{});
        String entry7 = new String(term7, charset).intern();
        byte[] term8 = {};
        transformBytes(term8, new byte[]{});
        String entry8 = new String(term8, charset).intern();
        byte[] term9 = {};
        transformBytes(term9, new byte[]{});
        String entry9 = new String(term9, charset).intern();
        byte[] term10 = {};
        transformBytes(term10, new byte[]{});
        String entry10 = new String(term10, charset).intern();
        byte[] term11 = {};
        transformBytes(term11, new byte[]{});
        String entry11 = new String(term11, charset).intern();
        byte[] term12 = {};
        transformBytes(term12, new byte[]{});
        String entry12 = new String(term12, charset).intern();
        byte[] term13 = {};
        transformBytes(term13, new byte[]{});
        String entry13 = new String(term13, charset).intern();
        byte[] term14 = {};
        transformBytes(term14, new byte[]{});
        String entry14 = new String(term14, charset).intern();
        byte[] term15 = {};
        transformBytes(term15, new byte[]{});
        String entry15 = new String(term15, charset).intern();
        byte[] term16 = {};
        transformBytes(term16, new byte[]{});
        String entry16 = new String(term16, charset).intern();
        byte[] term17 = {};
        transformBytes(term17, new byte[]{});
        String entry17 = new String(term17, charset).intern();
        byte[] term18 = {};
        transformBytes(term18, new byte[]{});
        String entry18 = new String(term18, charset).intern();
        byte[] term19 = {};
        transformBytes(term19, new byte[]{});
        String entry19 = new String(term19, charset).intern();
        byte[] term20 = {};
        transformBytes(term20, new byte[]{});
        String entry20 = new String(term20, charset).intern();
        byte[] term21 = {};
        transformBytes(term21, new byte[]{});
        String entry21 = new String(term21, charset).intern();
        byte[] term22 = {};
        transformBytes(term22, new byte[]{});
        String entry22 = new String(term22, charset).intern();
        byte[] term23 = {};
        transformBytes(term23, new byte[]{});
        String entry23 = new String(term23, charset).intern();
        byte[] term24 = {};
        transformBytes(term24, new byte[]{});
        String entry24 = new String(term24, charset).intern();
        byte[] term25 = {};
        transformBytes(term25, new byte[]{});
        String entry25 = new String(term25, charset).intern();
        byte[] term26 = {};
        transformBytes(term26, new byte[]{});
        String entry26 = new String(term26, charset).intern();
        byte[] term27 = {};
        transformBytes(term27, new byte[]{});
        String entry27 = new String(term27, charset).intern();
        byte[] term28 = {};
        transformBytes(term28, new byte[]{});
        String entry28 = new String(term28, charset).intern();
        byte[] term29 = {};
        transformBytes(term29, new byte[]{});
        String entry29 = new String(term29, charset).intern();
        byte[] term30 = {};
        transformBytes(term30, new byte[]{});
        String entry30 = new String(term30, charset).intern();
        byte[] term31 = {};
        transformBytes(term31, new byte[]{});
        String entry31 = new String(term31, charset).intern();
        byte[] term32 = {};
        transformBytes(term32, new byte[]{});
        String entry32 = new String(term32, charset).intern();
        byte[] term33 = {};
        transformBytes(term33, new byte[]{});
        String entry33 = new String(term33, charset).intern();
        byte[] term34 = {};
        transformBytes(term34, new byte[]{});
        String entry34 = new String(term34, charset).intern();
        byte[] term35 = {};
        transformBytes(term35, new byte[]{});
        String entry35 = new String(term35, charset).intern();
        byte[] term36 = {};
        transformBytes(term36, new byte[]{});
        String entry36 = new String(term36, charset).intern();
        byte[] term37 = {};
        transformBytes(term37, new byte[]{});
        String entry37 = new String(term37, charset).intern();
        byte[] term38 = {};
        transformBytes(term38, new byte[]{});
        String entry38 = new String(term38, charset).intern();
        byte[] term39 = {};
        transformBytes(term39, new byte[]{});
        String entry39 = new String(term39, charset).intern();
        byte[] term40 = {};
        transformBytes(term40, new byte[]{});
        String entry40 = new String(term40, charset).intern();
        byte[] term41 = {};
        transformBytes(term41, new byte[]{});
        String entry41 = new String(term41, charset).intern();
        byte[] term42 = {};
        transformBytes(term42, new byte[]{});

        // The list holds 43 strings, entry0 through entry41 plus the one built from term42.
        // Arrays.asList gives a fixed-size list, so add or remove on allowedPackages throws;
        // getAllowedPackages merges into its own LinkedList instead.
        allowedPackages = Arrays.asList(new String[]{entry0, entry1, entry2, entry3, entry4, entry5, entry6, entry7,
                entry8, entry9, entry10, entry11, entry12, entry13, entry14, entry15, entry16, entry17, entry18,
                entry19, entry20, entry21, entry22, entry23, entry24, entry25, entry26, entry27, entry28, entry29,
                entry30, entry31, entry32, entry33, entry34, entry35, entry36, entry37, entry38, entry39, entry40,
                entry41, new String(term42, charset).intern()});
    }

    /**
     * Assigned in the static block above, which runs once at class load before any instance
     * exists; Java lets that block assign the field ahead of its declaration.
     */
    public static final List<String> allowedPackages;

    public final AccessibilityManager accessibilityManager;

    /**
     * Taken from SecurityReporter.checkState() at construction. When true, checkEnabledServices
     * puts the unexpected package names into its logged event; otherwise it logs an empty package
     * list.
     */
    public final boolean useStrictMode;
    /**
     * Supplies extra allowed package names through getTags() and the start time handed to the
     * grace-period check in onStateChanged.
     */
    public final AppConfig.TimeInfo packageProvider;
    /**
     * Both this and checkExecutor are null until the first listener registers, are created then,
     * and are cancelled and shut down when the last listener leaves.
     */
    public ScheduledFuture<?> scheduledTask;
    public ScheduledExecutorService checkExecutor;
    /**
     * Holds the unexpected packages last reported; checkEnabledServices logs only when the current
     * unexpected set differs from this one. It is not cleared when a check finds nothing
     * unexpected, so a set that disappears and later returns unchanged is not logged again.
     */
    public Set<String> lastEnabledPackages = new HashSet<>();
    /**
     * Added to, removed from and iterated under the class lock; its size decides when the schedule
     * starts (first add) and stops (becomes empty).
     */
    public final HashSet<UpdateListener> observers = new HashSet<>();
    /**
     * Last result passed to listeners. It is null until the first check completes, which makes the
     * first setActive call notify and stops onStateChanged from replaying anything to a new
     * listener.
     */
    public Boolean lastState = null;

    /**
     * Volatile so the unsynchronized null check in getInstance sees a fully built detector once
     * another thread has published it.
     */
    public static volatile AccessibilityDetector instance;

    /**
     * Constructor of AccessibilityDetector class.
     *
     * @param accessibilityManager Management class for accessibility.
     * @param securityReporter Component for task management.
     * @param packageProvider Preloaded blacklisted/whitelisted packages.
     */
    public AccessibilityDetector(final AccessibilityManager accessibilityManager,
                                 final SecurityReporter securityReporter,
                                 final AppConfig.TimeInfo packageProvider) {
        super(securityReporter);
        this.useStrictMode = securityReporter.checkState();
        this.accessibilityManager = accessibilityManager;
        this.packageProvider = packageProvider;
    }

    /**
     * Retrieves the instance of the accessibility detector.
     *
     * @param manager The Accessibility manager service.
     * @return AccessibilityDetector class instance.
     */
    public static AccessibilityDetector getInstance(final AccessibilityManager manager,
                                                    final Context context) {
        // Both arguments are needed to build the detector on first use. With either one null the
        // call returns null even when an instance already exists.
        if (manager == null || context == null) {
            return null;
        }
        // Double-checked locking: the outer check skips the lock once the instance exists, and the
        // inner check stops two threads that both saw null from each building one. After the first
        // success, the arguments of later calls are ignored.
        if (instance == null) {
            synchronized (AccessibilityDetector.class) {
                if (instance == null) {
                    // Builds the reporting chain the detector needs. Configuration, session, asset
                    // cache and device information feed the event payload and the cryptogram
                    // generator, and these together form the SecurityReporter.
                    final AppConfig config = ConfigStore2.getInstance(context);
                    final AppSession appSession = AppSession.getInstance(
                            new StoreHolder(context),
                            context,
                            config.getSessionSettings()
                    );
                    final AssetFileCache assetFileCache = new AssetFileCache(context);
                    final DeviceSecurityInfo deviceSecurityInfo = new DeviceSecurityInfo(context);
                    final ProviderHolder providers = new ProviderHolder(deviceSecurityInfo);
                    // The third argument records whether the asset cache resolved a path.
                    final ConfigPayload eventPayload = new ConfigPayload(
                            appSession,
                            deviceSecurityInfo,
                            assetFileCache.path != null
                    );
                    final CryptogramGenerator cryptogramGenerator = CryptogramGenerator.getInstance(
                            context.getApplicationContext(),
                            config,
                            eventPayload
                    );
                    SecurityReporter securityReporter = new SecurityReporter(appSession, providers, assetFileCache.path, config, cryptogramGenerator);

                    // The configuration's time info becomes packageProvider, the source of extra
                    // allowed packages and of the grace-period start time.
                    instance = new AccessibilityDetector(
                            manager, securityReporter, config.getTimeInfo());
                }
            }
        }
        return instance;
    }

    @Override
    public boolean isDisabled() {
        return false;
    }

    @Override
    public boolean isSupported() {
        return false;
    }

    /**
     * Creates the periodic check task.
     *
     * @return runnable running a single check
     */
    public final Runnable createCheckTask() {
        // Each run checks the enabled services, logs the outcome with CheckFlags whose second
        // value is the check result, and then publishes that result through setActive.
        return () -> {
            try {
                boolean clean = checkEnabledServices();
                byte[] term = {};
                transformBytes(term, new byte[]{});
                logEventWithPayload(new String(term, StandardCharsets.UTF_8).intern(), new CheckFlags(true, clean, true));
                setActive(clean);
            } catch (Exception e) {
                byte[] term = {};
                transformBytes(term, new byte[]{});
                Charset charset = StandardCharsets.UTF_8;
                new String(term, charset).intern();
                byte[] term1 = {};
                transformBytes(term1, new byte[]{});
                new String(term1, charset).intern();
            }
        };
    }

    /**
     * Compares the current packages set with the set retrieved in previous runs.
     *
     * @param packages Packages found in the current run.
     * @return True if the set of packages is equal to the last ones.
     */
    public final boolean matchesLastPackages(Set<String> packages) {
        // Set equality ignores order, so {a, b} matches {b, a}. Only non-empty sets are ever
        // stored, so an empty argument matches only while nothing has been reported yet.
        return lastEnabledPackages.equals(packages);
    }

    /**
     * Checks the enabled accessibility services against the allowed packages.
     *
     * @return True if every enabled service belongs to an allowed package, false otherwise.
     */
    public final boolean checkEnabledServices() {
        // FEEDBACK_ALL_MASK asks for services of every feedback type, so no enabled service is
        // left out because of its feedback kind.
        final List<AccessibilityServiceInfo> services = accessibilityManager
                .getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_ALL_MASK);


        boolean cleanSet = true;
        Set<String> enabledPackages = new HashSet<>();
        // Fetched once per check; getAllowedPackages builds a fresh merged list on each call.
        List<String> packages = getAllowedPackages();

        // Every service whose package is not allowed is collected, and several services from one
        // package count once in the set. Example: enabled services from allowed package p and
        // unlisted packages q and r give enabledPackages {q, r} and cleanSet false.
        for (AccessibilityServiceInfo service : services) {
            final String packageName = service.getResolveInfo().serviceInfo.applicationInfo.packageName;
            if (!packages.contains(packageName)) {
                enabledPackages.add(service.getResolveInfo().serviceInfo.applicationInfo.packageName);
                cleanSet = false;
            }
        }

        // Logging happens only for a new unexpected set. If the last report was {q, r} and this
        // check finds {q, r} again, nothing is logged; finding {q} alone logs and replaces the
        // stored set.
        if (!cleanSet) {
            if (!lastEnabledPackages.equals(enabledPackages)) {
                final String dataEvent;
                final List<String> dataPackages;
                if (useStrictMode) {
                    byte[] term = {};
                    transformBytes(term, new byte[]{});
                    dataEvent = new String(term, StandardCharsets.UTF_8).intern();
                    dataPackages = new LinkedList<>(enabledPackages);
                } else {
                    byte[] term = {};
                    transformBytes(term, new byte[]{});
                    dataEvent = new String(term, StandardCharsets.UTF_8).intern();
                    dataPackages = new LinkedList<>();
                }

                logEventWithPackages(dataEvent, dataPackages);
                // Stored after logging so that the next check compares against what was just
                // reported.
                lastEnabledPackages = enabledPackages;
                byte[] term = {};
                transformBytes(term, new byte[]{});
                logEvent(new String(term, StandardCharsets.UTF_8).intern());
            }
        }

        // True only when every enabled service is allowed, which includes the case where no
        // service is enabled.
        return cleanSet;
    }

    public final List<String> getAllowedPackages() {
        // Provider tags come first, then the static entries; duplicates are kept, which does not
        // change the contains test in checkEnabledServices.
        final List<String> fusion = new LinkedList<>(Arrays.asList(packageProvider.getTags()));
        fusion.addAll(allowedPackages);
        return fusion;
    }

    @Override
    public void onAttach(Context context) {
        // Not used.
    }

    @Override
    public void setActive(boolean state) {
        // Listeners hear only changes. With lastState false, setActive(false) does nothing, while
        // setActive(true) notifies every listener and stores true. The comparison runs before the
        // lock is taken; notification and the store run under the class lock shared with
        // registration.
        if (lastState == null || !lastState.equals(state)) {
            synchronized (AccessibilityDetector.class) {
                for (UpdateListener listener : observers) {
                    listener.update(state);
                }
                lastState = state;
            }
        }
    }

    /**
     * Runs periodic check on detector state.
     * Detector starts check only if at least one listener is observing.
     *
     * @param updateListener Listener that should be notified about detection state.
     */
    @Override
    public void onStateChanged(UpdateListener updateListener) {
        // Null and already registered listeners are ignored, so registering twice neither adds a
        // second entry nor restarts the schedule.
        if (updateListener == null || observers.contains(updateListener)) {
            return;
        }
        // The grace-period check runs with the provider's start time on every new registration,
        // before the listener is added.
        TalsecWarning.INSTANCE.checkGracePeriod(packageProvider.getStartTime());
        synchronized (AccessibilityDetector.class) {
            observers.add(updateListener);
            // A late listener gets the last known result at once instead of waiting up to three
            // seconds for the next check. Before the first check completes there is nothing to
            // replay.
            if (lastState != null) {
                updateListener.update(lastState);
            }
            // Only the first listener starts checking. An initial delay of 0 runs a check at once,
            // and each later check starts three seconds after the previous one ends. After
            // onStateReset has emptied the set, the next registration brings the size back to 1
            // and creates a new executor.
            if (observers.size() == 1) {
                checkExecutor = Executors.newScheduledThreadPool(4);
                scheduledTask = checkExecutor.scheduleWithFixedDelay(createCheckTask(), 0L, 3L, TimeUnit.SECONDS);
            }
        }
    }

    /**
     * Handles detector un-registration.
     *
     * @param updateListener Listener that should be un-registered.
     */
    @Override
    public void onStateReset(UpdateListener updateListener) {
        // Null or unknown listeners are ignored, so such a call never reaches the cancel below.
        if (updateListener == null || !observers.contains(updateListener)) {
            return;
        }
        synchronized (AccessibilityDetector.class) {
            observers.remove(updateListener);
            // The last removal cancels the task, interrupting a check in progress, and shuts the
            // executor down so its threads can end. lastState and lastEnabledPackages are kept for
            // the next registration.
            if (observers.isEmpty()) {
                boolean mayInterruptIfRunning = true;
                scheduledTask.cancel(mayInterruptIfRunning);
                checkExecutor.shutdown();
            }
        }
    }

    /**
     * Decodes the given bytes in place using the given key.
     *
     * @param data bytes to decode
     * @param key  key bytes
     */
    public static void transformBytes(byte[] data, byte[] key) {
        // The data array is changed in place and nothing is returned. target and keyBytes alias
        // the arguments once the setup case assigns them.
        byte[] source = data;
        byte[] target = null;
        // The loop is a state machine. Each pass derives a dispatch value from state through bit
        // arithmetic and StateMixer.mix, runs the matching case, and that case sets state for the
        // next pass. Only the 769572960 case returns.
        int state = -585497720;
        int tailIndex = 0;
        int offset = 0;
        int remainder = 0;
        byte[] keyBytes = null;
        while (true) {
            // (s & B) * (s | B) + (s & ~B) * (~s & B) equals s * B. With B = 0x1000000 this is
            // state shifted left by 24 bits; the same identity appears in the word case.
            int highBit = (state & 0x1000000) * (state | 0x1000000) + (state & 0xfeffffff) * (~state & 0x1000000);
            int shifted = state >>> 8;
            int masked = ~((~shifted | 0xf1cb17fb | highBit) - (shifted & 0xf1cb17fb | highBit));
            int folded = -1081514022 - (masked & 2 | -10362931 - masked);
            int next = StateMixer.mix(folded | 0xe67a7917, 2, folded, -428181225);
            // Reset before the switch, so a case that sets no state of its own, such as the
            // key-byte case, carries on with this value.
            state = -1057239115;
            // flag starts at 1 on every pass and is cleared only by the tests in the setup and
            // key-check cases.
            int flag = 1;
            switch (next) {
                // Handles one trailing byte past the last full word. With L = target.length and t
                // = tailIndex, each index reduces to L - t; for example (L & ~t) - (~L & t) equals
                // L - t. Since 2*(k | d) - k - d equals k XOR d, target[L - t] becomes its XOR
                // with keyBytes[L - t].
                case -1819084085:
                    {
                        int writeLength = target.length;
                        int negTail = 0 - tailIndex;
                        int readLength = target.length;
                        int tail = 0 - negTail;
                        byte dataByte = target[(readLength & ~tail) - (~readLength & tail)];
                        int keyReadLength = target.length;
                        byte keyByte = keyBytes[(keyReadLength | negTail) - (0x9bfb9859 & ~negTail & keyReadLength)
                                + ((negTail | 0x9bfb9859) & keyReadLength)];
                        target[(writeLength | negTail) * 2 - (writeLength ^ negTail)] = (byte) ((byte) ((byte) ((byte) 2
                                * (byte) (keyByte | dataByte)) - (byte) keyByte) - (byte) dataByte);
                        // remainder becomes tailIndex - 1. For tailIndex 3, (5-3)|(3&2) = 2 and
                        // 4-2 = 2; for 2, 3|2 = 3 gives 1; for 1, 4|0 = 4 gives 0.
                        remainder = 4 - (5 - tailIndex | tailIndex & 2);
                        long position = tailIndex;
                        long bound = 2;
                        // The three-way comparison yields -1 only when position < bound, and >>>
                        // 31 & 1 maps -1 to 1 and 0 or 1 to 0. So below is 1 exactly when
                        // tailIndex < 2; every comparison in this method uses this pattern.
                        int below = (position < bound ? -1 : position == bound ? 0 : 1) >>> 31 & 1;
                        state = below != 0 ? 2100390411 : -897645243;
                        if (below != 0) {
                            continue;
                        }
                        // A break lands on the assignment after the switch, so the state just set
                        // is replaced by -2079636786.
                        break;
                    }
                // The test reduces to length - length % 4 <= 0, so flag is cleared when data has
                // fewer than four bytes; for 3 bytes, 3 - 3 = 0. The nested ternary can only pick
                // -1469476344 (at least one full word) or 1251644638 (none). offset restarts at 0.
                case -1350640889:
                    {
                        int length = data.length;
                        int negRemainder = 0 - data.length % 4;
                        if ((length | negRemainder) - (0x3831aa16 & ~negRemainder & length)
                                + ((negRemainder | 0x3831aa16) & length) <= 0) {
                            flag = 0;
                        }
                        state = flag != 0 ? -1469476344 : flag != 0 ? -897645243 : 1251644638;
                        keyBytes = key;
                        target = source;
                        offset = 0;
                        continue;
                    }
                // Both reads reduce to index L - tailIndex, because the OR-minus-AND-plus-AND and
                // doubled-OR-minus-XOR forms each equal a plain sum. The same keyBytes byte is
                // read twice and a value computed from it is written back in place, so the key
                // array passed by the caller is modified.
                case -477594107:
                    {
                        int length = target.length;
                        int negTail = 0 - tailIndex;
                        int keyIndex = (length | negTail) - (0xe14783f0 & ~negTail & length)
                                + ((negTail | 0xe14783f0) & length);
                        byte keyByte = keyBytes[keyIndex];
                        int otherLength = target.length;
                        byte otherByte = keyBytes[(negTail | otherLength) * 2 - (otherLength ^ negTail)];
                        int negated = (byte) 0 - (byte) keyByte;
                        int combined = negated | otherByte;
                        keyBytes[keyIndex] = (byte) ((byte) ((byte) combined - (byte) ((byte) 2 * (byte) negated))
                                + (byte) (otherByte ^ negated ^ combined));
                        continue;
                    }
                case 769572960:
                    return;
                // Processes one four-byte word at offset, which stays a multiple of 4. index3,
                // index2 and index1 reduce to offset + 3, + 2 and + 1; for offset 8, (-9 |
                // 0xfffffffc) is -1, giving 8 + 4 - 1 = 11.
                case 783648904:
                    {
                        int index3 = offset + 4 + (-1 - offset | 0xfffffffc);
                        byte keyHigh = (byte) keyBytes[index3];
                        // By the multiplication identity this is keyHigh * 0x1000000, the byte
                        // moved to bits 24-31. For values 0-255 the masked bit is always set, so
                        // keyPart2 and keyPart1 are those bytes times 0x10000 and 0x100.
                        int keyWord3 = (keyHigh & 0x1000000) * (keyHigh | 0x1000000)
                                + (keyHigh & 0xfeffffff) * (~keyHigh & 0x1000000);
                        int evenBit = offset & 2;
                        int index2 = offset + 2 - evenBit;
                        int keyMid = keyBytes[index2] & 0xff;
                        int keyPart2 = keyMid * (~keyMid & 0x10000);
                        int keyWord32 = ~((0x1bdaa809 | ~keyPart2 | keyWord3) - (keyPart2 & 0x1bdaa809 | keyWord3));
                        int index1 = offset + 1 - (offset & 1);
                        int keyLow1 = keyBytes[index1] & 0xff;
                        int keyPart1 = keyLow1 * (~keyLow1 & 0x100);
                        int keyWord321 = ~((keyWord32 | (~keyPart1 | 0x4f34c9ef)) - (keyPart1 & 0x4f34c9ef | keyWord32));
                        int keyLow = keyBytes[offset] & 0xff;
                        // WordCombiner.combine folds the lowest byte into the word assembled from
                        // the three shifted bytes. The data word below is built the same way from
                        // target, partly through BitBlender.blend.
                        int keyWord = WordCombiner.combine(keyWord321, keyLow, 1, -1 - keyWord321 | -1 - keyLow);
                        byte dataHigh = (byte) target[index3];
                        int dataWord3 = (dataHigh & 0x1000000) * (dataHigh | 0x1000000)
                                + (0xfeffffff & dataHigh) * (~dataHigh & 0x1000000);
                        int dataMid = target[index2] & 0xff;
                        int dataPart2 = dataMid * (~dataMid & 0x10000);
                        int dataWord32 = BitBlender.blend(~dataWord3 & 0x622bed86 & dataPart2, dataPart2, dataWord3,
                                (0x622bed86 | dataWord3) & dataPart2);
                        int dataLow1 = target[index1] & 0xff;
                        int dataPart1 = dataLow1 * (~dataLow1 & 0x100);
                        int dataWord321 = ~((dataWord32 | (~dataPart1 | 0x853f6546))
                                - (0x853f6546 & dataPart1 | dataWord32));
                        int dataLow = target[offset] & 0xff;
                        int dataWord = WordCombiner.combine(dataWord321, dataLow, 1, -1 - dataWord321 | -1 - dataLow);
                        double keyValue = keyWord;
                        // Any comparison with NaN is false, so the ternary yields 1 and 1 >>> 31
                        // is 0, and the key word is shifted by zero bits. Since x + y - 2(x & y)
                        // equals x XOR y, result is the key word XORed with the data word, written
                        // back little-endian over the same four bytes.
                        int shiftedKey = keyWord << ((keyValue < Double.NaN ? -1 : keyValue == Double.NaN ? 0 : 1) >>> 31);
                        int result = shiftedKey + dataWord - (shiftedKey & dataWord) * 2;
                        target[offset] = (byte) result;
                        target[index1] = (byte) (result >>> 8);
                        target[index2] = (byte) (result >>> 16);
                        target[index3] = (byte) (result >>> 24);
                        // evenBit is 0 for a multiple of 4, so -11 - (-15 - offset) advances
                        // offset by 4; for example 8 becomes 12.
                        offset = -11 - (-15 - offset | evenBit);
                        int length = target.length;
                        int tailCount = ModuloCalc.compute(target.length, 4, 0, 0);
                        long position = offset;
                        // (L & ~c) * 2 - (L ^ c) equals L - c, so words go on while offset <
                        // length - tailCount. When more is set the second test overrides the
                        // first, which leaves -1469476344 to continue and 1251644638 to stop word
                        // processing.
                        long limit = (length & ~tailCount) * 2 - (length ^ tailCount);
                        int more = (position < limit ? -1 : position == limit ? 0 : 1) >>> 31 & 1;
                        if (more != 0) {
                            state = -897645243;
                        } else {
                            state = 1251644638;
                        }
                        if (more != 0) {
                            state = -1469476344;
                        }
                        continue;
                    }
                // The index reduces to length - remainder. A comparison with NaN yields 1, which
                // is never <= -1, so flag stays 1 and state becomes -1057239115 whatever the byte
                // is. tailIndex takes remainder for the next tail step.
                case 1758587480:
                    {
                        int length = target.length;
                        int negRemainder = 0 - remainder;
                        double keyValue = (byte) keyBytes[(length | negRemainder) - (~negRemainder & 0x310b7971 & length)
                                + ((0x310b7971 | negRemainder) & length)];
                        if ((keyValue < Double.NaN ? -1 : keyValue == Double.NaN ? 0 : 1) <= -1) {
                            flag = 0;
                        }
                        if (flag != 0) {
                            state = -1057239115;
                        } else {
                            state = -897645243;
                        }
                        tailIndex = remainder;
                        continue;
                    }
                // Starts the tail: remainder counts the bytes after the last full word, for
                // example 3 for a 7-byte array. A remainder of 0 selects 2100390411; otherwise the
                // break replaces -897645243 with -2079636786.
                case 2013813686:
                    {
                        remainder = target.length % 4;
                        long position = remainder;
                        long bound = 1;
                        int below = (position < bound ? -1 : position == bound ? 0 : 1) >>> 31 & 1;
                        state = below != 0 ? 2100390411 : -897645243;
                        if (below != 0) {
                            continue;
                        }
                        break;
                    }
                // A dispatch value with no case of its own sends the machine to -897645243 for the
                // next pass.
                default:
                    state = -897645243;
                    continue;
            }
            state = -2079636786;
        }
    }

}
