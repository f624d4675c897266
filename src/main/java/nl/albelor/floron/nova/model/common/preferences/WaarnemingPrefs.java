/*
 * Loads the observation-entry settings of the app from Android shared preferences into fields
 * once, in the constructor, and then serves them through getters. Three mode flags (bewerken,
 * wijzigen, kopieren) live in the "ManagingPrefs" store; every other setting lives in
 * AppConstants.DEFAULTPREFS. Each private retrieve method reads one key with a fixed default.
 * Public persist methods write a key and update the matching field, so the stored and in-memory
 * copies stay in step. The wijzig-mode flag decides whether the snelle-invoer and one-click
 * settings are read from storage or forced to false in memory only.
 */
package nl.albelor.floron.nova.model.common.preferences;

import android.app.Activity;

import nl.albelor.floron.nova.constants.AppConstants;
import nl.albelor.floron.nova.model.common.NotificatieSignaal;
import nl.albelor.floron.nova.util.PreferencesUtil;

/**
 * Via instantie van deze klasse kan er gemakkelijk gewerkt worden met
 * app-specific waarneming prefs.
 */
public class WaarnemingPrefs {

    /**
     * Context handed to PreferencesUtil on every read and write, including those made by persist
     * methods after construction.
     */
    private Activity activity;
    /**
     * Raw numeric notification setting; assigned only as a side effect of
     * retrieveNotificatieInvoerPref and compared in equals, with no getter of its own.
     */
    private int notificatieInvoerPref;

    /**
     * These three mode flags are read from and written to the "ManagingPrefs" store, not
     * DEFAULTPREFS.
     */
    private boolean bewerkenWaarnemingModusPref;
    private boolean wijzigenWaarnemingModusPref;
    private boolean kopierenWaarnemingModusPref;
    private boolean nieuweModusNotificatiePref;
    private boolean kleurZeldzameSoortPref;
    private boolean showNotificatieZeldzameSoortPref;
    private boolean toonWetNaamLeermodusPref;
    private boolean extraNotificatieFotoPref;
    private int taalsoortlijstkeuzePref;
    private boolean alleenZoekenOpBeginletterPref;
    /**
     * Kept as the stored string (default "0") and not parsed into a number like the other list
     * choices.
     */
    private String cameraModusPref;

    private boolean waarschuwBijVerwijderenKopiePref;
    private boolean infoButtonGPSPref;
    private boolean infoButtonSoortPref;

    // snelle invoer
    private boolean snelleInvoerModusPref;
    private boolean toonSnelleInvoerPopupAlertsPref;
    private boolean oneClickSavePref;
    private boolean oneClickAcknowledgePref;
    private boolean oneClickHideSavebuttonPref;
    private boolean oneClickExcludeDoublesPref;
    private boolean oneClickExcludeSpecialPref;
    private boolean oneClickExcludeRarePref;
    private boolean showSavedSpeciesPref;

    // onthouden
    private boolean onthoudenDetailveldenPref;

    private boolean keyboardUpPref;
    private boolean soortinformatiePref;
    private boolean soortOnthoudenPref;
    private boolean standaardOpmerkingenPref;
    /**
     * May hold null, because null is the fallback passed to the string read.
     */
    private String standaardOpmerkingenTekstPref;
    private int habitatlijstPref;

    // spraakinvoer
    private boolean spraakInvoerPref;
    private boolean spraakInvoerDictafoonfunctiePref;
    private boolean spraakInvoerStartStopGeluidPref;
    private boolean spraakInvoerAttentiesignaalPref;
    private boolean spraakInvoerHerkenningGeslachtsnamenPref;
    private boolean spraakInvoerBruteforceZoekenPref;


    /**
     * Built from notificatieInvoerPref during construction; persist methods never rebuild it.
     */
    private NotificatieSignaal notificatieSignaal;

