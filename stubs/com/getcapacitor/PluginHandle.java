// Stand-in for the bridge library's plugin handle: e is the plugin instance.
package com.getcapacitor;

public final class PluginHandle {
    public final Plugin e;

    /**
     * Takes a plugin already built, while Capacitor's handle creates it from the class.
     */
    public PluginHandle(Plugin e) {
        this.e = e;
    }
}
