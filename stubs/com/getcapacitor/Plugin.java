// Stand-in for the bridge library's plugin base class: what the app's plugins and the bridge call.
package com.getcapacitor;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Plugin {
    f_2 bridge;
    /** The page's listeners by event name, each a call kept open for the events. */
    public final Map<String, List<PluginCall>> listeners = new HashMap<>();

    /** Runs once the bridge has registered the plugin. */
    public void load() {
    }

    public Activity getActivity() {
        return bridge.b;
    }

    public Context getContext() {
        return bridge.b;
    }

    public f_2 getBridge() {
        return bridge;
    }

    /** Null: no opinion on the navigation. */
    public Boolean shouldOverrideLoad(Uri url) {
        return null;
    }

    @PluginMethod
    public void addListener(PluginCall call) {
        listeners.computeIfAbsent(call.getString("eventName", ""), name -> new ArrayList<>()).add(call);
        bridge.w.put(call.callbackId, call);
    }

    public void removeAllListeners() {
        // Takes no call and answers none, unlike Capacitor, where this is a plugin method that
        // resolves the page's call.
        listeners.clear();
    }
}
