/*
 * Drives a compatibility splash for the activity in three steps. readThemeAttributes reads
 * background, icon and icon size from the theme, then applies the post-splash theme.
 * awaitFirstDraw holds back drawing of the content behind a ready check. applySplash builds the
 * splash view and hands its exit to SplashLayoutListener and SplashPreDrawListener. Fields are
 * plain Objects cast at each use; the second constructor fills them with an executor, diagnostics,
 * a name, a file and a byte array for openAssetStream and dispatch. The exit callback is shared by
 * the two listeners and cleared by whichever one posts it.
 */
package splashscreen;

import android.app.Activity;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageView;

import app.valdelor.ios.R;

import compat.ResultContract;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.util.concurrent.Executor;

import profiles.ProfileDiagnostics;
import profiles.ProfileVersions;
import splashview.SplashViewHost;
import startup.SplashExitListener;

public class SplashController {

    /**
     * True when the icon-size attribute names the with-background dimension; this selects the icon
     * size and adds the circular icon background.
     */
    public boolean iconWithBackground = false;
    /**
     * Holds an Integer colour after readThemeAttributes, or a byte array from the second
     * constructor.
     */
    public Serializable backgroundColor;
    public Object backgroundRes;
    public Object icon;
    public final Object activity;
    /**
     * Holds a ReadyCondition on the activity path; the listeners ask it whether the splash stays
     * on screen.
     */
    public Object readyCheck;
    public Object exitCallback;
    /**
     * Host parked by SplashLayoutListener when layout happens while the splash must stay, so the
     * pre-draw listener can finish it later.
     */
    public Object pendingHost;

    public SplashController(AssetManager assets, Executor executor, ProfileDiagnostics diagnostics, String name, File file) {
        this.activity = executor;
        this.backgroundRes = diagnostics;
        this.readyCheck = name;
        this.icon = file;
        int sdk = Build.VERSION.SDK_INT;
        byte[] version;
        // Picks a ProfileVersions array per API level: 31 and up, 24–25, 26, 27, and 28–30. For
        // example, API 29 takes forApi28, and levels below 24 get null.
        if (sdk >= Build.VERSION_CODES.S) {
            version = ProfileVersions.forApi31;
        } else {
            switch (sdk) {
                case Build.VERSION_CODES.N:
                case Build.VERSION_CODES.N_MR1:
                    version = ProfileVersions.forApi24;
                    break;
                case Build.VERSION_CODES.O:
                    version = ProfileVersions.forApi26;
                    break;
                case Build.VERSION_CODES.O_MR1:
                    version = ProfileVersions.forApi27;
                    break;
                case Build.VERSION_CODES.P:
                case Build.VERSION_CODES.Q:
                case Build.VERSION_CODES.R:
                    version = ProfileVersions.forApi28;
                    break;
                default:
                    version = null;
                    break;
            }
        }
        this.backgroundColor = version;
    }

    public SplashController(Activity activity) {
        this.activity = activity;
        // This default condition stays in place until awaitFirstDraw replaces it.
        this.readyCheck = new DefaultReadyCondition();
    }

    // Reads the splash background, icon and icon size from the activity theme.
    public void readThemeAttributes() {
        TypedValue outValue = new TypedValue();
        Activity context = (Activity) this.activity;
        Resources.Theme theme = context.getTheme();
        if (theme.resolveAttribute(R.attr.windowSplashScreenBackground, outValue, true)) {
            // Both the resource id and the resolved data are kept; applySplash prefers a non-zero
            // resource id and otherwise uses the data as a colour.
            this.backgroundRes = Integer.valueOf(outValue.resourceId);
            this.backgroundColor = Integer.valueOf(outValue.data);
        }

        if (theme
                .resolveAttribute(R.attr.windowSplashScreenAnimatedIcon, outValue, true)) {
            this.icon = ResultContract.getDrawable(context, outValue.resourceId);
        }

        if (theme.resolveAttribute(R.attr.splashScreenIconSize, outValue, true)) {
            this.iconWithBackground = outValue.resourceId == R.dimen.splashscreen_icon_size_with_background;
        }

        // The theme switch comes last, after the splash attributes are read from the launch theme;
        // MainActivity calls this before super.onCreate.
        applyPostSplashTheme(theme, outValue);
    }

