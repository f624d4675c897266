/*
 * Holds the data of one species: two numeric ids, a slnummer, a scientific and a Dutch name, a
 * uri, and several status and free-text strings. An instance is built empty, filled from eleven or
 * thirteen values, or made into a placeholder for an unknown species from a soortgroep code. The
 * placeholder uses the WTNAAM, NLNAAM, IDENTITY and SOORTGROEPID lists from SoortgroepConstants.
 * Two static comparators sort by wtnaam or by nlnaam. Parcelling carries the eleven non-id fields
 * in a fixed order, so neither id survives a trip through a Parcel.
 */
package nl.albelor.floron.nova.model.common;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Comparator;

import nl.albelor.floron.nova.constants.SoortgroepConstants;

/**
 * Represent data on a species
 *
 * This is a Parcelable, so it can be passed to for example activities.
 */
public class Soort implements Serializable, Parcelable, SoortgroepConstants {

	private static final long serialVersionUID = 1L;
	// the data model -------------------------------------------------------------------------------------------------
	private long id;
	/**
	 * Separate from id: only the thirteen-value constructor and set_id fill it, and it is not
	 * written to a Parcel.
	 */
	private long _id;
	private int slnummer;
	private String wtnaam, nlnaam, uri, lijstsoort, zeldzaamheid, streeplijststatus, nietpubliek, speciesmessage, extra1, extra2;

	// ----------------------------------------------------------------------------------------------------------------

	public static Comparator<Soort> wetenschappelijkeNaamComparator = (soort1, soort2) -> {
		// Plain String ordering, so upper case sorts before lower case, and a null wtnaam throws
		// NullPointerException.
		int result = soort1.getWtnaam().compareTo(soort2.getWtnaam());
		return result;
	};

	public static Comparator<Soort> nederlandseNaamComparator = (soort1, soort2) -> {
		// Same ordering rules as the wtnaam comparator, applied to nlnaam.
		int result = soort1.getNlnaam().compareTo(soort2.getNlnaam());
		return result;
	};

	/**
	 * Leaves every field at its default, ready to be filled through the setters.
	 */
	public Soort() {
	}

	/**
	 * Construct a soort w/ 'some' data
	 *
	 * @param soortgroep
	 */
	public Soort(String soortgroep, String keuzeString) {
        // Only keuzeString "onbekend" fills anything. Any other value leaves every field at its
        // default (null strings and zeros), and a null keuzeString throws NullPointerException.
        int index;
        if (keuzeString.equals("onbekend")) {
            // index into the WTNAAM/NLNAAM/IDENTITY/SOORTGROEPID lists
            if ("B".equals(soortgroep)) {
                index = 1;
            } else if ("L".equals(soortgroep)) {
                index = 0;
            } else if ("P".equals(soortgroep)) {
                index = 2;
            } else if ("S".equals(soortgroep)) {
                index = 4;
            } else if ("ANEMOON".equals(soortgroep)) {
                index = 5;
            } else {
                index = 3;
            }
            // The remaining text fields get empty strings and nietpubliek gets "0", so none of
            // these fields is null on the placeholder.
            slnummer = 0;
            wtnaam = WTNAAM.get(index);
            nlnaam = NLNAAM.get(index);
            uri = IDENTITY.get(index);
            lijstsoort = SOORTGROEPID.get(index);
            zeldzaamheid = "";
            streeplijststatus = "";
            nietpubliek = "0";
            speciesmessage = "";
            extra1 = "";
            extra2 = "";
        }
    }

	/**
	 * Leaves id and _id at 0.
	 */
	public Soort(int slnummer, String wtnaam, String nlnaam, String uri, String lijstsoort, String zeldzaamheid,
			String streeplijstStatus, String nietPubliek, String specieMessage, String extra1, String extra2) {
		this.slnummer = slnummer;
		this.wtnaam = wtnaam;
		this.nlnaam = nlnaam;
		this.uri = uri;
		this.lijstsoort = lijstsoort;
		this.zeldzaamheid = zeldzaamheid;
		streeplijststatus = streeplijstStatus;
		nietpubliek = nietPubliek;
		speciesmessage = specieMessage;
		this.extra1 = extra1;
		this.extra2 = extra2;
	}

	/**
	 * The _id argument is stored as the row key returned by get_id.
	 */
	public Soort(long _id, long id, int slnummer, String wtnaam, String nlnaam, String uri, String lijstsoort, String zeldzaamheid,
				 String streeplijstStatus, String nietPubliek, String specieMessage, String extra1, String extra2) {
		// Both ids are stored as given; this is the only constructor that sets them.
		this._id = _id;
		this.id = id;
		this.slnummer = slnummer;
		this.wtnaam = wtnaam;
		this.nlnaam = nlnaam;
		this.uri = uri;
		this.lijstsoort = lijstsoort;
		this.zeldzaamheid = zeldzaamheid;
		streeplijststatus = streeplijstStatus;
		nietpubliek = nietPubliek;
		speciesmessage = specieMessage;
		this.extra1 = extra1;
		this.extra2 = extra2;
	}

