/*
 * Carries a five-string response between Android components as a Parcelable, with isOk as the only
 * check on its contents. Values are set once in the constructor and there are no setters, so an
 * instance does not change after creation.
 */
package it.htg.htghub.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SedInv implements Parcelable 
{
	private String id;
	private String sedeNtwCodeLineAuthorizzed;
	private String operatorCodeInt;
	private String istanteRsp;
	private String checklineaDestination;
	
	private static final String SedInv_OK  = "SI";
	
	public SedInv(String id, String sedeNtwCodeLineAuthorizzed,
				  String operatorCodeInt, String istanteRsp, String checklineaDestination) {
		super();
		this.id = id;
		this.sedeNtwCodeLineAuthorizzed = sedeNtwCodeLineAuthorizzed;
		this.operatorCodeInt = operatorCodeInt;
		this.istanteRsp = istanteRsp;
		this.checklineaDestination = checklineaDestination;
	}
	
	public String getId() {
		return id;
	}

	public String getSedeNtwCodeLineAuthorizzed() {
		return sedeNtwCodeLineAuthorizzed;
	}	
	
	public String getOperatorCodeInt() {
		return operatorCodeInt;
	}

	public String getIstanteRsp() {
		return istanteRsp;
	}
	
	public String getChecklineaDestination() {
		return checklineaDestination;
	}

	/**
	 * The constant is compared first, so a null id returns false instead of throwing; the match is
	 * exact and case-sensitive, so "si" or " SI" do not count as ok.
	 */
	public boolean isOk()
	{
		return SedInv_OK.equals(id);
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) 
	{
		// This order must match the constructor parameters, because createFromParcel fills them
		// positionally from these reads.
		dest.writeString(id);
		dest.writeString(sedeNtwCodeLineAuthorizzed);
		dest.writeString(operatorCodeInt);
		dest.writeString(istanteRsp);
		dest.writeString(checklineaDestination);
	}
	
	@Override
	public int describeContents() 
	{
		return 0;
	}
	
	public static final Parcelable.Creator<SedInv> CREATOR = new Creator<SedInv>() 
	{
		@Override
		public SedInv[] newArray(int size) {
			return new SedInv[size];
		}
		
		@Override
		public SedInv createFromParcel(Parcel source) {
			return new SedInv(	source.readString(),
								source.readString(), 
								source.readString(),
								source.readString(),
								source.readString());
		}
	};

}
