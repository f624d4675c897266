/*
 * Sets up the observation-entry form for the PLANTEN group and keeps its abundance field
 * consistent. The constructor first picks the plants edit text and spinner, then attaches focus,
 * text, button and spinner listeners that all act on the shared abundantieEditText, so that field
 * must be assigned before them. Text that is typed or picked from the spinner is cut down to a
 * number or a single code letter. The label then shows its description, and the observation is
 * marked as changed when the text differs from the stored value. On save the text is stored in
 * aantal as "identity|input", and the hidden organism and substrate fields get "nvt".
 */
package nl.albelor.floron.nova.ui.fragments.waarneming.handlers;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import nl.albelor.floron.nova.model.common.OorsprongEnum;
import nl.albelor.floron.nova.model.common.SoortAandachtTypeEnum;
import nl.albelor.floron.nova.model.common.SoortgroepEnum;
import nl.albelor.floron.nova.model.common.StadiumEnum;
import nl.albelor.floron.nova.model.common.plants.AbundantieCodePlanten;
import nl.albelor.floron.nova.ui.fragments.waarneming.InvoerWaarnemingFragment;

import org.apache.commons.lang3.StringUtils;

import java.math.BigInteger;

/**
 * Handler voor soortgroep PLANTEN ( Plant of Bomensoort)
 *
 * Abundantie wordt ingevoerd via een EditText-veld (1) met de abundantiecode, of een aantal volgens hetgeen <br>
 *     in het veld getypt wordt. Blijft zichtbaar voor de invoerder <br>
 *  Het label van dit veld laat de abundantie-waarde zien tbv de gebruiker. (2)<br>
 *  Om een abundantie-waarde in het abundantie-veld te typen wordt gebruik gemaakt het promt-veld ( Edittext 1)  (3) <br>
 *  De (alfa)lijst met abundantie-codes wordt bereikt via een Spinner (spinner). (4)<br>
 *  Via de pijl-knoppen kan een abundantie-waarde met 1 verlaagd/verhoogd worden. (5)<br>
 *
 */

public class PlantenDetailveldenHandler extends WaarnemingDetailveldenHandler {
    /**
     * Set by the arrow buttons and read on the next focus change, so that a change caused by a
     * button press refills an empty field instead of clearing a "1" the way a tap on the field
     * would; the focus listener resets it.
     */
    private boolean plusminAbundantiebuttonClicked=false;
    /**
     * Per instance, so the last text seen is not shared with other instances of this handler; it
     * starts as "leeg" so the first real text never matches it.
     */
    private String previousTextET = "leeg";
    /**
     * Code letters the text watcher looks for when text is longer than one character and not all
     * digits; it matches them against the upper-cased text.
     */
    private String[] geldigeAbundanties = {"A","B","C", "D", "E", "F", "G"};
    /**
     * True until the first spinner selection event, which the spinner listener uses up without
     * touching the edit text.
     */
    private boolean firstpassSpinner=true;

    /**
     * The listeners register on abundantieEditText, which setAbundantieEditTextAndSpinner assigns,
     * so that call has to come first.
     */
    public PlantenDetailveldenHandler(final InvoerWaarnemingFragment fragment, final View view) {
        super(fragment,view);
        setSoortgroepId(SoortgroepEnum.PLANTEN.getSoortgroepid());
        setAbundantieEditTextAndSpinner(view);
        setAbundantieEditTextOnFocusChangeListener();
        addAbundantieEditTextTextChangedListener();
        addOnClickListenerAbundantieWijziging();
        addAbundantieSpinnerOnItemSelectedListener();
        setVisibilityStadiumVeld(view);
        setVisibilityOrganismeVeld(view);
        setVisibilityOorsprongVeld(view);
        setVisibilitySubstraatVeld(view);
    }

