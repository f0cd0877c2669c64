package support;

import java.util.regex.Pattern;

// The CSS colour forms that HexBackdropPlugin accepts, matched against the trimmed value.
public abstract class ColorPatterns {
  /** '#' and six hex digits, captured as group 1. */
  public static final Pattern hexColor = Pattern.compile("#([0-9a-fA-F]{6})");
  /** rgb() or rgba(): three runs of digits (groups 1-3) and an optional alpha (group 4). */
  public static final Pattern rgbColor = Pattern.compile(
      "rgba?\\(\\s*(\\d+)\\s*,\\s*(\\d+)\\s*,\\s*(\\d+)\\s*(?:,\\s*(\\d*\\.?\\d+%?)\\s*)?\\)");
}
