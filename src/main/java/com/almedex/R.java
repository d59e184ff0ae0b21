package com.almedex;

public final class R {
    private R() {
        // class not for instantiation
    }
}
