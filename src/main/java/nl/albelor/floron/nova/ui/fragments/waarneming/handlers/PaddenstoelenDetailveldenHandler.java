/*
 * Sets up the shared observation-entry detail fields for fungi and keeps the abundance entry
 * consistent. The constructor selects the fungi abundance text field and fills the spinner with
 * AbundantieCodePaddenstoelen items. It then attaches focus, text, plus/minus and spinner
 * listeners, shows the organism and substrate rows, and hides stadium and origin. Typed text,
 * spinner choices and button steps all end in the same text field. The watcher records changes on
 * the fragment, and the focus listener resets empty or zero-led input to "1". On save, the field
 * text becomes an "identity|text" count, and stadium and origin are stored as "nvt".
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
import nl.albelor.floron.nova.model.common.fungi.AbundantieCodePaddenstoelen;
import nl.albelor.floron.nova.ui.fragments.waarneming.InvoerWaarnemingFragment;

import org.apache.commons.lang3.StringUtils;

import java.math.BigInteger;

public class PaddenstoelenDetailveldenHandler extends WaarnemingDetailveldenHandler{

    /**
     * Text last handled by the watcher; the start value only needs to differ from the first real
     * input so that the input is processed.
     */
    private String previousTextET = "leeg";
    private boolean plusminAbundantiebuttonClicked = false;
    /**
     * Fungi abundance codes accepted as typed text, filled once in the constructor.
     */
    private String[] geldigeAbundanties;
    /**
     * Stays true only until the spinner's first onItemSelected call, which Android makes on
     * setting the adapter rather than on a user choice.
     */
    private boolean firstpassSpinner = true;
    

    public PaddenstoelenDetailveldenHandler(InvoerWaarnemingFragment invoerWaarnemingFragment, View view) {
        super(invoerWaarnemingFragment, view);

        super.setSoortgroepId(SoortgroepEnum.PADDENSTOELEN.getSoortgroepid());
        setGeldigeAbundanties(AbundantieCodePaddenstoelen.getEditTextItems());
        // abundantieEditText must be chosen before the listener methods below, because they attach
        // to that field.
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

    @Override
    public void setAbundantieEditTextAndSpinner(View view) {
        super.abundantieEditTextMossen.setVisibility(View.GONE);
        super.abundantieEditTextPlanten.setVisibility(View.GONE);
        super.abundantieEditTextAnemoon.setVisibility(View.GONE);
        // The fungi field is the only abundance field left visible, and it becomes the shared
        // abundantieEditText.
        super.abundantieEditTextPaddenstoelen.setVisibility(View.VISIBLE);
        super.abundantieEditText = super.abundantieEditTextPaddenstoelen;
        // Spinner labels come from AbundantieCodePaddenstoelen; a choice is mapped back to field
        // text in manageEditTextAfterSpinnerSelection.
        super.abundantieSpinnerAdapter = new ArrayAdapter<String>(fragment.getMyActivity(),
                android.R.layout.simple_spinner_item, AbundantieCodePaddenstoelen.getSpinnerItems());
        super.abundantieSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        super.abundantieSpinner.setAdapter(super.abundantieSpinnerAdapter);
    }

    @Override
    public void setVisibilityOrganismeVeld(View view){
        // Fungi show the organism and substrate rows and hide stadium and origin; the hidden two
        // are saved as "nvt".
        super.organismeLabel.setVisibility(View.VISIBLE);
        super.organismeSpinner.setVisibility(View.VISIBLE);
    }

    @Override
    public ArrayAdapter<String> getStadiumSpinnerAdapter() {
        // Builds a fresh adapter on every call, with stadium items for the code passed and no
        // default item.
        ArrayAdapter<String> stadiumSpinnerAdapter = new ArrayAdapter<String>(fragment.getMyActivity(),
                android.R.layout.simple_spinner_item, StadiumEnum.getSpinnerItems("P") /*geen default invoeren */ );
        stadiumSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return stadiumSpinnerAdapter;
    }

    @Override
    public ArrayAdapter<String> getOorsprongSpinnerAdapter() {
        ArrayAdapter<String> oorsprongSpinnerAdapter = new ArrayAdapter<String>(fragment.getMyActivity(),
                android.R.layout.simple_spinner_item, OorsprongEnum.getSpinnerItems("P") /*geen default invoeren */ );
        oorsprongSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return oorsprongSpinnerAdapter;
    }

    @Override
    public void setVisibilityStadiumVeld(View view) {
        super.stadiumLabel.setVisibility(View.GONE);
        super.stadiumSpinner.setVisibility(View.GONE);
    }

    @Override
    public void setVisibilityOorsprongVeld(View view) {
        super.oorsprongLabel.setVisibility(View.GONE);
        super.oorsprongSpinner.setVisibility(View.GONE);
    }

    @Override
    public void setVisibilitySubstraatVeld(View view) {
        super.substraatLabel.setVisibility(View.VISIBLE);
        super.substraatSpinner.setVisibility(View.VISIBLE);
    }

    @Override
    public void setWaarnemingDetailgegevensVoorSoortgroep() {
        // The count is saved as "identity|text"; stadium and origin are hidden for fungi, so they
        // are stored as "nvt".
        String abundantie = getAbundantieString(super.abundantieEditText.getText().toString());
        super.fragment.getHuidigewaarneming().setAantal(abundantie);
        super.fragment.getHuidigewaarneming().setStadium("nvt");
        super.fragment.getHuidigewaarneming().setOorsprong("nvt");
    }

    @Override
    public void manageEditTextAfterSpinnerSelection(){
        // Puts the field form of the chosen spinner label in the field, with the caret at the end.
        super.abundantieEditText.setText(AbundantieCodePaddenstoelen.getEditTextItemFromSpinnerItem(super.abundantieSpinner.getSelectedItem().toString()));
        getAbundantieEditText().setSelection(getAbundantieEditText().getText().length());
        // Losing focus here triggers the focus listener, so the copied text is checked by
        // finalCorrectionEditText.
        getAbundantieEditText().clearFocus();
        // The keyboard opens when the fragment is visible in quick-entry mode, or whenever the
        // keyboard-up preference is on.
        if ((fragment.isVisible()  && fragment.getWaarnemingPrefs().isSnelleInvoerModusPref()) ||
                fragment.getWaarnemingPrefs().isKeyboardUpPref()) {
            fragment.showKeyboardHandler();
        }
    }

    @Override
    public void addAbundantieSpinnerOnItemSelectedListener() {
        getAbundantieSpinner().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View selectedView,
                                       int position, long id) {
                // The first, automatic selection is ignored, so opening the form keeps the current
                // field text.
                if(firstpassSpinner){
                    firstpassSpinner = false;
                }else {
                    manageEditTextAfterSpinnerSelection();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // A report of no selection also copies the spinner's current item into the field.
                manageEditTextAfterSpinnerSelection();
            }
        });
    }

    @Override
    public void addAbundantieEditTextTextChangedListener() {
        getAbundantieEditText().addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Changes made while the fragment is hidden from the user are skipped entirely,
                // and previousTextET is not updated.
                if(!getFragment().isVisibleToUser()) return ;

                String currentText = s.toString();

                // previousTextET holds the last seen text for this handler instance only.
                // Returning on equal text also stops the setText("") below from being
                // handled twice.
                if (currentText.equals(previousTextET)) {
                    return;
                }
                previousTextET = currentText;


                // Input longer than one character with a "p" or "l" is looked up as a code; if
                // that code's short description is "1", the field is emptied, which calls this
                // watcher again with "".
                if(currentText.length() > 1
                        && (currentText.contains("p") || currentText.contains("l"))){
                    if(AbundantieCodePaddenstoelen.getAbundantieCodeFromEditTextItem(currentText).getBeschrijvingKort().equals("1")){
                                getAbundantieEditText().setText("");
                    }
                }

                // A change is flagged only for non-empty text that equals neither the stored count
                // nor its "|text" suffix; stored "id|3" with text "3" flags nothing.
                if((!currentText.isEmpty() && !StringUtils.equals(fragment.getHuidigewaarneming().getAantal(),currentText) && !StringUtils.endsWith(fragment.getHuidigewaarneming().getAantal(),"|" + currentText))){
                    fragment.setWijzigingsActieUitgevoerd(true);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    @Override
    public void setAbundantieEditTextOnFocusChangeListener() {
        super.abundantieEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View v, final boolean hasFocus) {
                // hasFocus is ignored, so the correction runs both when focus enters the field and
                // when it leaves.
                finalCorrectionEditText(getAbundantieEditText().getText().toString(), 1);
            }
        });
    }

    private void finalCorrectionEditText(final String abundanceString, final int migratieniveau){
        // lege invoer of invoer die met 0 begint wordt 1
                if (migratieniveau >= 1 && abundanceString.isEmpty()
                        || abundanceString.startsWith("0")) {
                    // Because && binds before ||, any text starting with "0", such as "05", is
                    // reset to "1" at every level; the early return then skips the code check.
                    getAbundantieEditText().setText("1");
                    return ;
                }

                // niet-numerieke invoer moet een geldige abundantiecode zijn
                if(migratieniveau >= 2) {
                    // This check runs only when migratieniveau is 2 or more; non-numeric text must
                    // then equal one of geldigeAbundanties, or it becomes "1".
                    if (!StringUtils.isNumeric(abundanceString)) {
                        boolean isIngevoerdeAbundantieGeldig = false;

                        for (String abundantie : geldigeAbundanties) {
                            if(StringUtils.equals(abundanceString, abundantie)){
                                isIngevoerdeAbundantieGeldig = true;
                                break;
                            }
                        }
                        if (!isIngevoerdeAbundantieGeldig) {
                            getAbundantieEditText().setText("1");
                        }
                    }
                }
    }

    @Override
    public void addOnClickListenerAbundantieWijziging() {
        verlagingAbundantieButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                plusminAbundantiebuttonClicked = true;
                wijzigAbundantie(-1);
            }
        });

        verhogingAbundantieButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                plusminAbundantiebuttonClicked = true;
                wijzigAbundantie(1);
            }
        });
    }

    @Override
    public void wijzigAbundantie(int stap) {
        String currentText = getAbundantieEditText().getText().toString();
        String nieuweTekst = currentText;

        if(stap == 1){ //verhogen
            // Raising text that contains "pl." steps to the previous code; a code with index 0
            // gives the number "1" instead.
            if(StringUtils.contains(currentText, "pl.")){
                AbundantieCodePaddenstoelen volgenteCode = AbundantieCodePaddenstoelen.getPreviousAbundantieCode(currentText);
                if(volgenteCode.getIndex() != 0){
                    nieuweTekst = volgenteCode.getBeschrijvingKort();
                }else{
                    nieuweTekst = "1";
                }
            }else{
                // Numeric text rises by one with BigInteger, so "99" becomes "100" without
                // overflow; empty or other text becomes "1".
                if(StringUtils.isNumeric(currentText)) {
                    nieuweTekst = new BigInteger(currentText).add(BigInteger.ONE).toString();
                }else{
                    nieuweTekst = "1";
                }
            }
        }else{ // verlagen
            // Lowering a code steps to the next code, but leaves the text unchanged when that code
            // has index 0.
            if(StringUtils.contains(currentText, "pl.")){
                AbundantieCodePaddenstoelen volgenteCode = AbundantieCodePaddenstoelen.getNextAbundantieCode(currentText);
                if(volgenteCode.getIndex() != 0){
                    nieuweTekst = volgenteCode.getBeschrijvingKort();
                }
            }else { // getal
                if (StringUtils.isNumeric(currentText)) {
                    // Lowering "1" switches to code P2's short description instead of 0; larger
                    // numbers drop by one, so "4" becomes "3".
                    if(StringUtils.equals(currentText,"1")){
                        nieuweTekst = AbundantieCodePaddenstoelen.P2.getBeschrijvingKort(); // dit ipv 0
                    }else{
                        nieuweTekst = new BigInteger(currentText).subtract(BigInteger.ONE).toString();
                    }
                }else{
                    nieuweTekst = "1";
                }
            }
        }
        // If the field lacked focus, requestFocus fires the focus listener, which checks the new
        // text; the caret is then put at the end.
        abundantieEditText.setText(nieuweTekst);
        abundantieEditText.requestFocus();
        abundantieEditText.setSelection(abundantieEditText.getText().length());
    }

    private void setGeldigeAbundanties(String[] geldigeabundanties){
        this.geldigeAbundanties = geldigeabundanties;
    }

    @Override
    public String getAbundantieString(String edittextString){
        //test op blanken!!
        String aantalGetrimd = StringUtils.stripStart(edittextString, "0");
        if(StringUtils.isBlank(aantalGetrimd)){
            aantalGetrimd = "1";
        }
        // Joins the identity of the code found for the trimmed text with that text, so "12" ends
        // in "|12", which the text watcher compares against.
        AbundantieCodePaddenstoelen ma = AbundantieCodePaddenstoelen.getAbundantieCodeByEditText(aantalGetrimd);
        return ma.getIdentity() + "|" + aantalGetrimd;
    }

}
