/*
 * Holds five string values that pass between Android components as a Parcelable and that getLinea
 * writes out as one semicolon-separated line. writeToParcel and CREATOR share one field order,
 * which also matches the constructor parameters.
 */
package it.htg.htghub.model;

import android.os.Parcel;
import android.os.Parcelable;

public class RigaLinea implements Parcelable 
{

	String SN, sCOLDATA, sCOLIST, sCOLIDF, sPERCENT;

	public RigaLinea(){
		this.SN = "";
		this.sCOLDATA = "";
		this.sCOLIST = "";
		this.sCOLIDF = "";
		this.sPERCENT = "";
	}	
	
	public RigaLinea(String SN, String sCOLDATA, String sCOLIST, String sCOLIDF, String sPERCENT) {
		super();
		this.SN = SN;
		this.sCOLDATA = sCOLDATA;
		this.sCOLIST = sCOLIST;
		this.sCOLIDF = sCOLIDF;
		this.sPERCENT = sPERCENT;
	}
	
	/**
	 * The write order SN, sCOLDATA, sCOLIST, sCOLIDF, sPERCENT must stay in step with
	 * createFromParcel, which passes its reads straight into the constructor in that order.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) 
	{
		dest.writeString(SN);
		dest.writeString(sCOLDATA);
		dest.writeString(sCOLIST);
		dest.writeString(sCOLIDF);
		dest.writeString(sPERCENT);		
	}
	
	@Override
	public int describeContents() 
	{
		return 0;
	}
	
	public static final Parcelable.Creator<RigaLinea> CREATOR = new Creator<RigaLinea>() 
	{
		@Override
		public RigaLinea[] newArray(int size) {
			return new RigaLinea[size];
		}
		
		@Override
		public RigaLinea createFromParcel(Parcel source) {
			return new RigaLinea(source.readString(),source.readString(),source.readString(),
					source.readString(),source.readString());
		}
	};

	public String getSN() {
		return SN;
	}

	public void setSN(String SN) {
		this.SN = SN;
	}
	
	public String getsCOLIDF() {
		return sCOLIDF;
	}

	public void setsCOLIDF(String sCOLIDF) {
		this.sCOLIDF = sCOLIDF;
	}

	public String getsCOLDATA() {
		return sCOLDATA;
	}

	public void setsCOLDATA(String sCOLDATA) {
		this.sCOLDATA = sCOLDATA;
	}

	public String getsCOLIST() {
		return sCOLIST;
	}

	public void setsCOLIST(String sCOLIST) {
		this.sCOLIST = sCOLIST;
	}
	public String getsPERCENT() {
		return sPERCENT;
	}

	public void setsPERCENT(String sPERCENT) {
		this.sPERCENT = sPERCENT;
	}

	/**
	 * No quoting or escaping is done, so a value containing ";" adds a column, and a null field is
	 * appended as the text "null". Example: SN "A1" with the rest empty gives "A1;;;;" plus the
	 * line separator.
	 */
	public String getLinea(){
		StringBuffer riga = new StringBuffer();
		
		riga.append(SN).append(";")
			.append(sCOLDATA).append(";")  
			.append(sCOLIST).append(";")  
			.append(sCOLIDF).append(";") 
			.append(sPERCENT)
			.append(System.getProperty("line.separator"));		
		
		return riga.toString();
	}
}
