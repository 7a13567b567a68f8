/*
 * Keeps the app's settings in the private SharedPreferences file "nttc-pref" and offers typed
 * getters and setters for the IUserPreferences contract. Text values are stored in one of two
 * ways. getString and putString store them as given. putStringSecured and getStringSecured AES-CBC
 * encrypt them with a key hashed by SHA-256 from the constructor's secret, then Base64-encode the
 * result. Preference names used by the string and boolean helpers go through toKey, which replaces
 * them with their AES-ECB ciphertext when key encryption is on. getInt, getLong, putInt, putLong
 * and several flag methods use the raw name instead. The three Cipher objects are set up once in
 * the constructor and reused by every later call.
 */
package com.alralor.realsimple.nttc.service.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;

import com.alralor.realsimple.nttc.R;
import com.alralor.realsimple.nttc.RealSimpleNttcApplication;
import com.alralor.realsimple.nttc.inapp.common.PurchaseConstants;
import com.alralor.realsimple.nttc.util.CustomLog;
import com.alralor.sdk.gcm.GCMIntentService;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Abstracts application SharedPreferences, performing symmetric encryption on selected values (and keys, optionally),
 * stored Base-64 encoded.
 */
public class SecurePreferences implements IUserPreferences {

	/**
	 * Prefix for each log message this class writes.
	 */
	public static final String TAG = SecurePreferences.class.getSimpleName();

	/**
	 * Runtime Exception wrapper.
	 */
	public static class SecurePreferencesException extends RuntimeException {
		/**
		 * Wraps checked crypto and encoding exceptions in an unchecked one, so the constructor,
		 * encrypt, decrypt and convert can throw without checked exception declarations.
		 */
		public SecurePreferencesException(Throwable e) {
			super(e);
		}
	}

	private Context mContext;
	/**
	 * The "nttc-pref" file opened in the constructor; every getter and setter reads or writes it
	 * through getPrefs.
	 */
	private SharedPreferences preferences;
	/**
	 * When true, toKey encrypts preference names before they reach the file.
	 */
	private boolean encryptKeys = false;
	/**
	 * writer and reader share one key and IV, so text encrypted by writer decrypts with reader.
	 */
	private Cipher writer = null;
	private Cipher reader = null;
	/**
	 * ECB mode needs no IV, so the same name always encrypts to the same stored key and lookups by
	 * name keep working.
	 */
	private Cipher keyWriter = null;

    /**
     * Ignores its argument and always returns the preferences field.
     */
    private SharedPreferences getPrefs(Context cxt) {
        return preferences;
    }


	/**
	 * Initializes a new SecurePreferences object.
	 * 
	 * @param context
	 *            The Context of the current Activity of an Application
	 * @param secureKey
	 *            The key used for encryption, finding optimal key should rely on your implementation.
	 * @param encryptKeys
	 *            boolean to toggle encryption of Key values.
	 */
	public SecurePreferences(Context context, String secureKey, boolean encryptKeys) throws SecurePreferencesException {
		// All three Cipher objects must exist before initCiphers, because getIv reads writer's
		// block size.
		try {
			this.writer = Cipher.getInstance("AES/CBC/PKCS5Padding");
			this.reader = Cipher.getInstance("AES/CBC/PKCS5Padding");
			this.keyWriter = Cipher.getInstance("AES/ECB/PKCS5Padding");
			initCiphers(secureKey);

            // Mode 0 is Context.MODE_PRIVATE.
            preferences = context.getSharedPreferences("nttc-pref", 0);

			this.encryptKeys = encryptKeys;
		} catch (GeneralSecurityException e) {
			throw new SecurePreferencesException(e);
		} catch (UnsupportedEncodingException e) {
			throw new SecurePreferencesException(e);
		}
	}

