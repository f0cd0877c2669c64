// Stand-in for the bridge library's plugin call: the page's options, and the answer sent back to
// the page through the WebView.
package com.getcapacitor;

import org.json.JSONException;
import org.json.JSONObject;

public final class PluginCall {
    private final f_2 bridge;
    public final String pluginId;
    public final String methodName;
    public final String callbackId;
    private final JSONObject options;

    public PluginCall(f_2 bridge, String pluginId, String methodName, String callbackId, JSONObject options) {
        this.bridge = bridge;
        this.pluginId = pluginId;
        this.methodName = methodName;
        this.callbackId = callbackId;
        this.options = options;
    }

    public String getString(String key, String defaultValue) {
        // A number or boolean comes back as its text here, unlike Capacitor, which gives the
        // default for any value that is not a string.
        return options.isNull(key) ? defaultValue : options.optString(key);
    }

    /** Resolves the call. */
    public void h() {
        send(true, new JSONObject());
    }

    /** Rejects the call with a message and an optional code. */
    public void g(String message, String code, Exception exception) {
        try {
            // The exception is dropped, while Capacitor's reject logs it.
            send(false, new JSONObject().put("message", message).put("code", code));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private void send(boolean success, JSONObject payload) {
        try {
            JSONObject result = new JSONObject()
                    .put("callbackId", callbackId)
                    .put("pluginId", pluginId)
                    .put("methodName", methodName)
                    .put("success", success)
                    .put(success ? "data" : "error", payload);
            bridge.k.evaluateJavascript("window.Capacitor&&window.Capacitor.fromNative(" + result + ")", null);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
