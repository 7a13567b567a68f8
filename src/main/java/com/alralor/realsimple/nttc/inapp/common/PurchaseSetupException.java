/*
 * Checked exception, since it extends Throwable, for purchase setup failures, with an optional
 * detail message.
 */
package com.alralor.realsimple.nttc.inapp.common;

public class PurchaseSetupException extends Throwable {
    public PurchaseSetupException() {
        super();
    }

    public PurchaseSetupException(String detailMessage) {
        super(detailMessage);
    }
}
