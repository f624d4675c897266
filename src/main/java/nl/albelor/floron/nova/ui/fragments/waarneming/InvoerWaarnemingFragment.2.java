package nl.albelor.floron.nova.ui.fragments.waarneming;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import nl.albelor.floron.nova.constants.AppConstants;
import nl.albelor.floron.nova.dao.LocatieDAO;
import nl.albelor.floron.nova.dao.WaarnemingDAO;
import nl.albelor.floron.nova.model.common.GpsPositieTypeEnum;
import nl.albelor.floron.nova.model.common.Soort;
import nl.albelor.floron.nova.model.common.SoortAandachtTypeEnum;
import nl.albelor.floron.nova.model.common.gps.GPSErrorStatusEnum;
import nl.albelor.floron.nova.model.common.preferences.WaarnemingPrefs;
import nl.albelor.floron.nova.model.domain.Bezoekdag;
import nl.albelor.floron.nova.model.domain.Formulier;
import nl.albelor.floron.nova.model.domain.Waarneming;
import nl.albelor.floron.nova.services.BezoekdagService;
import nl.albelor.floron.nova.ui.fragments.waarneming.handlers.AnemoonDetailveldenHandler;
import nl.albelor.floron.nova.ui.fragments.waarneming.handlers.MossenDetailveldenHandler;
import nl.albelor.floron.nova.ui.fragments.waarneming.handlers.PaddenstoelenDetailveldenHandler;
import nl.albelor.floron.nova.ui.fragments.waarneming.handlers.PlantenDetailveldenHandler;
import nl.albelor.floron.nova.ui.fragments.waarneming.handlers.WaarnemingDetailveldenHandler;
import nl.albelor.floron.nova.ui.fragments.waarneming.handlers.WeekdierenDetailveldenHandler;
import nl.albelor.floron.nova.util.LocationUtil;
import nl.albelor.floron.nova.util.PhotoUtil;

import org.apache.commons.lang3.StringUtils;

public class InvoerWaarnemingFragment extends InvoerWaarnemingFragmentModel {

    private LocationManager lmGps;

    private  View view;
    private  LocationUtil locationUtil;

    private Context context;

    /**
     * Handler voor de detailvelden van de huidige soortgroep.
     */
    private WaarnemingDetailveldenHandler wdh;

    /**
     * The current form.
     */
    private Formulier formulier;

    /**
     * Configuration preferences.
     */
    private WaarnemingPrefs waarnemingPrefs;

    /**
     * The Bezoekdag associated with this Formulier.
     */
    private Bezoekdag bezoekdag;

    /**
     * The current observation.
     */
    private Waarneming huidigewaarneming;

    /**
     * The current location.
     */
    private Location lastLocUsed;

    /**
     * The last GPS location the user was at when switching fragments.
     */
    private Location lastGpsLoc;

    /**
     * The last GPS location from the map (if used) the user was at when switching fragments.
     */
    private Location lastKaartGpsLoc;

    /**
     * Flag that a change action has been carried out in edit mode.
     */
    private boolean wijzigingsActieUitgevoerd;

    /**
     * Validation flag to validate autocomplete selection.
     */
    private boolean autoCompleteSelected;

    /**
     * This value sets if this fragment is visible to the user.
     */
    private boolean isVisibleToUser;

    /**
     * Stores the species selected in the autocomplete in the current observation.
     *
     * @param soort   the Soort
     * @param tekst2  the selected autocomplete text
     */
    public void storeinAutocompleteGeselecteerdeWaarneming(Soort soort, String tekst2) {
        huidigewaarneming.setSlnummer(soort.getSlnummer())
                .setNlnaam(soort.getNlnaam())
                .setWtnaam(soort.getWtnaam())
                .setAandachttype(SoortAandachtTypeEnum.findCodeBySymbool(soort.getStreeplijststatus()));

        // A selection text that starts with the check symbol marks the species as double struck.
        // Any other text, or null, clears the flag.
        if( StringUtils.startsWith(tekst2,  AppConstants.WINGDING_CHECKSYMBOL)) {
            huidigewaarneming.setDubbelgestreept(true);
        } else {
            huidigewaarneming.setDubbelgestreept(false);
        }
        // -1 and false are passed so the attention check runs for the newly selected species
        // without a specific position.
        checkAandachtsoort(-1, false);
        // Bepaal de locatie die we hebben dat te gebruiken
        if( getLocatieViewControler().getGpspositieType() == GpsPositieTypeEnum.GPS ) {
            checkLocStatusAndSetOpslaanStatus(lastLocUsed);
        } else {
            checkLocStatusAndSetOpslaanStatus(lastKaartGpsLoc);
        }
    }


