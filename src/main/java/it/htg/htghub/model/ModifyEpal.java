/*
 * Holds an id and four conferma strings, each fixed at construction, and reports success when the
 * id equals the literal "SI". The numbered confermaAggiornamento values are separate fields rather
 * than an array, so each has its own getter and its own parcel slot. writeToParcel and CREATOR
 * follow constructor order for all five values, so a new field must be added to all three places.
 */
package it.htg.htghub.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ModifyEpal implements Parcelable {

    private String id;
    private String confermaOperazione;
    private String confermaAggiornamento_1;
    private String confermaAggiornamento_2;
    private String confermaAggiornamento_3;


    private static final String ModifyEpal_OK = "SI";

    public ModifyEpal(String id, String confermaOperazione, String confermaAggiornamento_1,
                      String confermaAggiornamento_2, String confermaAggiornamento_3) {

        this.id = id;
        this.confermaOperazione = confermaOperazione;
        this.confermaAggiornamento_1 = confermaAggiornamento_1;
        this.confermaAggiornamento_2 = confermaAggiornamento_2;
        this.confermaAggiornamento_3 = confermaAggiornamento_3;

    }

    public String getId() {
        return id;
    }

    public String getConfermaOperazione() {
        return confermaOperazione;
    }

    public String getConfermaAggiornamento_1() {
        return confermaAggiornamento_1;
    }

    public String getConfermaAggiornamento_2() {
        return confermaAggiornamento_2;
    }

    public String getConfermaAggiornamento_3() {
        return confermaAggiornamento_3;
    }

    /**
     * Only the id decides the result; confermaOperazione and the confermaAggiornamento values are
     * not checked, so they may be null or hold anything while isOk is true. A null id returns
     * false.
     */
    public boolean isOk() {
        if (ModifyEpal_OK.equals(id)) {
            return true;
        }
        return false;
    }

    public static final Parcelable.Creator<ModifyEpal> CREATOR = new Parcelable.Creator<ModifyEpal>() {
        public ModifyEpal createFromParcel(Parcel in) {
            // The five reads match the five writes by position; a mismatch would put strings into
            // the wrong fields without any error.
            return new ModifyEpal(in.readString(), in.readString(), in.readString(), in.readString(), in.readString());
        }

        public ModifyEpal[] newArray(int size) {
            return new ModifyEpal[size];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.id);
        parcel.writeString(confermaOperazione);
        parcel.writeString(confermaAggiornamento_1);
        parcel.writeString(confermaAggiornamento_2);
        parcel.writeString(confermaAggiornamento_3);
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
