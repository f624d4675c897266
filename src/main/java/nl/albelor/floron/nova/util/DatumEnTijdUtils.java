package nl.albelor.floron.nova.util;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;

/**
 * Dates and times as the app stores them: dates as yyyy-MM-dd, times as HH:mm:ss and timestamps as
 * yyyy-MM-dd HH:mm:ss. The "nice" forms are Dutch display texts such as "12 mei 2021".
 */
public class DatumEnTijdUtils {

	private static final String DATUM = "yyyy-MM-dd";
	private static final String TIJD = "HH:mm:ss";
	private static final String NETTEDATUM = "d MMMM yyyy";
	private static final Locale NEDERLANDS = new Locale("nl", "NL");

	public static String getTodayDateAsString() {
		return new LocalDate().toString(DATUM);
	}

	public static String getDate() {
		return getTodayDateAsString();
	}

	public static String getTime() {
		return new LocalTime().toString(TIJD);
	}

	public static String getDateFromEpoch(long epoch) {
		return new LocalDate(epoch).toString(DATUM);
	}

	public static String getTimeFromEpoch(long epoch) {
		return new LocalTime(epoch).toString(TIJD);
	}

	public static String getTodayDateTimeHHMMSSAsString() {
		return new LocalDateTime().toString(DATUM + " " + TIJD);
	}

	public static String getTodayDateTimeHHMMAsString() {
		return new LocalDateTime().toString(DATUM + " HH:mm");
	}

	public static String getTodayDateTimeHHMMSSMSAsString() {
		return new LocalDateTime().toString(DATUM + " " + TIJD + ".SSS");
	}

	/**
	 * For file names, so without separators or spaces, e.g. 20210512_142501.
	 */
	public static String getTodayDateTimeAsPhotoTagString() {
		return new LocalDateTime().toString("yyyyMMdd_HHmmss");
	}

	public static String getTodayDateAsNiceFormatString() {
		return getLocalDateAsNiceFormatString(new LocalDate());
	}

	public static String getLocalDateAsNiceFormatString(LocalDate datum) {
		return datum.toString(NETTEDATUM, NEDERLANDS);
	}

	public static String getNiceFormattedDateFromEpoch(long epoch) {
		return getLocalDateAsNiceFormatString(new LocalDate(epoch));
	}

	public static String getLocalDateAsString(LocalDate datum) {
		return datum.toString(DATUM);
	}

	public static LocalDate getLocalDateFromString(String datum) {
		return LocalDate.parse(datum);
	}

	/**
	 * The day seen from today: "vandaag", "gisteren", "morgen", "3 dagen geleden" or "over 3
	 * dagen".
	 */
	public static String getDiffDayAsNiceDateNotation(LocalDate datum) {
		int dagen = Days.daysBetween(new LocalDate(), datum).getDays();
		if (dagen == 0) {
			return "vandaag";
		} else if (dagen == -1) {
			return "gisteren";
		} else if (dagen == 1) {
			return "morgen";
		} else if (dagen < 0) {
			return -dagen + " dagen geleden";
		}
		return "over " + dagen + " dagen";
	}

	public static String getDiffDayAsNiceDateNotation(String datum) {
		return getDiffDayAsNiceDateNotation(getLocalDateFromString(datum));
	}

	/**
	 * Compares the dates in the first ten characters, so a timestamp after the date is ignored.
	 * A null date is never after another.
	 */
	public static boolean isFirstDateAfterSecondDate(String eerste, String tweede) {
		if (eerste == null || tweede == null) {
			return false;
		}
		return getLocalDateFromString(StringUtils.left(eerste, 10)).isAfter(getLocalDateFromString(StringUtils.left(tweede, 10)));
	}

	public static boolean isVandaagString(String datum) {
		return getTodayDateAsString().equals(datum);
	}
}
