/*
 * Holds an id, codice, descrizione and sse as mutable strings, each with a setter, and renders all
 * four in toString. Unlike the other models, it has no isOk test. Parceling writes the fields in
 * constructor order and CREATOR reads them back the same way. Any setter call made before
 * writeToParcel changes what gets written.
 */
package it.htg.htghub.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Configurazione implements Parcelable {
    String id;
    String codice;
    String descrizione;
    String sse;

    public Configurazione(String id, String codice, String descrizione, String sse) {
        this.id = id;
        this.codice = codice;
        this.descrizione = descrizione;
        this.sse = sse;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCodice() {
        return codice;
    }

    public void setCodice(String codice) {
        this.codice = codice;
    }

    public String getDescrizione() {
        return descrizione;
    }

    public void setDescrizione(String descrizione) {
        this.descrizione = descrizione;
    }

    public String getSse() {
        return sse;
    }

    public void setSse(String sse) {
        this.sse = sse;
    }

    @Override
    public String toString() {
        // Produces text such as Configurazione{id='1', codice='A', descrizione='x', sse='y'}; a
        // null field prints as 'null' between the quotes.
        return "Configurazione{"
                + "id='" + id + '\''
                + ", codice='" + codice + '\''
                + ", descrizione='" + descrizione + '\''
                + ", sse='" + sse + '\''
                + '}';
    }

    public static final Parcelable.Creator<Configurazione> CREATOR = new Parcelable.Creator<Configurazione>() {
        public Configurazione createFromParcel(Parcel in) {
            return new Configurazione(in.readString(), in.readString(), in.readString(), in.readString());
        }

        public Configurazione[] newArray(int size) {
            return new Configurazione[size];
        }
    };

    /**
     * Four writes in constructor order; editing one side without the other shifts every following
     * field.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id);
        parcel.writeString(codice);
        parcel.writeString(descrizione);
        parcel.writeString(sse);

    }

    @Override
    public int describeContents() {
        return 0;
    }
}
