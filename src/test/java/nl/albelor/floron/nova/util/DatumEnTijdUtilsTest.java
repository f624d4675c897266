/*
 * Checks the date and time helpers as plain JUnit tests on the JVM, without Robolectric.
 * Conversions are tried both ways: epoch to date and time strings, and string to LocalDate and
 * back, including the long Dutch date form. The timestamp strings must parse with the patterns the
 * screens use, and date comparison must also accept a null. Day differences from today are checked
 * as "vandaag", "gisteren", days ago and "over 2 dagen".
 */
package nl.albelor.floron.nova.util;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class DatumEnTijdUtilsTest {

    @Test
    public void datumEnTijdGaanHeenEnTerug() {
        // The LocalDateTime is turned into an instant in the default time zone, so the formatting
        // helpers must use that same zone to return 14:05:01.
        long epoch = new LocalDateTime(2021, 5, 2, 14, 5, 1).toDateTime().getMillis();
        assertEquals("2021-05-02", DatumEnTijdUtils.getDateFromEpoch(epoch));
        assertEquals("14:05:01", DatumEnTijdUtils.getTimeFromEpoch(epoch));

        LocalDate datum = DatumEnTijdUtils.getLocalDateFromString("2021-05-02");
        assertEquals("2021-05-02", DatumEnTijdUtils.getLocalDateAsString(datum));
        assertEquals("2 mei 2021", DatumEnTijdUtils.getLocalDateAsNiceFormatString(datum));

        // The screens read the timestamps back with these patterns.
        DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss").parseDateTime(DatumEnTijdUtils.getTodayDateTimeHHMMSSAsString());
        DateTimeFormat.forPattern("yyyy-MM-dd HH:mm").parseDateTime(DatumEnTijdUtils.getTodayDateTimeHHMMAsString());
        assertTrue(DatumEnTijdUtils.isVandaagString(DatumEnTijdUtils.getDate()));
    }

    @Test
    public void datumsVergelijkenEnAfstandTotVandaag() {
        // The second value may carry a time of day. One day later counts as after it, and an equal
        // date does not.
        assertTrue(DatumEnTijdUtils.isFirstDateAfterSecondDate("2021-05-13", "2021-05-12 23:59:59"));
        assertFalse(DatumEnTijdUtils.isFirstDateAfterSecondDate("2021-05-12", "2021-05-12"));
        // A null first date gives false instead of an exception.
        assertFalse(DatumEnTijdUtils.isFirstDateAfterSecondDate(null, "2021-05-12"));

        LocalDate vandaag = new LocalDate();
        assertEquals("vandaag", DatumEnTijdUtils.getDiffDayAsNiceDateNotation(vandaag));
        assertEquals("gisteren", DatumEnTijdUtils.getDiffDayAsNiceDateNotation(vandaag.minusDays(1)));
        // The day difference is also checked through the String overload, with a date written as
        // yyyy-MM-dd.
        assertEquals("3 dagen geleden", DatumEnTijdUtils.getDiffDayAsNiceDateNotation(DatumEnTijdUtils.getLocalDateAsString(vandaag.minusDays(3))));
        assertEquals("over 2 dagen", DatumEnTijdUtils.getDiffDayAsNiceDateNotation(vandaag.plusDays(2)));
    }
}
