package it.htg.htghub.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Sede/collo check result: id (E_101 outcome flag) and code (E_102).
 */
public class SedColIst implements Parcelable {

    private String id;
    private String code;

    public SedColIst(String id, String code) {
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
     * Reads the fields in constructor order, the same order writeToParcel writes them.
     */
    public static final Parcelable.Creator<SedColIst> CREATOR = new Parcelable.Creator<SedColIst>() {
        public SedColIst createFromParcel(Parcel in) {
            return new SedColIst(in.readString(), in.readString());
        }

        public SedColIst[] newArray(int size) {
            return new SedColIst[size];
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
