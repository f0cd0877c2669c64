/*
 * Routes a string result from JavaScript evaluation to one of two handlers chosen by mode. Mode
 * MODE_SEED_RESULT expects a WebView payload; any other mode casts the payload to m_2, so a
 * payload of the wrong type throws ClassCastException.
 */
package support;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import androidx.fragment.app.m_2;

import app.valdelor.ios.MainActivity;

// ValueCallback for evaluateJavascript results; the mode selects which
// handler runs on the result.
public final class CallbackDispatcher implements ValueCallback<String> {
  public static final int MODE_SEED_RESULT = 0;

  public final int mode;
  public final MainActivity activity;
  public final Object payload;

  public CallbackDispatcher(MainActivity activity, Object payload, int mode) {
    this.mode = mode;
    this.activity = activity;
    this.payload = payload;
  }

  @Override
  public final void onReceiveValue(String result) {
    switch (mode) {
      case MODE_SEED_RESULT: {
        final WebView view = (WebView) payload;
        if (!activity.isFinishing() && !activity.isDestroyed()) {
          if (result != null) {
            try {
              // The trimmed result is parsed as an integer: "3" reloads the view and returns
              // without saving, while "0", a non-numeric string or null falls through to
              // saveLocalStorage.
              int added = Integer.parseInt(result.trim());
              if (added > 0) {
                view.reload();
                return;
              }
            } catch (NumberFormatException ignored) {}
          }
          activity.saveLocalStorage(view);
        }
        break;
      }
      default: {
        m_2 handler = (m_2) payload;
        // An exact "true" result, or a finishing or destroyed activity, leaves the handler
        // untouched.
        if ("true".equals(result) || activity.isFinishing() || activity.isDestroyed()) break;
        // c.a() is called once with handler.a false and again after activity.g().c() with it true,
        // so c sees both states around that call.
        handler.a = false;
        if (handler.c != null) handler.c.a();
        activity.g().c();
        handler.a = true;
        if (handler.c != null) handler.c.a();
        break;
      }
    }
  }
}
