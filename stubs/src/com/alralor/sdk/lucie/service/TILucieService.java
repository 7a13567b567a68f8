package com.alralor.sdk.lucie.service;

// Stands in for the maker's SDK sign-in (subscriber) client. It answers in process: any
// non-empty user name and password sign in, customers can be created and looked up, tokens
// can be refreshed, but no subscription is ever reported active.

import com.alralor.sdk.lucie.adapters.DataAdapter;
import com.alralor.sdk.lucie.model.AuthToken;
import com.alralor.sdk.lucie.model.Entitlements;
import com.alralor.sdk.lucie.model.LucieConfiguration;
import com.alralor.sdk.lucie.model.LucieSubscriber;
import com.alralor.sdk.lucie.model.NewLucieCustomer;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class TILucieService {

    /** Invalid user name or password. */
    public static final int ERROR_INVALID_CREDENTIALS = -115;
    /** No account for the request. */
    public static final int ERROR_NO_ACCOUNT = -110;
    /** HTTP 410: the token has expired or is unknown. */
    public static final int ERROR_TOKEN_EXPIRED = 410;

    private static final long NEXT_AUTH_CHECK_IN_SECONDS = 24L * 60L * 60L;
    private static final String SUBSCRIBER_TYPE = "registered";

    private static final TILucieService sInstance = new TILucieService();

    // token -> the account it was issued to
    private final Map<String, Account> mTokens = new HashMap<String, Account>();
    // e-mails (lower case) of the customers created here
    private final Set<String> mCustomers = new HashSet<String>();

    public static TILucieService getInstance() {
        return sInstance;
    }

    /** Signs in the configuration's user name and password: any non-empty pair gets a token. */
    public synchronized AuthToken login(LucieConfiguration configuration, DataAdapter adapter)
            throws LucieException {
        String username = trim(configuration.getUsername());
        String password = configuration.getPassword();
        if (username.length() == 0 || password == null || password.length() == 0) {
            throw new LucieException(ERROR_INVALID_CREDENTIALS, "Invalid user name or password");
        }
        return issueToken(new Account(username));
    }

    /** Creates the configuration's new customer (an e-mail and a password) and signs it in. */
    public synchronized AuthToken createLucieCustomer(LucieConfiguration configuration,
            DataAdapter adapter) throws LucieException {
        NewLucieCustomer customer = configuration.getNewCustomer();
        String email = customer == null ? "" : trim(customer.getEmail());
        if (email.length() == 0) {
            throw new LucieException(ERROR_NO_ACCOUNT, "No e-mail address for the new customer");
        }
        String password = configuration.getPassword();
        if (password == null || password.length() == 0) {
            throw new LucieException(ERROR_INVALID_CREDENTIALS, "No password for the new customer");
        }
        mCustomers.add(email.toLowerCase(Locale.US));
        return issueToken(new Account(email));
    }

    /** True only for the e-mail of a customer created here. */
    public synchronized Boolean isLucieCustomerValid(LucieConfiguration configuration,
            DataAdapter adapter) {
        NewLucieCustomer customer = configuration.getNewCustomer();
        String email = customer == null ? "" : trim(customer.getEmail());
        return Boolean.valueOf(mCustomers.contains(email.toLowerCase(Locale.US)));
    }

    /**
     * The entitlements of the token's user, which never include an active subscription. A token
     * this service did not issue has expired (410).
     */
    public synchronized Object getEntitlements(LucieConfiguration configuration, String token,
            DataAdapter adapter) throws LucieException {
        Account account = token == null ? null : mTokens.get(token);
        if (account == null) {
            throw new LucieException(ERROR_TOKEN_EXPIRED, "Token expired");
        }
        return new Entitlements(toAuthToken(token, account));
    }

    /** A new token for the user of an expired one; the old token stops working. */
    public synchronized AuthToken refreshToken(LucieConfiguration configuration,
            String expiredToken, DataAdapter adapter) throws LucieException {
        if (expiredToken == null || expiredToken.length() == 0) {
            throw new LucieException(ERROR_INVALID_CREDENTIALS, "No token to refresh");
        }
        Account account = mTokens.remove(expiredToken);
        if (account == null) {
            // issued before this process: the token starts with its community id
            int dot = expiredToken.indexOf('.');
            String communityId = dot > 0 ? expiredToken.substring(0, dot) : expiredToken;
            account = new Account(null, communityId);
        }
        return issueToken(account);
    }

    /** Tokens read "<community id>.<random>", so the community id can be read back from them. */
    private AuthToken issueToken(Account account) {
        String token = account.mCommunityId + "." + UUID.randomUUID().toString().replace("-", "");
        mTokens.put(token, account);
        return toAuthToken(token, account);
    }

    private static AuthToken toAuthToken(String token, Account account) {
        LucieSubscriber subscriber = new LucieSubscriber(account.mSubscriberId, SUBSCRIBER_TYPE);
        return new AuthToken(token, account.mCommunityId, subscriber, false,
                NEXT_AUTH_CHECK_IN_SECONDS);
    }

    private static String trim(String text) {
        return text == null ? "" : text.trim();
    }

    private static String idFor(String kind, String username) {
        byte[] bytes = (kind + ":" + username.toLowerCase(Locale.US)).getBytes(Charset.forName("UTF-8"));
        return UUID.nameUUIDFromBytes(bytes).toString().replace("-", "");
    }

    private static class Account {
        final String mSubscriberId;
        final String mCommunityId;

        Account(String username) {
            this(idFor("subscriber", username), idFor("community", username));
        }

        Account(String subscriberId, String communityId) {
            mSubscriberId = subscriberId != null ? subscriberId : communityId;
            mCommunityId = communityId;
        }
    }
}
