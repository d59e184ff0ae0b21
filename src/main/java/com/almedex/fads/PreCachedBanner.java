/*
 * Shows banner ads in a container by keeping two banner views stacked in the same layout: one is
 * visible while the other loads in the background, and the two are swapped on timers. The
 * constructor creates both views, adds them hidden and points currentBanner at the first one. When
 * a banner finishes loading it calls onLoadBanner, which calls swapBanners once the visible banner
 * has been shown long enough. Each swap posts two main-thread tasks: one reloads the banner that
 * was just hidden, and the other marks the visible banner ready and swaps again. setVisibility,
 * onPause and onResume start and stop this cycle through setAutorefreshEnabled, which drops every
 * pending task when turning it off.
 */
package com.almedex.fads;

import android.app.Activity;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

class PreCachedBanner {

    /**
     * The two banner views that take turns; both stay children of layout and share one layout
     * params object.
     */
    private Banner first;
    private Banner second;
    /**
     * Whichever of first and second is on screen; the posted swap tasks read this field when they
     * run, not the value it had when they were posted.
     */
    private Banner currentBanner;
    private Handler handler;
    /**
     * Whether the swap cycle is running; only setAutorefreshEnabled changes it.
     */
    private boolean refresh;
    /**
     * Lets the first non-current banner that loads swap in even though the current one was never
     * marked ready; the first swap clears it.
     */
    private boolean firstSwap = true;
    /**
     * The visibility last requested through setVisibility, kept apart from the hiding done by
     * onPause, so onResume and the layout reset can restore it.
     */
    private boolean needOnScreen;
    private boolean pause;
    /**
     * Gate for every load: while false, loadBannerIfAllowed, the delayed reload tasks and
     * isRefresh do nothing.
     */
    private boolean isActiveLoad = false;
    private Activity activity;
    private ViewGroup layout;
    /**
     * Set only through a banner's setLayoutParams override, so it stays null until a caller sets
     * params; the same object is then shared by both banners and edited in place.
     */
    private ViewGroup.LayoutParams layoutParams;
    private final FadsCache fadsCache = new FadsCache();

    protected PreCachedBanner(final Activity activity, ViewGroup layout, FAds.FAdsParams params, FAdsListener listener) {
        this.activity = activity;
        handler = new Handler(activity.getMainLooper());
        refresh = false;

        // The overrides tie each banner back to this class. A finished load clears that banner's
        // own ready flag and reports which banner loaded. New layout params are stored and forced
        // to bottom-center gravity and this banner's pixel size.
        first = new Banner(activity, params, listener) {
            @Override
            protected void onLoad() {
                setReadyToSwap(false);
                PreCachedBanner.this.onLoadBanner(first);
            }

            @Override
            public void setLayoutParams(ViewGroup.LayoutParams params) {
                super.setLayoutParams(params);
                PreCachedBanner.this.layoutParams = params;
                setUpGravity(PreCachedBanner.this.layoutParams);
                setUpLayoutParams(PreCachedBanner.this.layoutParams, first);
            }
        };
        // Both start hidden; a banner becomes visible only through setVisibility, a swap or the
        // layout reset in onLoadBanner.
        first.setVisibility(View.INVISIBLE);
        second = new Banner(activity, params, listener) {
            @Override
            protected void onLoad() {
                setReadyToSwap(false);
                PreCachedBanner.this.onLoadBanner(second);
            }

            @Override
            public void setLayoutParams(ViewGroup.LayoutParams params) {
                super.setLayoutParams(params);
                PreCachedBanner.this.layoutParams = params;
                setUpGravity(PreCachedBanner.this.layoutParams);
                setUpLayoutParams(PreCachedBanner.this.layoutParams, second);
            }
        };
        second.setVisibility(View.INVISIBLE);

        setAdUnitId(params.adUnitBanner);
        setPrecacheDelays(params.bannerDelayLoad, params.bannerShowTime);
        // Rotation is driven by this class's own timers rather than by each banner refreshing
        // itself.
        first.setAutorefreshEnabled(false);
        second.setAutorefreshEnabled(false);
        currentBanner = first;
        placeBanner(layout);
    }

    public void setPlacement(@Nullable String placement) {
        if (first != null) {
            first.setPlacement(placement);
        }
        if (second != null) {
            second.setPlacement(placement);
        }
    }

    public void setAnalyticsTag(@Nullable String analyticsTag) {
        if (first != null) {
            first.setAnalyticsTag(analyticsTag);
        }
        if (second != null) {
            second.setAnalyticsTag(analyticsTag);
        }
    }

    public void setActive(boolean active) {
        isActiveLoad = active;
    }

    /**
     * Only the first banner is loaded here; the second gets its first load when autorefresh is
     * turned on while the first is current.
     */
    public void loadBannerIfAllowed() {
        if (isActiveLoad) {
            first.load();
        }
    }

