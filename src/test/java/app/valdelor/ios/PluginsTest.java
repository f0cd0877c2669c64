/*
 * Exercises the page-to-native bridge and the WebView client on a fresh MainActivity. call builds
 * the JSON message the page posts to the androidBridge interface and returns the last evaluated
 * script, which is the answer sent back to the page. The tests check HexBackdrop colour parsing,
 * HexShare's PNG checks and file naming, and which links leave the app. They also check error-page
 * loading, asset serving, and what a page start clears.
 */
package app.valdelor.ios;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.webkit.WebResourceError;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.getcapacitor.BridgeWebViewClient;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginHandle;
import com.getcapacitor.f_2;

import java.io.File;
import java.io.InputStream;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The page's plugin calls and the WebView's navigation, through MainActivity's bridge. */
@RunWith(RobolectricTestRunner.class)
public class PluginsTest {
  MainActivity activity;
  WebView web;
  BridgeWebViewClient client;

  @Before
  public void start() {
    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    web = activity.z.k;
    client = (BridgeWebViewClient) shadowOf(web).getWebViewClient();
  }

  /** Posts a call as the page does, and returns the answer sent back to the page. */
  String call(String plugin, String method, Map<String, ?> options) throws Exception {
    // callbackId is fixed at 7; each call's answer is read right away, so one id is enough.
    JSONObject message = new JSONObject().put("pluginId", plugin).put("methodName", method)
        .put("callbackId", "7").put("options", new JSONObject(options));
    ((f_2) shadowOf(web).getJavascriptInterface("androidBridge")).postMessage(message.toString());
    return shadowOf(web).getLastEvaluatedJavascript();
  }

  int backdrop() {
    // The backdrop paints a ColorDrawable, and its ARGB int is what gets compared.
    return ((ColorDrawable) activity.backdropView.getBackground()).getColor();
  }

  @Test
  public void setColorPaintsTheBackdrop() throws Exception {
    assertTrue(call("HexBackdrop", "setColor", Map.of("color", "#1a2b3c")).contains("\"success\":true"));
    // Six hex digits give an opaque colour: alpha ff is added in front of 1a2b3c.
    assertEquals(0xff1a2b3c, backdrop());
    // Surrounding spaces are trimmed, and 255, 128, 0 become ff, 80, 00.
    call("HexBackdrop", "setColor", Map.of("color", " rgb(255, 128, 0) "));
    assertEquals(0xffff8000, backdrop());
  }

  @Test
  public void setColorRejectsWhatIsNotASolidColor() throws Exception {
    // null leaves the option out, #12 is too short, 256 is out of range and alpha 0.5 is not
    // opaque.
    for (String color : new String[] {null, "#12", "rgb(256,0,0)", "rgba(0,0,0,0.5)"}) {
      String answer = call("HexBackdrop", "setColor", color == null ? Map.of() : Map.of("color", color));
      assertTrue(color, answer.contains("\"success\":false") && answer.contains("Not a solid color"));
      // A rejected colour leaves the starting backdrop colour in place.
      assertEquals(0xff07080c, backdrop());
    }
    // An opaque alpha is solid.
    call("HexBackdrop", "setColor", Map.of("color", "rgba(0, 0, 255, 100%)"));
    assertEquals(0xff0000ff, backdrop());
  }

  static byte[] png(int size) {
    // size zero bytes with the 8-byte PNG signature copied over the start.
    byte[] bytes = new byte[size];
    System.arraycopy(support.PngSignature.PNG, 0, bytes, 0, 8);
    return bytes;
  }

