package com.spin.ok.gp;

import android.app.ActivityThread;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.spin.ok.gp.utils.Error;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the OkSpin SDK (icon ads that open an interactive page). Everything answers on
 * the main looper without network: init succeeds for a non-empty key (unless {@link #failInit}
 * is set), an icon loads once the SDK is initialised (unless {@link #failLoads} is set), a loaded
 * icon is a real View whose tap is a click that opens the interactive page, and an open page
 * stays until the user (a run or a test) calls {@link #closeInteractive(String)}.
 */
public class OkSpin {
    /** Set by a test to make the next init or the next icon loads fail. */
    public static boolean failInit = false;
    public static boolean failLoads = false;

    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final Set<String> readyIcons = new HashSet<>();
    private static SpinListener listener;
    private static boolean init = false;

    public interface SpinListener {
        void onInitSuccess();
        void onInitFailed(Error error);
        void onIconReady(String iconId);
        void onIconLoadFailed(String iconId, Error error);
        void onIconShowFailed(String iconId, Error error);
        void onIconClick(String iconId);
        void onInteractiveOpen(String iconId);
        void onInteractiveOpenFailed(String iconId, Error error);
        void onInteractiveClose(String iconId);
        void onOfferWallOpen(String iconId);
        void onOfferWallOpenFailed(String iconId, Error error);
        void onOfferWallClose(String iconId);
    }

    public static boolean isInit() {
        return init;
    }

    public static void initSDK(final String key) {
        handler.post(() -> {
            if (failInit || key == null || key.isEmpty()) {
                if (listener != null) listener.onInitFailed(new Error(1, "init failed"));
                return;
            }
            init = true;
            if (listener != null) listener.onInitSuccess();
        });
    }

    public static void setListener(SpinListener spinListener) {
        listener = spinListener;
    }

    public static void loadIcon(final String iconId) {
        handler.post(() -> {
            if (!init || failLoads) {
                if (listener != null) listener.onIconLoadFailed(iconId, new Error(2, "no fill"));
                return;
            }
            readyIcons.add(iconId);
            if (listener != null) listener.onIconReady(iconId);
        });
    }

    public static boolean isIconReady(String iconId) {
        return readyIcons.contains(iconId);
    }

    /** The view of a loaded icon, or null (and onIconShowFailed) when it is not loaded. */
    public static View showIcon(final String iconId) {
        if (!readyIcons.contains(iconId)) {
            if (listener != null) listener.onIconShowFailed(iconId, new Error(3, "icon not ready"));
            return null;
        }
        View icon = new View(ActivityThread.currentApplication());
        icon.setBackgroundColor(Color.YELLOW);
        icon.setOnClickListener(v -> {
            if (listener != null) listener.onIconClick(iconId);
            openInteractive(iconId);
        });
        return icon;
    }

    public static boolean isInteractiveReady(String iconId) {
        return init;
    }

    public static void openInteractive(String iconId) {
        if (listener == null) return;
        if (isInteractiveReady(iconId)) {
            listener.onInteractiveOpen(iconId);
        } else {
            listener.onInteractiveOpenFailed(iconId, new Error(4, "not initialised"));
        }
    }

    /** The user closes the interactive page. */
    public static void closeInteractive(String iconId) {
        if (listener != null) listener.onInteractiveClose(iconId);
    }

    /** Starts the stand-in afresh (a test's own call). */
    public static void reset() {
        failInit = false;
        failLoads = false;
        readyIcons.clear();
        listener = null;
        init = false;
    }
}
