package com.alralor.sdk.lucie.adapters;

// Stands in for the maker's SDK reader of the new-customer answer; the stand-in service needs no parsing.

public class NewCustomerJsonAdapter implements DataAdapter {

    public NewCustomerJsonAdapter() {
    }
}
