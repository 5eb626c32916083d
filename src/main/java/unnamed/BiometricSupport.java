/*
 * Capability checks plus an initialize step that takes an Android Context.
 */
package unnamed;

import android.content.Context;

public interface BiometricSupport {

    boolean isSupported();

    boolean isEnabled();

    void initialize(Context context);
}
