package nl.albelor.floron.nova.ui.fragments.waarneming;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.snackbar.Snackbar;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

import nl.albelor.floron.nova.R;
import nl.albelor.floron.nova.constants.AppConstants;
import nl.albelor.floron.nova.constants.WaarnemingConstants;
import nl.albelor.floron.nova.dao.FormulierDAO;
import nl.albelor.floron.nova.dao.WaarnemingDAO;
import nl.albelor.floron.nova.model.common.GpsPositieTypeEnum;
import nl.albelor.floron.nova.model.common.OorsprongEnum;
import nl.albelor.floron.nova.model.common.Organisme;
import nl.albelor.floron.nova.model.common.Soort;
import nl.albelor.floron.nova.model.common.StadiumEnum;
import nl.albelor.floron.nova.model.common.Substraat;
import nl.albelor.floron.nova.model.common.TekstTellerEnum;
import nl.albelor.floron.nova.model.common.WaarnemingStatusEnum;
import nl.albelor.floron.nova.model.common.gps.GPSErrorStatusEnum;
import nl.albelor.floron.nova.model.common.gps.GPSNauwkeurigheidEnum;
import nl.albelor.floron.nova.model.common.preferences.ManagingPrefs;
import nl.albelor.floron.nova.model.common.preferences.WaarnemingPrefs;
import nl.albelor.floron.nova.model.domain.Bezoekdag;
import nl.albelor.floron.nova.model.domain.Formulier;
import nl.albelor.floron.nova.model.domain.Waarneming;
import nl.albelor.floron.nova.ui.adapter.NovaPagerAdapter;
import nl.albelor.floron.nova.ui.fragments.streeplijst.StreeplijstRecyclerViewFragment;
import nl.albelor.floron.nova.ui.fragments.waarneming.handlers.WaarnemingDetailveldenHandler;
import nl.albelor.floron.nova.ui.helper.InitializationsHelper;
import nl.albelor.floron.nova.ui.helper.SnackbarBuilder;
import nl.albelor.floron.nova.ui.helper.Toaster;
import nl.albelor.floron.nova.util.PreferencesUtil;
import nl.albelor.floron.nova.util.SoundUtil;

import org.apache.commons.lang3.StringUtils;

public class InvoerWaarnemingFragment extends InvoerWaarnemingFragmentModel {
    private Soort autoCompletSelectedSoort;
    private boolean autoCompleteOverrideWatcherGedrag;
    private boolean autoCompleteSelected;
    private Bezoekdag bezoekdag;
    private int currentSelectedPositionAutoComplete;
    private String currentTypedTextAutoComplete;
    private int defaultSoortLabelThemeTextColor;
    private Formulier formulier;
    private GPSNauwkeurigheidEnum gpsvergrendeldenauwkeurigheid;
    private Waarneming huidigewaarneming;
    private boolean isReturnFromBewerken;
    private Location lastGpsLoc;
    private ManagingPrefs managingPrefs;
    private ArrayList<Organisme> organismeLijst;
    private SoundUtil soundUtil;
    private StreeplijstRecyclerViewFragment streeplijstRecyclerViewFragment;
    private ArrayList<Substraat> substraatLijst;
    private View view;
    private WaarnemingPrefs waarnemingPrefs;
    private WaarnemingDetailveldenHandler wdh;
    private String xRD;
    private String yRD;
    private final SimpleDateFormat DATETIMESTAMPFORMAT;
    private int lastDeterminatieChosen;
    private int lastStadiumChosen;
    private int lastOrganismChosen;
    private int lastHabitatChosen;
    private int lastOorsprongChosen;
    private int lastSubstraatChosen;
    private ArrayList<String> currentWaarnemingImagesList;
    private int waarnemingenteller;

