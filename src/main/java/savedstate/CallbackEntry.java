/*
 * Immutable pair that the registry stores under each key, so a result parsed by the contract can
 * be handed to its callback.
 */
package savedstate;

import compat.ResultContract;

// A registered result callback with the contract that parses its results.
public final class CallbackEntry {
    public final ResultCallback callback;
    public final ResultContract contract;

    public CallbackEntry(ResultCallback callback, ResultContract contract) {
        this.callback = callback;
        this.contract = contract;
    }
}
