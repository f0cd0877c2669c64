/*
 * Drives MainActivity under Robolectric with a WebView shadow that reports every page as fully
 * loaded. Tests load URLs by calling the client's start and finish hooks by hand. They read the
 * last script the activity evaluated and answer it by invoking the captured callback with a JSON
 * literal. start() clears the static renderer-death count before each test, because that count
 * outlives activities. The cases cover backup and seeding of page storage, session-restore
 * retries, back handling, renderer-death recreation and immersive bars.
 */
package app.valdelor.ios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.getcapacitor.BridgeWebViewClient;

import java.time.Duration;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import support.PreferenceUtils;
import support.ScriptResultCallback;

/** MainActivity as the app joins it: the start, page state, back, renderer recovery, immersive mode. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.LoadedWebView.class)
public class MainActivityTest {
  /**
   * HOME is the app's start page; GAME is another in-app page, used where a page other than home
   * matters.
   */
  static final String HOME = "https://localhost/";
  static final String GAME = "https://localhost/game.html";

  /** The host's part: a page that has finished loading. */
  @Implements(WebView.class)
  public static class LoadedWebView extends ShadowWebView {
    @Implementation
    protected int getProgress() {
      return 100;
    }
  }

  MainActivity activity;
  WebView web;
  BridgeWebViewClient client;

  @Before
  public void start() {
    // rendererDeaths is static, so deaths from one test would otherwise count against the next.
    MainActivity.rendererDeaths.count = 0;
    start(null);
  }

  void start(Bundle saved) {
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
    // Passing any Bundle, even an empty one, hands saved state to onCreate; this is how tests
    // reach the restored path.
    activity = (saved == null ? controller.setup() : controller.setup(saved)).get();
    web = activity.z.k;
    // The client comes from the shadow: it is the one the activity installed on the WebView.
    client = (BridgeWebViewClient) shadowOf(web).getWebViewClient();
  }

  /** Loads url as the WebView would: page start, then page finished. */
  void load(String url) {
    web.loadUrl(url);
    // Robolectric fires no page callbacks on loadUrl, so they are called by hand in the order the
    // WebView uses.
    client.onPageStarted(web, url, null);
    client.onPageFinished(web, url);
  }

  String script() {
    // Each evaluateJavascript call replaces this value, so it only ever shows the latest script.
    return shadowOf(web).getLastEvaluatedJavascript();
  }

  @SuppressWarnings("unchecked")
  ValueCallback<String> answer(String value) {
    ValueCallback<String> callback = shadowOf(web).getLastEvaluatedJavascriptCallback();
    callback.onReceiveValue(value);
    return callback;
  }

  SharedPreferences backup() {
    return activity.getSharedPreferences("hexsweeper_backup", 0);
  }

  static String stored(Map<String, String> pairs) {
    // Gives the pairs as a JSON string literal whose content is the object's JSON, the shape
    // BackupCallback unwraps before reading keys.
    return PreferenceUtils.toJsonString(new org.json.JSONObject(pairs).toString());
  }

  @Test
  public void startsWithTheWebViewInsideTheBackdropOnTheAppUrl() {
    assertSame(activity.backdropView, web.getParent());
    assertEquals("https://localhost", shadowOf(web).getLastLoadedUrl());
    // Only these three plugin names are checked, and others may also be registered.
    assertTrue(activity.z.v.keySet().containsAll(java.util.List.of("SystemBars", "HexShare", "HexBackdrop")));
  }

  @Test
  public void pauseOnTheHomeUrlBacksUpOnlyTheKnownKeys() {
    web.loadUrl(HOME);
    // With HOME as the current URL, onPause asks the page for its localStorage.
    activity.onPause();
    assertTrue(script().contains("localStorage.getItem"));
    String key = PreferenceUtils.PREF_KEYS.get(0);
    // The answer has one known key and one unknown key; only the known key reaches the backup
    // file.
    answer(stored(Map.of(key, "7", "other-key", "x")));
    assertEquals(Map.of(key, "7"), backup().getAll());

    // A null answer (localStorage threw) and an answer without known keys change nothing.
    activity.onPause();
    // JSON null fails BackupCallback's String check, so the file is left alone.
    answer("null");
    activity.onPause();
    answer(stored(Map.of("other-key", "y")));
    assertEquals(Map.of(key, "7"), backup().getAll());
  }

  @Test
  public void firstFinishedLoadSeedsOnceThenLaterLoadsSave() {
    String key = PreferenceUtils.PREF_KEYS.get(1);
    // commit() writes synchronously, so the backup is on disk before the page loads.
    backup().edit().putString(key, "dark").putString("other-key", "x").commit();
    load(GAME);
    // The seeded flag lives in a separate preferences file and is already set here, before the
    // page has answered.
    assertTrue(activity.getSharedPreferences("hexsweeper_device", 0).getBoolean("seeded", false));
    // The seeding script carries the backup as a JSON array of key-value pairs: one known key
    // gives one pair, and the unknown key is dropped.
    assertTrue(script().contains("[[" + PreferenceUtils.toJsonString(key) + ",\"dark\"]]"));
    assertFalse(script().contains("other-key"));
    // Keys were added: the page reloads to read them.
    answer("1");
    assertEquals(1, shadowOf(web).getReloadInvocations());

    // Later loads only save.
    load(GAME);
    // Saving runs a script that stringifies the page's storage object.
    assertTrue(script().contains("JSON.stringify(o)"));
    // A URL outside the app neither seeds nor saves.
    load("https://example.org/");
    // The last script is unchanged: the outside load evaluated nothing new.
    assertTrue(script().contains("JSON.stringify(o)"));
    // Still one reload, so neither later load seeded again.
    assertEquals(1, shadowOf(web).getReloadInvocations());
    assertFalse(activity.isFinishing());
  }

  @Test
  public void seedingThatAddsNothingSaves() {
    backup().edit().putString(PreferenceUtils.PREF_KEYS.get(1), "dark").commit();
    load(GAME);
    // An answer of 0 means no key was new: there is no reload, and the load goes on to save.
    answer("0");
    assertTrue(script().contains("JSON.stringify(o)"));
    load(GAME);
    assertTrue(script().contains("JSON.stringify(o)"));
    // The seeding flag was set before the script ran; with it set, nothing is seeded again.
    assertEquals(0, shadowOf(web).getReloadInvocations());
  }

  @Test
  public void sessionRestoreRetriesUntilThePageAnswersTrue() {
    start(new Bundle());
    assertTrue(activity.restored);
    load(HOME);
    // After a restored start, the home page is asked to restore its UI session.
    assertTrue(script().contains("__restoreNativeUiSession(true)"));
    answer("false");
    // Idling 50 ms runs the retry posted after a false answer, and the new callback carries
    // attempt 1.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    assertEquals(1, ((ScriptResultCallback) shadowOf(web).getLastEvaluatedJavascriptCallback()).attempt);
    answer("true");
    // A true answer ends the restore and clears restored.
    assertFalse(activity.restored);
  }

  @Test
  public void sessionRestoreStopsAtAttemptTenAndIgnoresStaleAnswers() {
    load(HOME);
    // Eleven false answers cover attempts 0 through 10, each one checked against the latest
    // callback.
    for (int attempt = 0; attempt <= 10; attempt++) {
      assertEquals(attempt, ((ScriptResultCallback) shadowOf(web).getLastEvaluatedJavascriptCallback()).attempt);
      answer("false");
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }
    // After the false answer to attempt 10 no retry is posted, so the latest callback still shows
    // 10.
    assertEquals(10, ((ScriptResultCallback) shadowOf(web).getLastEvaluatedJavascriptCallback()).attempt);

    start(new Bundle());
    load(HOME);
    // The callback is captured before a new page start, which makes any answer it gets afterwards
    // stale.
    ValueCallback<String> stale = shadowOf(web).getLastEvaluatedJavascriptCallback();
    client.onPageStarted(web, HOME, null);
    // A true answer to the old page's script leaves restored set, because a page start came in
    // between.
    stale.onReceiveValue("true");
    assertTrue(activity.restored);

    // No restore script on a page other than home.
    load(GAME);
    assertFalse(script().contains("__restoreNativeUiSession"));
  }

  @Test
  public void backAsksThePageFirst() {
    // onBackPressed goes through the dispatcher to the back callback, which asks the page's back
    // hook.
    activity.onBackPressed();
    assertTrue(script().contains("__handleNativeBack"));
    // true: the page took the press, so the activity stays.
    answer("true");
    assertFalse(activity.isFinishing());

    activity.onBackPressed();
    // false: the page did not handle back, and the press falls through to finishing the activity.
    answer("false");
    assertTrue(activity.isFinishing());
    // The callback is enabled again: the next press asks the page again.
    activity.onBackPressed();
    // The latest callback is again a CallbackDispatcher, which shows the back callback ran for
    // this press.
    assertTrue(shadowOf(web).getLastEvaluatedJavascriptCallback() instanceof support.CallbackDispatcher);
  }

  @Test
  public void rendererDeathRecreatesUntilThreeWithinThirtySeconds() {
    // Returning true claims the crash. The WebView is detached and destroyed, and state saving is
    // suppressed before the activity goes.
    assertTrue(client.onRenderProcessGone(web, null));
    assertNull(web.getParent());
    assertTrue(shadowOf(web).wasDestroyCalled());
    assertTrue(activity.suppressStateSave);
    // Idling runs the posted recreate, so the activity is destroyed without finishing.
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(activity.isDestroyed());
    assertFalse(activity.isFinishing());

    // Deaths at -40 s, -20 s and -10 s: the first has left the window, so this one recreates.
    long now = SystemClock.elapsedRealtime();
    long[] deaths = MainActivity.rendererDeaths.timestamps;
    deaths[0] = now - 40_000;
    deaths[1] = now - 20_000;
    deaths[2] = now - 10_000;
    MainActivity.rendererDeaths.count = 3;
    start(null);
    client.onRenderProcessGone(web, null);
    assertFalse(activity.isFinishing());
    // count stays 3: the death at -40 s dropped out of the 30 s window and the new death took its
    // place, leaving -20 s, -10 s and now.
    assertEquals(3, MainActivity.rendererDeaths.count);

    // Three within the window: the next death closes the activity.
    start(null);
    // Those three deaths now fall within 30 s, so this fourth one finishes the activity instead of
    // recreating it.
    client.onRenderProcessGone(web, null);
    assertTrue(activity.isFinishing());
  }

  @Test
  public void systemBarsStayHidden() {
    // A separate controller lets the test drive pause and resume; it replaces the activity from
    // start().
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    activity = controller.get();
    WindowInsetsController bars = activity.getWindow().getInsetsController();
    // Each entry re-enters the activity in one way: pause then resume, regaining focus, or a
    // configuration change with the same values.
    Runnable[] reentries = {
        () -> controller.pause().resume(),
        () -> activity.onWindowFocusChanged(true),
        () -> activity.onConfigurationChanged(new Configuration(activity.getResources().getConfiguration())),
    };
    // One pass more than there are entries: the first pass checks the start state and each later
    // pass checks the state after one entry.
    for (int i = 0; i <= reentries.length; i++) {
      assertEquals(0, bars.getRequestedVisibleTypes() & WindowInsets.Type.systemBars());
      assertEquals(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE, bars.getSystemBarsBehavior());
      assertFalse(activity.getWindow().decorFitsSystemWindows());
      // The immersive-sticky flag is also set on the decor view, alongside the insets controller.
      assertTrue((activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) != 0);
      if (i == reentries.length) break;
      // The bars come back; each re-entry hides them again.
      bars.show(WindowInsets.Type.systemBars());
      // Decor fitting is switched back on as well, so each pass checks that re-entry turns it off
      // again.
      activity.getWindow().setDecorFitsSystemWindows(true);
      reentries[i].run();
    }
  }
}
