/*
 * Lists the zoom steps from LEVELMIN to LEVELMAX, plus LEVELDEFAULT, each holding its zoom value
 * in three notations, one per map family. getZoomLevelVanKaart picks the notation that suits a
 * KaartTypeEnum, so a caller can keep one zoom step and convert it for whichever map is shown.
 */
package nl.albelor.floron.nova.model.common.maps;

public enum KaartZoomlevelEnum
{
    /**
     * LEVELDEFAULT has the same first two values as LEVEL09, but its third value "16-256" matches
     * LEVEL10 instead.
     */
    LEVELDEFAULT("16.0", "16", "16-256"),
    LEVELMIN    ("7.0", "7", "8-256"),
    LEVEL01     ("8.0", "8", "8-256"),
    LEVEL02     ("9.0", "9", "9-256"),
    LEVEL03     ("10.0", "10", "10-256"),
    LEVEL04     ("11.0", "11", "11-256"),
    LEVEL05     ("12.0", "12", "12-256"),
    LEVEL06     ("13.0", "13", "13-256"),
    LEVEL07     ("14.0", "14", "14-256"),
    LEVEL08     ("15.0", "15", "15-256"),
    LEVEL09     ("16.0", "16", "16-128"),
    LEVEL10     ("17.0", "17", "16-256"),
    LEVEL11     ("18.0", "18", "16-384"),
    LEVEL12     ("19.0", "19", "16-512"),
    LEVEL13     ("20.0", "20", "16-512"),
    LEVELMAX    ("21.0", "20", "16-512");

    private String levelGoogleMaps;
    private String levelOpenStreet;
    private String levelTop25;

    private KaartZoomlevelEnum(String levelGoogleMaps, String levelOpenStreet, String levelTop25)
    {
        this.levelGoogleMaps = levelGoogleMaps;
        this.levelOpenStreet = levelOpenStreet;
        this.levelTop25 = levelTop25;
    }

    public String getLevelGoogleMaps() {
        return levelGoogleMaps;
    }

    public String getLevelOpenStreet() {
        return levelOpenStreet;
    }

    public String getLevelTop25() {
        return levelTop25;
    }

    /**
     * Both Google types read the first column, OPENSTREET the second, and TOP25RASTER and OPENTOPO
     * share the third; for example, LEVEL11 gives "18.0", "18" or "16-384" respectively.
     * LAATSTGEKOZEN or a null kte returns an empty string. A null klze with any other type throws
     * NullPointerException.
     */
    public static String getZoomLevelVanKaart(KaartTypeEnum kte, KaartZoomlevelEnum klze)
    {
        if(kte == KaartTypeEnum.GOOGLESATELLIET || kte == KaartTypeEnum.GOOGLESTRAAT)
        {
            return klze.getLevelGoogleMaps();
        }
        else if(kte == KaartTypeEnum.OPENSTREET)
        {
            return klze.getLevelOpenStreet();
        }
        else if(kte == KaartTypeEnum.TOP25RASTER || kte == KaartTypeEnum.OPENTOPO)
        {
            return klze.getLevelTop25();
        }
        else
        {
            return "";
        }

    }
}
