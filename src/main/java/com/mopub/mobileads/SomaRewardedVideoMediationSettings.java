/*
 * Holds per-adSpaceId request options looked up during load; keys match case-insensitively, so
 * "SMA_UB_UNIQUE_ID" finds the UNIQUE_ID_KEY entry.
 */
package com.mopub.mobileads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mopub.common.MediationSettings;

import java.util.TreeMap;

class SomaRewardedVideoMediationSettings implements MediationSettings {

    public static final String UNIQUE_ID_KEY = "sma_ub_unique_id";

    private final TreeMap<String, Object> settingsMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    public SomaRewardedVideoMediationSettings() {}

    @Nullable
    public Object put(@NonNull String key, @Nullable Object value) {
        return settingsMap.put(key, value);
    }

    @Nullable
    public Object get(@NonNull String key) {
        return settingsMap.get(key);
    }

}
