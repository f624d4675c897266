/*
 * Holds the map-related user preferences. The constructor copies a snapshot of several stored
 * values into fields, and the getters and setters then work only on that in-memory copy. The
 * static methods read or write the backing store directly on each call. Most values come from the
 * AppConstants.DEFAULTPREFS store, while per-map offline availability and the last chosen map use
 * the store named "KaartPrefs". Setters do not persist, so a changed field is lost once the object
 * is discarded.
 */
package nl.albelor.floron.nova.model.common.preferences;

import android.app.Activity;

import nl.albelor.floron.nova.constants.AppConstants;
import nl.albelor.floron.nova.model.common.maps.KaartTypeEnum;
import nl.albelor.floron.nova.util.PreferencesUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * Preferences voor kaart.
 * 
 * Zie ook {@link MainPrefs}
 * 
 */
public class KaartPrefs {

  // niet persistent
  private Activity activity;

  /**
   * Snapshot fields filled in the constructor; when a key was never stored its default applies,
   * for example false for camera animation.
   */
  private boolean cameraAnimatiePref;
  private boolean locatieInfoPopupPref;
  private boolean locatieAdresInfoPopupPref;
  private String streeplijstPrimaireSoortnaamPref;
  /**
   * Raw stored string; only its comparison with "0" in isAdvancedLocationPositioning is used here.
   */
  private String mapManualPositioningPref;

  /**
   * Kaart gebruikers voorkeur object
   */
  public KaartPrefs(Activity activity) {
    // activity must be assigned first, because getLocatieInfoPopupPref and
    // getLocatieInfoAdresPopupPref, called below, read through this field.
    this.activity = activity;
    this.cameraAnimatiePref = PreferencesUtil.getBooleanPrefValue(AppConstants.DEFAULTPREFS, activity, "cameraAnimatiePref", false);
    this.cameraAnimatiePref = PreferencesUtil.getBooleanPrefValue(AppConstants.DEFAULTPREFS, activity, "cameraAnimatiePref", false);
    this.locatieInfoPopupPref = getLocatieInfoPopupPref();
    this.locatieAdresInfoPopupPref = getLocatieInfoAdresPopupPref();
    this.streeplijstPrimaireSoortnaamPref = StreeplijstPrefs.retrieveStreeplijstPrimaireSoortnaamPref(activity);
    this.mapManualPositioningPref = PreferencesUtil.getStringPrefValue(AppConstants.DEFAULTPREFS, activity, "mapManualPositioningPref", "BASIC");
  }

  /**
   * True for every stored value except exactly "0", including the "BASIC" default and a null
   * field; for example "0" gives false, while "1" or "BASIC" gives true.
   */
  public boolean isAdvancedLocationPositioning() {
    return !StringUtils.equals(this.mapManualPositioningPref, "0");
  }

  public String getStreeplijstPrimaireSoortnaamPref() {
    return streeplijstPrimaireSoortnaamPref;
  }

  public void setStreeplijstPrimaireSoortnaamPref(String streeplijstPrimaireSoortnaamPref) {
    this.streeplijstPrimaireSoortnaamPref = streeplijstPrimaireSoortnaamPref;
  }

  public boolean isCameraAnimatiePref() {
    return cameraAnimatiePref;
  }

  public void setCameraAnimatiePref(boolean cameraAnimatiePref) {
    this.cameraAnimatiePref = cameraAnimatiePref;
  }

  public boolean isLocatieInfoPopupPref() {
    return locatieInfoPopupPref;
  }

  public void setLocatieInfoPopupPref(boolean locatieInfoPopupPref) {
    this.locatieInfoPopupPref = locatieInfoPopupPref;
  }

  public boolean isLocatieAdresInfoPopupPref() {
    return locatieAdresInfoPopupPref;
  }

  public void setLocatieAdresInfoPopupPref(boolean locatieAdresInfoPopupPref) {
    this.locatieAdresInfoPopupPref = locatieAdresInfoPopupPref;
  }

  /**
   * The map id itself is the key, so each map gets its own flag in the "KaartPrefs" store.
   */
  public static void persistOfflineMapAvailabilityPref(Activity activity, String kaartId, boolean offlineBeschikbaar) {
    PreferencesUtil.setBooleanPrefValue("KaartPrefs", activity, kaartId, offlineBeschikbaar);
  }

  public static boolean retrieveOfflineMapAvailabilityPref(Activity activity, String kaartId) {
    // A null id short-circuits to false without touching the store; an id that was never persisted
    // falls back to the default false.
    if (kaartId == null) {
      return false;
    }
    return PreferencesUtil.getBooleanPrefValue("KaartPrefs", activity, kaartId, false);
  }

  /**
   * Falls back to the GOOGLESTRAAT id when nothing is stored; the id string is then mapped back
   * through KaartTypeEnum.getKaartTypeById.
   */
  public static KaartTypeEnum retrieveDefaultKaartkeuzePref(Activity activity) {
    String kaartKeuzePrefValue = PreferencesUtil.getStringPrefValue(AppConstants.DEFAULTPREFS, activity, "defaultKaartkeuzePref", KaartTypeEnum.GOOGLESTRAAT.getKaartid());
    return KaartTypeEnum.getKaartTypeById(kaartKeuzePrefValue);
  }

  public static void persistDefaultKaartkeuzePref(Activity activity, KaartTypeEnum kaartTypeEnum) {
    PreferencesUtil.setStringPrefValue(AppConstants.DEFAULTPREFS, activity, "defaultKaartkeuzePref", kaartTypeEnum.getKaartid());
  }

  /**
   * Same id round trip as the default choice, but kept in the "KaartPrefs" store under its own
   * key, so the default map and the last chosen map are stored independently.
   */
  public static KaartTypeEnum retrieveLaatstgekozenKaartPref(Activity activity) {
    String kaartkeuzeValue = PreferencesUtil.getStringPrefValue("KaartPrefs", activity, "laatstGekozenKaartPref", KaartTypeEnum.GOOGLESTRAAT.getKaartid());
    return KaartTypeEnum.getKaartTypeById(kaartkeuzeValue);
  }

  public static void persistLaatstgekozenKaartPref(Activity activity, KaartTypeEnum kaartTypeEnum) {
    PreferencesUtil.setStringPrefValue("KaartPrefs", activity, "laatstGekozenKaartPref", kaartTypeEnum.getKaartid());
  }

  /**
   * Returned as the raw stored string, "1" when unset; parsing is left to the caller.
   */
  public static String getKaartzoomlevelPref(Activity activity) {
    return PreferencesUtil.getStringPrefValue(AppConstants.DEFAULTPREFS, activity, "kaartzoomlevelPref", "1");
  }

  /**
   * Reads the store on every call, unlike isLocatieInfoPopupPref, which returns the constructor
   * snapshot; the default is false.
   */
  public boolean getLocatieInfoPopupPref() {
    return PreferencesUtil.getBooleanPrefValue(AppConstants.DEFAULTPREFS, activity, "locatieInfoPopupPref", false);
  }

  public boolean getLocatieInfoAdresPopupPref() {
    // standaard true opgenomen
    return PreferencesUtil.getBooleanPrefValue(AppConstants.DEFAULTPREFS, activity, "locatieAdresInfoPopupPref", true);
  }
}
