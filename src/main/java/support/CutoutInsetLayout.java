/*
 * Pads its content to the largest area free of system bars and cutouts. onApplyWindowInsets stores
 * the latest insets and requests layout. onMeasure then builds a safe rectangle from the
 * system-bar insets, collects cutout rectangles (plus a fixed band on some Samsung panels),
 * searches for the largest rectangle that avoids them, and applies it as padding before measuring
 * children. onLayout posts one follow-up pass when the window origin differs from the one seen at
 * measure time, and onSizeChanged asks for insets again.
 */
package support;

import android.graphics.Insets;
import android.graphics.Rect;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.WindowInsets;
import android.widget.FrameLayout;

import app.valdelor.ios.MainActivity;

import splashscreen.WindowInsetsHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

// Pads its content to the largest rectangle that is free of system bars and
// of the display-cutout rectangles that Android reports.
public final class CutoutInsetLayout extends FrameLayout {
  /**
   * Reused buffer for getLocationInWindow, filled by both onMeasure and onLayout.
   */
  public final int[] windowLocation = new int[2];
  /**
   * Null until insets are first dispatched; in that case onMeasure treats the whole view as safe.
   */
  public WindowInsets lastInsets;
  /**
   * Window origin seen during the last onMeasure, which onLayout compares with the current origin.
   */
  public int lastWindowX;
  public int lastWindowY;
  /**
   * While set, onLayout posts no further RelayoutRunnable.
   */
  public boolean relayoutPending;

  public CutoutInsetLayout(MainActivity activity) {
    super(activity);
    setBackgroundColor(0xff07080c);
  }

  @Override
  public final WindowInsets onApplyWindowInsets(WindowInsets insets) {
    // Stored before requestLayout so the coming onMeasure reads these insets.
    lastInsets = insets;
    requestLayout();
    // On API 30+, the insets are rebuilt through WindowInsetsHelper for the system-bar and cutout
    // types, with the cutout removed from the returned value.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
      int bars = WindowInsets.Type.systemBars() | WindowInsets.Type.displayCutout();
      return WindowInsetsHelper.setInsetsIgnoringVisibility(
          WindowInsetsHelper.setInsets(new WindowInsets.Builder(insets), bars), bars)
          .setDisplayCutout(null)
          .build();
    }