	// getters and setters -- start
	public long get_id() {
		return _id;
	}

	public void set_id(long _id) {
		this._id = _id;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getSlnummer() {
		return slnummer;
	}

	public void setSlnummer(int slnummer) {
		this.slnummer = slnummer;
	}

	public String getWtnaam() {
		return wtnaam;
	}

	public void setWtnaam(String wtnaam) {
		this.wtnaam = wtnaam;
	}

	public String getNlnaam() {
		return nlnaam;
	}

	public void setNlnaam(String nlnaam) {
		this.nlnaam = nlnaam;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public String getLijstsoort() {
		return lijstsoort;
	}

	public void setLijstsoort(String lijstsoort) {
		this.lijstsoort = lijstsoort;
	}

	public String getZeldzaamheid() {
		return zeldzaamheid;
	}

	public void setZeldzaamheid(String zeldzaamheid) {
		this.zeldzaamheid = zeldzaamheid;
	}

	public String getStreeplijststatus() {
		return streeplijststatus;
	}

	public void setStreeplijststatus(String streeplijststatus) {
		this.streeplijststatus = streeplijststatus;
	}

	public String getNietpubliek() {
		return nietpubliek;
	}

	public void setNietpubliek(String nietpubliek) {
		this.nietpubliek = nietpubliek;
	}

	public String getSpeciesmessage() {
		return speciesmessage;
	}

	public void setSpeciesmessage(String speciesmessage) {
		this.speciesmessage = speciesmessage;
	}

	public String getExtra1() {
		return extra1;
	}

	public void setExtra1(String extra1) {
		this.extra1 = extra1;
	}

	public String getExtra2() {
		return extra2;
	}

	public void setExtra2(String extra2) {
		this.extra2 = extra2;
	}

	// get and set -- end

	// for Parcelable functionality -----------------------------------------------------------------------------------
	public static final Parcelable.Creator<Soort> CREATOR = new Parcelable.Creator<Soort>() {
		public Soort createFromParcel(Parcel in) {
			return new Soort(in);
		}

		public Soort[] newArray(int size) {
			return new Soort[size];
		}
	};

	// constructor reading back from parcelable -----------------------------------------------------------------------
	private Soort(Parcel parcel) {
		readFromParcel(parcel);
	}

	// methods for Parcelable -----------------------------------------------------------------------------------------
	/**
	 * Reading back out of the Parcel, order of the fields is important here
	 *
	 * @param parcel
	 */
	private void readFromParcel(Parcel parcel) {
		// Reads an int and then ten strings, matching writeToParcel; id and _id stay 0 on the
		// rebuilt object.
		slnummer = parcel.readInt();
		wtnaam = parcel.readString();
		nlnaam = parcel.readString();
		uri = parcel.readString();
		lijstsoort = parcel.readString();
		zeldzaamheid = parcel.readString();
		streeplijststatus = parcel.readString();
		nietpubliek = parcel.readString();
		speciesmessage = parcel.readString();
		extra1 = parcel.readString();
		extra2 = parcel.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	// writing to the Parcelable, order of the fields is important here
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// Parcel.writeString accepts null, so fields left unset still parcel and come back as
		// null.
		parcel.writeInt(getSlnummer());
		parcel.writeString(getWtnaam());
		parcel.writeString(getNlnaam());
		parcel.writeString(getUri());
		parcel.writeString(getLijstsoort());
		parcel.writeString(getZeldzaamheid());
		parcel.writeString(getStreeplijststatus());
		parcel.writeString(getNietpubliek());
		parcel.writeString(getSpeciesmessage());
		parcel.writeString(getExtra1());
		parcel.writeString(getExtra2());
	}

	// toString for debug
	@Override
	public String toString() {
		// Prints slnummer, the names, the uri and the status fields, one per line; the ids, extra1
		// and extra2 are left out.
		String newline = System.getProperty("line.separator");
		StringBuilder result = new StringBuilder();
		result.append(this.getClass().getName());
		result.append(" Object {");
		result.append(newline);
		result.append(" slnummer:          " + slnummer + newline);
		result.append(" wtnaam:            " + wtnaam + newline);
		result.append(" nlnaam:            " + nlnaam + newline);
		result.append(" uri:               " + uri + newline);
		result.append(" lijstsoort:        " + lijstsoort + newline);
		result.append(" zeldzaamheid:      " + zeldzaamheid + newline);
		result.append(" streeplijststatus: " + streeplijststatus + newline);
		result.append(" nietpublieke: " + nietpubliek + newline);
		result.append(" speciesmessage: " + speciesmessage + newline);
		result.append("}");
		return result.toString();
	}

}
