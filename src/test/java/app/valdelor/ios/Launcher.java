/*
 * Builds MainActivity through its full lifecycle and advances the main looper past the launch
 * hold. It then prints the decor view tree, the URL the WebView loaded, the page the bridge serves
 * for that URL, the registered plugin names and the system bar state. print recurses depth first,
 * indenting two spaces per level. Request is a minimal WebResourceRequest that PluginsTest also
 * uses.
 */
package app.valdelor.ios;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: launches MainActivity as the host would (create, start, resume) and prints what the
 * screen holds. Robolectric has no page engine, so the page is asked of the bridge's local server.
 * Not part of the default test run: mvn test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

  @Test
  public void launch() throws Exception {
    // setup() runs create, start, post-create, resume and visible in that order.
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    // The host keeps drawing frames: the launch hold ends and the content lays out.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MainActivity.LAUNCH_HOLD_MILLIS));
    System.out.println("== view tree");
    print(activity.getWindow().getDecorView(), "");
    WebView web = activity.z.k;
    // The shadow records the last URL passed to loadUrl; nothing is actually fetched.
    String url = shadowOf(web).getLastLoadedUrl();
    System.out.println("== url loaded: " + url);
    // c_2.j answers the request as the bridge would answer the WebView, and the body is read fully
    // only to count its bytes.
    WebResourceResponse page = activity.z.c_2.j(new Request(Uri.parse(url)));
    System.out.println("== page: " + page.getStatusCode() + " " + page.getMimeType() + ", "
        + page.getData().readAllBytes().length + " bytes");
    // v maps plugin names to their handles; only the names are printed.
    System.out.println("== plugins: " + activity.z.v.keySet());
    android.view.WindowInsetsController bars = activity.getWindow().getInsetsController();
    // The bars count as visible when any system-bar bit is still among the requested visible
    // types.
    System.out.println("== system bars: visible=" + ((bars.getRequestedVisibleTypes() & android.view.WindowInsets.Type.systemBars()) != 0)
        + ", behavior=" + bars.getSystemBarsBehavior()
        + ", decor fits system windows=" + activity.getWindow().decorFitsSystemWindows());
  }

  private static void print(View view, String indent) {
    // Measured sizes stay zero for a view that was never measured, so zeros show a layout pass
    // that has not reached that view.
    System.out.println(indent + view.getClass().getName() + " " + view.getMeasuredWidth() + "x" + view.getMeasuredHeight()
        + " padding " + view.getPaddingLeft() + "," + view.getPaddingTop() + "," + view.getPaddingRight() + "," + view.getPaddingBottom());
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      // Children print after their parent, each level indented two more spaces.
      for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent + "  ");
    }
  }

  /** A GET of url, as the WebView would ask. */
  static final class Request implements WebResourceRequest {
    private final Uri url;
    private final boolean mainFrame;

    Request(Uri url) {
      this(url, true);
    }

    Request(Uri url, boolean mainFrame) {
      this.url = url;
      this.mainFrame = mainFrame;
    }

    @Override public Uri getUrl() { return url; }
    @Override public boolean isForMainFrame() { return mainFrame; }
    @Override public boolean isRedirect() { return false; }
    @Override public boolean hasGesture() { return false; }
    @Override public String getMethod() { return "GET"; }
    @Override public Map<String, String> getRequestHeaders() { return Map.of(); }
  }
}
