/*
 * Carries an id, a code and an istante string, with a success test stricter than a plain id match.
 * writeToParcel emits id, code and istante in that order, and CREATOR reads three strings into the
 * constructor in the same order.
 */
package it.htg.htghub.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CheckOpe implements Parcelable {

    private String id;
    private String code;
    private String istante;
    private static final String CheckOpe_OK = "SI";

    public CheckOpe(String id, String code, String istante) {
        this.id = id;
        this.code = code;
        this.istante = istante;
    }

    public String getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getIstante() {
        return istante;
    }

    /**
     * True only when id is exactly "SI" and code is non-null; for example, id "SI" with a null
     * code returns false, while an empty code still passes.
     */
    public boolean isOk() {
        return (CheckOpe_OK.equals(id) && code != null);
    }

    public static final Parcelable.Creator<CheckOpe> CREATOR = new Parcelable.Creator<CheckOpe>() {
        public CheckOpe createFromParcel(Parcel in) {
            return new CheckOpe(in.readString(), in.readString(), in.readString());
        }

        public CheckOpe[] newArray(int size) {
            return new CheckOpe[size];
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
        parcel.writeString(this.istante);
    }
}