    /**
     * The constructor calls this while layoutParams is still null, so at that point the banners
     * are added without explicit params.
     */
    protected void placeBanner(ViewGroup layout) {
        this.layout = layout;
        this.layout.addView(first);
        this.layout.addView(second);
        if (layoutParams != null) {
            first.setLayoutParams(layoutParams);
            second.setLayoutParams(layoutParams);
        }
    }

    protected void setAdUnitId(String unitId) {
        first.setAdUnitId(unitId);
        second.setAdUnitId(unitId);
    }

    /**
     * Returns at once unless isRefresh holds, so a load that finishes while the banners are
     * hidden, paused or inactive causes no swap.
     */
    private void onLoadBanner(Banner banner) {
        if (!isRefresh()) return;
        // If the container no longer has exactly two children, it is emptied and each banner
        // without a parent is re-added hidden with the stored params; the current banner is shown
        // again only if the caller last asked for it.
        if (layoutParams != null && layout.getChildCount() != 2) {
            FAdsUtils.writeLogs("banner layout's children count: " + layout.getChildCount() + "\nResetting layout...");
            layout.removeAllViews();
            if (first.getParent() == null) {
                layout.addView(first, layoutParams);
                first.setVisibility(View.INVISIBLE);
            }
            if (second.getParent() == null) {
                layout.addView(second, layoutParams);
                second.setVisibility(View.INVISIBLE);
            }
            if (needOnScreen) {
                getCurrentBanner().setVisibility(View.VISIBLE);
            }
        }
        // Swaps only when the banner that loaded is the hidden one and either the visible banner
        // is ready or no swap has happened yet; a load of the current banner itself is ignored.
        if ((currentBanner.isReadyToSwap() || firstSwap) && !banner.equals(currentBanner)) {
            firstSwap = false;
            swapBanners();
        }
    }

