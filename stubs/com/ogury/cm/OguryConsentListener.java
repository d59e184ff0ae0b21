// Stand-in for the Ogury SDK (an ad service, not rebuilt here): only what this project calls.
package com.ogury.cm;

import com.ogury.core.OguryError;

public interface OguryConsentListener {
    void onComplete(OguryChoiceManager.Answer answer);

    void onError(OguryError error);
}
