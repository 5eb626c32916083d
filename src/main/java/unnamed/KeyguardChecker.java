/*
 * Wraps the system KeyguardManager to report whether the device has a secure lock. create returns
 * null when the service is unavailable, so callers must check before use.
 */
package unnamed;

import android.app.KeyguardManager;
import android.content.Context;

public class KeyguardChecker {

  public static KeyguardChecker create(Context context) {
    KeyguardManager keyguardManager = context.getSystemService(KeyguardManager.class);
    return keyguardManager != null ? new KeyguardChecker(keyguardManager) : null;
  }

  public final KeyguardManager keyguardManager;

  public KeyguardChecker(KeyguardManager keyguardManager) {
    this.keyguardManager = keyguardManager;
  }

  public boolean isDeviceSecure() {
    return keyguardManager.isDeviceSecure();
  }
}