	/**
	 * Must run only after the ciphers have been created. keyWriter is initialized without an IV
	 * because ECB does not use one.
	 */
	protected void initCiphers(String secureKey) throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException,
			InvalidAlgorithmParameterException {
		IvParameterSpec ivSpec = getIv();
		SecretKeySpec secretKey = getSecretKey(secureKey);
		this.writer.init(Cipher.ENCRYPT_MODE, secretKey, ivSpec);
		this.reader.init(Cipher.DECRYPT_MODE, secretKey, ivSpec);
		this.keyWriter.init(Cipher.ENCRYPT_MODE, secretKey);
	}

	/**
	 * Copies the first block-size bytes (16 for AES) of a fixed string's default-charset bytes.
	 * Each instance therefore gets the same IV, and values written by an earlier run stay
	 * readable. The string is longer than one block, so arraycopy does not overrun it.
	 */
	protected IvParameterSpec getIv() {
		byte[] iv = new byte[writer.getBlockSize()];
		System.arraycopy("fldsjfodasjifudslfjdsaofshaufihadsf".getBytes(), 0, iv, 0, writer.getBlockSize());
		return new IvParameterSpec(iv);
	}

	/**
	 * The SHA-256 digest is 32 bytes, so the resulting AES key is 256 bits long.
	 */
	protected SecretKeySpec getSecretKey(String key) throws UnsupportedEncodingException, NoSuchAlgorithmException {
		byte[] keyBytes = createKeyBytes(key);
		return new SecretKeySpec(keyBytes, "AES/CBC/PKCS5Padding");
	}

	protected byte[] createKeyBytes(String key) throws UnsupportedEncodingException, NoSuchAlgorithmException {
		// The same secret always hashes to the same key, which lets earlier encrypted values be
		// read again. A null secret throws NullPointerException at getBytes; the constructor does
		// not catch it, because it only handles GeneralSecurityException and
		// UnsupportedEncodingException.
		MessageDigest md = MessageDigest.getInstance("SHA-256");
		md.reset();
		byte[] keyBytes = md.digest(key.getBytes("UTF-8"));
		return keyBytes;
	}

	/**
	 * Get a string value from the preferences as stored, without decryption.
	 * 
	 * @param key
	 *            The name of the preference to get.
	 */
	@Override
	public String getString(final String key) {
        // Returns the stored text unchanged, looked up under the toKey form of the name. An absent
        // entry returns null. Any exception, such as one from key encryption, is logged and also
        // gives null.
        try {
            final String secureKey = toKey(key);
            final SharedPreferences preferences = getPrefs(mContext);
            if (preferences != null) {
                if (preferences.contains(secureKey)) {
                    final String token = preferences.getString(secureKey, null);
                    return token;
                }
            }
        } catch(final Exception ignore) {
            CustomLog.e(TAG + " getStringSecured: "+ key, ignore.getMessage());
        }
        return null;
	}

    /**
     * Get a string value from the preferences and decrypt it.
     *
     * @param key
     *            The name of the preference to get.
     */
    public  String getStringSecured(final String key) {
        // Decoding or decryption failures (bad Base64, wrong key, bad padding) are caught here and
        // give null. Text written with putString usually cannot be read back through this method.
        try {
            final String securedValue = getString(key);
            if (securedValue != null) {
                return decrypt(securedValue);
            }
        } catch(final Exception ignore) {
            CustomLog.e(TAG + " getStringSecured: "+ key, ignore.getMessage());
        }
        return null;
    }


	/**
	 * Add a string value to the preferences as is, without encryption.
	 * 
	 * @param key
	 *            The name of the preference to modify.
	 * @param value
	 *            The new value.
	 */
	public void putString(String key, String value) {
		// commit writes synchronously. A null value removes the entry, per
		// SharedPreferences.Editor.putString.
		String secureKey = toKey(key);
		SharedPreferences.Editor editor = getPrefs(mContext).edit();
		editor.putString(secureKey, value);
		editor.commit();
	}

