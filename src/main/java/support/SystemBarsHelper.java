/*
 * Static wrappers around WindowInsetsController: one lets hidden bars reappear briefly on swipe,
 * one hides all system bars, and one hides only the status bar.
 */
package support;

import android.view.WindowInsets;
import android.view.WindowInsetsController;

// Helpers for WindowInsetsController calls (API 30+).
public abstract class SystemBarsHelper {

  public static void setTransientBarsBySwipe(WindowInsetsController controller) {
    controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
  }

  public static void hideBars(WindowInsetsController controller) {
    controller.hide(WindowInsets.Type.systemBars());
  }

  public static void hideStatusBar(WindowInsetsController controller) {
    controller.hide(WindowInsets.Type.statusBars());
  }
}
