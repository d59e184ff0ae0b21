/*
 * Checks the steps that init relies on without running any ads. These are FAdsUtils.initParams
 * turning config JSON into FAdsParams, the config file cache, and FAdsEventProcced's mask filter.
 * parse starts from a fresh FAdsParams on every call, so no parsed state carries over between
 * cases.
 */
package com.almedex.fads;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONArray;
import org.junit.Test;

/**
 * The rules that init rests on: the config's parsing, its cache and the event filter.
 */
public class ConfigRulesTest extends HostAppTest {

    private static FAds.FAdsParams parse(String config, String platform) {
        return FAdsUtils.initParams(new FAds.FAdsParams(), config, platform);
    }

    @Test
    public void initParamsErrorPaths() {
        // Bad JSON, and a pre-initialization network listed without params, are both expected to
        // leave the params uninitialised.
        assertFalse(parse("not json", null).isInit());
        assertFalse(parse(config(",\"configuration_preinitialization\":{\"networks\":[{\"name\":\"vungle\"}]}"), null).isInit());

        // A tablet params object looks for a tablet section, but config() holds only a phone one,
        // so init fails.
        FAds.FAdsParams tablet = new FAds.FAdsParams();
        tablet.isTablet = true;
        assertFalse(FAdsUtils.initParams(tablet, config(""), null).isInit());

        // A non-numeric banner delay drops the whole banner list; the rewarded delays of 1.5 and 3
        // and an init_delay_sdk of 2.5 are multiplied by 1000.
        FAds.FAdsParams params = parse(config(",\"waterfalls_delays\":{\"banner_delay\":[\"soon\"],\"rewarded_delay\":[1.5,3]},"
                + "\"configuration_preinitialization\":{\"init_delay_sdk\":2.5}"), null);
        assertTrue(params.isInit());
        assertNull(params.bannerRequestDelay);
        assertArrayEquals(new long[]{1500, 3000}, params.rewardedRequestDelay);
        assertEquals(2500, params.initTimeOutNetworksInitialization);

        // The platform argument picks the top-level key, here amazon, whose android.phone section
        // supplies the units; the ios key plays no part.
        params = parse("{\"ios\":{\"phone\":{}},\"amazon\":{\"android\":{\"phone\":{" + UNITS + "}}}}", "amazon");
        assertTrue(params.isInit());
        assertEquals("banner-unit", params.adUnitBanner);
    }

    @Test
    public void configCacheRoundTrip() throws Exception {
        String config = config("");
        // With a null platform, the whole config is stored without the unit name readable in the
        // file, and readFromFile returns the original text.
        FAdsUtils.writeToFile(activity, config, null);
        String stored = new String(Files.readAllBytes(new File(activity.getFilesDir(), "FAdsConfig").toPath()));
        assertFalse(stored.contains("banner-unit"));
        assertEquals(config, FAdsUtils.readFromFile(activity));

        // With a platform, the section under that key is what reads back.
        FAdsUtils.writeToFile(activity, config, "android");
        assertEquals("{\"phone\":{" + UNITS + "}}", FAdsUtils.readFromFile(activity));
    }

    @Test
    public void eventFilterRules() throws Exception {
        // Per these expectations, the first matching mask decides, and service names match
        // ignoring case. ad_banner_click is denied for FireBase but stays allowed for appsflyer
        // despite the second rule. The * needs at least one character, since ad__click stays
        // allowed.
        assertTrue(FAdsEventProcced.formParams(new JSONArray("[{\"mask\":\"ad_*_click\",\"services_deny\":[\"firebase\"]},"
                + "{\"mask\":\"ad_banner_click\",\"services_deny\":[\"appsflyer\"]},{\"services_deny\":[\"appsflyer\"]}]")));
        assertFalse(FAdsEventProcced.filterEvent("ad_banner_click", "FireBase"));
        assertTrue(FAdsEventProcced.filterEvent("ad_banner_click", "appsflyer"));
        assertTrue(FAdsEventProcced.filterEvent("ad__click", "firebase"));

        // A non-object entry makes formParams return false, yet the valid rule before it still
        // denies ad_show for firebase.
        assertFalse(FAdsEventProcced.formParams(new JSONArray("[{\"mask\":\"ad_show\",\"services_deny\":[\"firebase\"]},5]")));
        assertFalse(FAdsEventProcced.filterEvent("ad_show", "firebase"));

        // An empty array clears the rules, so every event is allowed again.
        assertFalse(FAdsEventProcced.formParams(new JSONArray()));
        assertTrue(FAdsEventProcced.filterEvent("ad_show", "firebase"));
    }
}
