/*
 * Carries map-screen state: form and observation objects, the environment the map was opened from,
 * map type, map center with accuracy, zoom level, GPS lock status, an accuracy index and manual
 * date, time and location markers. Only part of it goes through an Android Parcel: zoom level,
 * center, accuracy, the three manual flags, accuracy index and lock status. The other fields come
 * back null after createFromParcel. equals looks only at the manual flags, the center and the last
 * manual date and time. A static helper deep-copies a MapBundle through Java serialization.
 */
package nl.albelor.floron.nova.model.common.maps;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import nl.albelor.floron.nova.model.common.gps.StartCallEnvEnum;
import nl.albelor.floron.nova.model.domain.Formulier;
import nl.albelor.floron.nova.model.domain.Waarneming;

import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

public class MapBundleParcelable implements Parcelable {

   private Formulier formulier;

   private Waarneming waarneming;

   /**
    * Decides isOriginIsWaarnemingScherm; it is not written to the parcel, so a bundle rebuilt from
    * a parcel reports false there.
    */
   private StartCallEnvEnum startCallEnvEnum;

   private KaartTypeEnum kaarttype;

   /**
    * Compared with exact double equality in equals, so there is no tolerance for rounding
    * differences.
    */
   private double mapcenterLat, mapcenterLng;

   private float mapcenteraccuracy;

   private boolean hasManualDate, hasManualTime, hasManualLocation;

   private String kaartZoomLevel, gpsLockStatus;

   private int nauwkeurigheidsIndex;

   /**
    * Neither this date nor the time below is parceled, but both take part in equals.
    */
   private LocalDate lastManualLocalDate;

   private LocalTime lastmanualLocalTime;

   /**
    * Deep-copies a MapBundle by serializing it into an in-memory byte array and reading it back,
    * so the whole object graph must be Serializable. If writing or reading throws IOException
    * (including NotSerializableException) or ClassNotFoundException, the trace is printed and the
    * input reference itself is returned, so the result is then not a copy.
    */
   public static MapBundle clone(MapBundle ob) {
      // Starting with the input reference is what makes the failure paths return the original
      // object.
      MapBundle er = ob;
      try { // Write the object out to a byte array
         ByteArrayOutputStream bos = new ByteArrayOutputStream();
         ObjectOutputStream out = new ObjectOutputStream(bos);
         out.writeObject(ob);
         // flush pushes ObjectOutputStream's buffered block data into bos; toByteArray still works
         // after close because closing a ByteArrayOutputStream has no effect.
         out.flush();
         out.close();
         bos.close();

         // Make an input stream from the byte array and read
         // a copy of the object back in.
         byte[] b = bos.toByteArray();
         ByteArrayInputStream bis = new ByteArrayInputStream(b);
         ObjectInputStream sois = new ObjectInputStream(bis);
         er = (MapBundle) sois.readObject();
      } catch (IOException e) {
         e.printStackTrace();
      } catch (ClassNotFoundException e) {
         e.printStackTrace();
      }
      return er;
   }

   /**
    * The creator builds MapBundleParcelable instances from a parcel, so the read order in the parcel
    * constructor must match writeToParcel.
    */
   public static final Parcelable.Creator<MapBundleParcelable> CREATOR = new Parcelable.Creator<MapBundleParcelable>() {

      @Override
      public MapBundleParcelable createFromParcel(Parcel source) {
         return new MapBundleParcelable(source);
      }

      @Override
      public MapBundleParcelable[] newArray(int size) {
         return new MapBundleParcelable[size];
      }
   };

   @Override
   public int describeContents() {
      // Zero because no file descriptors are written.
      return 0;
   }

   @Override
   public void writeToParcel(Parcel dest, int flags) {
      // Writes nine values in a fixed order that the Parcel constructor must read back
      // identically; adding a field means adding it at the same position in both.
      dest.writeString(this.kaartZoomLevel);
      dest.writeDouble(this.mapcenterLat);
      dest.writeDouble(this.mapcenterLng);
      dest.writeFloat(this.mapcenteraccuracy);
      // Booleans travel as one byte each, 1 for true and 0 for false.
      dest.writeByte(this.hasManualDate ? (byte) 1 : (byte) 0);
      dest.writeByte(this.hasManualTime ? (byte) 1 : (byte) 0);
      dest.writeByte(this.hasManualLocation ? (byte) 1 : (byte) 0);
      dest.writeInt(this.nauwkeurigheidsIndex);
      dest.writeString(this.gpsLockStatus);
   }

   /**
    * Used by CREATOR. Fields not read here keep their defaults: null references, which also leaves
    * startCallEnvEnum unset.
    */
   protected MapBundleParcelable(Parcel in) {
      this.kaartZoomLevel = in.readString();
      this.mapcenterLat = in.readDouble();
      this.mapcenterLng = in.readDouble();
      this.mapcenteraccuracy = in.readFloat();
      // Any non-zero byte reads as true, matching the 1 written for true.
      this.hasManualDate = in.readByte() != 0;
      this.hasManualTime = in.readByte() != 0;
      this.hasManualLocation = in.readByte() != 0;
      this.nauwkeurigheidsIndex = in.readInt();
      this.gpsLockStatus = in.readString();
   }