    /**
     * Everything is read once here, so preference changes made elsewhere after construction are
     * not seen until a new instance is created.
     */
    public WaarnemingPrefs(Activity theActivity) {
        activity = theActivity;

        // The wijzigen flag is read here, before the branch below that depends on it.
        bewerkenWaarnemingModusPref = retrieveBewerkenWaarnemingModusPref();
        wijzigenWaarnemingModusPref = retrieveWijzigenWaarnemingModusPref();
        kopierenWaarnemingModusPref = retrieveKopierenWaarnemingModusPref();
        nieuweModusNotificatiePref = retrieveNieuweModusNotificatiePref();
        kleurZeldzameSoortPref = retrieveKleurZeldzameSoortPref();
        showNotificatieZeldzameSoortPref = retrieveShowNotificatieZeldzameSoortPref();
        toonWetNaamLeermodusPref = retrieveToonWetNaamLeermodusPref();
        extraNotificatieFotoPref = retrieveExtraNotificatieFotoPref();
        taalsoortlijstkeuzePref = retrieveTaalsoortlijstkeuzePref();
        alleenZoekenOpBeginletterPref = retrieveAlleenZoekenOpBeginletterPref();
        cameraModusPref = retrieveCameraModusPref();
        onthoudenDetailveldenPref = retrieveOnthoudenDetailveldenPref();
        soortinformatiePref = retrieveSoortinformatiePref();
        standaardOpmerkingenPref = retrieveStandaardOpmerkingenPref();
        standaardOpmerkingenTekstPref = retrieveStandaardOpmerkingenTekstPref();
        soortOnthoudenPref = retrieveSoortOnthoudenPref();
        spraakInvoerPref = retrieveSpraakInvoerPref();
        spraakInvoerDictafoonfunctiePref = retrieveSpraakInvoerDictafoonfunctiePref();
        spraakInvoerStartStopGeluidPref = retrieveSpraakInvoerStartStopGeluidPref();
        spraakInvoerAttentiesignaalPref = retrieveSpraakInvoerAttentiesignaalPref();
        spraakInvoerHerkenningGeslachtsnamenPref = retrieveSpraakInvoerHerkenningGeslachtsnamenPref();
        spraakInvoerBruteforceZoekenPref = retrieveSpraakInvoerBruteforceZoekenPref();
        keyboardUpPref = retrieveKeyboardUpPref();
        toonSnelleInvoerPopupAlertsPref = retrieveToonSnelleInvoerPopupAlertsPref();

        // notificatieSignaal is assigned both inside retrieveNotificatieInvoerPref and by this
        // assignment; both refer to the same object.
        habitatlijstPref = retrieveHabitatlijstPref();
        notificatieSignaal = retrieveNotificatieInvoerPref();
        infoButtonGPSPref = retrieveInfoButtonGPSPref();
        infoButtonSoortPref = retrieveInfoButtonSoortPref();
        waarschuwBijVerwijderenKopiePref = retrieveWaarschuwBijVerwijderenKopiePref();

        // The branch depends on wijzigenWaarnemingModusPref, so it must come after that field is
        // read. Calling setWijzigenWaarnemingModusPref later does not re-run this branch.
        if (isWijzigenWaarnemingModusPref()) {
            // als hij in wijzig-modus zit, dan zijn al deze prefs niet kracht
            this.setSnelleInvoerModusPref(false);
            this.setOneClickSavePref(false);
            this.setOneClickAcknowledgePref(false);
            this.setOneClickHideSavebuttonPref(false);
            this.setOneClickExcludeSpecialPref(false);
            this.setOneClickExcludeRarePref(false);
            this.setOneClickExcludeDoublesPref(false);
            this.setShowSavedSpeciesPref(false);
        } else {
            // gewone modus dan wel
            snelleInvoerModusPref = retrieveSnelleInvoerModusPref();
            oneClickSavePref = retrieveOneClickSavePref();
            oneClickAcknowledgePref = retrieveOneClickAcknowledgePref();
            oneClickHideSavebuttonPref = retrieveOneClickHideSavebuttonPref();
            oneClickExcludeSpecialPref = retrieveOneClickExcludeSpecialPref();
            oneClickExcludeRarePref = retrieveOneClickExcludeRarePref();
            oneClickExcludeDoublesPref = retrieveOneClickExcludeDoublesPref();
            showSavedSpeciesPref = retrieveShowSavedSpeciesPref();
        }
    }

