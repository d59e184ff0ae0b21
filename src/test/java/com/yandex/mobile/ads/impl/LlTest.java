/*
 * Checks that ll splits calls between its two parts: f, the url call and the visibility call go to
 * the reporter, while the error and web view calls go to the delegate.
 */
package com.yandex.mobile.ads.impl;

import static org.junit.Assert.assertEquals;

import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * ll hands the error and web view calls to the delegate and the rest to the reporter.
 */
@RunWith(RobolectricTestRunner.class)
public class LlTest {
    private final List<String> calls = new ArrayList<>();

    @Test
    public void callsAreSplitBetweenDelegateAndReporter() {
        // Each fake records which of its methods ran, so the assertion shows both routing and
        // order.
        fv delegate = new fv() {
            public void f() { calls.add("delegate f"); }
            public void a(t error) { calls.add("delegate error"); }
            public void a(WebView webView, Map<String, String> trackingParameters) { calls.add("delegate webView " + trackingParameters); }
            public void a(String url) { calls.add("delegate url"); }
            public void b(boolean isVisible) { calls.add("delegate visible"); }
        };
        ge reporter = new ge() {
            public void a() { calls.add("reporter a"); }
            public void b(String url) { calls.add("reporter url " + url); }
            public void a(boolean isVisible) { calls.add("reporter visible " + isVisible); }
        };
        // The reporter comes first in the constructor, the delegate second.
        ll splitter = new ll(reporter, delegate);
        splitter.f();
        splitter.a(new t());
        // A null web view is accepted; the one-entry map keeps the printed parameters fixed as
        // {k=v}.
        splitter.a(null, Map.of("k", "v"));
        splitter.a("https://ads.test/click");
        splitter.b(true);
        assertEquals(List.of("reporter a", "delegate error", "delegate webView {k=v}",
                "reporter url https://ads.test/click", "reporter visible true"), calls);
    }
}
