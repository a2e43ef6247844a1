/*
 * Holds an id and three strings, with success taken from the id alone, which must equal "SI".
 * writeToParcel writes id, barcodeLetto, confermaRegTrcCollo and confermaRegEsitoSuSpedizione in
 * constructor order, and CREATOR reads four strings back in that order.
 */
package it.htg.htghub.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ConfermaLettura implements Parcelable {

    private String id;
    private String barcodeLetto;
    private String confermaRegTrcCollo;
    private String confermaRegEsitoSuSpedizione;


    private static final String ConfermaLettura_OK = "SI";

    public ConfermaLettura(String id, String barcodeLetto, String confermaRegTrcCollo, String confermaRegEsitoSuSpedizione) {
        this.id = id;
        this.barcodeLetto = barcodeLetto;
        this.confermaRegTrcCollo = confermaRegTrcCollo;
        this.confermaRegEsitoSuSpedizione = confermaRegEsitoSuSpedizione;
    }

    public String getId() {
        return id;
    }

    public String getBarcodeLetto() {
        return barcodeLetto;
    }

    public String getConfermaRegTrcCollo() {
        return confermaRegTrcCollo;
    }

    public String getConfermaRegEsitoSuSpedizione() {
        return confermaRegEsitoSuSpedizione;
    }

    /**
     * Only the id is checked; the other three values are not inspected, so isOk can be true while
     * they are null or empty. A null id gives false instead of an exception.
     */
    public boolean isOk() {
        if (ConfermaLettura_OK.equals(id)) {
            return true;
        }
        return false;
    }

    public static final Parcelable.Creator<ConfermaLettura> CREATOR = new Parcelable.Creator<ConfermaLettura>() {
        public ConfermaLettura createFromParcel(Parcel in) {
            // The four reads must match the write order, or values would land in the wrong fields
            // without any error, since all are strings.
            return new ConfermaLettura(in.readString(), in.readString(), in.readString(), in.readString());
        }

        public ConfermaLettura[] newArray(int size) {
            return new ConfermaLettura[size];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.id);
        parcel.writeString(barcodeLetto);
        parcel.writeString(confermaRegTrcCollo);
        parcel.writeString(confermaRegEsitoSuSpedizione);
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