    /**
     * Compares six settings only: the raw notification number, the habitat list, snelle invoer,
     * keyboard, soortinformatie and rare-species colouring. Two instances that differ only in, for
     * example, spraakInvoerPref are equal.
     */
    @Override
    public boolean equals(Object obj) {

        // A null argument fails the instanceof test and returns false.
        if (!(obj instanceof WaarnemingPrefs)) {
            return false;
        }

        WaarnemingPrefs other = (WaarnemingPrefs) obj;

        // Snelle invoer is compared through its field value, which is false in wijzig mode
        // whatever is stored. An instance in wijzig mode can therefore differ from one in normal
        // mode with the same stored data.
        boolean ret = notificatieInvoerPref == other.notificatieInvoerPref &&
                habitatlijstPref == other.habitatlijstPref &&
                isSnelleInvoerModusPref() == other.isSnelleInvoerModusPref() &&
                isKeyboardUpPref() == other.isKeyboardUpPref() &&
                isSoortinformatiePref() == other.isSoortinformatiePref() &&
                isKleurZeldzameSoortPref() == other.isKleurZeldzameSoortPref();

        return ret;
    }

    public boolean isNieuweModusNotificatiePref() {
        return nieuweModusNotificatiePref;
    }

    private boolean retrieveNieuweModusNotificatiePref() {
        // Unlike the other retrieve methods, this one also assigns the field itself; the
        // constructor then assigns the same value a second time.
        return nieuweModusNotificatiePref = PreferencesUtil.getBooleanPrefValue(AppConstants.DEFAULTPREFS, activity, "nieuweModusNotificatiePref", true);
    }

    public boolean isBewerkenWaarnemingModusPref() {
        return bewerkenWaarnemingModusPref;
    }

    /**
     * Writes to "ManagingPrefs" first and then updates the field, so the getter matches the stored
     * value afterwards.
     */
    public void persistBewerkenWaarnemingModusPref(boolean bewerkenModus) {
        PreferencesUtil.setBooleanPrefValue("ManagingPrefs", activity, "bewerkenModusPref", bewerkenModus);
        bewerkenWaarnemingModusPref = bewerkenModus;
    }

    private boolean retrieveBewerkenWaarnemingModusPref() {
        return PreferencesUtil.getBooleanPrefValue("ManagingPrefs", activity, "bewerkenModusPref", false);
    }

    public boolean isWijzigenWaarnemingModusPref() {
        return wijzigenWaarnemingModusPref;
    }

    /**
     * In-memory only: nothing is written, and the value is lost when a new instance reads
     * "wijzigenModusPref" again. Returns the value just set.
     */
    public boolean setWijzigenWaarnemingModusPref(boolean waarde) {
        wijzigenWaarnemingModusPref = waarde;
        return wijzigenWaarnemingModusPref;
    }

    private boolean retrieveWijzigenWaarnemingModusPref() {
        return PreferencesUtil.getBooleanPrefValue("ManagingPrefs", activity, "wijzigenModusPref", false);
    }

    /**
     * Unlike setWijzigenWaarnemingModusPref, this also stores the flag, which affects how the next
     * instance loads the one-click settings.
     */
    public void persistWijzigenWaarnemingModusPref(boolean wijzigenModus) {
        PreferencesUtil.setBooleanPrefValue("ManagingPrefs", activity, "wijzigenModusPref", wijzigenModus);
        wijzigenWaarnemingModusPref = wijzigenModus;
    }

    public boolean isKopierenWaarnemingModusPref() {
        return kopierenWaarnemingModusPref;
    }

    private boolean retrieveKopierenWaarnemingModusPref() {
        return PreferencesUtil.getBooleanPrefValue("ManagingPrefs", activity, "kopieModusPref", false);
    }

