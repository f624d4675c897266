/*
 * Sets up the detail fields for the ANEMOON species group on top of WaarnemingDetailveldenHandler:
 * it shows the anemoon abundance field, fills the abundance, stadium and oorsprong spinners, hides
 * organisme and substraat, and stores the abundance on save. Typing, spinner choices and the plus
 * and minus buttons all end in the one abundance edit text. Its text watcher updates the label and
 * the fragment's change flag, and its focus listener clears or corrects the text. The buttons set
 * plusminAbundantiebuttonClicked so the focus change caused by their own requestFocus takes the
 * correction path.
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
import nl.albelor.floron.nova.model.common.anemoon.AbundantieCodeAnemoon;
import nl.albelor.floron.nova.ui.fragments.waarneming.InvoerWaarnemingFragment;

import org.apache.commons.lang3.StringUtils;

import java.math.BigInteger;

public class AnemoonDetailveldenHandler extends WaarnemingDetailveldenHandler{


    /**
     * Filled once in the constructor from AbundantieCodeAnemoon.getEditTextItems(). The focus
     * listener clears text that matches an entry, and finalCorrectionEditText keeps non-numeric
     * text only if it matches one.
     */
    private String[] geldigeAbundanties;
    private boolean plusminAbundantiebuttonClicked = false;
    /**
     * Android's Spinner reports a selection once its adapter is laid out; this flag makes the
     * listener ignore that first callback so it does not overwrite the edit text with the first
     * spinner item.
     */
    private boolean firstpassSpinner = true;
    /**
     * The last text seen by this handler's text watcher. Its start value only makes sure the
     * first real text differs from it.
     */
    private String previousTextET = "leeg";

    /**
     * Order matters: setAbundantieEditTextAndSpinner assigns abundantieEditText, which the focus
     * listener registration uses directly, and geldigeAbundanties must be set before any focus
     * change reaches that listener.
     */
    public AnemoonDetailveldenHandler(final InvoerWaarnemingFragment fragment, final View view){

        super(fragment,view);

        setSoortgroepId(SoortgroepEnum.ANEMOON.getSoortgroepid());

        setGeldigeAbundanties(AbundantieCodeAnemoon.getEditTextItems());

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
    public void setAbundantieEditTextAndSpinner(final View view){

        abundantieEditTextMossen.setVisibility(View.GONE);
        abundantieEditTextPaddenstoelen.setVisibility(View.GONE);
        abundantieEditTextPlanten.setVisibility(View.GONE);
        abundantieEditTextAnemoon.setVisibility(View.VISIBLE);
        // Points the shared abundantieEditText at the anemoon field, so every later listener, read
        // and write in this handler works on that one view.
        abundantieEditText = abundantieEditTextAnemoon;


        abundantieSpinnerAdapter = new ArrayAdapter<String>(fragment.getMyActivity(),
                android.R.layout.simple_spinner_item,
                AbundantieCodeAnemoon.getSpinnerItems());
        abundantieSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        abundantieSpinner.setAdapter(abundantieSpinnerAdapter);

    }

    @Override
    public void setVisibilityOrganismeVeld(final View view){

        organismeLabel.setVisibility(View.GONE);
        organismeSpinner.setVisibility(View.GONE);

    }

    @Override
    public ArrayAdapter<String> getStadiumSpinnerAdapter(){

        /** only C, E, F, G, H, M and W **/
        String beschikbareCodes = "CEFGHMW";

        // Builds a new adapter on each call; the letters in beschikbareCodes are passed to
        // StadiumEnum.getSpinnerItems, which picks the items from them.
        ArrayAdapter adapter = new ArrayAdapter<String>(fragment.getMyActivity(),
                android.R.layout.simple_spinner_item,
                StadiumEnum.getSpinnerItems(beschikbareCodes));

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        return adapter;

    }

    @Override
    public ArrayAdapter<String> getOorsprongSpinnerAdapter(){

        /** only C, E, F, G, H, M and W **/
        String beschikbareCodes = "CEFGHMW";

        // Same letter string and adapter setup as the stadium spinner, applied to OorsprongEnum.
        ArrayAdapter adapter = new ArrayAdapter<String>(fragment.getMyActivity(),
                android.R.layout.simple_spinner_item,
                OorsprongEnum.getSpinnerItems(beschikbareCodes));

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        return  adapter;

    }

    @Override
    public void setVisibilityStadiumVeld(final View view){

        stadiumLabel.setVisibility(View.VISIBLE);
        stadiumSpinner.setVisibility(View.VISIBLE);

    }

    @Override
    public void setVisibilityOorsprongVeld(final View view){
        oorsprongLabel.setVisibility(View.VISIBLE);
        oorsprongSpinner.setVisibility(View.VISIBLE);
    }

    @Override
    public void setVisibilitySubstraatVeld(final View view){

        substraatLabel.setVisibility(View.GONE);
        substraatSpinner.setVisibility(View.GONE);

    }

    @Override
    public void setWaarnemingDetailgegevensVoorSoortgroep(){

        // The edit text becomes an identity|text pair through getAbundantieString before it is
        // stored as aantal. Organisme and substraat get the fixed value nvt because this handler
        // hides both fields.
        String abundantieString = getAbundantieString(abundantieEditText.getText().toString());

        fragment.getHuidigewaarneming().setAantal(abundantieString);
        fragment.getHuidigewaarneming().setOrganisme("nvt");
        fragment.getHuidigewaarneming().setSubstraat("nvt");

    }


    @Override
    public void manageEditTextAfterSpinnerSelection(){

        // setText fires the text watcher, which updates the label and may set the change flag.
        // Moving the cursor and clearing focus then makes the focus listener run
        // finalCorrectionEditText if the field had focus.
        abundantieEditText.setText(AbundantieCodeAnemoon.getEditTextItemFromSpinnerItem(abundantieSpinner.getSelectedItem().toString()));

        getAbundantieEditText().setSelection(getAbundantieEditText().getText().length());
        getAbundantieEditText().clearFocus();

        // Because && binds before ||, the keyboard handler runs when the fragment is visible with
        // isSnelleInvoerModusPref true, or whenever isKeyboardUpPref is true.
        if (fragment.isVisible() && fragment.getWaarnemingPrefs().isSnelleInvoerModusPref() || fragment.getWaarnemingPrefs().isKeyboardUpPref())
            fragment.showKeyboardHandler();

    }


    @Override
    public void addAbundantieSpinnerOnItemSelectedListener(){

        getAbundantieSpinner().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(final AdapterView < ? > parent, final View view, final int position, long id){
                if (firstpassSpinner){
                    firstpassSpinner = false;
                }
                else{
                    manageEditTextAfterSpinnerSelection();
                }
            }

            @Override
            public void onNothingSelected(final AdapterView < ? > parent){


            }
        });

    }


    @Override
    public void addAbundantieEditTextTextChangedListener(){

        getAbundantieEditText().addTextChangedListener(new TextWatcher() {

            @
                    Override
                    public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after){

                    }


            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count){

                // Returns before previousTextET is updated, so text changed while the fragment is
                // hidden is not remembered and is compared afresh later.
                if (!getFragment().isVisibleToUser())
                    return;

                String currentTextET = s.toString();

                // setText with unchanged content still reaches this watcher; this guard skips such
                // repeats.
                if (currentTextET.equals(previousTextET))
                    return;

                previousTextET = currentTextET;

                AbundantieCodeAnemoon abc = AbundantieCodeAnemoon.getAbundantieCodeFromEditTextItem(currentTextET);

                if (!(abc.equals(AbundantieCodeAnemoon.SONDERGRENS)) && !(abc.equals(AbundantieCodeAnemoon.SAANWEZIG))) {

                    // The two string pieces give two spaces: a description label D shows as Aantal
                    // (D).
                    getAbundantieLabel().setText("Aantal " + " (" + abc.getBeschrijvingLabel() + ")");
                }
                else{
                    getAbundantieLabel().setText("Aantal");
                }

                // Marks a change only for non-empty text that differs from the stored aantal both
                // as a whole and as its part after |. With a stored value ending in |5, typing 5
                // sets nothing and typing 6 sets the flag.
                if (!currentTextET.isEmpty() && !StringUtils.equals(fragment.getHuidigewaarneming().getAantal(), currentTextET) && !StringUtils.endsWith(fragment.getHuidigewaarneming().getAantal(), "|" + currentTextET)) {
                    fragment.setWijzigingsActieUitgevoerd(true);
                }

            }


            @
                    Override
                    public void afterTextChanged(final Editable s){

                    }
        });

    }

    @Override
    public void setAbundantieEditTextOnFocusChangeListener(){

        abundantieEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus){

                // Read before anything below changes the field, so both branches judge the text as
                // it was when focus moved.
                String bufferedAb = getAbundantieEditText().getText().toString();

                if (!plusminAbundantiebuttonClicked){

                    if (hasFocus){
                        // status: got the focus

                        for (String geldigeAbundantie : geldigeAbundanties){

                            // On focus gain, text equal to a valid code is cleared so a new value
                            // can be typed; numbers are kept for editing.
                            if (StringUtils.equals(bufferedAb, geldigeAbundantie)){

                                getAbundantieEditText().setText("");
                            }
                        }


                    }
                    else{
                        // status: no focus

                        finalCorrectionEditText(bufferedAb);

                    }

                }
                else{

                    // After a button click, this branch corrects the text for that focus change,
                    // whichever way it went, and resets the flag so the next focus change is
                    // handled normally.
                    finalCorrectionEditText(bufferedAb);

                    plusminAbundantiebuttonClicked = false;

                }

            }
        });

    }

    /**
     * Works on the buffered text, not the field's current text. Empty or 0 becomes 1.
     * StringUtils.isNumeric treats empty text as non-numeric, so empty text also reaches the list
     * check. Non-numeric text matching no list entry becomes 1, while digits such as 12 stay.
     */
    private void finalCorrectionEditText(final String bufferedAb){

        if (bufferedAb.isEmpty() || bufferedAb.equals("0")){

            getAbundantieEditText().setText("1");
        }

        boolean validAbundantie = false;

        if (!StringUtils.isNumeric(bufferedAb)){

            for (String geldigeAbundantie : geldigeAbundanties){

                if (StringUtils.equals(bufferedAb, geldigeAbundantie)){

                    validAbundantie = true;
                    break;
                }

            }

            if (!validAbundantie){
                getAbundantieEditText().setText("1");
            }

        }

    }

    @Override
    public void addOnClickListenerAbundantieWijziging(){

        // -1 AbundantieCode
        verlagingAbundantieButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view){

                // Set before wijzigAbundantie because its requestFocus can trigger the focus
                // listener, which must then take the correction branch.
                plusminAbundantiebuttonClicked = true;

                wijzigAbundantie(-1);

            }

        });


        // verhoog AbundantieCode
        verhogingAbundantieButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view){

                plusminAbundantiebuttonClicked = true;

                wijzigAbundantie(+1);
            }

        });

    }

    /**
     * Only stapGrootte 1 moves up; any other value, -1 included, moves down. Text counts as a code
     * when it starts with A and its second character is a digit, so a bare A or Ab does not.
     */
    @Override
    public void wijzigAbundantie(final int stapGrootte){

        String newAbundantieCode;
        String currentAbundantieCode = getAbundantieEditText().getText().toString();

        if (stapGrootte == 1){

            // "next" is higher

            if (StringUtils.startsWith(currentAbundantieCode, "A") && StringUtils.isNumeric(StringUtils.substring(currentAbundantieCode, 1, 2))){

                // Going up uses getPreviousAbundantieCode; when that yields index 0, the code
                // range is left for the count 1.
                AbundantieCodeAnemoon newCode = AbundantieCodeAnemoon.getPreviousAbundantieCode(currentAbundantieCode);

                if (newCode.getIndex() != 0){
                    // not at the highest level

                    newAbundantieCode = newCode.getBeschrijvingKort();
                }
                else{
                    // leave the code range: the count 1

                    newAbundantieCode = "1";

                }

            }
            else{

                // BigInteger keeps long digit strings from overflowing: 99999999999999999999 steps
                // up to 100000000000000000000.
                if (StringUtils.isNumeric(currentAbundantieCode)){

                    // Numeric counts go up by one, at any length.
                    newAbundantieCode = new BigInteger(currentAbundantieCode).add(BigInteger.ONE).toString();

                }
                else {
                    // restore input of mandatory field
                    // setting abundantie to "1"

                    newAbundantieCode = "1";
                }

            }


        }
        else{

            // direction: lower

            if ( StringUtils.startsWith(currentAbundantieCode, "A") && StringUtils.isNumeric(StringUtils.substring(currentAbundantieCode, 1, 2))){

                // Going down uses getNextAbundantieCode; at index 0 the current code is kept, so
                // repeated presses stop there.
                AbundantieCodeAnemoon newAC = AbundantieCodeAnemoon.getNextAbundantieCode(currentAbundantieCode);

                if (newAC.getIndex() != 0 ){
                    //   not the lowest level

                    newAbundantieCode = newAC.getBeschrijvingKort();

                }
                else{
                    // reached lowest level

                    newAbundantieCode = currentAbundantieCode;
                }

            }
            else{

                if (StringUtils.isNumeric(currentAbundantieCode)){

                    // Stepping down from 1 switches to the short description of SAANWEZIG; larger
                    // counts step down by one, for example 5 to 4.
                    if (StringUtils.equals(currentAbundantieCode, "1")){

                        newAbundantieCode = AbundantieCodeAnemoon.SAANWEZIG.getBeschrijvingKort();

                    }
                    else {
                        newAbundantieCode = new BigInteger(currentAbundantieCode).subtract(BigInteger.ONE).toString();
                    }

                }
                else{
                    // restore input of mandatory field
                    // setting abundantie to "1"

                    newAbundantieCode = "1";
                }

            }

        }

        // setText fires the text watcher. requestFocus, with the button flag already set, lets the
        // focus listener correct the new text, and the cursor goes to the end for further typing.
        abundantieEditText.setText(newAbundantieCode);

        abundantieEditText.requestFocus();
        abundantieEditText.setSelection(abundantieEditText.getText().length());

    }

    private void setGeldigeAbundanties (final String[] geldigeAbundanties){

        this.geldigeAbundanties = geldigeAbundanties;
    }


    @Override
    public String getAbundantieString(final String abundantieInput){

        // Leading zeros are stripped, so 007 becomes 7; input that is empty, null or only zeros
        // ends up blank and becomes 1. The result joins the matching code's identity and the text
        // with |, the form the text watcher's endsWith test checks against.
        String correctedAbundantieInput = StringUtils.stripStart(abundantieInput, "0");


        if (StringUtils.isBlank(correctedAbundantieInput)){
            correctedAbundantieInput = "1";

        }

        return AbundantieCodeAnemoon.getAbundantieCodeByEditText(correctedAbundantieInput).getIdentity() + "|" + correctedAbundantieInput;

    }

}
