/*
 * Holds the view references, camera and photo state, GPS status and scheduler handles of the
 * screen built on it, as an abstract Fragment base that a subclass fills and uses. Most fields are
 * package-private, so code in this package reaches them directly. A few private GPS fields are
 * reached only through the accessors at the end. The GPS error status keeps a one-step history:
 * updateGpsErrorStatus copies the current value into the previous one before storing the new one.
 * Apart from the setters and updateGpsErrorStatus, nothing here assigns a field, so views and
 * executors stay null until code elsewhere sets them.
 */
package nl.albelor.floron.nova.ui.fragments.waarneming;

import android.app.ProgressDialog;
import android.net.Uri;
import android.view.Menu;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.util.concurrent.ScheduledExecutorService;

import nl.albelor.floron.nova.model.common.gps.GPSErrorStatusEnum;
import nl.albelor.floron.nova.model.common.maps.MapBundle;
import nl.albelor.floron.nova.ui.controler.waarneming.LocatieViewControler;
import nl.albelor.floron.nova.widget.CircleButton;

import org.joda.time.DateTime;

/**
 * Layout definitions, attributes, members of class 'InvoerWaarnemingFragment'.
 */
public abstract class InvoerWaarnemingFragmentModel extends Fragment {

    /**
     *      Intent handlers, etc
     *
     */

    File infileImageTaken;                                                               // image taken
    File outputImageFile;
    Uri outImageRootUri;

    final int PHOTOSAVEMAXTRIALS = 2;                                                       // max two trials
    String cameraModusPref;
    long mLastCameraOnClickListenerClickTime = 0;
    ProgressDialog cameraProgressDialog;
    ImageView infoSoortImageView;
    ImageView opmerkingenLockIcon;
    ImageView gpsPositieKaartImageView;


    /**
     *
     *   View's
     *
     *
     */
    TextView geenFormulierVoorWaarnemingTextView;
    TextView formulierTextLabel;
    TextView formulierTextView;
    TextView soortenLabel;
    TextView fototellerTextView;                    // fototeller
    TextView aantalwaarnemingeTextView;
    TextView aantalwaarnemingenLabel;
    TextView substraatLabel;

    Menu activeMenu;

    ScrollView waarnemingScrollView;
    TableLayout waarnemingTableLayoutMessages;
    TableLayout waarnemingTableLayoutWaarneming;
    TableRow waarnemingTableRow0a;      // oude formulieren

    TableRow waarnemingTableRow0b;
    TableRow waarnemingTableRow1a;      // formulieren
    TableRow waarnemingTableRow1b;

    TableRow waarnemingTableRow2a;      // locatie
    TableRow waarnemingTableRow2b;
    TableRow waarnemingTableRow3a;      // datum
    TableRow waarnemingTableRow3b;
    TableRow waarnemingTableRow4a;      // soorten
    TableRow waarnemingTableRow4b;
    TableRow waarnemingTableRow5a;      // abundantie / aantal
    TableRow waarnemingTableRow5b;
    TableRow waarnemingTableRow6a;      // stadium
    TableRow waarnemingTableRow6b;


   TableRow waarnemingTableRow7; // opmerkingen
    TableRow waarnemingTableRowOudDagformulierMessage;
    TableRow waarnemingTableRowVerzondenFormulierMessage;
    TableRow waarnemingTableRowNogNietGeldigFormulierMessage;


    /**
     * Starts false and nothing in this class changes it, so it is false until another class sets
     * it.
     */
    boolean isGpsPositieKaartEnabled = false;


    LocatieViewControler locatieViewControler;
    EditText abundantieEditText;
    Spinner abundantieSpinner;

    Spinner determinatieSpinner;
    Spinner stadiumSpinner;
    Spinner oorsprongSpinner;
    Spinner substraatSpinner;
    Spinner habitatSpinner;
    Spinner organismeSpinner;



    EditText opmerkingenEditText;
    CircleButton errorButton;
    CircleButton opslaanButton;
    CircleButton infoButton;
    CircleButton spraakButton;
    RelativeLayout opslaanWaarnemingLayout;