    /**
     * Swaps only if the hidden banner has loaded; otherwise nothing changes, and the next load
     * callback retries through onLoadBanner.
     */
    private void swapBanners() {
        if (currentBanner == null) {
            currentBanner = first;
            return;
        }
        if (currentBanner.equals(first) && second.isLoaded()) {
            // The outgoing banner is marked unloaded so it cannot be swapped back before its
            // reload finishes, and both ready flags are cleared so the show timer starts over.
            first.setLoaded(false);
            first.setReadyToSwap(false);
            second.setReadyToSwap(false);
            if (first.getParent() != null) {
                first.setVisibility(View.INVISIBLE);
                second.setLayoutParams(layoutParams);
                second.setVisibility(View.VISIBLE);
            }
            FAdsUtils.writeLogs("banner swap uuid = " + first.UID + " to banner uuid = " + second.UID);
            currentBanner = second;
            // Example: after switching to second, first is reloaded once second's load delay has
            // passed. After second's show delay, second is marked ready and swapBanners runs
            // directly. That call succeeds only if first has loaded by then; otherwise
            // onLoadBanner swaps when first finishes loading.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (PreCachedBanner.this.isActiveLoad) {
                        first.load();
                    }
                }
            }, currentBanner.getTimeLoad());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    currentBanner.setReadyToSwap(true);
                    if (isRefresh()) {
                        swapBanners();
                    }
                }
            }, currentBanner.getTimeShow());
            currentBanner.onBannerSwapped();
        } else if (currentBanner.equals(second) && first.isLoaded()) {
            second.setLoaded(false);
            first.setReadyToSwap(false);
            second.setReadyToSwap(false);
            if (second.getParent() != null) {
                second.setVisibility(View.INVISIBLE);
                first.setLayoutParams(layoutParams);
                first.setVisibility(View.VISIBLE);
            }
            FAdsUtils.writeLogs("banner swap uuid = " + second.UID + " to banner uuid = " + first.UID);
            currentBanner = first;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (PreCachedBanner.this.isActiveLoad) {
                        second.load();
                    }
                }
            }, currentBanner.getTimeLoad());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    currentBanner.setReadyToSwap(true);
                    if (isRefresh()) {
                        swapBanners();
                    }
                }
            }, currentBanner.getTimeShow());
            currentBanner.onBannerSwapped();
        }
    }

    protected void setVisibility(int visibility) {
        // Recorded before the change is applied, so the request survives a pause and resume.
        needOnScreen = visibility == View.VISIBLE;
        setVisibilityInternal(visibility);
    }

    private void setVisibilityInternal(int visibility) {
        // Compared before the change, so the show or hide log appears once per real change;
        // autorefresh is set either way.
        boolean hasVisibilityChanged = visibility != currentBanner.getVisibility();
        currentBanner.setVisibility(visibility);
        if (visibility != View.VISIBLE) {
            setAutorefreshEnabled(false);
            if (hasVisibilityChanged) {
                FAdsUtils.writeLogs("banner hide with uuid = " + currentBanner.UID);
            }
        } else {
            setAutorefreshEnabled(true);
            if (hasVisibilityChanged) {
                FAdsUtils.writeLogs("banner show with uuid = " + currentBanner.UID);
            }
        }
    }

    protected void destroy() {
        setActive(false);
        first.setActive(false);
        second.setActive(false);
        first.destroy();
        second.destroy();
        layout.removeAllViews();
        handler.removeCallbacksAndMessages(null);
        fadsCache.clearAll();
    }

    protected Banner getCurrentBanner() {
        return currentBanner;
    }

    protected Activity getCurrentActivity() {
        return activity;
    }

    protected void setCurrentActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * All four must hold: the cycle is on, the current banner is visible, the ad is not paused and
     * loads are allowed.
     */
    private boolean isRefresh() {
        return refresh && getCurrentBanner().getVisibility() == View.VISIBLE && !pause && isActiveLoad;
    }

    /**
     * Turning on from off immediately swaps in the hidden banner if it has loaded, or otherwise
     * starts its load. Turning off cancels every pending reload and swap task. Calling with true
     * while already on restarts nothing.
     */
    private void setAutorefreshEnabled(boolean autoRefresh) {
        if (autoRefresh && !refresh) {
            // Marked ready so the hidden banner's next completed load can swap in at once.
            currentBanner.setReadyToSwap(true);
            if (first != null) {
                first.setActive(true);
            }
            if (second != null) {
                second.setActive(true);
            }
            if (currentBanner.equals(second)) {
                if (first.isLoaded()) {
                    swapBanners();
                } else if (isActiveLoad) {
                    first.load();
                }
            } else if (currentBanner.equals(first)) {
                if (second != null) {
                    if (second.isLoaded()) {
                        swapBanners();
                    } else if (isActiveLoad) {
                        second.load();
                    }
                }
                FAdsUtils.writeLogs("second banner is null = " + (second == null));
            }
        }
        if (!autoRefresh) {
            // Removes both timers posted by swapBanners, so the cycle cannot restart itself while
            // the banners are hidden.
            handler.removeCallbacksAndMessages(null);
            if (first != null) {
                first.setActive(false);
            }
            if (second != null) {
                second.setActive(false);
            }
        }
        if (autoRefresh != refresh) {
            FAdsUtils.writeLogs("auto refresh = " + autoRefresh);
        }
        refresh = autoRefresh;
    }

    /**
     * needOnScreen is left unchanged, so onResume can show the banner again.
     */
    protected void onPause() {
        pause = true;
        if (first != null) {
            first.setActive(false);
        }
        if (second != null) {
            second.setActive(false);
        }
        handler.removeCallbacksAndMessages(null);
        if (needOnScreen) {
            setVisibilityInternal(View.INVISIBLE);
        }
    }

    /**
     * Showing again goes through setAutorefreshEnabled(true), which restarts the swap cycle from
     * the current banner.
     */
    protected void onResume() {
        pause = false;
        if (first != null) {
            first.setActive(true);
        }
        if (second != null) {
            second.setActive(true);
        }
        if (needOnScreen) {
            setVisibilityInternal(View.VISIBLE);
        }
    }

    protected void setPrecacheDelays(long load, long show) {
        first.setPrecacheDefault(load, show);
        second.setPrecacheDefault(load, show);
    }

    protected void setListener(FAdsListener listener) {
        if (first != null) {
            first.setListener(listener);
        }
        if (second != null) {
            second.setListener(listener);
        }
    }

    /**
     * Sets the shared params to the banner's pixel size. Params of any type other than
     * FrameLayout.LayoutParams throw a ClassCastException, which is only logged, and the params
     * are left unchanged.
     */
    private void setUpLayoutParams(@NonNull ViewGroup.LayoutParams layoutParams, @NonNull Banner bannerView) {
        try {
            ((FrameLayout.LayoutParams) layoutParams).width = bannerView.getBannerWidthPx();
            ((FrameLayout.LayoutParams) layoutParams).height = bannerView.getBannerHeightPx();
        } catch (Exception e) {
            FAdsUtils.writeLogs("banner setUpWidthParams = " + e.getLocalizedMessage());
        }
    }

    /**
     * Uses the same cast and the same logging as setUpLayoutParams, so gravity is applied only to
     * FrameLayout params.
     */
    private void setUpGravity(@NonNull ViewGroup.LayoutParams layoutParams) {
        try {
            ((FrameLayout.LayoutParams) layoutParams).gravity = Gravity.BOTTOM | Gravity.CENTER;
        } catch (Exception e) {
            FAdsUtils.writeLogs("banner setUpGravity = " + e.getLocalizedMessage());
        }
    }
}
