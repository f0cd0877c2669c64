/*
 * Posted task that carries a result code and its data to the profile writer's diagnostics. The
 * mode picks the action, and only mode 2 does anything. It casts the writer's backgroundRes to
 * ProfileDiagnostics and throws ClassCastException if that field holds another type.
 */
package splashscreen;

import java.io.Serializable;

import profiles.ProfileDiagnostics;

// Runs on the profile writer's executor; mode 2 hands a result to the writer's diagnostics.
public final class DiagnosticsRunnable implements Runnable {
  public final SplashController writer;
  public final int what;
  public final Serializable data;
  public final int mode;

  public DiagnosticsRunnable(SplashController writer, int what, Serializable data, int mode) {
    this.writer = writer;
    this.what = what;
    this.data = data;
    this.mode = mode;
  }

  @Override
  public final void run() {
    switch (mode) {
      case 2:
        // The first SplashController constructor keeps the diagnostics in backgroundRes.
        ((ProfileDiagnostics) writer.backgroundRes).onResultReceived(what, data);
        break;
    }
  }
}
