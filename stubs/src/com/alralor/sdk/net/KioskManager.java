package com.alralor.sdk.net;

// Stands in for the maker's SDK service locator: hands out the sign-in client.

import com.alralor.sdk.lucie.service.TILucieService;

public class KioskManager {

    private static final KioskManager sInstance = new KioskManager();

    private KioskManager() {
    }

    public static KioskManager getInstance() {
        return sInstance;
    }

    public TILucieService getLucieAdapter() {
        return TILucieService.getInstance();
    }
}
