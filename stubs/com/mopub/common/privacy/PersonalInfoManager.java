// Stand-in for the MoPub SDK (an ad service, not rebuilt here): only what this project calls.
package com.mopub.common.privacy;

/**
 * Made anew by each MoPub.initializeSdk, with the consent status UNKNOWN. GDPR applies only after
 * a test's own forceGdprApplies(true).
 */
public class PersonalInfoManager {
    private static boolean gdprApplies;
    private ConsentStatus consentStatus = ConsentStatus.UNKNOWN;

    public static void forceGdprApplies(boolean applies) {
        gdprApplies = applies;
    }

    /**
     * Always null here; MoPub returns a consent data object.
     */
    public ConsentData getConsentData() {
        return null;
    }

    public void grantConsent() {
        consentStatus = ConsentStatus.EXPLICIT_YES;
    }

    public ConsentStatus getPersonalInfoConsentStatus() {
        return consentStatus;
    }

    public Boolean gdprApplies() {
        return gdprApplies;
    }

    public boolean shouldShowConsentDialog() {
        return gdprApplies && consentStatus == ConsentStatus.UNKNOWN;
    }

    public boolean canCollectPersonalInformation() {
        return !gdprApplies || consentStatus == ConsentStatus.EXPLICIT_YES;
    }
}
