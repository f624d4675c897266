/*
 * Sets up the observation-entry form for the WEEKDIEREN group, using the abundantieEditTextAnemoon
 * field and the mollusc abundance codes. The constructor loads the list of valid edit-text codes
 * before it attaches the listeners that read it. Typed text is labelled with its code description
 * and marked as a change when it differs from the stored value. Focus loss and arrow presses
 * correct the field to a number or a known code, with "1" as the default. On save the text is
 * stored in aantal as "identity|input", or as plain "1" for an unknown code, and organism and
 * substrate get "nvt".
 */
package nl.albelor.floron.nova.ui.fragments.waarneming.handlers;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import nl.albelor.floron.nova.model.common.OorsprongEnum;
import nl.albelor.floron.nova.model.common.SoortgroepEnum;
import nl.albelor.floron.nova.model.common.StadiumEnum;
import nl.albelor.floron.nova.model.common.molluscs.AbundantieCodeWeekdieren;
import nl.albelor.floron.nova.ui.fragments.waarneming.InvoerWaarnemingFragment;

import org.apache.commons.lang3.StringUtils;

import java.math.BigInteger;

/**
 * Handler voor soortgroep WEEKDIEREN ( Weekdierensoort)
 *
 * Abundantie wordt ingevoerd via een EditText-veld (1)  met de abundantiecode, of een aantal volgens hetgeen <br>
 *     in het veld getypt wordt. Blijft zichtbaar voor de invoerder <br>
 *  Het label van dit veld laat de abundantie-waarde zien tbv de gebruiker. (2)<br>
 *  Om abundantie-waarde in het abundantie-veld te typen wordt gebruik gemaakt het promt-veld  (3)<br>
 *  De (alfa)lijst met abundantie-codes wordt bereikt via een Spinner (4)<br>
 *  Via de pijl-knoppen kan een abundantie-waarde met 1 verlaagd/verhoogd worden. (5)<br>
 *
 */

public class WeekdierenDetailveldenHandler extends WaarnemingDetailveldenHandler {

    /**
     * Set by the arrow buttons, so the next focus change only corrects the field instead of
     * clearing a code; the focus listener resets it.
     */
    private boolean plusminAbundantiebuttonClicked=false;
    /**
     * The last text seen by this handler instance; the "leeg" start value keeps the first real
     * text from being skipped.
     */
    private String previousTextET = "leeg";
    /**
     * Edit-text forms of the mollusc codes. The focus listener empties a focused field that holds
     * one of them, and finalCorrectionEditText keeps only these or numbers.
     */
    private String[] geldigeAbundanties;
    private boolean firstpassSpinner=true;

