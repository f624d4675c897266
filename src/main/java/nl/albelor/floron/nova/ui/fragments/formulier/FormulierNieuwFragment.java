/*
 * Builds a new survey form from user input and location data, and stores it when the user saves
 * from the options menu. onCreate creates a fresh Formulier and loads preferences. onCreateView
 * inflates the screen, wires the spinners, text watchers, focus handlers and location buttons, and
 * starts location updates; every listener writes into the shared formulier field. Choosing a form
 * type goes through setProjectDependentViewsAndFormulierSettings, which switches between the
 * coordinate-based HOKFORMULIER layout and the area-based GEBIEDSFORMULIER layout. One location
 * listener keeps the best fix in lastGpsLoc, which the two image buttons turn into grid
 * coordinates or an address; updates are registered in onCreateView and onResume and removed in
 * onPause.
 */
package nl.albelor.floron.nova.ui.fragments.formulier;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;

import java.util.UUID;

import nl.albelor.floron.nova.R;
import nl.albelor.floron.nova.constants.AppConstants;
import nl.albelor.floron.nova.dao.BezoekdagDAO;
import nl.albelor.floron.nova.dao.FormulierDAO;
import nl.albelor.floron.nova.model.common.FormulierTypeEnum;
import nl.albelor.floron.nova.model.common.KmhokTypeEnum;
import nl.albelor.floron.nova.model.common.NovaEditionEnum;
import nl.albelor.floron.nova.model.common.RDLocatie;
import nl.albelor.floron.nova.model.common.StatusEnum;
import nl.albelor.floron.nova.model.common.preferences.FormulierPrefs;
import nl.albelor.floron.nova.model.common.preferences.SoortgroepPrefs;
import nl.albelor.floron.nova.model.domain.Bezoekdag;
import nl.albelor.floron.nova.model.domain.Formulier;
import nl.albelor.floron.nova.ui.helper.FormulierDetailsLocationHelper;
import nl.albelor.floron.nova.ui.helper.FormulierDetailsValidateHelper;
import nl.albelor.floron.nova.ui.helper.SnackbarBuilder;
import nl.albelor.floron.nova.ui.helper.Toaster;
import nl.albelor.floron.nova.util.AppInitUtil;
import nl.albelor.floron.nova.util.LocationUtil;
import nl.albelor.floron.nova.util.NetworkUtil;
import nl.albelor.floron.nova.util.PreferencesUtil;

import org.apache.commons.lang3.StringUtils;

public class FormulierNieuwFragment extends Fragment {
    /**
     * Spinner item id for "no form type picked yet"; isAangepastFormulier compares the type
     * spinner's selected id against it to decide whether a type counts as chosen.
     */
    private static final int GEENLIJST_SELECTIE     = 0;

    private View                            view;

    /**
     * The form under construction. It is created once per fragment instance in onCreate with a new
     * random UUID and filled in by the listeners until the save action inserts it.
     */
    private Formulier                       formulier;

    /**
     * Best fix seen so far. Only MyLocationListener writes it, and both location buttons read it;
     * it stays null until a fix arrives and becomes null again when a provider is disabled.
     */
    private Location                        lastGpsLoc;
    /**
     * Both managers come from the same LOCATION_SERVICE lookup in initGPS. lmGps serves the GPS
     * provider, lmNetwork the network provider, and both deliver to the single locationListener.
     */
    private LocationManager                 lmGps;
    private LocationManager                 lmNetwork;
    private LocationListener                locationListener;

    /**
     * Created near the end of onCreateView; the location listener and the NEGEREN dialog button
     * use it to drive the GPS icon and its animation.
     */
    private FormulierDetailsLocationHelper  formulierDetailsLocationHelper;
    private FormulierDetailsValidateHelper  formulierDetailsHelper;

    private String              waarnemerNaamPref;
    private int                 floronWaarnemerNummerPref;
    private boolean             locatieProviderManagementPref;
    private NovaEditionEnum     novaEditionPref;

