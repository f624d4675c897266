package nl.albelor.floron.nova.ui.fragments.waarneming;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import nl.albelor.floron.nova.constants.FormulierConstants;
import nl.albelor.floron.nova.R;
import nl.albelor.floron.nova.activities.main.MainActivity;
import nl.albelor.floron.nova.activities.main.PictureGridViewerActivity;
import nl.albelor.floron.nova.activities.main.WebActivity;
import nl.albelor.floron.nova.constants.AppConstants;
import nl.albelor.floron.nova.constants.GPSConstants;
import nl.albelor.floron.nova.constants.WaarnemingConstants;
import nl.albelor.floron.nova.dao.BezoekdagDAO;
import nl.albelor.floron.nova.dao.FormulierDAO;
import nl.albelor.floron.nova.dao.GPSTrackDAO;
import nl.albelor.floron.nova.dao.LocatieDAO;
import nl.albelor.floron.nova.dao.WaarnemingDAO;
import nl.albelor.floron.nova.model.common.FormulierStatusEnum;
import nl.albelor.floron.nova.model.common.FormulierTypeEnum;
import nl.albelor.floron.nova.model.common.GpsPositieTypeEnum;
import nl.albelor.floron.nova.model.common.InvoerInfoStatusEnum;
import nl.albelor.floron.nova.model.common.MeldingTypeEnum;
import nl.albelor.floron.nova.model.common.OorsprongEnum;
import nl.albelor.floron.nova.model.common.Organisme;
import nl.albelor.floron.nova.model.common.Soort;
import nl.albelor.floron.nova.model.common.SoortAandachtTypeEnum;
import nl.albelor.floron.nova.model.common.SoortgroepEnum;
import nl.albelor.floron.nova.model.common.StadiumEnum;
import nl.albelor.floron.nova.model.common.Substraat;
import nl.albelor.floron.nova.model.common.TekstTellerEnum;
import nl.albelor.floron.nova.model.common.WaarnemingStatusEnum;
import nl.albelor.floron.nova.model.common.gps.GPSErrorStatusEnum;
import nl.albelor.floron.nova.model.common.gps.GPSNauwkeurigheidEnum;
import nl.albelor.floron.nova.model.common.gps.GpsNauwkeurigheidsLockTypeEnum;
import nl.albelor.floron.nova.model.common.gps.StartCallEnvEnum;
import nl.albelor.floron.nova.model.common.maps.MapBundle;
import nl.albelor.floron.nova.model.common.preferences.FormulierPrefs;
import nl.albelor.floron.nova.model.common.preferences.GPSPrefs;
import nl.albelor.floron.nova.model.common.preferences.KaartPrefs;
import nl.albelor.floron.nova.model.common.preferences.MainPrefs;
import nl.albelor.floron.nova.model.common.preferences.ManagingPrefs;
import nl.albelor.floron.nova.model.common.preferences.MediaPrefs;
import nl.albelor.floron.nova.model.common.preferences.WaarnemingPrefs;
import nl.albelor.floron.nova.model.domain.Bezoekdag;
import nl.albelor.floron.nova.model.domain.Formulier;
import nl.albelor.floron.nova.model.domain.GPSTrack;
import nl.albelor.floron.nova.model.domain.GPSTracklog;
import nl.albelor.floron.nova.model.domain.Waarneming;
import nl.albelor.floron.nova.services.BezoekdagService;
import nl.albelor.floron.nova.ui.adapter.FilterWithSpaceAdapter;
import nl.albelor.floron.nova.ui.adapter.NovaPagerAdapter;
import nl.albelor.floron.nova.ui.controler.waarneming.LocatieViewControler;
import nl.albelor.floron.nova.ui.fragments.formulier.FormulierlijstFragment;
import nl.albelor.floron.nova.ui.fragments.streeplijst.StreeplijstRecyclerViewFragment;
import nl.albelor.floron.nova.ui.fragments.waarneming.handlers.AnemoonDetailveldenHandler;
import nl.albelor.floron.nova.ui.fragments.waarneming.handlers.MossenDetailveldenHandler;
import nl.albelor.floron.nova.ui.fragments.waarneming.handlers.PaddenstoelenDetailveldenHandler;
import nl.albelor.floron.nova.ui.fragments.waarneming.handlers.PlantenDetailveldenHandler;
import nl.albelor.floron.nova.ui.fragments.waarneming.handlers.WaarnemingDetailveldenHandler;
import nl.albelor.floron.nova.ui.fragments.waarneming.handlers.WeekdierenDetailveldenHandler;
import nl.albelor.floron.nova.ui.helper.InitializationsHelper;
import nl.albelor.floron.nova.ui.helper.PhotoHandler;
import nl.albelor.floron.nova.ui.helper.SnackbarBuilder;
import nl.albelor.floron.nova.ui.helper.SpraakInvoerHelper;
import nl.albelor.floron.nova.ui.helper.Toaster;
import nl.albelor.floron.nova.ui.helper.ZeldzameSoortHelper;
import nl.albelor.floron.nova.util.AndroidPermissionUtil;
import nl.albelor.floron.nova.util.DatumEnTijdUtils;
import nl.albelor.floron.nova.util.FileUtils;
import nl.albelor.floron.nova.util.GPSTrackUtil;
import nl.albelor.floron.nova.util.LocationUtil;
import nl.albelor.floron.nova.util.MapUtil;
import nl.albelor.floron.nova.util.MyStringUtils;
import nl.albelor.floron.nova.util.NetworkUtil;
import nl.albelor.floron.nova.util.PhotoUtil;
import nl.albelor.floron.nova.util.PreferencesUtil;
import nl.albelor.floron.nova.util.SoundUtil;
import nl.albelor.floron.nova.util.StorageWrapper;
import nl.albelor.floron.nova.widget.CircleButton;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.joda.time.Weeks;

import com.google.android.material.snackbar.Snackbar;

/**
 * De class voor de waarnemingfragment.
 * Input screen for a single observation (waarneming) on the current form (formulier). It handles
 * remarks, photo, GPS and save, and shows a message instead of the input when the form may not
 * take new entries.
 */
public class InvoerWaarnemingFragment extends InvoerWaarnemingFragmentModel {

	private View view;
	/** Het context */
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
	/** Moet de GPS registratiemonitor worden gesloten */
	boolean shutdownMonitor;

	private boolean oneClickWasSavedActionDone;
	private boolean oneClickAcknowledgePrefSaveIsRunning;
	private final int MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 0;
    /**
     * The last GPS location the user was at when switching fragments.
     */
    private Location lastGpsLoc;
    private LocationProvider gpsProvider;
    private LocationManager lmGps;
	private LocationManager lmNetwork;
	private LocationListener locationListener;
	/**
	 * Util class voor locaties
	 */
	private LocationUtil locationUtil;
    private GPSNauwkeurigheidEnum gpspvergrendeldenauwkeurigheidOudeWaarneming;
    private GPSNauwkeurigheidEnum gpspvergrendeldenauwkeurigheidNieuweWaarneming;
    // de vergrendelde nauwkeurigheid; wordt gebruikt om een keuze in de spinner die niet is toegestaan
    // terug te zetten
    private GPSNauwkeurigheidEnum gpsvergrendeldenauwkeurigheid;
    /**
     * The current location.
     */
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
	/** Is in kmh hok */
	private boolean isInKmhhok;
	private String speechRecognitionResult = null;
	/**
	 * This value sets if this fragment is visible to the user.
	 */
	private boolean isVisibleToUser = false;
	private boolean keyboardIsUpStatus;
	private long mLastGpslockOnClickListenerClickTime = 0;

	/**
	 * Validation flag to validate autocomplete selection.
	 */
	private boolean autoCompleteSelected;
	private int defaultTextColorThemePref;
	private boolean isReturnFromBewerken;
	private boolean undoActie;
	private boolean isHandlingManualGPSTrackingRestart;
	private boolean geldigFormulier;
	private boolean ongeldigFormulier;
	/**
	 * Flag that a change action has been carried out in edit mode.
	 */
	private boolean wijzigingsActieUitgevoerd;
	private boolean hasnotShownGPSActivationDialog;

	private String xRD;
	private String yRD;