    private void setWaarnemingDetailgegevensVoorSoortgroep() {

        wdh.setWaarnemingDetailgegevensVoorSoortgroep();

        if (wdh.isDeterminatieSpinnerLock()) {
            // Index 0 means nothing was chosen. Only a locked spinner with a real earlier choice
            // overwrites the field with "identity|description".
            if (lastDeterminatieChosen != 0) {
                huidigewaarneming.setDeterminatie(WaarnemingConstants.DETERMINATIECODES.get(lastDeterminatieChosen));
            }
        }

        if (wdh.isOrganismeSpinnerLock()) {
            if (lastOrganismChosen != 0) {
                huidigewaarneming.setOrganisme(organismeLijst.get(lastOrganismChosen).getIdentity() + "|" + organismeLijst.get(lastOrganismChosen).getOmschrijving());
            }
        }

        if (wdh.isStadiumSpinnerLock()) {
            if (lastStadiumChosen != 0) {
                StadiumEnum se = StadiumEnum.findStadiumEnumByIndex(huidigewaarneming.getSoortgroep(), lastStadiumChosen);
                huidigewaarneming.setStadium(se.getIdentity() + "|" + se.getOmschrijving());
            }
        }

        if (wdh.isHabitatSpinnerLock()) {
            if (lastHabitatChosen != 0) {
                huidigewaarneming.setHabitat(getHabitatIdentity(lastHabitatChosen) + "|" + getHabitatOmschrijving(lastHabitatChosen));
            }
        }

        if (wdh.isOorsprongSpinnerLock()) {
            if (lastOorsprongChosen != 0) {
                OorsprongEnum oe = OorsprongEnum.findOorsprongEnumByIndex(huidigewaarneming.getSoortgroep(), lastOorsprongChosen);
                huidigewaarneming.setOorsprong(oe.getIdentity() + "|" + oe.getOmschrijving());
            }
        }

        if (wdh.isSubstraatSpinnerLock()) {
            if (lastSubstraatChosen != 0) {
                huidigewaarneming.setSubstraat( substraatLijst.get(lastSubstraatChosen).getIdentity()+"|"+ substraatLijst.get(lastSubstraatChosen).getOmschrijving());
            }
        }

        // standaard waarde voor het quick invoermodus.
        if (waarnemingPrefs.isSnelleInvoerModusPref()) {
            huidigewaarneming.setOorsprong(OorsprongEnum.wild.getIdentity() +"|"+OorsprongEnum.wild.getOmschrijving());
        }
        waarnemingPrefs.isStandaardOpmerkingenPref();
    }



    private void handleOpmerkingenHuidigeWaarneming() {
        String opmerkingenTekst = opmerkingenEditText.getText().toString().trim();
        // An empty remark also disables the standard remark, and the observation stores null
        // rather than an empty string.
        if(StringUtils.isEmpty(opmerkingenTekst)) {

            if(waarnemingPrefs.isStandaardOpmerkingenPref()) {
                waarnemingPrefs.persistStandaardOpmerkingenPref(false);
                PreferencesUtil.setBooleanPrefValue(AppConstants.DEFAULTPREFS, getMyActivity(), "standaardOpmerkingenPref", waarnemingPrefs.isStandaardOpmerkingenPref());

            }
            huidigewaarneming.setOpmerkingen(null);

        }else {
            if(waarnemingPrefs.isWijzigenWaarnemingModusPref()) {
                // A leading "!" marks a remark as the standard remark. In edit mode the marker is
                // only stripped and the preferences stay untouched, so editing an old observation
                // cannot change the default for new ones.
                if(StringUtils.startsWith(opmerkingenTekst, "!")) {
                    huidigewaarneming.setOpmerkingen(StringUtils.removeStart(opmerkingenTekst, "!"));
                }else {
                    huidigewaarneming.setOpmerkingen(opmerkingenTekst);
                }

            }else {
                // In new-entry mode, "!" text becomes the standard remark for later observations.
                // Plain text switches the standard remark off. clearallFields pre-fills the field
                // with "!" plus the stored text, so leaving it unchanged keeps the default active.
                if(StringUtils.startsWith(opmerkingenTekst, "!")) {
                    peristNieuweOpmerkingtekst(opmerkingenTekst);
                    huidigewaarneming.setOpmerkingen(StringUtils.removeStart(opmerkingenTekst, "!"));
                }else {
                    waarnemingPrefs.persistStandaardOpmerkingenPref(false);
                    PreferencesUtil.setBooleanPrefValue(AppConstants.DEFAULTPREFS, getMyActivity(), "standaardOpmerkingenPref", waarnemingPrefs.isStandaardOpmerkingenPref());
                    huidigewaarneming.setOpmerkingen(opmerkingenTekst);
                }
            }
        }

    }


