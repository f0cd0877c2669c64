/*
 * Posted task whose mode decides how first and second are cast. In mode 1, first is a
 * SplashViewHost passed to second, a SplashExitListener. In mode 5, first is a listener whose
 * target is a DelayedTask. Every other mode does nothing.
 */
package splashscreen;

import splashview.SplashViewHost;
import startup.DelayedTask;
import startup.SplashExitListener;

// Splash runnables: mode 1 hands the splash host to the exit listener; mode 5 ends the launch
// hold of a mode-2 SplashPreDrawListener.
public final class SplashRunnable implements Runnable {
  public final Object first;
  public final Object second;
  public final int mode;

  public SplashRunnable(Object first, Object second, int mode) {
    this.first = first;
    this.second = second;
    this.mode = mode;
  }

  @Override
  public final void run() {
    switch (mode) {
      case 1:
        ((SplashExitListener) second).onSplashScreenExit((SplashViewHost) first);
        break;
      case 5: {
        SplashPreDrawListener listener = (SplashPreDrawListener) first;
        DelayedTask task = (DelayedTask) listener.target;
        // The hold's condition clears, and the listener leaves so that frames draw again.
        task.cancelled = true;
        // The listener is removed from the observer of the same content view that
        // DelayedTask.start registered it on.
        task.context.findViewById(android.R.id.content).getViewTreeObserver()
            .removeOnPreDrawListener(listener);
        break;
      }
    }
  }
}