    /**
     * Hides the edit texts of the other groups, points the shared abundantieEditText at the plants
     * field and fills the spinner with the plants abundance codes.
     */
    @Override
    public void setAbundantieEditTextAndSpinner(final View view) {
        abundantieEditTextMossen.setVisibility(View.GONE);
        abundantieEditTextPaddenstoelen.setVisibility(View.GONE);
        abundantieEditTextAnemoon.setVisibility(View.GONE);
        abundantieEditTextPlanten.setVisibility(View.VISIBLE);
        abundantieEditText=abundantieEditTextPlanten;
        abundantieSpinnerAdapter = new ArrayAdapter<>(getFragment().getMyActivity(), android.R.layout.simple_spinner_item,
                AbundantieCodePlanten.getSpinnerItems());
        abundantieSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        abundantieSpinner.setAdapter(abundantieSpinnerAdapter);
    }

    @Override
    public void setVisibilityOrganismeVeld(final View view) {
        organismeLabel.setVisibility(View.GONE);
        organismeSpinner.setVisibility(View.GONE);
    }

    /**
     * Stadium choices come from StadiumEnum for the code "V"; the oorsprong adapter below uses the
     * same code.
     */
    @Override
    public ArrayAdapter<String> getStadiumSpinnerAdapter() {
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(getFragment().getMyActivity(), android.R.layout.simple_spinner_item,
                StadiumEnum.getSpinnerItems("V"));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    @Override
    public ArrayAdapter<String> getOorsprongSpinnerAdapter() {
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(getFragment().getMyActivity(), android.R.layout.simple_spinner_item,
                OorsprongEnum.getSpinnerItems("V"));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    @Override
    public void setVisibilityStadiumVeld(final View view) {
        stadiumLabel.setVisibility(View.VISIBLE);
        stadiumSpinner.setVisibility(View.VISIBLE);
    }

    @Override
    public void setVisibilityOorsprongVeld(final View view) {
        oorsprongLabel.setVisibility(View.VISIBLE);
        oorsprongSpinner.setVisibility(View.VISIBLE);
    }

    @Override
    public void setVisibilitySubstraatVeld(final View view) {
        substraatLabel.setVisibility(View.GONE);
        substraatSpinner.setVisibility(View.GONE);
    }

    /**
     * The text is trimmed and passed through getAbundantieString, so an entry of " 05 " is stored
     * as the code identity, "|" and "5"; organism and substrate are hidden for plants and get
     * "nvt".
     */
    @Override
    public void setWaarnemingDetailgegevensVoorSoortgroep() {
        final String abundantieString = getAbundantieString(StringUtils.trim(abundantieEditText.getText().toString()));
        getFragment().getHuidigewaarneming().setAantal(abundantieString);
        getFragment().getHuidigewaarneming().setOrganisme("nvt");
        getFragment().getHuidigewaarneming().setSubstraat("nvt");
    }

    /**
     * Copies the edit-text form of the chosen spinner item into the field, moves the cursor to the
     * end and drops focus; if the field had focus, the focus listener then turns an empty field
     * into "1". The keyboard is shown again for a visible fragment in fast-entry mode, or whenever
     * the keyboard-up preference is set.
     */
    @Override
    public void manageEditTextAfterSpinnerSelection() {
        abundantieEditText.setText(AbundantieCodePlanten.getEditTextItemFromSpinnerItem(abundantieSpinner.getSelectedItem().toString()));
        getAbundantieEditText().setSelection(getAbundantieEditText().getText().length());
        getAbundantieEditText().clearFocus();
        if ((getFragment().isVisible() && getFragment().getWaarnemingPrefs().isSnelleInvoerModusPref() )
                ||getFragment().getWaarnemingPrefs().isKeyboardUpPref()){
            getFragment().showKeyboardHandler();
        }
    }

    @Override
    public void addAbundantieSpinnerOnItemSelectedListener() {
        getAbundantieSpinner().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The first selection event comes from attaching the adapter, not from the user,
                // so it is skipped to keep the edit text unchanged, visible or not. Later events
                // that arrive while the fragment is not visible to the user are ignored.
                if (firstpassSpinner){
                    firstpassSpinner=false;
                }
                else if (getFragment().isVisibleToUser()) {
                    manageEditTextAfterSpinnerSelection();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // When the fragment is visible and nothing is selected, the field falls back to
                // the short text of VONDERGRENS.
                if (!getFragment().isVisibleToUser()) return;
                /* vondergrens=> v */
                abundantieEditText.setText(AbundantieCodePlanten.VONDERGRENS.getBeschrijvingKort());
            }
        });
    }

