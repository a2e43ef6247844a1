/*
 * Holds an id plus seven descriptive strings, all kept as text even where they read like counts or
 * a weight, so any arithmetic needs parsing by the caller. The id alone decides isOk by matching
 * the literal "SI". Only peso can change after construction. Parceling writes all eight fields in
 * constructor order and CREATOR reads them back in that same order, so adding, removing or
 * reordering a field means editing the constructor, writeToParcel and createFromParcel together.
 */
package it.htg.htghub.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CheckSpe implements Parcelable {

    private String id;
    private String riferimento;
    private String committente;
    private String destinatario;
    private String totaliColliSpeDaLeggere;
    private String totaliColliOggi;
    private String codiceIntSpeVrt;
    private String peso;

    private static final String CheckSpe_OK = "SI";

    public CheckSpe(String id, String riferimento, String committente, String destinatario, String totaliColliSpeDaLeggere, String totaliColliOggi, String codiceIntSpeVrt, String peso) {
        this.id = id;
        this.riferimento = riferimento;
        this.committente = committente;
        this.destinatario = destinatario;
        this.totaliColliSpeDaLeggere = totaliColliSpeDaLeggere;
        this.totaliColliOggi = totaliColliOggi;
        this.codiceIntSpeVrt = codiceIntSpeVrt;
        this.peso = peso;
    }

    public String getId() {
        return id;
    }

    public String getRiferimento() {
        return riferimento;
    }

    public String getCommittente() {
        return committente;
    }

    public String getDestinatario() {
        return destinatario;
    }

    public String getTotaliColliSpeDaLeggere() {
        return totaliColliSpeDaLeggere;
    }

    public String getTotaliColliOggi() {
        return totaliColliOggi;
    }

    public String getCodiceIntSpeVrt() {
        return codiceIntSpeVrt;
    }

    public String getPeso() {
        return peso;
    }

    /**
     * The only mutable field; writeToParcel emits the current value, so a parceled copy carries
     * the updated peso.
     */
    public void setPeso(String peso) {
        this.peso = peso;
    }

    /**
     * A null id yields false because the comparison starts from the constant.
     */
    public boolean isOk() {
        if (CheckSpe_OK.equals(id)) {
            return true;
        }
        return false;
    }

    public static final Parcelable.Creator<CheckSpe> CREATOR = new Parcelable.Creator<CheckSpe>() {
        public CheckSpe createFromParcel(Parcel in) {
            // Argument order must mirror writeToParcel exactly: since every field is a String, a
            // swap would silently load, say, committente into riferimento.
            return new CheckSpe(in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString());
        }

        public CheckSpe[] newArray(int size) {
            return new CheckSpe[size];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.id);
        parcel.writeString(riferimento);
        parcel.writeString(committente);
        parcel.writeString(destinatario);
        parcel.writeString(totaliColliSpeDaLeggere);
        parcel.writeString(totaliColliOggi);
        parcel.writeString(codiceIntSpeVrt);
        parcel.writeString(peso);
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