  @Test
  public void shareImageHandsTheSavedPngToTheChooser() throws Exception {
    byte[] image = png(64);
    // One byte set past the signature lets the file comparison show the content was kept.
    image[40] = 42;
    String base64 = Base64.encodeToString(image, Base64.NO_WRAP);
    // ../my pic.PNG becomes my-pic.png: the leading dots and slash go, the space turns into a dash
    // and the extension is lower-cased.
    assertTrue(call("HexShare", "shareImage", Map.of("base64", base64, "filename", "../my pic.PNG")).contains("\"success\":true"));
    File share = new File(activity.getCacheDir(), "share");
    // The image lands in the cache's share directory and is the only file there.
    assertArrayEquals(new String[] {"my-pic.png"}, share.list());

    Intent chooser = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    // The chooser wraps the send intent under EXTRA_INTENT.
    Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, send.getAction());
    assertEquals("image/png", send.getType());
    Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
    assertEquals("content", uri.getScheme());
    assertEquals("app.valdelor.ios.fileprovider", uri.getAuthority());
    // The same URI sits in ClipData as well as EXTRA_STREAM, and the read-grant flag is set so the
    // receiving app can open it.
    assertEquals(uri, send.getClipData().getItemAt(0).getUri());
    assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    // Reading through the content resolver returns exactly the bytes that were decoded.
    try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
      assertArrayEquals(image, in.readAllBytes());
    }

    // The next share replaces the previous file; a name that strips to nothing takes the default.
    call("HexShare", "shareImage", Map.of("base64", base64, "filename", "..png"));
    // Only the new default-named file remains, so the old one was removed.
    assertArrayEquals(new String[] {"hexsweeper.png"}, share.list());
  }

  @Test
  public void shareImageRejectsWhatIsNotAPng() throws Exception {
    byte[] notPng = png(64);
    // Changing the second byte breaks the signature.
    notPng[1] = 'J';
    Object[][] cases = {
        {Map.of(), "No image to share"},
        {Map.of("base64", Base64.encodeToString(notPng, Base64.NO_WRAP)), "The image could not be read"},
        {Map.of("base64", Base64.encodeToString(png(8 * 1024 * 1024 + 1), Base64.NO_WRAP)), "The image could not be read"},
    };
    for (Object[] c : cases) {
      String answer = call("HexShare", "shareImage", (Map<String, ?>) c[0]);
      assertTrue(answer, answer.contains("\"success\":false") && answer.contains((String) c[1]));
    }
    // No chooser was started for any rejected image.
    assertNull(shadowOf(activity).getNextStartedActivity());
  }

  boolean follow(String url) {
    // true means the client took the URL away from the WebView.
    return client.shouldOverrideUrlLoading(web, new Launcher.Request(Uri.parse(url)));
  }

  @Test
  public void linksStayInTheAppOnlyForItsOwnPages() {
    // The app's own host over https, data: URLs and blob: URLs all stay in the WebView, and no
    // intent is started.
    assertFalse(follow("https://localhost/game.html"));
    assertFalse(follow("data:text/plain,hi"));
    assertFalse(follow("blob:https://localhost/1"));
    assertNull(shadowOf(activity).getNextStartedActivity());

    // The same host over http is not the app's origin, so it is handed to an outside activity.
    assertTrue(follow("http://localhost/"));
    assertEquals("http://localhost/", shadowOf(activity).getNextStartedActivity().getDataString());
    assertTrue(follow("https://example.org/rules"));
    Intent view = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, view.getAction());
    assertEquals("https://example.org/rules", view.getDataString());

    // The allow-navigation mask keeps its hosts in the WebView.
    activity.z.g = new f_2.HostMask(new JSONArray().put("*.example.org"));
    assertFalse(follow("https://docs.example.org/"));
    assertTrue(follow("https://example.net/"));

    // A plugin's answer comes first.
    activity.z.v.put("Links", new PluginHandle(new Plugin() {
      @Override
      public Boolean shouldOverrideLoad(Uri url) {
        return url.getHost().equals("example.net") ? Boolean.FALSE : null;
      }
    }));
    assertFalse(follow("https://example.net/"));
    // example.com gets null from the plugin and lies outside the mask, so it still leaves the app.
    assertTrue(follow("https://example.com/"));
  }

  static WebResourceError error() {
    return new WebResourceError() {
      @Override
      public int getErrorCode() {
        return -2;
      }

      @Override
      public CharSequence getDescription() {
        return "unreachable";
      }
    };
  }

  @Test
  public void mainFrameErrorsLoadTheErrorPage() {
    web.loadUrl("https://localhost/game.html");
    // A failed sub-resource (mainFrame false) leaves the current page alone.
    client.onReceivedError(web, new Launcher.Request(Uri.parse("https://localhost/missing.png"), false), error());
    assertEquals("https://localhost/game.html", shadowOf(web).getLastLoadedUrl());
    // A failed main-frame request loads the error page on the app's host.
    client.onReceivedError(web, new Launcher.Request(Uri.parse("https://localhost/game.html")), error());
    assertEquals("https://localhost/error.html", shadowOf(web).getLastLoadedUrl());

    web.loadUrl("https://localhost/game.html");
    // An HTTP 500 on the main frame also loads the error page.
    client.onReceivedHttpError(web, new Launcher.Request(Uri.parse("https://localhost/game.html")),
        new WebResourceResponse("text/html", "UTF-8", 500, "Error", null, null));
    assertEquals("https://localhost/error.html", shadowOf(web).getLastLoadedUrl());

    // With no error path set, errors leave the current URL in place.
    activity.z.errorPath = null;
    web.loadUrl("https://localhost/game.html");
    client.onReceivedError(web, new Launcher.Request(Uri.parse("https://localhost/game.html")), error());
    assertEquals("https://localhost/game.html", shadowOf(web).getLastLoadedUrl());
  }

  @Test
  public void appPagesAreServedFromAssets() throws Exception {
    // The app's root is answered with index.html from the public assets folder, byte for byte.
    WebResourceResponse page = client.shouldInterceptRequest(web, new Launcher.Request(Uri.parse("https://localhost/")));
    assertEquals(200, page.getStatusCode());
    assertEquals("text/html", page.getMimeType());
    try (InputStream asset = activity.getAssets().open("public/index.html")) {
      assertArrayEquals(asset.readAllBytes(), page.getData().readAllBytes());
    }
    // Other hosts get null, so the WebView loads them itself.
    assertNull(client.shouldInterceptRequest(web, new Launcher.Request(Uri.parse("https://example.org/"))));
  }

  @Test
  public void pageStartDropsTheOldPagesListenersAndCalls() throws Exception {
    // One listener registration leaves one plugin listener and one kept call.
    call("HexShare", "addListener", Map.of("eventName", "shared"));
    Plugin share = activity.z.v.get("HexShare").e;
    assertEquals(1, share.listeners.size());
    // The map object itself is held so the test can check that it is replaced rather than cleared.
    Map<String, PluginCall> calls = activity.z.w;
    assertEquals(1, calls.size());
    int id = activity.webViewId;

    // A new page start drops the listeners, swaps in a fresh call map and raises webViewId by one.
    client.onPageStarted(web, "https://localhost/", null);
    assertTrue(share.listeners.isEmpty());
    assertNotSame(calls, activity.z.w);
    assertTrue(activity.z.w.isEmpty());
    assertEquals(id + 1, activity.webViewId);
  }

  @Test
  public void newPageContentAsksForInsetsAgain() {
    // Idling first lets the initial insets pass finish, so it cannot overwrite the null set next.
    shadowOf(Looper.getMainLooper()).idle();
    activity.backdropView.lastInsets = null;
    // Commit-visible asks for insets again, and idling runs that pass so lastInsets gets filled.
    client.onPageCommitVisible(web, "https://localhost/");
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(activity.backdropView.lastInsets != null);
  }
}
