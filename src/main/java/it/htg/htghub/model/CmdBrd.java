/*
 * Carries an id and seven further strings, none of which can change after construction, with isOk
 * true only when the id is the literal "SI". All values, including
 * codiciNtwDestinoAbilitateSullaLinea and istante, stay as raw text, and any parsing is left to
 * callers. The constructor, writeToParcel and createFromParcel all follow the same field order, so
 * the three must change together.
 */
package it.htg.htghub.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CmdBrd implements Parcelable {

    private String id;
    private String brdCodeInt;
    private String brdIDF;
    private String brdCodeIntSedeDestino;
    private String codiciNtwDestinoAbilitateSullaLinea;
    private String checklinea;
    private String operatorcodeInt;
    private String istante;
    private static final String CmdBrd_OK = "SI";

    public CmdBrd(String id, String brdCodeInt, String brdIDF, String brdCodeIntSedeDestino, String codiciNtwDestinoAbilitateSullaLinea, String checklinea, String operatorcodeInt, String istante) {
        this.id = id;
        this.brdCodeInt = brdCodeInt;
        this.brdIDF = brdIDF;
        this.brdCodeIntSedeDestino = brdCodeIntSedeDestino;
        this.codiciNtwDestinoAbilitateSullaLinea = codiciNtwDestinoAbilitateSullaLinea;
        this.checklinea = checklinea;
        this.operatorcodeInt = operatorcodeInt;
        this.istante = istante;
    }

    public String getId() {
        return id;
    }

    public String getBrdCodeInt() {
        return brdCodeInt;
    }

    public String getBrdIDF() {
        return brdIDF;
    }

    public String getBrdCodeIntSedeDestino() {
        return brdCodeIntSedeDestino;
    }

    public String getCodiciNtwDestinoAbilitateSullaLinea() {
        return codiciNtwDestinoAbilitateSullaLinea;
    }

    public String getChecklinea() {
        return checklinea;
    }

    public String getOperatorcodeInt() {
        return operatorcodeInt;
    }

    public String getIstante() {
        return istante;
    }

    /**
     * A null id returns false rather than throwing, because equals is called on the constant;
     * checklinea takes no part in this test.
     */
    public boolean isOk() {
        if (CmdBrd_OK.equals(id)) {
            return true;
        }
        return false;
    }

    public static final Parcelable.Creator<CmdBrd> CREATOR = new Parcelable.Creator<CmdBrd>() {
        public CmdBrd createFromParcel(Parcel in) {
            // The eight reads match the eight writes by position; because all are strings, a
            // reordering would go undetected and move, for instance, brdIDF into brdCodeInt.
            return new CmdBrd(in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString());
        }

        public CmdBrd[] newArray(int size) {
            return new CmdBrd[size];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.id);
        parcel.writeString(brdCodeInt);
        parcel.writeString(brdIDF);
        parcel.writeString(brdCodeIntSedeDestino);
        parcel.writeString(codiciNtwDestinoAbilitateSullaLinea);
        parcel.writeString(checklinea);
        parcel.writeString(operatorcodeInt);
        parcel.writeString(istante);
    }

    /**
     * Returns 0 because the object holds no file descriptors, the only content flag Parcelable
     * defines.
     */
    @Override
    public int describeContents() {
        return 0;
    }

}
