package com.alralor.sdk.lucie.adapters;

// Stands in for the maker's SDK reader of the is-a-customer answer; the stand-in service needs no parsing.

public class CustomerAccountVerificationJsonAdapter implements DataAdapter {

    public CustomerAccountVerificationJsonAdapter() {
    }
}