    /**
     * Add an encrypted string value to the preferences.
     *
     * @param key
     *            The name of the preference to modify.
     * @param value
     *            The new value.
     */
    public void putStringSecured(String key, String value) {
        String secureKey = toKey(key);
        String secureValueEncoded = null;
        // A null value skips encryption, because encrypt would throw on getBytes. The stored null
        // then removes the entry.
        if (value != null) {
            secureValueEncoded = encrypt(value, writer);
        }
        preferences.edit().putString(secureKey, secureValueEncoded).commit();
    }


	/**
	 * Get a boolean value from the preferences
	 * @param key
	 *            The name of the preference to get.
	 */
	public boolean getBoolean(final String key) {
        // Returns false when the entry is absent, when the file is null, or when reading fails.
        // For example, a ClassCastException from an entry stored with another type is caught and
        // logged.
        boolean token = false;
        try {
            final String secureKey = toKey(key);
            final SharedPreferences preferences = getPrefs(mContext);
            if (preferences != null) {
                token = preferences.getBoolean(secureKey, false);
            }
        } catch(final Exception ignore) {
            CustomLog.e(TAG + " getBoolean: "+ key, ignore.getMessage());
        }
        return token;
	}

    /**
     * Add a boolean value to the preferences
     *
     * @param key
     *            The name of the preference to modify.
     * @param value
     *            The new value.
     */
    public void putBoolean(String key, boolean value) {
        String secureKey = toKey(key);
        SharedPreferences.Editor editor = getPrefs(mContext).edit();
        editor.putBoolean(secureKey, value);
        editor.commit();
    }

	/**
	 * Uses the raw name, not toKey, so int entries sit under their plain name even with key
	 * encryption on. An absent entry gives 0, and a type mismatch is not caught.
	 */
	public int getInt(String key) {
        int token = 0;
        final SharedPreferences preferences = getPrefs(mContext);
        if (preferences != null) {
            token = preferences.getInt(key, 0);
        }
        return token;
	}

    public void putInt(String key, int value) {
		SharedPreferences.Editor editor = getPrefs(mContext).edit();
		editor.putInt(key, value);
		editor.commit();
	}



    /**
     * Like getInt: raw name, default 0.
     */
    @Override
    public long getLong(String key) {
        long token = 0;
        final SharedPreferences preferences = getPrefs(mContext);
        if (preferences != null) {
            token = preferences.getLong(key, 0);
        }
        return token;
    }

    @Override
    public void putLong(String key, long value) {
        SharedPreferences.Editor editor = getPrefs(mContext).edit();
        editor.putLong(key, value);
        editor.commit();
    }

    /**
     * Example: with encryptKeys on, "lucieToken" is 10 UTF-8 bytes. PKCS5 padding makes that one
     * 16-byte block, which Base64 turns into 24 characters stored as the key.
     */
    private String toKey(String key) {
        String result;
        if (encryptKeys) {
            result = encrypt(key, keyWriter);
        } else {
            result = key;
        }
        return result;
    }