    /**
     * Set once a complete form has been inserted, so a second tap on save before the snackbar
     * closes does not insert it again. It is cleared in onActivityCreated and again after a failed
     * validation.
     */
    private boolean             hasdoneSaveAction                       = false;
    /**
     * Keeps the GPS activation dialog to at most one showing per fragment instance, however often
     * a provider is disabled.
     */
    private boolean             hasnotShownGPSActivationDialog          = true;
    /**
     * Cleared just before the cancel snackbar is shown and set by its undo action; the snackbar's
     * dismissal callback leaves the screen only while it is still false.
     */
    private boolean             geannuleerd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The form's second argument joins app_name and app_version with a hyphen. Preferences are
        // read here, before onCreateView, because the view setup depends on isNovaLite and on the
        // stored observer name.
        this.formulier = new Formulier("new", this.getResources().getString(R.string.app_name)+"-"+getResources().getString(R.string.app_version), String.valueOf(UUID.randomUUID()));
        initFormulierPrefs();
    }

    /**
     * Shows only an informational toast; it neither leaves the screen nor changes the form.
     */
    public void onBackPressed(){
        Toaster.showColoredToast(getActivity(), Toast.LENGTH_LONG, Toast.LENGTH_LONG, getActivity().getResources().getString(R.string.msg_return_van_nieuwformulier), 0, R.drawable.background_info);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The options menu carries the save item handled in onOptionsItemSelected. Resetting
        // hasdoneSaveAction lets a re-created activity save again.
        setHasOptionsMenu(true);
        hasdoneSaveAction = false;
    }

    /**
     * True only for the LITE edition; onCreateView then hides table rows 2a1 and 2b1.
     */
    private boolean isNovaLite(){
        if(novaEditionPref == NovaEditionEnum.LITE){
            return true;
        }else{
            return false;
        }
    }

    private void initFormulierPrefs(){
        // The observer number is stored as a string. The default "0" gives number 0, an empty
        // value leaves the field at its Java default of 0, and any other text must parse as an
        // int.
        String waarnemernr = PreferencesUtil.getStringPrefValue(AppConstants.DEFAULTPREFS, this.getActivity(), "floronWaarnemerNummerPref", "0");
        if(!StringUtils.isEmpty(waarnemernr)){
            floronWaarnemerNummerPref = Integer.parseInt(waarnemernr);
        }
        // A null name later marks the observer as unknown in prefillSchermEnFormulier.
        waarnemerNaamPref = PreferencesUtil.getStringPrefValue(AppConstants.DEFAULTPREFS, this.getActivity(), "waarnemerNaamPref", null);
        locatieProviderManagementPref = PreferencesUtil.getBooleanPrefValue(AppConstants.DEFAULTPREFS, getActivity(), "locatieProviderManagementPref", false);
        // The edition index is read with a null preferences name instead of DEFAULTPREFS, defaults
        // to index 0, and is mapped through findNovaEditionEnumByIndex.
        novaEditionPref     = NovaEditionEnum.findNovaEditionEnumByIndex(Integer.parseInt(PreferencesUtil.getStringPrefValue(null, getActivity(), "novaEditionPref", "0")));
    }

    private void prefillSchermEnFormulier(){
        // With no form type yet, the species-group text shows the groups selected in preferences;
        // the type spinner listener later narrows it to the chosen type's group.
        formulierDetailsHelper.getSoortgroepTextView().setText(SoortgroepPrefs.getSelectedGroepenAsPrettyString(this.getActivity(), null));

        // Observer number and name are copied into the form only together. With no stored name the
        // form gets number 0 and name "onbekend", even if an observer number is stored.
        if(waarnemerNaamPref != null){
            formulierDetailsHelper.getWaarnemerTextView().setText(waarnemerNaamPref);
            formulier.setWaarnemernummer(floronWaarnemerNummerPref);
            formulier.setWaarnemernaam(waarnemerNaamPref);
        }else{
            formulier.setWaarnemernummer(0);
            formulier.setWaarnemernaam("onbekend");
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void resetScrollView(){
        // The inflated root of fragment_formulier_details_nieuw is a ScrollView, which this cast
        // relies on.
        ScrollView s = (ScrollView) view;
        // FOCUS_BEFORE_DESCENDANTS together with a focusable scroll view lets the container take
        // focus itself, so no input field is focused when the screen opens.
        s.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        s.setFocusable(true);
        s.setFocusableInTouchMode(true);
        // but touching any input field means we should get focus:
        s.setOnTouchListener((v, event) -> {
            // Returning false leaves the touch unconsumed, so the touched child still gets the
            // event after the scroll view has asked for focus.
            v.requestFocusFromTouch();
            return false;
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_formulier_details_nieuw, container, false);

        resetScrollView();
        // Location updates are requested before the helpers exist. Updates requested without a
        // looper are delivered on the calling thread's looper, so callbacks run only after this
        // method has created formulierDetailsLocationHelper.
        initGPS();

        // The mode string "nieuw" is passed here, to setFormuliertypeSpinner and to the
        // completeness check, so the helper works in its new-form variant throughout.
        formulierDetailsHelper = new FormulierDetailsValidateHelper(this.getActivity(), view, "nieuw");

        if(isNovaLite()){
            view.findViewById(R.id.formulierdetail_nieuw_tablerow_2a1).setVisibility(View.GONE);
            view.findViewById(R.id.formulierdetail_nieuw_tablerow_2b1).setVisibility(View.GONE);
        }

        // Prefill must come after the helper exists, because it writes into the helper's views as
        // well as into the form.
        prefillSchermEnFormulier();
        formulierDetailsHelper.setFormuliertypeSpinner(formulier, "nieuw");

        formulierDetailsHelper.getFormulierTypeSpinner().setOnItemSelectedListener(new FormulierTypeSpinnerOnItemSelectedListener());
        formulierDetailsHelper.getFormulierBezoekduurSpinner().setOnItemSelectedListener(new MyBezoekduurSpinnerOnItemSelectedListener());

        formulierDetailsHelper.getFormulierTypeSpinner().setBackgroundResource(R.drawable.background_material_light_text);
        // A null target puts the screen into its no-type state: while the form has no type name,
        // this hides the coordinate and hour rows and disables the visit-duration spinner.
        setProjectDependentViewsAndFormulierSettings(null);

        // A single watcher serves all fields, because it passes only the changed text and the form
        // to doTextChangeWatch.
        CustomTextWatcher myTw = new CustomTextWatcher();
        formulierDetailsHelper.getGebiedEditText().addTextChangedListener(myTw);
        formulierDetailsHelper.getXcoordinaatEditText().addTextChangedListener(myTw);
        formulierDetailsHelper.getYcoordinaatEditText().addTextChangedListener(myTw);
        formulierDetailsHelper.getGebiedEditText().addTextChangedListener(myTw);
        formulierDetailsHelper.getWaarnemerTextView().addTextChangedListener(myTw);

        // The participant field gets its default "1" before the watcher is attached, so that
        // default is not sent through doTextChangeWatch.
        initAantalDeelnemersEditText(formulierDetailsHelper, myTw);

        formulierDetailsHelper.getLocationFinderImageView().setOnClickListener(new GpsLocationkOnClickListener());
        formulierDetailsHelper.getAdressFinderImageView().setOnClickListener(new GpsMapServicekOnClickListener());

        formulierDetailsLocationHelper = new FormulierDetailsLocationHelper(formulierDetailsHelper);
        // The search animation starts at once; choosing NEGEREN in the GPS dialog stops it.
        formulierDetailsLocationHelper.startGPSAnimation();

        formulierDetailsHelper.getXcoordinaatEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                String xcoor = formulierDetailsHelper.getXcoordinaatEditText().getText().toString();
                // Validation runs only when the field loses focus. Empty or non-numeric text
                // leaves the form's kmhokx as it was and shows no error.
                if(!hasFocus){
                    if(!StringUtils.isEmpty(xcoor) && StringUtils.isNumeric(xcoor)){
                        int kmhokx = Integer.parseInt(xcoor);
                        // An in-range value is stored and the field shown normally. An
                        // out-of-range value resets kmhokx to 0, marks the field as an error and
                        // shows a toast.
                        if(kmhokx >= AppConstants.RD_KMHOK_MINX && kmhokx <= AppConstants.RD_KMHOK_MAXX){
                            formulierDetailsHelper.setTextViewStatus(StatusEnum.DEFAULT, formulierDetailsHelper.getXcoordinaatEditText());

                            formulier.setKmhokx(kmhokx);
                        }else{
                            formulier.setKmhokx(0);
                            formulierDetailsHelper.setTextViewStatus(StatusEnum.ERROR, formulierDetailsHelper.getXcoordinaatEditText());

                            Toaster.showColoredToast(getActivity(), Toast.LENGTH_LONG, Toast.LENGTH_LONG, getActivity().getResources().getString(R.string.msg_xcoordinaat_ongeldig), 0, R.drawable.background_error);
                        }
                    }
                }else{
                    // On gaining focus, an empty field is cleared of any earlier error state and
                    // gets its hint back.
                    if(StringUtils.isEmpty(xcoor)){
                        formulierDetailsHelper.setTextViewStatus(StatusEnum.DEFAULT, formulierDetailsHelper.getXcoordinaatEditText());
                        formulierDetailsHelper.getXcoordinaatEditText().setHint(getResources().getString(R.string.formulierdetail_xcoordinaat_hint));
                    }
                }
            }
        });

        formulierDetailsHelper.getYcoordinaatEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                String ycoor = formulierDetailsHelper.getYcoordinaatEditText().getText().toString();

                // Same rules as the x field, checked against RD_KMHOK_MINY to RD_KMHOK_MAXY;
                // invalid input resets kmhoky to 0.
                if(!hasFocus){
                    if(!StringUtils.isEmpty(ycoor) && StringUtils.isNumeric(ycoor)){
                        int kmhoky = Integer.parseInt(ycoor);

                        if(kmhoky >= AppConstants.RD_KMHOK_MINY && kmhoky <= AppConstants.RD_KMHOK_MAXY){
                            formulier.setKmhoky(kmhoky);
                            formulierDetailsHelper.setTextViewStatus(StatusEnum.DEFAULT, formulierDetailsHelper.getYcoordinaatEditText());
                        }else{
                            formulier.setKmhoky(0);
                            formulierDetailsHelper.setTextViewStatus(StatusEnum.ERROR, formulierDetailsHelper.getYcoordinaatEditText());

                            Toaster.showColoredToast(getActivity(), Toast.LENGTH_LONG, Toast.LENGTH_LONG, getActivity().getResources().getString(R.string.msg_ycoordinaat_ongeldig), 0, R.drawable.background_error);
                        }
                    }
                }else{
                    if(StringUtils.isEmpty(ycoor)){
                        formulierDetailsHelper.setTextViewStatus(StatusEnum.DEFAULT, formulierDetailsHelper.getYcoordinaatEditText());
                        formulierDetailsHelper.getYcoordinaatEditText().setHint(getResources().getString(R.string.formulierdetail_ycoordinaat_hint));
                    }
                }
            }
        });

        formulierDetailsHelper.getGebiedEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                String gebied = formulierDetailsHelper.getGebiedEditText().getText().toString();
                // Only restores the look of an empty field when it is entered; nothing is stored
                // in the form here.
                if(hasFocus && StringUtils.isEmpty(gebied)){
                    formulierDetailsHelper.setTextViewStatus(StatusEnum.DEFAULT, formulierDetailsHelper.getGebiedEditText());
                    formulierDetailsHelper.getGebiedEditText().setHint(getResources().getString(R.string.formulierdetail_gebied_hint));
                }

            }
        });

        formulierDetailsHelper.getAantaldeelnemersEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                String aantaldeelnemers = formulierDetailsHelper.getAantaldeelnemersEditText().getText().toString();
                // Same look reset as the area field, for the participant count when it is empty on
                // entry.
                if(hasFocus && StringUtils.isEmpty(aantaldeelnemers)){
                    formulierDetailsHelper.setTextViewStatus(StatusEnum.DEFAULT, formulierDetailsHelper.getAantaldeelnemersEditText());
                    formulierDetailsHelper.getAantaldeelnemersEditText().setHint(getResources().getString(R.string.formulierdetail_aantaldeelnemers_hint));
                }
            }
        });

        // Automatische opening drop-down menu
        Handler handler = new Handler();
        // Opens the type spinner's drop-down 100 ms after the view is built. Any RuntimeException
        // from performClick is swallowed, so a failed open never breaks the screen.
        handler.postDelayed(() -> {
            try{
                formulierDetailsHelper.getFormulierTypeSpinner().performClick();
            }catch(RuntimeException re){
                // do nothing
            }
        }, 100);


        // Moves focus to the scroll view once setup is done, so focus requests made during setup
        // do not leave an input field focused.
        clearFocus();

        return view;
    }

    private void initAantalDeelnemersEditText(FormulierDetailsValidateHelper formulierDetailsHelper, TextWatcher tw){
        // The order matters: setting the default first keeps it out of the watcher, and every
        // later edit reaches it.
        resetAantalDeelnemersEditText(formulierDetailsHelper);
        formulierDetailsHelper.getAantaldeelnemersEditText().addTextChangedListener(tw);
    }

    /**
     * Set default waarde '1'
     */
    private void resetAantalDeelnemersEditText(FormulierDetailsValidateHelper formulierDetailsHelper){
        // "1" counts as unchanged in isAangepastFormulier. Selection 1 places the cursor after
        // that single digit, and the background and colour undo any error styling.
        formulierDetailsHelper.getAantaldeelnemersEditText().setText("1");
        formulierDetailsHelper.getAantaldeelnemersEditText().setSelection(1);
        formulierDetailsHelper.getAantaldeelnemersEditText().setBackgroundResource(R.drawable.background_material_light_text);
        formulierDetailsHelper.getAantaldeelnemersEditText().setTextColor(Color.BLACK);
    }

    private void clearFocus(){
        // Looks the scroll view up by id, whereas resetScrollView casts the root view directly.
        ScrollView s = (ScrollView) view.findViewById(R.id.formulierdetail_nieuw_layout);
        s.requestFocus();
    }

    private void enableBezoekduurSpinner(boolean enable, FormulierTypeEnum fte){
        // The enabled state is set before the spinner is refilled for fte, which is null whenever
        // the spinner is disabled. Index 1 is pre-selected only for the four listed types when
        // enabling; otherwise index 0. The same four types are listed in
        // setProjectDependentViewsAndFormulierSettings, so the lists must change together.
        formulierDetailsHelper.getFormulierBezoekduurSpinner().setEnabled(enable);
        formulierDetailsHelper.initFormulierBezoekduurSpinner(fte);
        if(enable && (fte == FormulierTypeEnum.NIEUWESTREPEN || fte == FormulierTypeEnum.BOSPADDESTOELENNMV || fte == FormulierTypeEnum.MOERASMEETNETNMV || fte == FormulierTypeEnum.ZEEREEPMEETNETNMV)){
            formulierDetailsHelper.getFormulierBezoekduurSpinner().setSelection(1);
        }else{
            formulierDetailsHelper.getFormulierBezoekduurSpinner().setSelection(0);
        }
    }
    private void vulnieuweformuliergegevens(FormulierTypeEnum fte, String schermnaam){
        // typenaam receives the passed name, which callers take from getNaam, while naam receives
        // getSchermnaam. setProjectDependentViewsAndFormulierSettings later finds the current type
        // again through this typenaam.
        formulier.setSoortgroep(fte.getSoortgroep());
        formulier.setType(fte.getType());
        formulier.setTypenaam(schermnaam);
        formulier.setNaam(fte.getSchermnaam());

        // Area forms get grid square 999/999 and kmhoktype GEEN instead of zero values. Hour forms
        // only get kmhoktype NNTB; their coordinates come from the x/y fields.
        if(fte.getCluster().equals("GEBIEDSFORMULIER") == true){
            // Set default values voor kmhok ipv nul-waarden
            formulier.setKmhokx(999);
            formulier.setKmhoky(999);
            formulier.setKmhoktype(KmhokTypeEnum.GEEN.getNaam());
        }else if(fte.getCluster().equals("HOKFORMULIER") == true){
            formulier.setKmhoktype(KmhokTypeEnum.NNTB.getNaam());
        }
    }
    /**
     * Returns true when a form type was applied, false when nothing changed. It branches on the
     * cluster of the current type, found from the stored type name, and of the target. Example:
     * going from a HOKFORMULIER type to a GEBIEDSFORMULIER type hides rows 3a and 3b, disables the
     * duration spinner and focuses the area field; the reverse shows the rows, clears both
     * coordinate fields and focuses x.
     */
    private boolean setProjectDependentViewsAndFormulierSettings(FormulierTypeEnum targetFormuliertype){
        boolean returnValue = false;

        TableRow row_coorView = (TableRow) view.findViewById(R.id.formulierdetail_nieuw_tablerow_3a);
        TableRow row_uurView = (TableRow) view.findViewById(R.id.formulierdetail_nieuw_tablerow_3b);

        // A null target gives a null name and type number 0; the null name selects the no-type
        // branch below.
        String newTypenaam = targetFormuliertype == null ? null : targetFormuliertype.getNaam();
        int nieuweType = targetFormuliertype == null ? 0 : targetFormuliertype.getType();

        if(formulier.getTypenaam() != null) {
            FormulierTypeEnum currentFormuliertype = FormulierTypeEnum.findFormulierTypeEnumByNaam(formulier.getTypenaam());

            // Once the form has a type name, the target must be non-null, because its cluster is
            // read directly.
            if(currentFormuliertype.getCluster().equals("HOKFORMULIER") == true && targetFormuliertype.getCluster().equals("GEBIEDSFORMULIER") == true){

                vulnieuweformuliergegevens(targetFormuliertype, newTypenaam);

                row_coorView.setVisibility(View.GONE);
                row_uurView.setVisibility(View.GONE);
                enableBezoekduurSpinner(false, null);

                // positie focus
                formulierDetailsHelper.getGebiedEditText().setFocusable(true);
                formulierDetailsHelper.getGebiedEditText().requestFocus();
                formulierDetailsHelper.getAantaldeelnemersEditText().setHint(this.getResources().getString(R.string.formulierdetail_aantaldeelnemers_hint));

            }else if(currentFormuliertype.getCluster().equals("GEBIEDSFORMULIER") == true && targetFormuliertype.getCluster().equals("HOKFORMULIER") == true){

                // Moving from area to hour: the form's type data is replaced before the rows
                // become visible again.
                vulnieuweformuliergegevens(targetFormuliertype, newTypenaam);

                row_coorView.setVisibility(View.VISIBLE);
                row_uurView.setVisibility(View.VISIBLE);

                // The duration spinner is enabled, with index 1 pre-selected, only for the four
                // listed types; any other hour type gets it disabled.
                if(targetFormuliertype == FormulierTypeEnum.NIEUWESTREPEN || targetFormuliertype == FormulierTypeEnum.BOSPADDESTOELENNMV || targetFormuliertype == FormulierTypeEnum.MOERASMEETNETNMV || targetFormuliertype == FormulierTypeEnum.ZEEREEPMEETNETNMV){
                    enableBezoekduurSpinner(true, targetFormuliertype);
                }else{
                    enableBezoekduurSpinner(false, null); //disable
                }

                // positie focus
                formulierDetailsHelper.getXcoordinaatEditText().setFocusable(true);
                formulierDetailsHelper.getXcoordinaatEditText().requestFocus();

                // reset coordinaten
                formulierDetailsHelper.getXcoordinaatEditText().setText(null);
                formulierDetailsHelper.getYcoordinaatEditText().setText(null);

                setHintVeldDeelnemers(nieuweType);
            }else if(currentFormuliertype.getCluster().equals("HOKFORMULIER") == true && targetFormuliertype.getCluster().equals("HOKFORMULIER") == true){

                vulnieuweformuliergegevens(targetFormuliertype, newTypenaam);

                if(targetFormuliertype == FormulierTypeEnum.NIEUWESTREPEN || targetFormuliertype == FormulierTypeEnum.BOSPADDESTOELENNMV || targetFormuliertype == FormulierTypeEnum.MOERASMEETNETNMV || targetFormuliertype == FormulierTypeEnum.ZEEREEPMEETNETNMV){
                    enableBezoekduurSpinner(true, targetFormuliertype);
                }else{
                    enableBezoekduurSpinner(false, null); //disable
                }

                // positie focus
                formulierDetailsHelper.getXcoordinaatEditText().requestFocus();

                setHintVeldDeelnemers(nieuweType);
            }else{
                // geen wijziging van context: overige formuliergegevens worden niet aangepast
                return returnValue;
            }

        }else{
            // typeSpinner indexpositie 0 = select/lijst-optie
            if(StringUtils.isEmpty(newTypenaam)){
                // With no type picked, the hour-specific rows stay hidden and the duration spinner
                // stays disabled; the form is not touched.
                row_coorView.setVisibility(View.GONE);
                row_uurView.setVisibility(View.GONE);
                enableBezoekduurSpinner(false, null);
                return returnValue;
            }

            if(targetFormuliertype.getCluster().equals("GEBIEDSFORMULIER") == true){

                // First choice of an area type: the form is filled and the screen is set up as in
                // the hour-to-area switch above.
                vulnieuweformuliergegevens(targetFormuliertype, newTypenaam);

                row_coorView.setVisibility(View.GONE);
                row_uurView.setVisibility(View.GONE);
                enableBezoekduurSpinner(false, null);

                // positie focus
                formulierDetailsHelper.getGebiedEditText().requestFocus();
                formulierDetailsHelper.getAantaldeelnemersEditText().setHint(this.getResources().getString(R.string.formulierdetail_aantaldeelnemers_hint));

            }else if(targetFormuliertype.getCluster().equals("HOKFORMULIER") == true){

                // First choice of an hour type: the rows become visible, but the coordinate fields
                // are not cleared, since nothing has been entered yet.
                vulnieuweformuliergegevens(targetFormuliertype, newTypenaam);

                row_coorView.setVisibility(View.VISIBLE);
                row_uurView.setVisibility(View.VISIBLE);

                if(targetFormuliertype == FormulierTypeEnum.NIEUWESTREPEN || targetFormuliertype == FormulierTypeEnum.BOSPADDESTOELENNMV || targetFormuliertype == FormulierTypeEnum.MOERASMEETNETNMV || targetFormuliertype == FormulierTypeEnum.ZEEREEPMEETNETNMV){
                    enableBezoekduurSpinner(true, targetFormuliertype);
                }else{
                    enableBezoekduurSpinner(false, null);
                }

                // positie focus
                formulierDetailsHelper.getXcoordinaatEditText().requestFocus();

                setHintVeldDeelnemers(nieuweType);
            }else{
                return returnValue;
            }
        }

        return true;
    }

    /**
     * Every type gets the same participant hint text.
     */
    private void setHintVeldDeelnemers(int nieuweType){
        formulierDetailsHelper.getAantaldeelnemersEditText().setHint(this.getResources().getString(R.string.formulierdetail_aantaldeelnemers_hint));
    }

    @Override
    public void onCreateOptionsMenu (Menu menu, MenuInflater inflater) {
        // menu.clear removes any items already in the shared menu, so only this screen's new-form
        // items appear.
        menu.clear();
        inflater.inflate(R.menu.menu_formulier_details_nieuw, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.menuitem_save_newform:
                // A second save tap after a successful insert does nothing, but still returns true
                // as handled.
                if(hasdoneSaveAction == true){
                    break;
                }

                // Validation and saving happen at once; the snackbar only delays leaving. Its
                // dismissal callback calls the activity's onBackPressed, but only while the
                // fragment is still attached to an activity.
                if(isVolledigIngevuldFormulier()){
                    Snackbar.make(view, getString(R.string.msg_save_newform), Snackbar.LENGTH_SHORT).setAction("Action", null)
                            .setCallback(new Snackbar.Callback() {
                        @Override
                        public void onDismissed(Snackbar snackbar, int event) {
                            super.onDismissed(snackbar, event);

                            if(isAdded() == true && FormulierNieuwFragment.this.getActivity() != null){
                                FormulierNieuwFragment.this.getActivity().onBackPressed();
                            }
                        }
                    }).show();
                    hasdoneSaveAction = true;

                    // insertFormulier receives no form object. The stored form is then read back
                    // from preferences to get the new id used below.
                    FormulierDAO.insertFormulier(getView().getContext(), getActivity());
                    Formulier newform = FormulierDAO.retrieveFormulierFromPrefs(getActivity());

                    // When the form list is locked ("formulierlijstLock" in FormPrefs), the new
                    // form is not made the active form; its id is narrowed from long to int for
                    // storage.
                    boolean lock = PreferencesUtil.getBooleanPrefValue("FormPrefs", this.getActivity(), "formulierlijstLock", false);
                    if(!lock){
                        FormulierPrefs.persistGeselekteerdAciefFormulierId(getActivity(), (int) newform.getId());
                    }

                    // Bezoekdag voor nieuwe formulier
                    Bezoekdag bezoekdag = new Bezoekdag(newform, "2000-01-01");
                    BezoekdagDAO.insertBezoekdag(getActivity(), bezoekdag);

                    AppInitUtil.initNewFormulierPhotoStorageDir(getActivity(), newform);

                }else{
                    // Focus moves to the observer field and hasdoneSaveAction stays false, so the
                    // user can correct the input and save again.
                    formulierDetailsHelper.getWaarnemerTextView().requestFocus();

                    SnackbarBuilder.showAlertSnackbar(view, R.string.msg_invoer_niet_volledig, Snackbar.LENGTH_SHORT);
                    hasdoneSaveAction = false;
                }
                break;
            case android.R.id.home:
                // With changes, a long snackbar offers undo before leaving. Without changes, a
                // short snackbar leaves as soon as it is dismissed.
                if (isAangepastFormulier()) {
                    geannuleerd = false;

                    Snackbar.make(view, "Nieuw Formulier geannuleerd", Snackbar.LENGTH_LONG).setAction("ONGED.MAKEN", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Snackbar.make(v, "Nieuw Formulier hersteld!", Snackbar.LENGTH_SHORT).show();
                            // Setting the flag makes the dismissal callback stay on the screen;
                            // the form and its fields are left as they were.
                            geannuleerd = true;
                        }
                    }).setCallback(new Snackbar.Callback() {
                        @Override
                        public void onDismissed(Snackbar snackbar, int event) {
                            super.onDismissed(snackbar, event);
                            if (!geannuleerd) {
                                if(isAdded() == true && FormulierNieuwFragment.this.getActivity() != null){
                                    FormulierNieuwFragment.this.getActivity().onBackPressed();
                                }
                            }
                        }
                    })
                    .setActionTextColor(ContextCompat.getColor(getActivity(), R.color.orange)).show();

                }else{
                    Snackbar.make(view, "Nieuw Formulier geannuleerd", Snackbar.LENGTH_SHORT).setCallback(new Snackbar.Callback() {
                        @Override
                        public void onDismissed(Snackbar snackbar, int event) {
                            super.onDismissed(snackbar, event);
                            if(isAdded() == true && FormulierNieuwFragment.this.getActivity() != null){
                                FormulierNieuwFragment.this.getActivity().onBackPressed();
                            }
                        }
                    }).show();
                }
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * Nothing is saved. A recreated fragment runs onCreate again and builds a new Formulier with a
     * new UUID.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onPause() {
        super.onPause();

        // On M and later, updates are removed only when at least one location permission is held;
        // before M, permissions are granted at install, so removal always runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    &&
                    ContextCompat.checkSelfPermission(this.getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED){
                return;
            }else{
                unregisterLocationProviders();
            }
        }else{
            unregisterLocationProviders();
        }

    }

    private void unregisterLocationProviders(){
        lmGps.removeUpdates(locationListener);
        lmNetwork.removeUpdates(locationListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    //----------------- METHODS ---------------------------
    private boolean isAangepastFormulier() {
        // Checks run in order: any grid coordinate, a selected form type, the area name, remarks,
        // and a participant count other than "1"; the first hit returns true. Choosing an area
        // type sets kmhok to 999/999, so it already counts as a change through the first check.
        if(formulier.getKmhokx() != 0 || formulier.getKmhoky() != 0){
            return true;
        }
        if(formulierDetailsHelper.getFormulierTypeSpinner().getSelectedItemId() != GEENLIJST_SELECTIE){
            return true;
        }
        if(!StringUtils.isBlank(formulier.getGebiedsnaam())){
            return true;
        }
        String opmerkingen = formulierDetailsHelper.getOpmerkingenEditText().getText().toString();
        if(!StringUtils.isBlank(opmerkingen)){
            return true;
        }
        String aantalDeelnemersInput = formulierDetailsHelper.getAantaldeelnemersEditText().getText().toString();
        if(!aantalDeelnemersInput.equals("1")){
            return true;
        }

        return false;
    }

    private boolean isVolledigIngevuldFormulier() {
        // Delegates to the helper in "nieuw" mode with the current form; the save action decides
        // on this result alone.
        return formulierDetailsHelper.isVolledigIngevuldFormulier(FormulierNieuwFragment.this.getActivity(), "nieuw", formulier, true);
    }

    @SuppressLint("WrongViewCast")
    private void initGPS(){
        // Both fields get the location service, and registration starts at once, which may ask for
        // permission first.
        lmGps           = (LocationManager) view.getContext().getSystemService(view.getContext().LOCATION_SERVICE);
        lmNetwork       = (LocationManager) view.getContext().getSystemService(view.getContext().LOCATION_SERVICE);
        locationListener = new FormulierNieuwFragment.MyLocationListener();

        registerLocationProviders();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The managers are null only before onCreateView has run. Because onCreateView also
        // registers, the first onResume registers again with the same listener, which the platform
        // treats as replacing the earlier request.
        if(lmGps != null || lmNetwork != null){
            registerLocationProviders();
        }
    }

    @SuppressLint("MissingPermission")
    private void registerLocationProviders(){
        // Provider choice comes from "locatieProviderPref": "0" means GPS only, a value containing
        // "1" means network only, and anything else means both. Example: "2" registers both
        // providers.
        String type = PreferencesUtil.getStringPrefValue(AppConstants.DEFAULTPREFS, this.getActivity(), "locatieProviderPref", "0");
        if(StringUtils.equals(type, "0")){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Without fine or coarse permission, this asks for fine location with request code
                // 0 and returns without registering; the next onResume tries again.
                if (ContextCompat.checkSelfPermission(FormulierNieuwFragment.this.getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) !=
                        PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(FormulierNieuwFragment.this.getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) !=
                        PackageManager.PERMISSION_GRANTED){
                    // request the permission
                    ActivityCompat.requestPermissions(FormulierNieuwFragment.this.getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);
                    return;
                }
            }

            LocationProvider pvd_Gps   = lmGps.getProvider(LocationManager.GPS_PROVIDER);
            if(pvd_Gps != null){
                // A 1000 ms minimum interval and 0 m minimum distance give updates as often as the
                // provider delivers, at most about once per second.
                lmGps.requestLocationUpdates(pvd_Gps.getName(), 1000L, 0, locationListener);
            }
        }else if(StringUtils.contains(type, "1")){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(FormulierNieuwFragment.this.getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) !=
                        PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(FormulierNieuwFragment.this.getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) !=
                        PackageManager.PERMISSION_GRANTED){
                    // request the permission
                    ActivityCompat.requestPermissions(FormulierNieuwFragment.this.getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);
                    return;
                }
            }

            LocationProvider pvd_Network        = lmNetwork.getProvider(LocationManager.NETWORK_PROVIDER);
            if(pvd_Network != null){
                lmNetwork.requestLocationUpdates(pvd_Network.getName(), 1000L, 0, locationListener);
            }
        }else{
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(FormulierNieuwFragment.this.getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) !=
                        PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(FormulierNieuwFragment.this.getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) !=
                        PackageManager.PERMISSION_GRANTED){
                    // request the permission
                    ActivityCompat.requestPermissions(FormulierNieuwFragment.this.getActivity(),		// Context
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},	// Permissies
                            0);						// request code
                    return;
                }
            }

            // Each provider is registered only if the device has it; a missing provider is skipped
            // without a message.
            LocationProvider pvd_Gps = lmGps.getProvider(LocationManager.GPS_PROVIDER);
            LocationProvider pvd_Network = lmNetwork.getProvider(LocationManager.NETWORK_PROVIDER);
            if(pvd_Gps != null){
                lmGps.requestLocationUpdates(pvd_Gps.getName(), 1000L, 0, locationListener);
            }
            if(pvd_Network != null){
                lmNetwork.requestLocationUpdates(pvd_Network.getName(), 1000L, 0, locationListener);
            }
        }
    }

    //----------------- INNER CLASSES ---------------------------
    private class GpsLocationkOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if(lastGpsLoc != null){
                // The RD position is cut to kilometre squares by integer division. Example: x
                // 155873 m and y 463012 m give squares 155 and 463.
                RDLocatie loc = LocationUtil.doConvertWSG84toDutchGrid(lastGpsLoc);
                // Focusing x, then y, then the finder icon makes each coordinate field lose focus
                // after its text is set. That runs both focus handlers, which validate the values
                // and store them in the form.
                formulierDetailsHelper.getXcoordinaatEditText().requestFocus();
                formulierDetailsHelper.getXcoordinaatEditText().setText(String.valueOf(loc.getLongitude()/1000));

                formulierDetailsHelper.getYcoordinaatEditText().requestFocus();
                formulierDetailsHelper.getYcoordinaatEditText().setText(String.valueOf(loc.getLatitude()/1000));
            }else{
                Toaster.showColoredToast(getActivity(), Toast.LENGTH_LONG, Toast.LENGTH_LONG, getActivity().getResources().getString(R.string.msg_gps_onvoldoensignaal_of_uit_coordinaten), 0, R.drawable.background_error);
            }

            formulierDetailsHelper.getLocationFinderImageView().requestFocus();
        }
    }

    private class GpsMapServicekOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Without internet access the helper shows the given message and nothing else happens.
            if(!NetworkUtil.heeftInternetToegangWithMessage(FormulierNieuwFragment.this.getActivity(), R.string.msg_geen_netwerkverbinding_gebiedzoeken_niet_mogelijk)){
                return;
            }

            int rdCoordLong = 0;
            int rdCoordLat  = 0;

            if(lastGpsLoc != null){
                // For kilometre-square types, recognised by type-name prefix, the address is
                // looked up at the centre of the entered square, taken from GPS when a field is
                // empty. Other types use the exact GPS position.
                if(StringUtils.startsWithIgnoreCase(FormulierNieuwFragment.this.formulier.getTypenaam(), "FLORON kilometerhok") || StringUtils.startsWithIgnoreCase(FormulierNieuwFragment.this.formulier.getTypenaam(), "FLORON Het Nieuwe Strepen") || StringUtils.startsWithIgnoreCase(FormulierNieuwFragment.this.formulier.getTypenaam(), "NMV kilometerhok paddenstoelen")){
                    String xcoord = formulierDetailsHelper.getXcoordinaatEditText().getText().toString();
                    String ycoord = formulierDetailsHelper.getYcoordinaatEditText().getText().toString();

                    if(StringUtils.isEmpty(xcoord) || StringUtils.isEmpty(ycoord)){
                        RDLocatie loc = LocationUtil.doConvertWSG84toDutchGrid(lastGpsLoc);
                        xcoord = String.valueOf(loc.getLongitude()/1000);
                        ycoord = String.valueOf(loc.getLatitude()/1000);

                        formulierDetailsHelper.getXcoordinaatEditText().requestFocus();
                        formulierDetailsHelper.getXcoordinaatEditText().setText(xcoord);

                        formulierDetailsHelper.getYcoordinaatEditText().requestFocus();
                        formulierDetailsHelper.getYcoordinaatEditText().setText(ycoord);
                    }
                    // Example: square 155/463 gives RD 155500/463500, the middle of the 1000 m
                    // square whose lower-left corner is 155000/463000.
                    rdCoordLong = (Integer.parseInt(xcoord) * 1000) + 500; //Offset = middelpunt ipv linksonder
                    rdCoordLat  = (Integer.parseInt(ycoord) * 1000) + 500;
                }else{
                    RDLocatie loc = LocationUtil.doConvertWSG84toDutchGrid(lastGpsLoc);
                    rdCoordLong     = loc.getLongitude();
                    rdCoordLat      = loc.getLatitude();
                }

                // The RD point is converted back to WGS84 for the geocoder lookup. An empty result
                // leaves the area field unchanged and shows an info toast.
                Location loc2 = LocationUtil.convertDutchGridtoWSG84(rdCoordLong, rdCoordLat);
                String adres = formulierDetailsHelper.ophalenGeocoderAdres(FormulierNieuwFragment.this.getActivity(), loc2);

                if(!StringUtils.isEmpty(adres)){
                    formulierDetailsHelper.getGebiedEditText().requestFocus();
                    formulierDetailsHelper.getGebiedEditText().setText(adres);
                    formulierDetailsHelper.getGebiedEditText().setSelection(formulierDetailsHelper.getGebiedEditText().getText().length()); // zet cursor op eind stringlengte
                }else{
                    Toaster.showColoredToast(getActivity(), Toast.LENGTH_LONG, Toast.LENGTH_LONG, getActivity().getResources().getString(R.string.msg_map_geen_adres_gevonden), 0, R.drawable.background_info);
                }

            }else{
                Toaster.showColoredToast(getActivity(), Toast.LENGTH_LONG, Toast.LENGTH_LONG, getActivity().getResources().getString(R.string.msg_gps_onvoldoensignaal_of_uit_adres), 0, R.drawable.background_info);
            }

            // Focus ends on the locator icon, as in the coordinate button, so the area field loses
            // focus after being filled.
            formulierDetailsHelper.getLocationFinderImageView().requestFocus();
        }
    }

    private class FormulierTypeSpinnerOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parentView, View selView, int position, long id) {
            formulierDetailsHelper.getFormulierTypeSpinner().setBackgroundResource(R.drawable.background_material_light_text);

            // The type is found by the spinner's displayed text, so spinner entries must match the
            // enum names.
            FormulierTypeEnum targetFormuliertype = FormulierTypeEnum.findFormulierTypeEnumByNaam(formulierDetailsHelper.getFormulierTypeSpinner().getSelectedItem().toString());
            // The no-list entry forces the selection back to 0 and resets the group text to all
            // selected groups; the form keeps whatever type it had.
            if(targetFormuliertype.getCluster() != FormulierTypeEnum.GEENLIJST.getCluster()){
                setProjectDependentViewsAndFormulierSettings(targetFormuliertype);
                formulierDetailsHelper.getSoortgroepTextView().setText(SoortgroepPrefs.getSelectedGroepenAsPrettyString(FormulierNieuwFragment.this.getActivity(), targetFormuliertype.getSoortgroep()));
            }else{
                formulierDetailsHelper.getFormulierTypeSpinner().setSelection(0);
                formulierDetailsHelper.getSoortgroepTextView().setText(SoortgroepPrefs.getSelectedGroepenAsPrettyString(FormulierNieuwFragment.this.getActivity(), null));
            }

            // Each selection, including the spinner's first automatic one, resets participants to
            // "1", so a changed count is lost when the type changes.
            resetAantalDeelnemersEditText(formulierDetailsHelper);
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {}
    }

    private class MyBezoekduurSpinnerOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parentView, View selView, int position, long id) {
            formulierDetailsHelper.getFormulierBezoekduurSpinner().setBackgroundResource(R.drawable.background_material_light_text);

            String bezoekduurLabel = formulierDetailsHelper.getFormulierBezoekduurSpinner().getSelectedItem().toString();
            // Only labels containing "uur" change the form: the type number is looked up from the
            // trimmed type name, and the label is appended to the stored type name. Example: type
            // name "T" with label "2 uur" gives "T 2 uur". Other labels leave the type fields
            // unchanged.
            if(StringUtils.contains(bezoekduurLabel, "uur")){
                String typeNaam = formulierDetailsHelper.getFormulierTypeSpinner().getSelectedItem().toString().trim();
                int type = FormulierTypeEnum.findTypeByNaam(typeNaam);

                formulier.setType(type);
                formulier.setTypenaam(typeNaam + " " + bezoekduurLabel);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {}
    }

    private class CustomTextWatcher implements TextWatcher {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Only the text is passed, not which field changed, so the helper must tell fields
            // apart from the text or its own state.
            formulierDetailsHelper.doTextChangeWatch(s,formulier);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        @Override
        public void afterTextChanged(Editable s) {}
    }

    private class MyLocationListener implements LocationListener {
        /**
         * The accessors read and write the outer fragment's field, so the buttons see the same
         * fix.
         */
        Location getLastGpsLoc(){
            return FormulierNieuwFragment.this.lastGpsLoc;
        }

        void setLastGpsLoc(Location loc){
            FormulierNieuwFragment.this.lastGpsLoc = loc;
        }

        @Override
        public void onLocationChanged(Location loc) {
            // A new fix replaces the kept one only when isBetterLocation prefers it; the icon is
            // refreshed in either case.
            if(LocationUtil.isBetterLocation(loc, getLastGpsLoc())){
                setLastGpsLoc(loc);
            }
            formulierDetailsLocationHelper.adjustGpsIconStatus(getLastGpsLoc());
        }

        @Override
        public void onProviderDisabled(String provider) {
            // Any disabled provider clears the fix, even while the other provider may still be
            // delivering.
            setLastGpsLoc(null);
            formulierDetailsLocationHelper.adjustGpsIconStatus(getLastGpsLoc());

            // The dialog appears only when the provider-management preference is on, the fragment
            // is visible and no dialog has been shown before.
            if(locatieProviderManagementPref && FormulierNieuwFragment.this.isVisible() && hasnotShownGPSActivationDialog){
                AlertDialog.Builder builder = new AlertDialog.Builder(FormulierNieuwFragment.this.getActivity());

                builder.setTitle(R.string.msg_gps_staat_uit);
                builder.setMessage("Activeer de GPS om de gebiedsnaam automatisch in te kunnen te vullen.");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The action string opens the system location source settings; on return,
                        // onResume registers the providers again.
                        Intent viewIntent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
                        FormulierNieuwFragment.this.startActivity(viewIntent);
                    }
                }).setNegativeButton("NEGEREN", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Ignoring stops the animation and disables the locator icons, while
                        // location updates keep running.
                        formulierDetailsLocationHelper.stopGPSAnimation();
                        formulierDetailsLocationHelper.disableGpsLocatorIcons();
                    }
                });

                AlertDialog alertDialog = builder.create();
                alertDialog.setCanceledOnTouchOutside(false); // sta niet toe weg te klikken
                alertDialog.show();

                hasnotShownGPSActivationDialog = false;
            }
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            // Status changes only refresh the icon from the kept fix; the fix itself is left
            // unchanged.
            formulierDetailsLocationHelper.adjustGpsIconStatus(getLastGpsLoc());
        }
    }



}
