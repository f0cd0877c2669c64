// Stand-in for the bridge library's core SystemBars plugin, which the bridge always registers: it
// adds its WebView listener, so the client asks the WebView for insets again on each new page.
package com.getcapacitor.plugin;

import annotation.PluginInfo;

import com.getcapacitor.Plugin;

@PluginInfo(name = "SystemBars")
public class SystemBars extends Plugin {
    @Override
    public void load() {
        getBridge().z.add(new f_2(0, this));
    }
}
