/*
 * Holds an id and six further strings, with success decided by the id alone. There are no setters,
 * so a value changes only by building a new instance. writeToParcel emits the seven fields in
 * constructor order and CREATOR reads them back in that order, which gives a parceled copy the
 * same value in every field.
 */
package it.htg.htghub.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ChkEpal implements Parcelable {

    private String id;
    private String codeIntSpe;
    private String numEpalSpedizione;
    private String numeroSpedizione;
    private String committente;
    private String note;
    private String speidf;


    private static final String ChkEpal_OK = "SI";

    public ChkEpal(String id, String codeIntSpe, String numEpalSpedizione, String numeroSpedizione,
                   String committente, String note, String speidf) {

        this.id = id;
        this.codeIntSpe = codeIntSpe;
        this.numEpalSpedizione = numEpalSpedizione;
        this.numeroSpedizione = numeroSpedizione;
        this.committente = committente;
        this.note = note;
        this.speidf = speidf;
    }

    public String getId() {
        return id;
    }

    public String getCodeIntSpe() {
        return codeIntSpe;
    }

    public String getNumEpalSpedizione() {
        return numEpalSpedizione;
    }

    public String getNumeroSpedizione() {
        return numeroSpedizione;
    }

    public String getCommittente() {
        return committente;
    }

    public String getNote() {
        return note;
    }

    public String getSpeidf() {
        return speidf;
    }

    /**
     * Compares the literal "SI" against the id, so null or any other text, such as "si" or " SI",
     * returns false; codeIntSpe and the other fields play no part.
     */
    public boolean isOk() {
        if (ChkEpal_OK.equals(id)) {
            return true;
        }
        return false;
    }

    public static final Parcelable.Creator<ChkEpal> CREATOR = new Parcelable.Creator<ChkEpal>() {
        public ChkEpal createFromParcel(Parcel in) {
            // The seven reads map by position onto the constructor; because every field is a
            // String, a mismatch with writeToParcel would not fail but would shuffle values.
            return new ChkEpal(in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString());
        }

        public ChkEpal[] newArray(int size) {
            return new ChkEpal[size];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.id);
        parcel.writeString(codeIntSpe);
        parcel.writeString(numEpalSpedizione);
        parcel.writeString(numeroSpedizione);
        parcel.writeString(committente);
        parcel.writeString(note);
        parcel.writeString(speidf);
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