	private boolean actiefFormulier;
	private FilterWithSpaceAdapter<String> adapter;
	private ArrayList<String> alGestreepteSoortenLijst;
	private Soort autoCompletSelectedSoort;
	private boolean autoCompleteOverrideWatcherGedrag;
	/**
	 * The Bezoekdag associated with this Formulier.
	 */
	private Bezoekdag bezoekdag;
	private int currentSelectedPositionAutoComplete;
	private String currentTypedTextAutoComplete;
	/**
	 * The current form.
	 */
	private Formulier formulier;
	/**
	 * Formulier prefs
	 */
	private FormulierPrefs formulierPrefs;
	private ArrayList<String> gevondensoortenLijstNL;
	private ArrayList<String> gevondensoortenLijstWT;
	// geeft aan of er een vaste nauwkeurigheid is ingesteld
	private boolean gpsNauwkeurigheidLock;
	/**
	 * De gpstrack
	 */
	private GPSTrack gpsTrack;
	private GpslockOnClickListener gpslockOnClickListener;
	private GpslockOnLongClickListener gpslockOnLongClickListener;
	private String[] habitatExtendedArray;
	private ArrayList<String> habitatExtendedArrayList;
	private String[] habitatShortArray;
	private ArrayList<String> habitatShortArrayList;
	/**
	 * The current observation.
	 */
	private Waarneming huidigewaarneming;
	private boolean lastCallOSetLocatieTextViewLockStatusColor;
	/**
	 * The last GPS location from the map (if used) the user was at when switching fragments.
	 */
	private Location lastKaartGpsLoc;
	private MainPrefs mainPrefs;
	private ManagingPrefs managingPrefs;
	private KaartPrefs mapPrefs;
	private float maxGPSTrackingSpeed;
	// Bepaalt of er per waarneming geldige tracklog-regels mogen worden vastgelegd.
	private boolean mayDoValidTracklogEntries;
	private float minGPSTrackingDistance;
	/** De activity */
	private Activity myActivity;
	private MyGPSStatusListener myGPSStatusListener;
	NotificationManager notificationManager;
	private boolean oksound;
	private Formulier oldformulier;
	private ArrayList<Organisme> organismeLijst;
	/**
	 * De gps locaties
	 */
	private Location previousGpsLoc;
	private String[] soortnamenArray;
	private List<String> soortnamenLijst;
	private SoundUtil soundUtil;
	// Speech to text
	private SpraakInvoerHelper speechHelper;
	private ArrayList<String> speechRecognitionResultList;
	private StreeplijstRecyclerViewFragment streeplijstRecyclerViewFragment;
	private ArrayList<Substraat> substraatLijst;
	private Vibrator vibrator;
	/**
	 * Configuration preferences.
	 */
	private WaarnemingPrefs waarnemingPrefs;
	/**
	 * Handler voor de detailvelden van de huidige soortgroep.
	 */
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
        this.autoComplete.setThreshold(WaarnemingConstants.AUTOCOMPLETE_TEXT_MIN_SIZE);
        this.autoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int itemIndex,
                                    long rowId) {

                String selectedString;
                int soortIndex;
                // The click listener is also called from code, with a null adapter view and index
                // 0. That happens for speech results and for one-click saving from the text
                // watcher.
                setAutocompleteActionVisibility(true);
                autoComplete.setThreshold(WaarnemingConstants.AUTOCOMPLETE_TEXT_MIN_SIZE);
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
                if (s.length() < WaarnemingConstants.AUTOCOMPLETE_TEXT_MIN_SIZE) {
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

    private class InfoOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            AlertDialog.Builder builder = new AlertDialog.Builder(getMyActivity());
            builder
                    .setMessage(infoMessage)
                    .setCancelable(false)
                    .setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // klik op ok
                                }
                            }
                    );
            AlertDialog alert = builder.create();
            alert.setTitle(infoTitle);
            alert.show();
            TextView textview = (TextView) alert.findViewById(android.R.id.message);
            // The message view only exists once show() has run, so the text size can only be set
            // after the dialog is shown.
            textview.setTextSize(16);
        }
    }

    private class PhotoViewerOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            launchPhotoViewer();
        }
    }

    private class PhotoOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.fotocamera) {
                // The observation being entered is written to prefs before the camera app takes
                // over, so it lives outside this fragment while another app is in the foreground.
                WaarnemingDAO.storeOnderhandenZijndeWaarnemingInPrefs(getMyActivity(), getHuidigewaarneming());

                // korte tijd ervoor zorgen dat huidige waarnemingsopslagtype niet gebruikt wordt
                PreferencesUtil.setStringPrefValue(null, getMyActivity(), "waarnemingbewaartype", "");

                // This runs only after the store and the blanked store type above; changing the
                // order would start the camera before the observation is kept.
                startPhotoApp();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = this.getWaarnemingView(inflater, container);

        setToolbarTitle();

        // Notification policy access only exists from API 23 (M) on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkNotificationPolicy();
        }

        soundUtil = new SoundUtil(getActivity());

        initSpraakinvoer();

        geenFormulierVoorWaarnemingTextView = (TextView) view.findViewById(R.id.geenFormulierVoorWaarnemingTextView);

        opslaanWaarnemingLayout = (RelativeLayout) view.findViewById(R.id.opslaanWaarnemingLayout);

        waarnemingScrollView = (ScrollView) view.findViewById(R.id.waarnemingScrollView);

        initScrollViewOnTouch();

        aantalwaarnemingenLabel = (TextView) view.findViewById(R.id.aantalwaarnemingenLabel);

        aantalwaarnemingeTextView = (TextView) view.findViewById(R.id.aantalwaarnemingeTextView);

        aantalwaarnemingenLabel.setOnClickListener(new AantalWaarnemingenOnClickListener());
        aantalwaarnemingeTextView.setOnClickListener(new AantalWaarnemingenOnClickListener());

        soortenLabel = (TextView) view.findViewById(R.id.soortenLabel);
        formulierTextLabel = (TextView) view.findViewById(R.id.formulierLabel);
        formulierTextView = (TextView) view.findViewById(R.id.formulierTextView);

        infoSoortImageView = (ImageView) view.findViewById(R.id.infoSoortImageView);
        infoSoortImageView.setOnClickListener(new InfoSoortOnClickListener());

        locatieViewControler = new LocatieViewControler(view);

        gpsPositieKaartImageView = (ImageView) view.findViewById(R.id.mapPositieImageView);
        gpslockOnClickListener = new GpslockOnClickListener();
        // A click on the map image does nothing here. The gpslock click listener is created but
        // not attached in this method.
        gpsPositieKaartImageView.setOnClickListener(new DummyOnClickListener());

        // Long-click on the map image is only wired in the Pro variant; otherwise
        // gpslockOnLongClickListener stays null.
        if (mainPrefs.isNovaPro()) {
            gpslockOnLongClickListener = new GpslockOnLongClickListener();
            gpsPositieKaartImageView.setOnLongClickListener(gpslockOnLongClickListener);
        }

        gpsnauwkeurigheidSpinner = (Spinner) view.findViewById(R.id.gpsnauwkeurigheidSpinner);
        gpsnauwkeurigheidSpinner.setOnItemSelectedListener(new GpsnauwkeurigheidSpinnerOnItemSelectedListener());

        aanpassenDetailveldenSchermVoorSoortgroep();

        fototellerTextView = (TextView) view.findViewById(R.id.fototellerTextView);

        fototellerTextView.setText(TekstTellerEnum.geen.getDutch());

        fototellerTextView.setOnClickListener(new PhotoViewerOnClickListener());

        ((ImageView) view.findViewById(R.id.fotocamera)).setOnClickListener(new PhotoOnClickListener());

        opmerkingenEditText = (EditText) view.findViewById(R.id.opmerkingenEditText);

        // The hint takes the theme colour captured in defaultSoortLabelThemeTextColor, so it
        // matches the species label.
        opmerkingenEditText.setHintTextColor(defaultSoortLabelThemeTextColor);

        opmerkingenLockIcon = (ImageView) view.findViewById(R.id.opmerkingenLockIcon);

        opmerkingenEditText.addTextChangedListener(new TextWatcher() {

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(final CharSequence s_in, int start, int before, int count) {

                // Outside edit mode, a remark that starts with "!" is shown as locked: lock icon
                // visible and highlighted background. Any other text clears that state.
                if (!getWaarnemingPrefs().isWijzigenWaarnemingModusPref()) {

                    if (s_in != null) {

                        if (StringUtils.startsWith(s_in, "!")) {

                            opmerkingenLockIcon.setVisibility(View.VISIBLE);
                            opmerkingenEditText.setBackgroundResource(R.drawable.background_material_light_text_highlighted);

                        } else {

                            opmerkingenLockIcon.setVisibility(View.GONE);
                            opmerkingenEditText.setBackgroundResource(R.drawable.background_material_light_text);
                        }

                    } else {
                        opmerkingenEditText.setHint(R.string.invoersoort_opmerkingen_hint);
                    }

                    // In normal entry mode, typing in the remark never counts as a change to an
                    // existing observation.
                    setWijzigingsActieUitgevoerd(false);

                } else {

                    // In edit mode the lock look is always removed, because a remark cannot be
                    // locked there.
                    opmerkingenLockIcon.setVisibility(View.GONE);
                    opmerkingenEditText.setBackgroundResource(R.drawable.background_material_light_text);

                    opmerkingenEditText.setHint(R.string.invoersoort_opmerkingen_hint_bij_wijzigen);

                    if (s_in != null) {
                        // in wijzigingsmodus kan een opmerking niet vergrendeld worden
                        if (s_in.length() == 1) {
                            if (StringUtils.startsWith(s_in, "!")) {
                                if (!StringUtils.startsWith(opmerkingenEditText.getText().toString(), "!")) {
                                    Toaster.showColoredToast(getMyActivity(), 1, 1,
                                            getMyActivity().getResources().getString(R.string.msg_vergrendeling_niet_mogelijk),
                                            0,
                                            R.drawable.background_info);
                                }
                            }
                        }
                    }

                    // The change flag follows the stored remark. Typing text back to the saved
                    // value turns it off again.
                    if (StringUtils.equals(s_in.toString(), huidigewaarneming.getOpmerkingen())) {
                        setWijzigingsActieUitgevoerd(false);
                    } else {
                        setWijzigingsActieUitgevoerd(true); // boolean for Wijzig waarneming
                    }
                }
            }

            public void afterTextChanged(Editable s) {
            }
        });

        addListenerOnImageWisselSoortenlijstNlWet();
        addListenerOnImageWisSoort();

        InvoerOnClickListener invoerOnClickListener = new InvoerOnClickListener();

        errorButton = (CircleButton) this.view.findViewById(R.id.errorButton);
        getErrorButton().adjustToScreenSize(R.id.errorButton);
        getErrorButton().setOnClickListener(invoerOnClickListener);

        infoButton = (CircleButton) this.view.findViewById(R.id.infoButton);
        infoButton.adjustToScreenSize(R.id.infoButton);
        infoButton.setOnClickListener(new InfoOnClickListener());

        setStatusInfoButton(InvoerInfoStatusEnum.GEEN.getId());

        opslaanButton = (CircleButton) this.view.findViewById(R.id.opslaanButton);
        opslaanButton.adjustToScreenSize(R.id.opslaanButton);

        // The save button starts hidden and disabled; other code must show and enable it once
        // there is something to save.
        opslaanButton.setVisibility(View.INVISIBLE);
        enableOpslaanButton(false);

        opslaanButton.setOnClickListener(invoerOnClickListener);

        setAutoComplete(view);

        // Speech toevoegen aan Spraaktekstveld
        addSpeechListenerOnSpeechButton();

        // One-click save only applies in fast-entry mode and never in edit mode, because an edit
        // needs an explicit save.
        if (waarnemingPrefs.isSnelleInvoerModusPref() && waarnemingPrefs.isOneClickSavePref() && (!waarnemingPrefs.isWijzigenWaarnemingModusPref())) {
            adjustOneClickSaveScreen(View.GONE);
        }

        initGPS();
        setGpslockStatusImageView();

        setFormuliertypeTextView();

        setNotificatieSignaal();

        setDisplayControlingPrefs();

        doOnTouchScrollView();

        return view;
    }

    private void startPhotoApp() {
        // kijken of button recent niet dubbel is ingedrukt
        if (SystemClock.elapsedRealtime() - mLastCameraOnClickListenerClickTime < 4000) {
            Log.d("NOVA", "Dubbelklik van camerabutton ondervangen.");
            return;
        }
        mLastCameraOnClickListenerClickTime = SystemClock.elapsedRealtime();

        // The progress dialog cannot be cancelled, so the user cannot trigger a second start while
        // the camera launches.
        cameraProgressDialog = new ProgressDialog(getMyActivity(), R.style.customProgressDialog);
        cameraProgressDialog.setCancelable(false);
        String message = getMyActivity().getResources().getString(R.string.msg_starten_camera_title);
        cameraProgressDialog.setMessage(message);
        cameraProgressDialog.show();

        // publieke fotomap aanmaken indien nodig
        File mediaRootDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!mediaRootDir.exists()) {
            mediaRootDir.mkdirs();
        }

        outImageRootUri = PhotoUtil.checkFormulierPhotoImageUri(getMyActivity(), formulier);

        outputImageFile = null;

        try {
            // createTempFile places a unique part between prefix and suffix, e.g. novatmp4821.jpg,
            // so earlier captures are not overwritten.
            outputImageFile = File.createTempFile(
                    "novatmp",      /* prefix */
                    ".jpg",         /* suffix */
                    mediaRootDir    /* directory */
            );
        } catch (IOException e) {
            e.printStackTrace();
            cameraProgressDialog.dismiss();
            cameraProgressDialog = null;
            return;
        }

        // opslaan output file
        MediaPrefs.persistOutputImagePath(getMyActivity(), outputImageFile.getPath());

        Uri outImageUri = FileProvider.getUriForFile(getMyActivity(), AppConstants.FILEPROVIDER, outputImageFile);

        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outImageUri);

        // Request code 2 is what the result handler must match to recognise a camera capture.
        startActivityForResult(intent, AppConstants.REQUESTCODE_TAKE_PHOTO);

    }

    /**
     * Rereads form prefs that other screens may have changed since this fragment created its copy.
     */
    public void reinitFormulierPrefs() {
        formulierPrefs = new FormulierPrefs(getMyActivity());
    }

    /**
     * Loads the current form from prefs and refreshes the observation count, the crossed-off name
     * lists and any running GPS track. includeBezoekdag also reloads the visit day.
     */
    public void initFormulierData(boolean includeBezoekdag) {

        formulier = FormulierDAO.retrieveFormulierFromPrefs(getMyActivity());

        if (oldformulier != null) {

            // Warns only when the form actually changed since the last load, field locks exist,
            // the screen is visible and it is not in edit mode.
            if (!Objects.equals(oldformulier.getUuid(), formulier.getUuid())) {
                // als het formulier is gewisseld en er zijn uitgelockte velden,
                // extra waarschuwing tonen voor actief veld
                if (hasFieldLocks()) {
                    if (isVisibleToUser()) {
                        // niet tonen bij wijzigen waarneming
                        if (!waarnemingPrefs.isWijzigenWaarnemingModusPref()) {
                            Toaster.showFieldLockToast(view, getMyActivity(),
                                    getResources().getString(R.string.msg_veldlocks_waarnemingscherm));
                        }
                    }
                }
            }
        }

        if (includeBezoekdag) {
            bezoekdag = initBezoekdag();
        }

        waarnemingenteller = WaarnemingDAO.getAantalWaarnemingenOpFormulier(getMyActivity(), formulier);

        if (aantalwaarnemingeTextView != null) {
            // The count is padded with two spaces on each side, e.g. 5 becomes "  5  ", to widen
            // the tap target.
            aantalwaarnemingeTextView.setText("  " + String.valueOf(waarnemingenteller) + "  ");
        }

        // The total is only written back when observations exist, so a form with none keeps its
        // stored total.
        if (waarnemingenteller > 0) {
            formulier.setTotaalaantalwaarnemingen(waarnemingenteller);
            FormulierDAO.updateFormulier(getMyActivity(), formulier);
        }

        initNaamlijstenAlGestreepteSoortenOpFormulier(waarnemingenteller);

        formulierPrefs = new FormulierPrefs(getMyActivity());
        // A running track is picked up only once per fragment instance; later calls keep the
        // loaded gpsTrack.
        if (gpsTrack == null) {

            if (formulierPrefs.isRunningGPSTrack()) {

                // -1 means no active track id is stored.
                if (formulierPrefs.getLaatstActieveTrackId() != FormulierConstants.FORMULIER_GEEN_ACTIEVE_GPSTRACK) {
                    gpsTrack = GPSTrackUtil.getLaatstActieveTrack(getMyActivity(), (int) formulierPrefs.getLaatstActieveTrackId());

                    // gpsTrack moet ook vervangen worden in prefs
                    GPSTrackUtil.persistLaatstActieveTrack(getMyActivity(), gpsTrack);

                    // Only end mode 1 allows valid tracklog entries; other modes leave the flag as
                    // it was.
                    if (formulierPrefs.getEndmodusGPSTrack() == 1) {
                        mayDoValidTracklogEntries = true;
                    }
                }
                isInKmhhok = false;
            }
        }
    }


    private void setAllTableRowIds(View view) {

        waarnemingTableLayoutMessages = (TableLayout) view.findViewById(R.id.waarnemingTableLayoutMessagesRows);

        waarnemingTableLayoutWaarneming = (TableLayout) view.findViewById(R.id.waarnemingTableLayoutWaarneming);

        waarnemingTableRowVerzondenFormulierMessage = (TableRow) view.findViewById(R.id.waarnemingTableRowVerzondenFormulierMessage);

        waarnemingTableRowOudDagformulierMessage = (TableRow) view.findViewById(R.id.waarnemingTableRowOudDagformulierMessage);

        waarnemingTableRowNogNietGeldigFormulierMessage = (TableRow) view.findViewById(R.id.waarnemingTableRowNogNietGeldigFormulierMessage);

        waarnemingTableRow0a = (TableRow) view.findViewById(R.id.waarnemingTableRow0a);
        waarnemingTableRow0b = (TableRow) view.findViewById(R.id.waarnemingTableRow0b);

        waarnemingTableRow1a = (TableRow) view.findViewById(R.id.waarnemingTableRow1a);
        waarnemingTableRow1b = (TableRow) view.findViewById(R.id.waarnemingTableRow1b);

        waarnemingTableRow2a = (TableRow) view.findViewById(R.id.waarnemingTableRow2a);
        waarnemingTableRow2b = (TableRow) view.findViewById(R.id.waarnemingTableRow2b);

        waarnemingTableRow3a = (TableRow) view.findViewById(R.id.waarnemingTableRow3a);
        waarnemingTableRow3b = (TableRow) view.findViewById(R.id.waarnemingTableRow3b);

        waarnemingTableRow4a = (TableRow) view.findViewById(R.id.waarnemingTableRow4a);
        waarnemingTableRow4b = (TableRow) view.findViewById(R.id.waarnemingTableRow4b);

        waarnemingTableRow5a = (TableRow) view.findViewById(R.id.waarnemingTableRow5a);
        waarnemingTableRow5b = (TableRow) view.findViewById(R.id.waarnemingTableRow5b);

        waarnemingTableRow6a = (TableRow) view.findViewById(R.id.waarnemingTableRow6a);
        waarnemingTableRow6b = (TableRow) view.findViewById(R.id.waarnemingTableRow6b);

        waarnemingTableRow7 = (TableRow) view.findViewById(R.id.waarnemingTableRow7);
    }

    private void setAllLayoutIds(View view) {

        opslaanWaarnemingLayout = (RelativeLayout) view.findViewById(R.id.opslaanWaarnemingLayout);
    }

    /**
     * Inflates the layout and sets the form-status visibility right away. This needs formulier and
     * waarnemingPrefs to be set before onCreateView.
     */
    private View getWaarnemingView(LayoutInflater inflater, ViewGroup container) {

        view = inflater.inflate(R.layout.fragment_waarneming, container, false);

        setAllLayoutIds(view);

        setAllTableRowIds(view);

        setFormulierStatusForView();

        return view;
    }

    private void setDisplayControlingPrefs() {

        if (infoSoortImageView != null) {
            if (waarnemingPrefs != null) {
                if (waarnemingPrefs.isSoortinformatiePref()) {
                    infoSoortImageView.setVisibility(View.VISIBLE);
                } else {
                    infoSoortImageView.setVisibility(View.GONE);
                }
            } else {
                infoSoortImageView.setVisibility(View.GONE);
            }
        }

    }


    private void setVisibilityTableLayoutWaarneming(int iVisibilityl) {

        waarnemingTableLayoutWaarneming.setVisibility(iVisibilityl);

    }

    /**
     * Arguments in order: the message table, then the rows for sent, not-yet-valid and old
     * day-form messages.
     */
    private void setVisibilityTableLayoutMessages(int iVisibilityl, int iVisibilityRow, int iVisibilityRow2, int iVisibilityRow3) {

        waarnemingTableLayoutMessages.setVisibility(iVisibilityl);

        waarnemingTableRowVerzondenFormulierMessage.setVisibility(iVisibilityRow);

        waarnemingTableRowNogNietGeldigFormulierMessage.setVisibility(iVisibilityRow2);

        waarnemingTableRowOudDagformulierMessage.setVisibility(iVisibilityRow3);

    }


    /**
     * Decides between the input table and a message. The checks run in order: a sent form is
     * blocked; then a day list not created today; then a form dated in the future. Each block
     * hides the input and save layout and shows one message row.
     */
    private void setFormulierStatusForView() {

        // Both flags are reset first, so a status left over from a previous form cannot remain.
        setActiefFormulier(false);
        setOngeldigFormulier(false);

        if (formulier.getFormulierstatus() == FormulierStatusEnum.VERZONDEN.getStatusId()) {
            setOngeldigFormulier(true);
            setVisibilityTableLayoutMessages(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE);

            setVisibilityTableLayoutWaarneming(View.GONE);
            opslaanWaarnemingLayout.setVisibility(View.GONE);

            TextView verzondenFormulierTextView = (TextView) this.view.findViewById(R.id.verzondenFormulierTextView);

            String startdatumFormulierAsString = DatumEnTijdUtils.getLocalDateAsNiceFormatString(DatumEnTijdUtils.getLocalDateFromString(formulier.getDatumverzonden()));

            verzondenFormulierTextView.setText(String.format(getResources().getString(R.string.msg_verzondenformulier), startdatumFormulierAsString, DatumEnTijdUtils.getDiffDayAsNiceDateNotation(formulier.getDatumverzonden())));

        } else {

            this.setActiefFormulier(true);

            // A day list is only valid on the day it was created. In edit mode existing
            // observations on it can still be changed, so no warning is shown.
            if (formulier.getType() == FormulierTypeEnum.DAGLIJST.getType()
                    && !formulier.getDatumaangemaakt().equals(DatumEnTijdUtils.getTodayDateAsString())) {

                setOngeldigFormulier(true);

                if (waarnemingPrefs.isWijzigenWaarnemingModusPref()) {
                    // nooit warnen indien in wijzigingsmodus
                    setVisibilityTableLayoutMessages(View.GONE, View.GONE, View.GONE, View.GONE);

                    setVisibilityTableLayoutWaarneming(View.VISIBLE);
                    opslaanWaarnemingLayout.setVisibility(View.VISIBLE);


                } else {

                    setVisibilityTableLayoutMessages(View.VISIBLE, View.GONE, View.GONE, View.VISIBLE);

                    setVisibilityTableLayoutWaarneming(View.GONE);
                    opslaanWaarnemingLayout.setVisibility(View.GONE);

                    TextView oudDagformulierTextView = this.view.findViewById(R.id.oudDagformulierTextView);

                    String startdatumFormulierAsString = DatumEnTijdUtils.getLocalDateAsNiceFormatString(DatumEnTijdUtils.getLocalDateFromString(formulier.getDatumaangemaakt()));

                    oudDagformulierTextView.setText(String.format(getResources().getString(R.string.msg_oudedagformulier), startdatumFormulierAsString, DatumEnTijdUtils.getDiffDayAsNiceDateNotation(formulier.getDatumaangemaakt())));
                }
            } else {

                // An id of 0 means the form has not been stored yet; the input is shown without a
                // date check.
                if ((formulier != null) && (formulier.getId() != 0L)) {

                    if (!waarnemingPrefs.isWijzigenWaarnemingModusPref()) { // is het formulier nog niet geldig?
                        // A creation date after today means the form is not valid yet. Edit mode
                        // skips this check.
                        if (DatumEnTijdUtils.isFirstDateAfterSecondDate(formulier.getDatumaangemaakt(), DatumEnTijdUtils.getTodayDateAsString())) {

                            setOngeldigFormulier(true);

                            setVisibilityTableLayoutMessages(View.VISIBLE, View.GONE, View.VISIBLE, View.GONE);

                            setVisibilityTableLayoutWaarneming(View.GONE);
                            opslaanWaarnemingLayout.setVisibility(View.GONE);

                            TextView nogNietGeldigFormulierTextView = this.view.findViewById(R.id.nogNietGeldigFormulierTextView);

                            String startdatumFormulierAsString = DatumEnTijdUtils.getLocalDateAsNiceFormatString(DatumEnTijdUtils.getLocalDateFromString(formulier.getDatumaangemaakt()));


                            nogNietGeldigFormulierTextView.setText(String.format(getResources().getString(R.string.msg_nogNietGeldigFormulier), startdatumFormulierAsString, DatumEnTijdUtils.getDiffDayAsNiceDateNotation(formulier.getDatumaangemaakt())));
                        } else {

                            setVisibilityTableLayoutMessages(View.GONE, View.GONE, View.GONE, View.GONE);

                            setVisibilityTableLayoutWaarneming(View.VISIBLE);
                            opslaanWaarnemingLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        setVisibilityTableLayoutMessages(View.GONE, View.GONE, View.GONE, View.GONE);

                        setVisibilityTableLayoutWaarneming(View.VISIBLE);
                        opslaanWaarnemingLayout.setVisibility(View.VISIBLE);

                    }
                } else {

                    setVisibilityTableLayoutMessages(View.GONE, View.GONE, View.GONE, View.GONE);

                    setVisibilityTableLayoutWaarneming(View.VISIBLE);
                    opslaanWaarnemingLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private boolean isActiefFormulier() {
        return actiefFormulier;
    }

    private void setActiefFormulier(boolean actiefFormulier) {
        this.actiefFormulier = actiefFormulier;
    }

    private boolean isOngeldigFormulier() {
        return ongeldigFormulier;
    }

    private void setOngeldigFormulier(boolean ongeldigFormulier) {
        this.ongeldigFormulier = ongeldigFormulier;
    }

    private void checkNotificationPolicy() {
        // Bij spraakinvoer is toegang tot het notificatiebeleid nodig
        if (waarnemingPrefs.isSpraakInvoerPref() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                && !((NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE))
                        .isNotificationPolicyAccessGranted()) {
            // Opens the system settings screen; access is not granted here, so this check repeats
            // on each call until the user allows it.
            startActivity(new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS));
        }
    }

    private void initSpraakinvoer() {
        if ( speechHelper == null ) {
            speechHelper = new SpraakInvoerHelper(getMyActivity());
        }
        // Voice input here recognises species only, not genus names.
        speechHelper.setGenusRecognition(false);
        spraakButton = (CircleButton) view.findViewById(R.id.speechButton);
        spraakButton.adjustToScreenSize(R.id.speechButton);
        if ( !waarnemingPrefs.isSpraakInvoerPref() ) {
            spraakButton.setVisibility(View.INVISIBLE);
        } else {
            spraakButton.setVisibility(View.VISIBLE);
        }
    }

    private void adjustOneClickSaveScreen(int visible) {
        if ( waarnemingPrefs.isSnelleInvoerModusPref() ) {
            if ( waarnemingPrefs.isOneClickSavePref() ) {
                // Bijzondere of zeldzame soorten kunnen van one-click opslaan worden uitgesloten
                if ( autoCompletSelectedSoort != null && (StringUtils.equals("a",
                        autoCompletSelectedSoort.getStreeplijststatus())
                        && waarnemingPrefs.isOneClickExcludeSpecialPref()
                        || ZeldzameSoortHelper.isZeldzameSoort(autoComplete, autoCompletSelectedSoort)
                        && waarnemingPrefs.isOneClickExcludeRarePref()) ) {
                    waarnemingTableRow3b.setVisibility(View.VISIBLE);
                } else {
                    waarnemingTableRow3b.setVisibility(View.GONE);
                }
                if ( waarnemingPrefs.isOneClickHideSavebuttonPref() ) {
                    // In one-click mode with a hidden save button, GONE is turned into INVISIBLE
                    // so the button keeps its layout space.
                    if ( visible == View.GONE ) {
                        opslaanButton.setVisibility(View.INVISIBLE);
                    } else {
                        opslaanButton.setVisibility(visible);
                    }
                }
            } else {
                waarnemingTableRow3b.setVisibility(View.VISIBLE);
            }
        }
    }

    private Waarneming getNieuweWaarneming() {
        // Each new observation gets a random UUID and an "appname-version" source tag, and is
        // stored at once in the preferences as the one in progress.
        Waarneming waarneming = new Waarneming(getMyActivity().getResources().getString(R.string.app_name) + "-"
                + getMyActivity().getResources().getString(R.string.app_version), formulier.getSoortgroep(),
                String.valueOf(UUID.randomUUID()));
        // Images from the previous observation are cleared so they are not attached to the new
        // one.
        currentWaarnemingImagesList.clear();
        WaarnemingDAO.storeOnderhandenZijndeWaarnemingInPrefs(getMyActivity(), waarneming);
        return waarneming;
    }

    public void inlezenBundlelijsten(Bundle b) {

        // The returned list is not kept; only the read of the "ndffcodesLijst" entry happens.
        b.getParcelableArrayList("ndffcodesLijst");

        soortnamenNLLijst = b.getStringArrayList("soortnamenNLLijst");
        soortnamenWTLijst = b.getStringArrayList("soortnamenWTLijst");

        soortnamenNLArray = b.getStringArray("soortnamenNLArray");
        soortnamenWTArray = b.getStringArray("soortnamenWTArray");

        soortenlijstNLgesorteerd = b.getParcelableArrayList("soortenlijstNLgesorteerd");
        soortenlijstWTgesorteerd = b.getParcelableArrayList("soortenlijstWTgesorteerd");

        organismeLijst =  b.getParcelableArrayList("organismeLijst");
        // The list must hold at least one element: after sorting by description, index 0 is
        // relabelled "onbekend", so an empty list throws here and a null bundle entry fails on the
        // sort.
        Collections.sort(organismeLijst, Organisme::compareByOmschrijving);
        // eerste organisme krijgt de omschrijving 'onbekend'
        Organisme orgnld = organismeLijst.get(0);
        orgnld.setOmschrijving("onbekend");
        organismeLijst.set(0, orgnld);

        substraatLijst = b.getParcelableArrayList("substraatLijst");
        habitatShortArray = b.getStringArray("habitatShortArray");
        habitatExtendedArray = b.getStringArray("habitatExtendedArray");

        // Both habitat arrays must be present in the bundle; Arrays.asList on a null array throws.
        // The copies into ArrayList make the lists resizable, unlike the fixed-size view
        // Arrays.asList returns.
        habitatShortArrayList = new ArrayList<>(Arrays.asList(habitatShortArray));
        habitatExtendedArrayList = new ArrayList<>(Arrays.asList(habitatExtendedArray));
    }

    public LocationManager getLmGps() {
        return lmGps;
    }


    /**************** gps ************************/


    public void initGPS() {
        hasnotShownGPSActivationDialog = true;

        if ( locationUtil == null ) {
            locationUtil = new LocationUtil();
        }

        // Geef GPS manager vrij
        if (getMainActivity() != null && lmGps != null && this.locationListener != null) {
            // Without either location permission the method returns here, before new managers, the
            // listener and the lock state are set up, so the rest of the GPS setup is skipped for
            // this call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                    ContextCompat.checkSelfPermission( getMainActivity(), Manifest.permission.ACCESS_FINE_LOCATION )
                             != PackageManager.PERMISSION_GRANTED
                    &&
                             ContextCompat.checkSelfPermission( getMainActivity(), Manifest.permission.ACCESS_COARSE_LOCATION )
                                != PackageManager.PERMISSION_GRANTED) {
                return;


            } else {
                // The old listener is detached before a new MyLocationListener replaces it;
                // otherwise the previous listener would keep receiving updates and could no longer
                // be removed.
                lmGps.removeUpdates(this.locationListener);
            }
        }

        // This removal is not guarded by the permission check above, so it runs even when the GPS
        // branch was not reached.
        if (lmNetwork != null && this.locationListener != null) {
            lmNetwork.removeUpdates(this.locationListener);
        }

        // Vraag GPS manager aan
        lmGps = (LocationManager) view.getContext().getSystemService(Context.LOCATION_SERVICE);
        lmNetwork = (LocationManager) view.getContext().getSystemService(Context.LOCATION_SERVICE);
        this.locationListener = new MyLocationListener();

        // Order matters: both calls use locationListener, so it must be assigned first.
        initLocationManagerPrefs(); // needs locationListener
        registerLocationProviders(); // needs locationListener
        gpsvergrendeldenauwkeurigheid = GPSNauwkeurigheidEnum.AUTOMATISCH;
        // Lock status "0" means no locked position; the live GPS label is shown and the accuracy
        // text is hidden.
        if (StringUtils.equals(getGpslockstatusPref(),"0")) {
            setGpslocatienauwkeurigheidTextViewVisibility(View.INVISIBLE);
            setGpslocatieLabel(lastLocUsed, "");
            if (!lmGps.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                updateGPSErrorButton(GPSErrorStatusEnum.GPSUIT);
                // Inside the branch where the status was just checked to be "0", this test for "1"
                // cannot match, so the reset and colour change below do not run from here.
                if (StringUtils.equals(getGpslockstatusPref(),"1")) {
                    setGpslockstatusPref("0");
                    PreferencesUtil.setStringPrefValue("LocatiePrefs", getMainActivity(), "gpslockstatusPref", getGpslockstatusPref());
                    setGPSLocatieViewsColor(defaultTextColorThemePref);
                }
                setGpslocatieTextViews(0, 0, 0);
            }
        } else {
            // Vergrendelde locatie uit de preferences halen
            locationUtil = LocatieDAO.retrieveLocatieFromPrefs(getMyActivity());
            lastLocUsed = locationUtil.getLocWSG84();
            setGpslocatieLabel(lastLocUsed, "");
            setLocatieTextViewLockStatusColor(true);
            setGpslocatieTextViews(locationUtil.getLocRD().getLongitude(), locationUtil.getLocRD().getLatitude(), locationUtil.getLocRD().getAccuracy() );
            // The lock toast is suppressed while editing an existing observation.
            if (!waarnemingPrefs.isWijzigenWaarnemingModusPref()) {
                Toaster.showGPSLockToast(view, getMyActivity(), getResources().getString(R.string.msg_gpslock));
            }
        }

        // A track still marked as running without a scheduler is taken as a restart of the device,
        // and the flag is stored so tracking can resume with its start mode.
        if ( formulierPrefs.isRunningGPSTrack() == true && gpsTrackingScheduler == null ) {
            updateGPSPrefs();
            MainPrefs.setAndroidRebooted(getMyActivity(), true);

            setMayDoValidTracklogEntries(formulierPrefs.getStartmodusGPSTrack());
        } else {
            MainPrefs.setAndroidRebooted(getMyActivity(), false);
        }

        // Runs in both lock states so the save button state follows the location now in use, which
        // may be null.
        checkLocStatusAndSetOpslaanStatus(lastLocUsed);

    }

    private void setGpslocatieLabel( String label ) {
        if ( label == null ) {
            getLocatieViewControler().getGpslocatieLabel().setText("Locatie");
        } else {
            getLocatieViewControler().getGpslocatieLabel().setText("Locatie " + label);
        }
    }

    private void setGpslocatieLabel(Location location, String extraLocatieInfo ) {

        // In map position mode the label text only resets when the extra info changes; icons show
        // lock, manual date and manual time.
        if ( getLocatieViewControler().getGpspositieType() == GpsPositieTypeEnum.KAART ) {
            if (!StringUtils.equals(extraLocatieInfo,
                    getPreviousGpsLabelExtraText())) {
                getLocatieViewControler().getGpslocatieLabel()
                        .setText("Locatie");
                setPreviousGpsLabelExtraText(extraLocatieInfo);
            }
            getLocatieViewControler().getGpslocatiePositieIcon()
                    .setVisibility(View.VISIBLE);

            if (StringUtils.equals(getGpslockstatusPref(), "1")) {
                getLocatieViewControler().getGpslocatieLockIcon()
                        .setVisibility(View.VISIBLE);
            } else {
                getLocatieViewControler().getGpslocatieLockIcon()
                        .setVisibility(View.GONE);
            }

            if ( gpsPositionMarkerInfoHolder.isHasManualDate()) {
                getLocatieViewControler().getGpslocatieKalenderIcon()
                        .setVisibility(View.VISIBLE);
            } else {
                getLocatieViewControler().getGpslocatieKalenderIcon()
                        .setVisibility(View.GONE);
            }
            if (gpsPositionMarkerInfoHolder.isHasManualTime()) {
                getLocatieViewControler().getGpslocatieTijdIcon()
                        .setVisibility(View.VISIBLE);
            } else {
                getLocatieViewControler().getGpslocatieTijdIcon()
                        .setVisibility(View.GONE);
            }
        } else {
            if (StringUtils.equals(getGpslockstatusPref(), "0")) {
                if (location == null) {
                    getLocatieViewControler().getGpslocatieLabel()
                            .setText("Locatie");
                    // No location yet while unlocked starts the connection timer.
                    startGPSConnectTimer();
                } else if (StringUtils.equals(location.getProvider(), LocationManager.GPS_PROVIDER)) {
                    // A mock location is reported before satellite info, so mocked fixes are
                    // always labelled as such.
                    if (LocationUtil.isMockSettingsON(getContext(), lastLocUsed)) {
                        getLocatieViewControler().getGpslocatieLabel()
                                .setText("Locatie" + " (mock)");
                    } else if (satelliteStatusGPSPref) {
                        // Extra satellite text is shown only when it differs from the previous
                        // text; an empty text with an empty history gives the plain label.
                        if (StringUtils.isNotEmpty(extraLocatieInfo) &&
                                !StringUtils.equals(extraLocatieInfo, getPreviousGpsLabelExtraText())) {
                            getLocatieViewControler().getGpslocatieLabel()
                                    .setText("Locatie " + extraLocatieInfo);
                        } else if (StringUtils.isEmpty(extraLocatieInfo) &&
                                StringUtils.isEmpty(getPreviousGpsLabelExtraText())) {
                            getLocatieViewControler().getGpslocatieLabel()
                                    .setText("Locatie");
                        } else if (StringUtils.equals(
                                getLocatieViewControler().getGpslocatieLabel()
                                        .getText(),
                                "Locatie")) {
                            getLocatieViewControler().getGpslocatieLockIcon()
                                    .setVisibility(View.VISIBLE);
                            getLocatieViewControler().getGpslocatieLabel()
                                    .setText("Locatie");
                        } else {
                            getLocatieViewControler().getGpslocatieLabel()
                                    .setText("Locatie "
                                            + getPreviousGpsLabelExtraText());
                        }
                    } else {
                        locatieViewControler.getGpslocatieLabel()
                                .setText("Locatie");
                    }
                } else if (StringUtils
                        .equals(location.getProvider(), LocationManager.NETWORK_PROVIDER)) {
                    getLocatieViewControler().getGpslocatieLabel()
                            .setText("Locatie" + " (netwerk)");
                } else {
                    getLocatieViewControler().getGpslocatieLabel()
                            .setText("Locatie");
                }

            } else {
                // Vergrendelde locatie: label "Locatie" met slotje
                getLocatieViewControler().getGpslocatieLabel().setText("Locatie");
                getLocatieViewControler().getGpslocatieLockIcon().setVisibility(View.VISIBLE);
            }
            // The previous extra text is only updated for non-empty info, so an empty update keeps
            // the last satellite text available for the label.
            if ( satelliteStatusGPSPref == true && StringUtils.isNotEmpty(extraLocatieInfo) ) {
                setPreviousGpsLabelExtraText(extraLocatieInfo);
            }
        }
    }


    /***********************************************/

    private void setAutocompleteActionVisibility( boolean visible ) {

        // Fast entry mode leaves these rows as they are; otherwise row 0a is always shown and the
        // other rows follow the flag.
        if ( visible == true ) {
            if ( !waarnemingPrefs.isSnelleInvoerModusPref() ) {
                waarnemingTableRow0a.setVisibility(View.VISIBLE);
                waarnemingTableRow1a.setVisibility(View.VISIBLE);
                waarnemingTableRow2a.setVisibility(View.VISIBLE);
                waarnemingTableRow1b.setVisibility(View.VISIBLE);
            }
        } else {
            if ( !waarnemingPrefs.isSnelleInvoerModusPref() ) {
                waarnemingTableRow0a.setVisibility(View.VISIBLE);
                waarnemingTableRow1a.setVisibility(View.GONE);
                waarnemingTableRow2a.setVisibility(View.GONE);
                waarnemingTableRow1b.setVisibility(View.GONE);
            }
        }
    }


    private void setWaarnemingDetailFields(int visible) {

            waarnemingTableRow1a.setVisibility(visible);

            // Rows 0b and 1b are forced visible when GONE, so hiding detail fields never hides
            // them; row 1a is set twice with the same value.
            if (waarnemingTableRow0b.getVisibility() == View.GONE) {
                waarnemingTableRow0b.setVisibility(View.VISIBLE);
            }
            if (waarnemingTableRow1b.getVisibility() == View.GONE) {
                waarnemingTableRow1b.setVisibility(View.VISIBLE);
            }

            waarnemingTableRow0a.setVisibility(visible);

            waarnemingTableRow1a.setVisibility(visible);
            waarnemingTableRow2a.setVisibility(visible);
            waarnemingTableRow3a.setVisibility(visible);
            waarnemingTableRow3b.setVisibility(visible);
            waarnemingTableRow4a.setVisibility(visible);
            waarnemingTableRow4b.setVisibility(visible);
            waarnemingTableRow5a.setVisibility(visible);
            waarnemingTableRow5b.setVisibility(visible);
            waarnemingTableRow6a.setVisibility(visible);
            waarnemingTableRow6b.setVisibility(visible);
            waarnemingTableRow7.setVisibility(visible);

            // In one-click mode with a hidden save button it stays INVISIBLE regardless of the
            // requested visibility.
            if ( waarnemingPrefs.isOneClickSavePref() && waarnemingPrefs.isOneClickHideSavebuttonPref() ) {
                opslaanButton.setVisibility(View.INVISIBLE);
            } else {
                opslaanButton.setVisibility(View.VISIBLE);
            }


            // Runs last so its substraat settings override the rows set above.
            setSpecialNMVFieldsettings(visible);
    }

    private void setSpecialNMVFieldsettings(int visible) {
        // Formuliertypes 90 t/m 110 zonder gekozen habitat
        if (formulier.getType() >= 90 && formulier.getType() <= 110 &&
                habitatSpinner.getSelectedItemPosition()==0) {
                        if (visible==View.GONE) {
                            waarnemingTableRow5a.setVisibility(View.VISIBLE);
                            waarnemingTableRow5b.setVisibility(View.VISIBLE);

                            substraatLabel.setVisibility(View.INVISIBLE);
                            substraatSpinner.setVisibility(View.INVISIBLE);
                        } else {
                            waarnemingTableRow5a.setVisibility(View.VISIBLE);
                            waarnemingTableRow5b.setVisibility(View.VISIBLE);

                            substraatLabel.setVisibility(View.VISIBLE);
                            substraatSpinner.setVisibility(View.VISIBLE);
                        }
        }
    }


    /**
     * Show options on toolbar depending on the input mode.
     *
     * @param menu the menu object
     */
    private void adjustOptionsMenuForView(Menu menu) {

        MenuItem miClearWaarnemingFields = menu.findItem(R.id.menuitem_clear_waarnemingvelden);
        MenuItem miUndoDeleteKopieObservationMode = menu.findItem(R.id.menuitem_undo_and_delete_kopie);
        MenuItem miUndoObservationMode = menu.findItem(R.id.menuitem_undo_wijziging);
        MenuItem miChangeToWaarnemingSnelModus = menu.findItem(R.id.menuitem_wissel_naar_snelle_invoermodus);
        MenuItem miChangeToWaarnemingNormalModus = menu.findItem(R.id.menuitem_wissel_naar_default_invoermodus);

        // verberg de menu items als het formulier geen appid heeft
        if( formulier.getAppid() == null ) {
            miClearWaarnemingFields.setVisible( false );
            miUndoDeleteKopieObservationMode.setVisible( false );
            miUndoObservationMode.setVisible( false );
            miChangeToWaarnemingSnelModus.setVisible( false );
            miChangeToWaarnemingNormalModus.setVisible( false );
            return;
        }

        if( !waarnemingPrefs.isWijzigenWaarnemingModusPref() ) {
            if( miClearWaarnemingFields != null ) {
                miClearWaarnemingFields.setVisible( true );
            }
            if( miUndoDeleteKopieObservationMode != null ) {
                miUndoDeleteKopieObservationMode.setVisible( false );
            }
            if( miUndoObservationMode != null ) {
                miUndoObservationMode.setVisible( false );
            }
            if ( waarnemingPrefs.isSnelleInvoerModusPref() ) {
                if( miChangeToWaarnemingNormalModus != null ) {
                    miChangeToWaarnemingNormalModus.setVisible( true );
                }
                if( miChangeToWaarnemingSnelModus != null ) {
                    miChangeToWaarnemingSnelModus.setVisible( false );
                }
                // Fast entry mode hides the detail fields; one-click save then decides whether the
                // save button shows.
                setWaarnemingDetailFields( View.GONE );
                if ( waarnemingPrefs.isOneClickSavePref() == true) {
                    adjustOneClickSaveScreen( View.GONE );
                } else {
                    adjustOneClickSaveScreen( View.VISIBLE );
                }
            } else {
                if( miChangeToWaarnemingNormalModus != null ) {
                    miChangeToWaarnemingNormalModus.setVisible( false );
                }
                if( miChangeToWaarnemingSnelModus != null ) {
                    miChangeToWaarnemingSnelModus.setVisible( true );
                }
                setWaarnemingDetailFields( View.VISIBLE );
                adjustOneClickSaveScreen( View.VISIBLE );
            }
        } else {
            if( miClearWaarnemingFields != null ) {
                miClearWaarnemingFields.setVisible( false );
            }
            if ( waarnemingPrefs.isKopierenWaarnemingModusPref() ) {
                if( miUndoDeleteKopieObservationMode != null ) {
                    miUndoDeleteKopieObservationMode.setVisible( true );
                }
            } else {
                if( miUndoDeleteKopieObservationMode != null ) {
                    miUndoDeleteKopieObservationMode.setVisible( false );
                }
            }
            if( miUndoObservationMode != null ) {
                miUndoObservationMode.setVisible( true );
            }
            if( miChangeToWaarnemingNormalModus != null ) {
                miChangeToWaarnemingNormalModus.setVisible( false );
            }
            if( miChangeToWaarnemingSnelModus != null ) {
                miChangeToWaarnemingSnelModus.setVisible( false );
            }
            setWaarnemingDetailFields(View.VISIBLE);
            adjustOneClickSaveScreen( View.VISIBLE );
        }

        // The lite variant never offers switching between entry modes; this runs after the
        // branches above so it overrides them.
        if ( getMainPrefs().isNovaLite() ) {
            miChangeToWaarnemingSnelModus.setVisible( false );
            miChangeToWaarnemingNormalModus.setVisible( false );
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is cleared before inflating so items from an earlier inflate are not
        // duplicated.
        menu.clear();
        inflater.inflate(R.menu.menu_invoer_waarneming, menu);
        activeMenu = menu;

        // The item states follow the current preferences each time the menu is created.
        adjustOptionsMenuForView(activeMenu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        setToolbarTitle();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.menuitem_undo_wijziging:
                // Undo restores the accuracy that was locked for new observations, if any, before
                // resetting the fields.
                if (getGpspvergrendeldenauwkeurigheidNieuweWaarneming() != null) {
                    setGpsvergrendeldenauwkeurigheid(getGpspvergrendeldenauwkeurigheidNieuweWaarneming());
                }

                reset();
                removePhotosLostAndFound();

                // Both undo and delete return to page 2 of the view pager.
                switchToPageViewPager(2);

                return true;

            case R.id.menuitem_clear_waarnemingvelden:

                setAutocompleteActionVisibility(true);

                getLocatieViewControler().setGpspositieType(GpsPositieTypeEnum.GPS);
                // Clearing the fields also releases a GPS lock when the lock status pref is "1",
                // so a new observation starts from a live GPS position.
                if (getGpslockstatusPref().equals("1")) {
                    gpslockOnLongClickListener.handleUnlockNoGPSErrors();
                }
                resetGpsPositionMarkerInfoHolderStatusToGPS();
                resetGpsNauwkeurigheidSpinner();
                checkLocStatusAndSetOpslaanStatus(lastGpsLoc);

                // The location fields are refreshed before reset(), using the GPS error status
                // recalculated just above.
                updateAllTheLocationFields(updateGpsErrorStatus(getGpsErrorStatus()), true);
                reset();
                wdh.resetDetailSpinners(true);
                // The origin spinner goes back to the "wild" entry that belongs to the form's
                // species group.
                oorsprongSpinner.setSelection(OorsprongEnum.getWildIndex(formulier.getSoortgroep()));

                // reset standaard opmerking in prefs en in view
                if (waarnemingPrefs.isStandaardOpmerkingenPref()) {
                    waarnemingPrefs.persistStandaardOpmerkingenPref(false);
                    // The pref is also written to the default prefs file under
                    // "standaardOpmerkingenPref", so the cleared standard remark stays cleared
                    // after a restart.
                    PreferencesUtil.setBooleanPrefValue(AppConstants.DEFAULTPREFS, getMyActivity(), "standaardOpmerkingenPref", waarnemingPrefs.isStandaardOpmerkingenPref());
                    opmerkingenEditText.setText(R.string.ui_text_blank);
                    opmerkingenEditText.setHintTextColor(defaultSoortLabelThemeTextColor);
                    opmerkingenEditText.setHint(R.string.invoersoort_opmerkingen_hint);
                    opmerkingenLockIcon.setVisibility(View.INVISIBLE);
                }

                removePhotosLostAndFound();

                // The keyboard is hidden and the save button shown only when neither quick-entry
                // mode nor keyboard-up is set. Otherwise the keyboard is shown.
                if (!waarnemingPrefs.isSnelleInvoerModusPref() && !waarnemingPrefs.isKeyboardUpPref()) {
                    hideKeyboardHandler();
                    opslaanButton.setVisibility(View.VISIBLE);
                } else
                    showKeyboardHandler();
                Toaster.showColoredToast(getMyActivity(), 1, 1, getMyActivity().getResources().getString(R.string.invoersoort_menuitem_wis_invoervelden), Toast.LENGTH_SHORT, R.drawable.background_info);

                return true;

            case R.id.menuitem_undo_and_delete_kopie:
                checkUndoDeleteKopie();
                return true;

            case R.id.menuitem_wissel_naar_snelle_invoermodus:
                waarnemingPrefs.persistSnelleInvoerModusPref(true);
                setToolbarTitle();
                // The options menu is rebuilt so the switch item for the other mode becomes
                // visible.
                adjustOptionsMenuForView(activeMenu);

                showKeyboardHandler();

                return true;

            case R.id.menuitem_wissel_naar_default_invoermodus:
                waarnemingPrefs.persistSnelleInvoerModusPref(false);
                setToolbarTitle();
                adjustOptionsMenuForView(activeMenu);

                if (waarnemingPrefs.isKeyboardUpPref())
                    showKeyboardHandler();
                else
                    hideKeyboardHandler();
                // Moving focus to the scroll view keeps a text field from holding focus after
                // switching back to the default mode.
                waarnemingScrollView.requestFocus();

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * helper method to switch to the given viewpager page
     */
    private void switchToPageViewPager(int viewPageIndex) {
        ViewPager viewPager = getActivity().findViewById(R.id.pager);
        viewPager.setCurrentItem(viewPageIndex);

        hideKeyboardHandler();
    }

    /**
     * check of undo gewenst is, en voer anders het verwijderen van de kopie uit
     */
    private void checkUndoDeleteKopie()  {
        // When the warning pref is on, deletion is deferred until the snackbar is dismissed.
        // undoActie is cleared before every showing so a previous undo cannot cancel this one.
        // Pressing the action sets it, and onDismissed then skips the delete.
        if (waarnemingPrefs.isWaarschuwBijVerwijderenKopiePref()) {
            undoActie = false;
            final String undoMsg = "Verwijderen kopie";
            Snackbar.make(view, undoMsg, Snackbar.LENGTH_SHORT)
                    .setAction("ONGED.MAKEN", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Snackbar.make(view, getResources().getString(R.string.msg_verwijderen_geannuleerd), Snackbar.LENGTH_SHORT).show();
                            undoActie = true;
                        }
                    })
                    .setCallback(new Snackbar.Callback() {
                        @Override
                        public void onDismissed(Snackbar snackbar, int event) {
                            super.onDismissed(snackbar, event);
                            // onDismissed runs for every dismissal reason, including timeout and
                            // swipe, so anything except the undo action leads to the delete.
                            if (!undoActie) {
                                deleteWaarneming();
                                reset();
                                switchToPageViewPager(2);
                            }
                        }
                    })
                    .setActionTextColor(ContextCompat.getColor(context, R.color.orange))
                    .show();
        }
        else {
            // Without the warning pref the delete runs at once, followed by the same reset and
            // switch to page 2.
            deleteWaarneming();
            reset();
            removePhotosLostAndFound();
            switchToPageViewPager(2);
        }
    }

    /**
     * Removes the current observation and its photos, then lowers the observation count by one on
     * both the form and the visit day. The counts are updated through the DAOs before
     * BezoekdagService is called, so the service works with the new totals.
     */
    private void deleteWaarneming() {
        // verwijder waarneming
        WaarnemingDAO.deleteWaarneming(context, getHuidigewaarneming());
        // verwijder alle foto's
        PhotoHandler photoHandler = new PhotoHandler(myActivity);
        photoHandler.verwijderAlleFotosBijWaarneming(getHuidigeFormulier(), getHuidigewaarneming());
        // update aantal waarnemingen in formulier
        formulier.setTotaalaantalwaarnemingen(getHuidigeFormulier().getTotaalaantalwaarnemingen()-1);
        FormulierDAO.updateFormulier(context, formulier);
        // update aantal waarnemingen in bezoekdag
        Bezoekdag bezoekdag = BezoekdagDAO.getBezoekdagOpId(context, getHuidigewaarneming().getBezoekid());
        bezoekdag.setAantalwaarnemingen(bezoekdag.getAantalwaarnemingen()-1);
        BezoekdagDAO.updateBezoekdag(context, bezoekdag);
        BezoekdagService.updateFormulierEnBezoekdag(getActivity(), getHuidigeFormulier(), bezoekdag);

        //display confirm snackbar
        String confirmMsg = "Waarneming verwijderd";
        Snackbar.make(view, confirmMsg, Snackbar.LENGTH_SHORT).show();
    }


    /**
     * custom method to set specific toolbar title, dependent on mode (wijzig, nieuw)
     */
    private void setToolbarTitle() {
        // The title is only changed while this page is the visible one, so a page in the
        // background does not overwrite it.
        if (getUserVisibleHint()) {
            if (waarnemingPrefs.isWijzigenWaarnemingModusPref()) {
                if (waarnemingPrefs.isKopierenWaarnemingModusPref())
                    ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.ui_actionbar_wijzigwaarneming_kopie);
                else
                    ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.ui_actionbar_wijzigwaarneming_origineel);
            } else {
                // With notification off, the title only tells whether the species is remembered,
                // in the extended variant. With notification on, it also reflects quick entry and
                // the one-click save and acknowledge options.
                if (waarnemingPrefs.isNieuweModusNotificatiePref()) {
                    if (waarnemingPrefs.isSnelleInvoerModusPref()) {
                        if (waarnemingPrefs.isOneClickSavePref())
                            if (waarnemingPrefs.isOneClickAcknowledgePref())
                                ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.ui_toolbar_nieuwewaarneming_oneclick_plus);
                            else
                                ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.ui_toolbar_nieuwewaarneming_oneclick);
                        else
                            if (waarnemingPrefs.isSoortOnthoudenPref())
                                ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.ui_toolbar_onthoudenwaarneming_snel);
                            else
                                ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.ui_toolbar_nieuwewaarneming_snel);
                    }
                    else {
                        if (waarnemingPrefs.isSoortOnthoudenPref())
                            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.ui_toolbar_onthoudenwaarneming);
                        else
                            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.ui_toolbar_nieuwewaarneming);
                    }
                }
                else {
                    if (waarnemingPrefs.isSoortOnthoudenPref())
                        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.ui_toolbar_onthoudenwaarneming_uitgebreid);
                    else
                        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.ui_toolbar_nieuwewaarneming_uitgebreid);
                }
            }
        }
    }


    private boolean areLocationListenersEnabled() {
        // True when at least one of the two managers is present.
        return lmGps != null || lmNetwork != null;
    }

    public void handleShutdownOfLocationListeners() {
        // Listeners are only removed when the app is not set to keep location providers running in
        // the background. Afterwards both managers are null, so areLocationListenersEnabled()
        // returns false until they are set again.
        if (areLocationListenersEnabled() && locationListener != null && !locatieProviderInAchtergrondPref) {
            try {
                lmGps.removeGpsStatusListener(myGPSStatusListener);
                lmGps.removeUpdates(locationListener);
                lmNetwork.removeUpdates(locationListener);
                lmGps = null;
                lmNetwork = null;
                // The status listener is cleared so onResume builds and registers a new one.
                myGPSStatusListener = null;
            } catch (SecurityException ignored) {
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the fragment currently shown to the user saves state on pause.
        if (!isVisibleToUser()) return;

        if (!waarnemingPrefs.isWijzigenWaarnemingModusPref() && isActiefFormulier() && isGeldigFormulier()) {
            if (bezoekdag == null) {
                this.bezoekdag = initBezoekdag();
            }
            // When the form does not belong to the visit day, the method returns here, and the
            // pending observation below is not stored either.
            if (formulier == null || bezoekdag == null || formulier.getId() != bezoekdag.getFormulierid()) {
                return;
            }
            BezoekdagService.updateFormulierEnBezoekdag(getMyActivity(), formulier, bezoekdag);
        }

        // bewaar de onderhanden zijnde waarneming
        if (huidigewaarneming.getNlnaam() != null) {
            // A blank or whitespace-only remark is stored as null rather than as an empty string.
            if (StringUtils.isEmpty(opmerkingenEditText.getText().toString().trim())) {
                huidigewaarneming.setOpmerkingen(null);
            } else {
                huidigewaarneming.setOpmerkingen(opmerkingenEditText.getText().toString().trim());
            }

            WaarnemingDAO.storeOnderhandenZijndeWaarnemingInPrefs(getMyActivity(), huidigewaarneming);
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // Returning from the map skips all re-initialisation, so the entered fields stay as they
        // were. Only the GPS-off state of the location fields is refreshed.
        if (checkResumeFromMap()) {
            if (gpsErrorStatus == GPSErrorStatusEnum.GPSUIT)
                handleLocationFieldsGpsUit();
        } else {
            // Prefs are read again before the visibility check, so even a hidden fragment picks up
            // changed settings.
            initWaarnemingFragmentPrefs();
            initLocationManagerPrefs();

            if (!isVisibleToUser()) {
                return;
            }

            setGpslockStatusImageView();

            setFormuliertypeTextView();

            setNotificatieSignaal();

            // Returning from speech, photo or species info ends onResume here. Location listeners
            // are not registered again and the input fields are not refilled or reset.
            if (checkResumeFromSpeech()) return;

            if (checkResumeFromPhoto()) return;

            if (checkResumeFromSoortInfo()) return;

            if (areLocationListenersEnabled()) {
                registerLocationProviders();

                // The status listener is created only when none exists, so repeated resumes do not
                // register duplicates.
                if (myGPSStatusListener == null) {
                    myGPSStatusListener = new MyGPSStatusListener();
                    try {
                        if (lmGps != null) {
                            lmGps.addGpsStatusListener(myGPSStatusListener);
                            // toon direct de huidige satellietstatus
                            myGPSStatusListener.onGpsStatusChanged(GpsStatus.GPS_EVENT_SATELLITE_STATUS);
                        }
                    } catch (SecurityException ignored) {
                    }
                }

            }

            if (waarnemingPrefs.isWijzigenWaarnemingModusPref()) {
                vulInvoerSchermComponentenMetWaarneming(huidigewaarneming);

                // In edit mode with the GPS lock on ("1"), the save state is checked against the
                // last location actually used, not the latest fix.
                if (getGpslockstatusPref().equals("1"))
                    checkLocStatusAndSetOpslaanStatus(lastLocUsed);
                setWijzigingsActieUitgevoerd(false);
            } else {

                setToolbarTitle();

                reinitGpsnauwkeurigheidSpinner();

                // A form that has a creation timestamp gets its input fields reset on every resume
                // in new-observation mode.
                if (formulier.getAanmaaktimestamp() != null) {
                    reset();
                }

                if (!waarnemingPrefs.isSnelleInvoerModusPref() && !waarnemingPrefs.isKeyboardUpPref()) {
                    hideKeyboardHandler();
                } else {
                    // isReturnFromBewerken is a one-shot flag. It hides the keyboard once after
                    // returning from editing and is then cleared.
                    if (isReturnFromBewerken) {
                        hideKeyboardHandler();
                        isReturnFromBewerken = false;
                    } else {
                        showKeyboardHandler();
                    }
                }
            }

            // Remembers the form that was active at this resume.
            oldformulier = formulier;
        }
    }

    private void resetGpsNauwkeurigheidSpinner() {
        // Goes back to automatic accuracy and clears any colour left on the accuracy text.
        gpsnauwkeurigheidSpinner.setSelection(GPSNauwkeurigheidEnum.AUTOMATISCH.getIndex());
        getLocatieViewControler().getGpslocatienauwkeurigheidTextView().setTextColor(defaultTextColorThemePref);
    }

    private void reinitGpsnauwkeurigheidSpinner() {
        if (!waarnemingPrefs.isWijzigenWaarnemingModusPref()) {
            // A locked accuracy carries over to the next new observation. Without a lock, a GPS
            // position uses automatic and any other position type uses 25 meters.
            if (gpsNauwkeurigheidLock) {
                // vergrendelde nauwkeurigheid overnemen
                gpsnauwkeurigheidSpinner.setSelection(gpsvergrendeldenauwkeurigheid.getIndex());
            }
            else {
                // automatisch bij gps positie, anders 25 meter
                if (getLocatieViewControler().getGpspositieType() == GpsPositieTypeEnum.GPS)
                    gpsnauwkeurigheidSpinner.setSelection(GPSNauwkeurigheidEnum.AUTOMATISCH.getIndex());
                else
                    gpsnauwkeurigheidSpinner.setSelection(GPSNauwkeurigheidEnum.VIJFENTWINTIGNMETER.getIndex());
            }
            // The location fields are redrawn so they match the selected accuracy.
            updateAllTheLocationFields(gpsErrorStatus, true);
        }
    }

    private void setGpsnauwkeurigheidSpinner() {
        // The stored gpslock value is turned into a string and matched against the short
        // descriptions of the accuracy enum.
        gpsnauwkeurigheidSpinner.setSelection(GPSNauwkeurigheidEnum.findGPSNauwkeurigheidEnumByOmschrijvingKort(String.valueOf(huidigewaarneming.getGpslock())).getIndex());
    }


    /**
     * Each resume flag is cleared when it is read, so it only affects the next resume.
     */
    private boolean checkResumeFromMap() {
        if (resumingFromMap) {
            resumingFromMap = false;
            return true;
        }
        return false;
    }

    /**
     * check if the fragment resumes from speech recognition
     * @return true if resuming from speech, after resetting speech and sound
     */
    private boolean checkResumeFromSpeech() {
        if (resumingfromSpeech) {
            resumingfromSpeech = false;
            // Speech and sound are reset before the keyboard state is restored.
            resetSpeechAndSound();
            if (!waarnemingPrefs.isSnelleInvoerModusPref() && !waarnemingPrefs.isKeyboardUpPref()) {
                hideKeyboardHandler();
            }
            return true;
        }
        return false;
    }

    /**
     * check of het fragment terugkomt van het maken van een foto
     */
    private boolean checkResumeFromPhoto() {
        if (resumingfromPhoto) {
            hideKeyboardHandler();
            resumingfromPhoto = false;
            return true;
        }
        return false;
    }

    /**
     * check of het fragment terugkomt van de soortinformatie
     */
    private boolean checkResumeFromSoortInfo() {
        if (resumingfromSoortinfo) {
            hideKeyboardHandler();
            resumingfromSoortinfo = false;
            return true;
        }
        return false;
    }

    private void fixGPSProvider() {
        // Updates are only requested when there is a main activity and the GPS provider is
        // enabled.
        if (getMainActivity() != null && lmGps.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

            // The permission is requested only when neither fine nor coarse location has been
            // granted. The request asks for fine location only, and the method returns without
            // requesting updates.
            if (Build.VERSION.SDK_INT >= 23 &&
                    ContextCompat.checkSelfPermission(getMainActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(getMainActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED) {

                ActivityCompat.requestPermissions(getMainActivity(), new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 0);
                // Marks the main activity so it can handle the outcome of the permission request.
                getMainActivity().setMyGPSPermissionResult(true);

                return;
            }
            gpsProvider = lmGps.getProvider(LocationManager.GPS_PROVIDER);
            // Asks for a GPS update about every 1000 ms, with no minimum distance between updates.
            lmGps.requestLocationUpdates(gpsProvider.getName(), 1000, 0, locationListener);

        }
    }

    /**
     * Registreer de nodige luisteraars op de locatieproviders
     */
    @SuppressWarnings({"ConstantConditions", "MissingPermission"})
    private void registerLocationProviders() {
        // Preference "0" is GPS-only. Every other value also registers the network provider below
        // and checks it before showing the dialog.
        if (StringUtils.equals(locatieProviderPref, "0")) {
            // A missing activity is handled like GPS being off: no updates are registered.
            if (getMainActivity() == null || !(lmGps.isProviderEnabled(LocationManager.GPS_PROVIDER))) {
                if (!waarnemingPrefs.isWijzigenWaarnemingModusPref()) {
                    // The GPS-off dialog is shown at most once per hasnotShownGPSActivationDialog
                    // cycle. It only appears when provider management is on and the fragment is
                    // visible, and never in edit mode.
                    if (locatieProviderManagementPref && isVisible() && hasnotShownGPSActivationDialog && !(lmGps.isProviderEnabled(LocationManager.GPS_PROVIDER))) {
                        AlertDialog.Builder gpsOffDialog = new AlertDialog.Builder(getActivity());
                        gpsOffDialog.setTitle(getMyActivity().getResources().getString(R.string.msg_gps_staat_uit));
                        gpsOffDialog.setMessage(getMyActivity().getResources().getString(R.string.err_gps_geactiveer));
                        // The positive button only opens the system location settings. Updates are
                        // registered on a later call once GPS is on.
                        gpsOffDialog.setPositiveButton("JA", (dialog, which) -> startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)))
                                .setNegativeButton("NEE", (dialog, which) -> {
                                    // Declining clears the last fix and marks the GPS views red as
                                    // "off", so no stale position can be saved.
                                    lastGpsLoc = null;
                                    setGPSLocatieViewsColor(Color.RED);
                                    setGpslocatienauwkeurigheidTextViewVisibility(View.INVISIBLE);
                                    getLocatieViewControler().getGpslocatieTextView().setText(R.string.msg_gps_staat_uit);
                                    updateGPSErrorButton(GPSErrorStatusEnum.GPSUIT);
                                });
                        Dialog gpsDialog = gpsOffDialog.create();
                        // The dialog can only be closed with one of its buttons.
                        gpsDialog.setCanceledOnTouchOutside(false);
                        gpsDialog.show();
                        hasnotShownGPSActivationDialog = false;
                    }
                }
                if (waarnemingPrefs.isWijzigenWaarnemingModusPref()) {
                    setGpslocatienauwkeurigheidTextViewVisibility(View.VISIBLE);
                }
            } else {
                // From API 23 the permissions are checked at runtime. If neither fine nor coarse
                // location is granted, a request is made and the method returns without
                // registering. The activity flag marks that a permission result is pending.
                if (Build.VERSION.SDK_INT >= 23) {
                    if (ContextCompat.checkSelfPermission(getMainActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getMainActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(getMainActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);
                        getMainActivity().setMyGPSPermissionResult(true);
                        return;
                    }
                }
                gpsProvider = lmGps.getProvider(LocationManager.GPS_PROVIDER);
                // Updates are requested every 1000 ms with a minimum distance of 0, so each fix is
                // delivered whatever the movement.
                lmGps.requestLocationUpdates(gpsProvider.getName(), 1000, 0, locationListener);

                if (lastLocUsed != null && LocationUtil.isMockSettingsON(getContext(), lastLocUsed)) {
                    setGpslocatienauwkeurigheidTextViewVisibility(View.VISIBLE);
                }
            }
        } else {
            if (getActivity() == null || !(lmGps.isProviderEnabled(LocationManager.GPS_PROVIDER))) {
                if (!waarnemingPrefs.isWijzigenWaarnemingModusPref()) {
                    // In combined mode, either provider being off triggers the dialog, but only a
                    // disabled GPS provider leads into this branch.
                    if (locatieProviderManagementPref && isVisible() && hasnotShownGPSActivationDialog && (!(lmGps.isProviderEnabled(LocationManager.GPS_PROVIDER)) || !(lmNetwork.isProviderEnabled(LocationManager.NETWORK_PROVIDER)))) {
                        AlertDialog.Builder gpsOffDialog = new AlertDialog.Builder(getActivity());
                        gpsOffDialog.setTitle(getMyActivity().getResources().getString(R.string.msg_gps_staat_uit));
                        gpsOffDialog.setMessage(getMyActivity().getResources().getString(R.string.err_gps_geactiveer));
                        gpsOffDialog.setPositiveButton("OK", (dialog, which) -> startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)))
                                .setNegativeButton("NEGEREN", (dialog, which) -> lastGpsLoc = null);
                        Dialog gpsDialog = gpsOffDialog.create();
                        gpsDialog.setCanceledOnTouchOutside(false);
                        gpsDialog.show();
                        hasnotShownGPSActivationDialog = false;
                    }
                }
                if (waarnemingPrefs.isWijzigenWaarnemingModusPref()) {
                    setGpslocatienauwkeurigheidTextViewVisibility(View.VISIBLE);
                }
            } else {
                if (Build.VERSION.SDK_INT >= 23) {
                    if (ContextCompat.checkSelfPermission(getMainActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(getMainActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);
                        getMainActivity().setMyGPSPermissionResult(true);
                        return;
                    }
                }
                gpsProvider = lmGps.getProvider(LocationManager.GPS_PROVIDER);
                LocationProvider locNetProvider = lmNetwork.getProvider(LocationManager.NETWORK_PROVIDER);
                // Either provider may be missing on a device, so each is registered only when
                // present.
                if (gpsProvider != null) {
                    lmGps.requestLocationUpdates(gpsProvider.getName(), 1000, 0, locationListener);
                }
                if (locNetProvider != null) {
                    lmNetwork.requestLocationUpdates(locNetProvider.getName(), 1000, 0, locationListener);
                }
                if (lastLocUsed != null && LocationUtil.isMockSettingsON(getContext(), lastLocUsed)) {
                    setGpslocatienauwkeurigheidTextViewVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The interruption filter is restored to allow all notifications when the fragment is
        // destroyed. The call exists from API 23.
        if (notificationManager != null && android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            notificationManager.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_ALL);
        }
    }

    private void setToolbarTitle(String title) {
        // The title is only set when the fragment is visible to the user, so a hidden page does
        // not overwrite the toolbar. This assumes the activity is MainActivity.
        if (getUserVisibleHint()) {
            ((MainActivity) getActivity()).getToobar().setTitle(title);
        }
    }

    private void initMapPrefs() {
        mapPrefs = new KaartPrefs(getActivity());
    }

    public KaartPrefs getMapPrefs() {
        return mapPrefs;
    }

    private void initManagingPrefs() {
        managingPrefs = new ManagingPrefs(getActivity());
    }

    private void initGlobalPrefs() {
        mainPrefs = getMainActivity().getMainPrefs();
        streeplijstPrimaireSoortnaamPref = PreferencesUtil.getStringPrefValue(AppConstants.DEFAULTPREFS, getMyActivity(), "streeplijstPrimaireSoortnaamPref", "0");
        cameraModusPref = PreferencesUtil.getStringPrefValue(AppConstants.DEFAULTPREFS, getMyActivity(), "cameraModusPref", "0");
        updateGPSPrefs();
    }

    public void updateGPSPrefs() {
        minGPSTrackingDistance = GPSPrefs.getMinGPSTrackingDistanceFromPrefs(getMyActivity());
        maxGPSTrackingSpeed = GPSPrefs.getGPSTrackingMaxSpeedFromPrefs(getMyActivity());
    }

    private void initWaarnemingFragmentPrefs() {
        WaarnemingPrefs oldWaarnemingPrefs = waarnemingPrefs;
        waarnemingPrefs = new WaarnemingPrefs(getMyActivity());
        // Views are updated only when prefs changed since the previous load. On the first call
        // oldWaarnemingPrefs is null and nothing here runs.
        if (oldWaarnemingPrefs != null && !oldWaarnemingPrefs.equals(waarnemingPrefs)) {
            if (wdh != null && oldWaarnemingPrefs.getHabitatlijstPref() != waarnemingPrefs.getHabitatlijstPref()) {
                habitatSpinner.setAdapter(wdh.getHabitatSpinnerAdapter());
            }
            if (spraakButton != null && !waarnemingPrefs.isSpraakInvoerPref()) {
                spraakButton.setVisibility(View.INVISIBLE);
            } else if (spraakButton != null && waarnemingPrefs.isSpraakInvoerPref()) {
                spraakButton.setVisibility(View.VISIBLE);
            }
            if (oldWaarnemingPrefs.isKleurZeldzameSoortPref() != waarnemingPrefs.isKleurZeldzameSoortPref()) {
                adapter.setWaarnemingPrefs(waarnemingPrefs);
            }
            setDisplayControlingPrefs();
        }
    }

    private void initLocationManagerPrefs() {
        // With km-square type "geen", input checking on the km square is always off, whatever the
        // preference says.
        invoerbewakingKmhok = StringUtils.equals(formulier.getKmhoktype(), "geen") ? false : PreferencesUtil.getBooleanPrefValue(AppConstants.DEFAULTPREFS, getMyActivity(), "invoerbewakingKmhok", true);
        satelliteStatusGPSPref = PreferencesUtil.getBooleanPrefValue(AppConstants.DEFAULTPREFS, getMyActivity(), "satelliteStatusGPSPref", false);

        // The preference is stored as text. An empty value falls back to 25 m below, while
        // non-numeric text makes parseFloat throw.
        String maximaleAfwijkingString = PreferencesUtil.getStringPrefValue(AppConstants.DEFAULTPREFS, getMyActivity(), "maximaleafwijkingInMetersEditTextPref", String.valueOf(25f));

        // Edit mode always forces lock status "1". The else branch tests edit mode again, so it
        // never sets "0".
        if (waarnemingPrefs.isWijzigenWaarnemingModusPref()) {
            setGpslockstatusPref("1");
        } else {
            if (waarnemingPrefs.isWijzigenWaarnemingModusPref() && getLocatieViewControler().getGpspositieType() != GpsPositieTypeEnum.GPS) {
                setGpslockstatusPref("0");
            }
        }
        // The lock status is written to the LocatiePrefs store on every call, whether it changed
        // or not.
        PreferencesUtil.setStringPrefValue("LocatiePrefs", getMyActivity(), "gpslockstatusPref", getGpslockstatusPref());

        locatieProviderManagementPref = PreferencesUtil.getBooleanPrefValue(AppConstants.DEFAULTPREFS, getMyActivity(), "locatieProviderManagementPref", false);
        locatieProviderPref = PreferencesUtil.getStringPrefValue(AppConstants.DEFAULTPREFS, getMyActivity(), "locatieProviderPref", "0");
        locatieProviderInAchtergrondPref = PreferencesUtil.getBooleanPrefValue(AppConstants.DEFAULTPREFS, getMyActivity(), "locatieProviderInAchtergrondPref", false);

        if (maximaleAfwijkingString.isEmpty()) {
            lmLocationMinimalAccuracy = 25;
        } else {
            lmLocationMinimalAccuracy = Float.parseFloat(maximaleAfwijkingString);
        }
    }

    private void removePhotosLostAndFound() {
        // Photos are removed only when the observation has a positive photo count.
        if (huidigewaarneming.getFotobewijs() > 0) {
            PhotoHandler photoHandler = new PhotoHandler(myActivity);
            photoHandler.verwijderAlleFotosBijWaarneming(formulier, huidigewaarneming);
        }
    }

    /*
     * Zoekt de nauwkeurigste laatst bekende locatie van de ingestelde providers en bewaart die in lastLocUsed.
     */
    private boolean canDisplayLastGpsLoc() {
        boolean lastLocIsSufficientAccuracy = false;
        // Reset first, so a failed search never leaves an older fix in lastLocUsed for the save
        // code to use.
        lastLocUsed = null;
        if (ISGPSDEBUG) {
            Log.d("NOVA", "GPSDEBUG:============================");
            Log.d("NOVA", "GPSDEBUG:canDisplayLastGpsLoc(): START");
        }
        LocationManager locationManager = (LocationManager) getMyActivity().getSystemService(Context.LOCATION_SERVICE);

        List<String> locationProviders = locationManager.getProviders(true);
        // Accuracy values of 10000 m or more can never become lastLocUsed. lastLocUsed holds the
        // best fix found even when it is worse than lmLocationMinimalAccuracy; the return value
        // alone says whether it meets that limit.
        float lowestAccuracy = 10000f;
        // Providers are walked from the last to the first. On equal accuracy the one seen first
        // keeps the slot, because the comparison below is strict.
        for (int i = locationProviders.size() - 1; i >= 0; i--) {
            // Preference "0" accepts only the GPS provider, "1" only the network provider, and "2"
            // accepts both.
            if ((locationProviders.get(i).equals(LocationManager.GPS_PROVIDER) &&
                    (StringUtils.equals(locatieProviderPref, "0") || StringUtils.equals(locatieProviderPref, "2")))
                    || (locationProviders.get(i).equals(LocationManager.NETWORK_PROVIDER) &&
                    (StringUtils.equals(locatieProviderPref, "1") || StringUtils.equals(locatieProviderPref, "2")))) {
                @SuppressLint("MissingPermission") Location loc = null;
                try {
                    // A missing location permission throws SecurityException. It is swallowed
                    // here, leaving loc null so that provider is skipped.
                    loc = locationManager.getLastKnownLocation(locationProviders.get(i));
                } catch (SecurityException se) {

                }
                if (loc != null) {
                    if (loc.getAccuracy() < lowestAccuracy) {
                        lastLocUsed = loc;
                        lowestAccuracy = loc.getAccuracy();
                        if (lowestAccuracy <= lmLocationMinimalAccuracy) {
                            lastLocIsSufficientAccuracy = true;
                        }
                    }
                }
            }
        }

        if (ISGPSDEBUG) {
            if (lastLocIsSufficientAccuracy) {
                // This runs only when an accurate fix was found, so lastLocUsed is not null here.
                Log.d("NOVA", "GPSDEBUG:canDisplayLastGpsLoc(): Best provider: " + lastLocUsed.getProvider().toUpperCase() + " (accuracy=" + lastLocUsed.getAccuracy() + ")");
            } else {
                Log.d("NOVA", "GPSDEBUG:canDisplayLastGpsLoc(): Best provider: NONE");
            }
        }
        return lastLocIsSufficientAccuracy;
    }

    /**
     * Requires lastLocUsed to be non-null, because its fix time is read at once. Callers reach
     * this only in GPS mode after that check.
     */
    private Boolean kloktijdDeviceIsOk(long currentDevicetime) {
        Boolean kloktijdIsOK = true;
        String waarnemingDate = StringUtils.remove(DatumEnTijdUtils.getDateFromEpoch(lastLocUsed.getTime()), "-");
        String deviceDate = StringUtils.remove(SIMPLEDATEFORMAT.format(new Date(currentDevicetime)), "-");

        LocalDate startdate = new LocalDate(lastLocUsed.getTime());
        LocalDate enddate = new LocalDate(currentDevicetime);
        Weeks weeks = Weeks.weeksBetween(startdate, enddate);

        // A span of 1023 to 1025 weeks between the fix time and the device date is accepted as a
        // GPS week-number rollover, since 1024 weeks is the rollover period. Any other gap falls
        // through to the plain date comparison.
        if (weeks.getWeeks() >= 1023 && weeks.getWeeks() <= 1025) {
            // accept a difference of about 1024 weeks (GPS week number rollover)
        } else {
            // The dates are compared as digit strings with the dashes removed, e.g. 2021-03-04
            // becomes 20210304. If either string is not all digits, the check is skipped and the
            // clock counts as OK.
            if (StringUtils.isNumeric(waarnemingDate) && StringUtils.isNumeric(deviceDate)) {
                // Only the calendar day is compared, so a fix taken before midnight and a save
                // just after it is rejected with the error toast.
                if (!StringUtils.equals(waarnemingDate, deviceDate)) {
                    Toaster.showColoredToast(getMyActivity(), Toast.LENGTH_LONG, Gravity.CENTER, getResources().getString(R.string.msg_waarneming_niet_opgeslagen_datumtijd_fout), 1, R.drawable.background_error);
                    kloktijdIsOK = false;
                }
            }
        }
        return kloktijdIsOK;
    }

    /**
     * Sla de locatie en tijd op
     *
     * @param setLocationParam wijs true als je de locatie wilt opslaan
     * @param setTimeParam     wijs true als je de tijd wilt opslaan
     * @return true als het gelukt is anders false
     */
    @SuppressWarnings("MissingPermission")
    private boolean waarnemingSetLocationAndTime(boolean setLocationParam, boolean setTimeParam) {
        if (setLocationParam) {
            // Saving a location needs either a known fix, or a position type other than GPS, which
            // takes its coordinates from lastKaartGpsLoc. A GPS-mode save with no fix returns
            // false.
            if (lastLocUsed != null || getLocatieViewControler().getGpspositieType() != GpsPositieTypeEnum.GPS) {

                if (getLocatieViewControler().getGpspositieType() == GpsPositieTypeEnum.GPS) {

                    // In GPS mode a fix from another day than the device clock aborts the save
                    // before any field of huidigewaarneming is written.
                    if (kloktijdDeviceIsOk(new Date().getTime()) == false) {
                        return false;
                    }
                    // WGS84 coordinates are rounded to 6 decimals, about 0.1 m. The RD values and
                    // accuracy come from locationUtil, not from lastLocUsed directly.
                    huidigewaarneming.setLatitude(LocationUtil.round(lastLocUsed.getLatitude(), 6));
                    huidigewaarneming.setLongitude(LocationUtil.round(lastLocUsed.getLongitude(), 6));
                    huidigewaarneming.setRdx(locationUtil.getLocRD().getLongitude());
                    huidigewaarneming.setRdy(locationUtil.getLocRD().getLatitude());
                    huidigewaarneming.setNauwkeurigheid(locationUtil.getLocRD().getAccuracy());
                } else {
                    huidigewaarneming.setLatitude(LocationUtil.round(lastKaartGpsLoc.getLatitude(), 6));
                    huidigewaarneming.setLongitude(LocationUtil.round(lastKaartGpsLoc.getLongitude(), 6));
                    huidigewaarneming.setRdx(LocationUtil.convertWSG84toDutchGridStatic(lastKaartGpsLoc).getX());
                    huidigewaarneming.setRdy(LocationUtil.convertWSG84toDutchGridStatic(lastKaartGpsLoc).getY());

                    // Accuracy is cast from float to long, which drops the fraction, e.g. 7.9
                    // becomes 7.
                    huidigewaarneming.setNauwkeurigheid((long) lastKaartGpsLoc.getAccuracy());
                }

                if (gpsvergrendeldenauwkeurigheid == GPSNauwkeurigheidEnum.AUTOMATISCH) {
                    huidigewaarneming.setGpslock(GpsNauwkeurigheidsLockTypeEnum.GEEN.getNiveau());
                } else {
                    // For a manual lock the short description must parse as an integer, or
                    // NumberFormatException is thrown.
                    huidigewaarneming.setGpslock(Integer.parseInt(gpsvergrendeldenauwkeurigheid.getOmschrijvingKort()));
                }

            } else {
                return false;
            }
        }

        if (setTimeParam) {
            Date aanmaakDateTime;
            // In GPS mode the creation time is always now. Otherwise a manually set date and time
            // are used, and each part falls back to now when it was not set.
            if (getLocatieViewControler().getGpspositieType() == GpsPositieTypeEnum.GPS) {
                aanmaakDateTime = new Date();
            } else {
                LocalDate entryDate;
                LocalTime entryTime;
                if (getGpsPositionMarkerInfoHolder().isHasManualDate()) {
                    entryDate = getGpsPositionMarkerInfoHolder().getLastManualLocalDate();
                } else {
                    entryDate = new LocalDate();
                }
                if (getGpsPositionMarkerInfoHolder().isHasManualTime()) {
                    entryTime = getGpsPositionMarkerInfoHolder().getLastmanualLocalTime();
                } else {
                    entryTime = new LocalTime();
                }
                // The deprecated Date constructor takes years since 1900 and a 0-based month,
                // while Joda uses the full year and 1 to 12. For example, 2023-05-07 becomes (123,
                // 4, 7). The result is in the default time zone.
                aanmaakDateTime = new Date(entryDate.getYear() - 1900, entryDate.getMonthOfYear() - 1, entryDate.getDayOfMonth(), entryTime.getHourOfDay(), entryTime.getMinuteOfHour(), entryTime.getSecondOfMinute());
            }

            huidigewaarneming.setAanmaakdatum(SIMPLEDATEFORMAT.format(aanmaakDateTime));
            huidigewaarneming.setAanmaaktijd(SIMPLETIMEFORMAT.format(aanmaakDateTime));
            huidigewaarneming.setAanmaaktimestamp(DATETIMESTAMPFORMAT.format(aanmaakDateTime));
        }

        // The last-change timestamp is always reset to this fixed value on every call, including
        // calls with both flags false.
        huidigewaarneming.setLaatstewijzigingtimestamp("2000-01-01 00:00:00");

        return true;
    }

    private boolean hasFieldLocks() {
        // wdh is only null-checked for the first lock. If wdh is null and that term is false, the
        // following calls dereference it.
        if (!isGpsUnlocked() || (wdh != null && wdh.isDeterminatieSpinnerLock()) || wdh.isOrganismeSpinnerLock() || wdh.isOrganismeSpinnerLock() || wdh.isStadiumSpinnerLock() || wdh.isHabitatSpinnerLock() ||
                wdh.isOorsprongSpinnerLock() || wdh.isSubstraatSpinnerLock() || waarnemingPrefs.isStandaardOpmerkingenPref()) {
            return true;
        }
        return false;
    }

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
                        if(waarnemingPrefs.getTaalsoortlijstkeuzePref()==AppConstants.SOORTLIJSTKEUZE_NL) {
                            Toaster.showLearnToast(view, getMyActivity(), huidigewaarneming.getWtnaam());
                        }else {
                            Toaster.showLearnToast(view, getMyActivity(), huidigewaarneming.getNlnaam());
                        }

                }

                if (waarnemingPrefs.getNotificatieSignaal().isTekst()) {
                    if (waarnemingPrefs.isShowSavedSpeciesPref()) {
                        if(waarnemingPrefs.getTaalsoortlijstkeuzePref()==AppConstants.SOORTLIJSTKEUZE_NL) {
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
                return false;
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

	private void vulSoortgroepspecifiekeGegevens() {
		wdh.resetDetailSpinners(false);

		// Each species group stores its detail fields in its own form. "B", "BL" and "L" match
		// stadium by the description after "|". "P" and the default case match it by the identity
		// before "|". This choice must follow how the values were written.
		switch (getHuidigeFormulier().getSoortgroep()) {
			case "B":
			case "BL":
			case "L":
				// Sorting a copy keeps the spinner order of substraatLijst intact. The match is
				// then mapped back through getIndex(), because its position in the sorted copy is
				// not the spinner position.
				final ArrayList<Substraat> substraatLijst2nd = new ArrayList<>(substraatLijst);
				Collections.sort(substraatLijst2nd, Substraat.getIdentityComparator());
				// binarySearch is only valid on a list sorted with the same comparator. A negative
				// result means no match, and the spinner falls back to the first item.
				int result6 = Collections.binarySearch(substraatLijst2nd, new Substraat(formulier.getSoortgroep(), huidigewaarneming.getSubstraat()), Substraat.getIdentityComparator());

				if (result6 >= 0) {
					final Substraat substraat = substraatLijst2nd.get(result6);
					substraatSpinner.setSelection(substraat.getIndex());
				} else {
					substraatSpinner.setSelection(0);
				}

				// Aantal may be plain or in the form "code|text". Only the part after "|" is
				// shown. Without a "|", the whole value is used as is.
				if (huidigewaarneming.getAantal().contains("|")) {
					abundantieEditText.setText(StringUtils.substringAfter(huidigewaarneming.getAantal(), "|"));
				} else {
					abundantieEditText.setText(huidigewaarneming.getAantal());
				}

				stadiumSpinner.setSelection(StadiumEnum.findIndexByOmschrijving(huidigewaarneming.getSoortgroep(), StringUtils.substringAfter(huidigewaarneming.getStadium(), "|")));

			break;

		case "P":

			// A sorted copy is used only for the lookup.
			final ArrayList<Organisme> organismeLijst2nd = new ArrayList<>(organismeLijst);
			Collections.sort(organismeLijst2nd, Organisme::compareByIdentity);
			final int result3 = Collections.binarySearch(organismeLijst2nd, new Organisme(formulier.getSoortgroep(), huidigewaarneming.getOrganisme()), Organisme::compareByIdentity);

			if (result3 >= 0) {
				// The position in the sorted copy is passed directly as the spinner index. This
				// only selects the right item if organismeLijst is already in identity order.
				organismeSpinner.setSelection(result3);
			} else {
				organismeSpinner.setSelection(0);
			}

			final ArrayList<Substraat> substraatLijst3rd = new ArrayList<>(substraatLijst);
			Collections.sort(substraatLijst3rd, Substraat.getIdentityComparator());

			final int result7 = Collections.binarySearch(substraatLijst3rd, new Substraat(formulier.getSoortgroep(), huidigewaarneming.getSubstraat()), Substraat.getIdentityComparator());

			if (result7 >= 0) {
				final Substraat substraat = substraatLijst3rd.get(result7);
				substraatSpinner.setSelection(substraat.getIndex());
			} else {
				substraatSpinner.setSelection(0);
			}

			if (huidigewaarneming.getAantal().contains("|")) {
				abundantieEditText.setText(StringUtils.substringAfter(huidigewaarneming.getAantal(), "|"));
			} else {
				abundantieEditText.setText(huidigewaarneming.getAantal());
			}

			stadiumSpinner.setSelection(StadiumEnum.findIndexByIdentity(huidigewaarneming.getSoortgroep(), StringUtils.substringBefore(huidigewaarneming.getStadium(), "|")));

			break;

		case "S":
			// For these groups aantal is expected to contain "|". Without one, substringAfter
			// yields an empty string and the field is cleared.
			abundantieEditText.setText(StringUtils.substringAfter(huidigewaarneming.getAantal(), "|"));
			stadiumSpinner.setSelection(StadiumEnum.findIndexByOmschrijving(huidigewaarneming.getSoortgroep(), StringUtils.substringAfter(huidigewaarneming.getStadium(), "|")));

			break;

		default:
			abundantieEditText.setText(StringUtils.substringAfter(huidigewaarneming.getAantal(), "|"));
			stadiumSpinner.setSelection(StadiumEnum.findIndexByIdentity(huidigewaarneming.getSoortgroep(), StringUtils.substringBefore(huidigewaarneming.getStadium(), "|")));

			break;
		}
	}

	private void vulInvoerSchermComponentenMetWaarneming(final Waarneming theWaarneming) {
		huidigewaarneming = theWaarneming;

		// generieke gegevens
		if (formulier.getType() == FormulierTypeEnum.DAGLIJST.getType()) {
			getFormulierTextLabel().setText("Formulier (FLORON)");
			if (DatumEnTijdUtils.isVandaagString(formulier.getDatumaangemaakt())) {
				getFormulierTextView().setText("DAGLIJST (vandaag)");
			} else {
				// substring(…, 2) drops the first two characters of the creation date. For
				// example, "2019…" would show as "19…".
				getFormulierTextView().setText("DAGLIJST-" + StringUtils.substring(formulier.getDatumaangemaakt(), 2));
			}
		} else if (formulier.getType() == FormulierTypeEnum.GEBIEDSLIJST.getType()) {
			getFormulierTextLabel().setText("Formulier (FLORON)");
			getFormulierTextView().setText("Gebiedslijst " + StringUtils.substring(formulier.getDatumaangemaakt(), 2) + "-" + formulier.getExtra1());
		} else if (formulier.getType() == FormulierTypeEnum.STREEPLIJSTBLWG.getType()) {
			getFormulierTextLabel().setText("Formulier (BLWG)");
			getFormulierTextView().setText("Streeplijst " + StringUtils.substring(formulier.getDatumaangemaakt(), 2) + "-" + formulier.getExtra1());
		} else if (formulier.getType() == FormulierTypeEnum.STREEPLIJSTNMV.getType()) {
			getFormulierTextLabel().setText("Formulier (NMV)");
			getFormulierTextView().setText("Streeplijst " + StringUtils.substring(formulier.getDatumaangemaakt(), 2) + "-" + formulier.getExtra1());
		} else if (formulier.getType() == FormulierTypeEnum.STREEPLIJSTANEMOONWEEKDIEREN.getType()
			||    formulier.getType() == FormulierTypeEnum.STREEPLIJSTANEMOON.getType()) {
			getFormulierTextLabel().setText("Formulier (ANEMOON)");
			getFormulierTextView().setText("Streeplijst " + StringUtils.substring(formulier.getDatumaangemaakt(), 2) + "-" + formulier.getExtra1());
		} else if (formulier.getType() == FormulierTypeEnum.KILOMETERHOKNMV.getType()) {
			getFormulierTextLabel().setText("Formulier (NMV)");
			getFormulierTextView().setText("Kilometerhok " + formulier.getKmhokx() + "-" + formulier.getKmhoky());
		} else if (formulier.getType() == FormulierTypeEnum.KILOMETERHOK.getType()) {
			getFormulierTextLabel().setText("Formulier (FLORON)");
			getFormulierTextView().setText("Kilometerhok " + formulier.getKmhokx() + "-" + formulier.getKmhoky());
		} else if (formulier.getType() == FormulierTypeEnum.BOSPADDESTOELENNMV.getType()) {
			getFormulierTextLabel().setText("Formulier (NMV Meetnet)");
			getFormulierTextView().setText("Bos " + formulier.getKmhokx() + "-" + formulier.getKmhoky());
		} else if (formulier.getType() == FormulierTypeEnum.MOERASMEETNETNMV.getType()) {
			getFormulierTextLabel().setText("Formulier (NMV Meetnet)");
			getFormulierTextView().setText("Moeras " + formulier.getKmhokx() + "-" + formulier.getKmhoky());
		} else if (formulier.getType() == FormulierTypeEnum.ZEEREEPMEETNETNMV.getType()) {
			getFormulierTextLabel().setText("Formulier (NMV Meetnet)");
			getFormulierTextView().setText("Zeereep " + formulier.getKmhokx() + "-" + formulier.getKmhoky());
		} else {
			getFormulierTextLabel().setText("Formulier (FLORON)");
			getFormulierTextView().setText("Nieuwe Strepen " + formulier.getKmhokx() + "-" + formulier.getKmhoky());
		}

		// Both branches make the same call, so a zero rdx gets no special treatment here.
		if (huidigewaarneming.getRdx() != 0) {
			setGpslocatieTextViews(huidigewaarneming.getRdx(), huidigewaarneming.getRdy(), huidigewaarneming.getNauwkeurigheid());
		} else {
			setGpslocatieTextViews(huidigewaarneming.getRdx(), huidigewaarneming.getRdy(), huidigewaarneming.getNauwkeurigheid());
		}

		// soortnaam
		soortenLabel.setText(R.string.invoersoort_soorten_label);

		// Preference 0 means the Dutch name list and anything else means the scientific list. Only
		// the Dutch branch restores the selected autocomplete position. The lookup returns -1 if
		// the name is not in the list.
		if (waarnemingPrefs.getTaalsoortlijstkeuzePref() == AppConstants.SOORTLIJSTKEUZE_NL) {
			alGestreepteSoortenLijst = gevondensoortenLijstNL;
			currentSelectedPositionAutoComplete = soortnamenNLLijst.indexOf(this.huidigewaarneming.getNlnaam());

		} else {
			alGestreepteSoortenLijst = gevondensoortenLijstWT;
		}

		// Both flags are set before setText. That way the text watcher treats the programmatic
		// text as a chosen species rather than as user typing.
		autoCompleteOverrideWatcherGedrag = true;
		autoCompleteSelected = true;

		autoComplete.setText(wisselAutoCompleteSoortnaam(waarnemingPrefs.getTaalsoortlijstkeuzePref()));
		autoComplete.setSelection(autoComplete.getText().length());
		autoComplete.setSelection(autoComplete.getText().length());

		// nauwkeurigheid
		setGpsnauwkeurigheidSpinner();

		// # foto's
		fototellerTextView.setText(String.valueOf(TekstTellerEnum.findDutchByNumber(huidigewaarneming.getFotobewijs())));

		vulSoortgroepspecifiekeGegevens();

		opmerkingenEditText.setText(huidigewaarneming.getOpmerkingen());

		// indexOf returns -1 for an unknown determination code. That value is handed to the
		// spinner unchanged.
		determinatieSpinner.setSelection(WaarnemingConstants.DETERMINATIECODES.indexOf(huidigewaarneming.getDeterminatie()));

		handleHabitatSpinnerSettings(huidigewaarneming);

		// oorsprong
		oorsprongSpinner.setSelection(OorsprongEnum.findIndexByIdentity(huidigewaarneming.getSoortgroep(), StringUtils.substringBefore(huidigewaarneming.getOorsprong(), "|")));

		// -1 with true re-evaluates the attention-species state for the loaded observation, not
		// for a specific type.
		checkAandachtsoort(-1, true);

		view.clearFocus();

		// Filling the screen counts as no change. This runs last, so the setText calls above do
		// not mark the observation as edited.
		setWijzigingsActieUitgevoerd(false);
	}

	/**
	 * Selecteert in de habitatspinner het eerste item dat begint met het habitatdeel
	 * van de waarneming (na "|"), in de korte of de uitgebreide habitatlijst.
	 * Bij habitat "onbekend" wordt het eerste item geselecteerd.
	 *
	 * @param theWaarneming
	 */
	private void handleHabitatSpinnerSettings(final Waarneming theWaarneming) {
		// Only the part after "|" is matched. When the habitat has no "|", s is empty and
		// startsWith matches the first list item.
		final String s = StringUtils.substringAfter(theWaarneming.getHabitat(), "|");

		// "onbekend" is compared against the full value, not the part after "|".
		if (!StringUtils.equals(theWaarneming.getHabitat(), "onbekend")) {
			if (waarnemingPrefs.getHabitatlijstPref() == 0) {
				for (String e : habitatShortArrayList) {
					if (StringUtils.startsWith(e, s)) {
						habitatSpinner.setSelection(habitatShortArrayList.indexOf(e));

						break;
					}
				}

			} else {
				for (String e: habitatExtendedArrayList) {
					if (StringUtils.startsWith(e, s)) {
						habitatSpinner.setSelection(habitatExtendedArrayList.indexOf(e));
						break;
					}
				}
			}
		} else {
			habitatSpinner.setSelection(0);
		}
	}

	private void addListenerOnImageWisselSoortenlijstNlWet() {
		final ImageView imageButton = view.findViewById(R.id.wisselSoortenlijstNlWet);
		imageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// The species name in the field is only swapped to the other language when a
				// species was actually selected. Otherwise only the list changes.
				if (autoCompleteSelected) {
					wisselSoortLijst(true);

				} else {
					wisselSoortLijst(false);

				}
			}
		});
	}

	private void addListenerOnImageWisSoort() {
		final ImageView imageButton = view.findViewById(R.id.wisSoort);
		imageButton.setOnClickListener(v -> wisGeselecteerdeSoort());
	}

	/**
	 * Clears the species fields of the observation: slnummer 0 and null names. Saving is also
	 * disabled until a new species is chosen.
	 */
	public void wisGeselecteerdeSoort() {
		soortenLabel.setText(R.string.invoersoort_soorten_label);
		clearAutoComplete();

		huidigewaarneming.setSlnummer(0);
		huidigewaarneming.setNlnaam(null);
		huidigewaarneming.setWtnaam(null);

		resetOneClickAcknowledge();

		getInfoButton().setVisibility(View.INVISIBLE);

		enableOpslaanButton(false);

		showKeyboardHandler();

		Toaster.showColoredToast(getMyActivity(), 1, 1, getMyActivity().getResources().getString(R.string.invoersoort_menuitem_wis_soortnaam), Toast.LENGTH_SHORT, R.drawable.background_info);
	}

	private void addSpeechListenerOnSpeechButton() {
		spraakButton.setOnClickListener(view -> promptSpraakInvoer());
	}

	private void setHasDoneNLNaarWetSchakeling(final boolean theBoolean) {
		hasdoneNLNaarWetSchakeling = theBoolean;
	}

	public boolean hasDonewisselSoortLijst() {
		return hasdoneWisselsoortlijst;
	}

	private void setHasDonewisselSoortLijst(final boolean theBoolean) {
		hasdoneWisselsoortlijst = theBoolean;
	}

	/**
	 * Toggles between 0 and 1. Any other stored value is left as is, but the switch is still
	 * marked as done.
	 */
	private void wisselSoortLijst(final boolean wisselAutoCompleteSoortnaam) {
		if (waarnemingPrefs.getTaalsoortlijstkeuzePref() == AppConstants.SOORTLIJSTKEUZE_NL) {
			waarnemingPrefs.persistTaalsoortlijstkeuzePref(AppConstants.SOORTLIJSTKEUZE_WET);

			setHasDoneNLNaarWetSchakeling(true);

		} else if (waarnemingPrefs.getTaalsoortlijstkeuzePref() == AppConstants.SOORTLIJSTKEUZE_WET) {
			waarnemingPrefs.persistTaalsoortlijstkeuzePref(AppConstants.SOORTLIJSTKEUZE_NL);

			setHasDoneNLNaarWetSchakeling(false);
		}

		setHasDonewisselSoortLijst(true);

		// Also written to the default shared preferences under "taalsoortlijstkeuzePref", stored
		// as a string, so both stores agree.
		PreferencesUtil.setStringPrefValue(AppConstants.DEFAULTPREFS, getMyActivity(), "taalsoortlijstkeuzePref", String.valueOf(waarnemingPrefs.getTaalsoortlijstkeuzePref()));

		activeerSoortlijst(waarnemingPrefs.getTaalsoortlijstkeuzePref(), true, wisselAutoCompleteSoortnaam);
	}

	private void activeerNieuweSoortlijst() {
		activeerSoortlijst(waarnemingPrefs.getTaalsoortlijstkeuzePref(), true, false);
	}

	/**
	 * Points the array, list and sorted species list at one language together. The adapter and the
	 * lookups must all use the same language.
	 */
	private void activeerSoortlijst(int taalsoortlijstKeuze, final boolean onConfig, final boolean wisselAutoCompleteSoortnaam) {
		soortenLabel.setText(R.string.invoersoort_soorten_label);

		if (taalsoortlijstKeuze == 0) {
			soortnamenArray = soortnamenNLArray;
			soortnamenLijst = soortnamenNLLijst;
			soortenlijst = soortenlijstNLgesorteerd;

			autoComplete.setHint(Html.fromHtml("<small>" + getString(R.string.invoersoort_soorten_hint_nl) + "</small>"));

		} else {
			soortnamenArray = soortnamenWTArray;
			soortnamenLijst = soortnamenWTLijst;
			soortenlijst = soortenlijstWTgesorteerd;

			autoComplete.setHint(Html.fromHtml("<small>" + getString(R.string.invoersoort_soorten_hint_wt) + "</small>"));
		}

		wisselNaamlijstenAlGestreepteSoortenOpFormulier();

		// The converted name is fetched before the adapter is rebuilt, while the switched lists
		// are already active.
		final String autoCompleteSoortnaam = wisselAutoCompleteSoortnaam(taalsoortlijstKeuze);

		// A new adapter is needed because the array it filters has changed.
		reloadAdapterAutocomplete();

		// Restores the selected species in the new language and re-checks its attention type. The
		// check uses the current observation.
		if (wisselAutoCompleteSoortnaam && !StringUtils.isEmpty(autoCompleteSoortnaam)) {
			autoCompleteSelected = true;
			autoCompleteOverrideWatcherGedrag = true;

			autoComplete.setText(autoCompleteSoortnaam);
			autoComplete.setSelection(autoComplete.getText().length());

			autoComplete.dismissDropDown();

			if (huidigewaarneming.getAandachttype() == SoortAandachtTypeEnum.ABUNDANTIESOORT.getCode()) {
				checkAandachtsoort(SoortAandachtTypeEnum.ABUNDANTIESOORT.getCode(), onConfig);

			} else if (huidigewaarneming.getAandachttype() == SoortAandachtTypeEnum.DETAILSOORT.getCode()) {
				checkAandachtsoort(SoortAandachtTypeEnum.DETAILSOORT.getCode(), onConfig);

			} else {
				// A Dutch name ending in " spec" is treated as a genus-level entry. getNlnaam()
				// must not be null here.
				if (huidigewaarneming.getNlnaam().endsWith(" spec")) {
					checkAandachtsoort(SoortAandachtTypeEnum.GESLACHT.getCode(), onConfig);

				} else {
					checkAandachtsoort(SoortAandachtTypeEnum.GEEN.getCode(), onConfig);
				}
			}
		} else {
			// After voice input of a single genus, the item click is simulated at position 0. This
			// assumes the adapter has at least one match for the recognised text.
			if (speechHelper != null && speechHelper.isGenusRecognition() && waarnemingPrefs.isSpraakInvoerHerkenningGeslachtsnamenPref()) {
				// gebruiker heeft spraakgestuurd een enkel geslacht genoemd
				speechRecognitionResult = autoCompleteSoortnaam;
				autoComplete.setText(speechRecognitionResult);

				autoComplete.setSelection(autoComplete.getText().length());
				autoComplete.getOnItemClickListener().onItemClick(null, view, 0, 0);

				resumingfromSpeech = true;

			} else {
				// Otherwise the text the user had typed is put back in the field.
				autoComplete.setText(currentTypedTextAutoComplete);
				autoComplete.setSelection(autoComplete.getText().length());
			}
		}
	}

	private void reloadAdapterAutocomplete() {
		// If the autocomplete field does not exist yet, no adapter is built and the previous one
		// stays in place.
		if (autoComplete != null) {
			adapter = new FilterWithSpaceAdapter<>(view.getContext(), R.layout.autocomplete_list_view_default, soortnamenArray);
			adapter.setTaalsoortlijstkeuze(waarnemingPrefs.getTaalsoortlijstkeuzePref());
			autoComplete.setAdapter(adapter);
			adapter.setInvoerWaarnemingFragment(this);
			adapter.setMasterView(autoComplete);
			adapter.setWaarnemingPrefs(waarnemingPrefs);

			// The adapter is told whether the current filtering comes from genus voice input. The
			// flag is always set, either way, so it never carries over between reloads.
			if (speechHelper != null && speechHelper.isGenusRecognition() && waarnemingPrefs.isSpraakInvoerHerkenningGeslachtsnamenPref()) {
				adapter.setExecutedSpraakInvoer(true);
			} else {
				adapter.setExecutedSpraakInvoer(false);
			}

			adapter.setSoortenOpStreeplijst(alGestreepteSoortenLijst);
		}
	}

    /**
     * idx 0 gives the Dutch name and any other value gives the scientific name.
     */
    private String wisselAutoCompleteSoortnaam( int idx ) {
        String autoCompleteSoortnaam = null;
        if ( idx == 0 ) {
            // The struck-off list is compared against lowercased names, so it has to hold
            // lowercase entries. A struck-off species gets the check symbol placed in front.
            if ( alGestreepteSoortenLijst != null && !alGestreepteSoortenLijst.isEmpty() &&
                    !StringUtils.isEmpty( huidigewaarneming.getNlnaam() ) &&
                    alGestreepteSoortenLijst.contains( huidigewaarneming.getNlnaam().toLowerCase() ) ) {
                // Soort is in gestreepte soortenlijst, voeg gestreept symbool vooraan in
                autoCompleteSoortnaam = AppConstants.WINGDING_CHECKSYMBOL + huidigewaarneming.getNlnaam();
            } else {
                if ( speechHelper != null && speechHelper.isGenusRecognition() &&
                        waarnemingPrefs.isSpraakInvoerHerkenningGeslachtsnamenPref( ) ) {
                    // Herkende geslachtsnaam tussen sterretjes tonen
                    final int gevondenIndex = soortnamenWTLijst.indexOf( StringUtils.remove( speechRecognitionResult + " spec", "*" ) );
                    if ( gevondenIndex != -1 ) autoCompleteSoortnaam = "*" +
                            StringUtils.removeEnd( soortenlijstWTgesorteerd.get( gevondenIndex ).getNlnaam(), " spec" ) +
                            "*";
                } else {
                    autoCompleteSoortnaam = huidigewaarneming.getNlnaam();
                }
            }
        } else {

            if ( alGestreepteSoortenLijst != null && !alGestreepteSoortenLijst.isEmpty() &&
                    !StringUtils.isEmpty( huidigewaarneming.getWtnaam() ) &&
                    alGestreepteSoortenLijst.contains( huidigewaarneming.getWtnaam().toLowerCase() ) ) {
                // Soort is in gestreepte soortenlijst, voeg gestreept symbool vooraan in
                autoCompleteSoortnaam = AppConstants.WINGDING_CHECKSYMBOL + huidigewaarneming.getWtnaam();
            } else {
                if ( speechHelper != null && speechHelper.isGenusRecognition() &&
                        waarnemingPrefs.isSpraakInvoerHerkenningGeslachtsnamenPref( ) ) {
                    // Herkende geslachtsnaam tussen sterretjes tonen
                    final int gevondenIndex = soortnamenNLLijst.indexOf( StringUtils.remove( speechRecognitionResult + " spec", "*" ) );
                    if ( gevondenIndex != -1 ) autoCompleteSoortnaam = "*" +
                            StringUtils.removeEnd( soortenlijstNLgesorteerd.get( gevondenIndex ).getWtnaam(), " spec" ) +
                            "*";
                } else {
                    autoCompleteSoortnaam = huidigewaarneming.getWtnaam();
                }
            }
        }

        return autoCompleteSoortnaam;
    }

    private FilterWithSpaceAdapter<String> getAutoCompleteAdapter( View view ) {
        adapter = new FilterWithSpaceAdapter<>( view.getContext(), R.layout.autocomplete_list_view_default, soortnamenArray );
        adapter.setTaalsoortlijstkeuze( waarnemingPrefs.getTaalsoortlijstkeuzePref( ) );
        adapter.setMasterView( autoComplete );
        adapter.setInvoerWaarnemingFragment( this );
        adapter.setWaarnemingPrefs( waarnemingPrefs );
        adapter.setExecutedSpraakInvoer( false );
        adapter.setSoortenOpStreeplijst( alGestreepteSoortenLijst );
        adapter.setParentAutoCompleteTextView(getAutoComplete());


        return adapter;
    }

    private Boolean microscopieVereist() {
        Soort soort = autoCompletSelectedSoort;
        if ( soort == null ) {
            // When no suggestion was picked, the species is found by its Dutch name. The index is
            // applied to soortenlijstNLgesorteerd, which shares its order with soortnamenNLLijst. A
            // name that is not in the list gives index -1; then no microscopy is asked.
            final int idx = soortnamenNLLijst.indexOf( huidigewaarneming.getNlnaam() );
            if ( idx == -1 ) return false;
            soort = soortenlijstNLgesorteerd.get( idx );
        }
        return StringUtils.containsIgnoreCase( soort.getSpeciesmessage(), "micros" );
    }


    private void checkAandachtsoort( int afbreekType, boolean resetWaarnemingPrefs ) {
        if ( !autoCompleteSelected ) return;

        // -1 means the type is derived from the observation: names ending in " spec" count as a
        // genus, and all other names use the stored attention type.
        if ( afbreekType == -1 ) {
            if ( huidigewaarneming.getNlnaam().endsWith( " spec" ) ) {
                afbreekType = SoortAandachtTypeEnum.GESLACHT.getCode();
            } else {
                afbreekType = huidigewaarneming.getAandachttype();
            }
        }
        if ( afbreekType == SoortAandachtTypeEnum.GEEN.getCode() ) {

            soortenLabel.setTextColor( Color.BLACK );
            if ( microscopieVereist() )
                soortenLabel.setText( R.string.invoersoort_soorten_microscopie_label );
            else
                soortenLabel.setText( R.string.invoersoort_soorten_label );

            autoComplete.setTypeface( Typeface.SANS_SERIF, Typeface.NORMAL );
            autoComplete.setTextColor( ContextCompat.getColor( context, R.color.foreground_holo_light ));
            setStatusInfoButton( InvoerInfoStatusEnum.GEEN.getId() );

        } else if (afbreekType == SoortAandachtTypeEnum.ABUNDANTIESOORT.getCode() ) {

            // The info toast appears only in quick new entry with popup alerts on, and not while
            // prefs are being reset.
            if (!resetWaarnemingPrefs && !waarnemingPrefs.isWijzigenWaarnemingModusPref() && waarnemingPrefs.isSnelleInvoerModusPref() &&
                    waarnemingPrefs.isToonSnelleInvoerPopupAlertsPref()) {
                Toaster.showNovaToast(view, getMyActivity(), getMyActivity().getResources().getString(R.string.msg_title_abundantiesoort), Toast.LENGTH_SHORT, MeldingTypeEnum.INFO);
            }
            soortenLabel.setText(R.string.invoersoort_soorten_label_abudantiesoort);

            autoComplete.setTextColor(ContextCompat.getColor(getMyActivity(), R.color.darkviolet));
            autoComplete.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
            setStatusInfoButton( InvoerInfoStatusEnum.ABUNDANTIESOORT.getId());

        }  else if (afbreekType == SoortAandachtTypeEnum.DETAILSOORT.getCode() ) {

            if (!resetWaarnemingPrefs && !waarnemingPrefs.isWijzigenWaarnemingModusPref() && waarnemingPrefs.isSnelleInvoerModusPref() &&
                    waarnemingPrefs.isToonSnelleInvoerPopupAlertsPref()) {
                Toaster.showNovaToast(view, getMyActivity(), getMyActivity().getResources().getString(R.string.msg_title_detailsoort), Toast.LENGTH_SHORT, MeldingTypeEnum.INFO);
            }
            soortenLabel.setText( R.string.invoersoort_soorten_label_detailsoort);

            autoComplete.setTextColor(ContextCompat.getColor(getMyActivity(), R.color.darkviolet));
            autoComplete.setTypeface( Typeface.SANS_SERIF, Typeface.ITALIC );
            setStatusInfoButton( InvoerInfoStatusEnum.DETAILSOORT.getId());

        } else if (afbreekType == SoortAandachtTypeEnum.GESLACHT.getCode() ) {
            setStatusInfoButton( InvoerInfoStatusEnum.GESLACHT.getId());
        }
    }

    private void resetOneClickAcknowledge() {
        oneClickAcknowledgePrefSaveIsRunning = false;
    }

    private void checkLocStatusAndSetOpslaanStatus( Location location ) {
        // While the suggestion list is open and no species has been picked yet, the save state is
        // left unchanged, so saving is not disabled halfway through typing.
        if ( autoComplete.isPopupShowing() && !autoCompleteSelected ) {
            return;
        }

        // Alleen bij een actief en geldig formulier
        if ( isActiefFormulier() && isGeldigFormulier() ) {

            // With GPS locked in GPS mode the position is fixed, so only the species choice and,
            // when editing, an actual change decide whether saving is possible.
            if ( getGpslockstatusPref().equals( "1" ) && getLocatieViewControler().getGpspositieType() == GpsPositieTypeEnum.GPS ) {
                // GPS locked
                if ( waarnemingPrefs.isWijzigenWaarnemingModusPref( ) ) {
                    enableOpslaanButton( autoCompleteSelected && isWijzigingsActieUitgevoerd() );
                    enableSpraakButton( true );

                } else if ( autoCompleteSelected ) {

                    enableOpslaanButton( true );

                    // In quick entry with one-click save, choosing a species saves at once,
                    // without a press on the save button.
                    if ( waarnemingPrefs.isSnelleInvoerModusPref() && waarnemingPrefs.isOneClickSavePref() ) {
                        handleOneClickSave();
                    }
                } else {
                    enableOpslaanButton( false );
                }

            } else if ( getGpslockstatusPref().equals( "0" ) && StringUtils.contains( getLocatieViewControler().getGpslocatieTextView().getText()
                    .toString(),"zoeken" ) ) {
                // GPS unlocked but GPS locating is unfinished: keep opslaan button disabled and views colored in default theme color
                setGPSLocatieViewsColor( defaultTextColorThemePref );
                enableOpslaanButton( false );

            } else {
                // if abundantie leeg then default is '1'
                if ( !abundantieEditText.hasFocus() ) {

                    // An empty abundance defaults to "1", but only while the field is not being
                    // edited, so the user's input is not overwritten as they type.
                    if ( StringUtils.isEmpty( abundantieEditText.getText().toString() ) ) abundantieEditText.setText( "1" );

                }

                // Automatic position validation runs only when a GPS fix existed before
                // lastLocUsed, when the map position is used without any GPS fix, or when an
                // existing observation is being edited. Otherwise the position counts as GPS off
                // and saving stays disabled.
                final boolean  valideerPositieAutomatisch = ( (lastLocUsed != null && lastGpsLoc != null )
                        || (lastLocUsed != null && lastGpsLoc == null && getLocatieViewControler().getGpspositieType( )
                        == GpsPositieTypeEnum.KAART )
                        || getWaarnemingPrefs().isWijzigenWaarnemingModusPref( ) );

                // Als er al een gps is gevonden bij het openen van het waarnemingsscherm, of als deze
                // overschakelt naar handmatige positiebepaling, of als bestaande waarneming is gezet

                if(valideerPositieAutomatisch ) {
                    if ( location != null) {

                        // Positie moet binnen het kmhok liggen
                        if ( !isRdLocationValid( AppConstants.RD_CONTROLEER_BUITENKMHOK,
                                locationUtil.getLocRD().getLongitude(),
                                locationUtil.getLocRD().getLatitude() ) ) return;

                        // Positie moet binnen het RD-gebied liggen
                        if ( !isRdLocationValid( AppConstants.RD_CONTROLEER_BUITENRANGE,
                                locationUtil.getLocRD().getLongitude(),
                                locationUtil.getLocRD().getLatitude() ) ) return;

                        // GPS positions must be within lmLocationMinimalAccuracy metres unless the
                        // locked accuracy is not AUTOMATISCH. Map positions are always accepted
                        // here.
                        if ( ( getLocatieViewControler().getGpspositieType() == GpsPositieTypeEnum.GPS &&
                                ( location.getAccuracy() <= lmLocationMinimalAccuracy || gpsvergrendeldenauwkeurigheid !=
                                        GPSNauwkeurigheidEnum.AUTOMATISCH ) ) ||
                                getLocatieViewControler().getGpspositieType() == GpsPositieTypeEnum.KAART ) {

                            // Geldige of handmatig ingestelde positie -> invoering mogelijk
                            updateAllTheLocationFields(updateGPSErrorButton( GPSErrorStatusEnum.GEEN ), false);
                            if ( autoCompleteSelected ) {
                                enableOpslaanButton( true );

                                if ( waarnemingPrefs.isSnelleInvoerModusPref() && waarnemingPrefs.isOneClickSavePref() ) {
                                    handleOneClickSave();
                                }
                                enableSpraakButton( true );
                            } else {
                                enableOpslaanButton( false );
                            }
                        } else {
                            // Gps niet nauwkeurig genoeg voor invoer
                            updateAllTheLocationFields(updateGpsErrorStatus( GPSErrorStatusEnum.GPSONNAUWKEURIG ), false);
                            updateGPSErrorButton(gpsErrorStatus);
                            enableOpslaanButton( false );
                        }
                    } else {
                        // No last known location, gps signal too weak to determine new invoer location

                        updateAllTheLocationFields(updateGpsErrorStatus( GPSErrorStatusEnum.GEENGPSSIGNAAL ), true);
                        updateGPSErrorButton(gpsErrorStatus);
                        enableOpslaanButton( false );
                    }
                } else {
                    // Geldige gps-invoer onmogelijk
                    updateAllTheLocationFields(updateGpsErrorStatus( GPSErrorStatusEnum.GPSUIT ), false);
                    updateGPSErrorButton(getGpsErrorStatus());
                    enableSpraakButton( false );
                    enableOpslaanButton( false );
                }
            }
        } else {
            // Waarnemingsoort mist of niet geldige keuze -> invoering onmogelijk
            enableOpslaanButton( false );
        }
    }

    private void setFormulierTextViewColor( final int color ) {
        // When GPS is locked in GPS mode the form text keeps the theme colour and the colour
        // argument is ignored.
        if ( StringUtils.equals( getGpslockstatusPref(),"1" ) ) {
            if ( getLocatieViewControler().getGpspositieType() == GpsPositieTypeEnum.GPS ) {
                getFormulierTextView().setTextColor( defaultTextColorThemePref );
            } else {
                getFormulierTextView().setTextColor( color );
            }
        } else {
            getFormulierTextView().setTextColor( color );
        }
    }

    /**
     * Type 0 checks the kmhok and also disables the save button, type 1 checks the kmhok without
     * touching the button, and type 2 checks the RD area. Every other type returns true. The kmhok
     * checks only apply when invoerbewakingKmhok is set and locationUtil is not null.
     */
    private boolean isRdLocationValid(final int type, final long lx, final long ly ) {
        if ( type == AppConstants.RD_CONTROLEER_BUITENKMHOK && invoerbewakingKmhok ) {
            // Kmhok coordinates are in kilometres and RD positions in metres, so the square's
            // origin is kmhok*1000; the offset must fall within 0..999 on both axes. Example:
            // kmhokx 155 and lx 155420 give meterx 420, which is inside.
            final long meterx = lx - ( formulier.getKmhokx() * 1000 );
            final long metery = ly - ( formulier.getKmhoky() * 1000 );

            if ( locationUtil != null ) {
                if ( meterx < 0 || meterx > 999 ||
                        metery < 0 || metery > 999 ) {
                    updateAllTheLocationFields( updateGPSErrorButton( updateGpsErrorStatus( GPSErrorStatusEnum.BUITENKMHOK ) ) , false);
                    enableOpslaanButton( false );
                    return false;
                }
            }

        } else  if ( type == AppConstants.RD_CONTROLEER_BUITENKMHOKVOORTRACKLOG && invoerbewakingKmhok ) {
            final long meterx = lx - ( formulier.getKmhokx() * 1000 );
            final long metery = ly - ( formulier.getKmhoky() * 1000 );

            if ( locationUtil != null ) {
                if ( meterx < 0 || meterx > 999 ||
                        metery < 0 || metery > 999 ) {
                    updateAllTheLocationFields( updateGPSErrorButton( updateGpsErrorStatus( GPSErrorStatusEnum.BUITENKMHOK ) ) , false);
                    return false;
                }
            }

        } else if ( type == AppConstants.RD_CONTROLEER_BUITENRANGE ) {
            // Grenzen van het RD-gebied
            if ( lx < AppConstants.RD_GELDIG_MINX || lx > AppConstants.RD_GELDIG_MAXX || ly < AppConstants.RD_GELDIG_MINY || ly > AppConstants.RD_GELDIG_MAXY ) {
                updateGpsErrorStatus( GPSErrorStatusEnum.BUITENRDXGEBIED );

                updateAllTheLocationFields( updateGPSErrorButton(updateGpsErrorStatus( GPSErrorStatusEnum.BUITENRDXGEBIED )), false );
                enableOpslaanButton( false );

                return false;
            }
        }
        return true;
    }

    private boolean isBinnenKmhok(final long lx, final long ly) {
        if ( !invoerbewakingKmhok || locationUtil == null ) return true;
        final long meterx = lx - ( formulier.getKmhokx() * 1000 );
        final long metery = ly - ( formulier.getKmhoky() * 1000 );
        return meterx >= 0 && meterx <= 999 && metery >= 0 && metery <= 999;
    }

    private boolean isGpsUnlocked() {
        if ( StringUtils.equals( getGpslockstatusPref(),"0" ) ) return true;
        else return false;
    }

    private boolean isInGpsModus() {
        if ( getLocatieViewControler().getGpspositieType() == GpsPositieTypeEnum.GPS ) return true;
        else return false;
    }

    private void handleErrorStatusNieuwUnlockedInGpsModus( final GPSErrorStatusEnum errorStatus ) {
        if ( errorStatus == GPSErrorStatusEnum.GPSONNAUWKEURIG ) {
            getErrorButton().setVisibility( View.VISIBLE );
            errorTitle = GPSErrorStatusEnum.GPSONNAUWKEURIG.getTitel();
            errorMessage = view.getResources().getString( R.string.err_gps_onnauwkeurig );
        } else if ( errorStatus == GPSErrorStatusEnum.GPSUIT ) {
            if ( getLocatieViewControler().getGpspositieType() == GpsPositieTypeEnum.GPS ) {
                getErrorButton().setVisibility( View.VISIBLE );
                errorTitle = GPSErrorStatusEnum.GPSUIT.getTitel();

                // Provider disabled means GPS is switched off. Otherwise, or when there is no
                // LocationManager, the fix is treated as missing signal.
                if ( lmGps != null && !lmGps.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {
                    errorMessage = view.getResources().getString( R.string.err_gps_uit_gpsmodus );
                } else {
                    errorMessage = getMyActivity().getResources().getString( R.string.err_gps_geen_signaal );
                }
            } else {
                errorTitle = GPSErrorStatusEnum.GEEN.getTitel();
                getErrorButton().setVisibility( View.GONE );
            }
        } else if ( errorStatus == GPSErrorStatusEnum.GEENGPSSIGNAAL ) {
            getErrorButton().setVisibility( View.VISIBLE );
            errorTitle = GPSErrorStatusEnum.GEENGPSSIGNAAL.getTitel();
            errorMessage = getMyActivity().getResources().getString( R.string.err_gps_geen_signaal );
        } else if ( errorStatus == GPSErrorStatusEnum.BUITENKMHOK ) {
            // Only BUITENKMHOK for new GPS entries carries the kmhok message meant for new
            // observations; the map variant uses the map-position message.
            if ( getErrorButton().getVisibility() != View.VISIBLE ) getErrorButton().setVisibility( View.VISIBLE );
            errorTitle = GPSErrorStatusEnum.BUITENKMHOK.getTitel();
            errorMessage = view.getResources().getString( R.string.err_buiten_kmhok_nieuwe_waarneming );
        } else if ( errorStatus == GPSErrorStatusEnum.BUITENRDXGEBIED ) {
            getErrorButton().setVisibility( View.VISIBLE );
            errorTitle =  GPSErrorStatusEnum.BUITENRDXGEBIED.getTitel();
            errorMessage = view.getResources().getString( R.string.err_buiten_rdxgebied );
        } else {
            errorTitle = GPSErrorStatusEnum.GEEN.getTitel();
            getErrorButton().setVisibility( View.GONE );
        }
    }

    private void handleErrorStatusNieuwUnlockedInKaartModus( final GPSErrorStatusEnum errorStatus ) {
        if ( errorStatus == GPSErrorStatusEnum.GPSONNAUWKEURIG ) {
            getErrorButton().setVisibility( View.VISIBLE );
            errorTitle = GPSErrorStatusEnum.GPSONNAUWKEURIG.getTitel();
            errorMessage = view.getResources().getString( R.string.err_gps_onnauwkeurig );
        } else if ( errorStatus == GPSErrorStatusEnum.GPSUIT ) {
            if ( getLocatieViewControler().getGpspositieType() == GpsPositieTypeEnum.GPS ) {
                getErrorButton().setVisibility( View.VISIBLE );
                errorTitle = GPSErrorStatusEnum.GPSUIT.getTitel();

                if ( lmGps != null && !lmGps.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {
                    errorMessage = view.getResources().getString( R.string.err_gps_uit_gpsmodus );
                } else {
                    errorMessage = getMyActivity().getResources().getString( R.string.err_gps_geen_signaal );
                }
            } else {
                // This passes the same RD longitude/latitude as checkLocStatusAndSetOpslaanStatus.
                // An invalid kmhok result leads to the BUITENKMHOK title and a visible button.
                if ( !isRdLocationValid( AppConstants.RD_CONTROLEER_BUITENKMHOK, locationUtil.getLocRD().getLongitude(), locationUtil.getLocRD().getLatitude() ) )  {
                    errorTitle = GPSErrorStatusEnum.BUITENKMHOK.getTitel();
                    getErrorButton().setVisibility( View.VISIBLE );
                } else {
                    errorTitle = GPSErrorStatusEnum.GEEN.getTitel();
                    getErrorButton().setVisibility( View.GONE );
                }
            }
        } else if ( errorStatus == GPSErrorStatusEnum.GEENGPSSIGNAAL ) {
            getErrorButton().setVisibility( View.VISIBLE );
            errorTitle = GPSErrorStatusEnum.GEENGPSSIGNAAL.getTitel();
            errorMessage = getMyActivity().getResources().getString( R.string.err_gps_geen_signaal );
        } else if ( errorStatus == GPSErrorStatusEnum.BUITENKMHOK ) {
            getErrorButton().setVisibility( View.VISIBLE );
            errorTitle = GPSErrorStatusEnum.BUITENKMHOK.getTitel();
            errorMessage = view.getResources().getString( R.string.err_buiten_kmhok_kaartpositie );
        } else if ( errorStatus == GPSErrorStatusEnum.BUITENRDXGEBIED ) {
            getErrorButton().setVisibility( View.VISIBLE );
            errorTitle = GPSErrorStatusEnum.BUITENRDXGEBIED.getTitel();
            errorMessage = view.getResources().getString( R.string.err_buiten_rdxgebied );
        } else {
            errorTitle = GPSErrorStatusEnum.GEEN.getTitel();
            getErrorButton().setVisibility( View.GONE );
        }
    }

    /**
     * With GPS locked no error button is shown, whatever the status.
     */
    private void handleErrorStatusNieuwLockedInGpsModus( final GPSErrorStatusEnum errorStatus ) {
        getErrorButton().setVisibility( View.GONE );
    }

    private void handleErrorStatusNieuwLockedInKaartModus( final GPSErrorStatusEnum errorStatus ) {
        getErrorButton().setVisibility( View.GONE );
    }

    private void handleErrorStatusWijzenLockedInGpsModus( final GPSErrorStatusEnum errorStatus ) {
        getErrorButton().setVisibility( View.GONE );
    }

    private void handleErrorStatusWijzenLockedInKaartModus( final GPSErrorStatusEnum errorStatus ) {
        getErrorButton().setVisibility( View.GONE );
    }

    public GPSErrorStatusEnum updateGPSErrorButton( final GPSErrorStatusEnum errorStatus ) {
        // With the info button turned off the status is neither stored nor shown, and it is handed
        // back unchanged so callers can chain it.
        if ( !waarnemingPrefs.isInfoButtonGPSPref() ) return errorStatus;
        updateGpsErrorStatus( errorStatus );

        // The status is stored before this point, so a detached fragment still records it even
        // though no views are updated.
        if ( getMyActivity() == null ) return errorStatus;

        // The handler is picked by edit or new mode, GPS lock and position type. Note that editing
        // while unlocked reuses the new-observation handlers, and in map mode it uses the locked
        // handler.
        if ( waarnemingPrefs.isWijzigenWaarnemingModusPref() ) {
            if (isGpsUnlocked()) {
                if ( isInGpsModus() ) {
                    handleErrorStatusNieuwUnlockedInGpsModus( errorStatus );
                } else {
                    handleErrorStatusNieuwLockedInKaartModus( errorStatus );
                }
            } else {
                if ( isInGpsModus() ) {
                    handleErrorStatusWijzenLockedInGpsModus( errorStatus );
                } else {
                    handleErrorStatusWijzenLockedInKaartModus( errorStatus );
                }
            }
        } else {
            if ( isGpsUnlocked() ) {
                if ( isInGpsModus() ) {
                    handleErrorStatusNieuwUnlockedInGpsModus( errorStatus );
                } else {
                    handleErrorStatusNieuwUnlockedInKaartModus( errorStatus );
                }
            } else {
                if ( isInGpsModus() ) {
                    handleErrorStatusNieuwLockedInGpsModus( errorStatus );
                } else {
                    handleErrorStatusNieuwLockedInKaartModus( errorStatus );
                }
            }
        }

        return errorStatus;
    }


    /**
     * With the info preference off, the method returns before touching the button, so its
     * visibility and texts stay unchanged.
     */
    private void setStatusInfoButton(int statusid) {
        if (!waarnemingPrefs.isInfoButtonSoortPref()) {
            return;
        }
        if (statusid == InvoerInfoStatusEnum.ABUNDANTIESOORT.getId()) {
            infoButton.setVisibility(View.VISIBLE);
            infoTitle = view.getResources().getString(R.string.msg_title_abundantiesoort);
            infoMessage = view.getResources().getString(R.string.msg_detail_abundantiesoort);
        } else if (statusid == InvoerInfoStatusEnum.DETAILSOORT.getId()) {
            infoButton.setVisibility(View.VISIBLE);
            infoTitle = view.getResources().getString(R.string.msg_title_detailsoort);
            infoMessage = view.getResources().getString(R.string.msg_detail_detailsoort);
        } else if (statusid == InvoerInfoStatusEnum.ZELDZAMESOORT.getId()) {
            infoButton.setVisibility(View.VISIBLE);
            infoTitle = view.getResources().getString(R.string.msg_title_zeldzamesoort);
            infoMessage = view.getResources().getString(R.string.msg_detail_zeldzamesoort);
        } else if (statusid == InvoerInfoStatusEnum.GESLACHT.getId()) {
            infoButton.setVisibility(View.VISIBLE);
            infoTitle = view.getResources().getString(R.string.msg_title_geslacht);
            infoMessage = view.getResources().getString(R.string.msg_detail_geslacht);
        } else {
            // For any other status the button is made INVISIBLE, so it still takes up space in the
            // layout, and the old title and message are kept.
            infoButton.setVisibility(View.INVISIBLE);
        }

    }

    public CircleButton getInfoButton() {
        return infoButton;
    }

    private void toonAlertErrorDialogInvoer() {
        // bouw het view binnen de dialog
        LayoutInflater inflater = getMyActivity().getLayoutInflater();
        View dialoglayout = inflater.inflate(R.layout.dialog_invoer_geblokkeerd, null);
        TextView errtitle = dialoglayout.findViewById(R.id.errorTitle);
        errtitle.setText(errorTitle);
        TextView errmess = dialoglayout.findViewById(R.id.errorMessage);
        errmess.setText(errorMessage);
        final AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
        if (gpsErrorStatus == GPSErrorStatusEnum.GPSUIT) {
            builder.setMessage(R.string.invoerwaarneming_msg_gps_geblokkeerd)
                    .setCancelable(false)
                    .setView(dialoglayout)
                    .setView(dialoglayout).setPositiveButton("HOUDEN ZO", (arg0, arg1) -> {
                // Clearing the last GPS location keeps an observation from being saved with a
                // location from before GPS was switched off.
                lastGpsLoc = null; // reset waarde om te voorkomen dat item nog opgeslagen
                // kan worden
            }).setNeutralButton("Activeer GPS", (arg0, arg1) -> startActivity(new Intent(
                    Settings.ACTION_LOCATION_SOURCE_SETTINGS)));
        } else {
            builder.setMessage(R.string.invoerwaarneming_msg_gps_geblokkeerd)
                    .setCancelable(false)
                    .setView(dialoglayout)
                    .setView(dialoglayout).setPositiveButton("Ok", (arg0, arg1) -> {
                // gebruiker geeft aan alles te weten
            });
        }
        // The dialog cannot be cancelled, so the user must choose one of its buttons.
        builder.create().show();
    }

    /**
     * enabling of disabling of de opslaan button
     *
     * @param status boolean enableen of disabelen van de button
     */

    private void enableOpslaanButton(boolean status) {

        // With GPS switched off, a map position and an autocomplete selection, saving is allowed
        // whatever status the caller passed.
        if (gpsErrorStatus == GPSErrorStatusEnum.GPSUIT && getLocatieViewControler().getGpspositieType() == GpsPositieTypeEnum.KAART && autoCompleteSelected) {
            status = true;
        }

        opslaanButton.setEnabled(status);
        if (status) {
            // StringUtils.equals also handles a null preference, which then counts as an unlocked
            // colour.
            if (StringUtils.equals(getGpslockstatusPref(), "1")) {
                opslaanButton.setColor(ContextCompat.getColor(context, R.color.holo_blue_dark));

            } else {
                opslaanButton.setColor(ContextCompat.getColor(context, R.color.button_opslaan_enabled));
            }
        } else {
            // With the extra photo notification on, a photo taken and no Dutch name yet, the
            // button is coloured orange and is enabled anyway, even though status was false.
            if (waarnemingPrefs.isExtraNotificatieFotoPref() && huidigewaarneming.getFotobewijs() > 0 && StringUtils.isEmpty(huidigewaarneming.getNlnaam())) {
                // disablen met oranje als foto genomen is.
                opslaanButton.setColor(ContextCompat.getColor(context, R.color.orange));
                opslaanButton.setEnabled(true);


            } else {
                opslaanButton.setColor(ContextCompat.getColor(context, R.color.gray));
            }
        }
    }

    /**
     * method om de tekstkleur van de invoervelden te setten.
     */
    private void adjustTextColorTheme() {


        //quick fix voor kleur
        defaultTextColorThemePref = ContextCompat.getColor(context, R.color.black);
        defaultSoortLabelThemeTextColor = ContextCompat.getColor(context, R.color.black);
    }

    /**
     * method to adjust the color of the savebutton conform the gpslockstatus
     */
    private void adjustSavebuttonColorGpslockstatus() {
        // Only the colour of an enabled button is adjusted. A disabled grey or orange button keeps
        // its colour.
        if (opslaanButton.isEnabled()) {
            // Unlike enableOpslaanButton, this uses String.equals, so the lock preference must not
            // be null here.
            if (getGpslockstatusPref().equals("1")) {
                opslaanButton.setColor(ContextCompat.getColor(getMyActivity(), R.color.holo_blue_dark));

            } else {
                opslaanButton.setColor(ContextCompat.getColor(getMyActivity(), R.color.button_opslaan_enabled));
            }
        }
    }

    /**
     * Zoekt de bezoekdag van vandaag bij het formulier. Bij aangemaakte of actieve formulieren
     * wordt deze zo nodig aangemaakt of wordt een bezoekdag op 2000-01-01 naar vandaag gezet.
     */
    private Bezoekdag initBezoekdag() {

        // alleen bij aangemaakte of actieve formulieren het bezoek ook aanmaken

        if ((formulier.getFormulierstatus() == FormulierStatusEnum.AANGEMAAKT.getStatusId() || formulier.getFormulierstatus() == FormulierStatusEnum.ACTIEF.getStatusId())) {

            // Order of lookup: the visit day dated today first, then a placeholder visit day dated
            // 2000-01-01, and only then is a new visit day created.
            Bezoekdag bezoekdagOpDatum = BezoekdagDAO.getBezoekdagOpDatum(getMyActivity(), formulier, DatumEnTijdUtils.getTodayDateAsString());
            // als bezoekdag niet bestaat, dan op datum 2000-01-01 zoeken
            if (bezoekdagOpDatum == null) {
                // A visit day dated 2000-01-01 is reused by moving its date to today, so no second
                // visit day gets inserted.
                bezoekdagOpDatum = BezoekdagDAO.getBezoekdagOpDatum(getMyActivity(), formulier, "2000-01-01");
                if (bezoekdagOpDatum == null) {
                    // als die ook niet bestaat, dan bezoekdag aanmaken.

                    // bij dagformulieren wordt de bezoekdag op de aanmaakdatum van het formulier gebruikt
                    if (formulier.getType() != FormulierTypeEnum.DAGLIJST.getType()) {
                        // The id returned by the insert is stored on the object, so the visit day
                        // returned here is the persisted row.
                        bezoekdagOpDatum = new Bezoekdag(formulier, DatumEnTijdUtils.getTodayDateAsString());
                        bezoekdagOpDatum.setId(BezoekdagDAO.insertBezoekdag(getMyActivity(), bezoekdagOpDatum));
                    } else {
                        // For DAGLIJST forms nothing is inserted. The visit day on the form's
                        // creation date is returned, which can be null if none exists.
                        bezoekdagOpDatum = BezoekdagDAO.getBezoekdagOpDatum(getMyActivity(), formulier, formulier.getDatumaangemaakt());
                    }

                } else {
                    // als bezoekdag op 2000-01-01 bestaat dan de datum aanpassen naar vandaag
                    bezoekdagOpDatum.setDatum(DatumEnTijdUtils.getTodayDateAsString());
                    BezoekdagDAO.updateBezoekdag(getMyActivity(), bezoekdagOpDatum);
                }

            }
            // Can return null only through the DAGLIJST path. For other active or created forms a
            // visit day always exists at this point.
            return bezoekdagOpDatum;
        } else {
            // voor andere formulieren alleen de bezoekdag 'vandaag' opzoeken
            return BezoekdagDAO.getBezoekdagOpDatum(getMyActivity(), formulier, DatumEnTijdUtils.getTodayDateAsString());

        }
    }


    /**
     * Retrieve the preference to determine of the Invoer modus should be "snelle invoer" or not.
     *
     * @return boolean snelle invoer or not
     */
    private boolean isSnelleInvoerModus() {
        return waarnemingPrefs.isSnelleInvoerModusPref();
    }

    /**
     * @return view of the fragment
     */
    @Override
    public View getView() {
        return view;
    }

    private int calculateAutocompleteDropDownHeight() {
        Display display = getMyActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int height = size.y;
        waarnemingPrefs.isSnelleInvoerModusPref();
        return height;

    }

    /**
     * Hide the keyboard with delay inclusive check if keyboard is up of not.
     *
     * @param delayparameters in i.e. [10,20,30,40] or null for default
     */

    public void hideKeyboardHandler(Integer... delayparameters) {

        // Nothing is scheduled when the keyboard is not marked as up, so repeated calls do not
        // queue extra hides.
        if (!keyboardIsUpStatus) {
            return;
        }
        int delaytime = 100;

        // Only a single argument is used as the delay. No arguments, several arguments or null all
        // fall back to the default of 100 ms.
        if (delayparameters != null && delayparameters.length == 1) {
            delaytime = delayparameters[0];
        }
        new Handler().postDelayed(() -> {
            // State 1 forces the hide even when the keep-keyboard-up preference is set.
            hideKeyboard(1);
            keyboardIsUpStatus = false;
        }, delaytime);
    }

    /**
     * bij snelle invoer moet het keyboard hardcore weggedrukt worden en bij normale invoer
     * moet alleen hardcore weggedrukt worden als het keyboard niet alreday up staat.
     *
     * @param state state  0=alleen als keyboard dicht is   1=ook als keuboard open staat
     */
    private void hideKeyboard(int state) {

        // With the keep-keyboard-up preference on, only state 1 hides the keyboard from the
        // autocomplete field.
        if (!waarnemingPrefs.isKeyboardUpPref() || state == 1) {
            InputMethodManager imm = (InputMethodManager) autoComplete.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(autoComplete.getWindowToken(), 0);
            setKeyboardIsUpStatus(false);
        }

        // This part runs in every state. It hides the keyboard of whichever view has focus and
        // sets the window so the keyboard stays hidden.
        if (getActivity() != null && getActivity().getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }

    public boolean isKeyboardIsUpStatus() {
        return keyboardIsUpStatus;
    }

    private void setKeyboardIsUpStatus(boolean keyboardIsUpStatus) {
        this.keyboardIsUpStatus = keyboardIsUpStatus;
    }


    /**
     * Show the keyboard with delay.
     *
     * @param delayparameters example [10,20,30,40] or null for default
     */

    public void showKeyboardHandler(Integer... delayparameters) {

        int delaytime = 200;

        // As in hideKeyboardHandler, only a single argument replaces the default delay of 200 ms.
        if (delayparameters != null && delayparameters.length == 1) {
            delaytime = delayparameters[0];
        }
        view.postDelayed(() -> {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard is shown, and the flag set to true, only if the field actually received
            // focus. Otherwise keyboardIsUpStatus is left as it was.
            autoComplete.requestFocus();
            if (autoComplete.hasFocus()) {
                imm.showSoftInput(autoComplete, 0);
                setKeyboardIsUpStatus(true);
            }
        }, delaytime);
    }


    /**
     * updating gps coordinates on testfields.
     */
    private void setGPSCoordinatesOnTextFields(Location location) {
        if (location == null) {
            return;
        }
        // Coordinates are converted again only when the GPS lock is off, or when it is on and the
        // position comes from the map. With the lock on and a GPS position, the RD values from the
        // last conversion stay on screen.
        if (StringUtils.equals(getGpslockstatusPref(), "0") ||
                (StringUtils.equals(getGpslockstatusPref(), "1") && getLocatieViewControler().getGpspositieType() == GpsPositieTypeEnum.KAART))
            locationUtil.convertWSG84toDutchGrid(location);

        xRD = Integer.toString(locationUtil.getLocRD().getLongitude());
        // A six-digit RD value gets a dot before its last three digits, so 155000 becomes
        // "155.000". Values of any other length keep no dot.
        if (xRD.length() == 6) {
            xRD = new StringBuilder(xRD).insert(xRD.length() - 3, ".").toString();
        }
        yRD = Integer.toString(locationUtil.getLocRD().getLatitude());
        if (yRD.length() == 6) {
            yRD = new StringBuilder(yRD).insert(yRD.length() - 3, ".").toString();
        }
        // The text views receive the raw integer RD values and the accuracy, not the dotted xRD
        // and yRD strings.
        setGpslocatieTextViews(locationUtil.getLocRD().getLongitude(), locationUtil.getLocRD().getLatitude(), locationUtil.getLocRD().getAccuracy());


    }

    private void launchPhotoViewer() {
        Bundle b = new Bundle();
        b.putSerializable("formulier", formulier);
        b.putSerializable("waarneming", huidigewaarneming);

        Intent intent = new Intent(getMyActivity(), PictureGridViewerActivity.class);

        intent.putExtras(b);
        // Request code 3 identifies the return from the photo viewer. The form and the observation
        // are passed as serialized copies in the extras.
        startActivityForResult(intent, AppConstants.REQUESTCODE_GRIDFOTOVIEWER);
    }

    private void enableSpraakButton(boolean status) {

        if (waarnemingPrefs.isSpraakInvoerPref()) {
            spraakButton.setVisibility(View.VISIBLE);

            spraakButton.setEnabled(status);
            if (status) {
                spraakButton.setColor(ContextCompat.getColor(getMyActivity(), R.color.bluelagoon));
            } else {
                spraakButton.setColor(ContextCompat.getColor(getMyActivity(), R.color.red));
            }
        } else {
            spraakButton.setVisibility(View.GONE);
        }
    }

    /**
     * The result is stored in a field because the delayed runnable below reads oksound when it
     * runs, not when it is posted. A later call within 200 ms therefore changes which sound plays.
     */
    private void playNotificatieGeluid(boolean isOk) {
        oksound = isOk;

        // The player is stopped first so the reset in the runnable starts from a stopped player.
        if (mp.isPlaying()) {
            mp.stop();
        }

        Handler newHandler = new Handler();
        newHandler.postDelayed(() -> {
            try {
                // Reset returns the shared player to its idle state. setDataSource can only be
                // called in that state.
                mp.reset();

                AssetFileDescriptor afd = null;


                if (oksound) {
                    afd = getMyActivity().getAssets().openFd("pure_bell.mp3");

                } else {
                    // When there is no match, a genus recognition or brute-force search plays the
                    // attention sound instead of the "no" sound.
                    if (speechHelper.isGenusRecognition() || waarnemingPrefs.isSpraakInvoerBruteforceZoekenPref()) {
                        afd = getMyActivity().getAssets().openFd("sounds-1066-may-i-have-your-attention.mp3");

                    } else {
                        //no voice recognition match found
                        afd = getMyActivity().getAssets().openFd("sounds-980-thats-a-no.mp3");

                    }

                }
                // Assets are read through an offset and a length because the file descriptor
                // points into the packed application file.
                mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();


                mp.prepare();


                mp.start();
            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
            }
        }, 200);

    }

    /**
     * Show the speech recognition dialog.
     */
    public void promptSpraakInvoer() {

        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
                getString(R.string.msg_spraak_prompt));
        // Only the best single result is requested.
        intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);

        try {
            if (adapter != null) {
                adapter.setExecutedSpraakInvoer(true);
            }
            // Below API 23 the sound is switched through SoundUtil. From API 23 onward the
            // interruption filter needs notification policy access.
            if (Build.VERSION.SDK_INT < 23) {
                if (waarnemingPrefs.isSpraakInvoerStartStopGeluidPref()) {
                    soundUtil.turnonSound();
                } else {
                    soundUtil.turnoffSound();
                }
                speechHelper.setGenusRecognition(false);
                // Request code 10 identifies the speech result. The genus flag is cleared
                // beforehand so an earlier genus recognition does not carry over.
                startActivityForResult(intent, AppConstants.REQUESTCODE_SPEECH_INPUT);
            } else {
                // Marshmallow+
                notificationManager =
                        (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                // Check if the notification policy access has been granted for the app.
                if (!notificationManager.isNotificationPolicyAccessGranted()) {

                    getActivity().runOnUiThread(() -> Toaster.showColoredToast(getMyActivity(), 1, Gravity.BOTTOM, getResources().getString(R.string.msg_spraak_toestemming_instellengeluid), 1, R.drawable.background_info));
                    startActivityForResult(new Intent(
                            Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS), AppConstants.REQUESTCODE_DO_NOT_DISTURB_CALLBACK_CODE);
                } else {
                    if (waarnemingPrefs.isSpraakInvoerStartStopGeluidPref()) {
                        // The filter is changed only when it differs from the wanted one: ALL when
                        // start and stop sounds are wanted, NONE when they are not.
                        if (notificationManager.getCurrentInterruptionFilter() != NotificationManager.INTERRUPTION_FILTER_ALL) {
                            notificationManager.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_ALL);
                        }
                    } else {
                        if (notificationManager.getCurrentInterruptionFilter() != NotificationManager.INTERRUPTION_FILTER_NONE) {
                            notificationManager.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_NONE);
                        }
                    }
                    speechHelper.setGenusRecognition(false);
                    startActivityForResult(intent, AppConstants.REQUESTCODE_SPEECH_INPUT);
                }
            }
        } catch (ActivityNotFoundException a) {

            Toaster.showColoredToast(getMyActivity(), 1, Gravity.BOTTOM, getResources().getString(R.string.msg_spraak_niet_ondersteund), 1, R.drawable.background_error);


        }

    }

    public SoundUtil getSoundUtil() {
        return soundUtil;
    }

    /**
     * Handle the locationfields in case no problems and correct values can be returned
     */
    private void handleLocationFieldsGeenFouten() {
        // reset alertflag to geen gpsfout
        setLocationFieldAlertStatus(getGpsErrorStatus());
        // set text and location accuracy view back to the regular color
        setFormulierTextViewColor(defaultTextColorThemePref);

        // setting text in menu if no satellite status
        if (!satelliteStatusGPSPref) {
            // The empty anonymous class exists only so that getEnclosingMethod() can return the
            // name of this method. The label text is that name followed by the lock flag, for
            // example "handleLocationFieldsGeenFoutentrue".
            String methodCode = new Object() {
            }.getClass().getEnclosingMethod().getName();
            setGpslocatieLabel(lastLocUsed, methodCode + isGpsUnlocked());
        }
        setGPSCoordinatesOnTextFields(lastLocUsed);

        // als gpslock niet actief is de tekstkleur behouden
        if (isGpsUnlocked()) {
            setGPSLocatieViewColor(defaultTextColorThemePref);

            // A non-default accuracy choice in the spinner, at a position other than 0, is
            // highlighted in blue.
            if (gpsnauwkeurigheidSpinner.getSelectedItemPosition() != 0) {
                setGpsLocatieNauwkeurigheidTextViewColor(ContextCompat.getColor(getMyActivity(), R.color.holo_blue_dark));
            } else {
                setGpsLocatieNauwkeurigheidTextViewColor(defaultTextColorThemePref);
            }
        } else {

            setGPSLocatieViewsColor(ContextCompat.getColor(getMyActivity(), R.color.holo_blue_dark));
        }
        setGpslocatienauwkeurigheidTextViewVisibility(View.VISIBLE);

    }

    /**
     * Handle the locationfields in case gps signal was unstable
     */
    private void handleLocationFieldsGpsOnnauwkeurig() {
        // With the GPS lock off, only a GPS position is coloured red. A map position is shown in
        // the lock colour.
        setLocationFieldAlertStatus(getGpsErrorStatus());
        setFormulierTextViewColor(defaultTextColorThemePref); // reset color


        // setting text in menu if no satellite status
        if (!satelliteStatusGPSPref) {
            // Same pattern as the other handlers: the label becomes this method's name plus the
            // result of isGpsUnlocked().
            String methodCode = new Object() {
            }.getClass().getEnclosingMethod().getName();
            setGpslocatieLabel(lastLocUsed, methodCode + isGpsUnlocked());
        }
        setGPSCoordinatesOnTextFields(lastLocUsed);

        // bij een gps-positie zonder gpslock de locatievelden rood kleuren

        if (isGpsUnlocked()) {
            if (this.getLocatieViewControler().getGpspositieType() == GpsPositieTypeEnum.GPS) {
                setGPSLocatieViewsColor(Color.RED);
            } else {
                setGPSLocatieViewsColor(ContextCompat.getColor(getMyActivity(), R.color.holo_blue_dark));
            }
        } else {

            setGPSLocatieViewsColor(ContextCompat.getColor(getMyActivity(), R.color.holo_blue_dark));
        }
        setGpslocatienauwkeurigheidTextViewVisibility(View.VISIBLE);


    }

    /**
     * Handle the locationfields in case gps location is outside the kmhok.
     */
    private void handleLocationFieldsGpsBuitenKmhok() {
        setLocationFieldAlertStatus(getGpsErrorStatus());
        // set text and location accuracy view to the color red
        setFormulierTextViewColor(Color.RED);

        // setting text in menu if no satellite status
        if (!satelliteStatusGPSPref) {
            // Same pattern: the method name and the lock flag become the label text.
            String methodCode = new Object() {
            }.getClass().getEnclosingMethod().getName();
            setGpslocatieLabel(lastLocUsed, methodCode + isGpsUnlocked());
        }
        setGPSCoordinatesOnTextFields(lastLocUsed);

        // zonder gpslock de locatievelden rood kleuren
        if (isGpsUnlocked()) {
            setGPSLocatieViewsColor(Color.RED);
        } else {
            setGPSLocatieViewsColor(ContextCompat.getColor(getMyActivity(), R.color.holo_blue_dark));
        }
        setGpslocatienauwkeurigheidTextViewVisibility(View.VISIBLE);

    }

    /**
     * Handle the locationfields in case gps is switched off.
     */
    private void handleLocationFieldsGpsUit() {
        // indien gps feature niet ingeschakeld
        setLocationFieldAlertStatus(updateGpsErrorStatus(GPSErrorStatusEnum.GPSUIT));
        // set text and location accuracy view to the normal color
        setFormulierTextViewColor(defaultTextColorThemePref);


        // setting text in menu if no satellite status
        if (!satelliteStatusGPSPref) {
            // Same pattern: the method name and the lock flag become the label text.
            String methodCode = new Object() {
            }.getClass().getEnclosingMethod().getName();
            setGpslocatieLabel(lastLocUsed, methodCode + isGpsUnlocked());
        }
        getLocatieViewControler().getGpslocatieTextView().setText(R.string.msg_gps_staat_uit);

        // kleur xydata op rood
        setGPSLocatieViewsColor(Color.RED);
        // nauwkeurigheid data niet zichtbaar
        setGpslocatienauwkeurigheidTextViewVisibility(View.INVISIBLE);
        // GPS off and no signal both hide the accuracy and reset the spinner, because there is no
        // current accuracy to show.
        resetGpsNauwkeurigheidSpinner();
    }

    /**
     * Handle the locationfields in case no gps signal was detected at all.
     */
    private void handleLocationFieldsGpsGeenSignaal() {
        setLocationFieldAlertStatus(updateGpsErrorStatus(GPSErrorStatusEnum.GEENGPSSIGNAAL));
        // set text and location accuracy view to the normal color
        setFormulierTextViewColor(defaultTextColorThemePref);


        // setting text in menu if no satellite status
        if (!satelliteStatusGPSPref) {
            // Same pattern: the method name and the lock flag become the label text.
            String methodCode = new Object() {
            }.getClass().getEnclosingMethod().getName();
            setGpslocatieLabel(lastLocUsed, methodCode + isGpsUnlocked());
        }
        getLocatieViewControler().getGpslocatieTextView().setText(R.string.invoersoort_gpslocatie_zoeken);
        // kleur xydata op theme default
        setGPSLocatieViewsColor(defaultTextColorThemePref);

        // nauwkeurigheid data niet zichtbaar
        setGpslocatienauwkeurigheidTextViewVisibility(View.INVISIBLE);
        resetGpsNauwkeurigheidSpinner();

    }

    /**
     * Proceed only if the gps status changed or when forced.
     */

    public void updateAllTheLocationFields(GPSErrorStatusEnum nieuwstatus, boolean badonly) {
        // Skip the redraw only when the previous GPS status and the status shown on the location
        // fields both already equal the new status. Passing badonly as true always forces a full
        // redraw of the fields.
        if (getGpsErrorStatusPrevious() == nieuwstatus && getLocationFieldAlertStatus() == nieuwstatus && !badonly) {
            return;
        }

//          ********************************************************************************
//          ****************** fill all the formcoordinate fields with data **************************
//          ********************************************************************************
        if (nieuwstatus == GPSErrorStatusEnum.GEEN) {
            handleLocationFieldsGeenFouten();
        } else if (nieuwstatus == GPSErrorStatusEnum.GPSONNAUWKEURIG) {
            handleLocationFieldsGpsOnnauwkeurig();
        } else if (nieuwstatus == GPSErrorStatusEnum.GPSUIT) {
            handleLocationFieldsGpsUit();
        } else if (nieuwstatus == GPSErrorStatusEnum.GEENGPSSIGNAAL) {
            handleLocationFieldsGpsGeenSignaal();
        } else if (nieuwstatus == GPSErrorStatusEnum.BUITENKMHOK) {
            handleLocationFieldsGpsBuitenKmhok();
            // For BUITENKMHOK the error button is updated here and again at the end of the method,
            // so it is set twice in this branch.
            updateGPSErrorButton(nieuwstatus);
        } else { // geen foute locatie
            handleLocationFieldsGeenFouten();
        }

        // The error button is updated after the handler has set the field colours and alert
        // status, so every branch ends with the button matching nieuwstatus.
        updateGPSErrorButton(nieuwstatus);

    }


    /**
     * Update the waarneming en formulier objects with photo data.
     *
     * @param bestandsnaam waar de foto is opgeslagen
     */
    private void updateWaarnemingEnFormulierWithPhotodata(Uri bestandsnaam) {

        // The photo counter goes up by one per call, and the observation is saved both in the
        // database and in the preferences.
        getHuidigewaarneming().setFotobewijs(getHuidigewaarneming().getFotobewijs() + 1);
        WaarnemingDAO.updateWaarneming(getMyActivity(), getHuidigewaarneming());
        WaarnemingDAO.storeOnderhandenZijndeWaarnemingInPrefs(getMyActivity(), getHuidigewaarneming());
        // update the (active) formulier
        FileUtils f = new FileUtils();
        // The form's photo count is recomputed with fileCounter for ".jpg" on the photo path
        // instead of being incremented.
        formulier.setAantalbijgevoegdefotos(f.fileCounter(".jpg", new File(bestandsnaam.getPath())));

        FormulierDAO.updateFormulier(getMyActivity(), formulier);
        FormulierDAO.storeFormulierInPrefs(getMyActivity(), formulier, formulier.getId());
    }

	/**
	 * Makes a resized copy of a just-taken JPEG, names it after the current observation and
	 * updates the observation and form. Returns false when the path is null, the file is missing
	 * or not a JPEG, or any step throws; exceptions are swallowed here.
	 */
	private boolean storeThePictureTaken(final String imagePath) {
		try {
			if ((imagePath != null) && (new File(imagePath).exists()) && (FileUtils.isJPEG(imagePath))) {
				// Maak de verkleinde kopie:
				String resizedImageName = getHuidigewaarneming().getAppid() + "-" + getHuidigewaarneming().getUuid() + "#" + (getHuidigewaarneming().getFotobewijs() + 1) + ".jpg";

				PhotoHandler.resizeImage(imagePath, resizedImageName, null);

				// Sla verkleinde kopie op de juiste folder op met de juiste bestandsnaam:
				StorageWrapper.moveResizedImage(getMyActivity(), formulier, resizedImageName);

				// This runs only after the resized copy has been moved, so the photo data refers
				// to a file already in its folder.
				updateWaarnemingEnFormulierWithPhotodata(outImageRootUri);


				// Kept in a field so the background task below can still reach the original after
				// this method returns.
				infileImageTaken = new File(imagePath);

				// Bewaar het origineel bij cameramodus "0", verwijder het anders:
				if (StringUtils.equalsIgnoreCase(cameraModusPref, "0")) {
					AsyncTask.execute(() ->
					{
						try {
							StorageWrapper.storeOriginalImage(getMyActivity(), infileImageTaken);
						} catch (final IOException e) {
							Log.e("NOVA", "Originele foto is niet opgeslagen.");
						}
					});
				}
				else {
					infileImageTaken.delete();
				}
				return true;
			}
		} catch (final Exception e) {
		}
		return false;
	}

	/**
	 * Each dialog is nulled after dismissal, so a second call does nothing.
	 */
	private void dismissProgressDialogs() {
		if (gpsPositieKaartProgressDialog != null) {
			gpsPositieKaartProgressDialog.dismiss();
			gpsPositieKaartProgressDialog = null;
		}
		if (cameraProgressDialog != null) {
			cameraProgressDialog.dismiss();
			cameraProgressDialog = null;
		}
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
		// Dialogs are closed first, whatever the request or result, so none stays open after
		// returning from the camera or map.
		dismissProgressDialogs();

		if (waarnemingPrefs.isSnelleInvoerModusPref() || waarnemingPrefs.isKeyboardUpPref()) {
			showKeyboardHandler();
		}

		// Request codes: 2 photo, 9 map, 10 speech, 3 photo overview, 8 species info, 12 restart
		// speech input.
		if (requestCode == AppConstants.REQUESTCODE_TAKE_PHOTO) { // foto
			resumingfromPhoto = true;

			if (resultCode == Activity.RESULT_OK) {
				// Foto opgeslagen:
				final String imagePath = MediaPrefs.retrieveOutputImagePath(getMyActivity());

				// When the image file is not there yet, the loop only posts empty runnables; it
				// neither waits nor rechecks, so the code below runs at once.
				if (!(new File(imagePath)).isFile()) {
					for (int seconde = 1; seconde <= 2; seconde++) {

						final Handler handler = new Handler(Looper.getMainLooper());
						handler.postDelayed(() ->
						{}, seconde * 1000);
					}
				}

				if (imagePath != null) {
					if (storeThePictureTaken(imagePath)) {
						fototellerTextView.setText(TekstTellerEnum.findDutchByNumber(huidigewaarneming.getFotobewijs()));

						Snackbar.make(view, R.string.picturegridviewer_msg_foto_opgeslagen, Snackbar.LENGTH_SHORT)
						.setAction("Action", null).show();
					}
					else {
						Toaster.showCenterTopToast(getMyActivity(), R.string.picturegridviewer_msg_foto_niet_opgeslagen, 1);
					}
				}
				else {
					Toaster.showCenterTopToast(getMyActivity(), R.string.picturegridviewer_msg_foto_niet_opgeslagen, 1);
				}
				if (waarnemingPrefs.isSnelleInvoerModusPref()) {
					showKeyboardHandler();
				}
			}
		}
		else if (requestCode == AppConstants.REQUESTCODE_KAART) { // kaart
			// If the map returns no intent, no extras or no location, the change is marked as not
			// done and nothing about the location is touched.
			if (intent == null) {
				setWijzigingsActieUitgevoerd(false);
				return;
			}

			final Bundle extras = intent.getExtras();
			if (extras == null) {
				setWijzigingsActieUitgevoerd(false);
				return;
			}

			// The marker info is stored before the location check, so it is updated even when the
			// method then returns early.
			setGpsPositionMarkerInfoHolder((MapBundle) extras.getParcelable("gpspositionmarkerinfoholder"));
			final Location waarnemingLocation = (Location) extras.getParcelable("waarneminglocation");
			if (waarnemingLocation == null) {
				setWijzigingsActieUitgevoerd(false);
				return;
			}

			// The position type changes to map only for a manually placed marker; other positions
			// keep their type.
			if (getGpsPositionMarkerInfoHolder().isHasManualLocation()) {
				getLocatieViewControler().setGpspositieType(GpsPositieTypeEnum.KAART);
			}

			if (gpsPositionMarkerInfoHolder.isHasManualDate()) {
				getLocatieViewControler().getGpslocatieKalenderIcon().setVisibility(View.VISIBLE);
			}
			else {
				getLocatieViewControler().getGpslocatieKalenderIcon().setVisibility(View.GONE);
			}
			if (gpsPositionMarkerInfoHolder.isHasManualTime()) {
				getLocatieViewControler().getGpslocatieTijdIcon().setVisibility(View.VISIBLE);
			}
			else {
				getLocatieViewControler().getGpslocatieTijdIcon().setVisibility(View.GONE);
			}

			lastKaartGpsLoc = waarnemingLocation;
			lastLocUsed = waarnemingLocation;

			// The conversion and status check use the new location, so the fields updated below
			// show the chosen point.
			locationUtil.convertWSG84toDutchGrid(waarnemingLocation);
			checkLocStatusAndSetOpslaanStatus(lastLocUsed);

			// Passes the name of this method, found through an anonymous class, as the label text.
			setPreviousGpsLabelExtraText(new Object()
			{}.getClass().getEnclosingMethod().getName());

			updateAllTheLocationFields(getGpsErrorStatus(), true);

			updateGPSErrorButton(getGpsErrorStatus());

			// Only an OK result with a manual location counts as a change and sets the accuracy
			// spinner; anything else counts as no change.
			if ((resultCode == Activity.RESULT_OK) && (gpsPositionMarkerInfoHolder.isHasManualLocation())) {
				gpsnauwkeurigheidSpinner.setSelection(getGpsPositionMarkerInfoHolder().getNauwkeurigheidsIndex());

				setWijzigingsActieUitgevoerd(true);
			}
			else {
				setWijzigingsActieUitgevoerd(false);
			}


			resumingFromMap = true;
		}
		else if (requestCode == AppConstants.REQUESTCODE_SPEECH_INPUT) { // spraak
			if ((resultCode == Activity.RESULT_OK) && (null != intent)) {
				enableSpraakButton(false);
				adapter.clear();
				autoComplete.clearFocus();
				speechRecognitionResultList = intent.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				// Only the first, most likely, recognition result is used, lowercased and then
				// capitalised. An empty result list would throw here.
				speechRecognitionResult = StringUtils.capitalize(StringUtils.lowerCase(speechRecognitionResultList.get(0)));
				speechRecognitionResult = speechHelper.prepareSpeechResult(soortnamenLijst, adapter, speechRecognitionResult,
						waarnemingPrefs.isSpraakInvoerHerkenningGeslachtsnamenPref(), waarnemingPrefs.isSpraakInvoerBruteforceZoekenPref());
				autoComplete.setText(speechRecognitionResult);
				autoComplete.setSelection(autoComplete.getText().length());
				// Simulates a click on the first suggestion so a spoken name is handled like a
				// chosen one.
				autoComplete.getOnItemClickListener().onItemClick(null, view, 0, 0);
				resumingfromSpeech = true;
			}
			else {
				// When the speech input is cancelled, the keyboard is hidden unless a preference
				// keeps it up.
				if (!waarnemingPrefs.isSnelleInvoerModusPref() && !waarnemingPrefs.isKeyboardUpPref()) {
					hideKeyboardHandler();
				}
			}
		}
		else if (resultCode != Activity.RESULT_CANCELED) {
			if (requestCode == AppConstants.REQUESTCODE_GRIDFOTOVIEWER) {
				// Formulier en waarneming overnemen uit de extras:
				final Bundle extras = intent.getExtras();

				// Without extras the current form and observation stay, and the photo count shows
				// the old value.
				if (extras != null) {
					formulier = ((Formulier) extras.getSerializable("formulier"));
					huidigewaarneming = ((Waarneming) extras.getSerializable("waarneming"));
				}

				fototellerTextView.setText(TekstTellerEnum.findDutchByNumber(huidigewaarneming.getFotobewijs()));

				resumingfromPhoto = true;
			}
		}
		else if (requestCode == AppConstants.REQUESTCODE_VERSPREIDINGSATLAS) { // soortinfo
			resumingfromSoortinfo = true;
		}
		else if (requestCode == AppConstants.REQUESTCODE_DO_NOT_DISTURB_CALLBACK_CODE) {
			promptSpraakInvoer();
		}
	}

	/**
	 * In edit mode, or for an index of 0 or less, the lists start empty. Otherwise they are loaded
	 * for the form, 0 giving the Dutch names and 1 the scientific names.
	 */
	private void initNaamlijstenAlGestreepteSoortenOpFormulier(final int index) {

		if (waarnemingPrefs.isWijzigenWaarnemingModusPref() || (index <= 0)) {
			gevondensoortenLijstNL = new ArrayList<>();
			gevondensoortenLijstWT = new ArrayList<>();
		}
		else {
			gevondensoortenLijstNL = WaarnemingDAO.getAlleSoortNamenOpFormulier(getActivity(), formulier, 0);
			gevondensoortenLijstWT = WaarnemingDAO.getAlleSoortNamenOpFormulier(getActivity(), formulier, 1);
		}

		// Language choice 0 selects the Dutch list, any other value the scientific list. The field
		// holds the same list object, not a copy, so later additions show in it.
		if (waarnemingPrefs.getTaalsoortlijstkeuzePref() == AppConstants.SOORTLIJSTKEUZE_NL) {
			alGestreepteSoortenLijst = gevondensoortenLijstNL;
		}
		else {
			alGestreepteSoortenLijst = gevondensoortenLijstWT;
		}
	}

	private void updateNaamlijstenAlGestreepteSoortenOpFormulier(final String action) {

		// Names are added in lowercase and only with action "add"; other actions only reselect the
		// list. An observation with a Dutch name but no scientific name would throw here.
		if (huidigewaarneming.getNlnaam() != null) {
			if (StringUtils.equals(action, "add")) {
				gevondensoortenLijstNL.add(huidigewaarneming.getNlnaam().toLowerCase());
				gevondensoortenLijstWT.add(huidigewaarneming.getWtnaam().toLowerCase());
			}
			if (waarnemingPrefs.getTaalsoortlijstkeuzePref() == AppConstants.SOORTLIJSTKEUZE_NL) {
				alGestreepteSoortenLijst = gevondensoortenLijstNL;
			}
			else {
				alGestreepteSoortenLijst = gevondensoortenLijstWT;
			}

			if (adapter != null) {
				adapter.setSoortenOpStreeplijst(alGestreepteSoortenLijst);
			}
		}
	}

	private void wisselNaamlijstenAlGestreepteSoortenOpFormulier() {
		if (waarnemingPrefs.getTaalsoortlijstkeuzePref() == AppConstants.SOORTLIJSTKEUZE_NL) {
			alGestreepteSoortenLijst = gevondensoortenLijstNL;
		}
		else {
			alGestreepteSoortenLijst = gevondensoortenLijstWT;
		}
	}

	/**
	 * The flag is never reset in this method, so after the first call every later call returns at
	 * once until something else clears it.
	 */
	private void handleOneClickSave() {
		if (oneClickAcknowledgePrefSaveIsRunning) {
			return;
		}
		oneClickAcknowledgePrefSaveIsRunning = true;

		if ((autoCompletSelectedSoort != null) && (huidigewaarneming != null)) {

			// Species with checklist status "a" or "d", rare species and double entries each skip
			// the one-click save when their exclude preference is on.
			if (waarnemingPrefs.isOneClickExcludeSpecialPref() && (StringUtils.equals("a", autoCompletSelectedSoort.getStreeplijststatus())
					|| StringUtils.equals("d", autoCompletSelectedSoort.getStreeplijststatus()))) {
				adjustOneClickSaveScreen(0);
			}
			else if (ZeldzameSoortHelper.isZeldzameSoort(autoComplete, autoCompletSelectedSoort) && waarnemingPrefs.isOneClickExcludeRarePref()) {
				adjustOneClickSaveScreen(0);
				setStatusInfoButton(InvoerInfoStatusEnum.ZELDZAMESOORT.getId());
			}
			else if (huidigewaarneming.isDubbelgestreept() && waarnemingPrefs.isOneClickExcludeDoublesPref()) {
				adjustOneClickSaveScreen(0);
			}
			else {
				// Save is disabled before saving, so a second tap cannot save the same observation
				// twice.
				autoCompleteSelected = false;
				opslaanButton.setEnabled(false);
				adjustOneClickSaveScreen(8);

				doOneClickSave();
			}
		}
	}

	private void doOneClickSave() {
		// voorkom problemen bij leeg abu-veld bij OneClick-save:
		if (StringUtils.isEmpty(abundantieEditText.getText().toString())) {
			abundantieEditText.setText("1");
		}

		if (opslaanWaarneming()) {
			giveNotificationSignal(true);
			huidigewaarneming = getNieuweWaarneming();
			currentWaarnemingImagesList.clear();

			if (streeplijstRecyclerViewFragment != null) {
				streeplijstRecyclerViewFragment.laatstePositieBijWijzigen = 0;
			}

			// With track start mode 2, the first saved observation starts valid track entries and
			// shows a message once.
			if ((formulierPrefs.getStartmodusGPSTrack() == 2) && !mayDoValidTracklogEntries) {
				mayDoValidTracklogEntries = true;
				getMyActivity().runOnUiThread(() ->

				Toaster.showColoredToast(getMyActivity(), 1, 1, getMyActivity().getResources().getString(R.string.msg_formulier_start_track_bij_waarneming), 0,
						R.drawable.background_info)

						);
			}

			// The reset is posted 100 ms later rather than run directly after saving.
			new Handler().postDelayed(() -> reset(), 100);
		}

		// Set even when the save failed.
		oneClickWasSavedActionDone = true;
	}

	private void setNotificatieSignaal()

	{
		if (waarnemingPrefs.getNotificatieSignaal().isGeluid()) {
			final Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			// The ringtone that is fetched is not kept.
			RingtoneManager.getRingtone(getMyActivity(), notification);
		}
		if (waarnemingPrefs.getNotificatieSignaal().isTrillen()) {
			vibrator = (Vibrator) getMyActivity().getSystemService(Context.VIBRATOR_SERVICE);
		}
	}

	/**
	 * Vibration takes precedence over sound when both are enabled. The sound plays 500 ms later,
	 * and its errors are only printed.
	 */
	private void giveNotificationSignal(final boolean oksound) {
		if (waarnemingPrefs.getNotificatieSignaal().isTrillen()) {
			// The vibrator is fetched on first use.
			if (vibrator == null) {
				setNotificatieSignaal();
			}

			vibrator.vibrate(500);
		}
		else if (waarnemingPrefs.getNotificatieSignaal().isGeluid()) {
			final Handler handlerGeluid = new Handler();
			handlerGeluid.postDelayed(() ->
			{
				try {
					playNotificatieGeluid(oksound);
				} catch (final Exception e) {
					e.printStackTrace();
				}
			}, 500);
		}
	}

	private void setLocatieTextViewLockStatusColor(final boolean lockStatusKind) {
		// A map position with the lock on turns the location views blue. The accuracy field keeps
		// the default colour while the spinner is at index 0.
		if ((getLocatieViewControler().getGpspositieType() == GpsPositieTypeEnum.KAART) && (lockStatusKind == true)) {
			getLocatieViewControler().getGpslocatieTextView().setTextColor(ContextCompat.getColor(getMyActivity(), R.color.holo_blue_dark)); // blue
			if (gpsnauwkeurigheidSpinner.getSelectedItemPosition() == 0) {
				getLocatieViewControler().getGpslocatienauwkeurigheidTextView().setTextColor(defaultTextColorThemePref);
			}
			else {
				getLocatieViewControler().getGpslocatienauwkeurigheidTextView().setTextColor(ContextCompat.getColor(getMyActivity(), R.color.holo_blue_dark)); // blue

			}

			setGPSLocatieViewsColor(ContextCompat.getColor(getMyActivity(), R.color.holo_blue_dark));
		}
		else {
			if (lockStatusKind == false) {
				// Without a lock, any GPS error turns the views red.
				if (gpsErrorStatus == GPSErrorStatusEnum.GEEN) {
					setGPSLocatieViewsColor(defaultTextColorThemePref);
				}
				else {
					setGPSLocatieViewsColor(Color.RED);
				}
			}
			else {
				setGPSLocatieViewsColor(ContextCompat.getColor(getMyActivity(), R.color.holo_blue_dark));
			}
		}
	}

	private void setGpslockStatusImageView() {
		// With lock preference "0", a null status or no GPS signal also counts as no error and
		// keeps the default colour.
		if (getGpslockstatusPref().equals("0")) {
			gpsPositieKaartImageView.setImageResource(R.drawable.ic_icons8_location_24);
			if ((gpsErrorStatus == null) || (gpsErrorStatus == GPSErrorStatusEnum.GEEN) || (gpsErrorStatus == GPSErrorStatusEnum.GEENGPSSIGNAAL)) {
				setGPSLocatieViewsColor(defaultTextColorThemePref);
			}
			else {
				setGPSLocatieViewsColor(Color.RED);
			}
		}
		else {
			gpsPositieKaartImageView.setImageResource(R.drawable.ic_action_lock_gps_position_active_light_theme);
		}
	}

	public ScheduledExecutorService getGpsTrackingScheduler() {
		return gpsTrackingScheduler;
	}

	public void setGpsTrackingScheduler(final ScheduledExecutorService gpsTrackingScheduler) {
		this.gpsTrackingScheduler = gpsTrackingScheduler;
	}

	private Formulier getHuidigeFormulier() {
		return formulier;
	}

	/**
	 * Geeft aan of het formulier geldig is.
	 */
	private boolean isGeldigFormulier() {
		return geldigFormulier;
	}

	private void setGeldigFormulier(final boolean geldigFormulier) {
		this.geldigFormulier = geldigFormulier;
	}

	public WaarnemingPrefs getWaarnemingPrefs() {
		return waarnemingPrefs;
	}

	/**
	 * The form starts out invalid and every branch, including the final one, marks it valid. A
	 * kilometre square with x or y equal to 0 falls through to "Nieuwe Strepen".
	 */
	private void setFormuliertypeTextView() {
		setGeldigFormulier(false);

		if (formulier.getType() == FormulierTypeEnum.DAGLIJST.getType()) {
			getFormulierTextLabel().setText("Formulier (FLORON)");
			if (DatumEnTijdUtils.isVandaagString(formulier.getDatumaangemaakt())) {
				getFormulierTextView().setText("Daglijst (vandaag)");
			}
			else {
				// The first two characters of the creation date are left out; "2024-05-01" shows
				// as "24-05-01".
				getFormulierTextView().setText("Daglijst " + StringUtils.substring(formulier.getDatumaangemaakt(), 2));
			}
			setGeldigFormulier(true);
		}
		else if (formulier.getType() == FormulierTypeEnum.GEBIEDSLIJST.getType()) {
			getFormulierTextLabel().setText("Formulier (FLORON)");
			getFormulierTextView().setText("Gebiedslijst " + StringUtils.substring(formulier.getDatumaangemaakt(), 2) + "-" + formulier.getExtra1());
			setGeldigFormulier(true);
		}
		else if (formulier.getType() == FormulierTypeEnum.STREEPLIJSTBLWG.getType()) {
			getFormulierTextLabel().setText("Formulier (BLWG)");
			getFormulierTextView().setText("Streeplijst " + StringUtils.substring(formulier.getDatumaangemaakt(), 2) + "-" + formulier.getExtra1());
			setGeldigFormulier(true);
		}
		else if (formulier.getType() == FormulierTypeEnum.STREEPLIJSTNMV.getType()) {
			getFormulierTextLabel().setText("Formulier (NMV)");
			getFormulierTextView().setText("Streeplijst " + StringUtils.substring(formulier.getDatumaangemaakt(), 2) + "-" + formulier.getExtra1());
			setGeldigFormulier(true);
		}
		else if ((formulier.getType() == FormulierTypeEnum.STREEPLIJSTANEMOONWEEKDIEREN.getType())
				|| (formulier.getType() == FormulierTypeEnum.STREEPLIJSTANEMOON.getType())) {
			getFormulierTextLabel().setText("Formulier (ANEMOON)");
			getFormulierTextView().setText("Streeplijst " + StringUtils.substring(formulier.getDatumaangemaakt(), 2) + "-" + formulier.getExtra1());
			setGeldigFormulier(true);
		}
		else if ((formulier.getKmhokx() != 0) && (formulier.getKmhoky() != 0) && (formulier.getType() == FormulierTypeEnum.KILOMETERHOKNMV.getType())) {
			getFormulierTextLabel().setText("Formulier (NMV)");
			getFormulierTextView().setText("Kilometerhok " + formulier.getKmhokx() + "-" + formulier.getKmhoky());
			setGeldigFormulier(true);
		}
		else if ((formulier.getKmhokx() != 0) && (formulier.getKmhoky() != 0) && (formulier.getType() == FormulierTypeEnum.KILOMETERHOK.getType())) {
			getFormulierTextLabel().setText("Formulier (FLORON)");
			getFormulierTextView().setText("Kilometerhok " + formulier.getKmhokx() + "-" + formulier.getKmhoky());
			setGeldigFormulier(true);
		}
		else if (formulier.getType() == FormulierTypeEnum.BOSPADDESTOELENNMV.getType()) {
			getFormulierTextLabel().setText("Formulier (NMV Meetnet)");
			getFormulierTextView().setText("Bos " + formulier.getKmhokx() + "-" + formulier.getKmhoky());
			setGeldigFormulier(true);
		}
		else if (formulier.getType() == FormulierTypeEnum.MOERASMEETNETNMV.getType()) {
			getFormulierTextLabel().setText("Formulier (NMV Meetnet)");
			getFormulierTextView().setText("Moeras " + formulier.getKmhokx() + "-" + formulier.getKmhoky());
			setGeldigFormulier(true);
		}
		else if (formulier.getType() == FormulierTypeEnum.ZEEREEPMEETNETNMV.getType()) {
			getFormulierTextLabel().setText("Formulier (NMV Meetnet)");
			getFormulierTextView().setText("Zeereep " + formulier.getKmhokx() + "-" + formulier.getKmhoky());
			setGeldigFormulier(true);
		}
		else {
			getFormulierTextLabel().setText("Formulier (FLORON)");
			getFormulierTextView().setText("Nieuwe Strepen " + formulier.getKmhokx() + "-" + formulier.getKmhoky());
			setGeldigFormulier(true);
		}
	}

    // ============================================================
    // Generieke getters en setters voor velden
    // ============================================================

    private boolean isWijzigingsActieUitgevoerd() {
        return wijzigingsActieUitgevoerd;
    }

    /**
     * The save button state is only changed while editing an existing observation and after a real
     * change. A change back to the stored value leaves the button as it was. The button is enabled
     * with no GPS error, with a lock status preference of "1", or when GPS is off and the position
     * was chosen on the map.
     */
    public void setWijzigingsActieUitgevoerd(boolean wijzigingsActieUitgevoerd) {
        this.wijzigingsActieUitgevoerd = wijzigingsActieUitgevoerd;
        // Zorg dat de knop wordt geactiveerd als de data is gewijzigd.
        // Niet activeren als er geen GPS lock is, tenzij de positie via de kaart is gekozen terwijl GPS uit staat.
        if(waarnemingPrefs.isWijzigenWaarnemingModusPref() && wijzigingsActieUitgevoerd) {
            if (gpsErrorStatus == GPSErrorStatusEnum.GEEN) {
                enableOpslaanButton(true);
            } else {
                if (getGpslockstatusPref().equals("1")) {
                    enableOpslaanButton(true);
                } else {
                    if (gpsErrorStatus == GPSErrorStatusEnum.GPSUIT && getLocatieViewControler().getGpspositieType() == GpsPositieTypeEnum.KAART) {
                        enableOpslaanButton(true);
                    } else enableOpslaanButton(false);
                }
            }
        }
    }

    public Waarneming getHuidigewaarneming() {
        return huidigewaarneming;
    }

    /**
     * The activity is cached on first use. A null result from getActivity, before attach or after
     * detach, is not cached, so a later call tries again.
     */
    public Activity getMyActivity() {
        if (myActivity == null) {
            myActivity = getActivity();
        }
        return myActivity;
    }

    private void setMyActivity(Activity myActivity) {
        this.myActivity = myActivity;
    }

    public boolean isVisibleToUser() {
        return isVisibleToUser;
    }

    private void setIsVisibleToUser(boolean isVisibleToUser) {
        this.isVisibleToUser = isVisibleToUser;
    }

    private class DetailveldSpinnerOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        String determinatie, habitatidentity;
        Organisme organisme;
        OorsprongEnum oorsprongEnum;
        StadiumEnum stadiumEnum;
        Substraat substraat;

        public void onItemSelected(AdapterView<?> parent, View view,
                                   int pos, long id) {
            // Zorg dat op spinners geen listener reactie komt als isVisibleToUser==false.
            if (!isVisibleToUser())
                return;

            //  Als abundantie focus heeft en men verder gaat met de spinners, moet de focus van het abundantie veld worden gecleared.
            if (abundantieEditText.hasFocus()) {
                abundantieEditText.clearFocus();
            }

            switch (parent.getId()) {
                case R.id.determinatieSpinner:
                    determinatie = WaarnemingConstants.DETERMINATIECODES.get(pos);
                    // Choosing the stored value again counts as no change. This also covers the
                    // selection the spinner fires when it is first filled.
                    if (StringUtils.equals(huidigewaarneming.getDeterminatie(), determinatie)) {
                        setWijzigingsActieUitgevoerd(false);
                    } else {
                        setWijzigingsActieUitgevoerd(true);
                        huidigewaarneming.setDeterminatie(determinatie);
                    }

                    // Outside edit mode the position is remembered as the default for the next
                    // observation. In edit mode it is not, so editing does not change those
                    // defaults.
                    if(!waarnemingPrefs.isWijzigenWaarnemingModusPref())
                        lastDeterminatieChosen = pos;
                    break;

                case R.id.habitatSpinner:
                    habitatidentity = getHabitatIdentity(pos);
                    // The stored habitat is "identity|omschrijving", so only the part before the
                    // pipe is compared. "unknown" is stored without a pipe and compares as a
                    // whole.
                    if (StringUtils.equals(StringUtils.substringBefore(huidigewaarneming.getHabitat(), "|"), habitatidentity)) { // unknown bevat geen omschrijving
                        setWijzigingsActieUitgevoerd(false);
                    } else {
                        setWijzigingsActieUitgevoerd(true);

                        if (habitatidentity.equals("unknown"))
                            huidigewaarneming.setHabitat(habitatidentity);
                        else // Vul habitatWaarneming met identity en omschrijving gescheiden door een pipe.
                            huidigewaarneming.setHabitat(habitatidentity + "|" + getHabitatOmschrijving(pos));
                    }

                    if(!waarnemingPrefs.isWijzigenWaarnemingModusPref())
                        lastHabitatChosen = pos;

                    break;

                case R.id.oorsprongSpinner:
                    // The index is resolved per soortgroep, so the same spinner position can mean
                    // a different origin in another group.
                    oorsprongEnum = OorsprongEnum.findOorsprongEnumByIndex(huidigewaarneming.getSoortgroep(), pos);

                    if (StringUtils.equals(StringUtils.substringBefore(huidigewaarneming.getOorsprong(), "|"), oorsprongEnum.getIdentity())) {
                        setWijzigingsActieUitgevoerd(false);
                    } else {
                        setWijzigingsActieUitgevoerd(true);

                        if(!oorsprongEnum.getIdentity().equals(OorsprongEnum.onbekend.getIdentity()))
                            huidigewaarneming.setOorsprong(oorsprongEnum.getIdentity() + "|" + oorsprongEnum.getOmschrijving());
                        else // [OorsprongEnum=onbekend]
                            huidigewaarneming.setOorsprong(OorsprongEnum.onbekend.getIdentity());
                    }

                    if(!waarnemingPrefs.isWijzigenWaarnemingModusPref())
                        lastOorsprongChosen = pos;

                    break;

                case R.id.organismeSpinner:
                    organisme = organismeLijst.get(pos);

                    if (StringUtils.equals(StringUtils.substringBefore(huidigewaarneming.getOrganisme(), "|"), organisme.getIdentity())) {
                        setWijzigingsActieUitgevoerd(false);
                    } else {
                        setWijzigingsActieUitgevoerd(true);
                        // Identity "0" is stored on its own without a description, like "unknown"
                        // for habitat and substrate.
                        if(!organisme.getIdentity().equals("0"))
                            huidigewaarneming.setOrganisme(organisme.getIdentity()+ "|" + organisme.getOmschrijving());
                        else
                            huidigewaarneming.setOrganisme("0");
                    }

                    if(!waarnemingPrefs.isWijzigenWaarnemingModusPref())
                        lastOrganismChosen = pos;

                    break;

                case R.id.stadiumSpinner:
                    stadiumEnum = StadiumEnum.findStadiumEnumByIndex(huidigewaarneming.getSoortgroep(), pos);

                    // Voor deze soortgroepen wordt op de omschrijving vergeleken, voor de overige op de identity.
                    if(huidigewaarneming.getSoortgroep().equals("CEFGHMW")||huidigewaarneming.getSoortgroep().equals("S")||huidigewaarneming.getSoortgroep().equals("BL")) {
                        if (StringUtils.equals(StringUtils.substringAfter(huidigewaarneming.getStadium(), "|"), stadiumEnum.getOmschrijving())) {
                            setWijzigingsActieUitgevoerd(false);
                        } else {
                            setWijzigingsActieUitgevoerd(true);
                        }
                    } else {
                        if (StringUtils.equals(StringUtils.substringBefore(huidigewaarneming.getStadium(), "|"), stadiumEnum.getIdentity())) {
                            setWijzigingsActieUitgevoerd(false);
                        } else {
                            setWijzigingsActieUitgevoerd(true);
                        }
                    }

                    // Unlike the other spinners, the stadium is written only after the flag check,
                    // and both branches above set that flag.
                    if(isWijzigingsActieUitgevoerd()) {
                        if(!stadiumEnum.getIdentity().equals(StadiumEnum.onbekend.getIdentity()))
                            huidigewaarneming.setStadium(stadiumEnum.getIdentity() + "|" + stadiumEnum.getOmschrijving());
                        else // [Stadium=onbekend]
                            huidigewaarneming.setStadium(StadiumEnum.onbekend.getIdentity());
                    }

                    if(!waarnemingPrefs.isWijzigenWaarnemingModusPref())
                        lastStadiumChosen = pos;

                    break;
                case R.id.substraatSpinner:
                    substraat = substraatLijst.get(pos);
                    if (StringUtils.equals(StringUtils.substringBefore(huidigewaarneming.getSubstraat(), "|"), substraat.getIdentity())) {
                        setWijzigingsActieUitgevoerd(false);
                    } else {
                        setWijzigingsActieUitgevoerd(true);
                        if(!substraat.getIdentity().equals("unknown"))
                            huidigewaarneming.setSubstraat(substraat.getIdentity() + "|" + substraat.getOmschrijving());
                        else
                            huidigewaarneming.setSubstraat(substraat.getIdentity());
                    }

                    if(!waarnemingPrefs.isWijzigenWaarnemingModusPref())
                        lastSubstraatChosen = pos;

                    break;

                default:
                    break;
            }
        }

        public void onNothingSelected(AdapterView<?> parent) {
            // wordt niet gebruikt.
        }
    }

    private void showSpraakToast(int pResourceID, boolean pIndicateOK) {
        if (isSnelleInvoerModus()) {
            Toaster.showSpeechToast(view, getMyActivity(), getText(pResourceID).toString(), pIndicateOK);
        } else {
            Toaster.showSpeechToast(view, getMyActivity(), getText(pResourceID).toString(), pIndicateOK);
        }
    }

    private void showSpraakSuccesToast(String result) {
        // Laat de soort zien die uit de spraak is herkend in geval van one-click save.
        if (isSnelleInvoerModus()) {
            if(waarnemingPrefs.isOneClickSavePref())
                Toaster.showSpeechToast(view, getMyActivity(), result, true);
            else
                Toaster.showSpeechToast(view, getMyActivity(), getText(R.string.msg_soort_herkend).toString(), true);
        } else {
            Toaster.showSpeechToast(view, getMyActivity(), getText(R.string.msg_soort_herkend).toString(), true);
        }
    }

    /**
     * Restores the saved location from preferences and marks it as locked again. It counts as a
     * change so that saving becomes possible, and the error button is hidden because the lock has
     * been restored.
     */
    private void redoLocationLockInWijzigenModus() {
        // Zet de locatie weer terug naar de opgeslagen locatie.
        this.locationUtil = LocatieDAO.retrieveLocatieFromPrefs(getMyActivity());
        lastLocUsed = this.locationUtil.getLocWSG84();

        setGpslocatieLabel(lastLocUsed, "");
        setGpslocatieTextViews(this.locationUtil.getLocRD().getLongitude(), this.locationUtil.getLocRD().getLatitude(), this.locationUtil.getLocRD().getAccuracy());
        setLocatieTextViewLockStatusColor(true);
        LocatieDAO.storeLocatieInPrefs(getMyActivity(), this.locationUtil);
        setWijzigingsActieUitgevoerd(true);
        // Toon een toast
        Integer toastColor = 1;
        getErrorButton().setVisibility(View.GONE);
        Toaster.showColoredToast(getMyActivity(), toastColor, toastColor, this.getMyActivity().getResources().getString(R.string.msg_locatie_vergrendeld_reset), Toast.LENGTH_SHORT, R.drawable.background_info);
    }

    /**
     * Mode 1 persists 1 and allows valid tracklog entries. Modes 2 and 3 persist 0. Any other
     * value, including 0, persists 2. In all cases tracklog entries stay off unless the mode is 1.
     * The previous location and track are reset first, so the next fix does not continue the old
     * track.
     */
    public void setMayDoValidTracklogEntries(int pEindModusGPSTrack) {

        // Reset de vorige GPS-locatie en het gpsTrack record.
        previousGpsLoc = null;
        gpsTrack = null;

        switch (pEindModusGPSTrack) {
            case 1:
                formulierPrefs = formulierPrefs.persistEndmodusGPSTrack(1);
                mayDoValidTracklogEntries = true;
                break;
            case 2:
            case 3:
                formulierPrefs = formulierPrefs.persistEndmodusGPSTrack(0);
                mayDoValidTracklogEntries = false;
                break;
            default:
                formulierPrefs = formulierPrefs.persistEndmodusGPSTrack(2);
                mayDoValidTracklogEntries = false;
                break;
        }
        // Bij 0 worden de tracking schedulers niet gestart.
        if (pEindModusGPSTrack != 0) {
            startGpsTrackingScheduler();
        }
    }

    /**
     * Both executors are shut down before a new one is created. startGpsTrackingScheduler
     * overwrites the fields, so an executor still running would be lost and keep running. This
     * also opens a new monitor file each time.
     */
    private void restartGpsTrackingSchedulers() {
        gpsTrackingScheduler.shutdownNow();
        gpsTrackingMonitorScheduler.shutdownNow();
        startGpsTrackingScheduler();
    }

    /**
     * shutdown is used for the tracker so a registration already in progress can finish. The
     * monitor is interrupted and cleared at once.
     */
    public void stopGpsTrackingSchedulers() {
        shutdownMonitor = true;

        if (gpsTrackingMonitorScheduler != null) {
            gpsTrackingMonitorScheduler.shutdownNow();
            gpsTrackingMonitorScheduler = null;
        }

        if (gpsTrackingScheduler != null) {
            gpsTrackingScheduler.shutdown();
        }
    }

    /**
     * The monitor file goes under external storage in /nova/debug/, and its name is stamped with
     * the current date and time. If opening fails, the writer stays null and later writes will
     * throw a NullPointerException.
     */
    private void openGPSRegistreerMonitor() {
        FileUtils.makeDebugDir();

        shutdownMonitor = false;
        String debugDirPath = "/nova/debug/";
        String gpsregistreerMonitorFileName = "registreergps-" + DatumEnTijdUtils.getTodayDateTimeAsPhotoTagString() + ".txt";
        gpsregistreerMonitorFileName = Environment.getExternalStorageDirectory().toString() + debugDirPath + gpsregistreerMonitorFileName;

        if (gpsRegistreerMonitorWriter != null) {
            closeGPSRegistreerMonitor();
        }
        try {
            gpsRegistreerMonitorWriter = new BufferedWriter(new FileWriter(gpsregistreerMonitorFileName));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each line is flushed straight away so the file stays readable while tracking runs.
     */
    private void writeGPSRegistreerMonitor(String pGPSRegistreerMonitorLine) {
        try {
            gpsRegistreerMonitorWriter.write(pGPSRegistreerMonitorLine);
            gpsRegistreerMonitorWriter.newLine();
            gpsRegistreerMonitorWriter.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void closeGPSRegistreerMonitor() {
        try {
            gpsRegistreerMonitorWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("CodeBlock2Expr")
    private void startGpsTrackingScheduler() {

        openGPSRegistreerMonitor();

        // One background thread, so registreerGPSTrack calls never overlap. With fixed delay, the
        // interval counts from the end of each run.
        gpsTrackingScheduler = Executors.newSingleThreadScheduledExecutor();
        gpsTrackingScheduler.scheduleWithFixedDelay(
                () -> {
                    // Laat de tracker in een eigen loop registreren.
                    ((MyLocationListener) locationListener).registreerGPSTrack();
                },
                1, // 1 seconde initiele vertraging.
                GPSPrefs.getGpsTrackingInterval(this.getMyActivity()),
                TimeUnit.SECONDS
        );

        // Alleen voor ontwikkelaars: bewaak de heartbeat van de tracker.
        if (FileUtils.isDeveloper(this.getMyActivity())) {

            gpsTrackingMonitorScheduler = Executors.newSingleThreadScheduledExecutor();
            gpsTrackingMonitorScheduler.scheduleWithFixedDelay(
                    () -> {
                        valideerRegistratieGPSTrack();
                    },
                    10, // 10 seconden nadat tracker gestart is.
                    60,
                    TimeUnit.SECONDS
            );
        }

    }


    /**
     * Restarts both trackers when the last heartbeat is more than 60 seconds old. This matches the
     * 60 second monitor period, so one missed beat is enough to trigger a restart. It depends on
     * gpsTrackingMonitorLastBeat being non-null, which means the tracker must have beaten at least
     * once before the first check, 10 seconds after start.
     */
    private void valideerRegistratieGPSTrack() {
        // Whole seconds since the last heartbeat. For example, a beat 61500 ms ago gives 61, which
        // leads to a restart. A beat 60999 ms ago gives 60, which still counts as ok.
        long deltaSeconds = (new DateTime().getMillis() - gpsTrackingMonitorLastBeat.getMillis()) / 1000;
        if (deltaSeconds > 60) {
            Log.d("registreerGPSTrack", "heartbeat problem");
            restartGpsTrackingSchedulers();
        } else {
            Log.d("registreerGPSTrack", "heartbeat ok");
        }
    }


    private MainActivity getMainActivity() {
        return (MainActivity) this.getActivity();
    }

    /**
     * Position 0 always means "unknown", whichever list is active. Habitat list preference 0
     * selects the short list and anything else the extended list. Both arrays must have entries at
     * the same positions as the spinner.
     */
    private String getHabitatIdentity(int pos) {
        if (pos == 0) return "unknown";

        String longHabitat = "";
        if (waarnemingPrefs.getHabitatlijstPref() == 0) { // short
            longHabitat = habitatShortArray[pos];
        } else {
            longHabitat = habitatExtendedArray[pos];
        }

        // For mushrooms the identity is the first two characters joined by "_", so "AB..." gives
        // "A_B". This needs at least two characters. Other groups take up to three characters, so
        // "ABCD" gives "ABC".
        if (formulier.getSoortgroep().equals(SoortgroepEnum.PADDENSTOELEN.getSoortgroepid())) { // Eerste twee tekens gescheiden door een underscore.
            return longHabitat.charAt(0) + "_" + longHabitat.charAt(1);
        } else { // De eerste drie tekens.
            return StringUtils.substring(longHabitat, 0, 3);
        }
    }

    private String getHabitatOmschrijving(int pos) {
        String longHabitat = "";
        if (waarnemingPrefs.getHabitatlijstPref() == 0) { // short
            longHabitat = habitatShortArray[pos];
        } else {
            longHabitat = habitatExtendedArray[pos];
        }
        return longHabitat;
    }

    private void setGpslocatienauwkeurigheidTextView(GPSNauwkeurigheidEnum pGPSAutoNauwkeurigheidEnum, String pGPSAccuracyLabel) {
        // Zet het LocatieNauwkeurigheid textveld
        if (pGPSAccuracyLabel == null) {
            pGPSAccuracyLabel = "??";
        }
        // In edit mode with lock status "1", the stored accuracy of the observation is shown.
        // gpslock is used when it is non-zero, otherwise nauwkeurigheid. For the thousand-metre
        // class the value is divided by 1000 using integer division, so 1500 shows as 1km.
        if(waarnemingPrefs.isWijzigenWaarnemingModusPref()) {
            if(getGpslockstatusPref().equals("1")) {
                // Toon de originele nauwkeurigheid van de waarneming.
                if(huidigewaarneming.getGpslock()!=0)  {
                    if(pGPSAutoNauwkeurigheidEnum==GPSNauwkeurigheidEnum.DUIZENDMETER)  // Toon in km.
                        getLocatieViewControler().getGpslocatienauwkeurigheidTextView().setText(" (\u00B1" + huidigewaarneming.getGpslock() / 1000 + "km)");
                    else
                        getLocatieViewControler().getGpslocatienauwkeurigheidTextView().setText(" (\u00B1" + huidigewaarneming.getGpslock() + "m)");
                } else
                    getLocatieViewControler().getGpslocatienauwkeurigheidTextView().setText(" (\u00B1" + huidigewaarneming.getNauwkeurigheid() + "m)");
            } else {
                getLocatieViewControler().getGpslocatienauwkeurigheidTextView().setText(" (\u00B1" + pGPSAccuracyLabel + "m)");
            }
        }
        else {
            if(pGPSAutoNauwkeurigheidEnum == GPSNauwkeurigheidEnum.AUTOMATISCH) {
                getLocatieViewControler().getGpslocatienauwkeurigheidTextView().setText(" (\u00B1" + String.valueOf(locationUtil.getLocRD().getAccuracy()) + "m)");
            } else if(pGPSAutoNauwkeurigheidEnum == GPSNauwkeurigheidEnum.DUIZENDMETER) // Toon in km.
                getLocatieViewControler().getGpslocatienauwkeurigheidTextView().setText(" (\u00B1" + StringUtils.strip(pGPSAutoNauwkeurigheidEnum.getOmschrijvingKort(), "000") + "km)");
            else
                getLocatieViewControler().getGpslocatienauwkeurigheidTextView().setText(" (\u00B1" + pGPSAutoNauwkeurigheidEnum.getOmschrijvingKort() + "m)");
        }
    }

    private void setGpslocatienauwkeurigheidTextViewVisibility(int pVisibility) {
        getLocatieViewControler().getGpslocatienauwkeurigheidTextView().setVisibility(pVisibility);
    }

    private void setGPSLocatieViewColor(int pColor) {
        getLocatieViewControler().getGpslocatieTextView().setTextColor(pColor);
    }

    private void setGpsLocatieNauwkeurigheidTextViewColor(int pColor) {
        getLocatieViewControler().getGpslocatienauwkeurigheidTextView().setTextColor(pColor);
    }

    private void setGPSLocatieViewsColor(int pColor) {
        setGPSLocatieViewColor(pColor);
        setGpsLocatieNauwkeurigheidTextViewColor(pColor);
    }

    /**
     * Stopt de GPS-tracking van de LocationListener.
     */
    public void runMyLocationListenerShutdownGPSTracking() {
        ((MyLocationListener) locationListener).stopGPSTracking();
    }

    private void startGPSConnectTimer() {
    }

    private void stopGPSConnectTimer() {
    }


    public boolean isOnRestorePause() {
        return false;
    }

    private class GpsnauwkeurigheidSpinnerOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            // bij een kaartpositie is een automatische nauwkeurigheid niet mogelijk: zet de vergrendelde
            // nauwkeurigheid terug
            if ((getLocatieViewControler().getGpspositieType() == GpsPositieTypeEnum.KAART) && (GPSNauwkeurigheidEnum.findGPSNauwkeurigheidEnumByIndex(position) == GPSNauwkeurigheidEnum.AUTOMATISCH)) {
                // Picking automatic accuracy with a map position is undone by reselecting the
                // locked value. The setSelection call fires this listener again with the locked
                // index, which then returns at the equality check below.
                gpsnauwkeurigheidSpinner.setSelection(gpsvergrendeldenauwkeurigheid.getIndex());
                return;
            }

            final GPSNauwkeurigheidEnum geklikteGpsnauwkeurigheidEnum = GPSNauwkeurigheidEnum.findGPSNauwkeurigheidEnumByIndex(position);
            if (geklikteGpsnauwkeurigheidEnum == gpsvergrendeldenauwkeurigheid) {
                return;  // niets doen als dezelfde nauwkeurigheid opnieuw wordt gekozen
            }

            if (getLocatieViewControler().getGpspositieType() == GpsPositieTypeEnum.KAART) {
                gpsvergrendeldenauwkeurigheid = geklikteGpsnauwkeurigheidEnum;
                // getOmschrijvingKort() must be a plain integer string for every selectable value
                // except AUTOMATISCH, or parseInt throws NumberFormatException. AUTOMATISCH cannot
                // reach this point for a map position, because it is rejected above.
                huidigewaarneming.setGpslock(Integer.parseInt(geklikteGpsnauwkeurigheidEnum.getOmschrijvingKort()));

                gpsNauwkeurigheidLock = true;
                setGpslocatienauwkeurigheidTextView(geklikteGpsnauwkeurigheidEnum, null);
                setWijzigingsActieUitgevoerd(true);
                // For a map position the current error status is passed with false, unlike the GPS
                // branches, which pass true.
                updateAllTheLocationFields(getGpsErrorStatus(), false);  // opslaanbutton updaten

            } else {  // als we GEEN kaartindicatie voor de locatie gebruiken

                if (geklikteGpsnauwkeurigheidEnum == GPSNauwkeurigheidEnum.AUTOMATISCH) {  // dan kun je hem ten alle tijde ontgrendelen (terwijl je wijzigt)

                    gpsvergrendeldenauwkeurigheid = geklikteGpsnauwkeurigheidEnum;
                    // A gpslock of 0 stores "no fixed accuracy" on the observation.
                    huidigewaarneming.setGpslock(0);

                    gpsNauwkeurigheidLock = false;
                    setGpslocatienauwkeurigheidTextView(GPSNauwkeurigheidEnum.AUTOMATISCH, null);
                    setWijzigingsActieUitgevoerd(true);
                    updateAllTheLocationFields(gpsErrorStatus, true);  // opslaanbutton updaten
                    return;
                }

                // toevoegen nieuwe waarneming
                if (!waarnemingPrefs.isWijzigenWaarnemingModusPref()) {

                    // van een vaste naar een andere vaste nauwkeurigheid: direct wisselen zonder waarschuwing
                    if (gpsvergrendeldenauwkeurigheid != GPSNauwkeurigheidEnum.AUTOMATISCH) {
                        gpsvergrendeldenauwkeurigheid = geklikteGpsnauwkeurigheidEnum;
                        gpsNauwkeurigheidLock = true;
                        setGpslocatienauwkeurigheidTextView(gpsvergrendeldenauwkeurigheid, null);
                        if (gpsErrorStatus == GPSErrorStatusEnum.GPSONNAUWKEURIG) {
                            // A fixed accuracy clears the "inaccurate" error, because the fix is
                            // no longer judged against automatic accuracy.
                            updateGPSErrorButton(GPSErrorStatusEnum.GEEN);
                        }

                        updateAllTheLocationFields(gpsErrorStatus, true);  // opslaanbutton updaten
                        setWijzigingsActieUitgevoerd(true);
                        return;
                    }


                    // van automatische naar vaste nauwkeurigheid: eerst om bevestiging vragen
                    final GPSNauwkeurigheidEnum vorigeGpsnauwkeurigheidEnum = gpsvergrendeldenauwkeurigheid;
                    String gpsokdialogmessage = null;
                    Drawable icon = ContextCompat.getDrawable(getMyActivity(), R.drawable.ic_warning_black_24dp);
                    // setColorFilter tints the shared drawable instance. Other users of the same
                    // drawable may also appear red.
                    icon.setColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP);

                    // The accuracy shown comes from locationUtil.getLocRD(), while the null check
                    // only guards lastLocUsed. Both must be set together for this branch to be
                    // reached without a null value.
                    if (lastLocUsed != null) {
                        gpsokdialogmessage = String.format(getResources().getString(R.string.msg_nauwkeurigheid_wijzigen_message), geklikteGpsnauwkeurigheidEnum.getOmscrhijvingLang(), String.valueOf(locationUtil.getLocRD().getAccuracy()));
                    } else {
                        gpsokdialogmessage = String.format(getResources().getString(R.string.msg_nauwkeurigheid_wijzigen_message), geklikteGpsnauwkeurigheidEnum.getOmscrhijvingLang(), " nog niet te bepalen");
                    }

                    new AlertDialog.Builder(getMyActivity()).setTitle(R.string.msg_nauwkeurigheid_wijzigen_title).setMessage(gpsokdialogmessage).setPositiveButton(R.string.btn_ja, (dialogInterface, whichButton) -> {

                        // Unlike the edit branch, confirming here does not write a gpslock value
                        // to the observation. Only the fragment fields and the label change.
                        gpsvergrendeldenauwkeurigheid = geklikteGpsnauwkeurigheidEnum;
                        gpsNauwkeurigheidLock = true;
                        setGpslocatienauwkeurigheidTextView(gpsvergrendeldenauwkeurigheid, null);
                        if (gpsErrorStatus == GPSErrorStatusEnum.GPSONNAUWKEURIG) {
                            updateGPSErrorButton(GPSErrorStatusEnum.GEEN);
                        }
                        setWijzigingsActieUitgevoerd(true);
                        updateAllTheLocationFields(gpsErrorStatus, true);  // opslaanbutton updaten

                    }).setNegativeButton(R.string.btn_nee, (dialog, which) -> {
                        // Restoring the previous selection fires onItemSelected again with the
                        // locked value, which returns without any effect.
                        gpsnauwkeurigheidSpinner.setSelection(vorigeGpsnauwkeurigheidEnum.getIndex());  // vorige nauwkeurigheid terugzetten
                    }).setIcon(icon).show();


                } else {  // wijzigsituatie: zonder dialoog de nieuwe nauwkeurigheid vastzetten
                    gpsvergrendeldenauwkeurigheid = geklikteGpsnauwkeurigheidEnum;
                    huidigewaarneming.setGpslock(Integer.parseInt(geklikteGpsnauwkeurigheidEnum.getOmschrijvingKort()));
                    gpsNauwkeurigheidLock = true;
                    setGpslocatienauwkeurigheidTextView(gpsvergrendeldenauwkeurigheid, null);
                    setWijzigingsActieUitgevoerd(true);
                    updateAllTheLocationFields(gpsErrorStatus, true);  // opslaanbutton updaten
                    return;
                }
            }
        }


        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }


    /**
     * Vergrendelt of ontgrendelt de locatie bij lang indrukken
     */
    private class GpslockOnLongClickListener implements View.OnLongClickListener {

        private void handleUnlockNoGPSErrors() {
            setGpslockstatusPref("0");
            // The in-memory value is set first and then persisted under "LocatiePrefs". Both must
            // change together so the long-press toggle reads a consistent state.
            PreferencesUtil.setStringPrefValue("LocatiePrefs", getMyActivity(), "gpslockstatusPref", getGpslockstatusPref());
            gpsPositieKaartImageView.setImageResource(R.drawable.ic_icons8_location_24);
            getLocatieViewControler().setGpspositieType(GpsPositieTypeEnum.GPS);

            // Unlocking without errors resets the error status to GEEN. The resulting status is
            // then used to refresh the fields and the save button.
            GPSErrorStatusEnum gpsese = updateGpsErrorStatus(GPSErrorStatusEnum.GEEN);
            updateAllTheLocationFields(gpsese, true);  // opslaanbutton updaten

            resetGpsPositionMarkerInfoHolderStatusToGPS();
            // After unlocking, the accuracy spinner is reset, which discards any fixed accuracy
            // chosen while locked.
            resetNauwkeurigheidsSpinner();
            Toaster.showColoredToast(getMyActivity(), 1, 1, getMyActivity().getResources().getString(R.string.msg_locatie_ontgrendeld), 0, R.drawable.background_info);
        }

        private void handleLockNoGPSErrors() {

            setGpslockstatusPref("1");
            PreferencesUtil.setStringPrefValue("LocatiePrefs", getMyActivity(), "gpslockstatusPref", getGpslockstatusPref());
            gpsPositieKaartImageView.setImageResource(R.drawable.ic_action_lock_gps_position_active_light_theme);
            GPSErrorStatusEnum gpsese = updateGpsErrorStatus(GPSErrorStatusEnum.GEEN);

            updateAllTheLocationFields(gpsese, true);  // opslaanbutton updaten
            getLocatieViewControler().getGpslocatieLockIcon().setVisibility(View.VISIBLE);

            if (waarnemingPrefs.isWijzigenWaarnemingModusPref()) {

                // In edit mode the lock is re-applied to the existing observation instead of
                // showing the "locked" toast.
                redoLocationLockInWijzigenModus();
            } else {
                adjustSavebuttonColorGpslockstatus();
                Toaster.showColoredToast(getMyActivity(), 1, 1, getMyActivity().getResources().getString(R.string.msg_locatie_vergrendeld), 0, R.drawable.background_info);
            }
        }

        private void handleUnlockWithGPSErrors() {
            setGpslockstatusPref("0");
            PreferencesUtil.setStringPrefValue("LocatiePrefs", getMyActivity(), "gpslockstatusPref", getGpslockstatusPref());
            gpsPositieKaartImageView.setImageResource(R.drawable.ic_icons8_location_24);

            // in wijzigmodus het positietype terugzetten naar GPS
            if (waarnemingPrefs.isWijzigenWaarnemingModusPref()) {
                getLocatieViewControler().setGpspositieType(GpsPositieTypeEnum.GPS);
            }

            setGPSLocatieViewsColor(Color.RED);
            // The label is rebuilt from the last GPS fix, which may be null if no fix has arrived
            // yet.
            setGpslocatieLabel(lastLocUsed, "");
            resetGpsPositionMarkerInfoHolderStatusToGPS();
            resetNauwkeurigheidsSpinner();
            Toaster.showColoredToast(getMyActivity(), 1, 1, getMyActivity().getResources().getString(R.string.msg_locatie_ontgrendeld), 0, R.drawable.background_info);
            // With GPS off there is no fix to validate, so the save status is left as it is.
            if (gpsErrorStatus != GPSErrorStatusEnum.GPSUIT) {
                checkLocStatusAndSetOpslaanStatus(lastLocUsed);
            }
            // The spinner is re-enabled, so accuracy can be chosen again once the location is
            // unlocked.
            gpsnauwkeurigheidSpinner.setEnabled(true);
        }

        private void handleLockWithGPSErrors() {
            // In edit mode a lock is allowed despite GPS errors; for a new observation it is
            // refused with a reason matching the error status.
            if (waarnemingPrefs.isWijzigenWaarnemingModusPref()) {

                setGpslockstatusPref("1");
                PreferencesUtil.setStringPrefValue("LocatiePrefs", getMyActivity(), "gpslockstatusPref", getGpslockstatusPref());

                redoLocationLockInWijzigenModus();

            } else {  // als immers NIET waarneming wijzigen gebruiker probeert een locatie vast te zetten

                if (gpsErrorStatus == GPSErrorStatusEnum.GPSUIT) {
                    Toaster.showColoredToast(getMyActivity(), 1, 16, getMyActivity().getResources().getString(R.string.msg_locatie_vastzetten_niet_mogelijk_gps_uit), 0, R.drawable.background_error);
                } else if (gpsErrorStatus == GPSErrorStatusEnum.BUITENKMHOK) {

                    if (getLocatieViewControler().getGpspositieType() == GpsPositieTypeEnum.GPS) {
                        Toaster.showColoredToast(getMyActivity(), 1, 16, getMyActivity().getResources().getString(R.string.msg_locatie_vastzetten_niet_mogelijk_buitenkmhok_gpspositie), 0, R.drawable.background_error);
                    } else {
                        Toaster.showColoredToast(getMyActivity(), 1, 16, getMyActivity().getResources().getString(R.string.msg_locatie_vastzetten_niet_mogelijk_buitenkmhok_kaartpositie), 0, R.drawable.background_error);
                    }

                } else if (gpsErrorStatus == GPSErrorStatusEnum.GPSONNAUWKEURIG) {
                    Toaster.showColoredToast(getMyActivity(), 1, 16, getMyActivity().getResources().getString(R.string.msg_locatie_vastzetten_niet_mogelijk_onnauwkeurig), 0, R.drawable.background_error);
                } else {
                    // Any other error status, including unknown ones, is reported as a poor fix.
                    Toaster.showColoredToast(getMyActivity(), 1, 16, getMyActivity().getResources().getString(R.string.msg_locatie_vastzetten_niet_mogelijk_slechte_fix), 0, R.drawable.background_error);
                }
            }

            // locatielabel bijwerken
            setGpslocatieLabel(lastLocUsed, "");
        }

        @Override
        public boolean onLongClick(View v) {

            // The lock state is kept as the string "0" (unlocked) or "1" (locked).
            // getGpslockstatusPref() must not be null here, because equals is called on it
            // directly.
            boolean pressedItemIsOntgrendelen = getGpslockstatusPref().equals("0");

            // als nog op zoek naar locatie, schakel de lock NIET in
            if (pressedItemIsOntgrendelen
                    && StringUtils.contains(getLocatieViewControler().getGpslocatieTextView().getText().toString(), "bezig met zoeken"))
            {
                Toaster.showColoredToast(getMyActivity(), 1, 16, getMyActivity().getResources().getString(R.string.msg_locatie_vastzetten_niet_mogelijk_slechte_fix), 0, R.drawable.background_error);
                return true;
            }

            // Unlocking hands the position back to the satellite GPS, so with the GPS provider off
            // it is refused. This applies only when the position type is GPS; a map position can
            // still be unlocked.
            if (StringUtils.equals(getGpslockstatusPref(), "1") && !lmGps.isProviderEnabled(LocationManager.GPS_PROVIDER) && getLocatieViewControler().getGpspositieType() == GpsPositieTypeEnum.GPS) {
                // 1) als de GPS-locatie is uitgeschakeld
                Toaster.showColoredToast(getMyActivity(), 1, 16, getMyActivity().getResources().getString(R.string.msg_je_satelliet_gps_uit_kan_niet_ontgrendelen), 0, R.drawable.background_error);
                return true;
            } else {

                // The save button is disabled before each branch. The handlers below re-enable it
                // through updateAllTheLocationFields or checkLocStatusAndSetOpslaanStatus when the
                // state allows.
                enableOpslaanButton(false);
                // A null errorTitle counts as an error state, so the "with GPS errors" branches
                // are taken.
                if ((errorTitle != null) && errorTitle.equals(GPSErrorStatusEnum.GEEN.getTitel())) {
                    if (StringUtils.equals(getGpslockstatusPref(), "1")) {
                        handleUnlockNoGPSErrors();
                    } else {
                        handleLockNoGPSErrors();
                    }
                    // Returning true consumes the long press, so no click or context menu follows
                    // it.
                    return true; // event consumed. don't listen to other listeners
                } else {   // als er GPS-fouten zijn
                    if (getGpslockstatusPref().equals("1")) {
                        handleUnlockWithGPSErrors();
                        return true;  // event consumed. don't listen to other listeners
                    } else {
                        // een nog niet-vergrendelde locatie vergrendelen terwijl er GPS-fouten zijn
                        handleLockWithGPSErrors();
                        return true;  // event consumed. don't listen to other listeners
                    }
                }
            }
        }
    }

    // Classes
    private class InfoSoortOnClickListener implements View.OnClickListener {

        public void onClick(View v) {

            // Species information is an online page, so nothing happens without internet access.
            if (!NetworkUtil.heeftInternetToegang(getMyActivity())) return;

                if ((huidigewaarneming != null)
                        && StringUtils.isNotEmpty(huidigewaarneming.getNlnaam())) {

                        Intent intent = new Intent(getMyActivity(), WebActivity.class);
                        String url;

                        // samenstellen en aparte behandeling paddenstoelen en weekdieren

                        if (StringUtils.equals(huidigewaarneming.getSoortgroep(),
                                SoortgroepEnum.PADDENSTOELEN.getSoortgroepid())) {
                            // Paddenstoelen numbers are padded to four digits and the first digit
                            // is dropped. Example: slnummer 42 gives "0042", then "042". A number
                            // of 10000 or more stays longer than four digits, so the cut then
                            // drops a real digit.
                            url = "https://www.verspreidingsatlas.nl/mobiel/soortbeschrijving.aspx?soortnummer=" +
                                    String.format("%04d", huidigewaarneming.getSlnummer()).substring(1);
                        } else if (StringUtils.equals(huidigewaarneming.getSoortgroep(),
                                SoortgroepEnum.WEEKDIEREN.getSoortgroepid())) {
                            url = "https://www.verspreidingsatlas.nl/mobiel/soortbeschrijving.aspx?soortnummer=S" +
                                    String.format("%04d", huidigewaarneming.getSlnummer()).substring(2);
                        } else {
                            // Other groups use the number padded to four digits unchanged.
                            // Example: 7 gives "0007".
                            url = "https://www.verspreidingsatlas.nl/mobiel/soortbeschrijving.aspx?soortnummer=" + String.format("%04d", huidigewaarneming.getSlnummer());
                        }

                        intent.putExtra("url", url);
                        // A preference value of "0" shows the Dutch name as title. Any other value
                        // shows the formatted scientific name.
                        if (StringUtils.equals(streeplijstPrimaireSoortnaamPref,"0")) {
                            intent.putExtra("title", huidigewaarneming.getNlnaam());
                        } else {
                            intent.putExtra("title", MyStringUtils.getformattedSpeciesname(huidigewaarneming.getWtnaam()));
                        }
                        startActivityForResult(intent, AppConstants.REQUESTCODE_VERSPREIDINGSATLAS);


                    }
        }
    }

    private class GpslockOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // The map is started 100 ms later, after the current click has been handled.
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent startMapActivity = null;
                    // From API 23 location access is a runtime permission. Without it permission
                    // is requested with ACCESS_FINE_LOCATION_REQUEST and the map is not opened in this pass.
                    if (Build.VERSION.SDK_INT >= 23) {
                        if (!AndroidPermissionUtil.canAccessLocation(getMainActivity())) {
                            requestPermissions(AndroidPermissionUtil.LOCATION_PERMS, AndroidPermissionUtil.ACCESS_FINE_LOCATION_REQUEST);
                        } else {
                            startMapActivity = getMapIntentWithBundle();
                            startActivityForResult(startMapActivity, AppConstants.REQUESTCODE_KAART);
                        }
                    } else {
                        startMapActivity = getMapIntentWithBundle();
                        startActivityForResult(startMapActivity, AppConstants.REQUESTCODE_KAART);
                    }
                }
            }, 100);
        }

        /**
         * Chooses the centre and accuracy passed to the map. Where no GPS position is available,
         * it passes 0.0 for latitude, longitude and accuracy.
         */
        private Intent getMapIntentWithBundle() {

            Bundle bundle;

            // request for a new waarneming
            if (!waarnemingPrefs.isWijzigenWaarnemingModusPref()) {

                // For a new waarneming with GPS shown, the last used fix is passed, but only when
                // GPS is not switched off and a fix exists.
                if (getLocatieViewControler().getGpspositieType() == GpsPositieTypeEnum.GPS) { // GPS position is visible

                    if ((gpsErrorStatus != GPSErrorStatusEnum.GPSUIT) && (getLastLocUsed() != null)) {

                        // determine current latlon of gps
                        bundle = (getLastLocUsed() != null) ? MapUtil.buildMapBundle(getMainActivity(), getGpsPositionMarkerInfoHolder(), getHuidigeFormulier(), getHuidigewaarneming(), lastLocUsed.getLatitude(), lastLocUsed.getLongitude(), lastLocUsed.getAccuracy(), getGpslockstatusPref(), StartCallEnvEnum.ENV_NIEUWEWAARNEMING) : MapUtil.buildMapBundle(getMainActivity(), getGpsPositionMarkerInfoHolder(), getHuidigeFormulier(), getHuidigewaarneming(), 0.0, 0.0, 0.0, getGpslockstatusPref(), StartCallEnvEnum.ENV_NIEUWEWAARNEMING);

                    } else {
                        bundle = MapUtil.buildMapBundle(getMainActivity(), getGpsPositionMarkerInfoHolder(), getHuidigeFormulier(), getHuidigewaarneming(), 0.0, 0.0, 0.0, getGpslockstatusPref(), StartCallEnvEnum.ENV_NIEUWEWAARNEMING);
                    }
                } else {
                    // When the map position is shown, lastKaartGpsLoc gives the coordinates but
                    // the accuracy still comes from lastLocUsed. Both must be set here.
                    bundle = MapUtil.buildMapBundle(getMainActivity(), getGpsPositionMarkerInfoHolder(), getHuidigeFormulier(), getHuidigewaarneming(), lastKaartGpsLoc.getLatitude(), lastKaartGpsLoc.getLongitude(), lastLocUsed.getAccuracy(), getGpslockstatusPref(), StartCallEnvEnum.ENV_NIEUWEWAARNEMING);
                }
            } else {
                // request from wijzigenwaarnemingfragment

                if (getLocatieViewControler().getGpspositieType() == GpsPositieTypeEnum.KAART) {
                    bundle = MapUtil.buildMapBundle(getMainActivity(), getGpsPositionMarkerInfoHolder(), getHuidigeFormulier(), getHuidigewaarneming(), lastKaartGpsLoc.getLatitude(), lastKaartGpsLoc.getLongitude(), lastLocUsed.getAccuracy(), getGpslockstatusPref(), StartCallEnvEnum.ENV_WIJIZIGWAARNEMING);

                } else {

                    // When editing with unlocked GPS the live fix is used. When GPS is locked, the
                    // stored coordinates and accuracy of the waarneming are used.
                    if (isGpsUnlocked()) {
                        bundle = (getLastLocUsed() != null) ? MapUtil.buildMapBundle(getMainActivity(), getGpsPositionMarkerInfoHolder(), getHuidigeFormulier(), getHuidigewaarneming(), lastLocUsed.getLatitude(), lastLocUsed.getLongitude(), lastLocUsed.getAccuracy(), getGpslockstatusPref(), StartCallEnvEnum.ENV_WIJIZIGWAARNEMING) : MapUtil.buildMapBundle(getMainActivity(), getGpsPositionMarkerInfoHolder(), getHuidigeFormulier(), getHuidigewaarneming(), 0.0, 0.0, 0.0, getGpslockstatusPref(), StartCallEnvEnum.ENV_WIJIZIGWAARNEMING);

                    } else {
                        bundle = MapUtil.buildMapBundle(getMainActivity(), getGpsPositionMarkerInfoHolder(), getHuidigeFormulier(), getHuidigewaarneming(),
                                huidigewaarneming.getLatitude(),
                                huidigewaarneming.getLongitude(),
                                huidigewaarneming.getNauwkeurigheid(), getGpslockstatusPref(),
                                StartCallEnvEnum.ENV_WIJIZIGWAARNEMING);

                    }
                }
            }

            return MapUtil.getMapIntent(getMainActivity(), bundle);
        }


    }

    private class InvoerOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            int id = v.getId();
            if (id == R.id.errorButton) {
                toonAlertErrorDialogInvoer();
            } else if (id == R.id.opslaanButton) {

                    // The first save click after oneClickWasSavedActionDone was set only clears
                    // the flag and saves nothing.
                    if (oneClickWasSavedActionDone) {
                        // button already pushed
                        oneClickWasSavedActionDone = false;
                    } else if (autoComplete.getText().toString().isEmpty()) {

                        if (opslaanButton.getColor() == view.getResources().getColor(R.color.orange)){
                            Toaster.showColoredToast(getMyActivity(),
                                    Toast.LENGTH_LONG,
                                    Toast.LENGTH_LONG,
                                    getMyActivity().getResources().getString(R.string.msg_opslaanbutton_nog_geen_soort_gekozen_bij_fotos),
                                    0,
                                    R.drawable.background_info);
                        } else {
                            enableOpslaanButton(false);
                        }

                    } else {

                        String abundantie = abundantieEditText.getText().toString();

                        // An empty abundance is saved as 1, and the field is updated so the form
                        // shows what was stored.
                        if (StringUtils.isEmpty(abundantie)) {
                            abundantie = "1";
                            abundantieEditText.setText(abundantie);
                        }

                        boolean saveWaarnSuccess = false;
                        // een bestaande waarneming moet wel gewijzigd worden
                        if (waarnemingPrefs.isWijzigenWaarnemingModusPref()) { // opslaan modus naar aanleiding wijzigen waarneming
                            saveWaarnSuccess = updateWaarneming();

                            if (saveWaarnSuccess) {
                                giveNotificationSignal(true);
                                // After a successful edit the fragment returns to a fresh
                                // waarneming, and its image list is emptied so photos do not carry
                                // over.
                                huidigewaarneming = getNieuweWaarneming(); // de huidige waarneming terugzetten naar een nieuwe waarneming

                                currentWaarnemingImagesList.clear();

                                if (waarnemingPrefs.isKopierenWaarnemingModusPref()) {
                                    Snackbar.make(
                                            view,
                                            R.string.msg_wijziging_kopie_opgeslagen,
                                            Snackbar.LENGTH_SHORT).setAction("Action", null).show();
                                } else {
                                    Snackbar.make(
                                            view,
                                            R.string.msg_wijziging_opgeslagen,
                                            Snackbar.LENGTH_SHORT).setAction("Action", null).show();
                                }

                                // The GPS accuracy setting used for new entries is restored after
                                // an edit, but only when one was stored.
                                if (getGpspvergrendeldenauwkeurigheidNieuweWaarneming() != null) {
                                    setGpsvergrendeldenauwkeurigheid(getGpspvergrendeldenauwkeurigheidNieuweWaarneming());
                                }
                                reset();
                                switchToPageViewPager(2); // switch back to waarnemingenlijst
                            } else {
                                giveNotificationSignal(false);
                            }
                        } else {
                            // opslaan modus naar aanleiding nieuwe waarneming
                            saveWaarnSuccess = opslaanWaarneming();

                            if (saveWaarnSuccess) {
                                giveNotificationSignal(true);

                                // In start mode 2 the track log begins with the first saved
                                // waarneming. The flag makes the notice appear only once.
                                if ((formulierPrefs.getStartmodusGPSTrack() == 2) && !mayDoValidTracklogEntries) {
                                    // informeer over de start van de track
                                    mayDoValidTracklogEntries = true;
                                    getMyActivity().runOnUiThread(() -> {
                                        Toaster.showColoredToast(
                                                getMyActivity(),
                                                Toast.LENGTH_LONG,
                                                Toast.LENGTH_LONG,
                                                getMyActivity().getResources().getString(R.string.msg_formulier_start_track_bij_waarneming),
                                                0,
                                                R.drawable.background_info);
                                    });
                                }

                                currentWaarnemingImagesList.clear();
                                if (streeplijstRecyclerViewFragment != null)
                                    streeplijstRecyclerViewFragment.laatstePositieBijWijzigen = 0; // reset signaalwaarde, in het geval van streeplijst

                                reset();
                            } else {
                                giveNotificationSignal(false);
                            }
                        }

                    }
            }

        }


    }

    private class DummyOnClickListener implements View.OnClickListener {

        public void onClick(View v) {

            // Clicks less than 3000 ms after the last accepted one are ignored, so a double tap
            // cannot open the map or the progress dialog twice.
            if (SystemClock.elapsedRealtime() - mLastGpslockOnClickListenerClickTime < 3000L) {
                Log.d("NOVA", "Dubbelklik van kaartbutton ondervangen.");
                return;
            }

            getMainActivity().runOnUiThread(() -> {
                gpsPositieKaartProgressDialog = new ProgressDialog(getMyActivity(), R.style.customProgressDialog);
                gpsPositieKaartProgressDialog.setCancelable(false);
                gpsPositieKaartProgressDialog.setMessage(getMyActivity().getResources().getString(R.string.msg_laden_kaart_title));
                gpsPositieKaartProgressDialog.show();
            });

            // The time is stored only for accepted clicks. Ignored clicks therefore do not extend
            // the 3000 ms window.
            mLastGpslockOnClickListenerClickTime = SystemClock.elapsedRealtime();
            gpslockOnClickListener.onClick(view);
        }

    }

    /**
     * Luisteraar voor locatiewijzigingen. Bepaalt of een GPS track wordt gestart, voortgezet, herstart of gestopt.
     * Een punt wordt alleen aan een track toegevoegd als de accuracy binnen lmLocationMinimalAccuracy valt, de
     * afstand tot het vorige punt minimaal minGPSTrackingDistance is en de snelheid onder maxGPSTrackingSpeed ligt.
     */
    private class MyLocationListener implements LocationListener {

        /**
         * Hergebruikte array voor de afstandsberekening.
         * A one-element array holds the distance in metres between the last used and the previous
         * location. The dialog reads it for the log line.
         */
        float[] dist = new float[1];

        /**
         * Aantal opeenvolgende metingen met een te hoge snelheid. Boven de 3 wordt de GPS tracking gestopt.
         */
        // Aantal achtereenvolgende snelheidsoverschrijdingen; wordt na een keuze in de dialoog op nul gezet
        int achtereenvolgendaantalsnelheidsoverschrijdingen = 0;

        @Override
        public void onLocationChanged(final Location loc) {

            if (loc == null) {
                return;
            }

            if (ISGPSDEBUG)
                Log.d("NOVA", "GPSPATH - GPSDEBUG:onLocationChanged ENTER");

            // With automatic accuracy a fix only replaces lastGpsLoc when LocationUtil judges it
            // better. With a locked accuracy every new fix is taken as is.
            boolean isBetterLocation =
                    (gpsvergrendeldenauwkeurigheid == GPSNauwkeurigheidEnum.AUTOMATISCH) ?
                            LocationUtil.isBetterLocation(loc, lastGpsLoc) : true;

            if (isBetterLocation) { // in manual accuracy case always use new location

                if (ISGPSDEBUG)
                    Log.d("NOVA", "GPSDEBUG:LOCATION CHANGED: Result isBetterLocation: using new");
                lastGpsLoc = loc;
            } else {
                if (ISGPSDEBUG)
                    Log.d("NOVA", "GPSDEBUG:LOCATION CHANGED: Result isBetterLocation: using old");
            }

			/* actually update values gui */
            locationUtil.setLocWSG84(lastGpsLoc);

            // lastLocUsed follows the position source shown on screen: the live GPS fix, or the
            // point last picked on the map.
            if (getLocatieViewControler().getGpspositieType() == GpsPositieTypeEnum.GPS) {
                lastLocUsed = lastGpsLoc;
            } else {
                lastLocUsed = lastKaartGpsLoc;
            }

            // The text fields, the save-button state and the error button all read the same
            // lastLocUsed, so they stay consistent with each other.
            setGPSCoordinatesOnTextFields(lastLocUsed);

            checkLocStatusAndSetOpslaanStatus(lastLocUsed);

            updateGPSErrorButton(gpsErrorStatus);

            if (ISGPSDEBUG)
                Log.d("NOVA", "GPSDEBUG:onLocationChanged EXIT");

        }

        /**
         * Clears every persisted track setting, then reloads the prefs so this object does not
         * keep stale values.
         */
        public void stopGPSTracking() {

            stopGpsTrackingSchedulers();
            formulierPrefs.persistFormulierlijstLock(false);
            formulierPrefs.persistRunningGPSTrack(false);
            formulierPrefs.persistStartmodusGPSTrack(0);
            formulierPrefs.persistEndmodusGPSTrack(3);
            formulierPrefs.persistLaatstActieveTrackId(FormulierConstants.FORMULIER_GEEN_ACTIEVE_GPSTRACK);
            formulierPrefs = formulierPrefs.reload(); // re-initialize the prefs object
            setMayDoValidTracklogEntries(0);

            // update formulierlijstfragment
            NovaPagerAdapter novaPagerAdapter = (NovaPagerAdapter) ((ViewPager) getActivity().findViewById(R.id.pager)).getAdapter();
            FormulierlijstFragment formulierlijstFragment = ((FormulierlijstFragment) novaPagerAdapter.getRegisteredFragment(0));
            // The form list is refreshed only when it is visible.
            if (formulierlijstFragment.isVisible())
                formulierlijstFragment.refreshFormulierenLijst();
        }

        /**
         * Registreer een GPS track
         */
        void registreerGPSTrack() {

            Log.d("NOVA:", "HERESTART");

            // Zonder eerste punt en met een te onnauwkeurige locatie kan er niet worden gestart
            if ((previousGpsLoc == null) && (lastLocUsed != null) &&
                    (lastLocUsed.getAccuracy() > lmLocationMinimalAccuracy)) {
                final String message = String.format(getResources().getString(R.string.msg_tracklog_startfout_oonnauwkeurig), lastLocUsed.getAccuracy());
                getMyActivity().runOnUiThread(() -> Toaster.showColoredToast(getMainActivity(),
                        Toast.LENGTH_LONG, 16, message, Toast.LENGTH_SHORT,
                        R.drawable.background_warning));

                // Is niet OK dus exit
                return;
            }

            /** Sluiten van de GPS monitor, indien nodig */
            if (shutdownMonitor) {
                closeGPSRegistreerMonitor();
            }

            writeGPSRegistreerMonitor("Registreer gpstrack: STRART");
            Log.d("NOVA", "Registreer gpstrack: STRART");
            gpsTrackingMonitorLastBeat = DateTime.now();


            /**
             * Alleen locaties die door GPS worden geleverd worden gebruikt
             */
            if ((lastLocUsed != null) && !org.apache.commons.lang3.StringUtils.equals(LocationManager.GPS_PROVIDER, lastLocUsed.getProvider())) {
                return;
            }

            /**
             * Er is al een vorige locatie: bepaal of het huidige punt wordt opgeslagen
             */
            if (previousGpsLoc != null && previousGpsLoc.getLatitude() != 0.0) {

                /** Tracklog variant binnen kmhok */
                if (formulierPrefs.getStartmodusGPSTrack() == 3) {
                    // In mode 3 the write permission is recomputed on every fix from the RD
                    // position held by locationUtil, not from lastLocUsed directly, so
                    // locationUtil must already hold the current fix.
                    final long rdxTrack = locationUtil.getLocRD().getLongitude();
                    final long rdyTrack = locationUtil.getLocRD().getLatitude();
                    mayDoValidTracklogEntries = isBinnenKmhok(rdxTrack, rdyTrack);
                    if (!mayDoValidTracklogEntries) {
                        getMyActivity().runOnUiThread(() -> isRdLocationValid(AppConstants.RD_CONTROLEER_BUITENKMHOKVOORTRACKLOG, rdxTrack, rdyTrack));
                    }

                    if (mayDoValidTracklogEntries) {

                        // Binnenkomst kmhok -> begin met opnemen
                        if (!isInKmhhok) {
                            // Entering the km-hok always creates a new track and a fresh
                            // bezoekdag. isInKmhhok makes sure this happens only once per entry
                            // and not on every fix inside.
                            gpsTrack = GPSTrackUtil.insertTrack(getMyActivity(), formulier,
                                    bezoekdag = initBezoekdag(),
                                    lastLocUsed);
                            // The result of persistEndmodusGPSTrack replaces formulierPrefs, so
                            // later reads of the end mode see the stored value.
                            formulierPrefs = formulierPrefs.persistEndmodusGPSTrack(1);
                            GPSTrackUtil.insertTracklogregel(getMyActivity(), gpsTrack, locationUtil,
                                    lastLocUsed, 0.0, 0.0);
                            previousGpsLoc = lastLocUsed;
                            achtereenvolgendaantalsnelheidsoverschrijdingen = 0;
                            isInKmhhok = true;
                        }

                    } else {

                        // Sluit track af indien in kmhok
                        if (isInKmhhok) {
                            // On leaving the km-hok, the exit point is stored only if it passes
                            // the same distance, accuracy and speed rules as a normal point. The
                            // track is marked as left either way.
                            Location.distanceBetween(previousGpsLoc.getLatitude(), previousGpsLoc.getLongitude(),
                                    lastLocUsed.getLatitude(), lastLocUsed.getLongitude(), dist);

                            if (dist[0] >= minGPSTrackingDistance &&
                                    lastLocUsed.getAccuracy() <= lmLocationMinimalAccuracy) {

                                // Snelheid in km/u op basis van hele seconden
                                long timediffinsec = (lastLocUsed.getTime() - previousGpsLoc.getTime()) / 1000L;
                                // Speed in km/h from whole seconds: 50 m over 20 s gives 50/20*3.6
                                // = 9 km/h. Fixes under one second apart give timediffinsec 0, so
                                // the float division yields Infinity (or NaN for 0 m), which never
                                // passes the speed check.
                                double kmhdissing = dist[0] / timediffinsec * 3.6;

                                if (kmhdissing < maxGPSTrackingSpeed) {
                                    GPSTrackUtil.insertTracklogregel(getMyActivity(), gpsTrack, locationUtil,
                                            lastLocUsed, dist[0], kmhdissing);
                                    achtereenvolgendaantalsnelheidsoverschrijdingen = 0;
                                }
                            }

                            // Meldt exit uit kmhok
                            isInKmhhok = false;
                        }

                    }

                    /** Tracklog variant 2 */
                } else if (formulierPrefs.getStartmodusGPSTrack() == 2 && mayDoValidTracklogEntries) {

                    // Indien er nog geen track loopt, dan start track
                    if (formulierPrefs.getEndmodusGPSTrack() == 0) {
                        gpsTrack = GPSTrackUtil.insertTrack(getMyActivity(), formulier,
                                bezoekdag = initBezoekdag(),
                                lastLocUsed);
                        GPSTrackUtil.persistLaatstActieveTrack(getMyActivity(), gpsTrack);
                        // The returned prefs replace formulierPrefs and are reloaded, so the next
                        // fix sees end mode 1 and inserts no second track.
                        formulierPrefs = formulierPrefs.persistEndmodusGPSTrack(1);
                        formulierPrefs = formulierPrefs.reload();
                    }

                    // In mode 2 every fix that gets here is written with distance and speed 0.
                    // When the distance and speed checks below also pass, the same fix is written
                    // a second time with real values.
                    GPSTrackUtil.insertTracklogregel(getMyActivity(), gpsTrack, locationUtil,
                            lastLocUsed, 0.0, 0.0);
                    achtereenvolgendaantalsnelheidsoverschrijdingen = 0;

                }

                Log.d("NOVA", "Registreer gpstrack: VOOR BESLISSING");
                writeGPSRegistreerMonitor("Registreer gpstrack: VOOR BESLISSING");

                // Afstand tussen vorige locatie en huidige locatie
                Location.distanceBetween(previousGpsLoc.getLatitude(), previousGpsLoc.getLongitude(),
                        lastLocUsed.getLatitude(), lastLocUsed.getLongitude(), dist);

                writeGPSRegistreerMonitor("Registreer gpstrack: Distance:" + dist[0] + " (last accuracy: " + lastLocUsed.getAccuracy() + ")");

                // Afstand en accuracy moeten binnen de grenzen vallen
                if (dist[0] >= minGPSTrackingDistance &&
                        lastLocUsed.getAccuracy() <= lmLocationMinimalAccuracy) {

                    Log.d("NOVA", "Registreer gpstrack: PASSED distance and accuray check");

                    // Snelheid in km/u op basis van hele seconden
                    long timediffinsec = (lastLocUsed.getTime() - previousGpsLoc.getTime()) / 1000L;
                    // Same km/h formula as the km-hok exit branch: 50 m in 20 s gives 3.6 * 2.5 =
                    // 9 km/h. A gap under one second divides by zero, and the Infinity result
                    // counts as a speed overrun while a track exists.
                    double kmhdissing = 3.6 * (dist[0] / timediffinsec);

                    if (kmhdissing < maxGPSTrackingSpeed) {

                        Log.d("NOVA", "Registreer gpstrack: PASSED speed check:" + "(speed:" + kmhdissing + ")");

                        /** Log dit punt alleen als tracklogregels mogen worden weggeschreven */
                        if (mayDoValidTracklogEntries) {
                            Log.d("NOVA", "Registreer gpstrack: PASSED may do tracklog entries");
                            GPSTrackUtil.insertTracklogregel(getMyActivity(), gpsTrack, locationUtil,
                                    lastLocUsed, dist[0], kmhdissing);
                            previousGpsLoc = lastLocUsed;
                            writeGPSRegistreerMonitor("Registreer gpstrack: Wrote: " + locationUtil.getLocRD().getLongitude() + "/" + locationUtil.getLocRD().getLatitude());
                        }

                    } else {
                        Log.d("NOVA", "Registreer gpstrack: NOT PASSED speed check:" + "(speed:" + kmhdissing + ")");

                        // Overruns are counted only while a track object exists, so speed spikes
                        // before the first track is created never stop tracking.
                        if (gpsTrack != null) {
                            achtereenvolgendaantalsnelheidsoverschrijdingen++;
                            // Only the fourth consecutive overrun stops tracking. Every accepted
                            // point, track start or km-hok entry resets the counter, so one slow
                            // fix in between restarts the count.
                            if (achtereenvolgendaantalsnelheidsoverschrijdingen > GPSConstants.MAXAANTALSNELHEIDSOVERSCHRIJDINGEN) {
                                stopGPSTracking();
                            }
                        }
                    }

                } else {
                    Log.d("NOVA", "Registreer gpstrack: NOT PASSED distance and accuray check");
                }

                // Debug
                if (ISGPSDEBUG) {
                    Log.d("NOVA", "GPSDEBUG:LOCATION: distance changed2=" + dist[0]);
                    Log.d("NOVA", "GPSDEBUG:LOCATION: previous:" + previousGpsLoc.getLatitude() + " " + previousGpsLoc.getLongitude());
                    Log.d("NOVA", "GPSDEBUG:LOCATION: current :" + lastLocUsed.getLatitude() + " " + lastLocUsed.getLongitude());
                }

                /**
                 * Eerste locatie: start een nieuwe track of zet de laatst actieve track van vandaag voort
                 */
            } else {

                Log.d("NOVA:", "HERE FIRST START");
                isHandlingManualGPSTrackingRestart = false;

                // Zorg dat vorige locatie van deze klasse is gezet en staat geregistreerd. We halen ook de
                // huidige GPS track op
                if (lastLocUsed != null && lastLocUsed.getAccuracy() <= lmLocationMinimalAccuracy) {
                    // previousGpsLoc starts at the first accepted fix and moves on to each point
                    // written, so distance and speed are measured from the previous point.
                    previousGpsLoc = lastLocUsed;
                    gpsTrack = GPSTrackDAO.getLaatstActieveTrackVanFormulierVanVandaag(getMyActivity(), formulier);

                    boolean shouldInsertNewTrack = true;

                    /** Indien er een track actief is met een laatste logregel van vandaag, dan wordt bepaald
                     * of de bestaande track wordt voortgezet (dichtbij of na een reboot) of dat de gebruiker
                     * moet kiezen (ver weg)
                     */
                    if (gpsTrack != null) {
                        Log.d("NOVA:", "HERE3");
                        GPSTracklog laatstegpstracklog = GPSTrackDAO.getLaatsteTracklogregel(getMyActivity(), gpsTrack);

                        if (laatstegpstracklog != null) {

                            // Bepaal afstand tot laatste tracklog
                            Location.distanceBetween(lastLocUsed.getLatitude(), lastLocUsed.getLongitude(),
                                    laatstegpstracklog.getLatitude(), laatstegpstracklog.getLongitude(), dist);

                            // Alleen een tracklogregel van vandaag komt in aanmerking om voort te zetten
                            if (org.apache.commons.lang3.StringUtils.equals(laatstegpstracklog.getDatum(), DatumEnTijdUtils.getDate())) {

                                if (ISGPSDEBUG) {
                                    Log.d("NOVA", "Did we reboot:" + MainPrefs.isAndroidRebooted(context));
                                }

                                // A track is continued when the user is within the minimal
                                // new-track distance of the last logged point, or after a reboot
                                // regardless of distance. When far away, without a reboot, the
                                // user has to decide.
                                if (!(dist[0] <= GPSPrefs.getMinimalNewTrackDistance(getMyActivity())) &&
                                        !MainPrefs.isAndroidRebooted(context)) {

                                    // Ver van de laatste tracklog: de gebruiker kiest tussen herstarten en een nieuwe track
                                    if (formulierPrefs.getStartmodusGPSTrack() != 3) {
                                        mayDoValidTracklogEntries = false;
                                        // This flag stops the generic start-error toast below from
                                        // showing while the manual restart dialog is open.
                                        isHandlingManualGPSTrackingRestart = true;

                                        // dist is read later on the UI thread, so a following fix
                                        // that reuses this array could change the distance the
                                        // dialog shows.
                                        getMyActivity().runOnUiThread(() -> handleManualTrackRestart(gpsTrack, dist[0]));
                                    } else {
                                        isInKmhhok = isBinnenKmhok(locationUtil.getLocRD().getLongitude(), locationUtil.getLocRD().getLatitude());
                                        mayDoValidTracklogEntries = false;
                                        // In mode 3, when far from the last point, the old track
                                        // is kept and nothing is written until the km-hok branch
                                        // creates a new track on entry.
                                        shouldInsertNewTrack = false;
                                    }

                                } else {

                                    if (MainPrefs.isAndroidRebooted(context)) {
                                        // The reboot flag is cleared after it has been used once,
                                        // so only the first start after a reboot skips the
                                        // distance test.
                                        MainPrefs.setAndroidRebooted(getMyActivity(), false);
                                    }

                                    if (formulierPrefs.getStartmodusGPSTrack() == 3) {
                                        isInKmhhok = isBinnenKmhok(locationUtil.getLocRD().getLongitude(), locationUtil.getLocRD().getLatitude());
                                        mayDoValidTracklogEntries = false;

                                    } else if (formulierPrefs.getStartmodusGPSTrack() == 2) {
                                        mayDoValidTracklogEntries = false;
                                    } else
                                        mayDoValidTracklogEntries = true;

                                    // Voeg niet toe, de bestaande track wordt voortgezet
                                    shouldInsertNewTrack = false;

                                }

                            }

                        }
                    }

                    // In modes 2 and 3 this is false when a track is continued, so the first point
                    // waits for the mode-specific branches.
                    if (mayDoValidTracklogEntries) {

                        if (ISGPSDEBUG) {
                            Log.d("NOVA", "GPSDEBUG:LOCATION: STARTUP registreerGPSTrack");
                        }

                        // Nieuwe track invoegen (tenzij wij hem wilden voortzetten)
                        if ((gpsTrack == null) || shouldInsertNewTrack) {
                            gpsTrack = GPSTrackUtil.insertTrack(getMyActivity(), formulier,
                                    bezoekdag = initBezoekdag(),
                                    lastLocUsed);
                            formulierPrefs = GPSTrackUtil.persistLaatstActieveTrack(getMyActivity(), gpsTrack);
                        }

                        // Eerste punt toevoegen aan tracklog
                        GPSTrackUtil.insertTracklogregel(getMyActivity(), gpsTrack, locationUtil,
                                lastLocUsed, 0.0, 0.0);

                        // Controleer of de track is opgestart
                        GPSTracklog laatstegpstracklog = GPSTrackDAO.getLaatsteTracklogregel(getMyActivity(), gpsTrack);

                        // De toast notificatie
                        if ((gpsTrack == null) || ((laatstegpstracklog == null) && (formulierPrefs.getStartmodusGPSTrack() == 1))) {
                            getMyActivity().runOnUiThread(() -> Toaster.showColoredToast(getMainActivity(),
                                    null, null,
                                    getMyActivity().getResources().getString(R.string.msg_tracklog_startfout_onbekend),
                                    Toast.LENGTH_LONG,
                                    R.drawable.background_error));
                        } else {
                            // shouldInsertNewTrack stays true when no track from today was found,
                            // so this reports a new start. When it is false, the existing track
                            // was continued.
                            if (shouldInsertNewTrack) {
                                getMyActivity().runOnUiThread(() -> Toaster.showColoredToast(getMainActivity(),
                                        Toast.LENGTH_LONG, 16,
                                        getMyActivity().getResources().getString(R.string.msg_tracklog_start_succesvol),
                                        Toast.LENGTH_LONG,
                                        R.drawable.background_info));
                            } else {
                                getMyActivity().runOnUiThread(() -> Toaster.showColoredToast(getMainActivity(),
                                        Toast.LENGTH_LONG, 16,
                                        getMyActivity().getResources().getString(R.string.msg_tracklog_herstart_succesvol),
                                        Toast.LENGTH_LONG,
                                        R.drawable.background_info));
                            }
                        }

                        achtereenvolgendaantalsnelheidsoverschrijdingen = 0;
                    } else {

                        // Foutmelding dat de track niet kon worden gestart
                        if ((formulierPrefs.getStartmodusGPSTrack() == 1) &&
                                !isHandlingManualGPSTrackingRestart) {
                            getMyActivity().runOnUiThread(() -> Toaster.showColoredToast(getMainActivity(),
                                    Toast.LENGTH_LONG, 16,
                                    getMyActivity().getResources().getString(R.string.msg_tracklog_startfout_onbekend),
                                    Toast.LENGTH_LONG,
                                    R.drawable.background_error));


                            // Melding dat de track bij de eerste waarneming start
                        } else if (formulierPrefs.getStartmodusGPSTrack() == 2) {
                            getMyActivity().runOnUiThread(() -> Toaster.showColoredToast(getMainActivity(),
                                    Toast.LENGTH_LONG, 16,
                                    getMyActivity().getResources().getString(R.string.msg_tracklog_start_bijeerstewaarneming),
                                    Toast.LENGTH_LONG,
                                    R.drawable.background_info));


                            // In KMHOK message
                        } else if (formulierPrefs.getStartmodusGPSTrack() == 3) {
                            getMyActivity().runOnUiThread(() -> Toaster.showColoredToast(getMainActivity(),
                                    Toast.LENGTH_LONG, 16,
                                    getMyActivity().getResources().getString(R.string.msg_tracklog_start_binnenkmhok),
                                    Toast.LENGTH_LONG,
                                    R.drawable.background_info));
                        }
                    }

                }

            }

        }

        /*
          Laat de gebruiker kiezen of de huidige track wordt vervolgd, een nieuwe track wordt aangemaakt,
          of het GPS-tracken wordt gestopt.
        */
        private void handleManualTrackRestart(GPSTrack track, final float trackDif) {
            Drawable icon = ContextCompat.getDrawable(getActivity(), R.drawable.ic_map_polyline_24);
            // The track difference is shown as a whole number; the fraction is dropped.
            String s = String.format(getResources().getString(R.string.msg_update_track), (int) trackDif);
            new AlertDialog.Builder(getActivity()).setTitle(R.string.msg_update_track_title)
                    .setMessage(s)
                    .setNegativeButton(R.string.msg_update_track_btn_vervolgen, (di,i)->
                    {
                        // Tracklog entries are allowed again after the user chooses to continue
                        // the current track.
                        mayDoValidTracklogEntries = true;

                        //
                        // Snelheid uit afgelegde afstand en tijdsverschil (in hele seconden) tussen de opnames
                        double snelheid = 3.6 * (dist[0] / ((lastLocUsed.getTime()-previousGpsLoc.getTime()) / 1000L));
                        GPSTrackUtil.insertTracklogregel(getMyActivity(), track, locationUtil, lastLocUsed, dist[0], snelheid);

                        //
                        // Reset teller snelheidsoverschrijdingen
                        achtereenvolgendaantalsnelheidsoverschrijdingen = 0;
                    })
                    .setPositiveButton(R.string.msg_update_track_btn_aanmaken, (di, i)->
                    {
                        // Tracklog entries are also allowed again when the user chooses to start a
                        // new track.
                        mayDoValidTracklogEntries = true;

                        //
                        // Nieuwe track aanmaken vanaf de laatste locatie
                        gpsTrack = GPSTrackUtil.insertTrack(getMyActivity(), formulier, bezoekdag = initBezoekdag(), lastLocUsed);
                        // The new track is stored as the last active track, and the prefs returned
                        // replace the held formulierPrefs.
                        formulierPrefs = GPSTrackUtil.persistLaatstActieveTrack(getMyActivity(), gpsTrack);

                        // The first log line of a new track has distance 0 and speed 0, because
                        // there is no previous point in that track yet.
                        GPSTrackUtil.insertTracklogregel(getMyActivity(), gpsTrack, locationUtil, lastLocUsed, 0, 0);

                        //
                        // Reset teller snelheidsoverschrijdingen
                        achtereenvolgendaantalsnelheidsoverschrijdingen = 0;
                    })
                    .setNeutralButton(R.string.msg_update_track_btn_annuleren, (di, i)-> stopGPSTracking())
                    .setIcon(icon)
                    .show();
        }

        boolean isLocationEnabled(Context context) {
            if (ISGPSDEBUG) Log.d("NOVA", "GPSPATH -GPSDEBUG:isLocationEnabled ENTER");
            int locationMode = 0;
            String locationProviders;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                try {
                    locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
                } catch (Settings.SettingNotFoundException e) {
                    e.printStackTrace();
                }

                // If the setting cannot be read, locationMode stays 0. That equals
                // LOCATION_MODE_OFF, so location is then reported as disabled.
                return locationMode != Settings.Secure.LOCATION_MODE_OFF;

            }else{
                // Before KitKat there is no location mode. An empty or null list of allowed
                // providers counts as location being off.
                locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
                return !TextUtils.isEmpty(locationProviders);
            }

        }

        @Override
        public void onProviderDisabled(String s) {
            if (ISGPSDEBUG) Log.d("NOVA", "GPSPATH -GPSDEBUG:onProviderDisabled ENTER");

            // The last used location is cleared before the error button and the fields are
            // updated, so they no longer show a stale position.
            lastLocUsed = null;

            // Locatie in de instellingen uit: GPSUIT, anders: GEENGPSSIGNAAL
            if (!isLocationEnabled(context)) {
                updateGPSErrorButton(GPSErrorStatusEnum.GPSUIT);

            }else{
                updateGPSErrorButton(GPSErrorStatusEnum.GEENGPSSIGNAAL);

            }

            // Alle locatievelden opnieuw zetten
            updateAllTheLocationFields(getGpsErrorStatus(), true);
            if (ISGPSDEBUG) Log.d("NOVA", "GPSDEBUG:onProviderDisabled EXIT");
        }

        @Override
        public void onProviderEnabled(String s) {
            if (ISGPSDEBUG) Log.d("NOVA", "GPSPATH -GPSDEBUG:onProviderEnabled ENTER");
            updateGPSErrorButton(GPSErrorStatusEnum.GEENGPSSIGNAAL);

            // GPS is set up again whenever the provider comes back, after the error button has
            // been set to no signal.
            initGPS();
            if (ISGPSDEBUG) Log.d("NOVA", "GPSDEBUG:onProviderEnabled EXIT");
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {
            if (ISGPSDEBUG) Log.d("NOVA", "GPSDEBUG:onStatusChanged ENTER");

            //
            // In wijzigmodus de GPS-status niet verwerken
            if(waarnemingPrefs.isWijzigenWaarnemingModusPref()){
                return;
            }

            // Provider status changes only update the error button and fields when the GPS lock
            // preference is "0". The save status below is checked in every case.
            if (getGpslockstatusPref().equals("0")) {
                switch (i) {
                    case LocationProvider.OUT_OF_SERVICE:
                        if (ISGPSDEBUG) Log.d("NOVA", "GPSDEBUG:GPS UIT:" + s);
                        updateGPSErrorButton(GPSErrorStatusEnum.GEENGPSSIGNAAL);
                        setGpslocatieTextViews(0, 0, 0);
                        break;
                    case LocationProvider.TEMPORARILY_UNAVAILABLE:
                        if (ISGPSDEBUG) Log.d("NOVA", "GPSDEBUG:GPS GEPAUZEERD:" + s);
                        break;
                    case LocationProvider.AVAILABLE:
                        // This falls through to default, which does nothing further.
                        updateGPSErrorButton(GPSErrorStatusEnum.GEEN);
                    default:
                        break;
                }
            }

            if (ISGPSDEBUG) Log.d("NOVA", "GPSDEBUG:GPS STATUS GEWIJZIGD:" + s + " (status: " + i + ")");
            // This runs on every status change outside edit mode, including when the lock
            // preference is not "0".
            checkLocStatusAndSetOpslaanStatus(lastLocUsed);
            if (ISGPSDEBUG) Log.d("NOVA", "GPSDEBUG:onStatusChanged EXIT");
        }
    }

    /**
     * Wisselt tussen het tonen van het aantal waarnemingen en het aantal soorten op het formulier.
     */
    private class AantalWaarnemingenOnClickListener implements View.OnClickListener {
        public void onClick(View view) {
            if (aantalwaarnemingeTextView != null) {
                // The label text itself holds the toggle state. Any text other than "Waarnemingen"
                // switches back to the observation count.
                if (StringUtils.equals(aantalwaarnemingenLabel.getText(), "Waarnemingen")) {
                    aantalwaarnemingenLabel.setText("Aantal soorten");
                    // The species count is fetched again on every tap. The observation count uses
                    // the held counter.
                    aantalwaarnemingeTextView.setText("  " + String.valueOf(WaarnemingDAO.getAantalSoortenOpFormulier(getMyActivity(), formulier)) + "  ");
                } else {
                    aantalwaarnemingenLabel.setText("Waarnemingen");
                    aantalwaarnemingeTextView.setText("  " + String.valueOf(waarnemingenteller) + "  ");
                }
            }
        }
    }

    private class MyGPSStatusListener implements GpsStatus.Listener {

        public void onGpsStatusChanged(int event) {

            //
            // Eerst de status ophalen
            GpsStatus gpsStatus = null;

            try {
                // Events that arrive without a location manager are ignored.
                if (lmGps == null) {
                    return;
                }
                // If permission is missing, the SecurityException leaves gpsStatus null, and the
                // event is then ignored.
                gpsStatus = lmGps.getGpsStatus(null);
            }catch(SecurityException se){
                // negeren
            }
            if (gpsStatus == null) {
                return;
            }

            //
            // Check de updates
            if (event == GpsStatus.GPS_EVENT_SATELLITE_STATUS) {
                int used = 0;
                int total = 0;

                for (GpsSatellite g : gpsStatus.getSatellites()) {
                    g.getSnr();
                    if (g.usedInFix()) {
                        used++;
                    }
                    total++;
                }

                // The accuracy field is shown again as soon as at least one satellite is used in
                // the fix.
                if (used > 0 && getLocatieViewControler().getGpslocatienauwkeurigheidTextView().getVisibility() == View.INVISIBLE) {
                    setGpslocatienauwkeurigheidTextViewVisibility(View.VISIBLE);
                }

                //
                // Satellietstatus alleen tonen als de voorkeur aan staat en er satellieten zichtbaar zijn
                if (satelliteStatusGPSPref && total != 0) {

                    // Zeros are shown only while there is no location, no satellite in the fix and
                    // no first fix yet.
                    if (lastLocUsed == null && used == 0 && gpsStatus.getTimeToFirstFix() == 0) {

                        setGpslocatieTextViews(0, 0, 0);

                    }else {

                        //
                        // Aantal satellieten in de fix ten opzichte van het aantal zichtbare, geschaald naar 0..10
                        int waardeAantalSatellieten = (used * 10) / total;

                        // Om de 5 keer zonder satellieten in de fix de GPS-provider opnieuw instellen
                        if (lmGps != null && used == 0 && gpsProviderCheckCounter % 5 == 0) {
                            // In edit mode with lock preference "0", the location text is set back
                            // to searching before the provider is reset.
                            if(waarnemingPrefs.isWijzigenWaarnemingModusPref() && StringUtils.equals(getGpslockstatusPref(), "0")) {
                                getLocatieViewControler().getGpslocatieTextView().setText(R.string.invoersoort_gpslocatie_zoeken);
                                setGpslocatienauwkeurigheidTextViewVisibility(View.INVISIBLE);
                                setGpslocatieLabel(lastLocUsed, "");
                            }

                            fixGPSProvider();

                            gpsProviderCheckCounter = 1;
                        }
                        // This runs on every satellite status event that reaches this point,
                        // whether or not the provider was just reset.
                        gpsProviderCheckCounter++;

                        //
                        // Aantal satellietsymbolen in het label tonen
                        if(total>0) {
                            if (waardeAantalSatellieten >= 5) {
                                // The label is rewritten only when its symbol count differs from
                                // the new value. This avoids setting the same text on every status
                                // event.
                                if (StringUtils.countMatches(getLocatieViewControler().getGpslocatieLabel().getText().toString(), "\ud83d\udef0") != 5) {
                                    setGpslocatieLabel(lastLocUsed, "\ud83d\udef0\ud83d\udef0\ud83d\udef0\ud83d\udef0\ud83d\udef0");
                                }
                            } else if (waardeAantalSatellieten == 4) {
                                if (StringUtils.countMatches(getLocatieViewControler().getGpslocatieLabel().getText().toString(), "\ud83d\udef0") != 4) {
                                    setGpslocatieLabel(lastLocUsed, "\ud83d\udef0\ud83d\udef0\ud83d\udef0\ud83d\udef0");
                                }
                            } else if (waardeAantalSatellieten == 3) {
                                if (StringUtils.countMatches(getLocatieViewControler().getGpslocatieLabel().getText().toString(), "\ud83d\udef0") != 3) {
                                    setGpslocatieLabel(lastLocUsed, "\ud83d\udef0\ud83d\udef0\ud83d\udef0");
                                }
                            } else if (waardeAantalSatellieten == 2) {
                                if (StringUtils.countMatches(getLocatieViewControler().getGpslocatieLabel().getText().toString(), "\ud83d\udef0") != 2) {
                                    setGpslocatieLabel(lastLocUsed, "\ud83d\udef0\ud83d\udef0");
                                }
                            } else if (waardeAantalSatellieten == 1) {
                                if (StringUtils.countMatches(getLocatieViewControler().getGpslocatieLabel().getText().toString(), "\ud83d\udef0") != 1) {
                                    setGpslocatieLabel(lastLocUsed, "\ud83d\udef0");
                                }
                            } else {
                                // The red searching state is shown only when the location provider
                                // preference is "0".
                                if (StringUtils.equals(locatieProviderPref, "0")) {
                                    setGPSLocatieViewsColor(Color.RED);
                                    getLocatieViewControler().getGpslocatieTextView().setText(R.string.invoersoort_gpslocatie_zoeken);
                                    setGpslocatienauwkeurigheidTextViewVisibility(View.INVISIBLE);
                                    setGpslocatieLabel(lastLocUsed, "");
                                }
                            }
                        }
                    }

                }else if (used > 0 && getLocatieViewControler().getGpspositieType() == GpsPositieTypeEnum.GPS && !StringUtils.equals(getLocatieViewControler().getGpslocatieLabel().getText().toString(), "Locatie")) {

                    //
                    // Label zonder satellietsymbolen
                    setGpslocatieLabel(lastLocUsed,"");

                }
            }
        }


    }

}
