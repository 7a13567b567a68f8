package com.alralor.sdk.lucie.adapters;

// Stands in for the maker's SDK reader of the sign-in answer; the stand-in service needs no parsing.

public class LoginResponseJsonAdapter implements DataAdapter {

    public LoginResponseJsonAdapter() {
    }
}
