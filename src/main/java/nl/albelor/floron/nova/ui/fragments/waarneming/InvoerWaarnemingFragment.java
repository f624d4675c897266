package nl.albelor.floron.nova.ui.fragments.waarneming;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;

import java.io.BufferedWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import nl.albelor.floron.nova.R;
import nl.albelor.floron.nova.constants.AppConstants;
import nl.albelor.floron.nova.model.common.Organisme;
import nl.albelor.floron.nova.model.common.Soort;
import nl.albelor.floron.nova.model.common.SoortAandachtTypeEnum;
import nl.albelor.floron.nova.model.common.Substraat;
import nl.albelor.floron.nova.model.common.gps.GPSNauwkeurigheidEnum;
import nl.albelor.floron.nova.model.common.preferences.FormulierPrefs;
import nl.albelor.floron.nova.model.common.preferences.KaartPrefs;
import nl.albelor.floron.nova.model.common.preferences.MainPrefs;
import nl.albelor.floron.nova.model.common.preferences.ManagingPrefs;
import nl.albelor.floron.nova.model.common.preferences.WaarnemingPrefs;
import nl.albelor.floron.nova.model.domain.Bezoekdag;
import nl.albelor.floron.nova.model.domain.Formulier;
import nl.albelor.floron.nova.model.domain.GPSTrack;
import nl.albelor.floron.nova.model.domain.Waarneming;
import nl.albelor.floron.nova.ui.adapter.FilterWithSpaceAdapter;
import nl.albelor.floron.nova.ui.fragments.streeplijst.StreeplijstRecyclerViewFragment;
import nl.albelor.floron.nova.ui.fragments.waarneming.handlers.WaarnemingDetailveldenHandler;
import nl.albelor.floron.nova.ui.helper.SpraakInvoerHelper;
import nl.albelor.floron.nova.ui.helper.ZeldzameSoortHelper;
import nl.albelor.floron.nova.util.LocationUtil;
import nl.albelor.floron.nova.util.SoundUtil;

import org.apache.commons.lang3.StringUtils;

public class InvoerWaarnemingFragment extends InvoerWaarnemingFragmentModel {

	private View view;
	private Context context;
	private boolean invoerbewakingKmhok;

	/**
	 * This flag is static, so it is shared by every instance of the fragment, not kept per screen.
	 */
	private static boolean ISGPSDEBUG = false;
    private static final String GPSLOCKED = "1";
    private static final String GPSUNLOCKED = "0";
	/**
	 * This counter is static, so its value survives when the fragment is recreated.
	 */
	private static int gpsProviderCheckCounter = 1;
	private final MediaPlayer mp = new MediaPlayer();
	private int defaultSoortLabelThemeTextColor;

	BufferedWriter gpsRegistreerMonitorWriter;
	boolean shutdownMonitor;

	private boolean oneClickWasSavedActionDone;
	private boolean oneClickAcknowledgePrefSaveIsRunning;
	private final int MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 0;
    private Location lastGpsLoc;
    private LocationProvider gpsProvider;
    private LocationManager lmGps;
	private LocationManager lmNetwork;
	private LocationListener locationListener;
	private LocationUtil locationUtil;
    private GPSNauwkeurigheidEnum gpspvergrendeldenauwkeurigheidOudeWaarneming;
    private GPSNauwkeurigheidEnum gpspvergrendeldenauwkeurigheidNieuweWaarneming;
    private GPSNauwkeurigheidEnum gpsvergrendeldenauwkeurigheid;
    private Location lastLocUsed;

	/**
	 * The default "0" matches GPSUNLOCKED, so a new fragment starts with the GPS lock released.
	 */
	private String gpslockstatusPref = "0";
	private String locatieProviderPref;
	private float lmLocationMinimalAccuracy;
	private boolean locatieProviderManagementPref;
	private boolean locatieProviderInAchtergrondPref;

	private String streeplijstPrimaireSoortnaamPref;
	private String errorMessage;
	private String errorTitle;
	private String infoMessage;
	private String infoTitle;

	private String[] soortnamenNLArray;
	private String[] soortnamenWTArray;
	private boolean hasdoneWisselsoortlijst;
	private boolean hasdoneNLNaarWetSchakeling;

