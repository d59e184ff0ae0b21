/*
 * Static helpers for the ad layer. They parse a JSON configuration into FAds.FAdsParams, store
 * that configuration in an app-private file encoded by StringCoder, keep boolean flags and strings
 * in shared preferences, and turn impression data into a revenue string for the listener.
 * Configuration text flows from writeToFile to the file, then back through readFromFile and
 * decodeString, and initParams parses the result. The boolean helpers share the lazily created
 * prefs store, while the string helpers use the default shared preferences, so the two sets of
 * keys are kept in separate stores.
 */
package com.almedex.fads;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;

import com.mopub.network.ImpressionData;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

class FAdsUtils {


    private static final String TAG = "MoPub[F]";
    /**
     * Used as the name of the private file and of the bundled asset that readFromFile falls back
     * to; clearCache deletes the private file of this name.
     */
    private static final String FILE_CONFIG = "FAdsConfig";
    protected static String CONSENT_GRANTED = "fads_grant_consent";
    protected static String SHARED_STORAGE = "fads_storage";
    /**
     * Created lazily from the activity passed to the first of initPersistenceStorage, storeBool,
     * readBool or cleanPersistenceStorage, and reused by all of them afterwards.
     */
    static SharedPreferences prefs;
    /**
     * Cached by getDensity; 0 means the display has not been measured yet.
     */
    private static float density;

    /**
     * Writes only when logging is enabled on the FAdsObject instance; writeLogsForce skips that
     * check.
     */
    static void writeLogs(String s) {
        if ((FAdsObject.getFAdsInstance().isLogEnabled())) {
            Log.d(TAG, s);
        }
    }

    static void writeLogsForce(String s) {
        Log.d(TAG, s);
    }

    static void writeLogs(String message, HashMap<String, String> params) {
        if (!FAdsObject.getFAdsInstance().isLogEnabled()) return;
        // The params map is appended only when it has entries; a null or empty map prints the
        // message alone.
        if (params != null && params.size() > 0) Log.d(TAG, message + ". with params:\n" + params.toString());
        else Log.d(TAG, message);
    }

    static void runOnUiThread(Handler handler, Runnable runnable) {
        // Posts rather than runs, so the runnable executes later on the handler's looper thread,
        // even when the caller is already on that thread.
        handler.post(runnable);
    }


