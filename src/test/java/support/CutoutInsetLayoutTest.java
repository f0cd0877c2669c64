/*
 * Checks how CutoutInsetLayout turns window insets and its measured size into padding. pad applies
 * insets when it is given some, then measures at an exact size and reads the padding back, so
 * earlier insets carry over when none are passed. The expected padding leaves the largest
 * rectangle clear of bars and cutout, reserves a bottom band on one device model at one size, and
 * posts a single relayout when the window origin moves.
 */
package support;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Insets;
import android.graphics.Rect;
import android.os.Looper;
import android.view.DisplayCutout;
import android.view.View.MeasureSpec;
import android.view.WindowInsets;

import app.valdelor.ios.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

/** The cutout-safe layout that MainActivity wraps the WebView in. */
@RunWith(RobolectricTestRunner.class)
public class CutoutInsetLayoutTest {
  MainActivity activity;
  CutoutInsetLayout layout;

  @Before
  public void start() {
    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    // A new, unattached layout for each test, so insets applied in one test never reach another.
    layout = new CutoutInsetLayout(activity);
  }

  int[] pad(WindowInsets insets, int width, int height) {
    if (insets != null) layout.onApplyWindowInsets(insets);
    layout.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    return new int[] {layout.getPaddingLeft(), layout.getPaddingTop(), layout.getPaddingRight(), layout.getPaddingBottom()};
  }

  static WindowInsets insets(int barTop, Rect cutoutTop, Rect cutoutLeft) {
    Rect none = new Rect();
    // The cutout's safe insets are the left rect's right edge and the top rect's bottom edge;
    // sides without a cutout get empty rects.
    return new WindowInsets.Builder()
        .setInsets(WindowInsets.Type.systemBars(), Insets.of(0, barTop, 0, 0))
        .setDisplayCutout(new DisplayCutout(
            Insets.of(cutoutLeft == null ? 0 : cutoutLeft.right, cutoutTop == null ? 0 : cutoutTop.bottom, 0, 0), cutoutLeft == null ? none : cutoutLeft,
            cutoutTop == null ? none : cutoutTop, none, none))
        .build();
  }

  @Test
  public void padsToTheLargestRectangleFreeOfBarsAndCutouts() {
    // A top-centre cutout below a 24 px bar: the content starts under the cutout.
    assertArrayEquals(new int[] {0, 40, 0, 0}, pad(insets(24, new Rect(140, 0, 180, 40), null), 320, 470));
    // A corner cutout in landscape: a side band costs less than a top band.
    assertArrayEquals(new int[] {60, 0, 0, 0}, pad(insets(0, null, new Rect(0, 0, 60, 60)), 470, 320));
    // Bars only.
    assertArrayEquals(new int[] {0, 24, 0, 0}, pad(insets(24, null, null), 470, 320));
    // A zero size keeps the padding.
    assertArrayEquals(new int[] {0, 24, 0, 0}, pad(null, 0, 320));
  }

  @Test
  public void reservesTheBottomBandOnPanelsThatReportNoCutout() {
    ShadowBuild.setManufacturer("samsung");
    ShadowBuild.setModel("SM-F766U");
    // Bottom padding of 1310 − 1048 = 262 leaves 1048 px of height.
    assertArrayEquals(new int[] {0, 0, 0, 1310 - 1048}, pad(null, 1185, 1310));
    // Another aspect ratio, or another model, keeps the whole panel.
    assertArrayEquals(new int[] {0, 0, 0, 0}, pad(null, 1080, 1310));
    ShadowBuild.setModel("SM-F946B");
    assertArrayEquals(new int[] {0, 0, 0, 0}, pad(null, 1185, 1310));
  }

  @Test
  public void aMovedWindowOriginPostsOneFollowUpLayout() {
    CutoutInsetLayout attached = activity.backdropView;
    // Lets the attached layout finish its pending passes first.
    shadowOf(Looper.getMainLooper()).idle();
    attached.forceLayout();
    attached.measure(MeasureSpec.makeMeasureSpec(attached.getWidth(), MeasureSpec.EXACTLY),
        MeasureSpec.makeMeasureSpec(attached.getHeight(), MeasureSpec.EXACTLY));
    // The window origin moves between measure and layout.
    attached.lastWindowX = -1;
    attached.layout(attached.getLeft(), attached.getTop(), attached.getRight(), attached.getBottom());
    // The moved origin posted a follow-up layout and marked it pending.
    assertTrue(attached.relayoutPending);
    // Running that one task clears the mark and requests the layout.
    shadowOf(Looper.getMainLooper()).runOneTask();
    assertFalse(attached.relayoutPending);
    assertTrue(attached.isLayoutRequested());
  }
}
