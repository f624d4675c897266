/*
 * Holds the main app preferences, filled in groups. The constructor only keeps the activity, and
 * initMainPreferences, initNavigationPreferences and initBackupPreferences each load their own set
 * of fields from the stored preferences. Until the matching init method has run, getters return
 * Java defaults (false, 0 or null), and isNovaLite and isNovaPro both return false. The static
 * methods bypass the fields and read or write the store directly, so they can be used without an
 * instance. Setters change only the in-memory field and do not persist.
 */
package nl.albelor.floron.nova.model.common.preferences;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import nl.albelor.floron.nova.R;
import nl.albelor.floron.nova.constants.AppConstants;
import nl.albelor.floron.nova.model.common.NovaEditionEnum;
import nl.albelor.floron.nova.util.PreferencesUtil;

/**
 * Preferences voor main.
 * 
 * Zie ook {@link KaartPrefs}
 * 
 */
public class MainPrefs {

  // niet persistent
  /**
   * Huidige activity.
   */
  private final Activity activity;

  private NovaEditionEnum novaEditionPref;
  private boolean standbyModusPref;
  private boolean swipenPref;
  private boolean appHasDimSensorsPrefs;
  private String pluginAppsGpsTestPref;
  private boolean pluginAppsLineaalPref;
  private boolean pluginAppsWeerRadarPref;
  private boolean pluginAppsBuienAlarmPref;
  private boolean websiteVerspreidingsatlasPref;
  private boolean websiteFloraVanNederlandPref;
  private boolean websiteSoortenBankPref;
  private boolean websiteWildePlantenPref;
  private boolean websiteWaarnemingPref;
  private int schermorientatieModusPref;
  private boolean androidRebooted;
  private boolean automatischBackupBijAfsluitenPref;

  /**
   * Houdt activiteitvoorkeuren bij.
   */
  public MainPrefs(Activity activity) {
    this.activity = activity;
  }

  /**
   * Stored as a string and parsed on every call; unset gives "1", so the result is 1, and a
   * non-numeric stored value makes Integer.parseInt throw NumberFormatException.
   */
  public static int retrieveSchermorientatieModusPref(Activity activity) {
    return Integer.parseInt(PreferencesUtil.getStringPrefValue(AppConstants.DEFAULTPREFS, activity, "schermorientatieModusPref", String.valueOf(1)));
  }

  public boolean isStandbyModusPref() {
    return standbyModusPref;
  }

  public boolean isSwipenPref() {
    return swipenPref;
  }

  public int getSchermorientatieModusPref() {
    return schermorientatieModusPref;
  }

  public String getPluginAppsGpsTestPref() {
    return pluginAppsGpsTestPref;
  }

  public void setPluginAppsGpsTestPref(String pluginAppsGpsTestPref) {
    this.pluginAppsGpsTestPref = pluginAppsGpsTestPref;
  }

  public boolean isPluginAppsLineaalPref() {
    return pluginAppsLineaalPref;
  }

  public boolean isPluginAppsWeerRadarPref() {
    return pluginAppsWeerRadarPref;
  }

  public boolean isPluginAppsBuienAlarmPref() {
    return pluginAppsBuienAlarmPref;
  }

  public boolean isWebsiteVerspreidingsatlasPref() {
    return websiteVerspreidingsatlasPref;
  }

  public void setWebsiteVerspreidingsatlasPref(boolean websiteVerspreidingsatlasPref) {
    this.websiteVerspreidingsatlasPref = websiteVerspreidingsatlasPref;
  }

  public boolean isWebsiteFloraVanNederlandPref() {
    return websiteFloraVanNederlandPref;
  }

  public void setWebsiteFloraVanNederlandPref(boolean websiteFloraVanNederlandPref) {
    this.websiteFloraVanNederlandPref = websiteFloraVanNederlandPref;
  }

  public boolean isWebsiteSoortenBankPref() {
    return websiteSoortenBankPref;
  }

  public void setWebsiteSoortenBankPref(boolean websiteSoortenBankPref) {
    this.websiteSoortenBankPref = websiteSoortenBankPref;
  }

  public boolean isWebsiteWildePlantenPref() {
    return websiteWildePlantenPref;
  }

  public void setWebsiteWildePlantenPref(boolean websiteWildePlantenPref) {
    this.websiteWildePlantenPref = websiteWildePlantenPref;
  }

  public boolean isWebsiteWaarnemingPref() {
    return websiteWaarnemingPref;
  }

  public void setWebsiteWaarnemingPref(boolean websiteWaarnemingPref) {
    this.websiteWaarnemingPref = websiteWaarnemingPref;
  }

  public boolean isAppHasDimSensorsPrefs() {
    return appHasDimSensorsPrefs;
  }

  public boolean isAutomatischBackupBijAfsluitenPref() {
    return automatischBackupBijAfsluitenPref;
  }

  /**
   * Takes a Context rather than an Activity, so it can be read where no activity is at hand; the
   * flag stays false until setAndroidRebooted stores true.
   */
  public static boolean isAndroidRebooted(Context context) {
    return PreferencesUtil.getBooleanPrefValue(AppConstants.DEFAULTPREFS, context, "androidRebootedPref", false);
  }

