/*
 * Creates the device-id store and the encrypted settings store together, from the same Context,
 * and hands them out through getters.
 */
package unnamed;

import android.content.Context;

public class StoreHolder {

  public final DeviceIdStore deviceStore;

  public final EncryptedPrefs settingsStore;

  public StoreHolder(Context context) {
    deviceStore = new DeviceIdStore(context);
    settingsStore = new EncryptedPrefs(context);
  }

  public EncryptedPrefs getSettingsStore() {
    return settingsStore;
  }

  public DeviceIdStore getDeviceStore() {
    return deviceStore;
  }
}
