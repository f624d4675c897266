/*
 * Lets the user edit a saved observation form and its visit times. onCreate loads the form from
 * preferences twice: formulier is the copy the screen changes, and oorspronkelijkformulier keeps
 * the type the form had when the screen opened. onCreateView then builds the view in a fixed
 * order: start location updates, wire the field listeners through FormulierDetailsValidateHelper,
 * fill the fields, and add one row per visit day. Listeners on the type spinner and the time
 * pickers change formulier and the Bezoekdag list, and the time pickers write visits straight
 * through the DAOs. The save menu item validates, stores through FormulierDAO and leaves the
 * screen when its snackbar closes.
 */
package nl.albelor.floron.nova.ui.fragments.formulier;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import nl.albelor.floron.nova.R;
import nl.albelor.floron.nova.activities.startup.DaglijstTask;
import nl.albelor.floron.nova.constants.AppConstants;
import nl.albelor.floron.nova.dao.BezoekdagDAO;
import nl.albelor.floron.nova.dao.FormulierDAO;
import nl.albelor.floron.nova.dao.WaarnemingDAO;
import nl.albelor.floron.nova.model.common.BezoekdagTableRowElement;
import nl.albelor.floron.nova.model.common.FormulierStatusEnum;
import nl.albelor.floron.nova.model.common.FormulierTypeEnum;
import nl.albelor.floron.nova.model.common.KmhokTypeEnum;
import nl.albelor.floron.nova.model.common.MeldingTypeEnum;
import nl.albelor.floron.nova.model.common.StatusEnum;
import nl.albelor.floron.nova.model.common.StreeplijstGroeperingEnum;
import nl.albelor.floron.nova.model.common.StreeplijstSorteringEnum;
import nl.albelor.floron.nova.model.common.preferences.SoortgroepPrefs;
import nl.albelor.floron.nova.model.domain.Bezoekdag;
import nl.albelor.floron.nova.model.domain.Formulier;
import nl.albelor.floron.nova.model.domain.Waarneming;
import nl.albelor.floron.nova.ui.helper.FormulierDetailsLocationHelper;
import nl.albelor.floron.nova.ui.helper.FormulierDetailsValidateHelper;
import nl.albelor.floron.nova.ui.helper.Toaster;
import nl.albelor.floron.nova.util.LocationUtil;
import nl.albelor.floron.nova.util.NetworkUtil;
import nl.albelor.floron.nova.util.PreferencesUtil;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.Interval;
import org.joda.time.Period;
import org.joda.time.chrono.GregorianChronology;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Inner listener classes read and write the fields below directly, so these fields are the shared
 * state between lifecycle callbacks, spinners, focus handlers, time pickers and location updates.
 */
public class FormulierWijzigenFragment extends Fragment {

    private static final int NIEUWESTREPEN_SELECTIE = 1;
    /**
     * formulier is the instance the listeners change; oorspronkelijkformulier is only read, to
     * compare against the type the form had when the screen opened.
     */
    private Formulier formulier, oorspronkelijkformulier;
    private boolean locatieProviderManagementPref;
	/**
	 * Row i here matches bezoeken.get(i), and i is also the view id set on that row's time and
	 * reset views, which is how click handlers find their row.
	 */
	private ArrayList<BezoekdagTableRowElement> bezoekenTableRowElementList;
	private View view;
	private ArrayList<Bezoekdag> bezoeken;
	/**
	 * The hok label and field rows are shown or hidden together whenever the form moves between
	 * hok and area types.
	 */
	private TableRow	tableRowHokLabels, tableRowHokVelden;
    /**
     * bezoekDatum, beginTijdTextView and eindTijdTextView point at the row being wired or edited;
     * the time listeners parse them in their field initializers and again on every click.
     */
    private TextView geenBezoekLabel, bezoekDatum, beginTijdTextView, eindTijdTextView;
    /**
     * Swallows the first type-spinner callback so that selecting the stored type during setup is
     * not handled as a type change by the user.
     */
    private boolean firstShow = true;
    /**
     * Set by the GPS locator just before it moves focus, so the next coordinate focus callback
     * clears it and skips range validation once.
     */
    private boolean locationSetByLocator = false;
    /**
     * Passed to the validator on save; it is true only after the latest type change moved the form
     * to an area-list type.
     */
    private boolean changeNaarGebiedslijstType = false;
    /**
     * Blocks a second save while the confirmation snackbar is still showing and the screen has not
     * been left yet.
     */
    private boolean hasdoneSaveAction = false;
    private LocationUtil locationUtil;
    private LocationManager lmGps;
	private LocationManager lmNetwork;
	private LocationListener locationListener;
	/**
	 * Best location fix so far, kept by MyLocationListener and read by both locator click
	 * handlers; null means no usable fix.
	 */
	private Location lastGpsLoc;
	/**
	 * Makes the GPS-disabled dialog appear at most once per fragment instance, however many times
	 * a provider reports disabled.
	 */
	private boolean hasnotShownGPSActivationDialog = true;
    private FormulierDetailsLocationHelper formulierDetailsLocationHelper;
    private FormulierDetailsValidateHelper formulierDetailsHelper;