	/**
	 * Takes the cipher as a parameter so values (writer) and names (keyWriter) share this path.
	 * NO_WRAP keeps the Base64 on one line. Example: a 5-byte value pads to 16 bytes and becomes
	 * 24 characters, while a 16-byte value gains a full padding block, giving 32 bytes and 44
	 * characters.
	 */
	protected String encrypt(String value, Cipher writer) throws SecurePreferencesException {
		byte[] secureValue;
		try {
			secureValue = convert(writer, value.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new SecurePreferencesException(e);
		}
		String secureValueEncoded = Base64.encodeToString(secureValue, Base64.NO_WRAP);
		return secureValueEncoded;
	}

	/**
	 * Decrypts encrypted String value.
	 * @param securedEncodedValue Base-64 encoded cipher text
	 * @return the decrypted value
	 */
	protected String decrypt(String securedEncodedValue) {
		// Base64.decode sits outside the try, so malformed input throws IllegalArgumentException
		// rather than SecurePreferencesException.
		byte[] securedValue = Base64.decode(securedEncodedValue, Base64.NO_WRAP);
		byte[] value = convert(reader, securedValue);
		try {
			return new String(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new SecurePreferencesException(e);
		}
	}

	/**
	 * After doFinal, a Cipher returns to its initialized state, which lets the same object serve
	 * the next call. Any failure is wrapped as SecurePreferencesException.
	 */
	private static byte[] convert(Cipher cipher, byte[] bs) throws SecurePreferencesException {
		try {
			return cipher.doFinal(bs);
		} catch (Exception e) {
			throw new SecurePreferencesException(e);
		}
	}

    @Override
    public boolean isResetGCMRegistration() {
        boolean b;
        b = getBoolean("gcm_reset");
        return b;
    }
    @Override
    public void resetGCMRegistration(final boolean b) {
        putBoolean("gcm_reset", b);
    }


    @Override
    public boolean isLastEnvDevEnv() {
        boolean b;
        b = getBoolean("dev_env");
        return b;
    }

    @Override
    public void setLastEnvDevEnv(final boolean b) {
        putBoolean("dev_env",  b);
    }


    @Override
    public String getLucieToken() {
        String lucieToken = getStringSecured("lucieToken");
        if (TextUtils.isEmpty(lucieToken)) {
            lucieToken = null;
        }
        return lucieToken;
    }

    @Override
    public void setLucieToken(String token) {
        putStringSecured("lucieToken", token);
    }

    @Override
    public boolean isNotificationsEnabled() {
        final SharedPreferences prefs = getPrefs(mContext);
        return (prefs != null) ? prefs.getBoolean("notificationEnabledKey", true) : true;
    }

    @Override
    public void setNotificationsEnabled(boolean bNotificationsEnabledFlag) {
        // Acts only when the value changes. It saves the flag first and then registers or
        // unregisters through the binder. With no binder, only the stored flag changes.
        if (isNotificationsEnabled() != bNotificationsEnabledFlag) {
            final SharedPreferences.Editor editor = getPrefs(mContext).edit();
            editor.putBoolean("notificationEnabledKey", bNotificationsEnabledFlag);
            editor.commit();

            final GCMIntentService.GCMBinder gcmBinder = RealSimpleNttcApplication.getInstance().getGCMBinder();
            if (bNotificationsEnabledFlag) {
                if (gcmBinder != null) {
                    gcmBinder.register();
                }
            } else {
                if (gcmBinder != null) {
                    gcmBinder.unregister();
                }
            }
        }
    }

    @Override
    public void setNextAuthCheckInSeconds(long date) {
        // Stored as plain decimal text, not encrypted.
        String datestamp = Long.toString(date);
        putString("nextAuthCheckSecs",  datestamp);
    }

    @Override
    public String getCommunityId() {
        String token = getStringSecured("communityId");
        return token;
    }

    @Override
    public void setCommunityId(final String communityId) {
        putStringSecured("communityId",  communityId);
    }


    @Override
    public boolean isFirstRun() {
        // Raw name with a default of true, so a fresh install reports its first run.
        boolean b = true;
        final SharedPreferences prefs = getPrefs(mContext);
        if (prefs != null) {
            b = prefs.getBoolean("isFirstRun", true);
        }
        return b;
    }
    @Override
    public void setFirstRun(final boolean b)  {
        final SharedPreferences.Editor editor = getPrefs(mContext).edit();
        editor.putBoolean("isFirstRun", b);
        editor.commit();
    }




    @Override
    public void setTimeStampAsESTString(final String timeKey,  final String value) {
        // Stored as plain text under the caller's name. A null value removes the entry.
        putString(timeKey, value);
    }

    @Override
    public void setPreBuildDbCopied(final boolean b) {
        // The raw name "preBuildDdbCopiedFlag" must match the one in isPreBuildDbCopied exactly.
        final SharedPreferences.Editor editor = getPrefs(mContext).edit();
        editor.putBoolean("preBuildDdbCopiedFlag", b);
        editor.commit();
    }

    @Override
    public boolean isPreBuildDbCopied() {
        boolean b = false;
        final SharedPreferences prefs = getPrefs(mContext);
        if (prefs != null) {
            b = prefs.getBoolean("preBuildDdbCopiedFlag", false);
        }
        return b;
    }


    @Override
    public String getDeviceId() {
        String token = getStringSecured("deviceId_SHA1_key");
        return token;
    }

    @Override
    public void setDeviceId(String deviceUId) {
        putStringSecured("deviceId_SHA1_key", deviceUId);
    }

    @Override
    public String getLucieSubscriberId() {
        String id = getStringSecured("lucieSubscriberId");
        return id;
   }

    @Override
    public  void setLucieSubscriberId(String id) {
        putStringSecured("lucieSubscriberId", id);
    }

    @Override
    public String getLucieSubscriberType() {
        String token = getString("lucieSubscriberType");
        return token;
     }
    @Override
    public void setLucieSubscriberType(String lucieSubType) {
        putString("lucieSubscriberType", lucieSubType);
    }

    @Override
    public void setLucieSubscriberIsActive(boolean bIsActive) {
        String value = Boolean.toString(bIsActive);
        putString("lucieSubscriberIsActive",  value);
    }

    @Override
    public long getNextAuthDateMillis() {
        long timestamp = 0L;
        // Parses the plain text written by setNextAuthDateMillis; for example "1500" gives 1500L.
        // An absent entry gives 0. Non-numeric text throws NumberFormatException, which is not
        // caught.
        final String token = getString("nextAuthDateMillis");
        if (token != null) {
            timestamp = Long.parseLong(token);
        }
        return timestamp;
    }

    @Override
    public void setNextAuthDateMillis(long date) {
        String datestamp = Long.toString(date);
        putString("nextAuthDateMillis",  datestamp);
    }

    @Override
    public String getInstalledBuildVersion() {
        String token = getString("installedBuildVersion");
        return token;
    }

    @Override
    public void setInstalledBuildVersion(String token) {
        putString("installedBuildVersion", token);
    }

    @Override
    public String getLoginUsername() {
        String token = getStringSecured("loginUsername");
        return token;
    }

    @Override
    public void setLoginUsername(String user) {
        putStringSecured("loginUsername",  user);
    }

    @Override
    public void setPurchaseStoreName(final String value) {
        putStringSecured("storeName", value);
    }
    @Override
    public String getPurchaseStoreName() {
        String token = getStringSecured("storeName");
        return token;
    }
    @Override
    public String getStoreAccountName() {
        String token = getStringSecured("storeAccountName");
        return token;
    }
    @Override
    public String getStoreOrderId() {
        String token = getStringSecured("storeOrderId");
        return token;
    }
    @Override
    public void setStoreOrderId(final String value) {
       putStringSecured("storeOrderId",  value);
    }
    @Override
    public String getStoreOrderToken() {
        String token = getStringSecured("storeOrderToken");
        return token;
    }
    @Override
    public PurchaseConstants.SubscriptionType getStoreSubscriptionType() {
        // An absent entry reads as 0, which is then passed to SubscriptionType.get.
        int nSubType = getInt("storeSubsType");
        final PurchaseConstants.SubscriptionType subType = PurchaseConstants.SubscriptionType.get(nSubType);
        return subType;
    }
    @Override
    public void setStoreSubscriptionType(final PurchaseConstants.SubscriptionType subType) {
        // Stores the enum ordinal, so stored values depend on the declaration order of the
        // SubscriptionType constants.
        putInt("storeSubsType", subType.ordinal());
    }
    @Override
    public void setStorePurchase(final boolean isRestored, final PurchaseConstants.SubscriptionType subscriptionType,
                                 final PurchaseConstants.InAppStore store,
                                 final String accountName, final String orderId, final String orderToken, final String origJson) {
        putBoolean("storePurchaseRestored", isRestored);
        putInt("storeSubsType", subscriptionType.ordinal());
        putStringSecured("storeName", store.name());
        putStringSecured("storeAccountName", accountName);
        putStringSecured("storeOrderId", orderId);
        putStringSecured("storeOrderToken", orderToken);
        putStringSecured("storeOrderJson", origJson);
    }

    @Override
    public boolean isSignedIn() {
        // True with a non-empty lucie token, or with a valid store purchase from
        // isStoreSignedIn().
        return !TextUtils.isEmpty(getLucieToken()) || isStoreSignedIn();
    }

    @Override
    public boolean isStoreSignedIn(final String emailId) {
        // Case-sensitive exact match of the stored store account name. A null on either side gives
        // false.
        boolean bSignedIn = false;
        final String userName = getStoreAccountName();
        if ((emailId != null) && (userName != null)) {
            bSignedIn = userName.equals(emailId);
        }
        return bSignedIn;
    }

    @Override
    public boolean isStoreSignedIn() {
        return (!TextUtils.isEmpty(getStoreAccountName()) &&
                !TextUtils.isEmpty(getStoreOrderId()) &&
                ((getStoreSubscriptionType() == PurchaseConstants.SubscriptionType.YEARLY)
                || (getStoreSubscriptionType() == PurchaseConstants.SubscriptionType.MONTHLY)));
    }

    public static void resetOnDatabaseCreate() {
        // Works through the application's IUserPreferences. When that is a SecurePreferences, the
        // null timestamps remove those entries through putString. The favorites timestamp is
        // removed from the default SharedPreferences file, which is separate from "nttc-pref".
        final IUserPreferences userPreferences = RealSimpleNttcApplication.getInstance().getUserPreferences();
        userPreferences.setTimeStampAsESTString("lastRecipesFetchAt", null);
        userPreferences.setTimeStampAsESTString("lastSponsoredRecipesFetchAt", null);
        PreferenceManager.getDefaultSharedPreferences(RealSimpleNttcApplication.getInstance()).edit().remove("lastFavoritesRecipesFetchAt").commit();
        userPreferences.setPreBuildDbCopied(false);
    }

    @Override
    public boolean isCommunitySignedIn() {
        RealSimpleNttcApplication.getInstance().getUserPreferences();
        // Needs both a non-empty lucie token and a non-empty community id.
        return (!TextUtils.isEmpty(getLucieToken()) && !TextUtils.isEmpty(getCommunityId()));
    }

    @Override
    public void setPremiumFeatureAcknowledged(final int what, final boolean b) {
        // Maps each supported string resource id to its own flag. Any other id is ignored, and
        // isPremiumFeatureAcknowledged returns false for it.
        switch (what) {
            case R.string.community_feature_favorites:
                putBoolean("ackPremiumFeatureFav", b);
                break;
            case R.string.community_feature_ratings:
                putBoolean("ackPremiumFeatureRate", b);
                break;
            case R.string.community_feature_shopping_list:
                putBoolean("ackPremiumFeatureShop", b);
                break;
            default: break;
        }

    }
    @Override
    public boolean isPremiumFeatureAcknowledged(final int what) {
        boolean token = false;
        switch (what) {
            case R.string.community_feature_favorites:
                token = getBoolean("ackPremiumFeatureFav");
                break;
            case R.string.community_feature_ratings:
                token = getBoolean("ackPremiumFeatureRate");
                break;
            case R.string.community_feature_shopping_list:
                token = getBoolean("ackPremiumFeatureShop");
                break;
            default: break;
        }
        return token;
    }


    @Override
    public boolean isLucieAccountVerified() {
        boolean b = getBoolean("lucieEmailVerified");
        return b;
    }

    @Override
    public void setLucieAccountVerified(final boolean b) {
        putBoolean("lucieEmailVerified", b);
    }

    @Override
    public String getGCMSenderId() {
        String token = getStringSecured("gcm_sender_id");
        return token;
    }

    @Override
    public void setGCMSenderId(final String id) {
        putStringSecured("gcm_sender_id",  id);
    }

    @Override
    public String getEchoRegistrationUrl() {
        String token = getStringSecured("echo_url");
        return token;
    }

    @Override
    public void setEchoRegistrationUrl(final String id) {
        putStringSecured("echo_url",  id);
    }

}
