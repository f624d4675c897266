/*
 * Holds the same map-screen state as MapBundle, field for field, but supports only Java
 * serialization, with no Parcel handling, and keeps every field private. clone makes a deep copy
 * through an in-memory object stream. equals compares the manual flags, the centre coordinates and
 * the last manual date and time. The remaining members are plain accessors.
 */
package nl.albelor.floron.nova.model.common.maps;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import nl.albelor.floron.nova.model.common.gps.StartCallEnvEnum;
import nl.albelor.floron.nova.model.domain.Formulier;
import nl.albelor.floron.nova.model.domain.Waarneming;

import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

public class MapBundleOld implements Serializable
{
    private StartCallEnvEnum startCallEnvEnum;
    private Formulier formulier;
    private Waarneming waarneming;

    /** Current map type */
    private KaartTypeEnum kaarttype;

    /** Current map zoom level */
    private String kaartZoomLevel;

    /** Map center lat & lng */
    private double mapcenterLat;
    private double mapcenterLng;

    /** measured accuracy */
    private float mapcenteraccuracy;

    /**
     * These flags are private, unlike MapBundle's; equals still reads them directly on the other
     * instance, as Java allows within the same class.
     */
    private boolean hasManualDate;
    private boolean hasManualTime;
    private boolean hasManualLocation;

    private LocalDate lastManualLocalDate;
    private LocalTime lastmanualLocalTime;
    private int nauwkeurigheidsIndex;
    private String gpsLockStatus;


    /**
     * Deep-copies by serializing to a byte array and deserializing it, so nested objects are not
     * shared. Every non-null field must be serializable at run time. On IOException or
     * ClassNotFoundException the stack trace is printed and the argument itself is returned, so
     * the caller holds the original. A null argument returns null.
     */
    public static MapBundleOld clone(MapBundleOld mapBundleToClone)
    {
        MapBundleOld mapBundle = mapBundleToClone;
        try
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);

            oos.writeObject(mapBundle);
            oos.flush();
            oos.close();
            // The object stream has been flushed into baos, and closing a ByteArrayOutputStream
            // keeps its buffer, so toByteArray still sees every byte.
            baos.close();

