package support;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class PreferenceUtils {
  // Preference keys that are kept when filtering a stored map.
  public static final List<String> PREF_KEYS = Collections.unmodifiableList(
      Arrays.asList("hexsweeper-sphere-best-v1", "hexsweeper-sphere-theme-v6", "hexsweeper-sphere-size-v2", "hexsweeper-sphere-invert-v6", "hexsweeper-effects-v1", "hexsweeper-sphere-countstyle-v1"));

  // Accepts only the known preference keys, and only when the value is a
  // non-empty string of at most 8192 characters.
  public static LinkedHashMap<String, String> filterPrefs(Map<?, ?> prefs) {
    LinkedHashMap<String, String> result = new LinkedHashMap<>();
    if (prefs == null) return result;
    for (String key : PREF_KEYS) {
      // Keys that are absent, map to null or map to a non-String value are skipped.
      Object value = prefs.get(key);
      if (value instanceof String) {
        String strVal = (String) value;
        if (!strVal.isEmpty() && strVal.length() <= 8192) result.put(key, strVal);
      }
    }
    return result;
  }

  public static String toJsonString(String value) {
    StringBuilder sb = new StringBuilder();
    sb.append('"');
    for (int i = 0; i < value.length(); i++) {
      char ch = value.charAt(i);
      switch (ch) {
        case '"':
        case '\\':
          sb.append('\\').append(ch);
          break;
        default:
          if (ch < 0x20 || ch == '<' || ch == '>' || ch == '&'
              || ch == '\u2028' || ch == '\u2029' || ch > 0x7e) {
            sb.append(String.format("\\u%04x", (int) ch));
          } else {
            sb.append(ch);
          }
          break;
      }
    }
    sb.append('"');
    return sb.toString();
  }
}