    @Override
    public void addAbundantieEditTextTextChangedListener() {
        getAbundantieEditText().addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (!getFragment().isVisibleToUser()) return;

                String tekst = s.toString();

                // hier komen we in een loop als er een replace plaatsvindt op de edit text
                if (tekst.equals(previousTextET)) return;
                // The text is stored before any setText below, so when a replacement echoes the
                // same text, the check above returns early.
                previousTextET = tekst;

                // check op een alfanumerieke abundantie-code met aantal nabij de abundantie-code
                if (tekst.length() > 1 && !StringUtils.isNumeric(tekst)) {
                    // A longer non-numeric entry is cut to one character: if it starts with a code
                    // letter, the last character is kept, so "AB" becomes "B"; otherwise the first
                    // code letter found is kept in its typed case, so "x2c" becomes "c"; with no
                    // code letter it becomes "1".
                    int counter;

                    if (!StringUtils.startsWithAny(StringUtils.upperCase(tekst), geldigeAbundanties)) {
                        counter = StringUtils.indexOfAny(StringUtils.upperCase(tekst), geldigeAbundanties);
                    } else {
                        counter = tekst.length()-1;
                    }
                    if (counter != -1) {
                        tekst = StringUtils.substring(tekst,counter,counter + 1);
                    }
                    else {
                        tekst="1";
                    }
                    // This setText fires the watcher again with the shortened text, which gets
                    // past the duplicate check because it differs from the longer text stored
                    // above; this call then goes on with the same shortened tekst.
                    getAbundantieEditText().setText(tekst);
                    getAbundantieEditText().setSelection(getAbundantieEditText().getText().length());
                }

                // A code gives "Aantal (" plus its long description with every "(" turned into
                // ":", or plain "Aantal" when the description is empty. "0" gives "Aantal
                // (0-wrn)", and any other number or empty text gives "Aantal".
                if (!StringUtils.isNumeric(tekst) && !StringUtils.isEmpty(tekst)){
                    String omschrijving=AbundantieCodePlanten.getLangeBeschrijvingVanEdittextItem(tekst);
                    omschrijving=omschrijving.replace("(",":");
                    if (omschrijving.equals("")){
                        getAbundantieLabel().setText("Aantal");}
                    else
                    {
                        getAbundantieLabel().setText("Aantal (" + omschrijving );}
                } else {
                    if (tekst.equals("0")) {
                        getAbundantieLabel().setText("Aantal (0-wrn)");
                    } else {
                        getAbundantieLabel().setText("Aantal");
                    }
                }
                // Only the part after "|" of the stored aantal is compared, so a stored value
                // ending in "|5" against text "5" is not a change; a stored value without "|"
                // compares as empty.
                if (!StringUtils.equals(StringUtils.substringAfter(getFragment().getHuidigewaarneming().getAantal(),"|"), tekst)) {
                    getFragment().setWijzigingsActieUitgevoerd(true);
                }
                abundantieInfoButton(tekst);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }


    /**
     * Both arrows set the flag before changing the value, because wijzigAbundantie requests focus
     * and the focus listener must know the change came from a button.
     */
    @Override
    public void addOnClickListenerAbundantieWijziging() {
        verlagingAbundantieButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                plusminAbundantiebuttonClicked =true;
                wijzigAbundantie(-1);
            }
        });

        verhogingAbundantieButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                plusminAbundantiebuttonClicked =true;
                wijzigAbundantie(+1);
            }
        });
    }


    /**
     * When the user moves focus into the field, a lone "1" is cleared so a new number can be
     * typed; when focus leaves, an empty field is refilled with "1". After an arrow press only the
     * refill applies, and the flag is cleared.
     */
    @Override
    public void setAbundantieEditTextOnFocusChangeListener() {
        abundantieEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String tekst = abundantieEditText.getText().toString();
                if (!plusminAbundantiebuttonClicked) {
                    if (hasFocus){
                        if (StringUtils.equals(tekst,"1")) {
                            abundantieEditText.setText("");
                        }
                    }
                    else {
                        if (StringUtils.equals(tekst,"") ) {
                            abundantieEditText.setText("1");
                        }
                    }
                }
                else {
                    if (StringUtils.equals(tekst,"") ) {
                        abundantieEditText.setText("1");
                    }
                    plusminAbundantiebuttonClicked=false;
                }
            }
        });
    }
    /**
     * Up adds one to a number; for a code it steps to getPreviousAbundantieCode, or to "1" when
     * that code has index 0. Down subtracts one, turns "1" into the short text of VA, and for a
     * code steps to getNextAbundantieCode, keeping the text when that code has index 0. For
     * example, "7" gives "8" up and "6" down.
     */
    @Override
    public void wijzigAbundantie (final int richting){
        String tekst = getAbundantieEditText().getText().toString();
        if (richting==+1){
            if (StringUtils.isNumeric(tekst)) {
                // BigInteger takes digit strings of any length that StringUtils.isNumeric accepts.
                tekst = new BigInteger(tekst).add(BigInteger.ONE).toString();
            } else {
                AbundantieCodePlanten code = AbundantieCodePlanten.getPreviousAbundantieCode(tekst);
                if (code.getIndex() != 0) {
                    tekst = code.getBeschrijvingKort();
                } else {
                    tekst = "1";
                }
            }
        } else {
            if (!StringUtils.isNumeric(tekst)) {
                AbundantieCodePlanten code = AbundantieCodePlanten.getNextAbundantieCode(tekst);
                if (code.getIndex() != 0) {
                    tekst = code.getBeschrijvingKort();
                }
            } else if (StringUtils.isNumeric(tekst)) {
                if (StringUtils.equals(tekst,"1") ) {
                    tekst = AbundantieCodePlanten.VA.getBeschrijvingKort();
                } else {
                    tekst = new BigInteger(tekst).subtract(BigInteger.ONE).toString();
                }
            } else {
                tekst = "1";
            }
        }
        abundantieEditText.setText(tekst);
        // If the field did not have focus, this triggers the focus listener, which refills rather
        // than clears because the button set the flag.
        abundantieEditText.requestFocus();
        abundantieEditText.setSelection(abundantieEditText.getText().length());
        abundantieInfoButton(tekst);
    }

    /**
     * Geef bijb item-string voor huidige-waarneming-opslag tbv plusmin/spinner-invoer
     * @param waarde abundantie waarde als string zodra een knop is aangeraakt
     * @return abundantiecode|abudantie-opgave
     */

    @Override
    public String getAbundantieString (String waarde) {
        // strip de eventueel voorloopnullen weg
        String invoer = StringUtils.stripStart(waarde,"0");
        // Leading zeros are stripped, so "007" gives "7". If nothing is left, all-zero input such
        // as "00" becomes "0" and blank input becomes "1".
        if (StringUtils.isBlank(invoer)) {invoer = StringUtils.isBlank(waarde) ? "1" : "0";}
        // haal de code erbij
        AbundantieCodePlanten code = AbundantieCodePlanten.getAbundantieCodeByEditText(invoer);
        // maak het samenvoeg-item
        return code.getIdentity()+"|" + invoer;
    }

    /**
     * For observations whose aandachttype is DETAILSOORT or ABUNDANTIESOORT, the info button is
     * shown for the text "1" and hidden for any other text; for other types its visibility is left
     * as it is.
     */
    private void abundantieInfoButton (String aantal){
        if ((getFragment().getHuidigewaarneming().getAandachttype() == SoortAandachtTypeEnum.DETAILSOORT.getCode())
                || (getFragment().getHuidigewaarneming().getAandachttype()== SoortAandachtTypeEnum.ABUNDANTIESOORT.getCode()))
        if (aantal.equals("1"))
            {
                getFragment().getInfoButton().setVisibility(View.VISIBLE);
            } else {
                getFragment().getInfoButton().setVisibility(View.INVISIBLE);
            }
    }
}
