/*
 * Binds the fields of a form-details screen, fills its form-type and visit-duration spinners,
 * copies coordinate and text edits into a Formulier, and validates and saves that Formulier. The
 * host builds it with the screen's view, calls setFormuliertypeSpinner, passes each text change to
 * doTextChangeWatch, and finally calls isVolledigIngevuldFormulier. That method writes derived
 * values into the Formulier and stores it only when every check passes. The km-square check turns
 * the square into four corner points and asks the platform Geocoder, or a Google-based lookup as
 * fallback, which country each corner lies in. Two error flags are shared between validation and
 * the text watcher so that error styling survives a focus change.
 */
package nl.albelor.floron.nova.ui.helper;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Handler;
import android.text.InputType;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import nl.albelor.floron.nova.R;
import nl.albelor.floron.nova.constants.AppConstants;
import nl.albelor.floron.nova.dao.FormulierDAO;
import nl.albelor.floron.nova.model.common.FormulierStatusEnum;
import nl.albelor.floron.nova.model.common.FormulierTypeEnum;
import nl.albelor.floron.nova.model.common.KmhokTypeEnum;
import nl.albelor.floron.nova.model.common.SoortgroepEnum;
import nl.albelor.floron.nova.model.common.StatusEnum;
import nl.albelor.floron.nova.model.common.preferences.SoortgroepPrefs;
import nl.albelor.floron.nova.model.domain.Formulier;
import nl.albelor.floron.nova.ui.adapter.CustomFirstItemHiddenSpinnerAdapter;
import nl.albelor.floron.nova.util.DatumEnTijdUtils;
import nl.albelor.floron.nova.util.GoogleLocationUtil;
import nl.albelor.floron.nova.util.LocationUtil;
import nl.albelor.floron.nova.util.NetworkUtil;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.ClientProtocolException;
import org.joda.time.LocalDate;
import org.json.JSONException;

/**
 * Holds the views it finds in the constructor for its whole life, so one instance belongs to one
 * inflated view; the public getters hand out those same view objects.
 */
public class FormulierDetailsValidateHelper {
    /**
     * Action strings compared with the actieType and acties arguments; only ACTIETYPENIEUW turns
     * on the date picker, the 'Kies..' placeholder and the mandatory type check.
     */
    private static final String ACTIETYPEWIJZIGEN = "wijzigen";
    private static final String ACTIETYPENIEUW = "nieuw";
    /**
     * Result codes of validateCornerResults: ONBEKENDHOK when a lookup gave no verdict, GEENNLHOK
     * when no corner is Dutch and the counts point abroad or to sea, NLHOK when at least one
     * corner counted as Dutch.
     */
    private static final int ONBEKENDHOK = -1;
    private static final int GEENNLHOK = 0;
    private static final int NLHOK = 1;
    private Activity activity;
    private View view;
    private TextView geldigVanafDatumTextView;
    private TextView geldigVanafDatumLabel;
    private TextView gebiedLabel;
    private EditText gebiedEditText;
    private EditText xcoordinaatEditText;
    private EditText ycoordinaatEditText;
    private TextView waarnemerTextView;
    private TextView soortgroepTextView;
    private Spinner formulierBezoekduurSpinner;
    private Spinner formulierTypeSpinner;
    private EditText aantaldeelnemersEditText;
    private EditText opmerkingenEditText;
    /**
     * Start date chosen in the date dialog; stays null until the user picks one, and
     * isVolledigIngevuldFormulier fills it with today's date when it is empty.
     */
    private String geldigVanafDatum;
    private ImageView  locationFinderImageView;
    private ImageView  adressFinderImageView;
    /**
     * Error flags read by doTextChangeWatch: while a flag is true, its field keeps the error look
     * after losing focus instead of being reset to default style. valideerAantalDeelnemers sets
     * and clears the participant flag; the area flag is reset to false on every validation.
     */
    private boolean gebiedEditTextErrorStatus;
    private boolean aantaldeelnemersEditTextErrorStatus;

    /**
     * Looks up every view once in the given view. The date click listener and the '(vandaag)' text
     * are only set for a new form, so an edited form keeps whatever date text it already shows.
     * The address finder view must be stored before its icon is tinted, and the duration spinner
     * starts with the default list because no form type is known yet.
     */
    public FormulierDetailsValidateHelper(Activity activity, View view, String actieType) {
        this.activity = activity;
        this.view = view;
        soortgroepTextView = view.findViewById(R.id.formulierdetail_soortgroep_textview);
        waarnemerTextView = view.findViewById(R.id.formulierdetail_waaarnemer_textview);
        geldigVanafDatumLabel = view.findViewById(R.id.formulierdetail_geldigvanaf_label);
        geldigVanafDatumTextView = view.findViewById(R.id.formulierdetail_geldigvanaf_textview);
        if (ACTIETYPENIEUW.equals(actieType)) {
            geldigVanafDatumTextView.setText(DatumEnTijdUtils.getTodayDateAsNiceFormatString() + " (vandaag)");
            geldigVanafDatumTextView.setOnClickListener(new StartdatumOnClickListener());
        }
        gebiedLabel = view.findViewById(R.id.formulierdetail_gebied_label);
        gebiedEditText = view.findViewById(R.id.formulierdetail_gebied_edittext);
        xcoordinaatEditText = view.findViewById(R.id.formulierdetail_xcoordinaat_edittext);
        ycoordinaatEditText = view.findViewById(R.id.formulierdetail_ycoordinaat_edittext);
        aantaldeelnemersEditText = view.findViewById(R.id.formulierdetail_aantaldeelnemers_edittext);
        opmerkingenEditText = view.findViewById(R.id.formulierdetail_opmerkingen_edittext);
        // The visible-password variation combined with the no-suggestions flag keeps the keyboard
        // from offering word suggestions in these two free-text fields.
        gebiedEditText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        opmerkingenEditText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        setLocationFinderImageView(view.findViewById(R.id.formulierdetail_locationfinder_imageview));
        setAdressFinderImageView(view.findViewById(R.id.formulierdetail_adress_finder_imageview));
        setAdressFinderImageViewDrawable();
        formulierTypeSpinner = view.findViewById(R.id.formulierdetail_project_spinner);
        initFormulierBezoekduurSpinner(null);
        gebiedEditTextErrorStatus = false;
        aantaldeelnemersEditTextErrorStatus = false;
    }

