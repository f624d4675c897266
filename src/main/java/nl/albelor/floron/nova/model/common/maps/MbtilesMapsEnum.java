/*
 * Links map types to offline mbtiles files. Each constant holds a type key, a file base name and a
 * maximum zoom, and getEnumByKaarttype picks the constant for a KaartTypeEnum.
 */
package nl.albelor.floron.nova.model.common.maps;

public enum MbtilesMapsEnum {
   OPENTOPO800NEDERLAND("OPENTOPO", "opentopo", 16),
   TOP25NEDERLAND("TOP25", "top25nl", 16);

   private final String kaartype;

   private final String bestandsnaam;

   private final int minzoomlevel;

   private final int maxzoomlevel;

   MbtilesMapsEnum(String kaartype, String bestandsnaam, int maxzoomlevel) {
      this.kaartype = kaartype;
      this.bestandsnaam = bestandsnaam;
      // Minimum zoom is fixed at 8 for every constant, so both maps span zoom 8 through 16.
      this.minzoomlevel = 8;
      this.maxzoomlevel = maxzoomlevel;
   }

   public String getBestandsnaam() {
      return bestandsnaam;
   }

   public String getKaartype() {
      return kaartype;
   }

   public int getMaxzoomlevel() {
      return maxzoomlevel;
   }

   public int getMinzoomlevel() {
      return minzoomlevel;
   }

   // Returns null for map types without an offline mbtiles file
   public static MbtilesMapsEnum getEnumByKaarttype(KaartTypeEnum kaartType) {
      if (kaartType == KaartTypeEnum.OPENTOPO) {
         return OPENTOPO800NEDERLAND;
      }
      if (kaartType == KaartTypeEnum.TOP25RASTER) {
         return TOP25NEDERLAND;
      }
      return null;
   }
}
