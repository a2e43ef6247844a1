/*
 * Holds an id and a code, reports success when the id is the literal "SI", and uses the code as
 * its string form. writeToParcel emits id then code, which is the order CREATOR consumes when
 * rebuilding the object.
 */
package it.htg.htghub.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CheckOpeMag implements Parcelable {

    private String id;
    private String code;
    private static final String  CheckOpeMag_OK = "SI";

    public CheckOpeMag(String id, String code) {
        this.id = id;
        this.code = code;
    }

    public String getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    /**
     * The constant-first equals makes a null id return false rather than throw; unlike CheckOpe, a
     * null code does not affect the result.
     */
    public boolean isOk() {
        if (CheckOpeMag_OK.equals(id)) {
            return true;
        }
        return false;
    }

    public static final Parcelable.Creator<CheckOpeMag> CREATOR = new Parcelable.Creator<CheckOpeMag>() {
        public CheckOpeMag createFromParcel(Parcel in) {
            return new CheckOpeMag(in.readString(), in.readString());
        }

        public CheckOpeMag[] newArray(int size) {
            return new CheckOpeMag[size];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.id);
        parcel.writeString(this.code);
    }

    @Override
    public String toString() {
        return code;
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
