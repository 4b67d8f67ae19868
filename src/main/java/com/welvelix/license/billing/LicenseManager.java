/*
 * Persists the app's current license as encrypted JSON in a preferences store and rebuilds typed
 * license objects from it. updateLicense reads the stored license and returns early when nothing
 * changed. Otherwise it serializes the new license with serializeLicense, encrypts it with
 * DesCipher under a key made from the device's Android ID plus a salt, stores it, writes a
 * downgrade code, posts a LicenseChangeEvent on the default EventBus and sends an analytics event.
 * loadLicense reverses the path: decrypt, parse the JSON, then build the LicenseInfo subclass that
 * matches the stored type. Every read and write goes through one singleton and its
 * "LicenseProfile" store, under two keys: the license and the downgrade code.
 */
package com.welvelix.license.billing;

import android.content.Context;
import android.text.TextUtils;

import com.welvelix.common.ProcessSafePreferences;
import com.welvelix.common.ThLogger;
import com.welvelix.common.analytics.AnalyticsManager;
import com.welvelix.common.crypto.DesCipher;
import com.welvelix.common.util.DeviceUtils;
import com.welvelix.common.util.StringUtils;
import com.welvelix.license.billing.model.LicenseSourceType;
import com.welvelix.license.billing.model.LicenseStatus;
import com.welvelix.license.billing.model.LicenseType;
import com.welvelix.license.billing.model.license.FreeLicenseInfo;
import com.welvelix.license.billing.model.license.LicenseInfo;
import com.welvelix.license.billing.model.license.LifetimeLicenseInfo;
import com.welvelix.license.billing.model.license.PeriodLicenseInfo;
import com.welvelix.license.billing.model.license.SubscriptionLicenseInfo;
import com.welvelix.license.billing.model.license.TrialLicenseInfo;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class LicenseManager {

    /**
     * Lazily created by getInstance and shared for the life of the process.
     */
    private static LicenseManager instance;

    private static final ThLogger logger =
        ThLogger.forTag(ThLogger.decrypt("3307060A342B1F040A01173A2419091B1D0B330B1315"));
    /**
     * Decrypted once at class load; it is appended to the Android ID to form profileKey.
     */
    private static final String salt = DesCipher.decryptWithDefaultKey("374244887599FAE6F0B212150B6E0F7B40E7846035AF71D4");

    private static final String LICENSE_INFO_KEY = "LicenseInfo";
    private static final String DOWNGRADE_RECORD_KEY = "LicenseDowngraded";

    /**
     * Holds the encrypted license under LICENSE_INFO_KEY and the last downgrade code under
     * DOWNGRADE_RECORD_KEY.
     */
    private ProcessSafePreferences profile;
    private Context context;

    /**
     * The same key encrypts in updateLicense and decrypts in loadLicense, so it is built once here
     * and never changes afterwards; a different Android ID gives a different key.
     */
    private String profileKey;

    private LicenseManager(Context context) {
        // The singleton outlives callers, so it keeps the application context rather than the
        // context it was given.
        this.context = context.getApplicationContext();

        profile = new ProcessSafePreferences("LicenseProfile");

        // 使用手机的设备 ID 加密保存的授权数据
        String secretKey = StringUtils.nullToEmpty(DeviceUtils.getAndroidId(this.context));
        // When no Android ID is available, nullToEmpty turns it into "" and the key is the salt
        // alone.
        profileKey = secretKey + salt;
    }

    /**
     * Depends only on LicenseProvider.hasProvider and never on the stored license; hasValidLicense
     * checks the stored license instead.
     */
    public static boolean isPro() {
        return LicenseProvider.hasProvider();
    }

    /**
     * Only the context from the first call is used; contexts passed on later calls are ignored.
     */
    public static LicenseManager getInstance(Context context) {
        if (instance == null) {
            synchronized (LicenseManager.class) {
                if (instance == null) {
                    instance = new LicenseManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * 创建买断制License
     */
    public static LifetimeLicenseInfo createLifetimeLicense(LicenseSourceType licenseSourceType,
                                                      LicenseStatus licenseStatus) {
        // Sets only source and status, because a lifetime license carries no dates or purchase
        // fields; loadLicense uses it to rebuild ProLifetime entries.
        LifetimeLicenseInfo license = new LifetimeLicenseInfo();
        license.licenseSourceType = licenseSourceType;
        license.status = licenseStatus;
        return license;
    }

    /**
     * Creates a Google Play IAB subscription license with OK status.
     */
    public static SubscriptionLicenseInfo createDefaultLicense() {
        // PurchaseApiClient starts from this license and then fills in the dates, token and
        // product id from the server reply.
        SubscriptionLicenseInfo license = new SubscriptionLicenseInfo();
        license.licenseSourceType = LicenseSourceType.PLAY_PRO_IAB;
        license.status = LicenseStatus.OK;
        return license;
    }

    /**
     * Returns 0 for a null, empty or unparseable string, which matches serializeLicense leaving
     * out dates that are 0 or less.
     */
    private static long parseDate(String dateString) {
        if (dateString == null || TextUtils.isEmpty(dateString)) {
            return 0L;
        }

        // Locale.US keeps the digits and field layout fixed whatever the device locale is; the
        // default time zone applies both here and in formatDate, so they round-trip on the same
        // device.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        try {
            return dateFormat.parse(dateString).getTime();
        } catch (ParseException e) {
            logger.error("ParseException:", e);
        }

        return 0;
    }

    /**
     * Inverse of parseDate, using the same pattern, so a stored value can be read back to the same
     * second.
     */
    private static String formatDate(long timestamp) {
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        return dateFormat.format(timestamp);
    }

    /**
     * Does nothing when the old and new licenses are both null, or equal by LicenseInfo.equals.
     * Any other change rewrites storage, updates the downgrade code and notifies listeners.
     */
    public final void updateLicense(LicenseInfo license) {
        final LicenseInfo oldLicense = loadLicense();
        if (oldLicense == null && license == null) {
            return;
        }
        if (oldLicense != null && oldLicense.equals(license)) {
            return;
        }

        if (license == null) {
            // A null license clears the stored entry, so the next loadLicense returns null.
            profile.putString(context, LICENSE_INFO_KEY, null);
        } else {
            String plainText = serializeLicense(license);
            // If serialization fails, the previously stored value stays, but the downgrade code,
            // event and analytics below still run.
            if (plainText != null) {
                String encryptedText = DesCipher.encrypt(profileKey, plainText);
                profile.putString(context, LICENSE_INFO_KEY, encryptedText);
            }
        }

        // With no license on one side there is nothing to compare, so the code is reset to 0.
        if (oldLicense == null || license == null) {
            recordDowngrade(0);
        } else {
            logger.info("notifyLicenseChanged, "
                            + oldLicense.getLicenseType() + "(" + oldLicense.licenseSourceType + ")"
                            + " -> "
                            + license.getLicenseType() + "(" + license.licenseSourceType + ")");

            // Codes written for a downgrade to Free: lifetime from PLAY_PRO_KEY 1, from
            // THINK_STORE 2, from PLAY_PRO_IAB 5; subscription 3; trial 4. Every other transition
            // writes 0. For example, ProSubs to Free writes 3, and a later Free to ProSubs
            // overwrites it with 0.
            LicenseType oldLicenseType = oldLicense.getLicenseType();
            LicenseType newLicenseType = license.getLicenseType();
            if (oldLicenseType == LicenseType.ProLifetime && newLicenseType == LicenseType.Free) {
                if (oldLicense.licenseSourceType == LicenseSourceType.PLAY_PRO_KEY) {
                    recordDowngrade(1);
                } else if (oldLicense.licenseSourceType == LicenseSourceType.THINK_STORE) {
                    recordDowngrade(2);
                } else if (oldLicense.licenseSourceType == LicenseSourceType.PLAY_PRO_IAB) {
                    recordDowngrade(5);
                } else {
                    // Reached after the new license is already stored, so the event and the
                    // analytics report are skipped for this source type.
                    throw new IllegalArgumentException("Unexpected licenseSourceType: "
                                                           + oldLicense.licenseSourceType);
                }
            } else if (oldLicenseType == LicenseType.ProSubs && newLicenseType == LicenseType.Free) {
                recordDowngrade(3);
            } else if (oldLicenseType == LicenseType.Trial && newLicenseType == LicenseType.Free) {
                recordDowngrade(4);
            } else {
                recordDowngrade(0);
            }
        }

        // Either field of the event may be null, when a license is first created or cleared.
        EventBus.getDefault().post(new LicenseChangeEvent(oldLicense, license));

        // report the license change to analytics
        AnalyticsManager.getInstance().sendEvent(
            "license_change",
            AnalyticsManager.ParamsBuilder.singleValueParams(
                (oldLicense != null ? oldLicense.getLicenseType() : "empty") + "_to_"
                    + (license != null ? license.getLicenseType() : "empty")));

    }

    /**
     * True only when a license is stored, decrypts, parses, and has a type that LicenseType.isPro
     * accepts.
     */
    public final boolean hasValidLicense() {
        LicenseInfo license = loadLicense();
        return license != null && LicenseType.isPro(license.getLicenseType());
    }

    /**
     * Returns null when nothing is stored, when decryption yields null, on a JSON error, or when
     * the type is none of the four handled below.
     */
    public final LicenseInfo loadLicense() {
        LicenseInfo license = null;
        String encrypted = profile.getString(context, LICENSE_INFO_KEY);
        if (encrypted == null) {
            return null;
        }

        String plainText = DesCipher.decrypt(profileKey, encrypted);
        if (plainText == null) {
            return null;
        }

        try {
            JSONObject jsonObject = new JSONObject(plainText);
            // The integer codes are the ".value" fields that serializeLicense wrote.
            LicenseType licenseType = LicenseType.fromValue(jsonObject.getInt("type"));
            int licenseSourceTypeValue = jsonObject.getInt("license_source_type");
            LicenseStatus licenseStatus = LicenseStatus.fromValue(jsonObject.getInt("status"));
            LicenseSourceType licenseSourceType = LicenseSourceType.fromValue(licenseSourceTypeValue);
            if (licenseType == LicenseType.ProLifetime) {
                license = createLifetimeLicense(licenseSourceType, licenseStatus);
            } else if (licenseType == LicenseType.ProSubs || licenseType == LicenseType.Trial) {
                String beginDateString = jsonObject.getString("begin_date");
                String endDateString = jsonObject.getString("end_date");
                // The period length is optional and defaults to 0; both date strings are required
                // for ProSubs and Trial.
                int licensePeriodMonth = jsonObject.optInt("license_period_month", 0);

                PeriodLicenseInfo periodLicense;
                if (licenseType == LicenseType.ProSubs) {
                    SubscriptionLicenseInfo subscriptionLicense = new SubscriptionLicenseInfo();
                    periodLicense = subscriptionLicense;
                    subscriptionLicense.licenseSourceType = licenseSourceType;
                    subscriptionLicense.status = licenseStatus;

                    // The three purchase fields are required for subscriptions; a missing one
                    // throws JSONException and the method returns null.
                    String purchaseToken = jsonObject.getString("purchase_token");
                    subscriptionLicense.purchaseToken = purchaseToken;
                    subscriptionLicense.purchaseStateValid = jsonObject.getBoolean("purchase_state_valid");
                    subscriptionLicense.subscriptionProductId = jsonObject.getString("subscription_product_id");
                } else {
                    TrialLicenseInfo trialLicense = new TrialLicenseInfo();
                    periodLicense = trialLicense;
                    trialLicense.licenseSourceType = licenseSourceType;
                    trialLicense.status = licenseStatus;
                }

                // Dates are stored as text and become epoch milliseconds here; an unparseable date
                // becomes 0.
                periodLicense.beginDate = parseDate(beginDateString);
                periodLicense.endDate = parseDate(endDateString);
                periodLicense.licensePeriodMonth = licensePeriodMonth;
                license = periodLicense;
            } else if (licenseType == LicenseType.Free) {
                FreeLicenseInfo freeLicense = new FreeLicenseInfo();
                freeLicense.licenseSourceType = licenseSourceType;
                freeLicense.status = licenseStatus;

                boolean isTrialLicenseCreated = false;
                // An optional key, so that an entry stored without it reads as false.
                if (jsonObject.has("is_trial_license_created")) {
                    isTrialLicenseCreated = jsonObject.getBoolean("is_trial_license_created");
                }
                freeLicense.trialLicenseCreated = isTrialLicenseCreated;
                license = freeLicense;
            }
        } catch (JSONException e) {
            logger.error(e);
        }

        return license;
    }

    /**
     * The keys written here must match the ones loadLicense reads; the period and purchase fields
     * are added only for the matching subclasses.
     */
    private static String serializeLicense(LicenseInfo license) {
        if (license == null) {
            return null;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", license.getLicenseType().value);
            jsonObject.put("license_source_type", license.licenseSourceType.value);
            jsonObject.put("status", license.status.value);
            if (license instanceof PeriodLicenseInfo) {
                PeriodLicenseInfo periodLicense = (PeriodLicenseInfo) license;

                jsonObject.put("license_period_month", periodLicense.licensePeriodMonth);

                // A date of 0 or less is left out rather than formatted.
                if (periodLicense.beginDate > 0) {
                    jsonObject.put("begin_date", formatDate(periodLicense.beginDate));
                }
                if (periodLicense.endDate > 0) {
                    jsonObject.put("end_date", formatDate(periodLicense.endDate));
                }

                if (license instanceof SubscriptionLicenseInfo) {
                    SubscriptionLicenseInfo subscriptionLicense = (SubscriptionLicenseInfo) license;
                    jsonObject.put("purchase_token", subscriptionLicense.purchaseToken);
                    jsonObject.put("purchase_state_valid", subscriptionLicense.purchaseStateValid);
                    jsonObject.put("subscription_product_id", subscriptionLicense.subscriptionProductId);
                }

            } else if (license instanceof FreeLicenseInfo) {
                jsonObject.put("is_trial_license_created", ((FreeLicenseInfo) license).trialLicenseCreated);
            }
            // Any JSONException falls through to the null return, which updateLicense treats as
            // nothing to store.
            return jsonObject.toString();
        } catch (JSONException ignored) {
        }

        return null;
    }

    /**
     * Each call overwrites the previous code; no history is kept.
     */
    private void recordDowngrade(int downgradeCode) {
        profile.putInt(context, DOWNGRADE_RECORD_KEY, downgradeCode);
    }

    /**
     * Posted by updateLicense so that subscribers learn of both the previous and the new license.
     */
    public static final class LicenseChangeEvent {
        private LicenseInfo oldLicense;
        private LicenseInfo newLicense;

        LicenseChangeEvent(LicenseInfo oldLicense, LicenseInfo newLicense) {
            this.oldLicense = oldLicense;
            this.newLicense = newLicense;
        }
    }
}
