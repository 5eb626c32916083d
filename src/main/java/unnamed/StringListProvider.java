/*
 * Supplies three flat string lists and one list of string lists.
 */
package unnamed;

import java.util.List;

/**
 * Provides lists of strings.
 */
public interface StringListProvider {
    List<String> getKeys();

    List<String> getValues();

    List<List<String>> getGroups();

    List<String> getAliases();
}
