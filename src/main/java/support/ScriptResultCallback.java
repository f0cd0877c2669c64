/*
 * Handles the result of a restore script. A result whose requestId no longer matches
 * activity.webViewId is ignored. Otherwise sessionRestored is cleared, and "true" also clears
 * restored. Any other result schedules RetryRunnable after 50 ms, as long as attempts remain and
 * the activity is still alive.
 */
package support;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import app.valdelor.ios.MainActivity;

public final class ScriptResultCallback implements ValueCallback<String> {
  public final MainActivity activity;
  public final int requestId;
  public final int attempt;
  public final WebView webView;

  public ScriptResultCallback(int requestId, int attempt, WebView webView, MainActivity activity) {
    this.activity = activity;
    this.requestId = requestId;
    this.attempt = attempt;
    this.webView = webView;
  }

  @Override
  public final void onReceiveValue(String result) {
    if (activity.webViewId != requestId) return;
    activity.sessionRestored = false;
    if ("true".equals(result)) {
      activity.restored = false;
    } else if (attempt < 10 && !activity.isFinishing() && !activity.isDestroyed()) {
      webView.postDelayed(new RetryRunnable(requestId, attempt, webView, activity), 50);
    }
  }
}
