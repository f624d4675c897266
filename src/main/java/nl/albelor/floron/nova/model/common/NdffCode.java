/*
 * Holds one entry of an NDFF code list: a soortgroepid, a veldnaam, a beschrijving, a volgorde, an
 * identity and a numeric id. An instance is built empty and filled through setters, built with the
 * five-value constructor, or rebuilt from a Parcel through CREATOR. writeToParcel and
 * readFromParcel must handle the same five fields in the same order. The id travels in neither, so
 * a parcelled copy comes back with id 0.
 */
package nl.albelor.floron.nova.model.common;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Class for all dynamic NDFF codelists
 */
public class NdffCode implements Comparable<Soort>, Serializable, Parcelable {
	private static final long serialVersionUID = -6392201763336583778L;
	
	/**
	 * Positions 0 to 4 follow the field order used by the five-value constructor and by the parcel
	 * methods; id has no position.
	 */
	public static final int SOORTGROEPID_INDEX = 0;
	public static final int VELDNAAM_INDEX = 1;
	public static final int BESCHRIJVING_INDEX = 2;
	public static final int VOLGORDE_INDEX = 3;
	public static final int IDENTITY_INDEX = 4;
	
	// the data model -------------------------------------------------------------------------------------------------
	private long id;
	private String soortgroepid;
	private String veldnaam;
	private String beschrijving;
	private int volgorde;
	private String identity;
	// ----------------------------------------------------------------------------------------------------------------
	
	public NdffCode() {
	}

	/**
	 * Leaves id at 0 until setId is called.
	 */
	public NdffCode(String soortgroepid, String veldnaam, String beschrijving, int volgorde, String identity) {
		this.soortgroepid = soortgroepid;
		this.veldnaam = veldnaam;
		this.beschrijving = beschrijving;
		this.volgorde = volgorde;
		this.identity = identity;
	}

	// for Parcelable functionality -----------------------------------------------------------------------------------
	public static final Parcelable.Creator<NdffCode> CREATOR = new Parcelable.Creator<NdffCode>() {
		public NdffCode createFromParcel(Parcel in) {
			return new NdffCode(in);
		}

		public NdffCode[] newArray(int size) {
			return new NdffCode[size];
		}
	};

	/**
	 * Reached only through CREATOR; all state comes from readFromParcel.
	 */
	private NdffCode(Parcel parcel) {
		readFromParcel(parcel);
	}

	
	// ----------------------------------------------------------------------------------------------------------------
	// getters and setters -- start 
	public long getId() {
		return id;
	}

    public void setId(long id) {
		this.id = id;
	}

    public String getSoortgroepid() {
		return soortgroepid;
	}

    public void setSoortgroepid(String soortgroepid) {
		this.soortgroepid = soortgroepid;
	}
	
    public String getVeldnaam() {
		return veldnaam;
	}

    public void setVeldnaam(String veldnaam) {
		this.veldnaam = veldnaam;
	}

    public String getBeschrijving() {
		return beschrijving;
	}

    public void setBeschrijving(String beschrijving) {
		this.beschrijving = beschrijving;
	}

    public int getVolgorde() {
		return volgorde;
	}

    public void setVolgorde(int volgorde) {
		this.volgorde = volgorde;
	}

    public String getIdentity() {
		return identity;
	}

    public void setIdentity(String identity) {
		this.identity = identity;
	}

	// getters and setters -- end
	
	// ----------------------------------------------------------------------------------------------------------------
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Reads three strings, an int, then a string, mirroring writeToParcel; changing the order on
	 * one side only would put values in the wrong fields.
	 */
	private void readFromParcel(Parcel parcel) {
		soortgroepid = parcel.readString();
		veldnaam = parcel.readString();
		beschrijving = parcel.readString();
		volgorde = parcel.readInt();
		identity = parcel.readString();
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(getSoortgroepid());
		parcel.writeString(getVeldnaam());
		parcel.writeString(getBeschrijving());
		parcel.writeInt(getVolgorde());
		parcel.writeString(getIdentity());
	}

	@Override
	public int compareTo(Soort another) {
		return 0;
	}

}
