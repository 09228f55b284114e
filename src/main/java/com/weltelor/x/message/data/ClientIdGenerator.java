/*
 * Builds prefixed client ids: the main form joins the current user id, a nanosecond clock reading
 * and a static counter, while the fallback form joins only its own counter.
 */
package com.weltelor.x.message.data;

import com.weltelor.x.repository.AccountRepository;

public class ClientIdGenerator {
    public static final String CLIENT_ID_PREFIX = "client_id_";

    private static int counter = 0;
    private static int fallbackCounter = 0;

    public static String nextClientId() {
        return CLIENT_ID_PREFIX + AccountRepository.INSTANCE.getUserId() + System.nanoTime() + (counter++);
    }

    public static String nextFallbackClientId() {
        return CLIENT_ID_PREFIX + (fallbackCounter++);
    }
}