    /**
     * setGeldigeAbundanties runs before the focus listener is attached, because that listener
     * loops over the array.
     */
    public WeekdierenDetailveldenHandler(final InvoerWaarnemingFragment fragment, final View view) {
        super(fragment,view);
        setSoortgroepId(SoortgroepEnum.WEEKDIEREN.getSoortgroepid());
        setGeldigeAbundanties(AbundantieCodeWeekdieren.getEditTextItems());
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
     * Shows only abundantieEditTextAnemoon, points the shared abundantieEditText at it and fills
     * the spinner with the mollusc codes.
     */
    @Override
    public void setAbundantieEditTextAndSpinner(final View view) {
        abundantieEditTextMossen.setVisibility(View.GONE);
        abundantieEditTextPaddenstoelen.setVisibility(View.GONE);
        abundantieEditTextPlanten.setVisibility(View.GONE);
        abundantieEditTextAnemoon.setVisibility(View.VISIBLE);
        abundantieEditText=abundantieEditTextAnemoon;
        abundantieSpinnerAdapter = new ArrayAdapter<>(getFragment().getMyActivity(), android.R.layout.simple_spinner_item, AbundantieCodeWeekdieren.getSpinnerItems());
        abundantieSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        abundantieSpinner.setAdapter(abundantieSpinnerAdapter);
    }

    @Override
    public void setVisibilityOrganismeVeld(final View view) {
        organismeLabel.setVisibility(View.GONE);
        organismeSpinner.setVisibility(View.GONE);
    }

    /**
     * Stadium and oorsprong choices both come from their enums for the code "S".
     */
    @Override
    public ArrayAdapter<String> getStadiumSpinnerAdapter() {
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(getFragment().getMyActivity(), android.R.layout.simple_spinner_item,
                StadiumEnum.getSpinnerItems("S"));
        adapter.setDropDownViewResource((android.R.layout.simple_spinner_dropdown_item));
        return adapter;
    }

    @Override
    public ArrayAdapter<String> getOorsprongSpinnerAdapter() {
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(getFragment().getMyActivity(), android.R.layout.simple_spinner_item,
                OorsprongEnum.getSpinnerItems("S"));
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
     * The text is passed untrimmed; for an unknown code, getAbundantieString also rewrites the
     * field to "1".
     */
    @Override
    public void setWaarnemingDetailgegevensVoorSoortgroep(){
        final String specifiekAantal = getAbundantieString(abundantieEditText.getText().toString());
        getFragment().getHuidigewaarneming().setAantal(specifiekAantal);
        getFragment().getHuidigewaarneming().setOrganisme("nvt");
        getFragment().getHuidigewaarneming().setSubstraat("nvt");
    }

    /**
     * Copies the mapped spinner item into the field, moves the cursor to the end and drops focus,
     * which runs finalCorrectionEditText if the field had focus. The keyboard is shown for a
     * visible fragment in fast-entry mode, or whenever the keyboard-up preference is set.
     */
    @Override
    public void manageEditTextAfterSpinnerSelection() {
        abundantieEditText.setText(AbundantieCodeWeekdieren.getEditTextItemFromSpinnerItem(abundantieSpinner.getSelectedItem().toString()));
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
                // The first event comes from attaching the adapter and is skipped; every later
                // selection is copied into the field, with no check on whether the fragment is
                // visible.
                if (firstpassSpinner){
                    firstpassSpinner=false;
                }
                else {
                    manageEditTextAfterSpinnerSelection();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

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
                previousTextET = tekst;
                // SONDERGRENS and SAANWEZIG give plain "Aantal"; every other code gives its label
                // text in parentheses.
                AbundantieCodeWeekdieren code = AbundantieCodeWeekdieren.getAbundantieCodeFromEditTextItem(tekst);

                if ( code.equals(AbundantieCodeWeekdieren.SONDERGRENS) ||
                        (code.equals(AbundantieCodeWeekdieren.SAANWEZIG))) {
                    getAbundantieLabel().setText("Aantal");
                } else {
                    getAbundantieLabel().setText("Aantal  (" + code.getBeschrijvingLabel() + ")");
                }

                // Empty text never marks the observation as changed. The comparison here uses the
                // stored aantal, which has the form "identity|input", and matches the part
                // after "|".
                final String opgeslagenAantal = getFragment().getHuidigewaarneming().getAantal();
                if ((!tekst.isEmpty()) && !StringUtils.equals(opgeslagenAantal, tekst) && !StringUtils.endsWith(opgeslagenAantal, "|" + tekst)) {
                    getFragment().setWijzigingsActieUitgevoerd(true);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }


    @Override
    public void setAbundantieEditTextOnFocusChangeListener() {
        abundantieEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // When the user moves focus into the field, a field holding any valid code is
                // emptied for new input. When focus leaves, or on the first focus change after an
                // arrow press, finalCorrectionEditText settles the value, and after an arrow press
                // the flag is then reset.
                String tekst = getAbundantieEditText().getText().toString();
                if (!plusminAbundantiebuttonClicked) {
                    if (hasFocus){
                        for (String abundantie : geldigeAbundanties) {
                            if (StringUtils.equals(tekst,abundantie) ) {
                                        getAbundantieEditText().setText("");
                            }
                        }
                    }
                    else {
                        finalCorrectionEditText(tekst);
                    }
                }
                else {
                    finalCorrectionEditText(tekst);
                    plusminAbundantiebuttonClicked=false;
                }
            }
        });
    }

    /**
     * Empty text and "0" become "1", and other digit strings stay. Non-numeric text stays only
     * when it equals a valid code, so "abc" becomes "1".
     */
    private void finalCorrectionEditText (String tekst){

        // bij gewist edit-veld door de gebruiker vult het systeem een 1
        if (tekst.isEmpty() ||  tekst.equals("0") ) {
                getAbundantieEditText().setText("1");
        }

        if (StringUtils.isNumeric(tekst)) {
            return;
        } else {
            boolean isAfkortingAbundantie = false;
            for (String abundantie: geldigeAbundanties)
                if (StringUtils.equals(tekst,abundantie)){
                    isAfkortingAbundantie= true;
                    break;
                }
            if (!isAfkortingAbundantie) {
                getAbundantieEditText().setText("1");
            }
            else {
                return;
            }
        }
    }

    /**
     * Each arrow sets the flag first, so the focus change from wijzigAbundantie runs only the
     * correction.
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
                wijzigAbundantie (+1);
            }
        });
    }

    /**
     * Text that starts with "A" followed by a digit counts as a code. Up: a code steps to
     * getPreviousAbundantieCode, or to "1" when that code has index 0; a number gains one;
     * anything else becomes "1". Down: a code steps to getNextAbundantieCode and stays unchanged
     * at index 0; "1" becomes the short text of SAANWEZIG; other numbers lose one; anything else
     * becomes "1". For example, "4" gives "5" up and "3" down.
     */
    @Override
    public void wijzigAbundantie (final int richting){
        final String tekst = getAbundantieEditText().getText().toString();
        String waarde;
        AbundantieCodeWeekdieren code;

        if (richting==+1){
            if (StringUtils.startsWith(tekst,"A") && StringUtils.isNumeric(StringUtils.substring(tekst,1,2))){
                code = AbundantieCodeWeekdieren.getPreviousAbundantieCode(tekst);
                if (code.getIndex() != 0) {
                    waarde = code.getBeschrijvingKort();
                } else {
                    waarde = "1";
                }
            } else {
                if (StringUtils.isNumeric(tekst)) {
                    // BigInteger handles digit strings of any length accepted by
                    // StringUtils.isNumeric.
                    waarde = new BigInteger(tekst).add(BigInteger.ONE).toString();
                } else {
                    waarde = "1";
                }
            }
        } else {  // richting==-1
            if (StringUtils.startsWith(tekst,"A") && StringUtils.isNumeric(StringUtils.substring(tekst,1,2))) {
                code = AbundantieCodeWeekdieren.getNextAbundantieCode(tekst);
                if (code.getIndex() != 0) {
                    waarde = code.getBeschrijvingKort();
                } else {
                    waarde=tekst;
                }
            } else {
                if (StringUtils.isNumeric(tekst)) {
                    if (StringUtils.equals(tekst,"1") ) {
                        waarde = AbundantieCodeWeekdieren.SAANWEZIG.getBeschrijvingKort();
                    } else {
                        waarde = new BigInteger(tekst).subtract(BigInteger.ONE).toString();
                    }
                } else {
                    waarde = "1";
                }
            }
        }
        abundantieEditText.setText(waarde);
        // If the field did not have focus, requestFocus triggers the focus listener, which runs
        // finalCorrectionEditText because the button set the flag.
        abundantieEditText.requestFocus();
        abundantieEditText.setSelection(abundantieEditText.getText().length());
    }


    
    private void setGeldigeAbundanties( final String[] geldigeAbundanties) {
        this.geldigeAbundanties = geldigeAbundanties;
    }


    /**
     * Geef bijb item-string voor huidige-waarneming-opslag tbv plusmin/spinner-invoer
     * @param abundantieNaarTekst abundantie waarde als string zodra een knop is aangeraakt
     * @return abundantiecode|abudantie-opgave
     */

    @Override
    public String getAbundantieString (final String abundantieNaarTekst) {
        // The code is looked up from the text as given. SONBEKEND gives plain "1" with no identity
        // prefix, and also writes "1" into the field, which fires the text watcher; any other code
        // gives its identity, "|" and the text.
        String waarde;

        // haal de code erbij
        final AbundantieCodeWeekdieren code = AbundantieCodeWeekdieren.getAbundantieCodeByEditText(abundantieNaarTekst);

        // maak het opzichte item
        if (code == AbundantieCodeWeekdieren.SONBEKEND) { // als abundantiecode onbekend blijf bij 1-waarneming
            waarde = "1";
            abundantieEditText.setText(waarde);
        } else {
            waarde = code.getIdentity()+"|" + abundantieNaarTekst;
        }

        return waarde;
    }
}
