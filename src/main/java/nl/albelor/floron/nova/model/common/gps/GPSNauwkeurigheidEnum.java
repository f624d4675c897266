/*
 * Lists the selectable horizontal accuracy settings, each with an index, a float value in meters
 * matching its description, a short text and a display text. The two finders turn a stored index
 * or short text back into a constant.
 */
package nl.albelor.floron.nova.model.common.gps;

public enum GPSNauwkeurigheidEnum {

    /**
     * Accuracy 0 here; this constant is also the fallback of both finders.
     */
    AUTOMATISCH(0, 0F,"","van gps"),
    TIENMETER(1,10F,"10","10 meter"),
    VIJFENTWINTIGNMETER(2,25F,"25","25 meter"),
    HONDERDMETER(3,100F,"100","100 meter"),
    DUIZENDMETER(4,1000F,"1000","1 km");

    private int index;
    private float haccuracy;
    private String omschrijvingKort;
    private String omscrhijvingLang;

    GPSNauwkeurigheidEnum(int index, float haccuracy, String omschrijvingKort, String omscrhijvingLang) {
        this.index = index;
        this.haccuracy = haccuracy;
        this.omschrijvingKort = omschrijvingKort;
        this.omscrhijvingLang = omscrhijvingLang;
    }

    public int getIndex() {
        return index;
    }

    public float getHaccuracy() {
        return haccuracy;
    }

    public String getOmschrijvingKort() {
        return omschrijvingKort;
    }

    public String getOmscrhijvingLang() {
        return omscrhijvingLang;
    }

    /**
     * Linear scan; an index outside 0 to 4 returns AUTOMATISCH rather than null.
     */
    public static GPSNauwkeurigheidEnum findGPSNauwkeurigheidEnumByIndex(int index){
        for(GPSNauwkeurigheidEnum gpsne: GPSNauwkeurigheidEnum.values()){
            if (gpsne.getIndex() == index ){
                return gpsne;
            }
        }
        return GPSNauwkeurigheidEnum.AUTOMATISCH;
    }

    /**
     * equals is called on the constant's text, so a null or unknown argument returns AUTOMATISCH
     * instead of throwing.
     */
    public static GPSNauwkeurigheidEnum findGPSNauwkeurigheidEnumByOmschrijvingKort(String omschrijvingKort ){
        for(GPSNauwkeurigheidEnum gpsne: GPSNauwkeurigheidEnum.values()){
            if (gpsne.getOmschrijvingKort().equals(omschrijvingKort) ){
                return gpsne;
            }
        }
        return GPSNauwkeurigheidEnum.AUTOMATISCH;
    }



}
