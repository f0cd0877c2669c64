// Stand-in for the bridge library's bridge: it creates the WebView, registers the plugins, serves
// the app's pages from assets/public and carries the page's plugin calls. Its settings come from
// assets/capacitor.config.json (server.errorPath and server.allowNavigation).
package com.getcapacitor;

import android.app.Activity;
import android.content.res.AssetManager;
import android.net.Uri;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import annotation.PluginInfo;

import com.getcapacitor.plugin.SystemBars;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class f_2 {
    /** The app URL. */
    public final String e = "https://localhost";
    public final Activity b;
    public final WebView k;
    /** The plugins by their PluginInfo name. */
    public final Map<String, PluginHandle> v = new LinkedHashMap<>();
    /** The calls kept open for the page, by callback id. */
    public Map<String, PluginCall> w = new HashMap<>();
    /** The WebView listeners. */
    public final List<Object> z;
    public final LocalServer c_2;
    /** The hosts that the WebView may navigate to besides its own. */
    public HostMask g;
    /** The error page's path under the app URL, or null. */
    public String errorPath;

    public f_2(Activity activity, List<Class<? extends Plugin>> plugins, List<Object> listeners) {
        b = activity;
        z = listeners;
        c_2 = new LocalServer(activity.getAssets(), Uri.parse(e).getHost());
        JSONObject server;
        try (InputStream in = activity.getAssets().open("capacitor.config.json")) {
            server = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).optJSONObject("server");
        } catch (IOException | JSONException ex) {
            // A config that is missing or unreadable throws here, unlike Capacitor, which logs the
            // problem and goes on with defaults.
            throw new IllegalStateException("capacitor.config.json", ex);
        }
        errorPath = server == null ? null : server.optString("errorPath", null);
        g = new HostMask(server == null ? null : server.optJSONArray("allowNavigation"));

        k = new WebView(activity);
        k.getSettings().setJavaScriptEnabled(true);
        k.getSettings().setDomStorageEnabled(true);
        BridgeWebViewClient client = new BridgeWebViewClient();
        client.a = this;
        k.setWebViewClient(client);
        k.addJavascriptInterface(this, "androidBridge");

        List<Class<? extends Plugin>> all = new ArrayList<>();
        all.add(SystemBars.class);
        all.addAll(plugins);
        for (Class<? extends Plugin> type : all) {
            try {
                Plugin plugin = type.getDeclaredConstructor().newInstance();
                plugin.bridge = this;
                v.put(type.getAnnotation(PluginInfo.class).name(), new PluginHandle(plugin));
                plugin.load();
            } catch (ReflectiveOperationException ex) {
                throw new IllegalStateException(type.getName(), ex);
            }
        }
        k.loadUrl(e);
    }

    /** The error page's URL, or null when none is set. */
    public String b() {
        // A blank errorPath still gives a URL here, unlike Capacitor, which gives null for one.
        return errorPath == null ? null : e + "/" + errorPath;
    }

    /** The page's plugin call: pluginId, methodName, options and callbackId, as JSON. */
    @JavascriptInterface
    public void postMessage(String json) {
        b.runOnUiThread(() -> {
            try {
                JSONObject message = new JSONObject(json);
                JSONObject options = message.optJSONObject("options");
                PluginCall call = new PluginCall(this, message.getString("pluginId"), message.getString("methodName"),
                        message.getString("callbackId"), options == null ? new JSONObject() : options);
                PluginHandle handle = v.get(call.pluginId);
                if (handle != null) {
                    for (Method method : handle.e.getClass().getMethods()) {
                        if (method.getName().equals(call.methodName) && method.isAnnotationPresent(PluginMethod.class)) {
                            method.invoke(handle.e, call);
                            return;
                        }
                    }
                }
                call.g("Not implemented: " + call.pluginId + "." + call.methodName, "UNIMPLEMENTED", null);
            } catch (JSONException | ReflectiveOperationException ex) {
                Log.e("Capacitor", "Plugin call failed: " + json, ex);
            }
        });
    }

    /** Answers requests for the app's host from assets/public; other hosts go to the network. */
    public static final class LocalServer {
        private final AssetManager assets;
        private final String host;

        LocalServer(AssetManager assets, String host) {
            this.assets = assets;
            this.host = host;
        }

        public WebResourceResponse j(WebResourceRequest request) {
            Uri url = request.getUrl();
            if (!host.equals(url.getHost())) return null;
            // Only the root maps to index.html, while Capacitor's server also serves it for paths
            // whose last segment has no dot.
            String path = url.getPath() == null || url.getPath().equals("/") || url.getPath().isEmpty()
                    ? "/index.html" : url.getPath();
            String type = URLConnection.guessContentTypeFromName(path);
            try {
                return new WebResourceResponse(type, "UTF-8", 200, "OK", null, assets.open("public" + path));
            } catch (IOException ex) {
                return new WebResourceResponse(type, "UTF-8", 404, "Not Found", null, null);
            }
        }
    }

    /** Host names, or "*.domain" for any host under domain. */
    public static final class HostMask {
        private final List<String> patterns = new ArrayList<>();

        public HostMask(JSONArray patterns) {
            for (int i = 0; patterns != null && i < patterns.length(); i++) this.patterns.add(patterns.optString(i));
        }

        public boolean a(String host) {
            for (String pattern : patterns) {
                if (pattern.equals(host) || host != null && pattern.startsWith("*.") && host.endsWith(pattern.substring(1))) return true;
            }
            return false;
        }
    }
}
