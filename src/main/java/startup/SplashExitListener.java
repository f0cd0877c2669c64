/*
 * Callback that a mode-1 SplashRunnable calls with the host that laid the splash view.
 */
package startup;

import splashview.SplashViewHost;

// Receives the splash host once the splash ends.
public interface SplashExitListener {
    void onSplashScreenExit(SplashViewHost host);
}
