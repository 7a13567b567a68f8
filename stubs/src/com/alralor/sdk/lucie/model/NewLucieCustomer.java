package com.alralor.sdk.lucie.model;

// Stands in for the maker's SDK new-customer record: a name, an e-mail and the account details
// the app fills in.

public class NewLucieCustomer {

    private String mFirstName;
    private String mLastName;
    private String mEmail;
    private boolean mDefaultUserName;
    private String mOrigin;
    private String mSubscriptionType;
    private String mSendWelcomeEmailFlag;
    private String mAppType;
    private String mAccountLocation;
    private String mOrderId;
    private String mReceiptNumber;

    public NewLucieCustomer(String email) {
        mEmail = email;
    }

    public NewLucieCustomer(String firstName, String lastName, String email) {
        mFirstName = firstName;
        mLastName = lastName;
        mEmail = email;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setDefaultUserName(boolean defaultUserName) {
        mDefaultUserName = defaultUserName;
    }

    public void setOrigin(String origin) {
        mOrigin = origin;
    }

    public void setSubscriptionType(String subscriptionType) {
        mSubscriptionType = subscriptionType;
    }

    public void setSendWelcomeEmailFlag(String sendWelcomeEmailFlag) {
        mSendWelcomeEmailFlag = sendWelcomeEmailFlag;
    }

    public void setAppType(String appType) {
        mAppType = appType;
    }

    public void setAccountLocation(String accountLocation) {
        mAccountLocation = accountLocation;
    }

    public void setOrderId(String orderId) {
        mOrderId = orderId;
    }

    public void setReceiptNumber(String receiptNumber) {
        mReceiptNumber = receiptNumber;
    }

    @Override
    public String toString() {
        return "NewLucieCustomer[" + mFirstName + " " + mLastName + ", " + mEmail + "]";
    }
}
