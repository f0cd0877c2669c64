/*
 * Checks the launch splash on Robolectric's paused main looper, whose clock moves only through
 * idle. MainActivity must refuse pre-draws until its hold ends, and a SplashPreDrawListener must
 * post its DelayedTask only once, however many frames ask. The other tests drive SplashController
 * on plain activities that carry the launch theme. They cover the view it adds on top of the decor
 * view, that view's background and circular icon, and the exit that runs once the view is laid out
 * in an attached window and the hold is over.
 */
package splashscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import app.valdelor.ios.MainActivity;
import app.valdelor.ios.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import splashview.SplashViewHost;
import startup.DelaySpec;
import startup.DelayedTask;

/** The launch splash: the hold of the first frame, and the splash view below API 31. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

  static void idle(int millis) {
    // Runs, in order, every main-looper task that falls due within the next millis.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
  }

  @Test
  public void launchHoldsTheFirstFramesForTheDelay() {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    assertEquals(R.style.AppTheme, activity.getThemeResId());
    ViewTreeObserver content = activity.findViewById(android.R.id.content).getViewTreeObserver();
    // dispatchOnPreDraw answers true while a listener refuses the frame.
    assertTrue(content.dispatchOnPreDraw());
    assertTrue(content.dispatchOnPreDraw());
    // Once the hold's time has passed, the listener lets the frame draw.
    idle(MainActivity.LAUNCH_HOLD_MILLIS);
    assertFalse(content.dispatchOnPreDraw());
  }

  @Test
  public void theDelayIsPostedOnceHoweverManyFramesAsk() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    DelayedTask task = new DelayedTask(activity);
    SplashPreDrawListener hold = new SplashPreDrawListener(task, new DelaySpec(100));
    // false holds the frame, and this first call schedules the end of the delay.
    assertFalse(hold.onPreDraw());
    Duration end = shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime();
    idle(60);
    assertFalse(hold.onPreDraw());
    // The second frame posted nothing, since the last scheduled time is unchanged.
    assertEquals(end, shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime());
    assertTrue(task.shouldKeepOnScreen());
    idle(40);
    // 60 + 40 = 100 ms, the delay given, so the splash may now go.
    assertFalse(task.shouldKeepOnScreen());
  }

  /**
   * The hosts handed to the exit callback; JUnit builds a new test instance for each test, so the
   * list starts empty each time.
   */
  List<SplashViewHost> exits = new ArrayList<>();

  /** An activity with the launch theme, as the app declares it, created but not yet shown. */
  static ActivityController<Activity> launchThemed() {
    ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class);
    // The theme must be set before create, which builds the window from it.
    controller.get().setTheme(R.style.AppTheme_Launch);
    return controller.create();
  }

  SplashController splash(Activity activity) {
    SplashController splash = new SplashController(activity);
    // Reads the theme attributes into fields that a test may overwrite before show.
    splash.readThemeAttributes();
    return splash;
  }

  View show(SplashController splash) {
    splash.applySplash(host -> {
      exits.add(host);
      // The host is recorded, then removed, so the splash view leaves the decor view.
      host.remove();
    });
    ViewGroup decor = (ViewGroup) ((Activity) splash.activity).getWindow().getDecorView();
    // The view that applySplash added is the decor view's last child.
    return decor.getChildAt(decor.getChildCount() - 1);
  }

  @Test
  public void splashViewShowsTheThemeAndLeavesOnceLaidOut() {
    Activity activity = launchThemed().start().resume().visible().get();
    SplashController splash = splash(activity);
    assertEquals(R.style.AppTheme, activity.getThemeResId());
    View view = show(splash);
    assertEquals(0xff1b2a4a, ((ColorDrawable) view.getBackground()).getColor());
    ImageView icon = view.findViewById(R.id.splashscreen_icon_view);
    CircularDrawable circle = (CircularDrawable) icon.getDrawable();
    assertNotNull(circle.drawable);
    // Two thirds of the 288 dp icon size.
    RectF clip = new RectF();
    circle.clipPath.computeBounds(clip, true);
    // 192 across and centred on the origin, at Robolectric's default density of one pixel per dp.
    assertEquals(new RectF(-96, -96, 96, 96), clip);
    assertNull(icon.getBackground());

    idle(0);
    // The first idle runs what is already due; the next 20 ms let the exit run after layout.
    idle(20);
    assertEquals(1, exits.size());
    assertNull(view.getParent());
  }

  @Test
  public void backgroundPrecedenceAndTheIconBackground() {
    Activity activity = launchThemed().start().resume().visible().get();
    SplashController splash = splash(activity);
    // A resource id of 0 counts as none, so the color is used.
    splash.backgroundRes = 0;
    splash.backgroundColor = 0xff00ff00;
    splash.iconWithBackground = true;
    View view = show(splash);
    assertEquals(0xff00ff00, ((ColorDrawable) view.getBackground()).getColor());
    ImageView icon = view.findViewById(R.id.splashscreen_icon_view);
    RectF clip = new RectF();
    CircularDrawable background = (CircularDrawable) icon.getBackground();
    background.clipPath.computeBounds(clip, true);
    // With its own background, the icon's clip is 160 across, against 192 without one.
    assertEquals(new RectF(-80, -80, 80, 80), clip);

    splash.backgroundRes = null;
    splash.backgroundColor = null;
    view = show(splash);
    // With neither set, the splash view shares the decor view's Drawable object itself.
    assertSame(activity.getWindow().getDecorView().getBackground(), view.getBackground());
  }

  @Test
  public void exitWaitsForAttachmentAndForTheHoldOnce() {
    ActivityController<Activity> controller = launchThemed();
    SplashController splash = splash(controller.get());
    // An array, so the lambda reads the value the test changes later.
    boolean[] hold = {true};
    splash.awaitFirstDraw(() -> hold[0]);
    View view = show(splash);
    // A layout before the window is attached is ignored.
    view.layout(0, 0, 10, 10);
    idle(20);
    // Nothing exits, because the window was not attached at that layout.
    assertTrue(exits.isEmpty());

    // Laid out while held: the exit waits for the hold.
    controller.start().resume().visible();
    idle(20);
    // The view is laid out in an attached window, but the hold still refuses, so there is no exit.
    assertTrue(exits.isEmpty());
    hold[0] = false;
    ViewTreeObserver content = controller.get().findViewById(android.R.id.content).getViewTreeObserver();
    // Once released, the hold lets the frame through; the second pre-draw must not start another
    // exit.
    assertFalse(content.dispatchOnPreDraw());
    content.dispatchOnPreDraw();
    idle(20);
    assertEquals(1, exits.size());
  }
}
