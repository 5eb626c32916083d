/*
 * Minimal string store that reads a value by key and writes a value under a key.
 */
package unnamed;

public interface KeyValueStore {

    String getString(String key);

    void putString(String key, String value);
}
