/*
 * Reads a Parcelable stored under a key in a Bundle and returns whatever Bundle.getParcelable
 * gives.
 */
package bundles;

import android.os.Bundle;
import android.os.Parcelable;

public abstract class BundleReader {
    public static Parcelable readParcelable(String key, Bundle bundle) {
        return bundle.getParcelable(key);
    }
}