    public Activity getActivity() {
        return this.activity;
    }

    /**
     * Re-finds the spinner and replaces its adapter on each call, so any current selection is
     * lost. The three NMV measuring-net types get the NMV duration list; null, NIEUWESTREPEN and
     * every other type get the NIEUWESTREPEN list. Every branch uses the adapter that hides its
     * first item, the prompt that valideerBezoekduur treats as no choice.
     */
    public void initFormulierBezoekduurSpinner(FormulierTypeEnum type) {
        formulierBezoekduurSpinner = view.findViewById(R.id.formulierdetail_bezoekduur_spinner);
        final ArrayAdapter<String> adapter;
        if (type != null && type != FormulierTypeEnum.NIEUWESTREPEN) {
            if (type == FormulierTypeEnum.BOSPADDESTOELENNMV
                    || type == FormulierTypeEnum.MOERASMEETNETNMV
                    || type == FormulierTypeEnum.ZEEREEPMEETNETNMV) {
                adapter = new CustomFirstItemHiddenSpinnerAdapter<String>(
                        view.getContext(), android.R.layout.simple_spinner_item,
                        Arrays.asList(view.getResources().getStringArray(R.array.nmv_bezoekduur_lijst)));
            } else {
                adapter = new CustomFirstItemHiddenSpinnerAdapter<String>(
                        view.getContext(), android.R.layout.simple_spinner_item,
                        Arrays.asList(view.getResources().getStringArray(R.array.nieuwestrepen_bezoekduur_lijst)));
            }
        } else {
            adapter = new CustomFirstItemHiddenSpinnerAdapter<String>(
                    view.getContext(), android.R.layout.simple_spinner_item,
                    Arrays.asList(view.getResources().getStringArray(R.array.nieuwestrepen_bezoekduur_lijst)));
        }
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        formulierBezoekduurSpinner.setAdapter(adapter);
    }

    /**
     * Greys the map icon when there is no internet access and shows it black otherwise; it only
     * runs in the constructor, so the colour reflects connectivity at creation time.
     */
    private void setAdressFinderImageViewDrawable() {
        if (NetworkUtil.heeftInternetToegangNoMessage(activity) == false) {
            Drawable originalDrawable = ContextCompat.getDrawable(activity, R.drawable.ic_map_light_theme);
            originalDrawable.setColorFilter(ContextCompat.getColor(activity, R.color.gray), PorterDuff.Mode.SRC_ATOP);
            getAdressFinderImageView().setImageDrawable(originalDrawable);
        } else {
            Drawable originalDrawable = ContextCompat.getDrawable(activity, R.drawable.ic_map_light_theme);
            originalDrawable.setColorFilter(ContextCompat.getColor(activity, R.color.black), PorterDuff.Mode.SRC_ATOP);
            getAdressFinderImageView().setImageDrawable(originalDrawable);
        }
    }

    /**
     * For a new form the list starts with the 'Kies..' placeholder and uses the adapter that hides
     * the first item; for an edit the list holds only the types allowed for the stored species
     * group, in a plain adapter with no placeholder. The spinner itself is found in the
     * constructor.
     */
    public void setFormuliertypeSpinner(Formulier formulierResultaat, String acties) {
        final ArrayAdapter<String> adapter;
        if (StringUtils.equals(acties, ACTIETYPENIEUW)) {
            List<String> lijst = getFormulierlijstActieveSoortgroepen(formulierResultaat, ACTIETYPENIEUW);
            adapter = new CustomFirstItemHiddenSpinnerAdapter<String>(
                    view.getContext(), android.R.layout.simple_spinner_item, lijst);
        } else {
            List<String> lijst = getFormulierlijstActieveSoortgroepen(formulierResultaat, ACTIETYPEWIJZIGEN);
            adapter = new ArrayAdapter<String>(view.getContext(),
                    android.R.layout.simple_spinner_item, lijst);
        }
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        formulierTypeSpinner.setAdapter(adapter);
    }