    /**
     * Writes to "ManagingPrefs" under the same key that retrieveKopierenWaarnemingModusPref
     * reads.
     */
    public void persistKopierenWaarnemingModusPref(boolean kopieModus) {
        PreferencesUtil.setBooleanPrefValue("ManagingPrefs", activity, "kopieModusPref", kopieModus);
        kopierenWaarnemingModusPref = kopieModus;
    }

    public boolean isSnelleInvoerModusPref() {
        return snelleInvoerModusPref;
    }

    /**
     * Used by the constructor in wijzig mode to switch snelle invoer off without touching storage.
     */
    private void setSnelleInvoerModusPref(boolean snelleInvoerModusPref) {
        this.snelleInvoerModusPref = snelleInvoerModusPref;
    }

    /**
     * Writes the key whether or not wijzig mode is active, so it can re-enable snelle invoer on an
     * instance that forced it to false.
     */
    public void persistSnelleInvoerModusPref(boolean snelleInvoerModus) {
        PreferencesUtil.setBooleanPrefValue(AppConstants.DEFAULTPREFS, activity, "snelleInvoerModusPref", snelleInvoerModus);
        snelleInvoerModusPref = snelleInvoerModus;
    }

    private boolean retrieveSnelleInvoerModusPref() {
        return PreferencesUtil.getBooleanPrefValue(AppConstants.DEFAULTPREFS, activity, "snelleInvoerModusPref", false);
    }

    public NotificatieSignaal getNotificatieSignaal() {
        return notificatieSignaal;
    }

    public boolean isInfoButtonGPSPref() {
        return infoButtonGPSPref;
    }

    private boolean retrieveInfoButtonGPSPref() {
        return PreferencesUtil.getBooleanPrefValue(AppConstants.DEFAULTPREFS, activity, "infoButtonGPSPref", true);
    }

    public boolean isInfoButtonSoortPref() {
        return infoButtonSoortPref;
    }

    private boolean retrieveInfoButtonSoortPref() {
        return PreferencesUtil.getBooleanPrefValue(AppConstants.DEFAULTPREFS, activity, "infoButtonSoortPref", true);
    }

    public boolean isWaarschuwBijVerwijderenKopiePref() {
        return waarschuwBijVerwijderenKopiePref;
    }

    private boolean retrieveWaarschuwBijVerwijderenKopiePref() {
        return PreferencesUtil.getBooleanPrefValue(AppConstants.DEFAULTPREFS, activity, "waarschuwBijVerwijderenKopiePref", true);
    }

    /**
     * Reads a string setting, converts it to an int, stores the int in notificatieInvoerPref and
     * wraps it in a new NotificatieSignaal. With nothing stored, "2" gives pref2 = 2, which is
     * passed to setNotificaties(2).
     */
    private NotificatieSignaal retrieveNotificatieInvoerPref() {

        String pref = PreferencesUtil.getStringPrefValue(AppConstants.DEFAULTPREFS, activity, "notificatieInvoerPref", "2");
        // Integer.valueOf throws NumberFormatException when the stored string is not a decimal
        // integer, which would abort the constructor.
        int pref2 = Integer.valueOf(pref);
        notificatieInvoerPref = pref2;

        // A new object is created on each call, replacing any earlier one held in the field.
        notificatieSignaal = new NotificatieSignaal();
        notificatieSignaal.setNotificaties(pref2);
        return notificatieSignaal;
    }

    public boolean isExtraNotificatieFotoPref() {
        return extraNotificatieFotoPref;
    }

    public boolean isKleurZeldzameSoortPref() {
        return kleurZeldzameSoortPref;
    }

    public boolean isShowNotificatieZeldzameSoortPref() {
        return showNotificatieZeldzameSoortPref;
    }

    private boolean retrieveKleurZeldzameSoortPref() {
        return PreferencesUtil.getBooleanPrefValue(AppConstants.DEFAULTPREFS, activity, "kleurZeldzameSoortPref", false);
    }

