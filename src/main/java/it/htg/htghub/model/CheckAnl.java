/*
 * Pairs an id with a code and counts the record as successful when the id equals the literal "SI";
 * the code serves as its string form. Parceling writes id then code, and CREATOR passes the two
 * reads to the constructor in that order, so both sides must change together.
 */
package it.htg.htghub.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CheckAnl implements Parcelable {

    private String id;
    private String code;
    private static final String CheckAnl_OK = "SI";

    public CheckAnl(String id, String code) {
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
     * The constant is on the left, so a null id yields false instead of throwing; case matters, so
     * "si" is also false.
     */
    public boolean isOk() {
        if (CheckAnl_OK.equals(id)) {
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        return code;
    }


    public static final Parcelable.Creator<CheckAnl> CREATOR = new Parcelable.Creator<CheckAnl>() {
        public CheckAnl createFromParcel(Parcel in) {
            return new CheckAnl(in.readString(), in.readString());
        }

        public CheckAnl[] newArray(int size) {
            return new CheckAnl[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.id);
        parcel.writeString(this.code);
    }
}
