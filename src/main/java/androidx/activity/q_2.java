/*
 * Keeps the activity-result registry's state in three stores keyed alike: registered callbacks,
 * parsed results, and raw results in a Bundle that wait for delivery. e(key) clears the key from
 * all three together, so no store keeps a stale entry for it.
 */
package androidx.activity;

import android.os.Bundle;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import savedstate.CallbackEntry;

// The activity-result registry that SavedStateRestorer observes for.
public final class q_2 {
  /** The registered callbacks by key. */
  public final Map<String, CallbackEntry> e = new HashMap<>();
  /** Results already parsed, by key. */
  public final LinkedHashMap<String, Object> f = new LinkedHashMap<>();
  /** Results waiting since the last saved state, as PendingResult by key. */
  public final Bundle g = new Bundle();

  /** Unregisters key: its entry and any result waiting under it go. */
  public final void e(String key) {
    e.remove(key);
    f.remove(key);
    g.remove(key);
  }
}
