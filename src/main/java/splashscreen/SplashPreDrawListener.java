/*
 * A pre-draw listener with three modes, chosen by constructor. Mode 0 serves SplashController and
 * mode 1 serves PlatformSplashController. Both cancel drawing while the ready check keeps the
 * splash, then remove themselves and let the frame through. Mode 2 serves a DelayedTask and
 * cancels every frame, scheduling one delayed SplashRunnable on its first pass.
 */
package splashscreen;

import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;

import splashview.SplashViewHost;
import startup.DelaySpec;
import startup.DelayedTask;
import startup.SplashExitListener;

public final class SplashPreDrawListener implements ViewTreeObserver.OnPreDrawListener {

    public final int mode;
    public final Object owner;
    public final Object target;

    public SplashPreDrawListener(SplashController owner, View target, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.target = target;
    }

    @Override
    public final boolean onPreDraw() {
        switch (mode) {
            case 0: {
                SplashController owner = (SplashController) this.owner;
                if (!((ReadyCondition) owner.readyCheck).shouldKeepOnScreen()) {
                    View target = (View) this.target;
                    ViewTreeObserver observer = target.getViewTreeObserver();
                    observer.removeOnPreDrawListener(this);
                    // If the layout listener parked a host while the splash was held, this
                    // finishes it, taking the exit callback once.
                    SplashViewHost pendingHost = (SplashViewHost) owner.pendingHost;
                    if (pendingHost != null) {
                        SplashExitListener exitCallback = (SplashExitListener) owner.exitCallback;
                        if (exitCallback != null) {
                            owner.exitCallback = null;
                            pendingHost.provider.view()
                                    .postOnAnimation(new SplashRunnable(pendingHost, exitCallback, 1));
                        }
                    }
                    return true;
                }
                return false;
            }
            case 1: {
                // The owner passed in is typed SplashController, but this mode needs the
                // PlatformSplashController subclass.
                PlatformSplashController outer = (PlatformSplashController) owner;
                if (!((ReadyCondition) outer.readyCheck).shouldKeepOnScreen()) {
                    View target = (View) this.target;
                    ViewTreeObserver observer = target.getViewTreeObserver();
                    observer.removeOnPreDrawListener(this);
                    return true;
                }
                return false;
            }
            default: {
                DelayedTask inner = (DelayedTask) this.target;
                // The scheduled flag makes the delay start only once, and a cancelled task
                // schedules nothing.
                if (inner.scheduled || inner.cancelled) {
                    return false;
                }
                inner.scheduled = true;
                Handler handler = new Handler(inner.context.getMainLooper());
                DelaySpec timeout = (DelaySpec) owner;
                Runnable runnable = new SplashRunnable(this, timeout, 5);
                // With a 500 ms DelaySpec, the runnable runs half a second after the first
                // pre-draw pass.
                handler.postDelayed(runnable, timeout.delayMillis.intValue());
                return false;
            }
        }
    }

    /**
     * In the mode 2 constructor, target is the task and owner is the delay.
     */
    public SplashPreDrawListener(DelayedTask target, DelaySpec owner) {
        this.mode = 2;
        this.target = target;
        this.owner = owner;
    }
}
