package it.htg.htghub.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Line arrival (CMDBRDARR) result: id holds the outcome flag, code the result code or the server's message.
 */
public class BRDARR implements Parcelable {

    private String id;
    private String code;
    private static final String BRDARR_OK = "SI";

    public BRDARR(String id, String code) {
        this.id = id;
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * True only when id is exactly "SI"; a null id gives false.
     */
    public boolean isOk() {
        return BRDARR_OK.equals(id);
    }


    /**
     * The read order id, code must match writeToParcel.
     */
    public static final Parcelable.Creator<BRDARR> CREATOR = new Parcelable.Creator<BRDARR>() {
        public BRDARR createFromParcel(Parcel in) {
            return new BRDARR(in.readString(), in.readString());
        }

        public BRDARR[] newArray(int size) {
            return new BRDARR[size];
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
