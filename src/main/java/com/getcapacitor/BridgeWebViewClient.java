/*
 * Reacts to WebView page and navigation events by running handlers kept in the shared list a.z,
 * where each entry's int tag a picks the work done on its object b. Tag 0 entries reapply
 * system-bar insets when a page becomes visible. Tag 1 entries drive MainActivity: a page start
 * bumps its webViewId, a finished load seeds or saves localStorage and then restores the session
 * under that id, and a dead renderer rebuilds or closes the activity. Navigation goes first to
 * plugins, then stays in the view or opens an external app.
 */
package com.getcapacitor;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.view.ViewParent;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.valdelor.ios.MainActivity;

import com.getcapacitor.plugin.SystemBars;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import support.CallbackDispatcher;
import support.PreferenceUtils;

public final class BridgeWebViewClient extends WebViewClient {

    public f_2 a;

    @Override
    public void onPageCommitVisible(WebView view, String url) {
        super.onPageCommitVisible(view, url);
        // A null a.z means there are no handlers, and the callback does nothing beyond the
        // default.
        if (a.z != null) {
            int n = a.z.size();
            for (int i=0 ; i<n ; ++i) {
                com.getcapacitor.plugin.f_2 s = (com.getcapacitor.plugin.f_2) a.z.get(i);
                switch (s.a) {
                  // Once the new page is visible, this asks for window insets to be dispatched
                  // again.
                  case 0: ((SystemBars)s.b).getBridge().k.requestApplyInsets(); break;
                }
            }
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Handlers run only when the view reports full progress, so finish callbacks that arrive
        // before the load completes are skipped.
        if (a.z != null && view.getProgress() == 100) {
            int n = a.z.size();
            for (int i=0 ; i<n ; ++i) {
                com.getcapacitor.plugin.f_2 s = (com.getcapacitor.plugin.f_2) a.z.get(i);
                switch (s.a) {
                  case 1: {
                    MainActivity m = (MainActivity)s.b;
                    // The storage work runs only for app URLs, but the session restore and
                    // immersive mode below run for any finished page.
                    if (MainActivity.isAppUrl(view.getUrl())) {
                        android.content.SharedPreferences devicePrefs = m.getSharedPreferences("hexsweeper_device", Context.MODE_PRIVATE);
                        // Seed localStorage once from the backed-up preferences, without overwriting existing keys
                        if (!devicePrefs.getBoolean("seeded", false)) {
                            // The flag is written before the script runs, so a later load never
                            // repeats the seeding, whatever the script returns.
                            devicePrefs.edit().putBoolean("seeded", true).apply();
                            java.util.Map<String, String> all = PreferenceUtils.filterPrefs(m.getSharedPreferences("hexsweeper_backup", Context.MODE_PRIVATE).getAll());
                            if (!all.isEmpty()) {
                                StringBuilder sb = new StringBuilder("[");
                                for (java.util.Map.Entry<String, String> e : all.entrySet()) {
                                    // Each preference becomes a JSON pair, so prefs {k: v} build
                                    // the array [["k","v"]], with commas only after the first
                                    // element.
                                    sb.append(sb.length() > 1 ? "," : "").append("[").append(PreferenceUtils.toJsonString(e.getKey())).append(",").append(PreferenceUtils.toJsonString(e.getValue())).append("]");
                                }
                                sb.append("]");
                                // The script sets only keys that localStorage lacks and returns
                                // how many it set, or -1 if storage throws; the dispatcher gets
                                // that number.
                                view.evaluateJavascript("(function(){var p=" + sb + ",n=0;try{for(var i=0;i<p.length;i++){if(localStorage.getItem(p[i][0])===null){localStorage.setItem(p[i][0],p[i][1]);n++;}}}catch(e){return -1;}return n;})()",
                                    new CallbackDispatcher(m, view, CallbackDispatcher.MODE_SEED_RESULT));
                            } else {
                                // With an empty backup there is nothing to seed, so the current
                                // storage is saved right away.
                                m.saveLocalStorage(view);
                            }
                        } else {
                            m.saveLocalStorage(view);
                        }
                    }
                    // The id passed here was bumped in onPageStarted, so each page load restores
                    // under its own id.
                    m.restoreSession(view, m.webViewId, 0);
                    m.applyImmersiveMode();
                  } break;
                }
            }
        }
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
        super.onPageStarted(webView, url, favicon);
        // Every new page starts with an empty map and with all plugin listeners removed, so
        // nothing registered by the old page stays.
        this.a.w = new HashMap<>();
        Collection<PluginHandle> plugins = this.a.v.values();
        for (Iterator<PluginHandle> it = plugins.iterator(); it.hasNext();) {
            PluginHandle plugin = it.next();
            plugin.e.removeAllListeners();
        }
        if (a.z != null) {
            int n = a.z.size();
            for (int i=0 ; i<n ; ++i) {
                com.getcapacitor.plugin.f_2 s = (com.getcapacitor.plugin.f_2) a.z.get(i);
                switch (s.a) {
                  case 1: {
                    MainActivity m = (MainActivity)s.b;
                    // The counter goes up on every page start, and sessionRestored is cleared so
                    // the next finish can restore again.
                    m.webViewId++;
                    m.sessionRestored = false;
                  } break;
                }
            }
        }
    }

    @Override
    public void onReceivedError(
        WebView view,
        WebResourceRequest request,
        WebResourceError error
    ) {
        super.onReceivedError(view, request, error);
        if (a.z != null) {
            int n = a.z.size();
            for (int i=0 ; i<n ; ++i) {
                com.getcapacitor.plugin.f_2 s = (com.getcapacitor.plugin.f_2) a.z.get(i);
                switch (s.a) {
                }
            }
        }
        // A non-null value from a.b() is loaded in place of a failed main-frame request; failures
        // of subresources are ignored.
        String errorUrl = a.b();
        if (errorUrl != null && request.isForMainFrame()) {
            view.loadUrl(errorUrl);
        }
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
        if (a.z != null) {
            int n = a.z.size();
            for (int i=0 ; i<n ; ++i) {
                com.getcapacitor.plugin.f_2 s = (com.getcapacitor.plugin.f_2) a.z.get(i);
                switch (s.a) {
                }
            }
        }
        String errorUrl = a.b();
        if (errorUrl != null && request.isForMainFrame()) {
            view.loadUrl(errorUrl);
        }
    }

    @Override
    public boolean onRenderProcessGone(WebView view, android.webkit.RenderProcessGoneDetail detail) {
        // The return value is true only if a tag 1 handler ran; with false, Android ends the app
        // process.
        super.onRenderProcessGone(view, detail);
        if (a.z != null) {
            int n = a.z.size();
            boolean handled = false;
            for (int i=0 ; i<n ; ++i) {
                com.getcapacitor.plugin.f_2 s = (com.getcapacitor.plugin.f_2) a.z.get(i);
                switch (s.a) {
                  case 1: {
                    MainActivity m = (MainActivity)s.b;
                    m.suppressStateSave = true;
                    // didCrash exists only from API 26, and below that every death is logged as a
                    // kill.
                    boolean crashed = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && detail != null && detail.didCrash();
                    android.util.Log.w("Hexsweeper", "WebView renderer " + (crashed ? "crashed" : "was killed") + "; rebuilding the board");
                    ViewParent parent = view.getParent();
                    // A WebView whose renderer is gone cannot be used again, so it is detached
                    // from its parent and destroyed before the activity is rebuilt.
                    if (parent instanceof android.view.ViewGroup) ((android.view.ViewGroup) parent).removeView(view);
                    view.destroy();
                    handled = true;
                    // A finishing or destroyed activity is left alone, but the view is still
                    // destroyed and the event reported as handled.
                    if (!m.isFinishing() && !m.isDestroyed()) {
                        long now = android.os.SystemClock.elapsedRealtime();
                        boolean loop;
                        // Allow at most three renderer restarts within a 30 second window
                        synchronized (MainActivity.rendererDeaths) {
                            final int w = 30 * 1000;
                            int kept = 0;
                            // Timestamps older than 30 seconds are dropped in place, keeping the
                            // ones still inside the window.
                            for (int j = 0; j < MainActivity.rendererDeaths.count; j++) {
                                if (now - MainActivity.rendererDeaths.timestamps[j] < w) MainActivity.rendererDeaths.timestamps[kept++] = MainActivity.rendererDeaths.timestamps[j];
                            }
                            MainActivity.rendererDeaths.count = kept;
                            // With deaths at 0, 10 and 20 seconds, a fourth at 25 keeps three and
                            // closes the app; at 35 the first is dropped, two remain, and the new
                            // one is recorded.
                            loop = kept >= 3;
                            // The count only grows while fewer than three remain, so it never
                            // exceeds three.
                            if (!loop) MainActivity.rendererDeaths.timestamps[MainActivity.rendererDeaths.count++] = now;
                        }
                        if (loop) {
                            android.util.Log.w("Hexsweeper", "WebView renderer died repeatedly; closing");
                            m.finish();
                        } else {
                            m.recreate();
                        }
                    }
                  } break;
                }
            }
            return handled;
        }
        return false;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // Every request goes to a.c_2.j, and a null result lets the WebView load the request
        // itself.
        return a.c_2.j(request);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Uri url = request.getUrl();
        Collection<PluginHandle> plugins = this.a.v.values();
        for (Iterator<PluginHandle> it = plugins.iterator(); it.hasNext();) {
            PluginHandle plugin = it.next();
            Plugin instance = plugin.e;
            if (instance != null) {
                // The first plugin that returns a non-null answer decides, and later plugins are
                // not asked.
                Boolean override = instance.shouldOverrideLoad(url);
                if (override != null) return override.booleanValue();
            }
        }
        // data and blob URLs always stay in the WebView.
        if (url.getScheme().equals("data") || url.getScheme().equals("blob")) return false;
        Uri appUrl = Uri.parse(this.a.e);
        // A URL counts as in-app only when both host and scheme match a.e, so http links to the
        // app's https host are treated as foreign.
        boolean sameHost = appUrl.getHost().equals(url.getHost()) && url.getScheme().equals(appUrl.getScheme());
        if (!sameHost && !this.a.g.a(url.getHost())) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, url);
                // A foreign host that a.g.a rejects is sent to another app through ACTION_VIEW.
                this.a.b.startActivity(intent);
            } catch (ActivityNotFoundException e) { }
            // True is returned even when no app can open the link, so the WebView never navigates
            // to that host.
            return true;
        }
        return false;
    }
}
