package com.alralor.sdk.lucie.adapters;

// Stands in for the maker's SDK reader of the token-refresh answer; the stand-in service needs no parsing.

public class AuthTokenXMLAdapter implements DataAdapter {

    public AuthTokenXMLAdapter() {
    }
}