    private boolean retrieveShowNotificatieZeldzameSoortPref() {
        return PreferencesUtil.getBooleanPrefValue(AppConstants.DEFAULTPREFS, activity, "showNotificatieZeldzameSoortPref", true);
    }

    public boolean isToonWetNaamLeermodusPref() {
        return toonWetNaamLeermodusPref;
    }

    private boolean retrieveToonWetNaamLeermodusPref() {
        return PreferencesUtil.getBooleanPrefValue(AppConstants.DEFAULTPREFS, activity, "toonWetNaamLeermodusPref", false);
    }

    private boolean retrieveSoortinformatiePref() {
        return PreferencesUtil.getBooleanPrefValue(AppConstants.DEFAULTPREFS, activity, "soortinformatiePref", false);
    }

    public boolean isSoortinformatiePref() {
        return soortinformatiePref;
    }

    private boolean retrieveExtraNotificatieFotoPref() {
        return PreferencesUtil.getBooleanPrefValue(AppConstants.DEFAULTPREFS, activity, "extraNotificatieFotoPref", true);
    }

    public int getTaalsoortlijstkeuzePref() {
        return taalsoortlijstkeuzePref;
    }

    /**
     * Stored as a string so it matches the string-based read; persisting 3 writes "3", which the
     * retrieve methods read back as 3.
     */
    public void persistTaalsoortlijstkeuzePref(int soortlijst) {
        PreferencesUtil.setStringPrefValue(AppConstants.DEFAULTPREFS, activity, "taalsoortlijstkeuzePref", String.valueOf(soortlijst));
        taalsoortlijstkeuzePref = soortlijst;
    }

    private int retrieveTaalsoortlijstkeuzePref() {
        // Parses the stored string with a default of "0"; a non-numeric value throws
        // NumberFormatException.
        return Integer.valueOf(PreferencesUtil.getStringPrefValue(AppConstants.DEFAULTPREFS, activity, "taalsoortlijstkeuzePref", "0"));
    }

    /**
     * Static variant reading the same key and default, so callers can get the value without
     * building a full instance and reading every other setting.
     */
    public static int retrieveTaalsoortlijstkeuzePref(Activity activity) {
        return Integer.valueOf(PreferencesUtil.getStringPrefValue(AppConstants.DEFAULTPREFS, activity, "taalsoortlijstkeuzePref", "0"));
    }

    public boolean isAlleenZoekenOpBeginletterPref() {
        return alleenZoekenOpBeginletterPref;
    }

    private boolean retrieveAlleenZoekenOpBeginletterPref() {
        return PreferencesUtil.getBooleanPrefValue(AppConstants.DEFAULTPREFS, activity, "alleenZoekenOpBeginletterPref", false);
    }

    public String getCameraModusPref() {
        return cameraModusPref;
    }

    /**
     * Returns the raw stored string unparsed; the fallback is "0".
     */
    private String retrieveCameraModusPref() {
        return PreferencesUtil.getStringPrefValue(AppConstants.DEFAULTPREFS, activity, "cameraModusPref", "0");
    }

    public boolean isOnthoudenDetailveldenPref() {
        return onthoudenDetailveldenPref;
    }

    public void persistOnthoudenDetailveldenPref(boolean isOnthouden) {
        PreferencesUtil.setBooleanPrefValue(AppConstants.DEFAULTPREFS, activity, "onthoudenDetailveldenPref", isOnthouden);
        onthoudenDetailveldenPref = isOnthouden;
    }

    private boolean retrieveOnthoudenDetailveldenPref() {
        return PreferencesUtil.getBooleanPrefValue(AppConstants.DEFAULTPREFS, activity, "onthoudenDetailveldenPref", false);
    }

    public boolean isStandaardOpmerkingenPref() {
        return standaardOpmerkingenPref;
    }

    public void persistStandaardOpmerkingenPref(boolean isOnthouden) {
        PreferencesUtil.setBooleanPrefValue(AppConstants.DEFAULTPREFS, activity, "standaardOpmerkingenPref", isOnthouden);
        standaardOpmerkingenPref = isOnthouden;
    }

