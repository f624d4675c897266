package nl.albelor.floron.nova.ui.fragments.waarneming;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import java.io.File;
import java.io.IOException;

import nl.albelor.floron.nova.R;
import nl.albelor.floron.nova.dao.FormulierDAO;
import nl.albelor.floron.nova.dao.WaarnemingDAO;
import nl.albelor.floron.nova.model.common.FormulierStatusEnum;
import nl.albelor.floron.nova.model.common.FormulierTypeEnum;
import nl.albelor.floron.nova.model.common.InvoerInfoStatusEnum;
import nl.albelor.floron.nova.model.common.TekstTellerEnum;
import nl.albelor.floron.nova.model.common.preferences.FormulierPrefs;
import nl.albelor.floron.nova.model.common.preferences.MainPrefs;
import nl.albelor.floron.nova.model.common.preferences.MediaPrefs;
import nl.albelor.floron.nova.model.common.preferences.WaarnemingPrefs;
import nl.albelor.floron.nova.model.domain.Bezoekdag;
import nl.albelor.floron.nova.model.domain.Formulier;
import nl.albelor.floron.nova.model.domain.GPSTrack;
import nl.albelor.floron.nova.model.domain.Waarneming;
import nl.albelor.floron.nova.ui.controler.waarneming.LocatieViewControler;
import nl.albelor.floron.nova.ui.helper.Toaster;
import nl.albelor.floron.nova.util.DatumEnTijdUtils;
import nl.albelor.floron.nova.util.GPSTrackUtil;
import nl.albelor.floron.nova.util.PhotoUtil;
import nl.albelor.floron.nova.util.PreferencesUtil;
import nl.albelor.floron.nova.util.SoundUtil;
import nl.albelor.floron.nova.widget.CircleButton;

import org.apache.commons.lang3.StringUtils;

/**
 * Input screen for a single observation (waarneming) on the current form (formulier). It handles
 * remarks, photo, GPS and save, and shows a message instead of the input when the form may not
 * take new entries.
 */
public class InvoerWaarnemingFragment extends InvoerWaarnemingFragmentModel {

    private boolean actiefFormulier;

    private Bezoekdag bezoekdag;

    private Formulier formulier;

    private Waarneming huidigewaarneming;

    private boolean isVisibleToUser;

    private int waarnemingenteller;

    private boolean isInKmhhok;

    private SoundUtil soundUtil;

    private Formulier oldformulier;
    private MainPrefs mainPrefs;
    private FormulierPrefs formulierPrefs;
    private WaarnemingPrefs waarnemingPrefs;

    private GpslockOnClickListener gpslockOnClickListener;
    private GpslockOnLongClickListener gpslockOnLongClickListener;

    private GPSTrack gpsTrack;

    private boolean mayDoValidTracklogEntries;

    private int defaultSoortLabelThemeTextColor;

    private View view;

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
        }

        // opslaan output file
        MediaPrefs.persistOutputImagePath(getMyActivity(), outputImageFile.getPath());

        Uri outImageUri = Uri.fromFile(outputImageFile);

        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outImageUri);

        // Request code 2 is what the result handler must match to recognise a camera capture.
        startActivityForResult(intent, 2);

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
            if (oldformulier.getUuid() != formulier.getUuid()) {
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
                if (formulierPrefs.getLaatstActieveTrackId() != -1) {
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

        waarnemingTableLayoutMessages = (TableLayout) view.findViewById(R.id.waarnemingTableLayoutWaarneming);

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

}
