/*
 * Holds one field observation of a species as a mutable, serializable bean. It carries
 * identifiers, the species group and names, a count kept as a string, creation and last-change
 * times as strings, coordinates in two forms, observer, visit and form links, and a set of
 * descriptive codes. There are five constructors: an empty one, a copy, a short one that fills
 * default codes, and two full ones that differ only in whether the creation and change times are
 * taken from DatumEnTijdUtils or from the caller. Most setters return this so that calls can be
 * chained. Equality compares all fields by reflection while the hash uses only id.
 */
package nl.albelor.floron.nova.model.domain;

import java.io.Serializable;

import nl.albelor.floron.nova.util.DatumEnTijdUtils;
import nl.albelor.floron.nova.util.LocationUtil;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class Waarneming implements Serializable {

    /**
     * No constructor sets this flag, so it is false until setDubbelgestreept is called.
     */
    private boolean dubbelgestreept;

    /**
     * The count is text, not a number; the empty and three-argument constructors start it at "1",
     * and the full ones take it as given.
     */
    private String aantal;
    private long id;
    private String appid;
    private String uuid;
    private String soortgroep;
    private int slnummer;
    private String nlnaam;
    private String wtnaam;
    private int aandachttype;
    /**
     * Also exposed as 1 or 0 through getAanvullendesoortAsIntValue.
     */
    private boolean aanvullendesoort;
    private String aanmaakdatum;
    private String aanmaaktijd;
    private String laatstewijzigingtimestamp;
    /**
     * Every constructor passes both coordinates through LocationUtil.round with 6, while
     * setLongitude and setLatitude store the value unchanged.
     */
    private double longitude;
    private double latitude;
    /**
     * Grid coordinates kept as whole numbers, set independently of longitude and latitude; nothing
     * here derives one pair from the other.
     */
    private long rdx;
    private long rdy;
    private long nauwkeurigheid;
    private int gpslock;
    private int waarnemerid;
    private String waarnemernaam;
    private long bezoekid;
    private long formulierid;
    private int fotobewijs;
    private String determinatie;
    private String stadium;
    private String organisme;
    private String habitat;
    private String oorsprong;
    private String substraat;
    private String opmerkingen;
    private String status;
    /**
     * Only the copy constructor, the constructor with explicit times and the setter fill this; the
     * other constructors leave it null.
     */
    private String aanmaaktimestamp;

    /**
     * Only the count gets a value; every other reference field is null and every numeric field is
     * zero or false.
     */
    public Waarneming() {
        aantal = "1";
    }

    /**
     * Copies each field of the given observation one by one; strings are shared references to
     * immutable values, and the coordinates go through LocationUtil.round again. A null argument
     * throws NullPointerException on its first field read.
     */
    public Waarneming(Waarneming copy) {
        this.id = copy.id;
        this.appid = copy.appid;
        this.uuid = copy.uuid;
        this.soortgroep = copy.soortgroep;
        this.slnummer = copy.slnummer;
        this.nlnaam = copy.nlnaam;
        this.wtnaam = copy.wtnaam;
        this.aantal = copy.aantal;
        this.aandachttype = copy.aandachttype;
        this.aanvullendesoort = copy.aanvullendesoort;
        this.aanmaakdatum = copy.aanmaakdatum;
        this.aanmaaktijd = copy.aanmaaktijd;
        this.aanmaaktimestamp = copy.aanmaaktimestamp;
        this.laatstewijzigingtimestamp = copy.laatstewijzigingtimestamp;
        this.longitude = LocationUtil.round(copy.longitude, 6);
        this.latitude = LocationUtil.round(copy.latitude, 6);
        this.rdx = copy.rdx;
        this.rdy = copy.rdy;
        this.nauwkeurigheid = copy.nauwkeurigheid;
        this.gpslock = copy.gpslock;
        this.waarnemerid = copy.waarnemerid;
        this.waarnemernaam = copy.waarnemernaam;
        this.bezoekid = copy.bezoekid;
        this.formulierid = copy.formulierid;
        this.fotobewijs = copy.fotobewijs;
        this.determinatie = copy.determinatie;
        this.stadium = copy.stadium;
        this.organisme = copy.organisme;
        this.habitat = copy.habitat;
        this.oorsprong = copy.oorsprong;
        this.substraat = copy.substraat;
        this.opmerkingen = copy.opmerkingen;
        this.status = copy.status;
    }

    /**
     * Starts a new observation for species group sl with count "1" and fixed default codes for
     * determination, stage, organism, habitat, origin and substrate; id, names, coordinates and
     * all times stay zero or null.
     */
    public Waarneming(String appid, String sl, String uuid) {
        this.appid = appid;
        this.uuid = uuid;
        this.soortgroep = sl;
        this.aantal = "1";

        this.determinatie = "Z";
        this.stadium = "unknown";
        this.organisme = "0";
        this.habitat = "unknown";
        this.oorsprong = "indigenous|wild"; // inheems
        this.substraat = "unknown";
        // gpslock is already 0 by Java field defaults; setting it here states the starting value
        // explicitly.
        this.gpslock = 0;
    }

    /**
     * Builds an observation from captured values; the creation date, creation time and last-change
     * value come from DatumEnTijdUtils calls at construction time rather than from arguments,
     * while aanmaaktimestamp stays null.
     */
    public Waarneming(long id, String appid, String uuid, String sl,
                      int slnummer, String nlnaam, String wtnaam,
                      String aantal, int aandachttype, boolean aanvullendesoort,
                      double longitude, double latitude,
                      long rdx, long rdy, long nauwkeurigheid,
                      int gpslock,
                      int waarnemerid, String waarnemernaam,
                      int fotobewijs, String determinatie, String stadium, String organisme,
                      String habitat, String oorsprong, String substraat, String opmerkingen,
                      String status, long bezoekid, long formulierid) {
        this.id = id;
        this.appid = appid;
        this.uuid = uuid;
        this.soortgroep = sl;
        this.slnummer = slnummer;
        this.nlnaam = nlnaam;
        this.wtnaam = wtnaam;
        this.aantal = aantal;
        this.aandachttype = aandachttype;
        this.aanvullendesoort = aanvullendesoort;
        this.aanmaakdatum = DatumEnTijdUtils.getDate();
        this.aanmaaktijd = DatumEnTijdUtils.getTime();
        // The last-change value is the current date and time, in the same form as an edit stores.
        this.laatstewijzigingtimestamp = DatumEnTijdUtils.getTodayDateTimeHHMMSSAsString();
        // Rounding happens here on the way in, so getters return the rounded value for objects
        // built this way.
        this.longitude = LocationUtil.round(longitude, 6);
        this.latitude = LocationUtil.round(latitude, 6);
        this.rdx = rdx;
        this.rdy = rdy;
        this.nauwkeurigheid = nauwkeurigheid;
        this.gpslock = gpslock;
        this.waarnemerid = waarnemerid;
        this.waarnemernaam = waarnemernaam;
        this.bezoekid = bezoekid;
        this.formulierid = formulierid;
        this.fotobewijs = fotobewijs;
        this.determinatie = determinatie;
        this.stadium = stadium;
        this.organisme = organisme;
        this.habitat = habitat;
        this.oorsprong = oorsprong;
        this.substraat = substraat;
        this.opmerkingen = opmerkingen;
        this.status = status;
    }

    /**
     * Same fields as the constructor above, but every time value, including aanmaaktimestamp,
     * comes from the caller, so nothing is read from the clock.
     */
    public Waarneming(long id, String appid, String uuid, String sl,
                      int slnummer, String nlnaam, String wtnaam,
                      String aantal, int aandachttype, boolean aanvullendesoort,
                      String aanmaakdatum, String aanmaaktijd,
                      String aanmaaktimestamp, String laatstewijzigingtimestamp,
                      double longitude, double latitude,
                      long rdx, long rdy, long nauwkeurigheid,
                      int gpslock,
                      int waarnemerid, String waarnemernaam,
                      int fotobewijs, String determinatie, String stadium, String organisme,
                      String habitat, String oorsprong, String substraat, String opmerkingen,
                      String status, long bezoekid, long formulierid) {
        this.id = id;
        this.appid = appid;
        this.uuid = uuid;
        this.soortgroep = sl;
        this.slnummer = slnummer;
        this.nlnaam = nlnaam;
        this.wtnaam = wtnaam;
        this.aantal = aantal;
        this.aandachttype = aandachttype;
        this.aanvullendesoort = aanvullendesoort;
        this.aanmaakdatum = aanmaakdatum;
        this.aanmaaktijd = aanmaaktijd;
        this.aanmaaktimestamp = aanmaaktimestamp;
        this.laatstewijzigingtimestamp = laatstewijzigingtimestamp;
        this.longitude = LocationUtil.round(longitude, 6);
        this.latitude = LocationUtil.round(latitude, 6);
        this.rdx = rdx;
        this.rdy = rdy;
        this.nauwkeurigheid = nauwkeurigheid;
        this.gpslock = gpslock;
        this.waarnemerid = waarnemerid;
        this.waarnemernaam = waarnemernaam;
        this.bezoekid = bezoekid;
        this.formulierid = formulierid;
        this.fotobewijs = fotobewijs;
        this.determinatie = determinatie;
        this.stadium = stadium;
        this.organisme = organisme;
        this.habitat = habitat;
        this.oorsprong = oorsprong;
        this.substraat = substraat;
        this.opmerkingen = opmerkingen;
        this.status = status;
    }

    public long getId() {
        return id;
    }

    /**
     * setId, setAppid, setUuid and setBezoekid return nothing. The other setters return this so
     * calls can be chained, as in w.setNlnaam(a).setWtnaam(b).setAantal("2").
     */
    public void setId(long id) {
        this.id = id;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getSoortgroep() {
        return soortgroep;
    }

    /**
     * Returns this for chaining; no check ties the group to slnummer or the names.
     */
    public Waarneming setSoortgroep(String soortgroep) {
        this.soortgroep = soortgroep;
        return this;
    }

    public int getSlnummer() {
        return slnummer;
    }

    public Waarneming setSlnummer(int slnummer) {
        this.slnummer = slnummer;
        return this;
    }

    public String getNlnaam() {
        return nlnaam;
    }

    public Waarneming setNlnaam(String nlnaam) {
        this.nlnaam = nlnaam;
        return this;
    }

    public String getWtnaam() {
        return wtnaam;
    }

    public Waarneming setWtnaam(String wtnaam) {
        this.wtnaam = wtnaam;
        return this;
    }

    public String getAantal() {
        return aantal;
    }

    public Waarneming setAantal(String aantal) {
        this.aantal = aantal;
        return this;
    }

    public int getAandachttype() {
        return aandachttype;
    }

    public Waarneming setAandachttype(int aandachttype) {
        this.aandachttype = aandachttype;
        return this;
    }

    public boolean isAanvullendesoort() {
        return aanvullendesoort;
    }

    public Waarneming setAanvullendesoort(boolean aanvullendesoort) {
        this.aanvullendesoort = aanvullendesoort;
        return this;
    }

    /**
     * Maps the flag to a number: true gives 1 and false gives 0.
     */
    public int getAanvullendesoortAsIntValue() {
        return this.aanvullendesoort ? 1 : 0;
    }

    public String getAanmaakdatum() {
        return aanmaakdatum;
    }

    public Waarneming setAanmaakdatum(String aanmaakdatum) {
        this.aanmaakdatum = aanmaakdatum;
        return this;
    }

    public String getAanmaaktijd() {
        return aanmaaktijd;
    }

    public Waarneming setAanmaaktijd(String aanmaaktijd) {
        this.aanmaaktijd = aanmaaktijd;
        return this;
    }

    public String getAanmaaktimestamp() {
        return aanmaaktimestamp;
    }

    public Waarneming setAanmaaktimestamp(String aanmaaktimestamp) {
        this.aanmaaktimestamp = aanmaaktimestamp;
        return this;
    }

    public String getLaatstewijzigingtimestamp() {
        return laatstewijzigingtimestamp;
    }

    public Waarneming setLaatstewijzigingtimestamp(String laatstewijzigingtimestamp) {
        this.laatstewijzigingtimestamp = laatstewijzigingtimestamp;
        return this;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * Stores the value as given, without the rounding the constructors apply.
     */
    public Waarneming setLongitude(double longitude) {
        this.longitude = longitude;
        return this;
    }

    public double getLatitude() {
        return latitude;
    }

    public Waarneming setLatitude(double latitude) {
        this.latitude = latitude;
        return this;
    }

    public long getNauwkeurigheid() {
        return nauwkeurigheid;
    }

    public Waarneming setNauwkeurigheid(long nauwkeurigheid) {
        this.nauwkeurigheid = nauwkeurigheid;
        return this;
    }

    public int getGpslock() {
        return gpslock;
    }

    /**
     * Any int is accepted; the short constructor starts it at 0.
     */
    public Waarneming setGpslock(int gpslock) {
        this.gpslock = gpslock;
        return this;
    }

    public int getWaarnemerid() {
        return waarnemerid;
    }

    public Waarneming setWaarnemerid(int waarnemerid) {
        this.waarnemerid = waarnemerid;
        return this;
    }

    public String getWaarnemernaam() {
        return waarnemernaam;
    }

    public Waarneming setWaarnemernaam(String waarnemernaam) {
        this.waarnemernaam = waarnemernaam;
        return this;
    }

    public long getBezoekid() {
        return bezoekid;
    }

    /**
     * Returns void, unlike the neighbouring setters, so it cannot sit inside a chain.
     */
    public void setBezoekid(long bezoekid) {
        this.bezoekid = bezoekid;
    }

    public long getFormulierid() {
        return formulierid;
    }

    public Waarneming setFormulierid(long formulierid) {
        this.formulierid = formulierid;
        return this;
    }

    public long getRdx() {
        return rdx;
    }

    public Waarneming setRdx(long rdx) {
        this.rdx = rdx;
        return this;
    }

    public long getRdy() {
        return rdy;
    }

    public Waarneming setRdy(long rdy) {
        this.rdy = rdy;
        return this;
    }

    public int getFotobewijs() {
        return fotobewijs;
    }

    public Waarneming setFotobewijs(int fotobewijs) {
        this.fotobewijs = fotobewijs;
        return this;
    }

    public String getDeterminatie() {
        return determinatie;
    }

    public Waarneming setDeterminatie(String determinatie) {
        this.determinatie = determinatie;
        return this;
    }

    public String getStadium() {
        return stadium;
    }

    public Waarneming setStadium(String stadium) {
        this.stadium = stadium;
        return this;
    }

    public String getHabitat() {
        return habitat;
    }

    public Waarneming setHabitat(String habitat) {
        this.habitat = habitat;
        return this;
    }

    public String getOorsprong() {
        return oorsprong;
    }

    public Waarneming setOorsprong(String oorsprong) {
        this.oorsprong = oorsprong;
        return this;
    }

    public String getOrganisme() {
        return organisme;
    }

    public Waarneming setOrganisme(String organisme) {
        this.organisme = organisme;
        return this;
    }

    public String getSubstraat() {
        return substraat;
    }

    public Waarneming setSubstraat(String substraat) {
        this.substraat = substraat;
        return this;
    }

    public String getOpmerkingen() {
        return opmerkingen;
    }

    public Waarneming setOpmerkingen(String opmerkingen) {
        this.opmerkingen = opmerkingen;
        return this;
    }

    public String getStatus() {
        return status;
    }

    public Waarneming setStatus(String status) {
        this.status = status;
        return this;
    }

    public boolean isDubbelgestreept() {
        return dubbelgestreept;
    }

    /**
     * This setter is the only way the flag ever becomes true.
     */
    public Waarneming setDubbelgestreept(boolean dubbelgestreept) {
        this.dubbelgestreept = dubbelgestreept;
        return this;
    }

    @Override
    public String toString() {
        // Lists every field by reflection in short-prefix style, giving output shaped like
        // Waarneming[dubbelgestreept=false,aantal=1,...].
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }

    @Override
    public boolean equals(Object o) {
        // Compares each field by reflection, so copies that differ only in dubbelgestreept or a
        // rounded coordinate are not equal; a null argument yields false.
        return EqualsBuilder.reflectionEquals(this, o);
    }

    @Override
    public int hashCode() {
        // Hashes only id, which stays consistent with equals because equal objects share id; id 0,
        // as in the empty and short constructors, hashes to 0 for every such object.
        return Long.valueOf(id).hashCode();
    }
}
