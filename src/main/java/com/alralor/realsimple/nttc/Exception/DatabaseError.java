/*
 * Unchecked exception type whose second constructor carries a detail message and an underlying
 * cause.
 */
package com.alralor.realsimple.nttc.Exception;

public class DatabaseError extends RuntimeException {

    public DatabaseError() {

    }

    public DatabaseError(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
