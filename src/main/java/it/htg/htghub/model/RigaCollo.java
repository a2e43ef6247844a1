/*
 * Holds one record of fourteen string fields that can pass between Android components as a
 * Parcelable and can be printed as one fixed-width text line. The constructors fill the fields,
 * writeToParcel and CREATOR move them in one shared positional order, and getLine pads each field
 * to its column width and ends with the platform line separator.
 */
package it.htg.htghub.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.apache.commons.lang3.StringUtils;

public class RigaCollo implements Parcelable 
{		
	/**
	 * Every value is kept as text; nothing in this class parses, validates or range-checks them,
	 * so getLine prints whatever was stored.
	 */
	String
		operationCode, 
		istante,
		segnacollo, 
		operatorCode,
		brdCodeInt,	
		peso,
		lunghezza,
		larghezza,
		altezza,
		anomalia,
		result,
		pmix,
		colloidentici,
		ubicazioneCollo;

	/**
	 * Starting every field as an empty string means getLine on a fresh instance yields 136 spaces
	 * plus the line separator instead of failing on lunghezza.trim().
	 */
	public RigaCollo(){
		this.operationCode = "";
		this.istante = "";
		this.segnacollo = "";
		this.operatorCode = "";
		this.brdCodeInt = "";
		this.peso = "";
		this.lunghezza = "";
		this.larghezza = "";
		this.altezza = "";
		this.anomalia = "";
		this.result = "";
		this.pmix = "";
		this.colloidentici = "";
		this.ubicazioneCollo = "";
	}	

	/**
	 * Stores the arguments as given, nulls included. The parameter order is the order
	 * writeToParcel writes and createFromParcel reads, so adding or moving a field means changing
	 * all three together.
	 */
	public RigaCollo(String operationCode, 
			String istante, 
			String segnacollo,
			String operatorCode, 
			String brdCodeInt, 
			String peso, 
			String lunghezza, 
			String larghezza,
			String altezza, 
			String anomalia, 
			String result,
			String pmix,
			String colloidentici,
			String ubicazioneCollo) {
		super();
		this.operationCode = operationCode;
		this.istante = istante;
		this.segnacollo = segnacollo;
		this.operatorCode = operatorCode;
		this.brdCodeInt = brdCodeInt;
		this.peso = peso;
		this.lunghezza = lunghezza;
		this.larghezza = larghezza;
		this.altezza = altezza;
		this.anomalia = anomalia;
		this.result = result;
		this.pmix = pmix;
		this.colloidentici = colloidentici;
		this.ubicazioneCollo = ubicazioneCollo;
	}
	