    // Below API 30, the returned insets have zero system-window insets and, from API 28, a
    // consumed cutout, because this view already pads for them.
    WindowInsets cleared = insets.replaceSystemWindowInsets(0, 0, 0, 0);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) cleared = cleared.consumeDisplayCutout();
    return cleared;
  }

  @Override
  public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);
    // Schedule one follow-up pass when the window origin has moved since the
    // last measure.
    getLocationInWindow(windowLocation);
    // No runnable is posted when one is already pending or when the origin still matches the one
    // recorded by onMeasure.
    if (relayoutPending || (windowLocation[0] == lastWindowX && windowLocation[1] == lastWindowY)) return;
    relayoutPending = true;
    post(new RelayoutRunnable(9, this));
  }

  @Override
  public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int width = MeasureSpec.getSize(widthMeasureSpec);
    int height = MeasureSpec.getSize(heightMeasureSpec);
    // A zero width or height skips all padding work and keeps the previous padding.
    if (width > 0 && height > 0) {
      getLocationInWindow(windowLocation);
      lastWindowX = windowLocation[0];
      lastWindowY = windowLocation[1];
      List<InsetRect> unsafe = new ArrayList<>();
      WindowInsets insets = lastInsets;
      int safeLeft = 0;
      int safeTop = 0;
      int safeRight = width;
      int safeBottom = height;
      if (insets != null) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
          // The safe rectangle is the view minus the bar insets: for example, width 1080 with top
          // 80 and right 0 gives safeTop 80 and safeRight 1080.
          Insets system = insets.getInsets(WindowInsets.Type.systemBars());
          safeLeft = system.left;
          safeTop = system.top;
          safeRight = width - system.right;
          safeBottom = height - system.bottom;
        } else {
          safeLeft = insets.getSystemWindowInsetLeft();
          safeTop = insets.getSystemWindowInsetTop();
          safeRight = width - insets.getSystemWindowInsetRight();
          safeBottom = height - insets.getSystemWindowInsetBottom();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
          DisplayCutout cutout = insets.getDisplayCutout();
          if (cutout != null) {
            for (Rect rect : cutout.getBoundingRects()) {
              // Each cutout rectangle is shifted by the view's window location into view
              // coordinates.
              unsafe.add(new InsetRect(
                  rect.left - windowLocation[0],
                  rect.top - windowLocation[1],
                  rect.right - windowLocation[0],
                  rect.bottom - windowLocation[1]));
            }
          }
        }
      }

      // Clamping keeps every edge inside the view and keeps safeRight at or above safeLeft, and
      // safeBottom at or above safeTop, so the rectangle never has a negative size.
      safeLeft = Math.max(0, Math.min(width, safeLeft));
      safeTop = Math.max(0, Math.min(height, safeTop));
      safeRight = Math.max(safeLeft, Math.min(width, safeRight));
      safeBottom = Math.max(safeTop, Math.min(height, safeBottom));
      InsetRect bestRect = new InsetRect(safeLeft, safeTop, safeRight, safeBottom);

      // Some Samsung models report no cutout at all. When the panel matches
      // the expected aspect ratio, reserve a fixed band at its bottom.
      String manufacturer = Build.MANUFACTURER;
      String model = Build.MODEL;
      List<InsetRect> effectiveUnsafe = new ArrayList<>();
      for (InsetRect rect : unsafe) {
        // Screen coordinates are exclusive on right/bottom, so every retained
        // rectangle contains at least one real physical pixel.
        InsetRect clipped = new InsetRect(
            Math.max(0, rect.left),
            Math.max(0, rect.top),
            Math.min(width, rect.right),
            Math.min(height, rect.bottom));
        // Rectangles that lie entirely outside the view clip to zero area and are dropped.
        if (clipped.area() > 0) effectiveUnsafe.add(clipped);
      }
      // The fallback checks unsafe rather than effectiveUnsafe, so it runs only when no cutout
      // rectangles were reported at all. For example, 1000x1100 gives an aspect of 0.909, about
      // 0.5% from the target, so a band from floor(1100*0.8006)=880 down to 1100 is added.
      if (unsafe.isEmpty()
          && "samsung".equalsIgnoreCase(manufacturer)
          && model != null
          && width > 0
          && height > width) {
        String normalized = model.toUpperCase(Locale.ROOT);
        if (normalized.startsWith("SM-F766") || normalized.startsWith("SM-F776")) {
          double aspect = width / (double) height;
          double targetAspect = 0.9045801526717557;
          if (Math.abs(aspect - targetAspect) / targetAspect <= 0.03d) {
            int blackBarTop = (int) Math.floor(height * 0.8005725190839694);
            effectiveUnsafe.add(new InsetRect(0, blackBarTop, width, height));
          }
        }
      }

      if (!effectiveUnsafe.isEmpty()) {
        // Choose a maximal empty interior rectangle by testing the usual
        // candidates formed from the safe edges and every unsafe edge.
        List<Integer> lefts = new ArrayList<>();
        List<Integer> tops = new ArrayList<>();
        List<Integer> rights = new ArrayList<>();
        List<Integer> bottoms = new ArrayList<>();
        lefts.add(bestRect.left);
        tops.add(bestRect.top);
        rights.add(bestRect.right);
        bottoms.add(bestRect.bottom);
        for (InsetRect rect : effectiveUnsafe) {
          lefts.add(rect.right);
          tops.add(rect.bottom);
          rights.add(rect.left);
          bottoms.add(rect.top);
        }
        InsetRect best = null;
        for (int left : lefts) {
          for (int top : tops) {
            for (int right : rights) {
              for (int bottom : bottoms) {
                InsetRect candidate = new InsetRect(
                    Math.max(safeLeft, left),
                    Math.max(safeTop, top),
                    Math.min(safeRight, right),
                    Math.min(safeBottom, bottom));
                // Each candidate is first clamped into the safe rectangle, and empty candidates
                // are skipped.
                if (candidate.area() == 0) continue;
                boolean overlapsUnsafe = false;
                for (InsetRect rect : effectiveUnsafe) {
                  if (candidate.left < rect.right && candidate.right > rect.left
                      && candidate.top < rect.bottom && candidate.bottom > rect.top) {
                    overlapsUnsafe = true;
                    break;
                  }
                }
                // The strict greater-than keeps the first candidate found when two have equal
                // area.
                if (!overlapsUnsafe && (best == null || candidate.area() > best.area())) best = candidate;
              }
            }
          }
        }
        // When no candidate is free, fall back to an empty rectangle at the
        // safe origin.
        bestRect = best != null ? best : new InsetRect(safeLeft, safeTop, safeLeft, safeTop);
      }

      // Padding is the distance from each view edge to the chosen rectangle; an empty fallback
      // rectangle leaves no room for content.
      int paddingTop = bestRect.top;
      int paddingLeft = bestRect.left;
      int paddingBottom = height - bestRect.bottom;
      int paddingRight = width - bestRect.right;
      // setPadding requests a new layout, so it is called only when a value changes, which avoids
      // repeated measure passes.
      if (getPaddingLeft() != paddingLeft || getPaddingTop() != paddingTop
          || getPaddingRight() != paddingRight || getPaddingBottom() != paddingBottom) {
        setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
      }
    }
    // Children are measured inside the padding that was just set.
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

  @Override
  public final void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
    super.onSizeChanged(width, height, oldWidth, oldHeight);
    // Ask for the insets again whenever the size changes.
    requestApplyInsets();
  }
}
