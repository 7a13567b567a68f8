package com.alralor.sdk.lucie.adapters;

// Stands in for the maker's SDK sign-in response reader type. The stand-in service answers in
// process and reads no responses, so the type only tells which answer a call expects.

public interface DataAdapter {
}
