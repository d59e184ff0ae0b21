/*
 * Holds one immutable pair of a state id and its result, as recorded by the state logger.
 */
package com.almedex.fads;

/**
 * One state record of FAdsLogger.
 */
class FAdsLogObject {
    private final String id;
    private final String result;

    FAdsLogObject(String id, String result) {
        this.id = id;
        this.result = result;
    }

    String getId() {
        return id;
    }

    String getResult() {
        return result;
    }
}