    private void peristNieuweOpmerkingtekst(String opmerkingenTekst) {
        waarnemingPrefs.persistStandaardOpmerkingenPref(true);
        waarnemingPrefs.persistStandaardOpmerkingenTekstPref(StringUtils.removeStart(opmerkingenTekst, "!"));
        PreferencesUtil.setBooleanPrefValue(AppConstants.DEFAULTPREFS, getMyActivity(), "standaardOpmerkingenPref", waarnemingPrefs.isStandaardOpmerkingenPref());
        PreferencesUtil.setStringPrefValue(AppConstants.DEFAULTPREFS, getMyActivity(), "standaardOpmerkingenTekstPref", waarnemingPrefs.getStandaardOpmerkingenTekstPref());

    }


    private boolean opslaanWaarneming() {

        huidigewaarneming.setFormulierid(formulier.getId());
        // Without a visit day the form counts as an old form, and nothing is saved. formulierid
        // has already been set on the observation at this point.
        if (bezoekdag == null) {
            Toaster.showColoredToast(getActivity(), Toast.LENGTH_LONG,
                    Toast.LENGTH_LONG,
                    getResources().getString(R.string.nova_oud_formulier),
                    1,
                    R.drawable.background_error
            );
            return false;
        }
        huidigewaarneming.setBezoekid(bezoekdag.getId());


        // Both flags true means location and time are taken fresh for a new observation. If that
        // fails, the insert is abandoned before any field is filled.
        if(!waarnemingSetLocationAndTime(true, true)) {
            SnackbarBuilder.showAlertSnackbar(view, R.string.msg_waarneming_niet_opgeslagen_gps_fout, Snackbar.LENGTH_SHORT);
            return false;
        }

        huidigewaarneming.setWaarnemerid(formulier.getWaarnemernummer());
        huidigewaarneming.setWaarnemernaam(formulier.getWaarnemernaam());

        // The detail fields and the remark must be set before the field check and the insert,
        // because the insert stores the object as it stands.
        setWaarnemingDetailgegevensVoorSoortgroep();
        handleOpmerkingenHuidigeWaarneming();
        huidigewaarneming.setStatus(WaarnemingStatusEnum.AANGEMAAKT.getCode());


        long id = -1;
        if (controleerWaarnemingvelden()) {
            // The DAO signals failure with -1. The form total and the "already ticked" species
            // lists are only updated on success.
            id = WaarnemingDAO.insertWaarneming(view.getContext(), huidigewaarneming);
            if (id != -1) {
                updateNaamlijstenAlGestreepteSoortenOpFormulier("add");
                // The row id is narrowed to int to fit the preference.
                managingPrefs.persistWaarnemingidLaatstBewerkt((int) id);
                formulier.updateTotaalAantalWaarnemingen(1);
                FormulierDAO.updateFormulier(view.getContext(), formulier);

                if (waarnemingPrefs.isToonWetNaamLeermodusPref()) {
                        if(waarnemingPrefs.getTaalsoortlijstkeuzePref()==0) {
                            Toaster.showLearnToast(view, getMyActivity(), huidigewaarneming.getWtnaam());
                        }else {
                            Toaster.showLearnToast(view, getMyActivity(), huidigewaarneming.getNlnaam());
                        }

                }

                if (waarnemingPrefs.getNotificatieSignaal().isTekst()) {
                    if (waarnemingPrefs.isShowSavedSpeciesPref()) {
                        if(waarnemingPrefs.getTaalsoortlijstkeuzePref()==0) {
                            Snackbar.make(view, huidigewaarneming.getNlnaam() + " opgeslagen", Snackbar.LENGTH_SHORT)
                                    .setAction("Action", null).show();
                        }else {
                            Snackbar.make(view, huidigewaarneming.getWtnaam() + " opgeslagen", Snackbar.LENGTH_SHORT)
                                    .setAction("Action", null).show();
                        }
                    }
                    else {
                        Snackbar.make(view, R.string.msg_waarneming_opgeslagen, Snackbar.LENGTH_SHORT)
                                .setAction("Action", null).show();
                    }
                }
            } else {
                SnackbarBuilder.showAlertSnackbar(view, R.string.msg_waarneming_niet_opgeslagen, Snackbar.LENGTH_SHORT);
            }
            waarnemingenteller++;
            aantalwaarnemingeTextView.setText("  " + waarnemingenteller + "  ");
        }

        // The result is true only when the insert returned an id other than -1, which also covers
        // the case where the field check rejected the observation.
        return !(id == -1) ? true : false ;
    }