    /**
     * Fills params in place and returns the same object, and absent keys leave existing field
     * values untouched. An exception not caught by an inner block, such as invalid JSON or a
     * missing phone or tablet object, keeps the fields already assigned, skips setInit(true) and
     * returns params.
     */
    static FAds.FAdsParams initParams(FAds.FAdsParams params, String sContent, String sPlatform) {
        // A null or empty platform falls back to the "android" section.
        sPlatform = sPlatform != null && !sPlatform.isEmpty() ? sPlatform : "android";
        try {
            JSONObject data = (new JSONObject(sContent)).getJSONObject(sPlatform);
            // A platform section that itself holds an "android" object is read from that inner
            // object instead.
            data = data.has("android") ? data.getJSONObject("android") : data;
            // The log flag is ORed in, so this configuration can switch logging on but cannot
            // switch params.log off once it is true.
            if (data != null) {
                // общие
                if (data.has("log")) params.log = params.log || data.getInt("log") == 1;
                // This has its own try, so a non-integer logging_state does not abort the rest of
                // the parse.
                try {
                    if (data.has("logging_state"))
                        FAdsLogger.setNeedStateLog(data.getInt("logging_state") == 1);
                } catch (Exception ignore) {
                }
                // Long-waterfall and long-request values are copied as floats with no unit change,
                // unlike the seconds-based delays below.
                if (data.has("banner_delay_longwaterfall")) params.bannerLongWaterfall = (float) data.getDouble("banner_delay_longwaterfall");
                if (data.has("interstitial_delay_longwaterfall")) params.interstitialLongWaterfall = (float) (data.getDouble("interstitial_delay_longwaterfall"));
                if (data.has("rewarded_delay_longwaterfall")) params.rewardedLongWaterfall = (float) (data.getDouble("rewarded_delay_longwaterfall"));
                if (data.has("banner_delay_longrequest")) params.bannerLongRequest = (float) data.getDouble("banner_delay_longrequest");
                if (data.has("interstitial_delay_longrequest")) params.interstitialLongRequest = (float) (data.getDouble("interstitial_delay_longrequest"));
                if (data.has("rewarded_delay_longrequest")) params.rewardedLongRequest = (float) (data.getDouble("rewarded_delay_longrequest"));
                // Values in seconds are stored as milliseconds and truncated toward zero: 1.5
                // becomes 1500 and 0.0005 becomes 0.
                if (data.has("banner_delay_load")) params.bannerDelayLoad = (long) (data.getDouble("banner_delay_load") * 1000);
                if (data.has("banner_time_show")) params.bannerShowTime = (long) (data.getDouble("banner_time_show") * 1000);
                // Only the integer 1 counts as true, and any other number gives false. A
                // non-numeric value throws into the outer catch.
                if (data.has("banner_time_show_ext")) params.bannerShowTimeExt = data.getInt("banner_time_show_ext") == 1;
                if (data.has("delay_interstitial_interstitial")) params.delayInterstitial = (long) (data.getDouble("delay_interstitial_interstitial") * 1000);
                if (data.has("delay_rewarded_interstitial")) params.delayRewarded = (long) (data.getDouble("delay_rewarded_interstitial") * 1000);
                if (data.has("pubNativeAppId")) params.pubNativeAppId = data.getString("pubNativeAppId");
                if (data.has("innerActiveAppId")) params.inneractiveAppId = data.getString("innerActiveAppId");
                if (data.has("oguryAppId")) params.oguryAppId = data.getString("oguryAppId");

                // initialize mediation sdks
                if (data.has("configuration_preinitialization")) {
                    JSONObject configuration = data.getJSONObject("configuration_preinitialization");
                    // init_delay_sdk is also given in seconds and stored as milliseconds.
                    if (configuration.has("init_delay_sdk"))
                        params.initTimeOutNetworksInitialization = (long) (configuration.getDouble("init_delay_sdk") * 1000);

                    if (configuration.has("networks")) {
                        // The networks are collected in a temporary map and swapped in only after
                        // every entry has parsed, so a failure inside the loop leaves
                        // initializationNetworks as it was.
                        HashMap<String, Map<String, String>> networks = new HashMap<>();
                        JSONArray networksData = configuration.getJSONArray("networks");
                        if (networksData != null)
                            for (int i = 0; i < networksData.length(); ++i) {
                                JSONObject sdk = networksData.getJSONObject(i);
                                // Entries without a name are skipped. An entry that has a name but
                                // no params object throws and ends the whole parse through the
                                // outer catch.
                                if (sdk.has("name"))
                                    networks.put(sdk.getString("name"), toMap(sdk.getJSONObject("params")));
                            }
                        // This replaces rather than merges, so networks from earlier configuration
                        // that are absent now are dropped.
                        params.initializationNetworks.clear();
                        params.initializationNetworks.putAll(networks);
                    }
                }

                try { //amazon
                    // Seconds become milliseconds; a bad value is ignored and leaves amazonDelay
                    // unchanged.
                    if (data.has("amazonLimitRequest"))
                        params.amazonDelay = (long) (data.getDouble("amazonLimitRequest") * 1000);
                } catch (Exception ignore) {
                }

                // Each array lists per-step delays in seconds, stored as milliseconds; for
                // example, [0.5, 2] becomes {500, 2000}. The banner array has its own catch, so a
                // bad banner list does not stop the others, but a bad interstitial list also skips
                // the rewarded list.
                try { // waterfalls delays
                    if (data.has("waterfalls_delays")) {
                        JSONObject waterfallsDelays = data.getJSONObject("waterfalls_delays");
                        if (waterfallsDelays.has("banner_delay"))
                            try {
                                JSONArray array = waterfallsDelays.getJSONArray("banner_delay");
                                if (array != null) {
                                    long[] delayArray = new long[array.length()];
                                    for (int i = 0; i < array.length(); i++) {
                                        delayArray[i] = (long) (array.getDouble(i) * 1000);
                                    }
                                    // The field is assigned only after every element has
                                    // converted, so a bad element keeps the previous array.
                                    params.bannerRequestDelay = delayArray;
                                }
                            } catch (Exception e) {
                                e.getMessage();
                            }

                        if (waterfallsDelays.has("interstitial_delay")) {
                            JSONArray array = waterfallsDelays.getJSONArray("interstitial_delay");
                            if (array != null) {
                                long[] delayArray = new long[array.length()];
                                for (int i = 0; i < array.length(); i++) {
                                    delayArray[i] = (long) (array.getDouble(i) * 1000);
                                }
                                params.interstitialRequestDelay = delayArray;
                            }
                        }
                        if (waterfallsDelays.has("rewarded_delay")) {
                            JSONArray array = waterfallsDelays.getJSONArray("rewarded_delay");
                            if (array != null) {
                                long[] delayArray = new long[array.length()];
                                for (int i = 0; i < array.length(); i++) {
                                    delayArray[i] = (long) (array.getDouble(i) * 1000);
                                }
                                params.rewardedRequestDelay = delayArray;
                            }
                        }
                    }
                } catch (Exception ignored) {
                }

                // адъюниты
                JSONObject device;
                // getJSONObject throws when the chosen device object is missing, which abandons
                // the parse before setInit.
                if (params.isTablet)
                    device = data.getJSONObject("tablet");
                else
                    device = data.getJSONObject("phone");

                if (device != null) {
                    if (device.has("banner_adunit")) params.adUnitBanner = device.getString("banner_adunit");
                    if (device.has("interstitial_adunit")) params.adUnitInterstitial = device.getString("interstitial_adunit");
                    if (device.has("rewarded_adunit")) params.adUnitRewarded = device.getString("rewarded_adunit");
                    // amazon
                    try {
                        // These keys sit in their own try, so a malformed one stops only the keys
                        // of this block that follow it.
                        if (device.has("amazonAppKey")) params.amazonAppKey = device.getString("amazonAppKey");
                        if (device.has("amazonBannerSlotUUID")) params.amazonBannerSlotUUID = device.getString("amazonBannerSlotUUID");
                        if (device.has("amazonInterstitialSlotUUID")) {
                            params.amazonInterstitialSlotUUID = device.getString("amazonInterstitialSlotUUID");
                        }
                        if (device.has("amazonInterstitialIsStatic")) params.amazonIsStatic = device.getInt("amazonInterstitialIsStatic") == 1;
                        if (device.has("amazonTest")) params.amazonTest = device.getInt("amazonTest") == 1;
                    } catch (Exception ignore) {
                    }
                }
                // Failures inside FAdsEventProcced.formParams are ignored and do not affect
                // initialisation.
                if (data.has("filter_events")) {
                    try {
                        FAdsEventProcced.formParams(data.getJSONArray("filter_events"));
                    } catch (Exception ignore) {
                    }
                }
            }
        } catch (Exception e) {
            FAdsUtils.writeLogs("error parsing file: " +e.getMessage());
            return params;
        }
        // Reached only when no exception escaped to the outer catch.
        params.setInit(true);
        return params;
    }

