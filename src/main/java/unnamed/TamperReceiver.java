/*
 * A broadcast receiver that registers itself on the application context for one intent filter,
 * records that in a registered flag, and routes received extras to a TimedSessionMonitor. start
 * registers, tells the monitor a context is ready, and adds an observer to the process lifecycle.
 * The two lifecycle callbacks either finish the scheduler and re-register, or unregister;
 * stopObserving removes the observer. register and unregister are synchronized on the receiver, so
 * the flag and the platform registration change together. Every extra name and command string
 * comes from decode with a key array, read as UTF-8 and interned, either at class load or where it
 * is used.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.zallador.talsec_security.security.LifecycleObserver;

import java.nio.charset.StandardCharsets;

public class TamperReceiver extends BroadcastReceiver implements LifecycleObserver.u3914u398e {
    public static final String EXTRA_PRIMARY;
    public static final String EXTRA_SECONDARY;
    public static final String EXTRA_TERTIARY;
    public static final String FILTER_ACTION;
    public static final String STOP_VALUE;
    /**
     * Built from a decoded action at class load; every registration uses this single filter.
     */
    public static final IntentFilter filter;
    public final android.content.Context context;
    public final androidx.lifecycle.Lifecycle lifecycle;
    public final TimedSessionMonitor listener;
    /**
     * True from a successful registerReceiver until the matching unregisterReceiver. It prevents
     * double registration and prevents unregistering a receiver that is not registered, which
     * Android rejects with IllegalArgumentException.
     */
    public boolean registered = false;
    /**
     * Built with this receiver, which implements the observer's callback interface; start adds it
     * to the process lifecycle and stopObserving removes it.
     */
    public final com.zallador.talsec_security.security.LifecycleObserver observer = new com.zallador.talsec_security.security.LifecycleObserver(this);
    public final ProviderHolder.Finishable scheduler;

    static {
        byte[] primaryBytes = {};
        decode(primaryBytes, new byte[]{});
        EXTRA_PRIMARY = new String(primaryBytes, StandardCharsets.UTF_8).intern();
        byte[] secondaryBytes = {};
        decode(secondaryBytes, new byte[]{});
        EXTRA_SECONDARY = new String(secondaryBytes, StandardCharsets.UTF_8).intern();
        byte[] actionBytes = {};
        decode(actionBytes, new byte[]{});
        FILTER_ACTION = new String(actionBytes, StandardCharsets.UTF_8).intern();
        byte[] tertiaryBytes = {};
        decode(tertiaryBytes,
                new byte[]{});
        EXTRA_TERTIARY = new String(tertiaryBytes, StandardCharsets.UTF_8).intern();
        byte[] stopBytes = {68, -101};
        decode(stopBytes, new byte[]{});
        STOP_VALUE = new String(stopBytes, StandardCharsets.UTF_8).intern();
        byte[] filterBytes = {};
        decode(filterBytes,
                new byte[]{});
        filter = new IntentFilter(new String(filterBytes, StandardCharsets.UTF_8).intern());
    }

    public TamperReceiver(Context context, TimedSessionMonitor timedSessionMonitor, ProviderHolder.Finishable finishable) {
        this.context = context;
        this.listener = timedSessionMonitor;
        this.scheduler = finishable;
        // Uses the process-wide lifecycle rather than one tied to an activity.
        this.lifecycle = ProcessLifecycleOwner.get().getLifecycle();
    }

    /**
     * Extras are checked in a fixed order and only the first name present is acted on. A message
     * goes to handleMessage, an error to the monitor's reportError, and a command equal to the
     * stop value unregisters. A null intent or a null extra value does nothing.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            byte[] messageKey = {};
            decode(messageKey, new byte[]{});
            if (intent.hasExtra(new String(messageKey, StandardCharsets.UTF_8).intern())) {
                byte[] messageExtra = {};
                decode(messageExtra, new byte[]{});
                String stringExtra = intent.getStringExtra(new String(messageExtra, StandardCharsets.UTF_8).intern());
                if (stringExtra != null) {
                    handleMessage(stringExtra);
                    return;
                }
                return;
            }
            byte[] errorKey = {};
            decode(errorKey, new byte[]{});
            if (intent.hasExtra(new String(errorKey, StandardCharsets.UTF_8).intern())) {
                byte[] errorExtra = {};
                decode(errorExtra, new byte[]{});
                String stringExtra2 = intent.getStringExtra(new String(errorExtra, StandardCharsets.UTF_8).intern());
                if (stringExtra2 != null) {
                    TimedSessionMonitor timedSessionMonitor = this.listener;
                    if (timedSessionMonitor != null) {
                        timedSessionMonitor.reportError(stringExtra2);
                        return;
                    }
                    return;
                }
                return;
            }
            byte[] commandKey = {};
            decode(commandKey, new byte[]{});
            String str = (new String(commandKey, StandardCharsets.UTF_8)).intern();
            if (intent.hasExtra(str)) {
                byte[] commandExtra = {};
                decode(commandExtra,
                        new byte[]{});
                String stringC = intent.getStringExtra(new String(commandExtra, StandardCharsets.UTF_8).intern());
                if (stringC != null) {
                    byte[] stopCommand = {-23, 122};
                    decode(stopCommand,
                            new byte[]{});
                    // Only the stop command is acted on; other command values are ignored.
                    if (stringC.equals((new String(stopCommand, StandardCharsets.UTF_8)).intern())) {
                        unregister(context);
                    }
                }
            }
        }
    }

    /**
     * Unregisters through the application context to match register, then clears the flag. The
     * monitor is told to stop even when nothing was registered or the context is null.
     */
    public synchronized void unregister(Context context) {
        if (context != null) {
            if (this.registered) {
                Context contextApplication = context.getApplicationContext();
                if (contextApplication != null) {
                    contextApplication.unregisterReceiver(this);
                    this.registered = false;
                }
            }
        }
        this.listener.stop();
    }

    @Override
    public void Ⰰ㦎() {
        this.scheduler.finish();
        register(this.context);
    }

    @Override
    public void 㤔㦎() {
        unregister(this.context);
    }

    public void stopObserving() {
        this.lifecycle.removeObserver(this.observer);
    }

    /**
     * Resets the monitor only when the value equals the decoded reset string and a monitor is
     * present.
     */
    public final void handleMessage(String str) {
        byte[] resetCommand = {22, -29};
        decode(resetCommand,
                new byte[]{});
        if (str.equals((new String(resetCommand, StandardCharsets.UTF_8)).intern())) {
            TimedSessionMonitor timedSessionMonitor = this.listener;
            if (timedSessionMonitor != null) {
                timedSessionMonitor.reset();
                return;
            }
        }
        byte[] firstUnused = {-49, 118};
        decode(firstUnused,
                new byte[]{});
        new String(firstUnused, StandardCharsets.UTF_8).intern();
        byte[] secondUnused = {};
        decode(secondUnused,
                new byte[]{});
        new String(secondUnused, StandardCharsets.UTF_8).intern();
    }

    /**
     * Registration and the monitor callback need a non-null context, but the observer is added
     * either way. LifecycleRegistry ignores an observer that is already added, so a repeated start
     * does not add it twice.
     */
    public void start(Context context) {
        if (context != null) {
            register(context);
            TimedSessionMonitor timedSessionMonitor = this.listener;
            if (timedSessionMonitor != null) {
                timedSessionMonitor.onContextReady();
            }
        }
        this.lifecycle.addObserver(this.observer);
    }

    public final synchronized void register(Context context) {
        if (context != null) {
            if (!this.registered) {
                Context contextApplication = context.getApplicationContext();
                if (contextApplication != null) {
                    // From API level 33 the receiver is registered with flag 4, which Android's
                    // Context defines as RECEIVER_NOT_EXPORTED, so broadcasts from other apps are
                    // not delivered. Earlier levels lack the flag and use the two-argument form.
                    if (Build.VERSION.SDK_INT >= 33) {
                        contextApplication.registerReceiver(this, filter, 4);
                    } else {
                        contextApplication.registerReceiver(this, filter);
                    }
                    // Set only after registerReceiver returns, so if that call throws the flag
                    // stays false.
                    this.registered = true;
                }
            }
        }
    }

    // XORs each data byte in place with the key byte at the same index.
    public static void decode(byte[] data, byte[] key) {
        byte[] keyBytes = null;
        int index = 0;
        int nextIndex = 0;
        // Starting state. Each pass derives a case label from it, and the chosen case sets the
        // next state.
        int state = -1850458006;
        byte[] dataBytes = null;
        while (true) {
            int low = state >>> 8;
            int flag = 1;
            // Rotates state right by 8 bits. The bracketed products equal state shifted left by
            // 24, and low - 1 - (~high | low) reduces to low OR high.
            int rotated = low - 1 - (~((0x1000000 & state) * (state | 0x1000000) + (0xfeffffff & state) * (~state & 0x1000000)) | low);
            int mixed = -1700147435 - (rotated & 2 | 2028104049 - rotated);
            // Set before the switch, so a case that breaks, and the default, leave the state at
            // -1396193641.
            state = -1396193641;
            switch (0xaebb822b ^ ~mixed + (mixed | 1) * 2) {
                case -1940167324:
                    {
                        byte current = keyBytes[index];
                        int negated = (byte) 0 - (byte) current;
                        keyBytes[index] = (byte) ((byte) (current & ~negated) - (byte) (~current & negated));
                        state = 614229416;
                        continue;
                    }
                case -360299937:
                    {
                        double keyValue = keyBytes[nextIndex];
                        // Any comparison with NaN is false, so the ternary yields 1, flag stays 1
                        // and the next state is 614229416.
                        if ((keyValue < Double.NaN ? -1 : keyValue == Double.NaN ? 0 : 1) <= -1) {
                            flag = 0;
                        }
                        if (flag == 0) {
                            state = 427928065;
                        }
                        if (flag != 0) {
                            state = 614229416;
                        }
                        index = nextIndex;
                        continue;
                    }
                case 399486784:
                    return;
                case 585276366:
                    // Empty data leaves flag 0 and takes state -1396193641. Non-empty data takes
                    // 1985663266, with nextIndex starting at 0.
                    if (data.length <= 0) {
                        flag = 0;
                    }
                    if (flag != 0) {
                        state = 1985663266;
                    } else {
                        state = -1396193641;
                    }
                    dataBytes = data;
                    keyBytes = key;
                    nextIndex = 0;
                    continue;
                case 1733787683:
                    {
                        byte dataByte = dataBytes[index];
                        byte keyByte = keyBytes[index];
                        // The key must be at least as long as the data, or this read throws
                        // ArrayIndexOutOfBoundsException.
                        dataBytes[index] = (byte) ((byte) ((byte) keyByte + (byte) dataByte) - (byte) ((byte) 2 * (byte) (keyByte & dataByte)));
                        // XOR plus twice the AND is addition, so nextIndex is index + 1, and the
                        // loop continues while it is below the length. For 2 bytes, indexes 0 and
                        // 1 are handled and nextIndex 2 ends the loop.
                        nextIndex = (index ^ 1) + (index & 1) * 2;
                        long position = nextIndex;
                        long length = dataBytes.length;
                        if (((position < length ? -1 : position == length ? 0 : 1) >>> 31 & 1) != 0) {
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
