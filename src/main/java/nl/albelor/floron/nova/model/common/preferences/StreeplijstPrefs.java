/*
 * Holds four list settings from the default preference file and reads them once in the constructor
 * into fields. The getters return those fields without going back to storage. Each persist method
 * writes storage first and then its field, so values written through this instance stay in step. A
 * write made through another instance is not seen until a new instance is built. Grouping and
 * sorting are stored as type strings and turned back into enum values through each enum's lookup
 * method.
 */
package nl.albelor.floron.nova.model.common.preferences;

import android.app.Activity;

import nl.albelor.floron.nova.constants.AppConstants;
import nl.albelor.floron.nova.model.common.StreeplijstGroeperingEnum;
import nl.albelor.floron.nova.model.common.StreeplijstSorteringEnum;
import nl.albelor.floron.nova.util.PreferencesUtil;

/**
 * Class that can be used to persist and retrieve preferences regarding the streeplijst.
 * By initializing an instance early, the desired properties become accessible and might save
 * additional calls to the shared preferences repository.
 */
public class StreeplijstPrefs {

    /**
     * Must be set before the constructor's retrieve calls, which read through getActivity().
     */
    private Activity activity;
    private String streeplijstPrimaireSoortnaamPref;
    private StreeplijstSorteringEnum streeplijstSorteringPref;
    private boolean waarschuwenBijWissenWaarnemingPref;
    private StreeplijstGroeperingEnum streeplijstGroeperingPref;

    public StreeplijstPrefs(Activity activity) {
        this.activity = activity;

        // caching is pretty safe, as 'persistX' methods always take care to update these fields
        this.streeplijstPrimaireSoortnaamPref = retrieveStreeplijstPrimaireSoortnaamPref();
        this.streeplijstGroeperingPref = retrieveStreeplijstGroeperingPref();
        this.streeplijstSorteringPref = retrieveStreeplijstSorteringPref();
        this.waarschuwenBijWissenWaarnemingPref = retrieveWaarschuwenBijWissenWaarnemingPref();
    }

    private Activity getActivity() {
        return activity;
    }

    @Override
    public boolean equals(Object o) {
        // Compares three cached values: primary name, sorting and warning flag. Grouping is not
        // part of the comparison, so two instances that differ only in grouping are equal.
        if (!(o instanceof StreeplijstPrefs)) return false;

        StreeplijstPrefs that = (StreeplijstPrefs) o;

        return (this.streeplijstPrimaireSoortnaamPref.equals(that.streeplijstPrimaireSoortnaamPref) &&
                this.streeplijstSorteringPref == that.streeplijstSorteringPref &&
                this.waarschuwenBijWissenWaarnemingPref == that.waarschuwenBijWissenWaarnemingPref);
    }

    public String getStreeplijstPrimaireSoortnaamPref() {
        return streeplijstPrimaireSoortnaamPref;
    }

    public void persistStreeplijstPrimaireSoortnaamPref(String streeplijstPrimaireSoortnaamPref) {
        // Storage is written before the field is updated.
        PreferencesUtil.setStringPrefValue(AppConstants.DEFAULTPREFS, getActivity(), "streeplijstPrimaireSoortnaamPref", streeplijstPrimaireSoortnaamPref);
        this.streeplijstPrimaireSoortnaamPref = streeplijstPrimaireSoortnaamPref;
    }

    public String retrieveStreeplijstPrimaireSoortnaamPref() {
        // Returns "0" when the key is absent.
        return PreferencesUtil.getStringPrefValue(AppConstants.DEFAULTPREFS, getActivity(), "streeplijstPrimaireSoortnaamPref", "0");
    }


    public StreeplijstGroeperingEnum getStreeplijstGroeperingPref() {
        return streeplijstGroeperingPref;
    }

    public void persistStreeplijstGroeperingPref(StreeplijstGroeperingEnum streeplijstGroeperingPref) {
        // Stores the enum's getType() string, which findGroeperingByType maps back when the value
        // is read.
        PreferencesUtil.setStringPrefValue(AppConstants.DEFAULTPREFS, getActivity(), "streeplijstGroeperingPref", streeplijstGroeperingPref.getType());
        this.streeplijstGroeperingPref = streeplijstGroeperingPref;
    }

    /**
     * When the key is absent, the lookup receives String.valueOf of the NIET constant.
     */
    private StreeplijstGroeperingEnum retrieveStreeplijstGroeperingPref() {
        return StreeplijstGroeperingEnum.findGroeperingByType(
                PreferencesUtil.getStringPrefValue(AppConstants.DEFAULTPREFS, getActivity(), "streeplijstGroeperingPref", String.valueOf(StreeplijstGroeperingEnum.NIET))
        );
    }


    public StreeplijstSorteringEnum getStreeplijstSorteringPref() {
        return streeplijstSorteringPref;
    }

    public void persistStreeplijstSorteringPref(StreeplijstSorteringEnum streeplijstSorteringPref) {
        // Stores getType(), which findSorteringByType maps back when the value is read.
        PreferencesUtil.setStringPrefValue(AppConstants.DEFAULTPREFS, getActivity(), "streeplijstSorteringPref", streeplijstSorteringPref.getType());
        this.streeplijstSorteringPref = streeplijstSorteringPref;
    }

    private StreeplijstSorteringEnum retrieveStreeplijstSorteringPref() {
        // When the key is absent, the lookup receives String.valueOf of the TIJDLAATSTEBOVENAAAN
        // constant.
        return StreeplijstSorteringEnum.findSorteringByType(
                PreferencesUtil.getStringPrefValue(AppConstants.DEFAULTPREFS, getActivity(), "streeplijstSorteringPref", String.valueOf(StreeplijstSorteringEnum.TIJDLAATSTEBOVENAAAN))
        );
    }


    public boolean isWaarschuwenBijWissenWaarnemingPref() {
        return waarschuwenBijWissenWaarnemingPref;
    }

    public void persistWaarschuwenBijWissenWaarnemingPref(boolean waarschuwenBijWissenWaarnemingPref) {
        PreferencesUtil.setBooleanPrefValue(AppConstants.DEFAULTPREFS, getActivity(), "waarschuwenBijWissenWaarnemingPref", waarschuwenBijWissenWaarnemingPref);
        this.waarschuwenBijWissenWaarnemingPref = waarschuwenBijWissenWaarnemingPref;
    }

    private boolean retrieveWaarschuwenBijWissenWaarnemingPref() {
        // Defaults to false when the key is absent.
        return PreferencesUtil.getBooleanPrefValue(AppConstants.DEFAULTPREFS, getActivity(), "waarschuwenBijWissenWaarnemingPref", false);
    }

    /**
     * Reads storage directly with the same "0" default, for callers that have no instance; nothing
     * is cached.
     */
    public static String retrieveStreeplijstPrimaireSoortnaamPref(Activity activity) {
        return PreferencesUtil.getStringPrefValue(AppConstants.DEFAULTPREFS, activity, "streeplijstPrimaireSoortnaamPref", "0");
    }

}