    private boolean retrieveStandaardOpmerkingenPref() {
        return PreferencesUtil.getBooleanPrefValue(AppConstants.DEFAULTPREFS, activity, "standaardOpmerkingenPref", false);
    }

    public String getStandaardOpmerkingenTekstPref() {
        return standaardOpmerkingenTekstPref;
    }

    /**
     * Writes the text and updates the field; passing null stores whatever PreferencesUtil does
     * with null.
     */
    public void persistStandaardOpmerkingenTekstPref(String standaardOpmerkingenTekst) {
        PreferencesUtil.setStringPrefValue(AppConstants.DEFAULTPREFS, activity, "standaardOpmerkingenTekstPref", standaardOpmerkingenTekst);
        standaardOpmerkingenTekstPref = standaardOpmerkingenTekst;
    }

    private String retrieveStandaardOpmerkingenTekstPref() {
        // Null is the fallback, so the field can be null when the key has never been written.
        return PreferencesUtil.getStringPrefValue(AppConstants.DEFAULTPREFS, activity, "standaardOpmerkingenTekstPref", null);
    }

    private boolean retrieveSoortOnthoudenPref() {
        return PreferencesUtil.getBooleanPrefValue(AppConstants.DEFAULTPREFS, activity, "soortOnthoudenPref", false);
    }

    public boolean isSoortOnthoudenPref() {
        return soortOnthoudenPref;
    }

    // region Getters/setters snelle invoer stuff

    public boolean isOneClickSavePref() {
        return oneClickSavePref;
    }

    /**
     * In-memory override used only in wijzig mode; persistOneClickSavePref is the variant that
     * writes storage.
     */
    private void setOneClickSavePref(boolean oneClickSavePref) {
        this.oneClickSavePref = oneClickSavePref;
    }

    public void persistOneClickSavePref(boolean oneClickSave) {
        PreferencesUtil.setBooleanPrefValue(AppConstants.DEFAULTPREFS, activity, "oneClickSavePref", oneClickSave);
        oneClickSavePref = oneClickSave;
    }

    private boolean retrieveOneClickSavePref() {
        return PreferencesUtil.getBooleanPrefValue(AppConstants.DEFAULTPREFS, activity, "oneClickSavePref", false);
    }

    public boolean isOneClickHideSavebuttonPref() {
        return oneClickHideSavebuttonPref;
    }

    public boolean isOneClickAcknowledgePref() {
        return oneClickAcknowledgePref;
    }

    private boolean retrieveOneClickAcknowledgePref() {
        // Defaults to true, unlike most one-click settings, which default to false.
        return PreferencesUtil.getBooleanPrefValue(AppConstants.DEFAULTPREFS, activity, "oneClickAcknowledgePref", true);
    }

    /**
     * Only the constructor calls this, to force the value to false in wijzig mode.
     */
    private void setOneClickAcknowledgePref(boolean oneClickAcknowledgePref) {
        this.oneClickAcknowledgePref = oneClickAcknowledgePref;
    }

    public void persistOneClickAcknowledgePref(boolean oneClickAcknowledge) {
        PreferencesUtil.setBooleanPrefValue(AppConstants.DEFAULTPREFS, activity, "oneClickAcknowledgePref", oneClickAcknowledge);
        oneClickAcknowledgePref = oneClickAcknowledge;
    }

    /**
     * In-memory only, so the stored value stays as it is while wijzig mode is active.
     */
    private void setOneClickHideSavebuttonPref(boolean oneClickHideSavebuttonPref) {
        this.oneClickHideSavebuttonPref = oneClickHideSavebuttonPref;
    }

    public void persistOneClickHideSavebuttonPref(boolean oneClickHideSavebutton) {
        PreferencesUtil.setBooleanPrefValue(AppConstants.DEFAULTPREFS, activity, "oneClickHideSavebuttonPref", oneClickHideSavebutton);
        oneClickHideSavebuttonPref = oneClickHideSavebutton;
    }

