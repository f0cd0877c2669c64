/*
 * Posted task whose mode picks the action. In mode 9 it clears CutoutInsetLayout's pending flag
 * and asks for a new layout; every other mode does nothing.
 */
package support;

// A posted follow-up; mode 9 is CutoutInsetLayout's layout pass after its window origin moved.
public final class RelayoutRunnable implements Runnable {
  public final int mode;
  public final Object target;

  public RelayoutRunnable(int mode, Object target) {
    this.mode = mode;
    this.target = target;
  }

  @Override
  public final void run() {
    switch (mode) {
      case 9: {
        CutoutInsetLayout layout = (CutoutInsetLayout) target;
        // Cleared first, so the pass that follows may queue the next follow-up.
        layout.relayoutPending = false;
        layout.requestLayout();
        break;
      }
    }
  }
}
