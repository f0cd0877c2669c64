/*
 * Static one-line wrappers around API 30 window and insets calls, so callers reach them only
 * behind an SDK check; MainActivity checks Build.VERSION_CODES.R before calling
 * disableFitSystemWindows.
 */
package splashscreen;

import android.graphics.Insets;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;

// API 30+ window, insets and system bar appearance calls.
public abstract class WindowInsetsHelper {

    /**
     * Insets.NONE zeroes the given types, and the same builder is returned for chaining.
     */
    public static WindowInsets.Builder setInsets(WindowInsets.Builder builder, int type) {
        return builder.setInsets(type, Insets.NONE);
    }

    public static void disableFitSystemWindows(Window window) {
        window.setDecorFitsSystemWindows(false);
    }

    public static void applyInsets(WindowInsets.Builder builder, int type, Insets insets) {
        builder.setInsets(type, insets);
    }

    /**
     * Works as setInsets does, but sets the value reported whether or not the bars are visible.
     */
    public static WindowInsets.Builder setInsetsIgnoringVisibility(WindowInsets.Builder builder, int type) {
        return builder.setInsetsIgnoringVisibility(type, Insets.NONE);
    }

    /**
     * Value and mask are the same flag, so only the light-status bit changes.
     */
    public static void setLightStatusBars(WindowInsetsController controller) {
        controller.setSystemBarsAppearance(
                WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS,
                WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
    }

    /**
     * A value of 0 with this mask clears only the light-status bit; the next two methods do the
     * same for the navigation bars.
     */
    public static void clearLightStatusBars(WindowInsetsController controller) {
        controller.setSystemBarsAppearance(
                0, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
    }

    public static void setLightNavigationBars(WindowInsetsController controller) {
        controller.setSystemBarsAppearance(
                WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS,
                WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
    }

    public static void clearLightNavigationBars(WindowInsetsController controller) {
        controller.setSystemBarsAppearance(
                0, WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
    }

    /**
     * The mask covers both light flags: appearance 0 clears both, while
     * APPEARANCE_LIGHT_STATUS_BARS alone sets the light status bar and clears the light navigation
     * bar.
     */
    public static void setSystemBarsAppearance(WindowInsetsController controller, int appearance) {
        controller.setSystemBarsAppearance(
                appearance,
                WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS |
                WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
    }
}
