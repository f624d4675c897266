/*
 * Holds one selectable choice within a soortgroep: an index, an identity and an omschrijving. It
 * can be built from plain values, from an "identity|omschrijving" string, or from an NdffCode
 * whose volgorde becomes the index, and it is rebuilt from a Parcel through CREATOR. The static
 * compare methods order instances by index, by identity read as an integer, or by omschrijving.
 */
package nl.albelor.floron.nova.model.common;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;

public class Organisme implements Serializable, Parcelable {
	private static final long serialVersionUID = 1L;

	private int index;
	private String soortgroep;
	private String identity;
	private String omschrijving;

	public Organisme(int index, String soortgroep, String identity, String omschrijving) {
		this.index = index;
		this.soortgroep = soortgroep;
		this.identity = identity;
		this.omschrijving = omschrijving;
	}

	/**
	 * @param soortgroep
	 * @param keuzeString To be splitted in identity and omschrijving
	 */
	public Organisme(String soortgroep, String keuzeString) {
		// Splits on the first "|": "12|gras" gives identity "12" and omschrijving "gras". Without
		// a "|" the whole string becomes the identity and omschrijving is empty. The index is
		// always 0 here.
		index = 0;
		this.soortgroep = soortgroep;
		this.identity = StringUtils.substringBefore(keuzeString, "|");
		this.omschrijving = StringUtils.substringAfter(keuzeString, "|");
	}

	public Organisme(final NdffCode ndffCode) {
		this.index = ndffCode.getVolgorde();
		this.soortgroep = ndffCode.getSoortgroepid();
		// Keeps only the text after the last '/', so "a/b/42" becomes "42". With no '/',
		// lastIndexOf returns -1 and the whole identity is kept; a null identity throws
		// NullPointerException.
		this.identity = ndffCode.getIdentity().substring(ndffCode.getIdentity().lastIndexOf('/') + 1);
		this.omschrijving = ndffCode.getBeschrijving();
	}

	public static final Parcelable.Creator<Organisme> CREATOR = new Parcelable.Creator<Organisme>() {
		public Organisme createFromParcel(Parcel in) {
			return new Organisme(in);
		}

		public Organisme[] newArray(int size) {
			return new Organisme[size];
		}
	};

	protected Organisme(Parcel parcel) {
		readFromParcel(parcel);
	}

	/**
	 * Negative when mbs1 has the lower index; for example indexes 2 and 5 give -3.
	 */
	public static int compareByIndex(Organisme mbs1, Organisme mbs2) {
		return mbs1.getIndex() - mbs2.getIndex();
	}

	public static int compareByIdentity(Organisme mbs1, Organisme mbs2) {
		// Both identities must parse as integers, otherwise Integer.valueOf throws
		// NumberFormatException.
		return Integer.valueOf(mbs1.getIdentity()).compareTo(Integer.valueOf(mbs2.getIdentity()));
	}

	public static int compareByOmschrijving(Organisme mbs1, Organisme mbs2) {
		// Plain String ordering; a null omschrijving on mbs1 throws NullPointerException.
		return mbs1.omschrijving.compareTo(mbs2.omschrijving);
	}

	// getters and setters
	public String getIdentity() {
		return identity;
	}
	public void setIdentity(String identity) {
		this.identity = identity;
	}

	public int getIndex() {
		return index;
	}
	public void setIndex(int index) {
		this.index = index;
	}

	public String getOmschrijving() {
		return omschrijving;
	}
	public void setOmschrijving(String omschrijving) {
		this.omschrijving = omschrijving;
	}

	public String getSoortgroep() {
		return soortgroep;
	}
	public void setSoortgroep(String soortgroep) {
		this.soortgroep = soortgroep;
	}

	// ----------------------------------------------------------------------------------------------------------------
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Reads an int and then three strings, the order in which writeToParcel writes them.
	 */
	private void readFromParcel(Parcel parcel) {
		index = parcel.readInt();
		soortgroep = parcel.readString();
		identity = parcel.readString();
		omschrijving = parcel.readString();
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeInt(index);
		parcel.writeString(soortgroep);
		parcel.writeString(identity);
		parcel.writeString(omschrijving);
	}

	@Override
	public String toString() {
		String newline = System.getProperty("line.separator");
		StringBuilder result = new StringBuilder();
		result.append( this.getClass().getName() );
		result.append( " Object {" );
		result.append(newline);
		result.append(" index:          " + index + newline);
		result.append(" soortgroep:     " + soortgroep + newline);
		result.append(" identity:       " + identity + newline);
		result.append(" omschrijving:   " + omschrijving + newline);
		result.append("}");
		return result.toString();
	}
}
