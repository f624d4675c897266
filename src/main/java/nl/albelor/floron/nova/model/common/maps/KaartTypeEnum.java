/*
 * Defines the fixed set of map kinds the app can show. Each entry carries an id string, a short
 * name, a longer description, a file name, server and directory for downloadable maps, and four
 * zoom-level strings. Callers look a map up by id through getKaartTypeById, or get the selectable
 * names for a picker through getKaartnamen; every other member is a plain getter. The values are
 * fixed when the class loads and never change.
 */
package nl.albelor.floron.nova.model.common.maps;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public enum KaartTypeEnum implements Serializable
{
    /**
     * LAATSTGEKOZEN carries only an id, name and description, and all its file, server and zoom
     * values are null. The two Google entries also have null file, server and directory, so
     * callers must handle null from those getters.
     */
    LAATSTGEKOZEN("0", "Laatst geselecteerde", "Laatst geselecteerde kaart", null, null, null, null , null, null, null),
    GOOGLESTRAAT("1", "Google straatkaart", "Google straatkaart (online)", null, null, null, "15", "16", "17", "15"),
    GOOGLESATELLIET("2", "Google satelliet", "Google satelliet (online)", null, null, null, "15", "16", "17", "15"),
    OPENSTREET("3", "Openstreet", "OpenStreet (offline)", "netherlands.map", "203.0.113.10", "/nova/", "15", "16", "17", "15"),
    OPENTOPO("4", "Opentopo", "Openopo (offline)", "opentopo.mbtiles", "203.0.113.10", "/nova/", "128", "256", "512", "128"),
    TOP25RASTER("5", "Top25 rasterkaart", "Top25 rasterkaart (offline)", "top25nl.mbtiles", "203.0.113.10", "/nova/", "128", "256", "512", "128");


    /**
     * The string key matched by getKaartTypeById; ids run from "0" to "5" in declaration order.
     */
    private final String kaartid;
    private final String kaartnaam;
    private final String kaartomschrijving;
    private final String bestandsnaam;
    private final String downloadserver;
    private final String serverdir;
    /**
     * Zoom settings are kept as strings. The Google entries and the file-based entries use
     * different value ranges.
     */
    private final String zoomlevellow;
    private final String zoomlevelmedium;
    private final String zoommlevelhigh;
    private final String zoommlevelkmhok;


    private KaartTypeEnum(String kaartid, String kaartnaam, String kaartomschrijving, String bestandsnaam, String downloadserver, String serverdir, String zoomlevellow, String zoomlevelmedium, String zoommlevelhigh, String zoommlevelkmhok)
    {
        this.kaartid               = kaartid;
        this.kaartnaam             = kaartnaam;
        this.kaartomschrijving     = kaartomschrijving;
        this.bestandsnaam          = bestandsnaam;
        this.downloadserver        = downloadserver;
        this.serverdir             = serverdir;
        this.zoomlevellow          = zoomlevellow;
        this.zoomlevelmedium       = zoomlevelmedium;
        this.zoommlevelhigh        = zoommlevelhigh;
        this.zoommlevelkmhok       = zoommlevelkmhok;
    }


    /**
     * Linear search over values() that compares ids with equals. An id with no match, or a null
     * id, returns GOOGLESATELLIET instead of null: "9" gives GOOGLESATELLIET and "3" gives
     * OPENSTREET.
     */
    public static KaartTypeEnum getKaartTypeById(String id)
    {
        KaartTypeEnum returnstatus = GOOGLESATELLIET;

        for (KaartTypeEnum kte : values())
        {
            if(kte.getKaartid().equals(id))
            {
                returnstatus = kte;
                break;
            }
        }

        return returnstatus;
    }


    /**
     * Collects the names in declaration order, then removes LAATSTGEKOZEN's name by value, since
     * List.remove(Object) drops the first equal string. The array keeps the five other names, so
     * index i belongs to values()[i + 1], e.g. index 0 is "Google straatkaart" with id "1".
     */
    public static String[] getKaartnamen()
    {
        List<String> results = new ArrayList<String>();
        for (KaartTypeEnum kte : values()) results.add(kte.getKaartnaam());
        results.remove(LAATSTGEKOZEN.getKaartnaam());    // Exclude LAATSTGEKOZEN
        return results.toArray(new String[0]);
    }


    public String getKaartid() {
        return kaartid;
    }

    public String getKaartnaam() {
        return kaartnaam;
    }

    public String getKaartomschrijving() {
        return kaartomschrijving;
    }

    public String getBestandsnaam() {
        return bestandsnaam;
    }

    public String getDownloadserver() {
        return downloadserver;
    }

    public String getServerdir() {
        return serverdir;
    }

    public String getZoomlevellow() {
        return zoomlevellow;
    }

    public String getZoomlevelmedium() {
        return zoomlevelmedium;
    }

    public String getZoommlevelhigh() {
        return zoommlevelhigh;
    }

    public String getZoommlevelkmhok() {
        return zoommlevelkmhok;
    }

}
