package it.htg.htghub.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Pmix association result: id (E_101 outcome flag), code (E_102) and description (E_103).
 */
public class InsPmix implements Parcelable {

    private String id;
    private String code;
    private String description;

    public InsPmix(String id, String code, String description) {
        this.id = id;
        this.code = code;
        this.description = description;
    }

    public String getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }


    /**
     * Reads the fields in constructor order, the same order writeToParcel writes them.
     */
    public static final Parcelable.Creator<InsPmix> CREATOR = new Parcelable.Creator<InsPmix>() {
        public InsPmix createFromParcel(Parcel in) {
            return new InsPmix(in.readString(), in.readString(), in.readString());
        }

        public InsPmix[] newArray(int size) {
            return new InsPmix[size];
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
        parcel.writeString(this.description);
    }
}
