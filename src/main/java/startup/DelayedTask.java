/*
 * start registers a SplashPreDrawListener for this task on the content view. The hold ends when a
 * mode-5 SplashRunnable sets cancelled and removes that listener. From then on shouldKeepOnScreen
 * answers false.
 */
package startup;

import android.app.Activity;

import splashscreen.ReadyCondition;
import splashscreen.SplashPreDrawListener;

/**
 * The launch hold: from the first frame that asks, the content does not draw for the DelaySpec's
 * time. It keeps the splash on screen until the hold ends.
 */
public final class DelayedTask implements ReadyCondition {
    public final Activity context;
    /** Set once the end of the hold is posted. */
    public boolean scheduled;
    /** Set when the hold has ended. */
    public boolean cancelled;

    public DelayedTask(Activity context) {
        this.context = context;
    }

    public void start(DelaySpec spec) {
        context.findViewById(android.R.id.content).getViewTreeObserver()
                .addOnPreDrawListener(new SplashPreDrawListener(this, spec));
    }

    @Override
    public boolean shouldKeepOnScreen() {
        // True until cancelled is set; scheduled plays no part in the answer.
        return !cancelled;
    }
}