    // Returns null when the asset cannot be opened as a file descriptor.
    public FileInputStream openAssetStream(AssetManager assets, String name) throws IOException {
        try {
            return assets.openFd(name).createInputStream();
        } catch (FileNotFoundException exception) {
            String message = exception.getMessage();
            // openFd fails on assets stored compressed, and only that case is reported to the
            // diagnostics. Any other FileNotFoundException also yields null, while other
            // IOExceptions propagate to the caller.
            if (message != null && message.contains("compressed")) {
                ((ProfileDiagnostics) this.backgroundRes).onCompressedAsset();
            }
            return null;
        }
    }

    public void dispatch(int what, Serializable data) {
        // Valid only for an instance from the second constructor, where this field holds the
        // executor.
        Executor exec = (Executor) this.activity;
        exec.execute(new DiagnosticsRunnable(this, what, data, 2));
    }

    // Holds back drawing of the content view until the ready condition clears.
    public void awaitFirstDraw(ReadyCondition readyCheck) {
        this.readyCheck = readyCheck;
        Activity context = (Activity) this.activity;
        View content = context.findViewById(android.R.id.content);
        ViewTreeObserver treeObserver = content.getViewTreeObserver();

        // Mode 0 returns false, cancelling each draw, until the ready check clears.
        SplashPreDrawListener listener = new SplashPreDrawListener(this, content, 0);
        treeObserver.addOnPreDrawListener(listener);
    }

    public void applySplash(SplashExitListener exitCallback) {
        // The callback is used at most once, because whichever listener posts it sets this field
        // to null first.
        this.exitCallback = exitCallback;
        SplashViewHost host = new SplashViewHost(
                (Activity) this.activity);
        Integer bgRes = (Integer) this.backgroundRes;
        Integer color = (Integer) this.backgroundColor;

        View view = host.provider.view();

        // Background precedence is a non-zero resource, then a colour, then the window's decor
        // background.
        if (bgRes != null && bgRes.intValue() != 0) {
            view.setBackgroundResource(bgRes.intValue());
        } else if (color != null) {
            view.setBackgroundColor(color.intValue());
        } else {
            Activity hostActivity = (Activity) this.activity;
            Window win = hostActivity.getWindow();
            Drawable systemBg = win.getDecorView().getBackground();
            view.setBackground(systemBg);
        }

        Drawable iconDrawable = (Drawable) this.icon;
        if (iconDrawable != null) {
            ImageView iconView = view.findViewById(R.id.splashscreen_icon_view);
            float circleSizePx = 0.0F;
            if (iconWithBackground) {
                Drawable bgDrawable = ResultContract.getDrawable(iconView.getContext(), R.drawable.icon_background);
                Resources res = iconView.getResources();
                float sizeRes = res.getDimension(
                        R.dimen.splashscreen_icon_size_with_background);
                // The circle diameter is two thirds of the icon dimension, so a 240 px dimension
                // gives a 160 px circle.
                circleSizePx = sizeRes * 0.6666667F;
                if (bgDrawable != null) {
                    // The background is clipped to the same circle as the icon.
                    iconView.setBackground(new CircularDrawable(bgDrawable, circleSizePx));
                }
            } else {
                Resources res = iconView.getResources();
                float sizeRes = res.getDimension(
                        R.dimen.splashscreen_icon_size_no_background);
                circleSizePx = sizeRes * 0.6666667F;
            }

            iconView.setImageDrawable(new CircularDrawable(iconDrawable, circleSizePx));
        }

        // Finishes the splash once the view has been laid out.
        view.addOnLayoutChangeListener(new SplashLayoutListener(this, host));
    }

    // Switches to the theme named by postSplashScreenTheme, if the theme sets one.
    public void applyPostSplashTheme(Resources.Theme theme, TypedValue outValue) {
        if (theme.resolveAttribute(R.attr.postSplashScreenTheme, outValue, true)) {
            int resId = outValue.resourceId;
            // A zero resource id would not name a theme, so it is skipped.
            if (resId != 0) {
                ((Activity) this.activity).setTheme(resId);
            }
        }
    }
}