    /**
     * Set this fragment to be visible to the user.
     *
     * @param isVisibleToUser the isVisibleToUser
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The flag is stored before the super call and before the view check, so isVisibleToUser()
        // is correct even when the view is not yet inflated.
        setIsVisibleToUser(isVisibleToUser);
        super.setUserVisibleHint(isVisibleToUser);

        // The view is not valid until it is inflated
        if (getView() == null) {
            return;
        }

        // Act on the new active view
        if (isVisibleToUser()) {
            // Registreren van streeplijst. Hierdoor is deze altijd beschikbaar wanneer nodig!
            registreerStreeplijstRecyclerViewFragment();

            // Initialiseer de globale preferences
            initGlobalPrefs();

            // The location fields are refreshed from stored values when a location was already in
            // use together with a GPS fix, when a location was used without a fix but the GPS lock
            // preference equals "1", or whenever the edit mode preference is set. Otherwise the
            // live provider state decides.
            if ((lastLocUsed != null && lastGpsLoc != null) ||
                    (lastLocUsed != null && lastGpsLoc == null && StringUtils.equals(getGpslockstatusPref(),"1")) ||
                    (this.getWaarnemingPrefs().isWijzigenWaarnemingModusPref())) {
                // A missing error status is replaced by GEEN so that updateAllTheLocationFields
                // always receives a value.
                if (getGpsErrorStatus() == null) {

                    gpsErrorStatus = GPSErrorStatusEnum.GEEN;
                }
                updateAllTheLocationFields(getGpsErrorStatus(), true);
            } else {
                // With the GPS provider on, the last known fix is checked again and decides
                // whether saving is allowed. With the provider off or no LocationManager, the fix
                // is dropped and the fields show the GPSUIT status.
                if( lmGps != null && lmGps.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    checkLocStatusAndSetOpslaanStatus(lastGpsLoc);
                } else {
                    lastGpsLoc = null;
                    updateAllTheLocationFields(updateGpsErrorStatus( GPSErrorStatusEnum.GPSUIT), true);
                }
            }
            setToolbarTitle();
            hideKeyboardHandler();

            // Manage preferences
            initManagingPrefs();

            // Lees views initialisatie preference
            initWaarnemingFragmentPrefs();

            // Lees map preference
            initMapPrefs();

            // Controleer of er een onderhanden zijnde waarneming is
            getOnderhandenZijndeWaarnemingFromPrefs();

            // Lees en initialiseer het actuele formulier
            initFormulierData(false);
            setFormulierStatusForView();

            setDisplayControlingPrefs();
            // A formulier without an appid counts as absent: only the "no form" text is shown and
            // none of the observation setup below runs.
            if (formulier.getAppid() != null) {
                showNormalView(true);

                // Initialize the observation fields.
                if (!formulier.getSoortgroep().equals(wdh.getSoortgroepId())) {
                    activeerNieuweSoortlijst();
                    // Pas het invoerscherm aan aan de bijbehorende soortgroep.
                    aanpassenDetailveldenSchermVoorSoortgroep();
                } else {
                    // Alleen de habitat adapter wordt opnieuw gevalideerd; de overige spinners
                    // houden hun huidige status.
                    habitatSpinner.setAdapter(wdh.validateHabitatSpinnerAdapter());
                }
                // Set the autocomplete adapter
                autoComplete.setAdapter(getAutoCompleteAdapter(view));

                // De view has focus.
                view.requestFocus();

                // Forceer herstellen van de waarneming.
                onResume();

                // Controleer accuratesse en activeer opslaan knop.
                checkLocStatusAndSetOpslaanStatus(lastLocUsed);

            } else {
                showNormalView(false);
            }
        } else {
            // Sla het formulier en alle waarnemingen op, als de waarnemingen *NIET* wordt
            // ge√Ønitialiseerd vanuit het overzicht.
            if (!waarnemingPrefs.isWijzigenWaarnemingModusPref() && isActiefFormulier() && isGeldigFormulier()) {
                // Initialiseer het bezoek als het bezoek nog niet aanwezig is.
                if( bezoekdag == null) {
                    bezoekdag = initBezoekdag();
                }
                if (formulier != null && bezoekdag != null) {
                    // Opslaan of updaten van formulier en bezoekdag.
                    BezoekdagService.updateFormulierEnBezoekdag(getMyActivity(), this.formulier, this.bezoekdag);
                }
            } else {
                // Bewaar de laatste GPS vergrendelde nauwkeurigheid.
                if (getGpspvergrendeldenauwkeurigheidNieuweWaarneming() != null) {
                    setGpsvergrendeldenauwkeurigheid(getGpspvergrendeldenauwkeurigheidNieuweWaarneming());
                }
                reset();
                // Nog niet opgeslagen foto's die blijven hangen weghalen.
                removePhotosLostAndFound();
            }
        }
    }

    /**
     * Shows the normal view composition of the InvoerWaarnemingFragment.
     *
     * @param formulierAanwezig the formulier is aanwezig
     */
    private void showNormalView(boolean formulierAanwezig) {
        // The save layout is made visible only for a form that is not invalid. When no form is
        // present, both the scroll view and the save layout are hidden.
        if( formulierAanwezig) {
            // Toggle alle elementen voor de Invoer fragment.
            geenFormulierVoorWaarnemingTextView.setVisibility(View.INVISIBLE);
            waarnemingScrollView.setVisibility(View.VISIBLE);
            if( !isOngeldigFormulier()) {
                opslaanWaarnemingLayout.setVisibility(View.VISIBLE);
            }
        } else {
            // Toggle alle elementen voor de Invoer fragment.
            geenFormulierVoorWaarnemingTextView.setVisibility(View.VISIBLE);
            waarnemingScrollView.setVisibility(View.INVISIBLE);
            opslaanWaarnemingLayout.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Haal een eventuele onderhanden zijnde Waarneming op.
     */
    private void getOnderhandenZijndeWaarnemingFromPrefs() {
        // Lees eventuele onderhanden zijnde waarneming.
        this.huidigewaarneming = WaarnemingDAO.getOnderhandenZijndeWaarnemingFromPrefs(getMyActivity());

        // Update de gps locatie prefs met de onderhanden zijnde waarneming locatie.
        final Waarneming wnm = WaarnemingDAO.getOnderhandenZijndeWaarnemingFromPrefs(getMyActivity());
        // In wijzigmodus de locationUtil overschrijven met de locatie van de waarneming
        if( this.locationUtil != null && waarnemingPrefs.isWijzigenWaarnemingModusPref() ) {
            this.locationUtil.getLocWSG84().setLatitude(wnm.getLatitude());
            this.locationUtil.getLocWSG84().setLongitude(wnm.getLongitude());
            this.locationUtil.getLocWSG84().setAccuracy((int) wnm.getNauwkeurigheid());
            this.locationUtil.getLocRD().setLongitude((int) wnm.getRdx());
            this.locationUtil.getLocRD().setLatitude((int) wnm.getRdy());
            this.locationUtil.getLocRD().setAccuracy((int) wnm.getNauwkeurigheid());

            LocatieDAO.storeLocatieInPrefs(getMyActivity(), this.locationUtil);
        }

        // Entering the fragment in edit mode starts with no change action recorded.
        if (waarnemingPrefs.isWijzigenWaarnemingModusPref() ) {
            wijzigingsActieUitgevoerd = false;
        }
    }

    /**
     * Initialize the fragment.
     *
     * @param savedInstanceState the savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The context is taken in onCreate, and the activity binding is set only later, in
        // onActivityCreated.
        context = getActivity();
        setHasOptionsMenu(true);
        adjustTextColorTheme();
        initGlobalPrefs();

        // Manage all preferences
        initManagingPrefs();
        // Lees views initialisatie preference
        initWaarnemingFragmentPrefs();

        // Controleer of er een onderhanden zijnde waarneming is
        getOnderhandenZijndeWaarnemingFromPrefs();

        // Inlezen van bundle lijsten.
        final Bundle bundle = this.getArguments();
        // The bundle lists are read before initFormulierData, and the photo directory check then
        // uses the form that was just loaded.
        inlezenBundlelijsten(bundle);

        // Initialize the current form
        initFormulierData(false);

        // Controleer / repareer de opgeslagen formulier photo directory.
        PhotoUtil.checkFormulierPhotoImageUri(getMyActivity(), formulier);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Initialize the binding to the Activity.
        setMyActivity(getActivity());
    }

    /**
     * Helper functie om de detailvelden a.d.h.v. de betreffende soortgroep aan te passen en de
     * juiste datasets te laden in de betreffende elementen.
     */
    private void aanpassenDetailveldenSchermVoorSoortgroep() {

        // Laad de juiste handler die de rest van de elementen van het scherm aanpast.
        if( getHuidigeFormulier().getSoortgroep() != null) {
            // Several soortgroep codes share one handler. "B", "BL" and "L" all use the mossen
            // handler, and the whole string "CEFGHMW" is matched as one code. Unknown or null
            // codes fall back to the planten handler.
            switch (getHuidigeFormulier().getSoortgroep()) {
                case "B":
                case "BL":
                case "L":
                    wdh = new MossenDetailveldenHandler(this, view);
                    break;
                case "P":
                    wdh = new PaddenstoelenDetailveldenHandler(this, view);
                    break;
                case "S":
                    wdh = new WeekdierenDetailveldenHandler(this, view);
                    break;
                case "CEFGHMW":
                    wdh = new AnemoonDetailveldenHandler(this, view);
                    break;
                default:
                    wdh = new PlantenDetailveldenHandler(this, view);
                    break;
            }
        } else {
            wdh = new PlantenDetailveldenHandler(this, view);
        }

        // Lees de adapters/views opnieuw in
        determinatieSpinner = wdh.getDeterminatieSpinner();
        determinatieSpinner.setOnItemSelectedListener(new DetailveldSpinnerOnItemSelectedListener());
        abundantieEditText = wdh.getAbundantieEditText();
        abundantieSpinner = wdh.getAbundantieSpinner();
        habitatSpinner = wdh.getHabitatSpinner();
        habitatSpinner.setAdapter(wdh.getHabitatSpinnerAdapter());
        habitatSpinner.setOnItemSelectedListener(new DetailveldSpinnerOnItemSelectedListener());
        stadiumSpinner = wdh.getStadiumSpinner();
        stadiumSpinner.setAdapter(wdh.getStadiumSpinnerAdapter());
        stadiumSpinner.setOnItemSelectedListener(new DetailveldSpinnerOnItemSelectedListener());
        organismeSpinner = wdh.getOrganismeSpinner();
        organismeSpinner.setAdapter(wdh.getOrganismeSpinnerAdapter());
        organismeSpinner.setOnItemSelectedListener(new DetailveldSpinnerOnItemSelectedListener());
        oorsprongSpinner = wdh.getOorsprongSpinner();
        oorsprongSpinner.setAdapter(wdh.getOorsprongSpinnerAdapter());
        oorsprongSpinner.setOnItemSelectedListener(new DetailveldSpinnerOnItemSelectedListener());
        substraatLabel = wdh.getSubstraatLabel();
        substraatSpinner = wdh.getSubstraatSpinner();
        substraatSpinner.setAdapter(wdh.getSubstraatSpinnerAdapter());
        substraatSpinner.setOnItemSelectedListener(new DetailveldSpinnerOnItemSelectedListener());
    }


    /**
     * Initialize the ScrollView to support menu buttons and keyboard.
     */
    private void initScrollViewOnTouch() {

        // Manage the ScrollView and touchscreen events.
        waarnemingScrollView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        waarnemingScrollView.setFocusable(true);
        waarnemingScrollView.setFocusableInTouchMode(true);
        waarnemingScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Quick entry mode and keyboard-up mode always show the save button. Otherwise the
                // button is hidden, unless an autocomplete selection was just made; in that case
                // it appears after 500 ms.
                if (InvoerWaarnemingFragment.this.waarnemingPrefs.isSnelleInvoerModusPref()) {
                    // Snelle invoer modus: De menu knop is altijd zichtbaar.
                    opslaanButton.setVisibility(View.VISIBLE);
                } else if (InvoerWaarnemingFragment.this.waarnemingPrefs.isKeyboardUpPref()) {
                    // Menu knop is altijd zichtbaar in combinatie met keyboard up.
                    opslaanButton.setVisibility(View.VISIBLE);
                    v.requestFocusFromTouch();
                } else {
                    // Wanneer er vanuit de autotext geselecteerd is, wordt de menu knop
                    // met een korte vertraging getoond.
                    if (!autoCompleteSelected) {
                        opslaanButton.setVisibility(View.INVISIBLE);
                    } else {
                        Handler handler = new Handler();
                        handler.postDelayed(() -> opslaanButton.setVisibility(View.VISIBLE), 500);
                    }
                    v.requestFocusFromTouch();
                }
                // Returning false leaves the touch unconsumed, so the ScrollView still scrolls
                // normally.
                return false;
            }
        });
    }


    /**
     * Helper functie die een touch-event naar de scrollview stuurt.
     */
    private void doOnTouchScrollView() {
        // Snelle invoer modus: Eerst aanpassingen afronden voordat de knop geactiveerd wordt.
        if (this.waarnemingPrefs.isSnelleInvoerModusPref() && !autoCompleteSelected) {
            return;
        }

        // Simuleer een touch (ACTION_UP) zodat de touch-logica van de scrollview wordt uitgevoerd.
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(),
                SystemClock.uptimeMillis() + 100, MotionEvent.ACTION_UP, 0, 0, 0);

        if (waarnemingScrollView != null) {
            waarnemingScrollView.dispatchTouchEvent(event);
        }
    }


}
