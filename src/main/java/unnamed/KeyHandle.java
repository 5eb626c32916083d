/*
 * Operations on one stored key: check existence and validity, fetch, create and remove. Each can
 * throw ServiceException.
 */
package unnamed;

import java.security.Key;

public interface KeyHandle {

    boolean exists() throws ServiceException;

    boolean isValid() throws ServiceException;

    Key getKey() throws ServiceException;

    void create() throws ServiceException;

    void remove() throws ServiceException;
}
