/*
 * Parses a JSON list of event rules into a static array, then answers whether a given analytics
 * event may be sent to a given service. Each rule pairs an event mask, exact or with * wildcards,
 * with services denied for it. formParams must run before filtering has any effect; until then, or
 * when rules are empty, every event is allowed.
 */
package com.almedex.fads;

import org.json.JSONArray;
import org.json.JSONObject;

class FAdsEventProcced {
    private static FAdsEventParam[] params;

    /**
     * Returns false and leaves an empty rule set for null or empty input. Entries missing mask or
     * services_deny leave a null slot that filterEvent skips. A parse error returns false and
     * keeps whatever slots were filled before it.
     */
    protected static boolean formParams(JSONArray events) {
        if (events == null || events.length() == 0) {
            params = new FAdsEventParam[0];
            return false;
        }
        params = new FAdsEventParam[events.length()];
        try {
            for (int i = 0; i < events.length(); i++) {
                JSONObject object = events.getJSONObject(i);
                if (object != null && object.has("mask") && object.has("services_deny")) {
                    String mask = object.getString("mask");
                    JSONArray deny = object.getJSONArray("services_deny");
                    FAdsEventParam param = new FAdsEventParam();
                    param.eventName = mask;
                    param.servicesDeny = new String[deny.length()];
                    for (int j = 0; j < deny.length(); j++) {
                        param.servicesDeny[j] = deny.getString(j);
                    }
                    params[i] = param;
                }
            }
        } catch (Exception e) {
            FAdsUtils.writeLogs("error parsing file: " + e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Проверка, надо ли отправлять по сервису эвент
     *
     * @param eventName   - имя эвента
     * @param serviceName - имя сервиса аналитики
     */
    protected static boolean filterEvent(String eventName, String serviceName) {
        //если нет параметров эвента, значит нет ограничений
        if (params == null || params.length == 0 || eventName == null || serviceName == null) {
            return true;
        }

        // Rules are checked in order and the first matching mask decides. If the service is listed
        // there (case-insensitively) the event is denied; otherwise it is allowed, even when a
        // later rule would deny it.
        for (FAdsEventParam param : params) {
            if (param == null) continue;
            //если эвент не ессть в параметрах, то просто продолжаем перебор
            if (!checkEvent(param.eventName, eventName)) {
                continue;
            }
            for (int j = 0; j < param.servicesDeny.length; j++) {
                //если имя сервиса есть в ограничениях, то отказываем
                if (serviceName.equalsIgnoreCase(param.servicesDeny[j])) {
                    return false;
                }
            }
            return true;
        }
        return true;
    }

    private static boolean checkEvent(String param, String eventName) {
        boolean isMatch = false;
        // Each * becomes (\w+) and the whole name must match, so ad_*_click matches
        // ad_banner_click and also ad_a_b_click, since \w includes underscores. Other regex
        // characters in the mask keep their regex meaning.
        if (param.contains("*")) {
            param = param.replace("*", "(\\w+)");
            isMatch = eventName.matches(param);
            FAdsUtils.writeLogs(eventName + " is match: " + isMatch);
        } else if (param.equals(eventName)) {
            isMatch = true;
            FAdsUtils.writeLogs(eventName + " is match: " + param);
        }
        return isMatch;
    }

    static class FAdsEventParam {
        String eventName;
        String[] servicesDeny;
    }
}
