/*
 * Callback interface with two events: a compressed-asset notice and a numbered result that carries
 * serializable data.
 */
package profiles;

import java.io.Serializable;

// Told by the profile writer what happened; the installer that starts the writer gives it.
public interface ProfileDiagnostics {
    void onCompressedAsset();

    void onResultReceived(int what, Serializable data);
}