    private boolean retrieveOneClickHideSavebuttonPref() {
        return PreferencesUtil.getBooleanPrefValue(AppConstants.DEFAULTPREFS, activity, "oneClickHideSavebuttonPref", false);
    }

    /**
     * Private override for wijzig mode; it changes the field only.
     */
    private void setOneClickExcludeSpecialPref(boolean oneClickExcludeSpecial) {
        this.oneClickExcludeSpecialPref = oneClickExcludeSpecial;
    }

    public void persistOneClickExcludeSpecialPref(boolean oneClickExcludeSpecial) {
        PreferencesUtil.setBooleanPrefValue(AppConstants.DEFAULTPREFS, activity, "oneClickExcludeSpecialPref", oneClickExcludeSpecial);
        oneClickExcludeSpecialPref = oneClickExcludeSpecial;
    }

    private boolean retrieveOneClickExcludeSpecialPref() {
        return PreferencesUtil.getBooleanPrefValue(AppConstants.DEFAULTPREFS, activity, "oneClickExcludeSpecialPref", false);
    }

    public boolean isOneClickExcludeSpecialPref() {
        return oneClickExcludeSpecialPref;
    }

    /**
     * Like the other private one-click setters, this leaves the stored "oneClickExcludeRarePref"
     * value as it is.
     */
    private void setOneClickExcludeRarePref(boolean oneClickExcludeRare) {
        this.oneClickExcludeRarePref = oneClickExcludeRare;
    }

    public void persistOneClickExcludeRarePref(boolean oneClickExcludeRare) {
        PreferencesUtil.setBooleanPrefValue(AppConstants.DEFAULTPREFS, activity, "oneClickExcludeRarePref", oneClickExcludeRare);
        this.oneClickExcludeRarePref = oneClickExcludeRare;
    }

    private boolean retrieveOneClickExcludeRarePref() {
        // Defaults to true, so rare species count as excluded until the user stores false.
        return PreferencesUtil.getBooleanPrefValue(AppConstants.DEFAULTPREFS, activity, "oneClickExcludeRarePref", true);
    }

    public boolean isOneClickExcludeRarePref() {
        return oneClickExcludeRarePref;
    }

    public boolean isShowSavedSpeciesPref() {
        return showSavedSpeciesPref;
    }

    /**
     * No persist method exists for this setting, so only its default or a value written elsewhere
     * can enable it, and only outside wijzig mode.
     */
    private void setShowSavedSpeciesPref(boolean showSavedSpeciesPref) {
        this.showSavedSpeciesPref = showSavedSpeciesPref;
    }


    private boolean retrieveShowSavedSpeciesPref() {
        return PreferencesUtil.getBooleanPrefValue(AppConstants.DEFAULTPREFS, activity, "showSavedSpeciesPref", false);
    }

    public boolean isOneClickExcludeDoublesPref() {
        return oneClickExcludeDoublesPref;
    }

    /**
     * In-memory only, so the stored value stays as it is while wijzig mode is active.
     */
    private void setOneClickExcludeDoublesPref(boolean oneClickExcludeDoublesPref) {
        this.oneClickExcludeDoublesPref = oneClickExcludeDoublesPref;
    }

    public void persistOneClickExcludeDoublesPref(boolean oneClickExcludeDoublesPref) {
        PreferencesUtil.setBooleanPrefValue(AppConstants.DEFAULTPREFS, activity, "oneClickExcludeDoublesPref", oneClickExcludeDoublesPref);
        this.oneClickExcludeDoublesPref = oneClickExcludeDoublesPref;
    }

    private boolean retrieveOneClickExcludeDoublesPref() {
        return PreferencesUtil.getBooleanPrefValue(AppConstants.DEFAULTPREFS, activity, "oneClickExcludeDoublesPref", false);
    }

    public boolean isSpraakInvoerPref() {
        return spraakInvoerPref;
    }