	/**
	 * Parcel carries no field names, so createFromParcel must read back in exactly this order; a
	 * mismatch silently shifts values into the wrong fields.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) 
	{
		dest.writeString(operationCode);
		dest.writeString(istante);
		dest.writeString(segnacollo);
		dest.writeString(operatorCode);
		dest.writeString(brdCodeInt);
		dest.writeString(peso);
		dest.writeString(lunghezza);
		dest.writeString(larghezza);
		dest.writeString(altezza);
		dest.writeString(anomalia);
		dest.writeString(result);
		dest.writeString(pmix);
		dest.writeString(colloidentici);
		dest.writeString(ubicazioneCollo);
	}
	
	@Override
	public int describeContents() 
	{
		return 0;
	}
	
	public static final Parcelable.Creator<RigaCollo> CREATOR = new Creator<RigaCollo>() 
	{
		@Override
		public RigaCollo[] newArray(int size) {
			return new RigaCollo[size];
		}
		
		@Override
		public RigaCollo createFromParcel(Parcel source) {
			// Java evaluates arguments left to right, so each readString takes the next value in
			// the order writeToParcel wrote them.
			return new RigaCollo(source.readString(),
					source.readString(),
					source.readString(),
					source.readString(),
					source.readString(),
					source.readString(),
					source.readString(),
					source.readString(),
					source.readString(),
					source.readString(),
					source.readString(),
					source.readString(),
					source.readString(),
					source.readString());
		}
	};


	public String getOperationCode() {
		return operationCode;
	}


	public void setOperationCode(String operationCode) {
		this.operationCode = operationCode;
	}


	public String getIstante() {
		return istante;
	}


	public void setIstante(String istante) {
		this.istante = istante;
	}


	public String getSegnacollo() {
		return segnacollo;
	}


	public void setSegnacollo(String segnacollo) {
		this.segnacollo = segnacollo;
	}


	public String getOperatorCode() {
		return operatorCode;
	}


	public void setOperatorCode(String operatorCode) {
		this.operatorCode = operatorCode;
	}


	public String getBrdCodeInt() {
		return brdCodeInt;
	}


	public void setBrdCodeInt(String brdCodeInt) {
		this.brdCodeInt = brdCodeInt;
	}


	public String getPeso() {
		return peso;
	}


	public void setPeso(String peso) {
		this.peso = peso;
	}


	public String getLunghezza() {
		return lunghezza;
	}


	public void setLunghezza(String lunghezza) {
		this.lunghezza = lunghezza;
	}


	public String getLarghezza() {
		return larghezza;
	}


	public void setLarghezza(String larghezza) {
		this.larghezza = larghezza;
	}


	public String getAltezza() {
		return altezza;
	}


	public void setAltezza(String altezza) {
		this.altezza = altezza;
	}


	public String getAnomalia() {
		return anomalia;
	}


	public void setAnomalia(String anomalia) {
		this.anomalia = anomalia;
	}


	public String getResult() {
		return result;
	}


	public void setResult(String result) {
		this.result = result;
	}
	
	public String getPmix() {
		return pmix;
	}

	public void setPmix(String pmix) {
		this.pmix = pmix;
	}

	public String getColloidentici() {
		return colloidentici;
	}

	public void setColloidentici(String colloidentici) {
		this.colloidentici = colloidentici;
	}

	public String getUbicazioneCollo() {
		return ubicazioneCollo;
	}

	public void setUbicazioneCollo(String ubicazioneCollo) {
		this.ubicazioneCollo = ubicazioneCollo;
	}

	/**
	 * Text-style columns such as segnacollo are padded on the right and numeric-style ones such as
	 * peso on the left, giving 136 characters when each value fits its width. Padding never
	 * truncates, so an over-long value widens the line and shifts every later column; a
	 * 40-character segnacollo pushes operatorCode 8 characters right.
	 */
	public String getLine(){
		StringBuffer riga = new StringBuffer();
		
		// Examples: operationCode "AB" becomes "AB " and peso "12" becomes "   12". Only lunghezza
		// is trimmed, so it must be non-null here, and spaces inside other values count toward
		// their width.
		riga.append(StringUtils.rightPad(operationCode, 3, " ")) 
			.append(StringUtils.leftPad(istante, 8, " "))  
			.append(StringUtils.rightPad(segnacollo, 32, " "))  
			.append(StringUtils.rightPad(operatorCode, 32, " ")) 
			.append(StringUtils.leftPad(brdCodeInt, 5, " "))			
			.append(StringUtils.leftPad(peso, 5, " "))	
			.append(StringUtils.leftPad(lunghezza.trim(), 3, " "))	
			.append(StringUtils.leftPad(larghezza, 3, " "))	
			.append(StringUtils.leftPad(altezza, 3, " "))
			.append(StringUtils.leftPad(anomalia, 3, " "))	
			.append(StringUtils.leftPad(result, 2, " "))
			.append(StringUtils.rightPad(pmix, 26, " "))			
			.append(StringUtils.leftPad(colloidentici, 3, " "))
			.append(StringUtils.leftPad(ubicazioneCollo, 8, " "))
			.append(System.getProperty("line.separator"));
		
		return riga.toString();
	}
}