  public static void setAndroidRebooted(Activity activity, boolean rebooted) {
    PreferencesUtil.setBooleanPrefValue(AppConstants.DEFAULTPREFS, activity, "androidRebootedPref", rebooted);
  }

  /**
   * Compares with the edition loaded by initMainPreferences; before that call the field is null
   * and both edition checks return false.
   */
  public boolean isNovaLite() {
    return this.novaEditionPref == NovaEditionEnum.LITE;
  }

  public boolean isNovaPro() {
    return this.novaEditionPref == NovaEditionEnum.PRO;
  }

  public void initMainPreferences() {
    // With readAgain false, Android applies the XML defaults only if it has not done so before, so
    // values the user changed are kept; running this first gives keys declared in
    // R.xml.preferences a value for the reads below.
    PreferenceManager.setDefaultValues(activity, R.xml.preferences, false);

    // The edition is stored as a numeric string index, "0" when unset, and converted through
    // NovaEditionEnum.findNovaEditionEnumByIndex; a non-numeric value throws
    // NumberFormatException.
    this.novaEditionPref = NovaEditionEnum.findNovaEditionEnumByIndex(Integer.parseInt(PreferencesUtil.getStringPrefValue(null, activity, "novaEditionPref", "0")));

    this.standbyModusPref = PreferencesUtil.getBooleanPrefValue(AppConstants.DEFAULTPREFS, activity, "standbyModusPref", false);
    this.swipenPref = PreferencesUtil.getBooleanPrefValue(AppConstants.DEFAULTPREFS, activity, "swipenPref", false);
    // Same parsing as retrieveSchermorientatieModusPref with default 1, cached here for
    // getSchermorientatieModusPref.
    this.schermorientatieModusPref = Integer.parseInt(PreferencesUtil.getStringPrefValue(AppConstants.DEFAULTPREFS, activity, "schermorientatieModusPref", String.valueOf(1)));

    PackageManager packageManager = activity.getPackageManager();
    boolean hasCompassSensor = packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS);
    boolean hasAccelerometerSensor = packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER);
    boolean appHasDimSensorsPrefs = false;
    // Needs both sensors: a device with a compass but no accelerometer stores false.
    if (hasCompassSensor && hasAccelerometerSensor) {
      appHasDimSensorsPrefs = true;
    }
    // The detected value is written to the store on each call, so other readers of
    // "appHasDimSensorsPrefs" see the current device; it is then read back into the field.
    PreferencesUtil.setBooleanPrefValue(AppConstants.DEFAULTPREFS, activity, "appHasDimSensorsPrefs", appHasDimSensorsPrefs);
    this.appHasDimSensorsPrefs = PreferencesUtil.getBooleanPrefValue(AppConstants.DEFAULTPREFS, activity, "appHasDimSensorsPrefs", false);
  }

  public void initNavigationPreferences() {
    // Unlike the other plugin options this one is a string, with default "0".
    this.pluginAppsGpsTestPref = PreferencesUtil.getStringPrefValue(AppConstants.DEFAULTPREFS, activity, "pluginAppsGpsTestPref", "0");
    this.pluginAppsLineaalPref = PreferencesUtil.getBooleanPrefValue(AppConstants.DEFAULTPREFS, activity, "pluginAppsLineaalPref", false);
    this.pluginAppsWeerRadarPref = PreferencesUtil.getBooleanPrefValue(AppConstants.DEFAULTPREFS, activity, "pluginAppsWeerRadarPref", false);
    this.pluginAppsBuienAlarmPref = PreferencesUtil.getBooleanPrefValue(AppConstants.DEFAULTPREFS, activity, "pluginAppsBuienAlarmPref", false);

    // Website options default to false when never set.
    this.websiteVerspreidingsatlasPref = PreferencesUtil.getBooleanPrefValue(AppConstants.DEFAULTPREFS, activity, "websiteVerspreidingsatlasPref", false);
    this.websiteFloraVanNederlandPref = PreferencesUtil.getBooleanPrefValue(AppConstants.DEFAULTPREFS, activity, "websiteFloraVanNederlandPref", false);
    this.websiteSoortenBankPref = PreferencesUtil.getBooleanPrefValue(AppConstants.DEFAULTPREFS, activity, "websiteSoortenBankPref", false);
    this.websiteWildePlantenPref = PreferencesUtil.getBooleanPrefValue(AppConstants.DEFAULTPREFS, activity, "websiteWildePlantenPref", false);
    this.websiteWaarnemingPref = PreferencesUtil.getBooleanPrefValue(AppConstants.DEFAULTPREFS, activity, "websiteWaarnemingPref", false);
  }

  public void initBackupPreferences() {
    // The only field loaded here; isAutomatischBackupBijAfsluitenPref returns false until this
    // runs.
    this.automatischBackupBijAfsluitenPref = PreferencesUtil.getBooleanPrefValue(AppConstants.DEFAULTPREFS, activity, "automatischBackupBijAfsluitenPref", false);
  }

}