            byte[] bytes = baos.toByteArray();

            ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
            ObjectInputStream ois = new ObjectInputStream(bais);
            mapBundle = (MapBundleOld) ois.readObject();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (ClassNotFoundException e)
        {
            e.printStackTrace();
        }
        return mapBundle;
    }


    /**
     * True only for the new-observation and edit-observation environments; a null environment
     * gives false.
     */
    public boolean isOriginIsWaarnemingScherm()
    {
        return (startCallEnvEnum == StartCallEnvEnum.ENV_NIEUWEWAARNEMING ||
                startCallEnvEnum == StartCallEnvEnum.ENV_WIJIZIGWAARNEMING);
    }


    /**
     * All fields keep their Java defaults until the setters are called.
     */
    public MapBundleOld()
    {

    }


    public MapBundleOld(StartCallEnvEnum startCallEnvEnum)
    {
        this.startCallEnvEnum = startCallEnvEnum;
    }


    public StartCallEnvEnum getStartCallEnvEnum()
    {
        return startCallEnvEnum;
    }


    public void setStartCallEnvEnum(StartCallEnvEnum startCallEnvEnum)
    {
        this.startCallEnvEnum = startCallEnvEnum;
    }


    public Formulier getFormulier()
    {
        return formulier;
    }

    public void setFormulier(Formulier formulier)
    {
        this.formulier = formulier;
    }

    public Waarneming getWaarneming()
    {
        return waarneming;
    }

    public void setWaarneming(Waarneming waarneming)
    {
        this.waarneming = waarneming;
    }

    public KaartTypeEnum getKaarttype()
    {
        return kaarttype;
    }

    public void setKaarttype(KaartTypeEnum kaarttype)
    {
        this.kaarttype = kaarttype;
    }

    public double getMapcenterLat()
    {
        return mapcenterLat;
    }

    public void setMapcenterLat(double mapcenterLat)
    {
        this.mapcenterLat = mapcenterLat;
    }

    public double getMapcenterLng()
    {
        return mapcenterLng;
    }

    public void setMapcenterLng(double mapcenterLng)
    {
        this.mapcenterLng = mapcenterLng;
    }

    public float getMapcenteraccuracy()
    {
        return mapcenteraccuracy;
    }

    public void setMapcenteraccuracy(float mapcenteraccuracy)
    {
        this.mapcenteraccuracy = mapcenteraccuracy;
    }

    public boolean isHasManualDate()
    {
        return hasManualDate;
    }

    public void setHasManualDate(boolean hasManualDate)
    {
        this.hasManualDate = hasManualDate;
    }

    public boolean isHasManualTime()
    {
        return hasManualTime;
    }

    public void setHasManualTime(boolean hasManualTime)
    {
        this.hasManualTime = hasManualTime;
    }

    public boolean isHasManualLocation()
    {
        return hasManualLocation;
    }

    public void setHasManualLocation(boolean hasManualLocation)
    {
        this.hasManualLocation = hasManualLocation;
    }

    public int getNauwkeurigheidsIndex()
    {
        return nauwkeurigheidsIndex;
    }

    public void setNauwkeurigheidsIndex(int nauwkeurigheidsIndex)
    {
        this.nauwkeurigheidsIndex = nauwkeurigheidsIndex;
    }

    public LocalDate getLastManualLocalDate()
    {
        return lastManualLocalDate;
    }

    public void setLastManualLocalDate(LocalDate lastManualLocalDate)
    {
        this.lastManualLocalDate = lastManualLocalDate;
    }

    public LocalTime getLastmanualLocalTime()
    {
        return lastmanualLocalTime;
    }

    public void setLastmanualLocalTime(LocalTime lastmanualLocalTime)
    {
        this.lastmanualLocalTime = lastmanualLocalTime;
    }

    public String getGpsLockStatus()
    {
        return gpsLockStatus;
    }

    public void setGpsLockStatus(String gpsLockStatus)
    {
        this.gpsLockStatus = gpsLockStatus;
    }

    public String getKaartZoomLevel()
    {
        return kaartZoomLevel;
    }

    public void setKaartZoomLevel(String kaartZoomLevel)
    {
        this.kaartZoomLevel = kaartZoomLevel;
    }

    /**
     * Only the manual flags, the centre coordinates compared with ==, and the last manual date and
     * time take part. Type, zoom, accuracy, form, observation, environment, index and lock status
     * are ignored, so two bundles on different map types can still be equal.
     */
    @Override
    public boolean equals(Object o)
    {
        if(!(o instanceof MapBundleOld)) return false;

        MapBundleOld obj = (MapBundleOld)o;

        boolean returnstatus = false;

        returnstatus = (   this.hasManualLocation == obj.hasManualLocation &&
                           this.hasManualTime     == obj.hasManualTime &&
                           this.hasManualDate     == obj.hasManualDate &&
                           this.getMapcenterLat() == obj.getMapcenterLat() &&
                           this.getMapcenterLng() == obj.getMapcenterLng() );

        if(!returnstatus) return returnstatus;

        // Exactly one null date makes the bundles unequal. Two null dates pass, and the isEqual
        // comparison below is then skipped.
        returnstatus = ((this.getLastManualLocalDate() == null) ^  (obj.getLastManualLocalDate() == null)) ? false : returnstatus;
        if(!returnstatus) return returnstatus;

        returnstatus = ((this.getLastmanualLocalTime() == null) ^  (obj.getLastmanualLocalTime() == null)) ? false : returnstatus;
        if(!returnstatus) return returnstatus;

        // Reached only when both dates are null or both are set; isEqual compares date fields
        // rather than identity.
        if(this.getLastManualLocalDate() != null && obj.getLastManualLocalDate() != null)
        {
            returnstatus = returnstatus && this.getLastManualLocalDate().isEqual(obj.getLastManualLocalDate());
        }

        if(!returnstatus) return returnstatus;

        // Two null times count as equal; two set times are compared by their fields through
        // isEqual.
        if(this.getLastmanualLocalTime() != null && obj.getLastmanualLocalTime() != null)
        {
            returnstatus = returnstatus && this.getLastmanualLocalTime().isEqual(obj.getLastmanualLocalTime());
        }

        return returnstatus;
    }
}
