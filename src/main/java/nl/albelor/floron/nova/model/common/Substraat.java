package nl.albelor.floron.nova.model.common;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Comparator;

import org.apache.commons.lang3.StringUtils;

/**
 * A substrate choice; the same four fields as Organisme. Identities are not always numbers (the
 * default is "unknown"), so they are compared as text.
 */
public class Substraat extends Organisme {
	private static final long serialVersionUID = 1L;

	public Substraat(int index, String soortgroep, String identity, String omschrijving) {
		super(index, soortgroep, identity, omschrijving);
	}

	/**
	 * @param soortgroep
	 * @param keuzeString To be splitted in identity and omschrijving
	 */
	public Substraat(String soortgroep, String keuzeString) {
		super(soortgroep, keuzeString);
	}

	public Substraat(final NdffCode ndffCode) {
		super(ndffCode);
	}

	public static final Parcelable.Creator<Substraat> CREATOR = new Parcelable.Creator<Substraat>() {
		public Substraat createFromParcel(Parcel in) {
			return new Substraat(in);
		}

		public Substraat[] newArray(int size) {
			return new Substraat[size];
		}
	};

	private Substraat(Parcel parcel) {
		super(parcel);
	}

	/**
	 * Orders by identity as text, null first; sorting and binarySearch must use the same one.
	 */
	public static Comparator<Substraat> getIdentityComparator() {
		return (s1, s2) -> StringUtils.compare(s1.getIdentity(), s2.getIdentity());
	}
}
