/*
 * awaitFirstDraw stores the ready check and then registers a mode-1 SplashPreDrawListener on the
 * content view. The check is assigned first, so it is in place before any frame reaches the
 * listener that was given this controller.
 */
package splashscreen;

import android.app.Activity;
import android.view.View;

/**
 * From API 31 the platform draws the splash window itself, so only the hold of the first draw is
 * left to the app.
 */
public class PlatformSplashController extends SplashController {

    public PlatformSplashController(Activity activity) {
        super(activity);
    }

    @Override
    public void awaitFirstDraw(ReadyCondition readyCheck) {
        this.readyCheck = readyCheck;
        View content = ((Activity) this.activity).findViewById(android.R.id.content);
        // Mode 1 holds each frame until readyCheck stops asking to keep the splash.
        content.getViewTreeObserver().addOnPreDrawListener(new SplashPreDrawListener(this, content, 1));
    }
}
