/*
 * Holds a code and a description as a Parcelable value. The description doubles as its display
 * text. writeToParcel writes code then description, and CREATOR reads them back in that same order
 * into the constructor's parameters.
 */
package it.htg.htghub.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Anl implements Parcelable {

    private String code;
    private String description;

    public Anl(String code, String description) {
        this.description = description;
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Returns only the description, so any string conversion shows it and not the code.
     */
    @Override
    public String toString() {
        return description;
    }


    public static final Parcelable.Creator<Anl> CREATOR = new Parcelable.Creator<Anl>() {
        public Anl createFromParcel(Parcel in) {
            return new Anl(in.readString(), in.readString());
        }

        public Anl[] newArray(int size) {
            return new Anl[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.code);
        parcel.writeString(description);
    }
}