	private boolean resumingFromMap;
	private boolean satelliteStatusGPSPref;
	private boolean resumingfromPhoto;
	private boolean resumingfromSoortinfo;
	private boolean resumingfromSpeech;
	private boolean isInKmhhok;
	private String speechRecognitionResult = null;
	private boolean isVisibleToUser = false;
	private boolean keyboardIsUpStatus;
	private long mLastGpslockOnClickListenerClickTime = 0;

	private boolean autoCompleteSelected;
	private int defaultTextColorThemePref;
	private boolean isReturnFromBewerken;
	private boolean undoActie;
	private boolean isHandlingManualGPSTrackingRestart;
	private boolean geldigFormulier;
	private boolean ongeldigFormulier;
	private boolean wijzigingsActieUitgevoerd;
	private boolean hasnotShownGPSActivationDialog;

	private String xRD;
	private String yRD;

	private boolean actiefFormulier;
	private FilterWithSpaceAdapter<String> adapter;
	private ArrayList<String> alGestreepteSoortenLijst;
	private Soort autoCompletSelectedSoort;
	private boolean autoCompleteOverrideWatcherGedrag;
	private Bezoekdag bezoekdag;
	private int currentSelectedPositionAutoComplete;
	private String currentTypedTextAutoComplete;
	private Formulier formulier;
	private FormulierPrefs formulierPrefs;
	private ArrayList<String> gevondensoortenLijstNL;
	private ArrayList<String> gevondensoortenLijstWT;
	private boolean gpsNauwkeurigheidLock;
	private GPSTrack gpsTrack;
	private GpslockOnClickListener gpslockOnClickListener;
	private GpslockOnLongClickListener gpslockOnLongClickListener;
	private String[] habitatExtendedArray;
	private ArrayList<String> habitatExtendedArrayList;
	private String[] habitatShortArray;
	private ArrayList<String> habitatShortArrayList;
	private Waarneming huidigewaarneming;
	private boolean lastCallOSetLocatieTextViewLockStatusColor;
	private Location lastKaartGpsLoc;
	private MainPrefs mainPrefs;
	private ManagingPrefs managingPrefs;
	private KaartPrefs mapPrefs;
	private float maxGPSTrackingSpeed;
	private boolean mayDoValidTracklogEntries;
	private float minGPSTrackingDistance;
	private Activity myActivity;
	private MyGPSStatusListener myGPSStatusListener;
	NotificationManager notificationManager;
	private boolean oksound;
	private Formulier oldformulier;
	private ArrayList<Organisme> organismeLijst;
	private Location previousGpsLoc;
	private String[] soortnamenArray;
	private List<String> soortnamenLijst;
	private SoundUtil soundUtil;
	private SpraakInvoerHelper speechHelper;
	private ArrayList<String> speechRecognitionResultList;
	private StreeplijstRecyclerViewFragment streeplijstRecyclerViewFragment;
	private ArrayList<Substraat> substraatLijst;
	private Vibrator vibrator;
	private WaarnemingPrefs waarnemingPrefs;
	private WaarnemingDetailveldenHandler wdh;
	private List<Soort> soortenlijst = new ArrayList<>();
	private List<Soort> soortenlijstWTgesorteerd = new ArrayList<>();
	private List<Soort> soortenlijstNLgesorteerd = new ArrayList<>();
	private List<String> soortnamenNLLijst = new ArrayList<>();
	private List<String> soortnamenWTLijst = new ArrayList<>();
	private final SimpleDateFormat SIMPLEDATEFORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
	private final SimpleDateFormat SIMPLETIMEFORMAT = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
	private final SimpleDateFormat DATETIMESTAMPFORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
	private int lastDeterminatieChosen = 0;
	private int lastStadiumChosen = 0;
	private int lastOrganismChosen = 0;
	private int lastHabitatChosen = 0;
	private int lastOorsprongChosen = 0;
	private int lastSubstraatChosen = 0;
	private ArrayList<String> currentWaarnemingImagesList = new ArrayList<>();
	private int waarnemingenteller = 0;

	/**
	 * Clears every manual date, time and location override on the marker info holder, so the next
	 * position comes from GPS again. The map icons and the GPS lock icon are hidden even when no
	 * holder exists.
	 */
	public void resetGpsPositionMarkerInfoHolderStatusToGPS() {
        if (getGpsPositionMarkerInfoHolder() != null) {

            getGpsPositionMarkerInfoHolder().setHasManualDate(false);
            getGpsPositionMarkerInfoHolder().setHasManualTime(false);
            getGpsPositionMarkerInfoHolder().setHasManualLocation(false);
            getGpsPositionMarkerInfoHolder().setLastManualLocalDate(null);
            getGpsPositionMarkerInfoHolder().setLastmanualLocalTime(null);
        }

		getLocatieViewControler().hideAllMapIcons();
		getLocatieViewControler().getGpslocatieLockIcon().setVisibility(View.GONE);
	}

