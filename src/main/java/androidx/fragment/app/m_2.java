/*
 * Back-press callback for MainActivity. Each press runs a script in the activity's WebView that
 * asks the page's back hook. The boolean answer goes to a mode-1 CallbackDispatcher, which also
 * gets this callback and decides what follows the page's answer.
 */
package androidx.fragment.app;

import app.valdelor.ios.MainActivity;

import support.CallbackDispatcher;

// MainActivity's back callback: a back press first asks the page whether it handled back.
public final class m_2 {
  /** Enabled: the dispatcher hands back presses to this callback. */
  public boolean a = true;
  /** Told when a changes; the dispatcher may leave it null. */
  public Listener c;
  public final MainActivity activity;

  public m_2(MainActivity activity) {
    this.activity = activity;
  }

  public final void handleOnBackPressed() {
    // The answer is "true" only when the page's hook exists and handled back.
    activity.z.k.evaluateJavascript(
      "(function(){if(typeof window.__handleNativeBack!=='function')return false;" +
      "return window.__handleNativeBack()===true;})()",
      new CallbackDispatcher(activity, this, 1));
  }

  public interface Listener {
    void a();
  }
}
