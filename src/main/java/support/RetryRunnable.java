/*
 * Posted to retry a session restore: when run, it calls restoreSession with the same WebView and
 * request id and an attempt count raised by one.
 */
package support;

import android.webkit.WebView;

import app.valdelor.ios.MainActivity;

public final class RetryRunnable implements Runnable {
  public final MainActivity activity;
  public final WebView webView;
  public final int requestId;
  public final int attempt;

  public RetryRunnable(int requestId, int attempt, WebView webView, MainActivity activity) {
    this.activity = activity;
    this.webView = webView;
    this.requestId = requestId;
    this.attempt = attempt;
  }

  @Override
  public final void run() {
    // Run the next attempt for the same request.
    activity.restoreSession(webView, requestId, attempt + 1);
  }
}
