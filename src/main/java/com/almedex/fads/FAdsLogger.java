/*
 * Keeps an in-memory list of state results in a lazily created singleton and serializes it as JSON
 * with id and r fields. Recording is off until setNeedStateLog(true), and it stops at 300 entries.
 */
package com.almedex.fads;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

class FAdsLogger {
    private ArrayList<FAdsLogObject> logs;

    private static FAdsLogger instance;
    private static boolean needStateLog = false;

    private FAdsLogger() {
        logs = new ArrayList<>();
    }

    private static FAdsLogger getInstance() {
        if (instance == null) {
            instance = new FAdsLogger();
        }
        return instance;
    }

    private ArrayList<FAdsLogObject> getLogs() {
        if (logs == null) {
            logs = new ArrayList<>();
        }
        return logs;
    }

    protected static void storeLog(FAdsState state, String result) {
        //если не нужно писать состояния, возвращаем
        if (!needStateLog) return;
        if (state == null) return;
        FAdsUtils.writeLogs("state: " + state.name() + "(" + state + "): " + result);


        try {
            //если логов уже 300, больше не сохраняем
            if (getInstance().getLogs().size() < 300) {
                getInstance().getLogs().add(new FAdsLogObject(state.toString(), result));
            }
        } catch (Exception ignored) {
        }
    }


    protected static String toJSON() {
        JSONObject res = new JSONObject();

        JSONArray array = new JSONArray();
        try {
            for (FAdsLogObject log : getInstance().getLogs()) {
                JSONObject object = new JSONObject();
                object.put("id", log.getId());
                object.put("r", log.getResult());
                array.put(object);
            }
            res.put("logs", array);
        } catch (Exception e) {
            // On failure, a fixed JSON string with an error id is returned instead of a partial
            // list.
            return "{\"logs\":[{\"id\":\"error_creating_json\"}]}";
        }

        return res.toString();
    }

    protected static boolean isNeedStateLog() {
        return needStateLog;
    }

    protected static void setNeedStateLog(boolean isNeedStateLog) {
        needStateLog = isNeedStateLog;
    }
}
