package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The body of a POST handed to the browser window in its intent. The window fetches every page
 * with GET and reads no body, so a PostData carries nothing across the parcel.
 */
public final class PostData implements Parcelable {
    public static final Parcelable.Creator<PostData> CREATOR = new Parcelable.Creator<PostData>() {
        public PostData createFromParcel(Parcel in) {
            return new PostData();
        }

        public PostData[] newArray(int size) {
            return new PostData[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
    }
}
