/*
 * Starts asynchronous Lucie account operations (sign-in, customer creation and customer
 * verification). Each method writes its inputs onto the LucieConfiguration held by ServiceFactory,
 * wraps that configuration in a Task subclass, registers the caller's callback and starts the
 * task. Every call mutates the same configuration object, so values set by one call, such as the
 * password or new customer, stay on it for later calls. ServiceFactory.createLucieConfiguration
 * must have run first, because getLucieConfiguration returns null until then and the setters here
 * would dereference it.
 */
package com.alralor.realsimple.nttc.service;

import android.content.Context;

import com.alralor.sdk.lucie.adapters.CustomerAccountVerificationJsonAdapter;
import com.alralor.sdk.lucie.adapters.DataAdapter;
import com.alralor.sdk.lucie.adapters.LoginResponseJsonAdapter;
import com.alralor.sdk.lucie.adapters.NewCustomerJsonAdapter;
import com.alralor.sdk.lucie.concurrent.Task;
import com.alralor.sdk.lucie.model.AuthToken;
import com.alralor.sdk.lucie.model.LucieConfiguration;
import com.alralor.sdk.lucie.model.NewLucieCustomer;
import com.alralor.sdk.lucie.service.TILucieService;
import com.alralor.sdk.net.KioskManager;

public class RegistrationService {

    private static RegistrationService mRegistrationService;
    Context mContext;

    private RegistrationService(Context context) {
        mContext = context;
    }

    /**
     * Stores the application context rather than the caller's, so the singleton never keeps a
     * short-lived context such as an Activity. Calls after the first ignore their context
     * argument.
     */
    public static RegistrationService getInstance(Context context) {
        if (mRegistrationService == null) {
            mRegistrationService = new RegistrationService(context.getApplicationContext());
        }
        return mRegistrationService;
    }

    public void signIn(String aUsername, String aPassword, Task.Callback<AuthToken> onSignInCallback) {
        LucieConfiguration lucieConfiguration = ServiceFactory.getLucieConfiguration();
        // The credentials go into the shared configuration returned by ServiceFactory, so they
        // remain there after the task finishes and are seen by later tasks.
        lucieConfiguration.setUsername(aUsername);
        lucieConfiguration.setPassword(aPassword);
        LucieSignInTask signInTask = new LucieSignInTask(lucieConfiguration);
        signInTask.registerOnCompleteCallback(onSignInCallback);
        signInTask.start();
    }

    public void createNewLucieCustomer(NewLucieCustomer customer, String password, Task.Callback<AuthToken> onCreateCallback) {
        LucieConfiguration lucieConfiguration = ServiceFactory.getLucieConfiguration();
        // Sets the customer on the shared configuration; a later verifyLucieCustomer replaces it,
        // while signIn leaves it in place.
        lucieConfiguration.setNewCustomer(customer);
        lucieConfiguration.setPassword(password);
        LucieNewCustomerTask task = new LucieNewCustomerTask(lucieConfiguration);
        task.registerOnCompleteCallback(onCreateCallback);
        task.start();
    }

    public void verifyLucieCustomer(NewLucieCustomer customer, Task.Callback<Boolean> onVerifyCallback) {
        LucieConfiguration lucieConfiguration = ServiceFactory.getLucieConfiguration();
        lucieConfiguration.setNewCustomer(customer);
        LucieCustomerVerifyTask verifyTask = new LucieCustomerVerifyTask(lucieConfiguration);
        verifyTask.registerOnCompleteCallback(onVerifyCallback);
        verifyTask.start();
    }

    /**
     * Non-static inner class, so each task instance keeps a reference to the enclosing
     * RegistrationService.
     */
    public class LucieSignInTask extends Task<AuthToken> {

        private LucieConfiguration mLucieConfiguration;

        public LucieSignInTask(LucieConfiguration aLucieConfiguration) {
            mLucieConfiguration = aLucieConfiguration;
        }

        @Override
        protected Task.Error validatePreRunState() {
            // Returns an error with code 0 when no configuration was given, and null when one is
            // present.
            if (mLucieConfiguration == null) {
                return new Task.Error(0, "Lucie configuration must not be null");
            }
            return null;
        }

        /*
         * (non-Javadoc)
         * @see com.alralor.sdk.lucie.concurrent.Task#run()
         */
        @Override
        public AuthToken run() throws Exception {
            // Obtains the Lucie service through KioskManager's adapter, whereas the other two
            // tasks call TILucieService.getInstance() directly.
            TILucieService lucieAdapter = KioskManager.getInstance().getLucieAdapter();
            DataAdapter adapter = new LoginResponseJsonAdapter();
            // login reads the username and password that signIn wrote, and
            // LoginResponseJsonAdapter turns the reply into the AuthToken returned as the task's
            // result.
            AuthToken token = lucieAdapter.login(mLucieConfiguration, adapter);
            return token;
        }
    }

    public class LucieNewCustomerTask extends Task<AuthToken> {

        private LucieConfiguration mLucieConfiguration;

        public LucieNewCustomerTask(LucieConfiguration aLucieConfiguration) {
            mLucieConfiguration = aLucieConfiguration;
        }

        @Override
        protected Task.Error validatePreRunState() {
            if (mLucieConfiguration == null) {
                return new Task.Error(0, "Lucie configuration must not be null");
            }
            return null;
        }

        /*
         * (non-Javadoc)
         * @see com.alralor.sdk.lucie.concurrent.Task#run()
         */
        @Override
        public AuthToken run() throws Exception {
            TILucieService lucieAdapter = TILucieService.getInstance();
            DataAdapter adapter = new NewCustomerJsonAdapter();
            // Passes the configuration carrying the customer and password set by
            // createNewLucieCustomer; NewCustomerJsonAdapter turns the reply into the returned
            // AuthToken.
            AuthToken token = lucieAdapter.createLucieCustomer(mLucieConfiguration, adapter);
            return token;
        }
    }

    public class LucieCustomerVerifyTask extends Task<Boolean> {

        private LucieConfiguration mLucieConfiguration;

        public LucieCustomerVerifyTask(LucieConfiguration aLucieConfiguration) {
            mLucieConfiguration = aLucieConfiguration;
        }

        @Override
        protected Task.Error validatePreRunState() {
            if (mLucieConfiguration == null) {
                return new Task.Error(0, "Lucie configuration must not be null");
            }
            return null;
        }

        /*
         * (non-Javadoc)
         * @see com.alralor.sdk.lucie.concurrent.Task#run()
         */
        @Override
        public Boolean run() throws Exception {
            TILucieService lucieAdapter = TILucieService.getInstance();
            DataAdapter adapter = new CustomerAccountVerificationJsonAdapter();
            // The task's Boolean result is the validity flag parsed by
            // CustomerAccountVerificationJsonAdapter.
            return lucieAdapter.isLucieCustomerValid(mLucieConfiguration, adapter);
        }
    }
}
