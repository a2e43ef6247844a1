package it.htg.htghub.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Line closing (CMDBRDDST) result: id holds the outcome flag, code the result code or the server's message.
 */
public class BRDDST implements Parcelable {

    private String id;
    private String code;
    private static final String BRDDST_OK = "SI";

    public BRDDST(String id, String code) {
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
        return BRDDST_OK.equals(id);
    }


    /**
     * The read order id, code must match writeToParcel.
     */
    public static final Parcelable.Creator<BRDDST> CREATOR = new Parcelable.Creator<BRDDST>() {
        public BRDDST createFromParcel(Parcel in) {
            return new BRDDST(in.readString(), in.readString());
        }

        public BRDDST[] newArray(int size) {
            return new BRDDST[size];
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
