/*
 * Holds the hold length in milliseconds as a nullable Integer.
 */
package startup;

// How long the launch hold lasts.
public final class DelaySpec {
    public final Integer delayMillis;

    public DelaySpec(Integer delayMillis) {
        this.delayMillis = delayMillis;
    }
}