    /**
     * Builds the type spinner's entries; list order is the spinner's position order. For a new
     * form each entry depends on whether its species group is active in preferences and
     * formulierResultaat is not read. For an edit the choice rests only on the stored soortgroep
     * code, so formulierResultaat must be non-null, and a code matching none of the branches
     * yields an empty list.
     */
    private List<String> getFormulierlijstActieveSoortgroepen(Formulier formulierResultaat, String acties) {
        List<String> lijst = new ArrayList<String>();
        if (acties.equals(ACTIETYPENIEUW)) {
            lijst.add("Kies..");
            if (SoortgroepPrefs.isActieveGroep(activity, SoortgroepEnum.ANEMOON.getSoortgroepid())) {
                lijst.add(FormulierTypeEnum.STREEPLIJSTANEMOON.getNaam());
            }
            if (SoortgroepPrefs.isActieveGroep(activity, SoortgroepEnum.WEEKDIEREN.getSoortgroepid())) {
                lijst.add(FormulierTypeEnum.STREEPLIJSTANEMOONWEEKDIEREN.getNaam());
            }
            // One entry serves both groups and is added once even when both are active.
            if (SoortgroepPrefs.isActieveGroep(activity, SoortgroepEnum.KORSTMOSSEN.getSoortgroepid())
                    || SoortgroepPrefs.isActieveGroep(activity, SoortgroepEnum.MOSSEN.getSoortgroepid())) {
                lijst.add(FormulierTypeEnum.STREEPLIJSTBLWG.getNaam());
            }
            if (SoortgroepPrefs.isActieveGroep(activity, SoortgroepEnum.PLANTEN.getSoortgroepid())) {
                lijst.add(FormulierTypeEnum.GEBIEDSLIJST.getNaam());
                lijst.add(FormulierTypeEnum.KILOMETERHOK.getNaam());
                lijst.add(FormulierTypeEnum.NIEUWESTREPEN.getNaam());
            }
            if (SoortgroepPrefs.isActieveGroep(activity, SoortgroepEnum.PADDENSTOELEN.getSoortgroepid())) {
                lijst.add(FormulierTypeEnum.STREEPLIJSTNMV.getNaam());
                lijst.add(FormulierTypeEnum.KILOMETERHOKNMV.getNaam());
                lijst.add(FormulierTypeEnum.BOSPADDESTOELENNMV.getNaam());
                lijst.add(FormulierTypeEnum.MOERASMEETNETNMV.getNaam());
                lijst.add(FormulierTypeEnum.ZEEREEPMEETNETNMV.getNaam());
            }
        } else if ("S".equals(formulierResultaat.getSoortgroep())) {
            lijst.add(FormulierTypeEnum.STREEPLIJSTANEMOONWEEKDIEREN.getNaam());
        } else if ("CEFGHMW".equals(formulierResultaat.getSoortgroep())) {
            lijst.add(FormulierTypeEnum.STREEPLIJSTANEMOON.getNaam());
        } else if ("BL".equals(formulierResultaat.getSoortgroep())) {
            lijst.add(FormulierTypeEnum.STREEPLIJSTBLWG.getNaam());
        } else if ("V".equals(formulierResultaat.getSoortgroep())) {
            // DAGLIJST is offered only to a form that already has that type; the new-form list
            // never contains it, so no form can be switched to it.
            if (formulierResultaat.getType() == FormulierTypeEnum.DAGLIJST.getType()) {
                lijst.add(FormulierTypeEnum.DAGLIJST.getNaam());
            }
            lijst.add(FormulierTypeEnum.GEBIEDSLIJST.getNaam());
            lijst.add(FormulierTypeEnum.KILOMETERHOK.getNaam());
            lijst.add(FormulierTypeEnum.NIEUWESTREPEN.getNaam());
        } else if ("P".equals(formulierResultaat.getSoortgroep())) {
            lijst.add(FormulierTypeEnum.STREEPLIJSTNMV.getNaam());
            lijst.add(FormulierTypeEnum.KILOMETERHOKNMV.getNaam());
            lijst.add(FormulierTypeEnum.BOSPADDESTOELENNMV.getNaam());
            lijst.add(FormulierTypeEnum.MOERASMEETNETNMV.getNaam());
            lijst.add(FormulierTypeEnum.ZEEREEPMEETNETNMV.getNaam());
        }
        return lijst;
    }

    public TextView getGeldigVanafDatumLabel() {
        return geldigVanafDatumLabel;
    }

    private TextView getGeldigVanafDatumTextView() {
        return geldigVanafDatumTextView;
    }

    public EditText getGebiedEditText() {
        return gebiedEditText;
    }

    public TextView getGebiedLabel() {
        return gebiedLabel;
    }

    public EditText getXcoordinaatEditText() {
        return xcoordinaatEditText;
    }

    public EditText getYcoordinaatEditText() {
        return ycoordinaatEditText;
    }

    public TextView getWaarnemerTextView() {
        return waarnemerTextView;
    }

    public TextView getSoortgroepTextView() {
        return soortgroepTextView;
    }

    public Spinner getFormulierBezoekduurSpinner() {
        return formulierBezoekduurSpinner;
    }

    public EditText getAantaldeelnemersEditText() {
        return aantaldeelnemersEditText;
    }

    public EditText getOpmerkingenEditText() {
        return opmerkingenEditText;
    }

    public void setOpmerkingenEditText(EditText opmerkingenEditText) {
        this.opmerkingenEditText = opmerkingenEditText;
    }

    public Spinner getFormulierTypeSpinner() {
        return formulierTypeSpinner;
    }

    /**
     * ERROR only swaps the background, so a red text or hint colour set by the caller stays;
     * SELECTED and DEFAULT also restore the normal text and hint colours. A null or any other
     * status leaves the field unchanged.
     */
    public void setTextViewStatus(StatusEnum status, EditText editText) {
        if (status == StatusEnum.ERROR) {
            editText.setBackgroundResource(R.drawable.background_material_light_text_error);
        } else if (status == StatusEnum.SELECTED) {
            editText.setBackgroundResource(R.drawable.background_material_light_text_selected);
            editText.setTextColor(ContextCompat.getColor(activity, R.color.foreground_holo_light));
            editText.setHintTextColor(ContextCompat.getColor(activity, R.color.foreground_hint_holo_light));
        } else if (status == StatusEnum.DEFAULT) {
            editText.setBackgroundResource(R.drawable.background_material_light_text);
            editText.setTextColor(ContextCompat.getColor(activity, R.color.foreground_holo_light));
            editText.setHintTextColor(ContextCompat.getColor(activity, R.color.foreground_hint_holo_light));
        }
    }

    public ImageView getLocationFinderImageView() {
        return locationFinderImageView;
    }

    private void setLocationFinderImageView(ImageView locationFinderImageView) {
        this.locationFinderImageView = locationFinderImageView;
    }

    public ImageView getAdressFinderImageView() {
        return adressFinderImageView;
    }

    private void setAdressFinderImageView(ImageView adressFinderImageView) {
        this.adressFinderImageView = adressFinderImageView;
    }

