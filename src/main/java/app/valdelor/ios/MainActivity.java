/*
 * Hosts the web view with the two Hex plugins, a solid backdrop layout behind the content, an
 * immersive full-screen window and a launch splash. onCreate adds the plugin classes to C.b,
 * switches theme and wraps the content before installing the splash hold. Immersive flags are
 * reapplied on resume, on window focus and on configuration change. When the page is the app's
 * home URL, onPause copies selected localStorage keys through injected JavaScript, and
 * restoreSession calls a page function once per web view id.
 */
package app.valdelor.ios;

import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.fragment.app.m_2;

import com.getcapacitor.BridgeActivity;
import com.getcapacitor.plugin.f_2;

import shared.ActivityStatics;
import splashscreen.PlatformSplashController;
import splashscreen.SplashController;
import splashscreen.WindowInsetsHelper;
import splashview.SplashViewHost;
import startup.DelaySpec;
import startup.DelayedTask;
import support.CutoutInsetLayout;
import support.PreferenceUtils;
import support.ScriptResultCallback;
import support.SystemBarsHelper;

public class MainActivity extends BridgeActivity {

  public static final ActivityStatics rendererDeaths = new ActivityStatics(5, false);
  /**
   * Set only in onCreate when z is non-null; HexBackdropPlugin paints it and applyImmersiveMode
   * re-requests its insets.
   */
  public CutoutInsetLayout backdropView;
  /**
   * When true, onPause skips the localStorage copy.
   */
  public boolean suppressStateSave;
  /**
   * True when onCreate received saved state; this value is passed to the page's restore function.
   */
  public boolean restored;
  /**
   * Set true before the restore script runs, so later calls to restoreSession return early.
   */
  public boolean sessionRestored;
  /**
   * restoreSession ignores calls whose id differs from this value.
   */
  public int webViewId;
  /** How long the launch splash holds the first frame. */
  public static final int LAUNCH_HOLD_MILLIS = 500;

  public static boolean isRootPath(String pathOrUrl) {
    if (pathOrUrl == null) return true;
    String path = Uri.parse(pathOrUrl).getPath();
    return path == null || path.isEmpty() || "/".equals(path) || "/index.html".equals(path);
  }

  /** The app's own origin, https://localhost with no user info and the default port, on any path. */
  public static boolean isAppUrl(String url) {
    if (url == null) return false;
    Uri u = Uri.parse(url);
    int port = u.getPort();
    return "https".equals(u.getScheme()) && "localhost".equals(u.getHost()) &&
      u.getUserInfo() == null && (port == -1 || port == 443);
  }

  public static boolean isLocalHomeUrl(String url) {
    return isAppUrl(url) && isRootPath(url);
  }

  /**
   * Runs at most once per webViewId. Stale ids, a finishing or destroyed activity, or a non-home
   * page stop it.
   */
  public final void restoreSession(WebView webView, int id, int attempt) {
    if (id != webViewId || sessionRestored || isFinishing() || isDestroyed()) return;
    String url = webView.getUrl();
    if (!isLocalHomeUrl(url)) return;
    // Set before evaluateJavascript, which returns without waiting for the script, so a call
    // arriving before the result still stops at the first check.
    sessionRestored = true;
    // The script returns false when the page defines no __restoreNativeUiSession; otherwise it
    // passes restored to that function and returns true. The callback receives the id and the
    // attempt.
    webView.evaluateJavascript(
      "(function(){if(typeof window.__restoreNativeUiSession!=='function')return false;" +
      "window.__restoreNativeUiSession(" + restored + ");return true;})()",
      new ScriptResultCallback(id, attempt, webView, this)
    );
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    restored = savedInstanceState != null;
    // Both plugin classes are added before super.onCreate runs.
    C.b.add(HexSharePlugin.class);
    C.b.add(HexBackdropPlugin.class);
    C.e.add(new f_2(1, this));
    // API 31 and up uses PlatformSplashController; older versions draw the splash themselves.
    SplashController splash = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? new PlatformSplashController(this) : new SplashController(this);
    // Switches from the launch theme to the post-splash theme before the content is set.
    splash.readThemeAttributes();
    super.onCreate(savedInstanceState);
    if (z != null) {
      // Moves the content's first child into a CutoutInsetLayout that fills the content in its
      // place, so the backdrop's background shows behind and around that child.
      ViewGroup content = findViewById(android.R.id.content);
      View host = content.getChildAt(0);
      content.removeView(host);
      backdropView = new CutoutInsetLayout(this);
      backdropView.addView(host, new FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
      content.addView(backdropView, new FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }
    applyImmersiveMode();
    g().a(this, new m_2(this));
    // The DelayedTask, started with a 500 ms DelaySpec, becomes the ready check that holds back
    // drawing of the content.
    DelayedTask launch = new DelayedTask(this);
    launch.start(new DelaySpec(LAUNCH_HOLD_MILLIS));
    splash.awaitFirstDraw(launch);
    // From API 31 the platform shows and removes its own splash window.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) splash.applySplash(SplashViewHost::remove);
  }

  public final void applyImmersiveMode() {
    Window window = getWindow();
    // Clearing FLAG_LAYOUT_NO_LIMITS and setting these legacy flags hides the status and
    // navigation bars with sticky immersive behaviour on every version.
    window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    window.getDecorView().setSystemUiVisibility(
      View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
      | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
      | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
      | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
      | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
      | View.SYSTEM_UI_FLAG_FULLSCREEN
    );

    // From API 30 the same is done through WindowInsetsController, and the decor no longer fits
    // system windows, so content draws under the hidden bars.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
      WindowInsetsHelper.disableFitSystemWindows(window);
      WindowInsetsController controller = window.getInsetsController();
      if (controller != null) {
        SystemBarsHelper.setTransientBarsBySwipe(controller);
        controller.hide(WindowInsets.Type.systemBars());
      }
    }
    // backdropView is null when onCreate skipped the wrapping; otherwise the layout is asked to
    // recompute its insets after the bar changes.
    if (backdropView != null) backdropView.requestApplyInsets();
  }

  @Override
  public final void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    applyImmersiveMode();
  }

  @Override
  public final void onResume() {
    super.onResume();
    applyImmersiveMode();
  }

  @Override public final void onPause() {
    // The web view is read only when z is non-null and saving is not suppressed.
    WebView webView = (z != null && !suppressStateSave) ? z.k : null;
    // Saving happens before super.onPause, and only on the home URL.
    if (webView != null && isLocalHomeUrl(webView.getUrl())) saveLocalStorage(webView);
    super.onPause();
  }

  @Override
  public final void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    if (hasFocus) applyImmersiveMode();
  }

  /**
   * Copies only string values for the PreferenceUtils.PREF_KEYS keys. The script returns null if
   * localStorage throws. Keys a and b give k=["a","b"].
   */
  public final void saveLocalStorage(WebView webView) {
    StringBuilder keys = new StringBuilder("[");
    for (String k : PreferenceUtils.PREF_KEYS) {
      // A comma goes before every key but the first; a length of 1 means only "[" has been written
      // so far.
      if (keys.length() > 1) keys.append(',');
      keys.append(PreferenceUtils.toJsonString(k));
    }
    String js = "(function(){var o={},k=" + keys.append("]") +
      ";try{for(var i=0;i<k.length;i++){var v=localStorage.getItem(k[i]);" +
      "if(typeof v==='string')o[k[i]]=v;}}catch(e){return null;}" +
      "return JSON.stringify(o);})()";
    // The JSON string, or null, goes to BackupCallback.
    webView.evaluateJavascript(js, new BackupCallback(2, this));
  }

}
