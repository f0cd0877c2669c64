/*
 * Inflates the splash layout with the decor view as parent for its layout parameters, then
 * attaches it through addView. Being added last, it sits on top of the content. remove() detaches
 * the view from whatever parent holds it at that point.
 */
package splashview;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import app.valdelor.ios.R;

import shared.SplashViewProvider;

// Lays the splash layout over the activity's content until remove().
public final class SplashViewHost {
    public final SplashViewProvider provider;

    public SplashViewHost(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View view = activity.getLayoutInflater().inflate(R.layout.splash_screen, decor, false);
        decor.addView(view);
        provider = new SplashViewProvider(view);
    }

    public void remove() {
        View view = provider.view();
        ((ViewGroup) view.getParent()).removeView(view);
    }
}