   public boolean isOriginIsWaarnemingScherm() {
      // A null environment, as after unparceling or the no-arg constructor, gives false.
      return (this.startCallEnvEnum == StartCallEnvEnum.ENV_NIEUWEWAARNEMING || this.startCallEnvEnum == StartCallEnvEnum.ENV_WIJIZIGWAARNEMING);
   }

   /**
    * Leaves numbers at 0, flags false and all references null.
    */
   public MapBundleParcelable() {
   }

   public MapBundleParcelable(StartCallEnvEnum senv) {
      this.startCallEnvEnum = senv;
   }

   public StartCallEnvEnum getStartCallEnvEnum() {
      return this.startCallEnvEnum;
   }

   public void setStartCallEnvEnum(StartCallEnvEnum startCallEnvEnum) {
      this.startCallEnvEnum = startCallEnvEnum;
   }

   public Formulier getFormulier() {
      return formulier;
   }

   public void setFormulier(Formulier formulier) {
      this.formulier = formulier;
   }

   public Waarneming getWaarneming() {
      return waarneming;
   }

   public void setWaarneming(Waarneming waarneming) {
      this.waarneming = waarneming;
   }

   public KaartTypeEnum getKaarttype() {
      return kaarttype;
   }

   public void setKaarttype(KaartTypeEnum kaarttype) {
      this.kaarttype = kaarttype;
   }

   public double getMapcenterLat() {
      return mapcenterLat;
   }

   public void setMapcenterLat(double mapcenterLat) {
      this.mapcenterLat = mapcenterLat;
   }

   public double getMapcenterLng() {
      return mapcenterLng;
   }

   public void setMapcenterLng(double mapcenterLng) {
      this.mapcenterLng = mapcenterLng;
   }

   public float getMapcenteraccuracy() {
      return mapcenteraccuracy;
   }

   public void setMapcenteraccuracy(float mapcenteraccuracy) {
      this.mapcenteraccuracy = mapcenteraccuracy;
   }

   public boolean isHasManualDate() {
      return hasManualDate;
   }

   public void setHasManualDate(boolean hasManualDate) {
      this.hasManualDate = hasManualDate;
   }

   public boolean isHasManualTime() {
      return hasManualTime;
   }

   public void setHasManualTime(boolean hasManualTime) {
      this.hasManualTime = hasManualTime;
   }

   public boolean isHasManualLocation() {
      return hasManualLocation;
   }

   public void setHasManualLocation(boolean hasManualLocation) {
      this.hasManualLocation = hasManualLocation;
   }

   public int getNauwkeurigheidsIndex() {
      return nauwkeurigheidsIndex;
   }

   public void setNauwkeurigheidsIndex(int nauwkeurigheidsIndex) {
      this.nauwkeurigheidsIndex = nauwkeurigheidsIndex;
   }

   public LocalDate getLastManualLocalDate() {
      return lastManualLocalDate;
   }

   public void setLastManualLocalDate(LocalDate lastManualLocalDate) {
      this.lastManualLocalDate = lastManualLocalDate;
   }

   public LocalTime getLastmanualLocalTime() {
      return lastmanualLocalTime;
   }

   public void setLastmanualLocalTime(LocalTime lastmanualLocalTime) {
      this.lastmanualLocalTime = lastmanualLocalTime;
   }

   public String getGpsLockStatus() {
      return gpsLockStatus;
   }

   public void setGpsLockStatus(String gpsLockStatus) {
      this.gpsLockStatus = gpsLockStatus;
   }

   public String getKaartZoomLevel() {
      return kaartZoomLevel;
   }

   public void setKaartZoomLevel(String kaartZoomLevel) {
      this.kaartZoomLevel = kaartZoomLevel;
   }

   @Override
   public boolean equals(Object object) {
      // instanceof is false for null, so equals(null) returns false here.
      if (!(object instanceof MapBundleParcelable)) {
         return false;
      } else {
         MapBundleParcelable mh = (MapBundleParcelable) object;
         // Zoom level, accuracy, accuracy index, GPS status, map type, environment, form and
         // observation are not compared. For example, two bundles centered at 52.0/5.0 with the
         // same flags but different zoom levels are equal.
         boolean er = (this.hasManualLocation == mh.hasManualLocation && this.hasManualTime == mh.hasManualTime && this.hasManualDate == mh.hasManualDate && this.getMapcenterLat() == mh.getMapcenterLat() && this.getMapcenterLng() == mh.getMapcenterLng());
         if (!er) {
            return false;
         }
         // XOR is true when exactly one side is null, which makes them unequal. When both are null
         // the check passes and the value comparison below is skipped.
         if ((this.getLastManualLocalDate() == null ^ mh.getLastManualLocalDate() == null)) {
            return false;
         }
         if ((this.getLastmanualLocalTime() == null ^ mh.getLastmanualLocalTime() == null)) {
            return false;
         }
         if (this.getLastManualLocalDate() != null && mh.getLastManualLocalDate() != null) {
            // isEqual compares the calendar dates by value, not by reference.
            er = er && (this.getLastManualLocalDate().isEqual(mh.getLastManualLocalDate()));
         }
         if (!er) {
            return false;
         }
         if (this.getLastmanualLocalTime() != null && mh.getLastmanualLocalTime() != null) {
            er = er && (this.getLastmanualLocalTime().isEqual(mh.getLastmanualLocalTime()));
         }
         return er;
      }
   }
}