    /**
     * Checks run in a fixed order and fill the Formulier as they go: type, date, species group,
     * type name, coordinates, remarks, participant count, visit duration and km square. Only when
     * all pass is the form named and stored; otherwise focus moves to the remarks field and false
     * is returned, with the derived values already written into formulierResultaat.
     */
    public boolean isVolledigIngevuldFormulier(Activity context, String acties, Formulier formulierResultaat, boolean isNieuwFormulier) {
        String fieldRequiredText = context.getResources().getString(R.string.err_verplichtveld);
        // controle op het verplichte veld in de spinner (formulier type)
        if (acties.equals(ACTIETYPENIEUW)) {
            // Returns before any other field is marked, so a missing type hides the other errors
            // until the next attempt; an id of 0 is taken as the 'Kies..' placeholder entry.
            if (formulierTypeSpinner.getSelectedItemId() == 0) {
                getFormulierTypeSpinner().setBackgroundResource(R.drawable.background_material_light_text_error);
                return false;
            }
        }
        // bepalen van de datum aanmaak formulier
        if (acties.equals(ACTIETYPENIEUW)) {
            // With no picked date only the field is set to today's date and datumaangemaakt is
            // left as it was; a picked date is copied into the Formulier.
            if (StringUtils.isEmpty(getGeldigVanafDatum())) {
                setGeldigVanafDatum(DatumEnTijdUtils.getLocalDateAsString(new LocalDate()));
            } else {
                formulierResultaat.setDatumaangemaakt(getGeldigVanafDatum());
            }
        }
        // de juiste soortgroep ophalen bij de formulier type
        formulierResultaat.setSoortgroep(FormulierTypeEnum.findSoortgroepByType(formulierResultaat.getType()));
        // typenaam aanvullen met de gekozen bezoekduur
        if (formulierResultaat.getType() == FormulierTypeEnum.NIEUWESTREPEN.getType()
                || formulierResultaat.getType() == FormulierTypeEnum.BOSPADDESTOELENNMV.getType()
                || formulierResultaat.getType() == FormulierTypeEnum.MOERASMEETNETNMV.getType()
                || formulierResultaat.getType() == FormulierTypeEnum.ZEEREEPMEETNETNMV.getType()) {
            // Example: a BOSPADDESTOELENNMV form with duration entry D gets the form name of its
            // type, a space and D. The spinner text is used exactly as shown.
            formulierResultaat.setTypenaam(
                    FormulierTypeEnum.findFormulierNaamByType(formulierResultaat.getType())
                            + " "
                            + getFormulierBezoekduurSpinner().getSelectedItem().toString());
        }
        // A coordinate of 0 means missing or out of range, since doTextChangeWatch stores 0 in
        // both cases. The X check sets checkvalue outright; every later check can only turn it
        // false.
        boolean checkvalue;
        // controle op het X-coordinaat
        if (formulierResultaat.getKmhokx() == 0) {
            checkvalue = false;
            setTextViewStatus(StatusEnum.ERROR, xcoordinaatEditText);
            // The red 'required' hint appears only in an empty field; a field holding an
            // out-of-range number keeps its text and only gets the error background.
            if (xcoordinaatEditText.getText().length() == 0) {
                xcoordinaatEditText.setHint(fieldRequiredText);
                xcoordinaatEditText.setHintTextColor(Color.RED);
            }
        } else {
            checkvalue = true;
        }
        // controle op het Y-coordinaat
        if (formulierResultaat.getKmhoky() == 0) {
            checkvalue = false;
            setTextViewStatus(StatusEnum.ERROR, ycoordinaatEditText);
            if (ycoordinaatEditText.getText().length() == 0) {
                ycoordinaatEditText.setHint(fieldRequiredText);
                ycoordinaatEditText.setHintTextColor(Color.RED);
            }
        }
        // Reset before the checks; nothing below sets it again, so doTextChangeWatch restores the
        // area field's default style once it loses focus.
        gebiedEditTextErrorStatus = false;
        /*
        Het opmerkingenveld is geen verplicht veld; een blanco waarde wordt als null opgeslagen.
         */
        String opmerkingen = opmerkingenEditText.getText().toString();
        // Example: '  near the dike  ' is stored as 'near the dike', while '   ' is stored as
        // null.
        if (!StringUtils.isBlank(opmerkingen)) {
            formulierResultaat.setOpmerkingen(StringUtils.trim(opmerkingen));
        } else {
           formulierResultaat.setOpmerkingen(null);
        }
        // The non-short-circuit & makes both validators run even after an earlier failure, so
        // every invalid field is marked in the same pass.
        checkvalue = checkvalue & valideerAantalDeelnemers(formulierResultaat);
        checkvalue = checkvalue & valideerBezoekduur(formulierResultaat);
        /*
        Het km-hok alleen controleren als de formulierstatus aangemaakt of actief is en het X-coordinaat niet 999 is.
        Zonder internettoegang wordt het hoktype NNTB.
         */
        if (checkvalue == true
                && (formulierResultaat.getFormulierstatus() == FormulierStatusEnum.AANGEMAAKT.getStatusId()
                || formulierResultaat.getFormulierstatus() == FormulierStatusEnum.ACTIEF.getStatusId())
                && formulierResultaat.getKmhokx() != 999) {
                // Online, the km square is checked against the location lookups, whose result
                // replaces checkvalue; offline, type NNTB is recorded and the form still passes.
                if (NetworkUtil.heeftInternetToegangNoMessage(context)) {
                    checkvalue = controleerGeldigheidKmHok(context, formulierResultaat);
                } else {
                    formulierResultaat.setKmhoktype(KmhokTypeEnum.NNTB.getNaam());
                }
        } else {
            // Reached for X coordinate 999, for statuses other than created or active, and also
            // when checkvalue is already false, so a failing form still has its km-square type set
            // to GEEN.
            formulierResultaat.setKmhoktype(KmhokTypeEnum.GEEN.getNaam());
        }
        // Only a passing form gets a sequence number, a screen name from its type and a save to
        // preferences.
        if (checkvalue) {
           /*
            Volgnummer alleen ophalen bij nieuwe gebiedslijsten en streeplijsten:
            */
            if (formulierResultaat.getType() == FormulierTypeEnum.GEBIEDSLIJST.getType()
                    || formulierResultaat.getType() == FormulierTypeEnum.STREEPLIJSTANEMOONWEEKDIEREN.getType()
                    || formulierResultaat.getType() == FormulierTypeEnum.STREEPLIJSTANEMOON.getType()
                    || formulierResultaat.getType() == FormulierTypeEnum.STREEPLIJSTBLWG.getType()
                    || formulierResultaat.getType() == FormulierTypeEnum.STREEPLIJSTNMV.getType()) {
                // Edited forms keep their existing extra1; only a new form of these list types
                // gets the next number from FormulierDAO.
                if (isNieuwFormulier) {
                    formulierResultaat.setExtra1(getNieuwFormulierVolgnummer(formulierResultaat));
                }
            }
            // naam van het formulier bijstellen (op basis van de type)
            formulierResultaat.setNaam(FormulierTypeEnum.findSchermnaamByType(formulierResultaat.getType()));
            // Saved under the form's own id; the name is set first so the stored copy contains it.
            FormulierDAO.storeFormulierInPrefs(context, formulierResultaat, formulierResultaat.getId());
        } else {
            // fout in het formulier: focus naar het opmerkingenveld
            opmerkingenEditText.requestFocus();
        }
        return checkvalue;
    }

