package com.garbeno.util;

/**
 * An unchecked exception carrying only a message, so throwing it needs no throws clause.
 */
final class QuitCockroachException extends RuntimeException {
    /**
     * Construct a new RuntimeException with the current stack trace and the
     * specified detail message.  The cause is not initialized, and may subsequently
     * be initialized by a call to {@link #initCause}.
     *
     * @param detailMessage the detail message for this exception.
     */
    public QuitCockroachException(String detailMessage) {
        super(detailMessage);
    }
}
