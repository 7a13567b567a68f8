package com.alralor.sdk.lucie.adapters;

// Stands in for the maker's SDK reader of the entitlements answer; the stand-in service needs no parsing.

public class EntitlementsJsonDataAdapter implements DataAdapter {

    public EntitlementsJsonDataAdapter() {
    }
}
