/*
 * Parses a CSS colour string from the plugin call into an opaque ARGB int, then paints
 * MainActivity's backdropView on the UI thread. The string is matched first as hex by
 * ColorPatterns.hexColor, then as rgb form by ColorPatterns.rgbColor. Any string that does not
 * yield an opaque colour ends the method before the view is touched.
 */
package app.valdelor.ios;

import annotation.PluginInfo;

import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;

import java.util.regex.Matcher;

import support.ColorPatterns;

/** Fills the window behind the web view with a solid CSS colour. */
@PluginInfo(name = "HexBackdrop")
public class HexBackdropPlugin extends Plugin {

    @PluginMethod
    public void setColor(PluginCall call) {
        String value = call.getString("color", null);
        Integer color = null;
        if (value != null) {
            String trimmed = value.trim();
            Matcher hex = ColorPatterns.hexColor.matcher(trimmed);
            if (hex.matches()) {
                // The alpha byte is ORed in, so group "336699" becomes 0xFF336699.
                color = Integer.parseInt(hex.group(1), 16) | 0xff000000;
            } else {
                Matcher rgb = ColorPatterns.rgbColor.matcher(trimmed);
                if (rgb.matches()) {
                    int red = Integer.parseInt(rgb.group(1));
                    int green = Integer.parseInt(rgb.group(2));
                    int blue = Integer.parseInt(rgb.group(3));
                    // Components are only range-checked upward, so a value such as 256 leaves
                    // color null.
                    if (red <= 255 && green <= 255 && blue <= 255) {
                        String alpha = rgb.group(4);
                        // Only fully opaque colours count as solid.
                        if (alpha == null || alpha.equals("1") || alpha.equals("1.0") || alpha.equals("100%")) {
                            // Shifts pack the channels, so groups 10, 20 and 30 give 0xFF0A141E.
                            color = red << 16 | 0xff000000 | green << 8 | blue;
                        }
                    }
                }
            }
        }
        if (color == null) {
            call.g("Not a solid color", null, null);
            return;
        }
        if (getActivity() instanceof MainActivity) {
            MainActivity activity = (MainActivity) getActivity();
            // color is reassigned above, so the lambda needs this copy to capture.
            Integer fill = color;
            activity.runOnUiThread(() -> {
                if (activity.backdropView != null) activity.backdropView.setBackgroundColor(fill);
            });
        }
        call.h();
    }
}