	/**
	 * Tints the button only while it is pressed and clears the tint on release. Returning false
	 * leaves the event unconsumed, so the view's normal click handling still runs.
	 */
	public static void buttonEffect(View button){
		button.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN: {
						v.getBackground().setColorFilter(0xe0f47521,PorterDuff.Mode.SRC_ATOP);
						v.invalidate();
						break;
					}
					case MotionEvent.ACTION_UP: {
						v.getBackground().clearColorFilter();
						v.invalidate();
						break;
					}
				}
				return false;
			}
		});
	}

    public MainPrefs getMainPrefs() {
        return mainPrefs;
    }

    public List<Soort> getSoortenlijst() {
        return soortenlijst;
    }

    public GPSNauwkeurigheidEnum getGpspvergrendeldenauwkeurigheidOudeWaarneming() {
        return gpspvergrendeldenauwkeurigheidOudeWaarneming;
    }

    public void setGpspvergrendeldenauwkeurigheidOudeWaarneming(GPSNauwkeurigheidEnum gpspvergrendeldenauwkeurigheidOudeWaarneming) {
        this.gpspvergrendeldenauwkeurigheidOudeWaarneming = gpspvergrendeldenauwkeurigheidOudeWaarneming;
    }

    private GPSNauwkeurigheidEnum getGpspvergrendeldenauwkeurigheidNieuweWaarneming() {
        return gpspvergrendeldenauwkeurigheidNieuweWaarneming;
    }

    public void setGpspvergrendeldenauwkeurigheidNieuweWaarneming(GPSNauwkeurigheidEnum gpspvergrendeldenauwkeurigheidNieuweWaarneming) {
        this.gpspvergrendeldenauwkeurigheidNieuweWaarneming = gpspvergrendeldenauwkeurigheidNieuweWaarneming;
    }

    public GPSNauwkeurigheidEnum getGpsvergrendeldenauwkeurigheid() {
        return gpsvergrendeldenauwkeurigheid;
    }

    private void setGpsvergrendeldenauwkeurigheid(GPSNauwkeurigheidEnum gpsvergrendeldenauwkeurigheid) {
        this.gpsvergrendeldenauwkeurigheid = gpsvergrendeldenauwkeurigheid;
    }

    private Location getLastLocUsed() {
        return lastLocUsed;
    }

    public void setLastLocUsed(Location lastLocUsed) {
        this.lastLocUsed = lastLocUsed;
    }

    public void setGpslockstatusPref(String gpslockstatusPref) {
        this.gpslockstatusPref = gpslockstatusPref;
    }

    private String getGpslockstatusPref() {
        return gpslockstatusPref;
    }

    public String[] getHabitatExtendedArray() {
        return habitatExtendedArray;
    }

    public String[] getHabitatShortArray() {
        return habitatShortArray;
    }

    public ArrayList<String> getHabitatShortArrayList() {
        return habitatShortArrayList;
    }

    public ArrayList<String> getHabitatExtendedArrayList() {
        return habitatExtendedArrayList;
    }

    public ArrayList<Organisme> getOrganismeLijst() {
        return organismeLijst;
    }

    public ArrayList<Substraat> getSubstraatLijst() {
        return substraatLijst;
    }


    public AutoCompleteTextView getAutoComplete() {
        return autoComplete;
    }

    private void setAutoComplete(View view) {
        this.autoComplete = view.findViewById(R.id.soortenAutoComplete);
        // The species lists must be activated before the adapter is built. The adapter and the
        // soortnamenLijst lookups below depend on the chosen language list.
        activeerSoortlijst(waarnemingPrefs.getTaalsoortlijstkeuzePref(), true, true);
        this.autoComplete.setAdapter(getAutoCompleteAdapter(view));

        // Suggestions appear from the fourth typed character. The click handler sets the same
        // threshold of 4 again, and the background reset in the text watcher uses the same limit.
        this.autoComplete.setThreshold(4);
        this.autoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int itemIndex,
                                    long rowId) {

                String selectedString;
                int soortIndex;
                // The click listener is also called from code, with a null adapter view and index
                // 0. That happens for speech results and for one-click saving from the text
                // watcher.
                setAutocompleteActionVisibility(true);
                autoComplete.setThreshold(4);
                currentSelectedPositionAutoComplete = itemIndex;
                // A null adapter view means the click was triggered from code (speech input or one-click save)
                if (null == adapterView) {
                    // With speech input, the recognised text is the selection. The drop-down
                    // closes only when the name is an exact species name and no genus was
                    // recognised.
                    if (waarnemingPrefs.isSpraakInvoerPref()) {
                        selectedString = speechRecognitionResult;
                        // Display strings may start with the check symbol, which marks species
                        // already recorded. It is stripped before the lookup, because
                        // soortnamenLijst holds the bare names.
                        String soortnaamHerkent = StringUtils.removeStart(speechRecognitionResult, AppConstants.WINGDING_CHECKSYMBOL);
                        soortIndex = soortnamenLijst.indexOf(soortnaamHerkent);
                        if (soortIndex != -1 && !speechHelper.isGenusRecognition()) {
                            autoComplete.dismissDropDown();
                            showSpraakSuccesToast(getText(R.string.msg_soort_herkend).toString() + "\n" + soortnaamHerkent);
                        } else {
                            autoComplete.requestFocus();
                            if (speechRecognitionResultList != null && !speechRecognitionResultList.isEmpty()) {
                                if (speechHelper.isGenusRecognition() && waarnemingPrefs.isSpraakInvoerHerkenningGeslachtsnamenPref()) {
                                    autoComplete.setTextColor(Color.BLUE);
                                    showSpraakToast(R.string.msg_geslacht_herkend, true);
                                    if (waarnemingPrefs.isSpraakInvoerAttentiesignaalPref()) {
                                        playNotificatieGeluid(false);
                                    }
                                } else {
                                    if (waarnemingPrefs.isSpraakInvoerAttentiesignaalPref()) {
                                        playNotificatieGeluid(false);
                                    }
                                }
                            }
                            // The cursor is placed just after the first space. For "Bellis
                            // perennis" the space is at index 6, so the selection goes to 7, where
                            // the second word begins. A name with no space leaves the cursor where
                            // it is.
                            int index = StringUtils.indexOf(soortnaamHerkent, ' ');
                            if (index != -1) {
                                autoComplete.setSelection(index + 1);
                            }
                            enableSpraakButton(true);
                        }
                    } else {
                        // Without speech input, a code-triggered click takes the first adapter
                        // item as the choice. This relies on the adapter holding at least one
                        // item, which the one-click path ensures by checking that exactly one
                        // element is selected.
                        selectedString = (String) autoComplete.getAdapter().getItem(0);
                        String soortnaamHerkent = StringUtils.removeStart(selectedString, AppConstants.WINGDING_CHECKSYMBOL);
                        soortIndex = soortnamenLijst.indexOf(soortnaamHerkent);
                        if (soortIndex != -1) {
                            autoComplete.dismissDropDown();
                        }
                        // The selected count is reset to 0 so the one-click check in the text
                        // watcher does not fire again for the same text.
                        adapter.setNumElementsSelected(0);
                    }
                } else {
                    // A real tap from the list cancels any pending genus recognition from speech.
                    speechHelper.setGenusRecognition(false);
                    selectedString = (String) adapterView.getItemAtPosition(itemIndex);
                    String soortnaamHerkent = StringUtils.removeStart(selectedString, AppConstants.WINGDING_CHECKSYMBOL);
                    soortIndex = soortnamenLijst.indexOf(soortnaamHerkent);

                }
                // Edit mode always hides the keyboard. Otherwise the keyboard stays up in quick
                // entry mode or when the keep-keyboard-up preference is set.
                if ((!waarnemingPrefs.isSnelleInvoerModusPref() && !waarnemingPrefs.isKeyboardUpPref()) || waarnemingPrefs.isWijzigenWaarnemingModusPref()) {
                    hideKeyboardHandler();
                } else {
                    showKeyboardHandler();
                }
                // An index of -1 means the text matches no species name, so nothing is stored.
                if (soortIndex != -1) {
                    autoCompleteSelected = true;
                        setWijzigingsActieUitgevoerd(true);
                        // The index is taken from soortnamenLijst and used on soortenlijst, so
                        // both lists must stay in the same order and have the same length.
                        autoCompletSelectedSoort = soortenlijst.get(soortIndex);
                        //First test to see if the soort is a zeldzame soort, display dialog if zeldzame soort.
                        if (!(waarnemingPrefs.isSnelleInvoerModusPref() && waarnemingPrefs.isOneClickSavePref()) && waarnemingPrefs.isShowNotificatieZeldzameSoortPref() && ZeldzameSoortHelper.isZeldzameSoort(autoComplete, autoCompletSelectedSoort)) {
                            // In quick entry mode with one-click save, the rare species dialog is
                            // never shown and the species is stored directly.
                            ZeldzameSoortHelper.showZeldsameSoortDiolog(getMyActivity(), autoCompletSelectedSoort, selectedString, waarnemingPrefs);
                        } else {
                            storeinAutocompleteGeselecteerdeWaarneming(autoCompletSelectedSoort, selectedString);
                        }
                }

                doOnTouchScrollView();
            }
        });

        this.autoComplete.setOnFocusChangeListener((view1, isInFocus) -> {
            // The save button is hidden only on the first focus before a species is chosen. Once a
            // selection exists, focus changes leave it alone.
            if (isInFocus & !autoCompleteSelected) {
                if (!waarnemingPrefs.isSnelleInvoerModusPref() && !waarnemingPrefs.isKeyboardUpPref()) {
                    // hide the save button while the keyboard is up
                    opslaanButton.setVisibility(View.INVISIBLE);
                    setKeyboardIsUpStatus(true);
                }
            }
        });

        this.autoComplete.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // When the watcher behaviour is overridden, only track whether there is any text
                if (autoCompleteOverrideWatcherGedrag) {
                    if (StringUtils.isEmpty(s)) {
                        autoCompleteSelected = false;
                    } else {
                        autoCompleteSelected = true;
                    }
                } else {
                    // Any user edit discards the earlier selection and disables saving until a
                    // species is chosen again.
                    autoCompleteSelected = false;
                    // When changing the name of a recorded species, remember to uncheck the 'aandachtsoort' check box
                    checkAandachtsoort(SoortAandachtTypeEnum.GEEN.getCode(), false);
                    // A trailing space is dropped so that a completed name plus a space counts as
                    // the same typed length.
                    currentTypedTextAutoComplete = StringUtils.removeEnd(autoComplete.getText()
                            .toString(), " ");
                    if (StringUtils.startsWith(currentTypedTextAutoComplete, AppConstants.WINGDING_CHECKSYMBOL)) {
                        // The leading check symbol is not counted. For example, the symbol plus
                        // "Bell" gives a length of 4, not 5.
                        adapter.setTypedTextLength(currentTypedTextAutoComplete.length() - 1);
                    } else {
                        adapter.setTypedTextLength(currentTypedTextAutoComplete.length());

                    }
                    enableOpslaanButton(false);
                }

                // The override flag is reset after each change, so the next edit is handled as
                // normal typing.
                autoCompleteOverrideWatcherGedrag = false;
                // Below the suggestion threshold of 4 characters, the plain text background is
                // restored.
                if (s.length() < 4) {
                    getAutoComplete().setBackgroundResource(R.drawable.background_material_light_text);
                }

                // One-click acknowledge saving applies only in the pro version, outside edit mode,
                // with quick entry, one-click save and acknowledge all enabled.
                if (mainPrefs.isNovaPro() && !waarnemingPrefs.isWijzigenWaarnemingModusPref() && waarnemingPrefs.isSnelleInvoerModusPref() && waarnemingPrefs.isOneClickSavePref() && waarnemingPrefs.isOneClickAcknowledgePref()) {
                    // Saving is triggered only when the filter leaves exactly one candidate. The
                    // running flag stops a second save from starting while one is still in
                    // progress.
                    if (adapter.getNumElementsSelected() == 1 && !oneClickAcknowledgePrefSaveIsRunning){
                        // This synthetic click passes a null adapter view, so the handler takes
                        // the code path and uses adapter item 0.
                        autoComplete.getOnItemClickListener().onItemClick(null, InvoerWaarnemingFragment.this.view, 0, 0);
                        enableOpslaanButton(true);
                    }
                }

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
                Log.i("NOVA", "autocomplete before");
            }

            @Override
            public void afterTextChanged(Editable editable) {
                Log.i("NOVA", "autocomplete after");
            }
        });
    }

}
