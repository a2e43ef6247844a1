/*
 * Collects six strings and formats them into one fixed-width text line. The no-argument
 * constructor starts every field as an empty string, and the setters then fill them in one by one.
 * Parceling writes the six fields in constructor order and CREATOR reads them back the same way.
 */
package it.htg.htghub.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.apache.commons.lang3.StringUtils;

public class ChiudiLinea implements Parcelable {

    String sedeDestino;
    String autista;
    String targa;
    String sigillo;
    String porta;
    String spinnerPercent;

    /**
     * Empty strings rather than nulls mean that getLine pads an unset field to blanks instead of
     * printing "null".
     */
    public ChiudiLinea() {
        this.sedeDestino = "";
        this.autista = "";
        this.targa = "";
        this.sigillo = "";
        this.porta = "";
        this.spinnerPercent = "";
    }

    public ChiudiLinea(String sedeDestino, String autista, String targa, String sigillo, String porta, String spinnerPercent) {
        this.sedeDestino = sedeDestino;
        this.autista = autista;
        this.targa = targa;
        this.sigillo = sigillo;
        this.porta = porta;
        this.spinnerPercent = spinnerPercent;
    }

    public String getSedeDestino() {
        return sedeDestino;
    }

    public void setSedeDestino(String sedeDestino) {
        this.sedeDestino = sedeDestino;
    }

    public String getAutista() {
        return autista;
    }

    public void setAutista(String autista) {
        this.autista = autista;
    }

    public String getTarga() {
        return targa;
    }

    public void setTarga(String targa) {
        this.targa = targa;
    }

    public String getSigillo() {
        return sigillo;
    }

    public void setSigillo(String sigillo) {
        this.sigillo = sigillo;
    }

    public String getPorta() {
        return porta;
    }

    public void setPorta(String porta) {
        this.porta = porta;
    }

    public String getSpinnerPercent() {
        return spinnerPercent;
    }

    public void setSpinnerPercent(String spinnerPercent) {
        this.spinnerPercent = spinnerPercent;
    }

    public static final Parcelable.Creator<ChiudiLinea> CREATOR = new Parcelable.Creator<ChiudiLinea>() {
        public ChiudiLinea createFromParcel(Parcel in) {
            return new ChiudiLinea(in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString());
        }

        public ChiudiLinea[] newArray(int size) {
            return new ChiudiLinea[size];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(sedeDestino);
        parcel.writeString(autista);
        parcel.writeString(targa);
        parcel.writeString(sigillo);
        parcel.writeString(porta);
        parcel.writeString(spinnerPercent);

    }

    public String getLine() {

        StringBuffer line = new StringBuffer();
        line.append(StringUtils.rightPad(sedeDestino, 10, " "));
        line.append(StringUtils.leftPad(autista, 24, " "));
        line.append(StringUtils.rightPad(targa, 8, " "));
        line.append(StringUtils.rightPad(sigillo, 20, " "));
        line.append(StringUtils.leftPad(porta, 5, " "));
        line.append(StringUtils.leftPad(spinnerPercent, 5, " "));
        // Takes the separator from the system property, so the line ending follows the platform
        // instead of being fixed in code.
        line.append(System.getProperty("line.separator"));
        return line.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