    private boolean retrieveSpraakInvoerPref() {
        return PreferencesUtil.getBooleanPrefValue(AppConstants.DEFAULTPREFS, activity, "spraakInvoerPref", false);
    }

    /**
     * Static twin of the private reader with the same key and default.
     */
    public static boolean retrieveSpraakInvoerPref(Activity activity) {
        return PreferencesUtil.getBooleanPrefValue(AppConstants.DEFAULTPREFS, activity, "spraakInvoerPref", false);
    }

    public boolean isSpraakInvoerDictafoonfunctiePref() {
        return spraakInvoerDictafoonfunctiePref;
    }

    private boolean retrieveSpraakInvoerDictafoonfunctiePref() {
        return PreferencesUtil.getBooleanPrefValue(AppConstants.DEFAULTPREFS, activity, "spraakInvoerDictafoonfunctiePref", false);
    }

    /**
     * Static twin of retrieveSpraakInvoerDictafoonfunctiePref with the same key and default, for
     * use without an instance.
     */
    public static boolean retrieveSpraakInvoerDictafoonfunctiePref(Activity activity) {
        return PreferencesUtil.getBooleanPrefValue(AppConstants.DEFAULTPREFS, activity, "spraakInvoerDictafoonfunctiePref", false);
    }

    public boolean isSpraakInvoerStartStopGeluidPref() {
        return spraakInvoerStartStopGeluidPref;
    }

    private boolean retrieveSpraakInvoerStartStopGeluidPref() {
        return PreferencesUtil.getBooleanPrefValue(AppConstants.DEFAULTPREFS, activity, "spraakInvoerStartStopGeluidPref", false);
    }

    public boolean isSpraakInvoerAttentiesignaalPref() {
        return spraakInvoerAttentiesignaalPref;
    }

    private boolean retrieveSpraakInvoerAttentiesignaalPref() {
        return PreferencesUtil.getBooleanPrefValue(AppConstants.DEFAULTPREFS, activity, "spraakInvoerAttentiesignaalPref", false);
    }

    public boolean isSpraakInvoerHerkenningGeslachtsnamenPref() {
        return spraakInvoerHerkenningGeslachtsnamenPref;
    }

    private boolean retrieveSpraakInvoerHerkenningGeslachtsnamenPref() {
        return PreferencesUtil.getBooleanPrefValue(AppConstants.DEFAULTPREFS, activity, "spraakInvoerHerkenningGeslachtsnamenPref", false);
    }

    public boolean isSpraakInvoerBruteforceZoekenPref() {
        return spraakInvoerBruteforceZoekenPref;
    }

    private boolean retrieveSpraakInvoerBruteforceZoekenPref() {
        return PreferencesUtil.getBooleanPrefValue(AppConstants.DEFAULTPREFS, activity, "spraakInvoerBruteforceZoekenPref", false);
    }



    public boolean isKeyboardUpPref() {
        return keyboardUpPref;
    }

    private boolean retrieveKeyboardUpPref() {
        return PreferencesUtil.getBooleanPrefValue(AppConstants.DEFAULTPREFS, activity, "keyboardUpPref", false);
    }

    public boolean isToonSnelleInvoerPopupAlertsPref() {
        return toonSnelleInvoerPopupAlertsPref;
    }

    private boolean retrieveToonSnelleInvoerPopupAlertsPref() {
        // Read in both modes; it is not part of the wijzig-mode override even though it concerns
        // snelle invoer.
        return PreferencesUtil.getBooleanPrefValue(AppConstants.DEFAULTPREFS, activity, "toonSnelleInvoerPopupAlertsPref", true);
    }


    public int getHabitatlijstPref() {
        return habitatlijstPref;
    }

    /**
     * Stored as a string with default "0" and parsed with Integer.parseInt; a non-numeric value
     * throws NumberFormatException during construction.
     */
    private int retrieveHabitatlijstPref() {
        String pref = PreferencesUtil.getStringPrefValue(AppConstants.DEFAULTPREFS, activity, "habitatlijstPref", "0");
        return Integer.parseInt(pref);
    }


}
