/*
 * Always answers false, so asking it never keeps the splash on screen.
 */
package splashscreen;

// Keeps nothing on screen.
public final class DefaultReadyCondition implements ReadyCondition {
    @Override
    public final boolean shouldKeepOnScreen() {
        return false;
    }
}
