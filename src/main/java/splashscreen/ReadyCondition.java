/*
 * Implementations return true to keep the splash up and false to let it go.
 */
package splashscreen;

// Asked before each frame while the splash holds the first draw.
public interface ReadyCondition {
    boolean shouldKeepOnScreen();
}
