/*
 * Parcels no data. writeToParcel writes nothing, and createFromParcel reads nothing and returns a
 * fresh instance, so writing and reading stay in step. describeContents returns 0 because no file
 * descriptors are carried.
 */
package state;

import android.os.Parcel;
import android.os.Parcelable;

/** A picker's saved state; it carries no fields of its own. */
public class SavedState implements Parcelable {
    public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
        @Override
        public SavedState createFromParcel(Parcel source) {
            return new SavedState();
        }

        @Override
        public SavedState[] newArray(int size) {
            return new SavedState[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