    AutoCompleteTextView autoComplete;  // DeterminatieAutoCompleteTextView

    Spinner gpsnauwkeurigheidSpinner;


    /**
     *
     *     GPS related stuff
     *
     */

    private GPSErrorStatusEnum gpsErrorStatusPrevious;
    /**
     * Package-private, so code in this package can assign it directly, but then
     * gpsErrorStatusPrevious is not updated; only updateGpsErrorStatus keeps the two in step.
     */
    GPSErrorStatusEnum gpsErrorStatus;

    /**
     * Private like gpsErrorStatusPrevious and previousGpsLabelExtraText, so the getter and setter
     * below are the only way to it; it starts null.
     */
    private GPSErrorStatusEnum locationFieldAlertStatus;
    /**
     * Starts as an empty string, not null, so a caller reading it before any set still gets a
     * usable String.
     */
    private String previousGpsLabelExtraText = "";
    MapBundle gpsPositionMarkerInfoHolder;
    /**
     * Protected, unlike the neighbouring fields, so subclasses outside this package can reach it
     * too; it holds 0 until a click time is stored.
     */
    protected long mLastGpslockOnClickListenerClickTime = 0;
    ProgressDialog gpsPositieKaartProgressDialog;           // gps positie kaart



    /**
     *
     *   Threaded services
     *
     */
    ScheduledExecutorService gpsTrackingMonitorScheduler;
    /**
     * Null until another class assigns it; nothing in this class updates it.
     */
    DateTime gpsTrackingMonitorLastBeat;
    ScheduledExecutorService gpsTrackingScheduler;                      // showing location (storage)


    /**
     *
     *   Getters / Setters
     *
     *
     */

    TextView getFormulierTextLabel() {
        return formulierTextLabel;
    }

    TextView getFormulierTextView() {
        return formulierTextView;
    }



    /**
     * Public, unlike the two form getters above, so code outside this package can reach the
     * controller.
     */
    public LocatieViewControler getLocatieViewControler() {
        return locatieViewControler;
    }

    /**
     *
     * Gps stuff
     *
     *
     *
     */

    public GPSErrorStatusEnum getGpsErrorStatus() {
        return gpsErrorStatus;
    }
    /**
     * Returns the new status so a caller can use it inline. Example: updateGpsErrorStatus(a) then
     * updateGpsErrorStatus(b) leaves previous a and current b. A further updateGpsErrorStatus(b)
     * makes previous b as well, so comparing the two shows a change only right after it happened.
     */
    public GPSErrorStatusEnum updateGpsErrorStatus(GPSErrorStatusEnum nextGpsErrorStatus) {
        gpsErrorStatusPrevious = gpsErrorStatus;
        gpsErrorStatus = nextGpsErrorStatus;
        return gpsErrorStatus;
    }
    GPSErrorStatusEnum getGpsErrorStatusPrevious() {
        return gpsErrorStatusPrevious;
    }

    GPSErrorStatusEnum getLocationFieldAlertStatus() {
        return locationFieldAlertStatus;
    }

    void setLocationFieldAlertStatus(GPSErrorStatusEnum locationFieldAlertStatus) {
        this.locationFieldAlertStatus = locationFieldAlertStatus;
    }

    String getPreviousGpsLabelExtraText() {
        return previousGpsLabelExtraText;
    }

    void setPreviousGpsLabelExtraText(String previousGpsLabelExtraText) {
        this.previousGpsLabelExtraText = previousGpsLabelExtraText;
    }

    MapBundle getGpsPositionMarkerInfoHolder() {
        return gpsPositionMarkerInfoHolder;
    }

    void setGpsPositionMarkerInfoHolder(MapBundle gpsPositionMarkerInfoHolder) {
        this.gpsPositionMarkerInfoHolder = gpsPositionMarkerInfoHolder;
    }

    CircleButton getErrorButton() {
        return errorButton;
    }

    public ProgressDialog getGpsPositieKaartProgressDialog() {
        return gpsPositieKaartProgressDialog;
    }
}