    /**
     * Recursively converts a {@link JSONObject} to a {@link Map}
     */
    public static Map<String, String> toMap(JSONObject object) throws JSONException {
        // Every value is flattened to a string: nested objects and arrays are converted first and
        // then passed to String.valueOf, and JSON null becomes "null". For example,
        // {"a":1,"b":{"c":2}} gives a mapped to "1" and b mapped to "{c=2}".
        Map<String, String> map = new HashMap<>();

        Iterator<String> keysItr = object.keys();
        while (keysItr.hasNext()) {
            String key = keysItr.next();
            Object value = object.get(key);

            map.put(key, String.valueOf(fromJson(value)));
        }
        return map;
    }

    /**
     * Recursively "unboxes" instances of {@link JSONObject} and {@link JSONArray} to basic Java
     * data structures.
     */
    private static Object fromJson(Object json) throws JSONException {
        // The NULL sentinel is compared by identity and maps to Java null.
        if (json == JSONObject.NULL) {
            return null;
        } else if (json instanceof JSONObject) {
            return toMap((JSONObject) json);
        } else if (json instanceof JSONArray) {
            return toList((JSONArray) json);
        } else {
            return json;
        }
    }

    /**
     * Recursively converts a {@link JSONArray} to a {@link List}
     */
    public static List toList(JSONArray array) throws JSONException {
        // Elements keep their scalar types; nested objects become string maps through toMap.
        List list = new ArrayList();

        for (int i = 0; i < array.length(); i++) {
            list.add(fromJson(array.get(i)));
        }
        return list;
    }

