/*
 * Implements fv by splitting its callbacks between two collaborators given at construction. The
 * error and WebView callbacks pass unchanged to the wrapped fv delegate, while f, the url callback
 * and the visibility flag go only to the ge reporter.
 */
package com.yandex.mobile.ads.impl;

import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

public final class ll implements fv {

    @NonNull
    private final fv delegate;

    @NonNull
    private final ge reporter;

    ll(@NonNull final ge reporter, @NonNull final fv delegate) {
        this.reporter = reporter;
        this.delegate = delegate;
    }

    @Override
    public final void f() {
        // The delegate never receives f.
        reporter.a();
    }

    @Override
    public final void a(@NonNull final t error) {
        delegate.a(error);
    }

    @Override
    public final void a(@Nullable final WebView webView, @Nullable final Map<String, String> trackingParameters) {
        delegate.a(webView, trackingParameters);
    }

    @Override
    public final void a(@NonNull final String url) {
        // The url reaches only reporter.b, not the delegate.
        reporter.b(url);
    }

    @Override
    public final void b(final boolean isVisible) {
        // The visibility flag is passed unchanged to the reporter.
        reporter.a(isVisible);
    }
}