    private boolean controleerWaarnemingvelden() {
        if (huidigewaarneming.getRdx() == 0 || huidigewaarneming.getRdx() == 0) {
            if(waarnemingPrefs.getNotificatieSignaal().isTekst()) {
                SnackbarBuilder.showAlertSnackbar(view, R.string.msg_waarneming_niet_opgeslagen, Snackbar.LENGTH_SHORT);
            }
            return false;
        }if((formulier.getType() >= 90 && formulier.getType() <=110) && habitatSpinner.getSelectedItemPosition()==0 ) {
            final TextView errorText = (TextView) habitatSpinner.getChildAt(0);
            errorText.setTextColor(android.graphics.Color.RED);
            errorText.setText( getMyActivity().getResources().getString(R.string.err_verplichtveld));
            SnackbarBuilder.showAlertSnackbar(view, R.string.msg_waarneming_niet_opgeslagen_habitat_verplicht_veld,  Snackbar.LENGTH_SHORT);
            return false;
        }

        return true;
    }


    private boolean updateWaarneming() {

        // Lock status "0" takes location and time as for a new observation. Otherwise a map
        // position refreshes only the location, and any other position type refreshes neither.
        if(StringUtils.equals(getGpslockstatusPref(),"0")) {
            if(!waarnemingSetLocationAndTime(true, true)) {
                SnackbarBuilder.showAlertSnackbar(view, R.string.msg_waarneming_niet_opgeslagen_gps_fout, Snackbar.LENGTH_SHORT);
                return false;
            }
        }else {
            if(getLocatieViewControler().getGpspositieType() == GpsPositieTypeEnum.KAART) {
                if(!waarnemingSetLocationAndTime(true, false)) {
                    SnackbarBuilder.showAlertSnackbar(view, R.string.msg_waarneming_niet_opgeslagen, Snackbar.LENGTH_SHORT);
                    return false;
                }
            } else {
                if(!waarnemingSetLocationAndTime(false, false)) {
                    SnackbarBuilder.showAlertSnackbar(view, R.string.msg_waarneming_niet_opgeslagen, Snackbar.LENGTH_SHORT);
                    return false;
                }
            }
        }


        String abundantieStringFromScreen = wdh.getAbundantieString(StringUtils.trim(abundantieEditText.getText().toString()));
        huidigewaarneming.setAantal(abundantieStringFromScreen);
        handleOpmerkingenHuidigeWaarneming();
        // The change timestamp is formatted with the fragment's shared format, so edits and
        // inserts use the same text layout.
        String mutatietimestamp = DATETIMESTAMPFORMAT.format(new Date(new Date().getTime()));
        huidigewaarneming.setLaatstewijzigingtimestamp(mutatietimestamp);
        // This is recorded before the update, so the last-edited id is set even if the DAO write
        // has no effect.
        managingPrefs.persistWaarnemingidLaatstBewerkt((int) huidigewaarneming.getId());
        WaarnemingDAO.updateWaarneming(view.getContext(), huidigewaarneming);
        return true;
    }


    private void registreerStreeplijstRecyclerViewFragment() {
        // The tally list must be registered at pager position 2. Any other fragment type there
        // makes the cast throw.
        streeplijstRecyclerViewFragment = (StreeplijstRecyclerViewFragment)  ((NovaPagerAdapter) ((ViewPager) getMyActivity().findViewById(R.id.pager)).getAdapter()).getRegisteredFragment(2);
    }


