/*
 * Receives the value that a result contract produced for a registered key.
 */
package savedstate;

public interface ResultCallback {
    void onResult(Object result);
}
