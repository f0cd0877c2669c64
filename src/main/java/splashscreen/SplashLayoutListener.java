/*
 * Finishes the compatibility splash on the first layout of the splash view after the view is
 * attached. The listener removes itself, then acts on the ready check. While the check still
 * holds, it parks the host on the controller. Otherwise it takes the exit callback once and posts
 * a SplashRunnable on the next animation frame.
 */
package splashscreen;

import android.view.View;

import splashview.SplashViewHost;
import startup.SplashExitListener;

public final class SplashLayoutListener implements View.OnLayoutChangeListener {
    public final SplashController controller;
    public final SplashViewHost
            host;

    public SplashLayoutListener(
            SplashController controller,
            SplashViewHost host) {
        this.controller = controller;
        this.host = host;
    }

    @Override
    public final void onLayoutChange(
            View v, int left, int top, int right, int bottom,
            int oldLeft, int oldTop, int oldRight,
            int oldBottom) {
        // Layouts that happen before attachment are ignored, and the listener stays registered for
        // a later one.
        if (v.isAttachedToWindow()) {
            v.removeOnLayoutChangeListener(this);
            SplashController splash = this.controller;
            if (((ReadyCondition) splash.readyCheck).shouldKeepOnScreen()) {
                splash.pendingHost = this.host;
            } else {
                SplashExitListener cb = (SplashExitListener) splash.exitCallback;
                if (cb != null) {
                    // Cleared before posting, so the pre-draw listener cannot post it too.
                    splash.exitCallback = null;
                    host.provider.view().postOnAnimation(new SplashRunnable(this.host, cb, 1));
                }
            }
        }
    }
}
