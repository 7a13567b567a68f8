/*
 * Setup failure raised by GooglePurchaseController. It carries either a detail message or an
 * ERROR_CODE telling why initialize stopped.
 */
package com.alralor.realsimple.nttc.inapp.controller;

import com.alralor.realsimple.nttc.inapp.common.PurchaseSetupException;

public class GooglePurchaseSetupException extends PurchaseSetupException {
    /**
     * Null when the exception was built with the no-argument or message constructor.
     */
    protected ERROR_CODE mErrorCode;
    /**
     * No constructor sets it, so it always reads 0 unless a subclass changes it.
     */
    protected int mSourceErrorCode = 0;

    public GooglePurchaseSetupException() {
        super();
    }

    public GooglePurchaseSetupException(ERROR_CODE errorCode) {
        super();
        this.mErrorCode = errorCode;
    }

    public GooglePurchaseSetupException(String detailMessage) {
        super(detailMessage);
    }

    public ERROR_CODE getErrorCode() {
        return mErrorCode;
    }

    public int getSourceErrorCode() {
        return mSourceErrorCode;
    }

    /**
     * initialize throws with the first two codes. PLAY_SERVICE_NOT_AVAILABLE is not raised by the
     * controller.
     */
    public static enum ERROR_CODE {
        DEVICE_REGISTERED_EMAIL_NOT_AVAILABLE,
        BILLING_SERVICE_NOT_AVAILABLE,
        PLAY_SERVICE_NOT_AVAILABLE,
    }
}
