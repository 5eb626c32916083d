/*
 * Forwards each event code to a native call eight seconds later, on the main thread.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.zallador.talsec_security.security.FullNatives;

public class DelayedNativeCall implements EventListener {
    public static final int DELAY_MS = 8000;

    @Override
    public void accept(int event) {
        // Each event schedules its own callback.
        new Handler(Looper.getMainLooper()).postDelayed(() -> FullNatives.instance.x(event), DELAY_MS);
    }
}