    /**
     * Accepts any non-blank text other than '0' and '00' and stores it parsed as an int. Example:
     * '12' stores 12 and clears the error flag; an empty field or '0' gets the error background,
     * red text and the flag, so the red look stays after focus leaves.
     */
    private boolean valideerAantalDeelnemers(Formulier formulierResultaat) {
        boolean result;
        String aantaldeelnemers = aantaldeelnemersEditText.getText().toString();
        if (!StringUtils.isBlank(aantaldeelnemers)
                && !aantaldeelnemers.equals("0")
                && !aantaldeelnemers.equals("00")) {
            formulierResultaat.setAantaldeelnemers(Integer.parseInt(aantaldeelnemers));
            result = true;
            aantaldeelnemersEditTextErrorStatus = false;
        } else {
            setTextViewStatus(StatusEnum.ERROR, aantaldeelnemersEditText);
            aantaldeelnemersEditText.setTextColor(Color.RED);
            result = false;
            aantaldeelnemersEditTextErrorStatus = true;
        }
        return result;
    }

    /**
     * Only the three NMV measuring-net types need a duration; a selected entry whose text starts
     * with lower-case 'kies' counts as no choice, since the comparison is case-sensitive. A valid
     * choice resets the spinner to default background and black text, undoing an earlier error
     * look.
     */
    private boolean valideerBezoekduur(Formulier formulierResultaat) {
        boolean result;
        if (formulierResultaat.getType() == FormulierTypeEnum.BOSPADDESTOELENNMV.getType()
            || formulierResultaat.getType() == FormulierTypeEnum.MOERASMEETNETNMV.getType()
            || formulierResultaat.getType() == FormulierTypeEnum.ZEEREEPMEETNETNMV.getType()) {
            if (StringUtils.startsWith(getFormulierBezoekduurSpinner().getSelectedItem().toString(), "kies")) {
                getFormulierBezoekduurSpinner().setBackgroundResource(R.drawable.background_material_light_text_error);
                ((TextView) getFormulierBezoekduurSpinner().getSelectedView()).setTextColor(Color.RED);
                result = false;
            } else {
                getFormulierBezoekduurSpinner().setBackgroundResource(R.drawable.background_material_light_text_default);
                ((TextView) getFormulierBezoekduurSpinner().getSelectedView()).setTextColor(Color.BLACK);
                result = true;
            }
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Example: last issued 7 gives '008', none issued (0) gives '001', and 999 gives '1000',
     * because leftPad only pads and never truncates.
     */
    private String getNieuwFormulierVolgnummer(Formulier formulierResultaat) {
        String laatstUitgegevenvolgnummer, nieuwvolgnummer;
        int laatstUitgegevenvolgnummerAsInt = FormulierDAO.getLaatstUitgegevenStreeplijstVolgnummerOpDatum(view.getContext(), formulierResultaat);
        if (laatstUitgegevenvolgnummerAsInt == 0) {
            nieuwvolgnummer = "001";
        } else {
            laatstUitgegevenvolgnummerAsInt++;
            laatstUitgegevenvolgnummer = String.valueOf(laatstUitgegevenvolgnummerAsInt);
            nieuwvolgnummer = StringUtils.leftPad(laatstUitgegevenvolgnummer, 3, '0');
        }
        return nieuwvolgnummer;
    }

    /**
     * Posts the toast 1.5 seconds later through a Handler bound to the calling thread's looper, so
     * it must be called on a thread that has one, normally the UI thread.
     */
    private void showDelayedMessage(final String message) {
        Handler handler = new Handler();
        handler.postDelayed(() -> Toaster.showColoredToast(getActivity(), 1, 1,
                message, 1, R.drawable.background_warning),1500L);
    }

    /**
     * Turns the four corner counts into a verdict. With no Dutch corner, four Belgian, four German
     * or four Belgian and German corners together give GEENNLHOK with a delayed warning; failing
     * those, the Google lookup reads the square as sea, also GEENNLHOK, while the geocoder returns
     * ONBEKENDHOK with no message. One to three Dutch corners record which neighbours were hit;
     * four give type NORM.
     */
    private int validateCornerResults(Context context, Formulier formulierResultaat, int validLocationBound, int invalidLocationBelgieCount, int invalidLocationGermanyCount, String operator) {
        if (validLocationBound == 0) {
            if (invalidLocationBelgieCount==4) {
                showDelayedMessage(getActivity().getResources().getString(R.string.err_hok_in_belgie));
            } else if (invalidLocationGermanyCount==4) {
                showDelayedMessage(getActivity().getResources().getString(R.string.err_hok_in_duitsland));
            } else if ((invalidLocationBelgieCount + invalidLocationGermanyCount) == 4) {
                showDelayedMessage(getActivity().getResources().getString(R.string.err_hok_in_belgie_en_duitsland));
            } else if (StringUtils.equals(operator, "google")) {
                showDelayedMessage(getActivity().getResources().getString(R.string.err_hok_in_zee));
            } else {
                return ONBEKENDHOK; // geen uitsluitsel van de geocoder
            }
            return GEENNLHOK;
        } else if (validLocationBound > 0 && validLocationBound < 4) {
            if (invalidLocationBelgieCount != 0 && invalidLocationGermanyCount != 0) {
                formulierResultaat.setKmhoktype(KmhokTypeEnum.GHBD.getNaam());
                Toaster.showColoredToast(getActivity(), 1, 1,
                        getActivity().getResources().getString(R.string.wrn_hok_gedeeltelijk_in_belgie_en_duitsland)
                        , 0, R.drawable.background_info);
            } else if (invalidLocationBelgieCount != 0 && invalidLocationGermanyCount == 0) {
                formulierResultaat.setKmhoktype(KmhokTypeEnum.GHBE.getNaam());
                Toaster.showColoredToast(getActivity(), 1, 1,
                        getActivity().getResources().getString(R.string.wrn_hok_gedeeltelijk_in_belgie)
                        , 0, R.drawable.background_info);
            } else if (invalidLocationBelgieCount == 0 && invalidLocationGermanyCount != 0) {
                formulierResultaat.setKmhoktype(KmhokTypeEnum.GHDU.getNaam());
                Toaster.showColoredToast(getActivity(), 1, 1,
                        getActivity().getResources().getString(R.string.wrn_hok_gedeeltelijk_in_duitsland)
                        , 0, R.drawable.background_info);
            }
            return NLHOK;
        } else {
            formulierResultaat.setKmhoktype(KmhokTypeEnum.NORM.getNaam());
            return NLHOK;
        }
    }

    /**
     * Converts the square's lower-left kilometre numbers to metres and takes its four corners;
     * example: kmhokx 155 and kmhoky 463 give corners from (155000, 463000) to (156000, 464000),
     * each converted to latitude and longitude. The LinkedHashMap keeps corner order and its keys
     * are only labels. A corner counts only when its first geocoder result has a locality and
     * country code NL, DE or BE.
     */
    private int validateByGeocoder(Activity context, Formulier formulierResultaat, Geocoder geocoder) {
        Map<String,Location> cornerPoints = new LinkedHashMap<>();
        List<Address> addresses = null;
        int addressValidLocationCount = 0;
        int addressInvalidLocationCountBelgie = 0;
        int addressInvalidLocationCountDuitsland = 0;
        int x = formulierResultaat.getKmhokx() * 1000;
        int y = formulierResultaat.getKmhoky() * 1000;
        final int hoklength = 1000; // this is about 1 KM hok...
        cornerPoints.put("bottomleft", LocationUtil.convertDutchGridtoWSG84(x, y));
        cornerPoints.put("bottomright", LocationUtil.convertDutchGridtoWSG84(x + hoklength, y));
        cornerPoints.put("topright", LocationUtil.convertDutchGridtoWSG84(x + hoklength, y + hoklength));
        cornerPoints.put("topleft", LocationUtil.convertDutchGridtoWSG84(x, y + hoklength));
        for (Map.Entry<String, Location> entry : cornerPoints.entrySet()) {
            Location coordinaat = entry.getValue();
            try {
                // A blocking lookup per corner, so the whole check makes four calls on the calling
                // thread.
                addresses = geocoder.getFromLocation(coordinaat.getLatitude(), coordinaat.getLongitude(), 1); /* at most one result */
                if (addresses != null && addresses.size() != 0) {
                    Address address = addresses.get(0);
                    if (StringUtils.equals(address.getCountryCode(), "NL") && address.getLocality() != null) {
                        addressValidLocationCount++;
                    } else if (StringUtils.equals(address.getCountryCode(), "DE") && address.getLocality() != null) {
                        addressInvalidLocationCountDuitsland++;
                    } else if (StringUtils.equals(address.getCountryCode(), "BE") && address.getLocality() != null) {
                        addressInvalidLocationCountBelgie++;
                    }
                }
            } catch (IOException ioException) {
                // A failed lookup is only logged, so that corner adds to no count and the loop
                // moves on to the next corner.
                ioException.printStackTrace();
            }
        }
        return validateCornerResults(context, formulierResultaat, addressValidLocationCount, addressInvalidLocationCountBelgie, addressInvalidLocationCountDuitsland, "geocoder");
    }

    /**
     * Same corners as validateByGeocoder, but the country is found by searching the first address
     * line for the Dutch or English country name, e.g. 'Nederland' or 'Netherlands' counts as
     * Dutch. Passing 'google' makes a count with no Dutch and too few foreign corners read as a
     * sea square instead of unknown.
     */
    private int validateByGoogleLocationService(Activity context, Formulier formulierResultaat) {
        Map<String,Location> cornerPoints = new LinkedHashMap<>();
        List<android.location.Address> addresses;
        int addressValidLocationCount = 0;
        int addressInvalidLocationCountBelgie = 0;
        int addressInvalidLocationCountDuitsland = 0;
        int x = formulierResultaat.getKmhokx() * 1000;
        int y = formulierResultaat.getKmhoky() * 1000;
        final int hoklength = 1000; // this is about 1 KM hok...
        cornerPoints.put("bottomleft", LocationUtil.convertDutchGridtoWSG84(x, y));
        cornerPoints.put("bottomright", LocationUtil.convertDutchGridtoWSG84(x + hoklength, y));
        cornerPoints.put("topright", LocationUtil.convertDutchGridtoWSG84(x + hoklength, y + hoklength));
        cornerPoints.put("topleft", LocationUtil.convertDutchGridtoWSG84(x, y + hoklength));
        for (Map.Entry<String, Location> entry : cornerPoints.entrySet()) {
            Location coordinaat = entry.getValue();
            try {
                addresses = GoogleLocationUtil.getStringFromLocation(coordinaat.getLatitude(), coordinaat.getLongitude());
                if (addresses.size() != 0) {
                    android.location.Address address = addresses.get(0);
                    String addressString = address.getAddressLine(0);
                    if (StringUtils.contains(addressString, "Nederland") || StringUtils.contains(addressString, "Netherlands")) {
                        addressValidLocationCount++;
                    } else if (StringUtils.contains(addressString, "Duitsland") || StringUtils.contains(addressString, "Germany")) {
                        addressInvalidLocationCountDuitsland++;
                    } else if (StringUtils.contains(addressString, "België") || StringUtils.contains(addressString, "Belgium")) {
                        addressInvalidLocationCountBelgie++;
                    }
                }
            } catch (ClientProtocolException clientProtocolException) {
                clientProtocolException.printStackTrace();
            } catch (IOException ioException) {
                ioException.printStackTrace();
            } catch (JSONException jsonException) {
                jsonException.printStackTrace();
            }
        }
        return validateCornerResults(context, formulierResultaat, addressValidLocationCount, addressInvalidLocationCountBelgie, addressInvalidLocationCountDuitsland, "google");
    }

    /**
     * Tries the platform Geocoder first and the Google lookup only when the geocoder is absent or
     * gave no verdict. Returns false only when every lookup that ran ended in ONBEKENDHOK;
     * GEENNLHOK and NLHOK both return true, after validateCornerResults has shown any warning and
     * set the km-square type.
     */
    private boolean controleerGeldigheidKmHok(Activity context, Formulier formulierResultaat) {
        int checkGeocoderResult = ONBEKENDHOK;
        int checkGoogleLocationServiceResult = ONBEKENDHOK;
        if (Geocoder.isPresent()) {
            Geocoder geocoder = new Geocoder(context, Locale.getDefault());
            checkGeocoderResult = validateByGeocoder(context, formulierResultaat, geocoder);
            if (checkGeocoderResult == ONBEKENDHOK) {
                // geen uitsluitsel van de geocoder: Google Location Service proberen
                checkGoogleLocationServiceResult = validateByGoogleLocationService(context, formulierResultaat);
            }
        } else {
            checkGoogleLocationServiceResult = validateByGoogleLocationService(context, formulierResultaat);
        }
        return checkGeocoderResult == ONBEKENDHOK && checkGoogleLocationServiceResult == ONBEKENDHOK ? false: true;
    }

    /**
     * Builds a short place text for a location: from up to three geocoder results it takes the
     * first sub-admin area and the first locality found, which may come from different results.
     * Example: sub-admin A with locality B gives 'A, B', while equal values give just 'A'. An
     * answer with neither still counts as success and returns an empty string.
     */
    public String ophalenGeocoderAdres(Activity context, Location coordinaat) {
        StringBuilder adres = new StringBuilder();
        Geocoder geocoder;
        boolean geocoderResultaat = false;
        if (Geocoder.isPresent()) {
            geocoder = new Geocoder(context, Locale.getDefault());
            try {
                List<Address> addresses = geocoder.getFromLocation(coordinaat.getLatitude(), coordinaat.getLongitude(), 3);
                if (addresses == null) {
                    addresses = new ArrayList<>();
                }
                String loc = null;
                String subadmin = null;
                for (Address address : addresses) {
                    if (address.getSubAdminArea() != null && subadmin == null) {
                        subadmin = address.getSubAdminArea();
                    }
                    if (address.getLocality() != null && loc == null) {
                        loc = address.getLocality();
                    }
                    if (subadmin != null && loc != null) {
                        break;
                    }
                }
                if (subadmin != null) {
                    adres.append(subadmin);
                    if (loc != null && !StringUtils.equals(subadmin, loc)) {
                        adres.append(", ");
                        adres.append(loc);
                    }
                } else if (loc != null) {
                    adres.append(loc);
                } else {
                    adres.append("");
                }
                geocoderResultaat = true;
            } catch (IOException ioException) {
                ioException.printStackTrace();
            }
        }
        // alleen terugvallen op Google als de geocoder ontbreekt of faalde
        if (!geocoderResultaat) {
            // A fresh builder drops any partial text; if the Google lookup also fails, the empty
            // string is returned.
            try {
                adres = new StringBuilder();
                adres.append(GoogleLocationUtil.getAdressStringFromGoogleLocationProvider(coordinaat.getLatitude(), coordinaat.getLongitude()));
            } catch (ClientProtocolException clientProtocolException) {
                clientProtocolException.printStackTrace();
            } catch (IOException ioException) {
                ioException.printStackTrace();
            } catch (JSONException jsonException) {
                jsonException.printStackTrace();
            }
        }
        return adres.toString();
    }

    /**
     * Reads only the focused coordinate, area or participant field and applies its text to the
     * Formulier or its styling. The area and participant fields fall back to default style when
     * unfocused unless their error flag is set.
     */
    public void doTextChangeWatch(CharSequence s, Formulier formulierResultaat) {
        if (getXcoordinaatEditText().hasFocus()) {
            String newDataAsString = getXcoordinaatEditText().getText().toString().trim();
            if (newDataAsString.length() > 0) {
                int newData = Integer.parseInt(newDataAsString);
                // Only a full three-digit entry is range-checked against the AppConstants X
                // bounds; out of range stores 0 so isVolledigIngevuldFormulier treats it as
                // missing. One or two digits are stored as typed, e.g. '15' stores 15.
                if (newDataAsString.length() == 3) {
                    if (newData >= AppConstants.RD_KMHOK_MINX && newData <= AppConstants.RD_KMHOK_MAXX) {
                        formulierResultaat.setKmhokx(newData);
                        setTextViewStatus(StatusEnum.SELECTED, getXcoordinaatEditText());
                    } else {
                        formulierResultaat.setKmhokx(0);
                        setTextViewStatus(StatusEnum.ERROR, getXcoordinaatEditText());
                    }
                } else {
                    formulierResultaat.setKmhokx(newData);
                    setTextViewStatus(StatusEnum.SELECTED, getXcoordinaatEditText());
                }
            } else {
                // Clearing the field stores 0 and restores the normal hint, replacing the red
                // 'required' hint that validation may have set.
                formulierResultaat.setKmhokx(0);
                setTextViewStatus(StatusEnum.SELECTED, getXcoordinaatEditText());
                getXcoordinaatEditText().setHint(R.string.formulierdetail_xcoordinaat_hint);
            }
        }
        // Same rules as for X, using the AppConstants Y bounds.
        if (getYcoordinaatEditText().hasFocus()) {
            String newDataAsString = getYcoordinaatEditText().getText().toString().trim();
            if (newDataAsString.length() > 0) {
                int newData = Integer.parseInt(newDataAsString);
                if (newDataAsString.length() == 3) {
                    if (newData >= AppConstants.RD_KMHOK_MINY && newData <= AppConstants.RD_KMHOK_MAXY) {
                        formulierResultaat.setKmhoky(newData);
                        setTextViewStatus(StatusEnum.SELECTED, getYcoordinaatEditText());
                    } else {
                        formulierResultaat.setKmhoky(0);
                        setTextViewStatus(StatusEnum.ERROR, getYcoordinaatEditText());
                    }
                } else {
                    formulierResultaat.setKmhoky(newData);
                    setTextViewStatus(StatusEnum.SELECTED, getYcoordinaatEditText());
                }
            } else {
                formulierResultaat.setKmhoky(0);
                setTextViewStatus(StatusEnum.SELECTED, getYcoordinaatEditText());
                getYcoordinaatEditText().setHint(R.string.formulierdetail_ycoordinaat_hint);
            }
        }
        // An empty area name is stored as an empty string, not null, and the field keeps the
        // selected look while it has focus.
        if (getGebiedEditText().hasFocus()) {
            String newDataAsString = getGebiedEditText().getText().toString().trim();
            if (newDataAsString.length() == 0) {
                formulierResultaat.setGebiedsnaam("");
                getGebiedEditText().setHint(R.string.formulierdetail_gebied_hint);
            } else {
                formulierResultaat.setGebiedsnaam(newDataAsString);
            }
            setTextViewStatus(StatusEnum.SELECTED, getGebiedEditText());
        } else {
            if (gebiedEditTextErrorStatus == false) {
                setTextViewStatus(StatusEnum.DEFAULT, getGebiedEditText());
            }
        }

        if (getAantaldeelnemersEditText().hasFocus()) {
            String newDataAsString = getAantaldeelnemersEditText().getText().toString().trim();
            if (newDataAsString.length() > 0) {
                // Zero gets the error look while typing, but nothing is written to the Formulier
                // here; the count is only stored by valideerAantalDeelnemers.
                int newData = Integer.parseInt(newDataAsString);
                if (newData == 0) {
                    setTextViewStatus(StatusEnum.ERROR, getAantaldeelnemersEditText());
                } else {
                    setTextViewStatus(StatusEnum.SELECTED, getAantaldeelnemersEditText());
                }
            } else {
                if (newDataAsString.length() == 0) {
                    setTextViewStatus(StatusEnum.SELECTED, getAantaldeelnemersEditText());
                    getAantaldeelnemersEditText().setHint(R.string.formulierdetail_aantaldeelnemers_hint);
                }
            }
        } else {
            if (aantaldeelnemersEditTextErrorStatus == false) {
                setTextViewStatus(StatusEnum.DEFAULT, getAantaldeelnemersEditText());
            }
        }
    }

    private String getGeldigVanafDatum() {
        return geldigVanafDatum;
    }

    private void setGeldigVanafDatum(String geldigVanafDatum) {
        this.geldigVanafDatum = geldigVanafDatum;
    }

    /**
     * Start-date picker, attached only for new forms; the picked date is kept in geldigVanafDatum
     * and shown with a bracketed note from DatumEnTijdUtils.
     */
    private class StartdatumOnClickListener implements View.OnClickListener {
        /**
         * Date last opened or picked; month is kept 1-based here.
         */
        private int year = 0;
        private int month = 0;
        private int date = 0;
        private DatePickerDialog.OnDateSetListener myDateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker picker, int gekozenJaar, int gekozenMaand, int gekozenDag) {
                year = gekozenJaar;
                // DatePickerDialog months run 0 to 11 while LocalDate expects 1 to 12, so a picked
                // March arrives as 2 and becomes 3.
                month = gekozenMaand + 1;
                date = gekozenDag;
                LocalDate startdatumObjectVersie = new LocalDate(year, month, date);
                setGeldigVanafDatum(DatumEnTijdUtils.getLocalDateAsString(startdatumObjectVersie));
                String startdatum = DatumEnTijdUtils.getLocalDateAsString(startdatumObjectVersie);
                String startdatumAlsPrettyForm2 = DatumEnTijdUtils.getDiffDayAsNiceDateNotation(startdatumObjectVersie);
                getGeldigVanafDatumTextView().setText(startdatum + " (" + startdatumAlsPrettyForm2 + ")");
            }
        };

        @Override
        public void onClick(View clickedView) {
            // Reads today's year, month and day from a yyyy-MM-dd string by fixed positions, so
            // the dialog always opens on today rather than on an earlier pick; month is shifted
            // back to 0-based for the dialog.
            String ds = (new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())).format(new Date());
            year = Integer.parseInt(ds.substring(0, 4));
            month = Integer.parseInt(ds.substring(5, 7));
            date = Integer.parseInt(ds.substring(8, 10));
            final DatePickerDialog dialog = new DatePickerDialog(new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar), this.myDateListener, year, month - 1, date);
            dialog.setTitle(getActivity().getResources().getString(R.string.formulierdetail_geldigvanaf_label));
            dialog.show();
        }
    }
}
