package it.htg.htghub.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Table lookup row: code (E_1) and its description (E_2).
 */
public class CheckTable implements Parcelable {

    private String code;
    private String descrizione;

    public CheckTable(String code, String descrizione) {
        this.code = code;
        this.descrizione = descrizione;
    }

    public String getCode() {
        return code;
    }

    public String getDescrizione() {
        return descrizione;
    }


    /**
     * Reads the fields in constructor order, the same order writeToParcel writes them.
     */
    public static final Parcelable.Creator<CheckTable> CREATOR = new Parcelable.Creator<CheckTable>() {
        public CheckTable createFromParcel(Parcel in) {
            return new CheckTable(in.readString(), in.readString());
        }

        public CheckTable[] newArray(int size) {
            return new CheckTable[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.code);
        parcel.writeString(this.descrizione);
    }
}
