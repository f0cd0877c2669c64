/*
 * Parcelable holder of a result code and its Intent, which lets a result sit in a Bundle across
 * saved state. writeToParcel writes the int and then the Intent, and CREATOR reads them back in
 * that same order.
 */
package savedstate;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

// An activity result not yet delivered, kept in saved state.
public final class PendingResult implements Parcelable {
    public final int resultCode;
    public final Intent data;

    public PendingResult(int resultCode, Intent data) {
        this.resultCode = resultCode;
        this.data = data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(resultCode);
        dest.writeParcelable(data, flags);
    }

    public static final Creator<PendingResult> CREATOR = new Creator<PendingResult>() {
        @Override
        public PendingResult createFromParcel(Parcel in) {
            // The Intent class loader is passed so the nested Parcelable can be rebuilt; this read
            // order must match writeToParcel.
            return new PendingResult(in.readInt(), in.readParcelable(Intent.class.getClassLoader()));
        }

        @Override
        public PendingResult[] newArray(int size) {
            return new PendingResult[size];
        }
    };
}
