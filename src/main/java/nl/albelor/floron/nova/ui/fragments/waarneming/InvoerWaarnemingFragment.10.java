package nl.albelor.floron.nova.ui.fragments.waarneming;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import java.io.File;
import java.io.IOException;
import java.util.Locale;

import nl.albelor.floron.nova.R;
import nl.albelor.floron.nova.activities.main.PictureGridViewerActivity;
import nl.albelor.floron.nova.dao.BezoekdagDAO;
import nl.albelor.floron.nova.dao.FormulierDAO;
import nl.albelor.floron.nova.dao.WaarnemingDAO;
import nl.albelor.floron.nova.model.common.FormulierStatusEnum;
import nl.albelor.floron.nova.model.common.FormulierTypeEnum;
import nl.albelor.floron.nova.model.common.GpsPositieTypeEnum;
import nl.albelor.floron.nova.model.common.InvoerInfoStatusEnum;
import nl.albelor.floron.nova.model.common.gps.GPSErrorStatusEnum;
import nl.albelor.floron.nova.model.common.preferences.WaarnemingPrefs;
import nl.albelor.floron.nova.model.domain.Bezoekdag;
import nl.albelor.floron.nova.model.domain.Formulier;
import nl.albelor.floron.nova.model.domain.Waarneming;
import nl.albelor.floron.nova.ui.adapter.FilterWithSpaceAdapter;
import nl.albelor.floron.nova.ui.helper.SpraakInvoerHelper;
import nl.albelor.floron.nova.ui.helper.Toaster;
import nl.albelor.floron.nova.util.DatumEnTijdUtils;
import nl.albelor.floron.nova.util.FileUtils;
import nl.albelor.floron.nova.util.LocationUtil;
import nl.albelor.floron.nova.util.SoundUtil;
import nl.albelor.floron.nova.widget.CircleButton;

import org.apache.commons.lang3.StringUtils;

/**
 * De class voor de waarnemingfragment.
 */

public class InvoerWaarnemingFragment extends InvoerWaarnemingFragmentModel {



    private final MediaPlayer mp = new MediaPlayer(); // beep sound player
    NotificationManager notificationManager;
    private Activity myActivity;
    private Formulier formulier;
    private Waarneming huidigewaarneming;
    private boolean keyboardIsUpStatus;

    private FilterWithSpaceAdapter<String> adapter;
    private Context context;
    //shared prefs
    private WaarnemingPrefs waarnemingPrefs;
    private boolean satelliteStatusGPSPref;

    private int defaultTextColorThemePref;
    private int defaultSoortLabelThemeTextColor;

    private SpraakInvoerHelper speechHelper;

    private Location lastLocUsed;
    private Location lastGpsLoc;
    private LocationUtil locationUtil;
    private boolean oksound;
    private SoundUtil soundUtil;
    private boolean autoCompleteSelected;
    private String xRD;
    private String yRD;
    private String errorTitle;
    private String errorMessage;

    private String infoTitle;
    private String infoMessage;

    private View view;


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
        startActivityForResult(intent, 3);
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
                startActivityForResult(intent, 10);
            } else {
                // Marshmallow+
                notificationManager =
                        (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                // Check if the notification policy access has been granted for the app.
                if (!notificationManager.isNotificationPolicyAccessGranted()) {

                    getActivity().runOnUiThread(() -> Toaster.showColoredToast(getMyActivity(), 1, Gravity.BOTTOM, getResources().getString(R.string.msg_spraak_toestemming_instellengeluid), 1, R.drawable.background_info));
                    startActivityForResult(new Intent(
                            Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS), 12);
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
                    startActivityForResult(intent, 10);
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

}