    /**
     * The options menu is turned on here, so onCreateOptionsMenu only runs once the activity
     * exists.
     */
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * formulier must be loaded here because onCreateView, which runs after onCreate, reads it
     * throughout.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        oorspronkelijkformulier = FormulierDAO.retrieveFormulierFromPrefs(getActivity());
        formulier = FormulierDAO.retrieveFormulierFromPrefs(getActivity());
        initFormulierPrefs();
        locationUtil = new LocationUtil();
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items that other menu sources added, so only the edit-form menu is shown.
        menu.clear();
        inflater.inflate(R.menu.menu_formulier_details_wijzig, menu);
    }

    /**
     * Handles only the save item; any other item goes to the base implementation.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.menuitem_save_editform){
            // A repeated tap while a save is already in progress is consumed without saving again.
            if(hasdoneSaveAction) {
                return true;
            }
            // The helper validates the required fields, taking into account whether the form is
            // being turned into an area list.
            if (isVolledigIngevuldFormulier()) {
                // Leaving the screen waits for the snackbar to close, so the user sees the message
                // first. The isAdded check covers the case where the fragment is detached before
                // dismissal.
                final Snackbar sb = Snackbar.make(view, getString(R.string.msg_save_editform), Snackbar.LENGTH_SHORT)
                        .setAction("Action", null)
                        .setCallback(new Snackbar.Callback() {
                            @Override
                            public void onDismissed(Snackbar snackbar, int event) {
                                super.onDismissed(snackbar, event);
                                if (isAdded() && getActivity() != null) {
                                    getActivity().onBackPressed();
                                }
                            }
                        });
                sb.show();

                // The flag is set before storing, so taps that arrive during the snackbar's
                // lifetime hit the guard above.
                hasdoneSaveAction = true;
                //save properties:
                FormulierDAO.updateFormulierByPrefs(getView().getContext(), getActivity());
                // Runs only when the form opened as a daglijst and now has another type, comparing
                // the untouched original with the edited type.
                if (oorspronkelijkformulier.getType() == FormulierTypeEnum.DAGLIJST.getType()
                        && formulier.getType() != FormulierTypeEnum.DAGLIJST.getType()) {
                    DaglijstTask.initDaglijstformulier(getActivity());
                }
                return true;
            } else {
                // On a failed check the flag stays clear so the user can save again after fixing
                // the fields; focus moves to the observer field.
                hasdoneSaveAction = false;
                formulierDetailsHelper.getWaarnemerTextView().requestFocus();
                Snackbar.make(view, "Vul alle verplichte velden in.", Snackbar.LENGTH_SHORT).setAction("Action", null).show();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Makes the scroll view take focus before its children and grab focus on every touch, so
     * tapping outside a field removes focus from it and fires that field's focus-loss validation.
     * Returning false from onTouch lets the touch still scroll.
     */
    private void resetScrollView() {
        ScrollView sv = (ScrollView) view;
        sv.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        sv.setFocusable(true);
        sv.setFocusableInTouchMode(true);
        sv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.requestFocusFromTouch();
                return false;
            }
        });
    }

	/**
	 * Order matters here. The view is inflated before initGPS and the helper because both need it.
	 * Listeners are attached before the fields are filled, and the visit rows are built after the
	 * type-dependent views are set up.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_formulier_details_wijzig, container, false);
        resetScrollView();
        // Starts location updates right away, so a fix may already exist by the time the user taps
        // a locator icon.
        initGPS();
        formulierDetailsHelper = new FormulierDetailsValidateHelper(getActivity(), view, "wijzig");
        formulierDetailsHelper.setFormuliertypeSpinner(formulier, "wijzig");
        // Attached before the selections made below, so the first resulting callback is absorbed
        // by firstShow.
        formulierDetailsHelper.getFormulierTypeSpinner().setOnItemSelectedListener(new FormulierTypeSpinnerOnItemSelectedListener());
        formulierDetailsHelper.getFormulierBezoekduurSpinner().setOnItemSelectedListener(new MyBezoekduurSpinnerOnItemSelectedListener());

        TextView bezoekLabel = (TextView)view.findViewById(R.id.formulierdetail_bezoek_label);
        geenBezoekLabel = (TextView)view.findViewById(R.id.formulierdetail_bezoek_geen);

        tableRowHokLabels = (TableRow)view.findViewById(R.id.formulier_detail_wijzig_tablerow_3a);
        tableRowHokVelden = (TableRow)view.findViewById(R.id.formulier_detail_wijzig_tablerow_3b);

        // To register the changes
        CustomTextWatcher customTextWatcher = new CustomTextWatcher();
        formulierDetailsHelper.getGebiedEditText().addTextChangedListener(customTextWatcher);
        formulierDetailsHelper.getXcoordinaatEditText().addTextChangedListener(customTextWatcher);
        formulierDetailsHelper.getYcoordinaatEditText().addTextChangedListener(customTextWatcher);
        formulierDetailsHelper.getGebiedEditText().addTextChangedListener(customTextWatcher);
        formulierDetailsHelper.getWaarnemerTextView().addTextChangedListener(customTextWatcher);

        /* Init listeners */
        formulierDetailsHelper.getLocationFinderImageView().setOnClickListener(new GpsLocationkOnClickListener());
        formulierDetailsHelper.getAdressFinderImageView().setOnClickListener(new GpsMapServicekOnClickListener());
        formulierDetailsLocationHelper = new FormulierDetailsLocationHelper(formulierDetailsHelper);
        // The GPS animation runs until the location helper changes the icon status on location
        // callbacks.
        formulierDetailsLocationHelper.startGPSAnimation();

        // On focus loss, numeric text is stored as kmhokx only when it is 13 to 277 inclusive;
        // anything outside stores 0, marks the field and shows a toast. For example "155" gives
        // 155 and "300" gives 0. Empty or non-numeric text (including a minus sign) leaves kmhokx
        // as it was. On focus gain with empty text, the status and hint are reset.
        formulierDetailsHelper.getXcoordinaatEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // A value written by the GPS locator skips this check once, and the flag is
                // consumed here.
                if (locationSetByLocator) {
                    locationSetByLocator = false;
                } else {
                	String xcoord = formulierDetailsHelper.getXcoordinaatEditText().getText().toString();
                    if (!hasFocus) {
                        if (!StringUtils.isEmpty(xcoord) && StringUtils.isNumeric(xcoord)) {
                            int xco = Integer.parseInt(xcoord);
                            if (xco >= AppConstants.RD_KMHOK_MINX && xco <= AppConstants.RD_KMHOK_MAXX) {
                                formulierDetailsHelper.setTextViewStatus(StatusEnum.DEFAULT, formulierDetailsHelper.getXcoordinaatEditText());
                                formulier.setKmhokx(xco);
                            } else {
                                formulier.setKmhokx(0);
                                formulierDetailsHelper.setTextViewStatus(StatusEnum.ERROR, formulierDetailsHelper.getXcoordinaatEditText());
                                Toaster.showColoredToast(getActivity(), 1, 1, getActivity().getResources().getString(R.string.msg_xcoordinaat_ongeldig), 0, R.drawable.background_error);
                            }
                        }
                    } else {
                        if (!StringUtils.isEmpty(xcoord)) {
                        } else {
                            formulierDetailsHelper.setTextViewStatus(StatusEnum.DEFAULT, formulierDetailsHelper.getXcoordinaatEditText());
                            formulierDetailsHelper.getXcoordinaatEditText().setHint(getResources().getString(R.string.formulierdetail_xcoordinaat_hint));
                        }
                    }
                }
            }
        });

        // Same handling as the X field, with the accepted range 306 to 618 inclusive for kmhoky;
        // for example "463" is kept and "700" stores 0 with an error toast.
        formulierDetailsHelper.getYcoordinaatEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (locationSetByLocator) {
                    locationSetByLocator = false;
                } else {
                	String ycoord = formulierDetailsHelper.getYcoordinaatEditText().getText().toString();
                    if (!hasFocus) {
                        if (!StringUtils.isEmpty(ycoord) && StringUtils.isNumeric(ycoord)) {
                            int xco = Integer.parseInt(ycoord);
                            if (xco >= AppConstants.RD_KMHOK_MINY && xco <= AppConstants.RD_KMHOK_MAXY) {
                                formulier.setKmhoky(xco);
                                formulierDetailsHelper.setTextViewStatus(StatusEnum.DEFAULT, formulierDetailsHelper.getYcoordinaatEditText());
                            } else {
                                formulier.setKmhoky(0);
                                formulierDetailsHelper.setTextViewStatus(StatusEnum.ERROR, formulierDetailsHelper.getYcoordinaatEditText());
                                Toaster.showColoredToast(getActivity(), 1, 1, getActivity().getResources().getString(R.string.msg_ycoordinaat_ongeldig), 0, R.drawable.background_error);
                            }
                        }
                    } else {
                        if (!StringUtils.isEmpty(ycoord)) {
                        } else {
                            formulierDetailsHelper.setTextViewStatus(StatusEnum.DEFAULT, formulierDetailsHelper.getYcoordinaatEditText());
                            formulierDetailsHelper.getYcoordinaatEditText().setHint(getResources().getString(R.string.formulierdetail_ycoordinaat_hint));
                        }
                    }
                }
            }
        });

        // Only the focus-gain case is handled: an empty area name gets a neutral status and its
        // hint back, clearing an earlier error mark.
        formulierDetailsHelper.getGebiedEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String gebiednaam = formulierDetailsHelper.getGebiedEditText().getText().toString();
                if (hasFocus) {
                    if (StringUtils.isEmpty(gebiednaam)) {
                        formulierDetailsHelper.setTextViewStatus(StatusEnum.DEFAULT, formulierDetailsHelper.getGebiedEditText());
                        formulierDetailsHelper.getGebiedEditText().setHint(getResources().getString(R.string.formulierdetail_gebied_hint));
                    }
                }
            }
        });

        // As for the area name, an empty participants field gets a neutral status and its hint
        // back when it gains focus.
        formulierDetailsHelper.getAantaldeelnemersEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String aantaldeelnemers = formulierDetailsHelper.getAantaldeelnemersEditText().getText().toString();
                if (hasFocus) {
                    if (StringUtils.isEmpty(aantaldeelnemers)) {
                        formulierDetailsHelper.setTextViewStatus(StatusEnum.DEFAULT, formulierDetailsHelper.getAantaldeelnemersEditText());
                        formulierDetailsHelper.getAantaldeelnemersEditText().setHint(getResources().getString(R.string.formulierdetail_aantaldeelnemers_hint));
                    }
                }
            }
        });

        // Filling the fields fires the watchers registered above, so each loaded value also passes
        // through doTextChangeWatch.
        vulSchermComponenten();

        // The fields now have watchers from both registrations, so each later edit calls
        // doTextChangeWatch once per watcher attached to that field.
        formulierDetailsHelper.getGebiedEditText().addTextChangedListener(new CustomTextWatcher());
        formulierDetailsHelper.getXcoordinaatEditText().addTextChangedListener(new CustomTextWatcher());
        formulierDetailsHelper.getYcoordinaatEditText().addTextChangedListener(new CustomTextWatcher());
        formulierDetailsHelper.getWaarnemerTextView().addTextChangedListener(new CustomTextWatcher());

        // A daglijst has no visit table; its visit label is hidden and no rows are built.
        if(formulier.getType() != FormulierTypeEnum.DAGLIJST.getType()) {
            toevoegenBezoeken();
        } else {
            bezoekLabel.setVisibility(View.INVISIBLE);
        }
        // The type spinner is selected by the enum name found from typenaam, the duration spinner
        // by typenaam itself: it only gets a period when typenaam ends in "uur)"; otherwise it
        // gets the GEENLIJST period.
        setProjectSpinnerValue(FormulierTypeEnum.findFormulierTypeEnumByNaam(formulier.getTypenaam()).getNaam());
        setBezoekduurSpinnerValue(formulier.getTypenaam());
        // Focus goes to the scroll view so that no input field starts out focused.
        clearFocus();
		return view;
	}

    private void clearFocus() {
        ScrollView sv = (ScrollView)view.findViewById(R.id.formulierdetail_wijzig_layout);
        sv.requestFocus();
    }

    /**
     * Location updates registered in registerLocationProviders are removed from both managers. On
     * API 23 and later the removal is skipped when neither fine nor coarse location permission is
     * granted.
     */
    public void onDestroy() {
        super.onDestroy();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                &&
                ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED
                        &&
                        ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION)
                                != PackageManager.PERMISSION_GRANTED
                ) {
            return;
        }
        lmGps.removeUpdates(locationListener);
        lmNetwork.removeUpdates(locationListener);
    }

    private void initFormulierPrefs() {
        // Read once per creation; it decides whether MyLocationListener may show the GPS-disabled
        // dialog.
        locatieProviderManagementPref = PreferencesUtil.getBooleanPrefValue(AppConstants.DEFAULTPREFS, getActivity(), "locatieProviderManagementPref", false);
    }

    private void checkNetworkstatus() {
        if (StringUtils.contains(formulier.getTypenaam(), "strepen")) {
            if (formulier.getFormulierstatus() == FormulierStatusEnum.AANGEMAAKT.getStatusId()) {
                if (!NetworkUtil.heeftInternetToegangNoMessage(getActivity())) {
                    Toaster.showNovaToast(
                            view,
                            getActivity(),
                            getResources().getString(R.string.formulierdetail_typewijziging_naar_hokformulier_geen_toegang_warn),
                            Toast.LENGTH_LONG,
                            MeldingTypeEnum.WARNING
                    );
                }
            }
        }
    }

    /**
     * ArrayAdapter.getPosition matches the exact string with indexOf, so naam must equal an
     * adapter entry character for character.
     */
    private void setProjectSpinnerValue(String naam) {
        int formulierPosition = ((ArrayAdapter) formulierDetailsHelper.getFormulierTypeSpinner().getAdapter()).getPosition(naam);
        formulierDetailsHelper.getFormulierTypeSpinner().setSelection(formulierPosition);
    }

    /**
     * A name ending in "uur)" has the NIEUWESTREPEN name prefix, then the KILOMETERHOKNMV name
     * prefix, removed and trimmed, and the remaining period text is selected. Any other name
     * selects the GEENLIJST period. The true argument animates the change.
     */
    private void setBezoekduurSpinnerValue(String formulierdetailNaam) {
        String geenlijst = FormulierTypeEnum.GEENLIJST.getPeriode();
        String type = geenlijst;
        if (StringUtils.endsWith(formulierdetailNaam, "uur)")) {
            type = StringUtils.removeStart(formulierdetailNaam, FormulierTypeEnum.NIEUWESTREPEN.getNaam()).trim();
            type = StringUtils.removeStart(type, FormulierTypeEnum.KILOMETERHOKNMV.getNaam()).trim();
        }
        ArrayAdapter adapter = (ArrayAdapter) formulierDetailsHelper.getFormulierBezoekduurSpinner().getAdapter();
        int position = adapter.getPosition(type);
        formulierDetailsHelper.getFormulierBezoekduurSpinner().setSelection(position, true);
    }

    public boolean isChangeNaarGebiedslijstType() {
        return changeNaarGebiedslijstType;
    }

    private void setChangeNaarGebiedslijstType(boolean changeNaarGebiedslijstType) {
        this.changeNaarGebiedslijstType = changeNaarGebiedslijstType;
    }

	/**
	 * Builds one table row per visit day, using the list index as the view id that links the row's
	 * views to the list entries. Building stops at the first visit with an empty begin time, so
	 * later visits get no row. If that happens on the first visit, i stays 0 and the "no visit"
	 * label is shown.
	 */
	private void toevoegenBezoeken() {
		bezoeken = getBezoeken();
		if (!bezoeken.isEmpty()) {
            geenBezoekLabel.setVisibility(View.GONE);
			bezoekenTableRowElementList = new ArrayList<>();
            TableLayout tl = (TableLayout) view.findViewById(R.id.formulier_detail_wijzig_tablelayout);
			int i = 0;
			// The row count is compared with the visit count so that every visit gets a row unless
			// the break below ends the loop early.
			while(bezoekenTableRowElementList.size() < bezoeken.size()){
				Bezoekdag bezoekdag = bezoeken.get(i);
				if(StringUtils.isEmpty(bezoekdag.getBegintijd())){
					break;
				}

				//Setup the elements in the row
				BezoekdagTableRowElement elem = new BezoekdagTableRowElement(view);

				elem.getBezoekDatum().setText(bezoekdag.getDatum());
                setThemeTextStyle(elem.getBezoekDatum());
                elem.getBezoekDatum().setBackgroundResource(R.drawable.background_material_light_text);

                setThemeTextStyle(elem.getBeginTijd());
				// All row listeners depend on the begin, end and reset views having id i, which
				// equals the index into bezoeken and bezoekenTableRowElementList.
				elem.getBeginTijd().setId(i);
                setThemeTextStyle(elem.getEindTijd());
				elem.getEindTijd().setId(i);
				elem.getBeginTijd().setBackgroundResource(R.drawable.background_material_light_text);
				elem.getEindTijd().setBackgroundResource(R.drawable.background_material_light_text);

				// An unchanged begin time is shown with its last ":part" cut off, so "09:15:00"
				// shows as "09:15". An adjusted one is shown as stored, in blue. Either way the
				// text must stay in HH:mm form, because the time listeners parse characters 0-2
				// and 3-5.
				if(bezoekdag.getBegintijdaangepast() == null){
					elem.getBeginTijd().setTextColor(getResources().getColor(R.color.foreground_holo_light));
					elem.getBeginTijd().setText(StringUtils.substringBeforeLast(bezoekdag.getBegintijd(), ":"));
				}
				else{
					elem.getBeginTijd().setTextColor(getResources().getColor(R.color.holo_blue_dark));
					elem.getBeginTijd().setText(bezoekdag.getBegintijdaangepast());
					elem.getResetBezoektijden().setVisibility(View.VISIBLE);
				}

				if(bezoekdag.getEindtijdaangepast() == null){
					elem.getEindTijd().setTextColor(getResources().getColor(R.color.foreground_holo_light));
					elem.getEindTijd().setText(StringUtils.substringBeforeLast(bezoekdag.getEindtijd(), ":"));
					
				}
				else{
					elem.getEindTijd().setTextColor(getResources().getColor(R.color.holo_blue_dark));
					elem.getEindTijd().setText(bezoekdag.getEindtijdaangepast());
				}
				
				// The reset icon is visible whenever either time has been adjusted; this overrides
				// the earlier setVisibility in the begin-time branch.
				if(bezoekdag.getBegintijdaangepast() == null  && bezoekdag.getEindtijdaangepast() == null){
					elem.getResetBezoektijden().setVisibility(View.INVISIBLE);
				}
				else{
					elem.getResetBezoektijden().setVisibility(View.VISIBLE);
				}
				
				elem.getResetBezoektijden().setId(i);

				// The texts must be set before this point, because constructing the listeners
				// parses the date and times from the views that these calls store in the shared
				// fields.
				setBeginTijdPicker(elem.getBezoekDatum(),elem.getBeginTijd(), elem.getEindTijd());
				setEindTijdPicker(elem.getBezoekDatum(), elem.getBeginTijd(), elem.getEindTijd());
				setResetTijdListener(elem.getBezoekDatum(), elem.getBeginTijd(), elem.getEindTijd(), elem.getResetBezoektijden());

				tl.addView(elem.getTableRow());
				bezoekenTableRowElementList.add(elem);
				i++;
			}
            if (i == 0) {
                geenBezoekLabel.setVisibility(View.VISIBLE);
            }
		} else {
            geenBezoekLabel.setVisibility(View.VISIBLE);
        }
	}
	
	/**
	 * The clicked icon's id is the row index set in toevoegenBezoeken, and it selects which visit
	 * is reset.
	 */
	private void setResetTijdListener(final TextView bezoekDatum, final TextView beginTijd, final TextView eindTijd, final ImageView resetTijdIV) {
		resetTijdIV.setOnClickListener(new View.OnClickListener() {
			private int localViewId = 0;

			public void onClick(View v) {
				localViewId = v.getId();
				resetBeginEnEindTijd(localViewId);
                Toaster.showColoredToast(getActivity(), 1, 1, getActivity().getResources().getString(R.string.formulierdetail_toast_tijden_gereset), 0, R.drawable.background_info);
			}
		});
	}

	/**
	 * Clears the three adjusted values, stores the visit, and has the form's total visit time
	 * recalculated before the row shows the original times again. The visit must be stored before
	 * the total is updated for the total to reflect the reset.
	 */
	private void resetBeginEnEindTijd(int localViewId){
		Bezoekdag b = bezoeken.get(localViewId);
		b.setBegintijdaangepast(null);
		b.setEindtijdaangepast(null);
		b.setBezoekduuraangepast(null);
		BezoekdagDAO.updateBezoekdag(view.getContext(), b);
		FormulierDAO.updateTotaleBezoektijdFormulier(view.getContext(), formulier);
		bezoekenTableRowElementList.get(localViewId).getBeginTijd().setText(StringUtils.substringBeforeLast(b.getBegintijd(), ":"));
		bezoekenTableRowElementList.get(localViewId).getEindTijd().setText(StringUtils.substringBeforeLast(b.getEindtijd(), ":"));
        bezoekenTableRowElementList.get(localViewId).getBeginTijd().setTextColor(getResources().getColor(R.color.foreground_holo_light));
        bezoekenTableRowElementList.get(localViewId).getEindTijd().setTextColor(getResources().getColor(R.color.foreground_holo_light));
        bezoekenTableRowElementList.get(localViewId).getResetBezoektijden().setVisibility(View.INVISIBLE);
	}

    private void setThemeTextStyle(TextView tv) {
        tv.setTextColor(getResources().getColor(R.color.foreground_holo_light));
        tv.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
    }

	/**
	 * Only visit days that have observations on this form are returned, so the table lists just
	 * those days.
	 */
	private ArrayList<Bezoekdag> getBezoeken() {
    	return BezoekdagDAO.getBezoekdagenMetWaarnemingenVanFormulier(getActivity(), formulier);
	}

	/**
	 * These shared fields are overwritten for every row, so after the loop they point at the last
	 * row. The listeners therefore read their own row again on click.
	 */
	private void setBeginTijdPicker(TextView bezoekdatum,TextView begintijd, TextView eindtijd){
		this.bezoekDatum = bezoekdatum;
		this.beginTijdTextView = begintijd;
        this.eindTijdTextView = eindtijd;
		BeginTijdOnClickListener beginTijdOnClickListener = new BeginTijdOnClickListener();
		begintijd.setOnClickListener(beginTijdOnClickListener);
	}

	private void setEindTijdPicker(TextView bezoekdatum,TextView begintijd, TextView eindtijd){
		this.bezoekDatum = bezoekdatum;
		this.beginTijdTextView = begintijd;
		this.eindTijdTextView = eindtijd;
		EindTijdOnClickListener eindTijdOnClickListener = new EindTijdOnClickListener();
		eindtijd.setOnClickListener(eindTijdOnClickListener);
	}
	
	/**
	 * Copies the form values into the input fields. A daglijst keeps its area field unset, and the
	 * type-dependent setup comes last so it can override visibility and enabled states.
	 */
	private void vulSchermComponenten() {
		formulierDetailsHelper.getSoortgroepTextView().setText(SoortgroepPrefs.getSelectedGroepenAsPrettyString(getActivity(), formulier.getSoortgroep()));
		if(formulier.getType() != FormulierTypeEnum.DAGLIJST.getType()) {
            formulierDetailsHelper.getGebiedEditText().setText(formulier.getGebiedsnaam());
        }
		formulierDetailsHelper.getXcoordinaatEditText().setText(String.valueOf(formulier.getKmhokx()));
		formulierDetailsHelper.getYcoordinaatEditText().setText(String.valueOf(formulier.getKmhoky()));
		formulierDetailsHelper.getWaarnemerTextView().setText(String.valueOf(formulier.getWaarnemernaam()));
		formulierDetailsHelper.getAantaldeelnemersEditText().setText(String.valueOf(formulier.getAantaldeelnemers()));
		formulierDetailsHelper.getOpmerkingenEditText().setText(formulier.getOpmerkingen());
        setProjectDependentViews();
	}

    /**
     * Selects the form's type by its trimmed enum name. Types outside the HOKFORMULIER cluster
     * hide the hok coordinate rows. The duration spinner is enabled only for the four hok types
     * listed, which are initialised with their own periods. An ACTIVE form gets coordinate fields
     * that cannot be focused; tapping them only shows a toast.
     */
    private void setProjectDependentViews() {
        //Setup the Projectlist
        ArrayAdapter spinnerAdapter = (ArrayAdapter)formulierDetailsHelper.getFormulierTypeSpinner().getAdapter();
        FormulierTypeEnum fte = FormulierTypeEnum.findFormulierTypeEnumByType(formulier.getType());
        int position = spinnerAdapter.getPosition(fte.getNaam().trim());
        formulierDetailsHelper.getFormulierTypeSpinner().setSelection(position);
        //Disable or enable the coordinate elements and change the text
        if(!fte.getCluster().equals("HOKFORMULIER")){
            tableRowHokLabels.setVisibility(View.GONE);
            tableRowHokVelden.setVisibility(View.GONE);
            //NieuweStrepen spinner
            enableBezoekduurNieuweStrepenSpinner(false, "");
        } else { //if projecttype of formulier equals a 'hok' projecttype
            if (
                    fte == FormulierTypeEnum.NIEUWESTREPEN
                            ||
                            fte == FormulierTypeEnum.BOSPADDESTOELENNMV
                            ||
                            fte == FormulierTypeEnum.MOERASMEETNETNMV
                            ||
                            fte == FormulierTypeEnum.ZEEREEPMEETNETNMV
                    ) {
                //NieuweStrepen spinner
                enableBezoekduurNieuweStrepenSpinner(true, fte);
            } else {
                //NieuweStrepen spinner
                enableBezoekduurNieuweStrepenSpinner(false, "");
            }
        }

        // Only a form whose typenaam is exactly "daglijst" shows the area name as optional.
        if (StringUtils.equals(formulier.getTypenaam(), "daglijst")) {
            formulierDetailsHelper.getGebiedLabel().setText("Gebiedsnaam (optioneel)");
        } else {
            formulierDetailsHelper.getGebiedLabel().setText("Gebiedsnaam");
        }

        // Coordinates of an active form are locked. Clicks still arrive because the fields stay
        // clickable, and each click shows the toast saying the coordinate cannot be changed.
        if ( formulier.getFormulierstatus() == FormulierStatusEnum.ACTIEF.getStatusId() ) {
            formulierDetailsHelper.getXcoordinaatEditText().setBackgroundResource(R.drawable.background_material_light_text_default);
            formulierDetailsHelper.getYcoordinaatEditText().setBackgroundResource(R.drawable.background_material_light_text_default);
            formulierDetailsHelper.getXcoordinaatEditText().setFocusable(false);
            formulierDetailsHelper.getYcoordinaatEditText().setFocusable(false);
            formulierDetailsHelper.getXcoordinaatEditText().setClickable(true);
            formulierDetailsHelper.getYcoordinaatEditText().setClickable(true);
            formulierDetailsHelper.getXcoordinaatEditText().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toaster.showColoredToast(getActivity(), 1, 1, getActivity().getResources().getString(R.string.msg_coordinaat_niet_wijzigbaar), 0, R.drawable.background_info);
                }
            });
            formulierDetailsHelper.getYcoordinaatEditText().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toaster.showColoredToast(getActivity(), 1, 1, getActivity().getResources().getString(R.string.msg_coordinaat_niet_wijzigbaar), 0, R.drawable.background_info);
                }
            });
        }
    }

	/**
	 * Wrapper used by the save handler so that validation always gets the current
	 * changeNaarGebiedslijstType.
	 */
	private boolean isVolledigIngevuldFormulier() {
        return formulierDetailsHelper.isVolledigIngevuldFormulier(getActivity(), "wijzigen", formulier, changeNaarGebiedslijstType);
	}
	/**
	 * Field initializers parse the shared current-row views when the listener is created: year
	 * from date characters 0-4, month 5-7, day 8-10, hours 0-2 and minutes 3-5 of "HH:mm". For
	 * example "09:15" gives bhour 9 and bminute 15. Text in any other form makes construction
	 * throw.
	 */
	private class BeginTijdOnClickListener implements View.OnClickListener {
		private int localViewId = 0;
		private int year = Integer.parseInt(bezoekDatum.getText().toString().substring(0, 4));
		private int month = Integer.parseInt(bezoekDatum.getText().toString().substring(5, 7));
		private int day = Integer.parseInt(bezoekDatum.getText().toString().substring(8, 10));
		private int bhour = Integer.parseInt(beginTijdTextView.getText().toString().substring(0, 2));
		private int bminute = Integer.parseInt(beginTijdTextView.getText().toString().substring(3, 5));
		private int ehour = Integer.parseInt(eindTijdTextView.getText().toString().substring(0, 2));
		private int eminute = Integer.parseInt(eindTijdTextView.getText().toString().substring(3, 5));
		
		public void onClick(View v) {
			// Everything is parsed again from the clicked row, found by its view id, so values
			// captured at construction do not carry over between rows.
			this.localViewId = v.getId();
			bezoekDatum = bezoekenTableRowElementList.get(localViewId).getBezoekDatum();
			beginTijdTextView = bezoekenTableRowElementList.get(localViewId).getBeginTijd();
			eindTijdTextView = bezoekenTableRowElementList.get(localViewId).getEindTijd();
			this.year = Integer.parseInt(bezoekDatum.getText().toString().substring(0, 4));
			this.month = Integer.parseInt(bezoekDatum.getText().toString().substring(5, 7));
			this.day = Integer.parseInt(bezoekDatum.getText().toString().substring(8, 10));
			this.bhour = Integer.parseInt(beginTijdTextView.getText().toString().substring(0, 2));
			this.bminute = Integer.parseInt(beginTijdTextView.getText().toString().substring(3, 5));
			this.ehour = Integer.parseInt(eindTijdTextView.getText().toString().substring(0, 2));
			this.eminute = Integer.parseInt(eindTijdTextView.getText().toString().substring(3, 5));

            // The 24-hour picker opens at the begin time currently shown in the row.
            TimePickerDialog timer = new TimePickerDialog(new ContextThemeWrapper(view.getContext(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar),
					mTimeSetListener, bhour, bminute, true);
			timer.setTitle(getResources().getString(R.string.formulierdetail_timepicker_title_begintijd));
			timer.show();
		}
		
		/**
		 * The picked time replaces bhour and bminute before validation, so a rejected pick stays
		 * in these fields until the next click parses the row again.
		 */
		TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                bhour = hourOfDay;
				bminute = minute;
				updateBeginTijdTextView();
			}
		};

        /**
         * Reads the begin time back from the text view just updated, and the end from the fields,
         * then stores the difference as HH:mm. For example, 09:15 to 11:45 gives a Period of 2
         * hours 30 minutes and "02:30". The caller has already ensured begin is before end.
         */
        private void setAangepasteBezoekduur() {
			this.bhour = Integer.parseInt(beginTijdTextView.getText().toString().substring(0, 2));
			this.bminute = Integer.parseInt(beginTijdTextView.getText().toString().substring(3, 5));
            DateTime begindt = new DateTime(year, month, day, bhour, bminute);
            DateTime einddt = new DateTime(year, month, day, ehour, eminute);
            Interval interval = new Interval(begindt, einddt);
            Period period = interval.toPeriod();
			bezoeken.get(localViewId).setBezoekduuraangepast(String.format("%02d", period.getHours()) + ":" + String.format("%02d", period.getMinutes()));
		}

		/**
		 * A new begin time is accepted only if it is before the end time and before the visit's
		 * original begintijd, so begin can only move earlier. With an original of 09:15 and an end
		 * of 11:00: 08:30 is accepted, 09:30 gets the begin-adjusted error, and 11:30 gets the
		 * end-before-begin error. Picking exactly 09:15 matches no branch and does nothing.
		 */
		private void updateBeginTijdTextView() {
            Bezoekdag b = bezoeken.get(localViewId);
			int obhour = Integer.parseInt(b.getBegintijd().substring(0, 2));
			int obminute = Integer.parseInt(b.getBegintijd().substring(3, 5));
            DateTime origBeginTime = new DateTime(year, month, day, obhour, obminute);
            DateTime beginTime = new DateTime(year, month, day, bhour, bminute, GregorianChronology.getInstance());
            DateTime eindTime = new DateTime(year, month, day, ehour, eminute, GregorianChronology.getInstance());
            if (beginTime.isBefore(eindTime) && beginTime.isBefore(origBeginTime)) {
                DateTimeFormatter fmt = DateTimeFormat.forPattern("HH:mm");
                beginTijdTextView.setText( beginTime.toString(fmt) );
                beginTijdTextView.setTextColor(getResources().getColor(R.color.holo_blue_dark));
                b.setBegintijdaangepast(beginTime.toString(fmt));
                bezoekenTableRowElementList.get(localViewId).getResetBezoektijden().setVisibility(View.VISIBLE);
                // Must follow setText, because the duration is computed from the text view. The
                // visit is stored before the form total is recalculated.
                setAangepasteBezoekduur();
                BezoekdagDAO.updateBezoekdag(view.getContext(), b);
                FormulierDAO.updateTotaleBezoektijdFormulier(view.getContext(), formulier);
                Toaster.showColoredToast(getActivity(), 1, 1, getActivity().getResources().getString(R.string.formulierdetail_toast_begintijd_opgeslagen), 0, R.drawable.background_info);

            } else if (beginTime.isAfter(eindTime)) {
                Toaster.showColoredToast(getActivity(), 1, 1, getActivity().getResources().getString(R.string.formulierdetail_toast_tijd_fout_eindvoorbegin), 0, R.drawable.background_error);
            }
            else if (beginTime.isAfter(origBeginTime)) {
                Toaster.showColoredToast(getActivity(), 1, 1, getActivity().getResources().getString(R.string.formulierdetail_toast_tijd_fout_beginaangepast), 0, R.drawable.background_error);
            }
		}
	}

	/**
	 * Mirror of the begin-time listener, with the same position-based parsing of the shared row
	 * views at construction and again on click.
	 */
	private class EindTijdOnClickListener implements View.OnClickListener {
		private int localViewId = 0;
		private int year = Integer.parseInt(bezoekDatum.getText().toString().substring(0, 4));
		private int month = Integer.parseInt(bezoekDatum.getText().toString().substring(5, 7));
		private int day = Integer.parseInt(bezoekDatum.getText().toString().substring(8, 10));
		private int bhour = Integer.parseInt(beginTijdTextView.getText().toString().substring(0, 2));
		private int bminute = Integer.parseInt(beginTijdTextView.getText().toString().substring(3, 5));
		private int ehour = Integer.parseInt(eindTijdTextView.getText().toString().substring(0, 2));
		private int eminute = Integer.parseInt(eindTijdTextView.getText().toString().substring(3, 5));
		
		public void onClick(View v) {
			this.localViewId = v.getId();
			bezoekDatum = bezoekenTableRowElementList.get(localViewId).getBezoekDatum();
			beginTijdTextView = bezoekenTableRowElementList.get(localViewId).getBeginTijd();
			eindTijdTextView = bezoekenTableRowElementList.get(localViewId).getEindTijd();
			this.year = Integer.parseInt(bezoekDatum.getText().toString().substring(0, 4));
			this.month = Integer.parseInt(bezoekDatum.getText().toString().substring(5, 7));
			this.day = Integer.parseInt(bezoekDatum.getText().toString().substring(8, 10));
			this.bhour = Integer.parseInt(beginTijdTextView.getText().toString().substring(0, 2));
			this.bminute = Integer.parseInt(beginTijdTextView.getText().toString().substring(3, 5));
			this.ehour = Integer.parseInt(eindTijdTextView.getText().toString().substring(0, 2));
			this.eminute = Integer.parseInt(eindTijdTextView.getText().toString().substring(3, 5));

            TimePickerDialog timer = new TimePickerDialog(new ContextThemeWrapper(view.getContext(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar),
                    mTimeSetListener, ehour, eminute, true);
            timer.setTitle(getResources().getString(R.string.formulierdetail_timepicker_title_eindtijd));
			timer.show();
			
		}

		/**
		 * A new end time is accepted whenever it is after the begin time, earlier or later than
		 * the original. With begin 09:00 and an original end of 11:00: 10:00 and 12:00 are
		 * accepted, 08:30 gets the end-before-begin error, and 09:00 (equal to begin) falls
		 * through to the end-adjusted error because it is before 11:00.
		 */
		private void updateEindTijdTextView() {
            Bezoekdag b = bezoeken.get(localViewId);
			int oehour = Integer.parseInt(b.getEindtijd().substring(0, 2));
			int oeminute = Integer.parseInt(b.getEindtijd().substring(3, 5));
            DateTime origEndTime = new DateTime(year, month, day, oehour, oeminute);
            DateTime beginTime = new DateTime(year, month, day, bhour, bminute, GregorianChronology.getInstance());
            DateTime endTime = new DateTime(year, month, day, ehour, eminute, GregorianChronology.getInstance());

            if (endTime.isAfter(beginTime)) {
                DateTimeFormatter fmt = DateTimeFormat.forPattern("HH:mm");
                eindTijdTextView.setText( endTime.toString(fmt) );
                bezoeken.get(localViewId).setEindtijdaangepast(endTime.toString(fmt));
                eindTijdTextView.setTextColor(getResources().getColor(R.color.holo_blue_dark));
                bezoekenTableRowElementList.get(localViewId).getResetBezoektijden().setVisibility(View.VISIBLE);
                setAangepasteBezoekduur();
                BezoekdagDAO.updateBezoekdag(view.getContext(), bezoeken.get(localViewId));
                FormulierDAO.updateTotaleBezoektijdFormulier(view.getContext(), formulier);
                Toaster.showColoredToast(getActivity(), 1, 1, getActivity().getResources().getString(R.string.formulierdetail_toast_eindtijd_opgeslagen), 0, R.drawable.background_info);
            } else if (endTime.isBefore(beginTime)) {
                Toaster.showColoredToast(getActivity(), 1, 1, getActivity().getResources().getString(R.string.formulierdetail_toast_tijd_fout_eindvoorbegin), 0, R.drawable.background_error);
            }
            else if (endTime.isBefore(origEndTime)) {
                Toaster.showColoredToast(getActivity(), 1, 1, getActivity().getResources().getString(R.string.formulierdetail_toast_tijd_fout_eindaangepast), 0, R.drawable.background_error);
            }
		}

        /**
         * Reads the end time back from the text view just written and stores the duration as
         * HH:mm. For example, begin 09:00 and end 10:45 give "01:45".
         */
        private void setAangepasteBezoekduur() {
			this.ehour = Integer.parseInt(eindTijdTextView.getText().toString().substring(0, 2));
			this.eminute = Integer.parseInt(eindTijdTextView.getText().toString().substring(3, 5));
            DateTime begindt = new DateTime(year, month, day, bhour, bminute);
            DateTime einddt = new DateTime(year, month, day, ehour, eminute);
            Interval interval = new Interval(begindt, einddt);
            Period period = interval.toPeriod();
			bezoeken.get(localViewId).setBezoekduuraangepast(String.format("%02d", period.getHours()) + ":" + String.format("%02d", period.getMinutes()));
		}
		
		/**
		 * The picked time replaces ehour and eminute before updateEindTijdTextView checks it
		 * against the begin time.
		 */
		TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				ehour = hourOfDay;
				eminute = minute;
				updateEindTijdTextView();
			}
		};
	}

	/**
	 * The String overload is chosen by callers passing "" or a period. When enabled, the given
	 * period text is selected; when disabled, the first entry is selected.
	 */
	private void enableBezoekduurNieuweStrepenSpinner(boolean enabled, String periode) {
        formulierDetailsHelper.getFormulierBezoekduurSpinner().setEnabled(enabled);
		if (enabled) {
            ArrayAdapter spinnerAdapter = (ArrayAdapter)formulierDetailsHelper.getFormulierBezoekduurSpinner().getAdapter();
			int position = spinnerAdapter.getPosition(periode);

            formulierDetailsHelper.getFormulierBezoekduurSpinner().setSelection(position);
		} else
            formulierDetailsHelper.getFormulierBezoekduurSpinner().setSelection(0);
	}

	/**
	 * Reloads the adapter for fte before selecting anything, so the entries match that type. The
	 * period selected is whatever follows the last occurrence of the type's name in typenaam,
	 * trimmed; for example "<name> <period>" selects "<period>".
	 */
	private void enableBezoekduurNieuweStrepenSpinner(boolean enabled, FormulierTypeEnum fte) {
        formulierDetailsHelper.getFormulierBezoekduurSpinner().setEnabled(enabled);
        formulierDetailsHelper.initFormulierBezoekduurSpinner(fte);
		if (enabled) {
            ArrayAdapter spinnerAdapter = (ArrayAdapter)formulierDetailsHelper.getFormulierBezoekduurSpinner().getAdapter();
            String formulierdetailNaam = formulier.getTypenaam();
			String bezoekNaam = StringUtils.substringAfterLast(formulierdetailNaam, fte.getNaam());
			bezoekNaam = bezoekNaam.trim();
			int position = spinnerAdapter.getPosition(bezoekNaam);
            formulierDetailsHelper.getFormulierBezoekduurSpinner().setSelection(position);
		} else
            formulierDetailsHelper.getFormulierBezoekduurSpinner().setSelection(0);
	}
	
	/**
	 * Ignores the first callback (the initial selection) and the three streeplijst types, whose
	 * type never changes here. Otherwise a choice that differs from the form's current type goes
	 * to controleerProjectTypeWijziging. ftOrg comes from formulier, so it reflects earlier
	 * changes already made on this screen.
	 */
	private class FormulierTypeSpinnerOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            String formulieDetailsNaam = formulierDetailsHelper.getFormulierTypeSpinner().getSelectedItem().toString();
			FormulierTypeEnum ftOrg = FormulierTypeEnum.findFormulierTypeEnumByType(formulier.getType());
			FormulierTypeEnum ftNew = FormulierTypeEnum.findFormulierTypeEnumByNaam(formulieDetailsNaam);
			if (firstShow) {
				firstShow = false;
            } else {
				if ( formulier.getType() == FormulierTypeEnum.STREEPLIJSTANEMOONWEEKDIEREN.getType()
							||
					 formulier.getType() == FormulierTypeEnum.STREEPLIJSTANEMOON.getType()
						    ||
					 formulier.getType() == FormulierTypeEnum.STREEPLIJSTBLWG.getType()
						) {
						// Geen typewijziging voor deze streeplijsten
				} else {
					if (ftOrg != ftNew) {
						controleerProjectTypeWijziging(ftOrg, ftNew);
					}
				}
			}
		}

		/**
		 * Decides whether a type change is allowed and applies it to formulier. Daglijst to
		 * gebiedslijst asks for confirmation. Changes that are not from a daglijst or area form to
		 * a hok form go through the sub-cases of the second branch. A move into a hok form is
		 * allowed only if the form is just created, has no observations, or has all its
		 * observations in one hok.
		 */
		private void controleerProjectTypeWijziging(FormulierTypeEnum from, final FormulierTypeEnum to) {
            // Reset on every attempt, so only the latest change decides whether validation treats
            // the form as turned into an area list.
            setChangeNaarGebiedslijstType(false);
            formulierDetailsHelper.getAantaldeelnemersEditText().setBackgroundResource(R.drawable.background_material_light_text);

			if (formulier.getType() == FormulierTypeEnum.DAGLIJST.getType() && to.getType() == FormulierTypeEnum.GEBIEDSLIJST.getType()) {
				Drawable myIcon = getResources().getDrawable( android.R.drawable.ic_dialog_alert );
				myIcon.setColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP);
				new AlertDialog.Builder(view.getContext())
				.setTitle(getResources().getString(R.string.formulierdetail_dialog_typewijziging_title))
				.setMessage(getResources().getString(R.string.formulierdetail_dialog_typewijziging_warn))
				.setPositiveButton("Ok", new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which){
								// Confirming applies the new type and sets the flag. Until the
								// user answers, formulier keeps its old type.
								formulier.setType(to.getType());
								formulier.setTypenaam(to.getNaam());
								formulier.setNaam(to.getSchermnaam());
								enableBezoekduurNieuweStrepenSpinner(false, "");
								formulierDetailsHelper.getGebiedLabel().setText("Gebiedsnaam");
								setChangeNaarGebiedslijstType(true);
							}
						})
						.setNegativeButton("Annuleren", new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int which)	{
                                // Cancelling selects the spinner entry matching the unchanged
                                // typenaam and disables the duration spinner.
                                ArrayAdapter spinnerAdapter = (ArrayAdapter) formulierDetailsHelper.getFormulierTypeSpinner().getAdapter();
                                formulierDetailsHelper.getFormulierTypeSpinner().setSelection(spinnerAdapter.getPosition(formulier.getTypenaam()));
								enableBezoekduurNieuweStrepenSpinner(false, "");
							}
						})
						.setIcon(android.R.drawable.ic_dialog_alert).show();
			} else if (
					!((from.getType() == FormulierTypeEnum.DAGLIJST.getType() || from.getCluster().equals("GEBIEDSFORMULIER"))
					&& to.getCluster().equals("HOKFORMULIER"))) {
				// Moving from a hok form to an area form sets both coordinates to 999, hides the
				// hok rows and marks the change as one to an area list.
				if (from.getCluster().equals("HOKFORMULIER") &&
                        to.getCluster().equals("GEBIEDSFORMULIER")) {
                    formulier.setType(to.getType());
                    formulier.setTypenaam(to.getNaam());
                    formulier.setNaam(to.getSchermnaam());
                    formulier.setKmhokx(999);
                    formulier.setKmhoky(999);
                    // Hokcoordinaatvelden verbergen
                    tableRowHokLabels.setVisibility(View.GONE);
                    tableRowHokVelden.setVisibility(View.GONE);
                    //NieuweStrepen spinner
                    enableBezoekduurNieuweStrepenSpinner(false, "");
                    setChangeNaarGebiedslijstType(true);
                } else if (from.getType() == FormulierTypeEnum.KILOMETERHOK.getType() && to.getType() == FormulierTypeEnum.NIEUWESTREPEN.getType()) {
                    formulier.setType(to.getType());
                    formulier.setTypenaam(to.getNaam() + " " + to.getPeriode());
                    formulier.setNaam(to.getSchermnaam());
                    enableBezoekduurNieuweStrepenSpinner(true, to.getPeriode());
                } else if (formulier.getType() == FormulierTypeEnum.NIEUWESTREPEN.getType() && to.getType() == FormulierTypeEnum.KILOMETERHOK.getType()) {
                    formulier.setType(to.getType());
                    formulier.setTypenaam(to.getNaam());
                    formulier.setNaam(to.getSchermnaam());
                    enableBezoekduurNieuweStrepenSpinner(false, "");
                } else if (oorspronkelijkformulier.getType() != FormulierTypeEnum.DAGLIJST.getType())  {
                    Toaster.showColoredToast(getActivity(), 1, 1, getActivity().getResources().getString(R.string.formulierdetail_dialog_typewijziging_daglijst_err), 0, R.drawable.background_info);
                    ArrayAdapter spinnerAdapter = (ArrayAdapter)formulierDetailsHelper.getFormulierTypeSpinner().getAdapter();
                    formulierDetailsHelper.getFormulierTypeSpinner().setSelection(spinnerAdapter.getPosition(FormulierTypeEnum.findSchermnaamToLowercaseByNaam(formulier.getTypenaam())));
				} else {
					// Only a form that opened as a daglijst reaches here: it takes the new type
					// with coordinates of 999 and hidden hok rows.
					formulier.setType(to.getType());
					formulier.setTypenaam(to.getNaam());
					formulier.setNaam(to.getSchermnaam());
					formulier.setKmhokx(999);
					formulier.setKmhoky(999);
					tableRowHokLabels.setVisibility(View.GONE);
					tableRowHokVelden.setVisibility(View.GONE);
				}
				
			} else {
				// Van gebiedslijst naar hokformulier
				int aantalwaarnemingen = WaarnemingDAO.getAantalWaarnemingenOpFormulier(getActivity(), formulier);
				// "000000" is both the default when there are no observations and the value the
				// one-hok check returns when observations span several hoks.
				String kmhok = "000000";
				if (aantalwaarnemingen != 0) {
					kmhok = valideerAlleWaarnemingenInEenHok(formulier);
				}
				//mag enkel als formulier is nog aangemaakt en geen waarnemingen heeft, of als alle waarnemingen 1 hok hebben. Anders wel bericht
				if ( formulier.getFormulierstatus() == FormulierStatusEnum.AANGEMAAKT.getStatusId()
											||
					 aantalwaarnemingen == 0
											||
					 (!StringUtils.equals(kmhok, "000000") && aantalwaarnemingen > 0)
										) {
					// NIEUWESTREPEN is the only target that gets its default period in typenaam
					// and an enabled duration spinner.
					if (to == FormulierTypeEnum.NIEUWESTREPEN) {
						enableBezoekduurNieuweStrepenSpinner(true, to.getPeriode());
					}
					formulier.setType(to.getType());
					if (to == FormulierTypeEnum.NIEUWESTREPEN) {
						formulier.setTypenaam(to.getNaam() + " " + to.getPeriode());
					} else {
						formulier.setTypenaam(to.getNaam());
					}

					formulier.setNaam(to.getSchermnaam());
					// extra1 and the stored coordinates are cleared before the new hok is filled
					// in, so no old coordinate survives the change.
					formulier.setExtra1("");
					tableRowHokLabels.setVisibility(View.VISIBLE);
					tableRowHokVelden.setVisibility(View.VISIBLE);
					formulier.resetKmhokCoordinaten();
					formulierDetailsHelper.getXcoordinaatEditText().getText().clear();
					formulierDetailsHelper.getYcoordinaatEditText().getText().clear();
					// With all observations in one hok, the key is split into its first and last
					// three digits; for example "155463" gives x 155 and y 463. The fields are
					// then locked and the locator icon hidden, so the hok cannot be moved away
					// from its observations.
					if (!StringUtils.equals(kmhok, "000000") && aantalwaarnemingen > 0) {
						formulierDetailsHelper.getXcoordinaatEditText().setText(StringUtils.substring(kmhok, 0, 3));
						formulierDetailsHelper.getYcoordinaatEditText().setText(StringUtils.substring(kmhok, 3, 6));
						formulierDetailsHelper.getXcoordinaatEditText().setEnabled(false);
						formulierDetailsHelper.getYcoordinaatEditText().setEnabled(false);
                        formulierDetailsHelper.getLocationFinderImageView().setVisibility(View.INVISIBLE);
						formulier.setKmhokx(Integer.parseInt(StringUtils.substring(kmhok, 0, 3)));
						formulier.setKmhoky(Integer.parseInt(StringUtils.substring(kmhok, 3, 6)));
					} else {
						// Without a common hok, both fields stay editable and empty, and focus
						// goes to X so the user starts entering coordinates.
						formulierDetailsHelper.getXcoordinaatEditText().setEnabled(true);
						formulierDetailsHelper.getYcoordinaatEditText().getText().clear();
						formulierDetailsHelper.getYcoordinaatEditText().setEnabled(true);
                        formulierDetailsHelper.getXcoordinaatEditText().requestFocus();
					}
					formulierDetailsHelper.getAantaldeelnemersEditText().setHint(getResources().getString(R.string.formulierdetail_aantaldeelnemers_hint));
					formulierDetailsHelper.getGebiedLabel().setText("Gebiedsnaam");
				} else {
					//wijzigen niet toegestaan
					setProjectSpinnerValue(FormulierTypeEnum.findFormulierTypeEnumByNaam(formulier.getTypenaam()).getNaam());
					enableBezoekduurNieuweStrepenSpinner(false, "");
					if (StringUtils.equals(kmhok, "000000")) {
                        Toaster.showColoredToast(getActivity(), 1, 1, getActivity().getResources().getString(R.string.formulierdetail_dialog_typewijziging_niettoegestaan), 0, R.drawable.background_info);
					}
				}


			}
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	/**
	 * Returns the "xxxyyy" hok key shared by all observations on the form, or "000000" when they
	 * fall in more than one hok. Callers must ensure there is at least one observation, because
	 * get(0) is read when the set is empty.
	 */
	private String valideerAlleWaarnemingenInEenHok(Formulier forml) {
		ArrayList<Waarneming> waarnemingen = WaarnemingDAO.getAlleWaarnemingenOpFormulier
                (getActivity(), formulier, StreeplijstGroeperingEnum.NIET,
                        StreeplijstSorteringEnum.TIJDLAATSTEBOVENAAAN, "0");
				List<String> kaarten = new ArrayList<>();
				for (Waarneming waarneming : waarnemingen) {
					// Kilometerhok als "xxxyyy", elk deel drie cijfers
					kaarten.add(StringUtils.leftPad(String.valueOf(waarneming.getRdx() / 1000L), 3, '0')
							+ StringUtils.leftPad(String.valueOf(waarneming.getRdy() / 1000L), 3, '0'));
				}
				// The HashSet drops repeats, so ten observations in the same hok give a single
				// key.
				List<String> kaartenUnique = new ArrayList<>(new HashSet<>(kaarten));
				if (kaartenUnique.size() > 1) {
					return "000000";
				}
				return kaartenUnique.get(0);
	}
	
	/**
	 * Only onTextChanged does work: each change is sent with formulier to the helper, which keeps
	 * the form in step with the field.
	 */
	private class CustomTextWatcher implements TextWatcher
	{
		public void onTextChanged(CharSequence s, int start, int before, int count) {
            formulierDetailsHelper.doTextChangeWatch(s, formulier);
		}
        public void afterTextChanged(Editable s){ }
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
	}

    /**
     * Keeps the best fix seen in the fragment's lastGpsLoc and updates the GPS icon on every
     * callback. Both providers report to this one instance.
     */
    private class MyLocationListener implements LocationListener {
        Location getLastGpsLoc() {
            return lastGpsLoc;
        }

        void setLastGpsLoc(Location location) {
            lastGpsLoc = location;
        }

        public void onLocationChanged(Location loc) {
            // LocationUtil.isBetterLocation decides whether the new fix replaces the stored one,
            // so a worse fix does not overwrite a better earlier one.
            if (LocationUtil.isBetterLocation(loc, getLastGpsLoc())) {
                setLastGpsLoc(loc);
            } else {
                setLastGpsLoc(lastGpsLoc);
            }
            formulierDetailsLocationHelper.adjustGpsIconStatus(getLastGpsLoc());
        }

        /**
         * Clearing the fix makes both locator handlers report no signal until a new location
         * arrives.
         */
        public void onProviderDisabled(String provider){
            setLastGpsLoc(null);
            formulierDetailsLocationHelper.adjustGpsIconStatus(getLastGpsLoc());

            // The dialog appears only when the preference allows it, the fragment is visible, and
            // it has not been shown before. OK opens the system location settings, while NEGEREN
            // stops the animation and disables the locator icons.
            if( locatieProviderManagementPref && isVisible() ){
                if( hasnotShownGPSActivationDialog ){
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(R.string.msg_gps_staat_uit)
                    .setMessage("Activeer de GPS om de gebiedsnaam automatisch in te kunnen vullen.")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent i = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(i);
                        }
                    })
                    .setNegativeButton("NEGEREN", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            formulierDetailsLocationHelper.stopGPSAnimation();
                            formulierDetailsLocationHelper.disableGpsLocatorIcons();
                        }
                    });
                    Dialog diag = builder.create();
                    // Touching outside does not dismiss the dialog, so the user must choose one of
                    // the two buttons.
                    diag.setCanceledOnTouchOutside(false);
                    diag.show();
                    hasnotShownGPSActivationDialog = false;
                }
            }
        }

        public void onProviderEnabled(String provider){  }

        public void onStatusChanged(String provider, int status, Bundle extras){
            formulierDetailsLocationHelper.adjustGpsIconStatus(getLastGpsLoc());
        }
    }

    /**
     * Both managers come from the same system service; they are kept apart only so that each
     * provider has its own registration line.
     */
    private void initGPS() {
		lmGps = (LocationManager) view.getContext().getSystemService(Context.LOCATION_SERVICE);
		lmNetwork = (LocationManager) view.getContext().getSystemService(Context.LOCATION_SERVICE);
		locationListener = new MyLocationListener();
		registerLocationProviders();
	}

	/**
	 * The locatieProviderPref value chooses the providers: "0" uses GPS only, any value containing
	 * "1" uses the network only, and any other value uses both. Each registration asks for updates
	 * every 1000 ms with no minimum distance. On API 23 and later, when neither location
	 * permission is granted, the GPS paths request fine location and return without registering
	 * anything.
	 */
	private void registerLocationProviders() {
        String pref = PreferencesUtil.getStringPrefValue(AppConstants.DEFAULTPREFS, getActivity(), "locatieProviderPref", "0");
		if (StringUtils.equals(pref, "0")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    &&
                    ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED
                            &&
                            ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)
                                    != PackageManager.PERMISSION_GRANTED
                    ) {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);
                return;
            }
			LocationProvider provider = lmGps.getProvider(LocationManager.GPS_PROVIDER);
			// A device without this provider gets no registration and no error.
			if ( provider != null ) {
				lmGps.requestLocationUpdates(provider.getName(), 1000, 0, locationListener);
			}
		} else {
			if (StringUtils.contains(pref, "1")
					) {
				LocationProvider provider = lmNetwork.getProvider(LocationManager.NETWORK_PROVIDER);
				if ( provider != null ) {
					lmNetwork.requestLocationUpdates(provider.getName(), 1000, 0, locationListener);
				}
			} else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        &&
                        ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                                != PackageManager.PERMISSION_GRANTED
                                &&
                                ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)
                                        != PackageManager.PERMISSION_GRANTED
                        ) {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);
                    return;
                }
				LocationProvider providerGs = lmGps.getProvider(LocationManager.GPS_PROVIDER);
				LocationProvider providerNw = lmNetwork.getProvider(LocationManager.NETWORK_PROVIDER);
				if ( providerGs != null ) {
					lmGps.requestLocationUpdates(providerGs.getName(), 1000, 0, locationListener);
				}
				if ( providerNw != null ) {
					lmNetwork.requestLocationUpdates(providerNw.getName(), 1000, 0, locationListener);
				}
			}
		}
	}

    /**
     * Only a chosen entry containing "uur" changes the form: type comes from the trimmed
     * type-spinner name and typenaam becomes that name plus the period. Other entries leave type
     * and typenaam unchanged, and the spinner background is reset on every selection.
     */
    private class MyBezoekduurSpinnerOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            formulierDetailsHelper.getFormulierBezoekduurSpinner().setBackgroundResource(R.drawable.background_material_light_text);
            String bezoekType = formulierDetailsHelper.getFormulierBezoekduurSpinner().getSelectedItem().toString();
            if (StringUtils.contains(bezoekType, "uur")) {
                String naam = formulierDetailsHelper.getFormulierTypeSpinner().getSelectedItem().toString();
                naam = naam.trim();
                formulier.setType(FormulierTypeEnum.findTypeByNaam(naam));
                formulier.setTypenaam(naam + " " + bezoekType);
            }
        }

        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /**
     * Fills the area name from a geocoded address. Network access is required, and a GPS fix is
     * required too. For kmhoktype GEEN the exact GPS position is used. Otherwise the centre of the
     * entered hok is used, and empty fields are first filled from GPS. Either way the point is
     * converted back to WGS84 before the geocoder lookup.
     */
    private class GpsMapServicekOnClickListener implements View.OnClickListener
    {
        public void onClick(View v) {
            if(!NetworkUtil.heeftInternetToegangWithMessage(getActivity(), R.string.msg_geen_netwerkverbinding_gebiedzoeken_niet_mogelijk)){
                return;
            }
            if ( lastGpsLoc != null ) {
                int x, y;
                // With no hok type, the converted GPS position is used directly rather than a hok
                // centre.
                if ( StringUtils.equals(formulier.getKmhoktype(), KmhokTypeEnum.GEEN.getNaam()) ) {
                    locationUtil.convertWSG84toDutchGrid(lastGpsLoc);
                    x = locationUtil.getLocRD().getLongitude();
                    y = locationUtil.getLocRD().getLatitude();
				} else {
                	String xcoord = formulierDetailsHelper.getXcoordinaatEditText().getText().toString();
                    String ycoord = formulierDetailsHelper.getYcoordinaatEditText().getText().toString();
					if ( StringUtils.isEmpty(xcoord) || StringUtils.isEmpty(ycoord) ) {
						locationUtil.convertWSG84toDutchGrid(lastGpsLoc);

						// The int cast after dividing by 1000 truncates to the hok index; for
						// example 155321.4 gives 155.
						int xdata = (int)(locationUtil.getLocRD().getLongitude() / 1000);
						int ydata = (int)(locationUtil.getLocRD().getLatitude() / 1000);
						xcoord = String.valueOf(xdata);
						ycoord = String.valueOf(ydata);
                        // Each field is focused before it is written, so when X loses focus to Y
                        // its focus-loss check runs on the value just filled in.
                        formulierDetailsHelper.getXcoordinaatEditText().requestFocus();
                        formulierDetailsHelper.getXcoordinaatEditText().setText(xcoord);
                        formulierDetailsHelper.getYcoordinaatEditText().requestFocus();
                        formulierDetailsHelper.getYcoordinaatEditText().setText(ycoord);
					}
					// When X is out of range, one toast covers both fields if Y is also out of
					// range, otherwise X alone; the click then stops. The Y check below mirrors
					// this.
					if ( Integer.valueOf(xcoord) < AppConstants.RD_KMHOK_MINX || Integer.valueOf(xcoord) > AppConstants.RD_KMHOK_MAXX  ) {
						if ( Integer.valueOf(ycoord) < AppConstants.RD_KMHOK_MINY || Integer.valueOf(ycoord) > AppConstants.RD_KMHOK_MAXY  ) {
							Toaster.showColoredToast(getActivity(), 1, 1, getActivity().getResources().getString(R.string.msg_xycoordinaat_ongeldig), 0, R.drawable.background_error);
						} else {
                            Toaster.showColoredToast(getActivity(), 1, 1, getActivity().getResources().getString(R.string.msg_xcoordinaat_ongeldig), 0, R.drawable.background_error);
                        }
						return;
					}
					if ( Integer.valueOf(ycoord) < AppConstants.RD_KMHOK_MINY || Integer.valueOf(ycoord) > AppConstants.RD_KMHOK_MAXY  ) {
                        if ( Integer.valueOf(xcoord) < AppConstants.RD_KMHOK_MINX || Integer.valueOf(xcoord) > AppConstants.RD_KMHOK_MAXX  ) {
                            Toaster.showColoredToast(getActivity(), 1, 1, getActivity().getResources().getString(R.string.msg_xycoordinaat_ongeldig), 0, R.drawable.background_error);
                        } else {
                            Toaster.showColoredToast(getActivity(), 1, 1, getActivity().getResources().getString(R.string.msg_ycoordinaat_ongeldig), 0, R.drawable.background_error);
                        }
						return;
					}

					// Midden van het kilometerhok
					x = Integer.parseInt(xcoord) * 1000;
					y = Integer.parseInt(ycoord) * 1000;
					x = x + 500;
					y = y + 500;
				}
                Location location = LocationUtil.convertDutchGridtoWSG84(x, y);
                String adres = formulierDetailsHelper.ophalenGeocoderAdres(getActivity(), location);
                // The cursor is placed after the found address; an empty result gets an info toast
                // and leaves the area name as it was.
                if (!StringUtils.isEmpty(adres)) {
                    formulierDetailsHelper.getGebiedEditText().requestFocus();
                    formulierDetailsHelper.getGebiedEditText().setText(adres);
                    formulierDetailsHelper.getGebiedEditText().setSelection(formulierDetailsHelper.getGebiedEditText().getText().length());
                } else {
                    Toaster.showColoredToast(getActivity(), 1, 1, getActivity().getResources().getString(R.string.msg_map_geen_adres_gevonden), 0, R.drawable.background_info);
                }
            } else {
                Toaster.showColoredToast(getActivity(), 1, 1, getActivity().getResources().getString(R.string.msg_gps_onvoldoensignaal_of_uit), 0, R.drawable.background_info);
            }
            // Focus goes back to the locator icon so that no input field stays focused after the
            // lookup.
            formulierDetailsHelper.getLocationFinderImageView().requestFocus();
        }
    }


    private class GpsLocationkOnClickListener implements View.OnClickListener
    {
        public void onClick(View v) {
            // Coordinates cannot be changed once the form has any observation, matching the lock
            // applied in the type-change handling.
            if ( formulier.getTotaalaantalwaarnemingen() > 0 ) {
                Toaster.showColoredToast(getActivity(), 1, 1, getActivity().getResources().getString(R.string.msg_coordinaat_niet_wijzigbaar), 0, R.drawable.background_info);
                return;
            } else {

                if (lastGpsLoc != null) {
                    locationUtil.convertWSG84toDutchGrid(lastGpsLoc);
                    // The flag is set before each requestFocus so that the focus callbacks caused
                    // by these calls skip range validation of the values written here.
                    locationSetByLocator = true;
                    formulierDetailsHelper.getXcoordinaatEditText().requestFocus();
                    // The converted position divided by 1000 is written as the hok index for each
                    // field.
                    formulierDetailsHelper.getXcoordinaatEditText().setText(String.valueOf(locationUtil.getLocRD().getLongitude() / 1000));
                    // Set again because moving focus to X consumed the flag; this time it covers X
                    // losing focus when Y takes it.
                    locationSetByLocator = true;
                    formulierDetailsHelper.getYcoordinaatEditText().requestFocus();
                    formulierDetailsHelper.getYcoordinaatEditText().setText(String.valueOf(locationUtil.getLocRD().getLatitude() / 1000));
                } else {
                    Toaster.showColoredToast(getActivity(), 1, 1, getActivity().getResources().getString(R.string.msg_gps_onvoldoensignaal_of_uit), 0, R.drawable.background_info);
                }
            }
            // Focus returns to the locator icon, so the newly written coordinate fields do not
            // stay focused.
            formulierDetailsHelper.getLocationFinderImageView().requestFocus();
        }
    }

}
