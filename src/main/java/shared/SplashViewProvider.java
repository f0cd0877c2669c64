/*
 * Immutable wrapper around one splash view, so SplashViewHost can later find and detach it.
 */
package shared;

import android.view.View;

// Gives the splash view that a SplashViewHost laid over the activity.
public final class SplashViewProvider {
    private final View view;

    public SplashViewProvider(View view) {
        this.view = view;
    }

    public View view() {
        return view;
    }
}