    /**
     * Parses JSON array text into strings. For example, ["x","y"] gives {"x", "y"}.
     */
    public static String[] jsonArrayToStringArray(String jsonArray) {

        // Wraps the array text as the value of an unquoted key, which JSONTokener accepts, so the
        // array can be read back with getJSONArray.
        String json = "{key:"+jsonArray+"}";
        try {
            JSONObject wrapper = (JSONObject) new JSONTokener(json).nextValue();
            JSONArray jarray = wrapper.getJSONArray("key");

            String[] result = new String[jarray.length()];
            for (int i = 0; i < result.length; i++)
                result[i] = jarray.getString(i);

            return result;
        } catch (JSONException e) {
            return new String[0];
        }

    }

    ///////  /////// FILE HANDLERS  /////////////

    static String readFromFile(Context context) {
        StringBuilder stringBuilder = new StringBuilder();
        InputStream inputStream;
        BufferedReader bufferedReader = null;

        try {
            // The private copy written by writeToFile takes priority; when it cannot be opened,
            // for example before the first write, the bundled asset of the same name is read.
            try {
                inputStream = context.openFileInput(FILE_CONFIG);
            } catch (Exception f) {
                inputStream = context.getAssets().open(FILE_CONFIG);
            }

            if (inputStream == null) return "";
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            // Lines are joined without separators, which drops the line breaks Base64.DEFAULT puts
            // into the encoded text.
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (Exception ignore) {
        } finally {
            try {
                if (bufferedReader != null) bufferedReader.close();
            } catch (IOException ignore) {
            }
        }
        // Read errors are swallowed, so the text passed on may be partial or empty.
        return decodeString(context, stringBuilder.toString());
    }

    /**
     * Keeps only the platform section when a platform is given, encodes the text with the package
     * name as key, and writes it to the private file. Invalid JSON, a missing section or an I/O
     * error is always logged under its own tag and never thrown.
     */
    static void writeToFile(Context context, String data, String platform) {
        try {
            if (platform != null && !platform.isEmpty()) {
                JSONObject jdata = new JSONObject(data);
                data = jdata.getJSONObject(platform).toString();
            }

            data = StringCoder.encode(data, context.getPackageName());
            // MODE_PRIVATE replaces any earlier content of the file.
            FileOutputStream outputStream = context.openFileOutput(FILE_CONFIG, Context.MODE_PRIVATE);

            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(outputStream);
            outputStreamWriter.write(data);
            // Closing flushes the writer; without it, buffered text may never reach the file.
            outputStreamWriter.close();
        } catch (Exception e) {
            Log.e("Exception", "File write failed: " + e.toString());
        }
    }

    /**
     * Text starting with '{' is taken as plain JSON and returned unchanged, so an unencoded asset
     * also works. Any other text is Base64-decoded and XORed with the package name, and any
     * failure gives an empty string.
     */
    static String decodeString(Context context, String data) {
        if (data != null && !data.isEmpty() && data.charAt(0) == '{') return data;
        String res = "";
        try {
            res = StringCoder.decode(data, context.getPackageName());
        } catch (Exception ignore) {

        }
        return res;
    }

    //store bools
    protected static boolean initPersistenceStorage(Activity activity) {
        if (prefs == null) {
            prefs = activity.getSharedPreferences(SHARED_STORAGE, Context.MODE_PRIVATE);
        }
        // This is true only when the FAds_init flag is absent or false. The first call on a fresh
        // store, or after cleanPersistenceStorage, reports true, and later calls report false.
        boolean result = !prefs.getBoolean("FAds_init", false);

        SharedPreferences.Editor editor = prefs.edit();
        // The flag is set on every call; apply writes in the background, but reads through prefs
        // see the new value at once.
        editor.putBoolean("FAds_init", true);
        editor.apply();
        return result;
    }

    /**
     * Writes into the same store readBool reads from; errors are swallowed, so a failed write is
     * silent.
     */
    protected static void storeBool(Activity activity, String key, boolean value) {
        try {
            if (prefs == null) {
                prefs = activity.getSharedPreferences(SHARED_STORAGE, Context.MODE_PRIVATE);
            }
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(key, value);
            editor.apply();
        } catch (Exception ignore) {

        }
    }

    /**
     * A missing key or any error reads as false.
     */
    protected static boolean readBool(Activity activity, String key) {
        boolean result = false;
        try {
            if (prefs == null) {
                prefs = activity.getSharedPreferences(SHARED_STORAGE, Context.MODE_PRIVATE);
            }
            result = prefs.getBoolean(key, false);
        } catch (Exception ignore) {

        }
        return result;
    }

    /**
     * Reads the default shared preferences, a different store from readBool; a missing key or an
     * error gives the empty string.
     */
    protected static String readString(Activity activity, String key) {
        String result = "";
        try {
            result = PreferenceManager.getDefaultSharedPreferences(activity).getString(key, "");
        } catch (Exception e) {
            writeLogs("readString " + e.getLocalizedMessage());
        }
        return result;
    }

    protected static void putString(Activity activity, String key, String value) {
        try {
            SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
            SharedPreferences.Editor mEditor = mSharedPreferences.edit();
            mEditor.putString(key, value);

            mEditor.apply();
        } catch (Exception e) {
            writeLogs("putString " + e.getLocalizedMessage());
        }
    }

    protected static void cleanPersistenceStorage(Activity activity) {
        try {
            if (prefs == null) {
                prefs = activity.getSharedPreferences(SHARED_STORAGE, Context.MODE_PRIVATE);
            }
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("FAds_init", false);
            // commit writes synchronously, so the reset flag is saved before the method returns.
            editor.commit();
    } catch (Exception ignore) {

        }
    }

    protected static void storeCommonString(Activity activity, String key, String value) {
        try {
            final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
            editor.putString(key, value);
            editor.apply();
        } catch (Exception ignore) {
        }
    }


    protected static void storeCommonInt(Activity activity, String key, int value) {
        try {
            final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
            editor.putInt(key, value);
            editor.apply();
        } catch (Exception ignore) {
        }
    }

    protected static void removeCommonKey(Activity activity, String key) {
        try {
            final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
            editor.remove(key);
            editor.apply();
        } catch (Exception ignore) {
        }
    }

    static boolean clearCache(Context context) {
        try {
            File dir = new File(context.getFilesDir(), FILE_CONFIG);
            // Deletes only a regular file; when the file is missing or a directory has that name,
            // false is returned. Afterwards readFromFile falls back to the asset.
            if (dir.exists() && !dir.isDirectory()) {
                boolean result = dir.delete();
                if (result) writeLogs("cache cleared");
                return result;
            }
        } catch (Exception ignore) {
        }
        return false;
    }

    /**
     * Reversible text encoding: UTF-8 bytes are XORed with a repeating key and then
     * Base64-encoded. Because XOR with the same key undoes itself, decode(encode(s, k), k) gives
     * back s.
     */
    static class StringCoder {

        static String encode(String input, String salt) {
            byte[] bytes;
            try {
                bytes = input.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                bytes = input.getBytes();
            }
            try {
                bytes = xorWithKey(bytes, salt.getBytes());
                // Base64.DEFAULT inserts line breaks into long output.
                return new String(Base64.encode(bytes, Base64.DEFAULT));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Any failure, such as an empty salt making the modulo in xorWithKey divide by zero,
            // gives an empty string.
            return "";
        }

        static String decode(String input, String salt) {
            byte[] bytes;
            try {
                bytes = input.getBytes("UTF-8");
            } catch (Exception e) {
                bytes = input.getBytes();
            }
            try {
                // Undecodable input becomes an empty byte array, so decode then returns an empty
                // string.
                bytes = Base64.decode(bytes, Base64.DEFAULT);
            } catch (Exception e) {
                e.printStackTrace();
                bytes = new byte[0];
            }
            try {
                bytes = xorWithKey(bytes, salt.getBytes());
                return new String(bytes);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }

        /**
         * The key bytes repeat over the input: a = {1, 2, 3} with key {5, 6} gives {1^5, 2^6, 3^5}
         * = {4, 4, 6}. An empty key throws ArithmeticException from the modulo.
         */
        private static byte[] xorWithKey(byte[] a, byte[] key) {
            byte[] out = new byte[a.length];
            for (int i = 0; i < a.length; i++) {
                out[i] = (byte) (a[i] ^ key[i % key.length]);
            }
            return out;
        }

    }

    /**
     * Measured once from the activity's default display and cached in the static field; later
     * calls ignore the activity argument.
     */
    protected static float getDensity(Activity activity) {
        if (density != 0.0f) return density;
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        density = metrics.density;
        return density;
    }

    protected static int dpToPx(Activity activity, int dp) {
        float density = getDensity(activity);
        // Rounds to the nearest pixel: 50 dp at density 2.75 is 137.5, which becomes 138.
        return Math.round(dp * density);
    }

    /**
     * Returns the publisher revenue as a plain decimal string and passes the impression JSON to
     * the listener. Null impression data returns "0" without calling the listener.
     */
    protected static String sendImpressionData(FAdsListener listenerCallback, final ImpressionData impressionData, String adUnitId) {
        String impJson = null;
        String revenue;
        if (impressionData == null) {
            writeLogs("imp list: impression data not available for adUnitId= " + adUnitId);
            return "0";
        }
        try {
            impJson = impressionData.getJsonRepresentation().toString(2);
            writeLogs("imp list: impression data adUnitId= " + adUnitId +":\n"+impJson);
            double d = impressionData.getPublisherRevenue().doubleValue();
            // BigDecimal avoids scientific notation, so 1.0E-4 becomes "0.00010". A revenue of
            // exactly zero gives "0.0", which does not trigger the error event below.
            revenue = BigDecimal.valueOf(d).toString();
            writeLogs("imp list: sendImpressionData revenue= " + revenue);

        } catch (Exception e) {
            writeLogs("imp list: Error, impression data adUnitId= " + adUnitId+":\n"+impJson+":\n" + e.getLocalizedMessage());
            // On failure, such as a missing revenue value, the JSON is resent in compact form and
            // revenue falls back to "0".
            impJson = impressionData.getJsonRepresentation().toString();
            revenue = "0";
        }
        if (listenerCallback != null) {
            listenerCallback.onImpressionCallbackReceived(impJson);
            // The string "0" only comes from the fallback above, so this reports a revenue parse
            // failure as an ads_error event.
            if(revenue.equals("0")) {
                HashMap<String, String> map = new HashMap<>();
                map.put(FadsEvent.KEY_CHILD_EVENT_ERROR, FadsEvent.VALUE_CHILD_EVENT_ERROR);
                listenerCallback.FAdsEvent(FadsEvent.KEY_EVENT_ADS_ERROR, map, FAdsService.FIREBASE.toString());
            }

        }
        return revenue;
    }

    /**
     * Reads fads_refresh_time as whole seconds and returns milliseconds, so "30" gives 30000. A
     * missing key, an empty or non-integer value such as "1.5", or a null map gives 0.
     */
    public static long parseRefreshTime(Map<String, String> serverExtras) {
        long refreshTime = 0L;
        try {
            if (serverExtras.containsKey("fads_refresh_time")) {
                String s = serverExtras.get("fads_refresh_time");
                if (!TextUtils.isEmpty(s)) {
                    refreshTime = Long.parseLong(s);
                    refreshTime = refreshTime * 1000;
                }
            }
        } catch (Exception ignore) {
        }
        return refreshTime;
    }

    public static void clearConsentValues(Activity activity) {
        String consentString = FAdsUtils.readString(activity, ConsentKeys.IABConsent_ConsentString);
        // Resets at most once: when the custom-consent flag is unset and the stored consent string
        // is "1" or empty, it writes null for that key and then sets the flag, so later calls do
        // nothing.
        if (!FAdsUtils.readBool(activity, ConsentKeys.KEY_CUSTOM_IABCONSENT_STRING) && (consentString.equals("1") || consentString.equals(""))) {
            FAdsUtils.putString(activity, ConsentKeys.IABConsent_ConsentString, null);
            FAdsUtils.storeBool(activity, ConsentKeys.KEY_CUSTOM_IABCONSENT_STRING, true);
        }
    }
}