    public void reset() {
        // Leaving edit mode restores the startup state and clears all three mode flags. The stored
        // GPS lock status is reloaded with "0" as the default, so the edit session's lock does not
        // carry over.
        if (waarnemingPrefs != null && waarnemingPrefs.isWijzigenWaarnemingModusPref()) {
            InitializationsHelper.initWaarnemingStartup(getMyActivity());
            waarnemingPrefs.persistWijzigenWaarnemingModusPref(false);
            waarnemingPrefs.persistBewerkenWaarnemingModusPref(false);
            waarnemingPrefs.persistKopierenWaarnemingModusPref(false);
            setGpslockstatusPref(PreferencesUtil.getStringPrefValue("LocatiePrefs", getMyActivity(), "gpslockstatusPref", "0"));
            getLocatieViewControler().setGpspositieType(GpsPositieTypeEnum.GPS);

            setGpslockStatusImageView();
            setToolbarTitle();
            adjustOptionsMenuForView(activeMenu);
            isReturnFromBewerken = true;

        }else {
            setToolbarTitle();
        }

        // The previous observation is captured before it is replaced, because it may be reused
        // below.
        Waarneming oudewaarneming = huidigewaarneming;
        huidigewaarneming = getNieuweWaarneming();

        if(waarnemingPrefs != null && !waarnemingPrefs.isWijzigenWaarnemingModusPref()) {
            // The species is only carried over when remember-species is on, the old record has a
            // creation date, and quick input with one-click save is not active. In every other
            // case the fields are cleared.
            if(!waarnemingPrefs.isSnelleInvoerModusPref() || !waarnemingPrefs.isOneClickSavePref()) {
                if(waarnemingPrefs.isSoortOnthoudenPref()) {
                    if(StringUtils.isNotEmpty(oudewaarneming.getAanmaakdatum())) {
                        huidigewaarneming = oudewaarneming;
                        // A reused observation gets a fresh UUID and zero photo evidence, so the
                        // next save is a separate record without the previous photos.
                        huidigewaarneming.setUuid(String.valueOf(UUID.randomUUID()));
                        huidigewaarneming.setFotobewijs(0);
                        fototellerTextView.setText(TekstTellerEnum.geen.getDutch());
                    }else {
                        clearallFields();
                    }
                }else {
                    clearallFields();
                }
            }else {
                clearallFields();
            }
        }else {
            clearallFields();
        }

        // The visit day is fetched again on every reset. opslaanWaarneming refuses to save while
        // it is null.
        bezoekdag = initBezoekdag();
        resetOneClickAcknowledge();

    }

    private void resetSpeechAndSound() {
        // Sound is switched back on after a 200 ms delay on the view's handler, not immediately.
        view.postDelayed(() -> soundUtil.turnonSound(), 200);
        enableSpraakButton(true);
    }

    public void verwijderNietgekoppeldeFotos() {
        // Every listed path is deleted. The result of delete is ignored, so missing files pass
        // silently.
        for (String path : currentWaarnemingImagesList) {
            File fdelete = new File(path);
            fdelete.delete();

        }
    }

    private void clearAutoComplete() {
        autoComplete.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
        autoComplete.setTextColor(Color.BLACK);
        autoCompleteSelected = false;
        autoCompleteOverrideWatcherGedrag = false;
        // -1 means no item is selected in the suggestion list.
        currentSelectedPositionAutoComplete = -1;
        autoComplete.setText(R.string.ui_text_blank);
        currentTypedTextAutoComplete = "";
        autoCompletSelectedSoort = null;

    }

