/*
 * Tracks the time since the last recorded activity and reports it through a shared
 * ScanStateHolder. startScheduler runs periodicCheck on one background thread; each run evaluates
 * checkTimeout inside execute and passes the resulting CheckFlags to applyState, which logs the
 * flags and may record an event against the store's current state id. reportError takes the same
 * object lock on a new thread, so an error report and a periodic check never overlap, and reset
 * moves the activity mark to now.
 */
package unnamed;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class TimedSessionMonitor extends BaseTask implements Reporting.Reporter {

    public static final int CHECK_INTERVAL_SECONDS = 15;
    public static final int MAX_RETRY_COUNT = 10;

    /**
     * applyState reads the current state id from this store and records events on it.
     */
    public final ScanStateHolder store;
    public ScheduledExecutorService scheduler;
    public ScheduledFuture<?> scheduledTask;
    /**
     * Epoch milliseconds, set at construction and again by reset; checkTimeout measures elapsed
     * time from here.
     */
    public long lastActivityTime = System.currentTimeMillis();

    public TimedSessionMonitor(TaskContext diagnoser, ScanStateHolder store) {
        super(diagnoser);
        this.store = store;
    }

    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    public void onContextReady(Context context) {

    }

    @Override
    public boolean isAvailable() {
        return false;
    }

    public static final String keyPrimary;
    public static final String keySecondary;

    static {
        // Both keys are decoded once, when the class initializes, before any instance exists.
        byte[] keyAlpha = new byte[0];
        splitBytesAtZero(keyAlpha, new byte[0]);
        keyPrimary = new String(keyAlpha, StandardCharsets.UTF_8).intern();
        byte[] keyBeta = new byte[]{26, 125};
        splitBytesAtZero(keyBeta, new byte[0]);
        keySecondary = new String(keyBeta, StandardCharsets.UTF_8).intern();
    }

    public final void periodicCheck() {
        // Holding the instance lock keeps a periodic run and an error report from reportError from
        // interleaving their log and store updates.
        synchronized (this) {

            CheckFlags snapshot = execute(() -> {
                boolean inactive = checkTimeout();
                return new CheckFlags(inactive, true, true);
            });

            applyState(snapshot);

        }
    }

    /**
     * There are three outcomes: a mark later than the clock returns true, more than 10,000 ms
     * elapsed logs an event and returns false, and up to exactly 10,000 ms returns true; a mark at
     * 1,000 and a clock at 12,500 gives 11,500 ms and returns false.
     */
    public final boolean checkTimeout() {
        long base = lastActivityTime;
        long now = System.currentTimeMillis();

        // A mark ahead of the clock, for example after the system time is moved back, returns the
        // same result as recent activity instead of giving a negative elapsed time.
        if (base > now) {
            byte[] clockIssue = new byte[]{-32, -124};
            splitBytesAtZero(clockIssue, new byte[0]);
            new String(clockIssue, StandardCharsets.UTF_8).intern();

            byte[] clockNote = new byte[0];
            splitBytesAtZero(clockNote, new byte[0]);
            new String(clockNote, StandardCharsets.UTF_8).intern();

            return true;
        }

        if ((now - base) > 10_000) {
            byte[] tag = new byte[0];
            splitBytesAtZero(tag, new byte[0]);
            String event = new String(tag, StandardCharsets.UTF_8).intern();

            byte[] value = new byte[0];
            splitBytesAtZero(value, new byte[0]);
            logEvent(event, new String(value, StandardCharsets.UTF_8).intern());

            return false;
        }

        return true;
    }

    /**
     * Callers in this class invoke this while holding the instance lock. The flags are always
     * logged, and the failure and marker branches are independent, so one snapshot can both log
     * the state id and record an event.
     */
    public final void applyState(CheckFlags snapshot) {
        byte[] stateKey = new byte[0];
        splitBytesAtZero(stateKey, new byte[0]);
        String stateMsg = new String(stateKey, StandardCharsets.UTF_8).intern();
        logFlags(stateMsg, snapshot);

        if (snapshot.hasFailure()) {
            byte[] errorKey = new byte[0];
            splitBytesAtZero(errorKey, new byte[0]);
            String errorMsg = new String(errorKey, StandardCharsets.UTF_8).intern();
            logValue(errorMsg, store.getState().getId());
        }

        if (snapshot.containsMarker()) {
            Integer stateId = store.getState().getId();
            byte[] activityKey = new byte[0];
            splitBytesAtZero(activityKey, new byte[0]);
            String activityMsg = new String(activityKey, StandardCharsets.UTF_8).intern();
            store.recordEvent(stateId, activityMsg);
        }
    }

    /**
     * Does nothing if the scheduler was never started. cancel(true) interrupts a check that is
     * running, and shutdown stops the executor from taking new work; the scheduler field stays
     * set, so the next startScheduler replaces it.
     */
    public void stop() {
        if (scheduledTask != null) {
            scheduledTask.cancel(true);
            scheduledTask = null;
        }
        if (scheduler != null) {
            scheduler.shutdown();
        }
    }

    public void startScheduler() {
        // There is one worker thread, and fixed-delay scheduling times the next run from the end
        // of the previous one, so runs never overlap; the first run comes after
        // CHECK_INTERVAL_SECONDS seconds.
        scheduler = Executors.newScheduledThreadPool(1);
        scheduledTask = scheduler.scheduleWithFixedDelay(this::periodicCheck,
                CHECK_INTERVAL_SECONDS, MAX_RETRY_COUNT, TimeUnit.SECONDS);
    }

    @Override
    public void reportError(final String errorText) {

        // A null message is dropped without starting a thread.
        if (errorText == null) {
            return;
        }

        // The caller returns at once; the new thread then waits for the instance lock if a
        // periodicCheck is running.
        Thread worker = new Thread(() -> {
            synchronized (TimedSessionMonitor.this) {

                CheckFlags snapshot = execute(() -> {
                    byte[] tag = new byte[0];
                    splitBytesAtZero(tag, new byte[0]);
                    String event = new String(tag, StandardCharsets.UTF_8).intern();
                    logEvent(event, errorText);
                    // The first flag is always false, so every error report yields the same flags
                    // as a timeout.
                    return new CheckFlags(false, true, true);
                });
                applyState(snapshot);
            }
        });

        worker.start();
    }

    @Override
    public void reset() {
        // Restarts the 10,000 ms window that checkTimeout measures.
        lastActivityTime = System.currentTimeMillis();
    }

    // Decodes the source bytes in place against the key bytes.
    public static void splitBytesAtZero(byte[] source, byte[] empty) {
        byte[] diffB = null;
        int loopIndex = 0;
        int tempIndex = 0;
        // The same state-driven loop: each pass derives a switch selector from state, and state is
        // set to one fixed value before the switch so that cases which break resume there.
        int state = -1850458006;
        byte[] diffA = null;
        while (true) {
            int hash = state >>> 8;
            int flag = 1;
            int modSeed = hash - 1 - (~((0x1000000 & state) * (state | 0x1000000)
                    + (0xfeffffff & state) * (~state & 0x1000000)) | hash);
            int minusHash = -1700147435 - (modSeed & 2 | 2028104049 - modSeed);
            state = -1396193641;
            switch (0xaebb822b ^ ~minusHash + (minusHash | 1) * 2) {
                // Doubles the key byte at loopIndex, because (k & ~n) - (~k & n) equals k - n and
                // n is -k; a key byte of 3 becomes 6, with byte overflow wrapping.
                case -1940167324: {
                    byte keyByte = diffB[loopIndex];
                    int negated = (byte) 0 - (byte) keyByte;
                    diffB[loopIndex] = (byte) ((byte) (keyByte & ~negated) - (byte) (~keyByte & negated));
                    state = 614229416;
                    continue;
                }
                case -360299937: {
                    double dea = (byte) diffB[tempIndex];
                    if ((dea < Double.NaN ? -1 : dea == Double.NaN ? 0 : 1) <= -1) {
                        flag = 0;
                    }
                    if (flag == 0) {
                        state = 427928065;
                    }
                    if (flag != 0) {
                        state = 614229416;
                    }
                    loopIndex = tempIndex;
                    continue;
                }
                case 399486784: {
                    return;
                }
                // An empty source clears flag and routes to the fixed state instead of the byte
                // loop; otherwise source and key are bound and the index starts at 0.
                case 585276366: {
                    if (source.length <= 0) {
                        flag = 0;
                    }
                    if (flag != 0) {
                        state = 1985663266;
                    } else {
                        state = -1396193641;
                    }
                    diffA = source;
                    diffB = empty;
                    tempIndex = 0;
                    continue;
                }
                // Replaces each source byte with its XOR against the key byte at the same index,
                // because (k + d) - 2 * (k & d) equals k ^ d; 0x0F and 0x3C give 0x33. The next
                // index is loopIndex + 1, and the loop continues while it is below the source
                // length.
                case 1733787683: {
                    byte dict = diffA[loopIndex];
                    byte keyByte = diffB[loopIndex];
                    diffA[loopIndex] = (byte) ((byte) ((byte) keyByte + (byte) dict)
                            - (byte) ((byte) 2 * (byte) (keyByte & dict)));
                    tempIndex = (loopIndex ^ 1) + (loopIndex & 1) * 2;
                    long tempVar = tempIndex;
                    long secondTemp = diffA.length;
                    if (((tempVar < secondTemp ? -1 : tempVar == secondTemp ? 0 : 1) >>> 31 & 1) != 0) {
                        state = 1985663266;
                        continue;
                    }
                    break;
                }
                default:
                    break;
            }
            state = -1396193641;
        }
    }
}
