/*
 * Carries map-screen state between Android components: where the call started, the form and
 * observation in use, map type and zoom, map centre and accuracy, manual date, time and location
 * flags with their last values, an accuracy index and a GPS lock status. It is parcelled through
 * the Parcel constructor and writeToParcel, which must handle the same fields in the same order.
 * clone makes a deep copy through Java serialization, and equals compares only the manual flags,
 * the centre and the manual date and time.
 */
package nl.albelor.floron.nova.model.common.maps;

import android.os.Parcel;
import android.os.Parcelable;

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

public class MapBundle implements Parcelable, Serializable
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
     * These flags have package visibility, so code in this package can read them without the
     * getters; equals reads them directly.
     */
    boolean hasManualDate;
    boolean hasManualTime;
    boolean hasManualLocation;

    private LocalDate lastManualLocalDate;
    private LocalTime lastmanualLocalTime;
    private int nauwkeurigheidsIndex;
    private String gpsLockStatus;


    /**
     * Reads fields in exactly the order writeToParcel writes them. A Parcel has no field names, so
     * changing, adding or reordering a field on one side only shifts every later value. Object
     * fields come back through readSerializable, and each boolean is a byte where any non-zero
     * value means true.
     */
    protected MapBundle(Parcel in)
    {
        startCallEnvEnum    = (StartCallEnvEnum) in.readSerializable();
        formulier           = (Formulier) in.readSerializable();
        waarneming          = (Waarneming) in.readSerializable();
        kaarttype           = (KaartTypeEnum) in.readSerializable();
        kaartZoomLevel      = in.readString();
        mapcenterLat        = in.readDouble();
        mapcenterLng        = in.readDouble();
        mapcenteraccuracy   = in.readFloat();
        hasManualDate       = in.readByte() != 0;
        hasManualTime       = in.readByte() != 0;
        hasManualLocation   = in.readByte() != 0;
        lastManualLocalDate = (LocalDate) in.readSerializable();
        lastmanualLocalTime = (LocalTime) in.readSerializable();
        nauwkeurigheidsIndex= in.readInt();
        gpsLockStatus       = in.readString();
    }


    /**
     * Android uses this factory to rebuild instances from a Parcel and to allocate typed arrays;
     * newArray returns an array of nulls of the requested size.
     */
    public static final Creator<MapBundle> CREATOR = new Creator<MapBundle>()
    {
        @Override
        public MapBundle createFromParcel(Parcel in)
        {
            return new MapBundle(in);
        }

        @Override
        public MapBundle[] newArray(int size)
        {
            return new MapBundle[size];
        }
    };


    /**
     * Zero tells Android that the parcelled data holds no file descriptors.
     */
    @Override
    public int describeContents()
    {
        return 0;
    }


    /**
     * This order defines the layout the Parcel constructor reads back; flags is not used.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeSerializable(startCallEnvEnum);
        dest.writeSerializable(formulier);
        dest.writeSerializable(waarneming);
        dest.writeSerializable(kaarttype);
        dest.writeString(kaartZoomLevel);
        dest.writeDouble(mapcenterLat);
        dest.writeDouble(mapcenterLng);
        dest.writeFloat(mapcenteraccuracy);
        // Booleans are written as 1 or 0 bytes, which the constructor turns back into booleans
        // with a non-zero check.
        dest.writeByte((byte) (hasManualDate ? 1 : 0));
        dest.writeByte((byte) (hasManualTime ? 1 : 0));
        dest.writeByte((byte) (hasManualLocation ? 1 : 0));
        dest.writeSerializable(lastManualLocalDate);
        dest.writeSerializable(lastmanualLocalTime);
        dest.writeInt(nauwkeurigheidsIndex);
        dest.writeString(gpsLockStatus);
    }


    /**
     * Makes a deep copy by writing the bundle to an in-memory ObjectOutputStream and reading it
     * back, so nested Formulier and Waarneming objects are copied instead of shared. Every
     * non-null field must be serializable at run time. On IOException or ClassNotFoundException
     * the stack trace is printed and the same instance passed in is returned. A null argument
     * comes back as null.
     */
    public static MapBundle clone(MapBundle mapBundleToClone)
    {
        MapBundle mapBundle = mapBundleToClone;
        try
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);

            oos.writeObject(mapBundle);
            oos.flush();
            oos.close();
            // Closing before toByteArray loses nothing: the object stream was flushed into baos,
            // and closing a ByteArrayOutputStream leaves its buffer readable.
            baos.close();

            byte[] bytes = baos.toByteArray();

            ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
            ObjectInputStream ois = new ObjectInputStream(bais);
            mapBundle = (MapBundle) ois.readObject();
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
     * True only when the call came from the new-observation or edit-observation environment; a
     * null startCallEnvEnum gives false.
     */
    public boolean isOriginIsWaarnemingScherm()
    {
        return (startCallEnvEnum == StartCallEnvEnum.ENV_NIEUWEWAARNEMING ||
                startCallEnvEnum == StartCallEnvEnum.ENV_WIJIZIGWAARNEMING);
    }


    /**
     * Leaves every field at its Java default: null objects, zero coordinates, accuracy and index,
     * and false flags.
     */
    public MapBundle()
    {

    }


    public MapBundle(StartCallEnvEnum startCallEnvEnum)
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
     * Equality covers only the three manual flags, the exact centre coordinates, and the last
     * manual date and time. Map type, zoom, accuracy, form, observation, start environment, index
     * and lock status are ignored. Coordinates are compared with ==, so 52.1 and 52.1000001 count
     * as different.
     */
    @Override
    public boolean equals(Object o)
    {
        if(!(o instanceof MapBundle)) return false;

        MapBundle obj = (MapBundle)o;

        boolean returnstatus = false;

        returnstatus = (   this.hasManualLocation == obj.hasManualLocation &&
                           this.hasManualTime     == obj.hasManualTime &&
                           this.hasManualDate     == obj.hasManualDate &&
                           this.getMapcenterLat() == obj.getMapcenterLat() &&
                           this.getMapcenterLng() == obj.getMapcenterLng() );

        if(!returnstatus) return returnstatus;

        // The XOR is true when exactly one date is null, which makes the bundles unequal. When
        // both dates are null this check passes and the isEqual block below is skipped.
        returnstatus = ((this.getLastManualLocalDate() == null) ^  (obj.getLastManualLocalDate() == null)) ? false : returnstatus;
        if(!returnstatus) return returnstatus;

        returnstatus = ((this.getLastmanualLocalTime() == null) ^  (obj.getLastmanualLocalTime() == null)) ? false : returnstatus;
        if(!returnstatus) return returnstatus;

        // Reached with both dates set or both null. Joda's isEqual compares the date fields, not
        // object identity.
        if(this.getLastManualLocalDate() != null && obj.getLastManualLocalDate() != null)
        {
            returnstatus = returnstatus && this.getLastManualLocalDate().isEqual(obj.getLastManualLocalDate());
        }

        if(!returnstatus) return returnstatus;

        // Same pattern as the date check: two null times count as equal, and two set times are
        // compared by their fields.
        if(this.getLastmanualLocalTime() != null && obj.getLastmanualLocalTime() != null)
        {
            returnstatus = returnstatus && this.getLastmanualLocalTime().isEqual(obj.getLastmanualLocalTime());
        }

        return returnstatus;
    }
}