    private void clearallFields() {

        clearAutoComplete();

        abundantieEditText.setText(R.string.invoersoort_abundantie_default);
        abundantieSpinner.setSelection(0);
        stadiumSpinner.setSelection(0);
        organismeSpinner.setSelection(0);
        determinatieSpinner.setSelection(0);
        substraatSpinner.setSelection(0);
        habitatSpinner.setSelection(0);

        // The last choices are restored after the reset to position 0, so remembered details win
        // over the blank defaults.
        if(getWaarnemingPrefs().isOnthoudenDetailveldenPref()) {
            wdh.restoreDeterminatieSpinner(lastDeterminatieChosen);
            wdh.restoreStadiumSpinner(lastStadiumChosen);
            wdh.restoreOrganismeSpinner(lastOrganismChosen);
            wdh.restoreHabitatSpinner(lastHabitatChosen);
            wdh.restoreOorsprongSpinner(lastOorsprongChosen);
            wdh.restoreSubstraatSpinner(lastSubstraatChosen);
        }

        // An unlocked origin defaults to the wild index of the form's species group. Without a
        // form the selection is left at 0.
        if(!wdh.isOorsprongSpinnerLock()) {
            if(formulier != null) {
                oorsprongSpinner.setSelection(OorsprongEnum.getWildIndex(formulier.getSoortgroep()));
            }
        }
        if(waarnemingPrefs.isStandaardOpmerkingenPref()) {
            opmerkingenEditText.setText("!"+waarnemingPrefs.getStandaardOpmerkingenTekstPref());
        }else {
            opmerkingenEditText.setText(R.string.ui_text_blank);
            opmerkingenEditText.setHintTextColor(defaultSoortLabelThemeTextColor);
            opmerkingenEditText.setHint(R.string.invoersoort_opmerkingen_hint);
        }
        fototellerTextView.setText(TekstTellerEnum.geen.getDutch());
        soortenLabel.setTextColor(defaultSoortLabelThemeTextColor);
        soortenLabel.setText(R.string.invoersoort_soorten_label);



        // Quick input or the keyboard preference keeps focus on the species field. Otherwise focus
        // is cleared and the keyboard hidden.
        if(waarnemingPrefs.isSnelleInvoerModusPref() || waarnemingPrefs.isKeyboardUpPref()) {
            autoComplete.requestFocus();

        }else{
            view.clearFocus();
            hideKeyboardHandler();
        }

        if(waarnemingPrefs.isSnelleInvoerModusPref() && !waarnemingPrefs.isWijzigenWaarnemingModusPref()) {
            if(waarnemingPrefs.isOneClickSavePref()) {
                adjustOneClickSaveScreen(View.GONE);
            }else {
                adjustOneClickSaveScreen(View.VISIBLE);
            }
        }

        // Only when the lock status is "0" are the accuracy spinner, the marker and the location
        // fields reset to live GPS.
        if(StringUtils.equals(getGpslockstatusPref(),"0")) {
            resetNauwkeurigheidsSpinner();
            resetGpsPositionMarkerInfoHolderStatusToGPS();
            checkLocStatusAndSetOpslaanStatus(lastGpsLoc);
            updateAllTheLocationFields(getGpsErrorStatus(), true);
        }

        if(getGpsErrorStatus() == GPSErrorStatusEnum.GPSUIT) {
            setGpslocatienauwkeurigheidTextViewVisibility(View.INVISIBLE);
        }

        // Saving stays disabled until a new species is entered.
        enableOpslaanButton(false);
        getInfoButton().setVisibility(View.INVISIBLE);

        setWijzigingsActieUitgevoerd(false);
    }

    private void resetNauwkeurigheidsSpinner() {
        gpsnauwkeurigheidSpinner.setSelection(0);
        getLocatieViewControler().setGpspositieType(GpsPositieTypeEnum.GPS);
    }

    /**
     * The coordinates are stored as whole numbers and shown with a dot three digits from the end,
     * so 155000 becomes "155.000". A non-zero value with fewer than three digits makes the insert
     * index negative, and StringBuilder then throws.
     */
    private void setGpslocatieTextViews(long xLong, long yLong, long ln) {
        if(xLong !=0) {
            xRD = Long.toString(xLong);
            xRD = new StringBuilder(xRD).insert(xRD.length() - 3, ".").toString();
            // This keeps the last seven characters of a left-zero-padded string, so "12.345"
            // becomes "012.345" and "155.000" stays as it is. Only x is padded; y keeps its
            // natural width.
            xRD = ("0000000" + xRD).substring(xRD.length());
        }else {
            // A zero coordinate is shown as a fixed placeholder and never goes through the dot
            // insertion.
            xRD ="000.000";
        }

        if(yLong !=0) {
            yRD = Long.toString(yLong);
            yRD = new StringBuilder(yRD).insert(yRD.length() - 3, ".").toString();
        }else {
            yRD="000.000";
        }

        getLocatieViewControler().getGpslocatieTextView().setText(xRD + "/" + yRD);
        setGpslocatienauwkeurigheidTextView(gpsvergrendeldenauwkeurigheid, String.valueOf(ln));
    }
}
