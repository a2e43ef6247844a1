package it.htg.htghub.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Door entry/exit check (WSCHKENTUSC) result: id holds the outcome flag, code the result code or the server's message.
 */
public class ENTUSC implements Parcelable {

    private String id;
    private String code;
    private static final String ENTUSC_OK = "SI";

    public ENTUSC(String id, String code) {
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
        return ENTUSC_OK.equals(id);
    }


    /**
     * The read order id, code must match writeToParcel.
     */
    public static final Parcelable.Creator<ENTUSC> CREATOR = new Parcelable.Creator<ENTUSC>() {
        public ENTUSC createFromParcel(Parcel in) {
            return new ENTUSC(in.readString(), in.readString());
        }

        public ENTUSC[] newArray(int size) {
            return new ENTUSC[size];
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
