/*
 * Shared counter and timestamp buffer that MainActivity holds in a static field. The tests reset
 * count to zero before each run so that earlier deaths do not carry over.
 */
package shared;

// State that outlives one MainActivity: the renderer deaths of the sliding 30 s window.
public final class ActivityStatics {
  public int count;
  /** Death times (elapsedRealtime), the first count of them in use. */
  public long[] timestamps;

  /** slots is the room for death times (at least the window's three); the flag is not used. */
  public ActivityStatics(int slots, boolean unused) {
    timestamps = new long[slots];
  }
}
