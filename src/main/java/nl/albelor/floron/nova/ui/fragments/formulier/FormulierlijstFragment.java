/*
 * Shows the observation forms as an active or sent list, optionally filtered, and runs every
 * action on the form the adapter marks as selected: create, view, edit, delete, restore, mail,
 * upload and species-group updates. refreshFormulierenLijst is the hub. It reloads the forms from
 * FormulierDAO using the list choice and filter held in FormulierPrefs, rebuilds the adapter and
 * re-syncs menu visibility, and most actions end by calling it. Upload runs in stages: a summary
 * dialog filled from a FormulierManifest, a debounced credential check on the positive button,
 * then a worker thread that posts files one by one. That thread reports back through
 * progressHandler runnables. The upload fields (uploadlist, formulierManifest, serverResponseCode,
 * photo counters) are shared by the click handler, the worker thread and those UI runnables.
 */
package nl.albelor.floron.nova.ui.fragments.formulier;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.android.material.snackbar.Snackbar;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.mail.MessagingException;

import nl.albelor.floron.nova.R;
import nl.albelor.floron.nova.activities.main.FormulierActivity;
import nl.albelor.floron.nova.activities.main.MainActivity;
import nl.albelor.floron.nova.activities.startup.DaglijstTask;
import nl.albelor.floron.nova.constants.AppConstants;
import nl.albelor.floron.nova.constants.FormulierConstants;
import nl.albelor.floron.nova.dao.FormulierDAO;
import nl.albelor.floron.nova.dao.GPSTrackDAO;
import nl.albelor.floron.nova.dao.StamDAO;
import nl.albelor.floron.nova.interfaces.SoortgroepenDownloadTaskDelegate;
import nl.albelor.floron.nova.model.common.FormulierManifest;
import nl.albelor.floron.nova.model.common.FormulierStatusEnum;
import nl.albelor.floron.nova.model.common.FormulierTypeEnum;
import nl.albelor.floron.nova.model.common.ProjectFilterEnum;
import nl.albelor.floron.nova.model.common.SoortgroepEnum;
import nl.albelor.floron.nova.model.common.preferences.FormulierPrefs;
import nl.albelor.floron.nova.model.common.preferences.MainPrefs;
import nl.albelor.floron.nova.model.common.preferences.SoortgroepPrefs;
import nl.albelor.floron.nova.model.domain.Formulier;
import nl.albelor.floron.nova.model.domain.Soortgroep;
import nl.albelor.floron.nova.services.MailService;
import nl.albelor.floron.nova.services.SoortegroepenDownloadService;
import nl.albelor.floron.nova.services.UploadService;
import nl.albelor.floron.nova.ui.adapter.NovaPagerAdapter;
import nl.albelor.floron.nova.ui.fragments.waarneming.InvoerWaarnemingFragment;
import nl.albelor.floron.nova.ui.helper.InitializationsHelper;
import nl.albelor.floron.nova.ui.helper.PhotoHandler;
import nl.albelor.floron.nova.ui.helper.SnackbarBuilder;
import nl.albelor.floron.nova.ui.helper.Toaster;
import nl.albelor.floron.nova.ui.helper.UploadFileHelper;
import nl.albelor.floron.nova.util.AppInitUtil;
import nl.albelor.floron.nova.util.BackupUtil;
import nl.albelor.floron.nova.util.CSVWriter;
import nl.albelor.floron.nova.util.CrashlyticsUtil;
import nl.albelor.floron.nova.util.FileUtils;
import nl.albelor.floron.nova.util.MailIntentUtil;
import nl.albelor.floron.nova.util.NetworkUtil;
import nl.albelor.floron.nova.util.PreferencesUtil;
import nl.albelor.floron.nova.util.RateAppUtil;
import nl.albelor.floron.nova.util.ThreadCompleteListener;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Both callback interfaces are implemented, but the species-group download callbacks are empty and
 * the thread callback only shows a snackbar.
 */
public class FormulierlijstFragment extends Fragment implements ThreadCompleteListener,SoortgroepenDownloadTaskDelegate  {

   /**
    * Replaced by a new FormulierPrefs in every initFormulierPrefs call. It supplies the list
    * choice (1 = active forms, 2 = sent forms), the project filter and the list lock checked
    * before edit, delete and upload.
    */
   private FormulierPrefs formulierPrefs;
   private ListView listView;
   /**
    * The forms currently listed, replaced on each refreshFormulierenLijst. refreshMenuItems tests
    * its emptiness when the choice is 1, so a refresh must have filled it before the menu is
    * refreshed.
    */
   private ArrayList<Formulier> formulieren;
   private TextView emptyView;
   private FormulierlijstAdapter adapter;
   /**
    * Root view inflated in onCreateView. It anchors every snackbar, parents the dialogs and is
    * searched for the list views, so any method using it needs onCreateView to have run first.
    */
   private View view;
   /**
    * The form held in prefs just before the new-form wizard starts. After the wizard returns,
    * onActivityResult hands it to updateSoortenlijst together with the new selection.
    * initFormulierenLijstAdapter only fills it while it is still null.
    */
   private Formulier vorigGeselecteerdFormulier;
   /**
    * The list's adapter (the declared FormulierlijstAdapter field); it is rebuilt on every refresh
    * that finds forms, and every form action reads the selected form from it.
    */
   private BackupManager backupManager;
   private MainPrefs mainPrefs;
   /**
    * Menu passed to onCreateOptionsMenu. It stays null until the framework creates the options
    * menu, which is why refreshMenuItems and its callers check it first.
    */
   private Menu activeMenu;
   /**
    * Integer read from appModusPrefs, defaulting to 0. While it is 0, the upload button refuses to
    * upload and shows the demo-mode message instead.
    */
   private int demoModusPref;
   /**
    * When false, handleTerminationGPSFormulierLocks clears the form's GPS lock values.
    */
   private boolean locatieProviderInAchtergrondPref;
   /**
    * Concatenated codes of the active species groups. refreshMenuItems shows the filter menu item
    * only when this string contains "-V-".
    */
   private String alleActieveGroepenPref;
   /**
    * Declared for an internal copy of the CSV; the methods here only work with externalcsvfile.
    */
   private File internalcsvfile;
   /**
    * CSV file in the cache directory, named per form by CSVWriter. It is removed on cancel, on
    * demo-mode refusal, on a failed upload, and after the confirmation mail has been sent.
    */
   private File externalcsvfile;
   /**
    * Obtained for the selected form when the upload menu item is chosen. The worker thread later
    * uses it to post each file and to mark the form as sent.
    */
   private UploadService uploadService;
   /**
    * Built before the upload dialog opens. fillDialogUploadView, buildUploadFilelistFromManifest
    * and the completion runnables all read it, so it must be set before
    * toonVerzendenFormulierDialog runs.
    */
   private FormulierManifest formulierManifest;
   /**
    * Upload order: the photo paths, then the form XML, then the "lastpost" marker. Its length
    * minus 2 is therefore the photo count.
    */
   private String[] uploadlist;
   /**
    * The last entry the upload loop reached. It equals "lastpost" only when the loop ran to the
    * end without breaking on a failed file.
    */
   private String lastfile;
   /**
    * Photo total and current photo number shown in the progress message. Both are set in the
    * upload click handler and advanced by posts from the worker thread.
    */
   private int numphotofiles = 0;
   private int photofileuploadcounter = 0;
   /**
    * Mirrors the latest setUserVisibleHint value. The species-group update checks return early
    * while it is false.
    */
   private boolean isVisibleToUser = false;
   private ProgressDialog progressDialog = null;
   /**
    * No-arg Handler, so it is tied to the looper of the thread constructing the fragment. The
    * upload thread posts its label and dialog changes through it.
    */
   private Handler progressHandler = new Handler();
   /**
    * HTTP code of the most recent file upload, reset to 0 before each run. 200 counts as success,
    * 500 gets the HTTP-error message and any other value the unknown-error message. On close, a
    * rating prompt is shown only after 200.
    */
   private int serverResponseCode = 0;
   /**
    * Time of the last accepted positive-button click, from SystemClock.elapsedRealtime, used to
    * ignore repeats within 1000 ms.
    */
   private long mLastClickTime = 0;
   /**
    * Holds the restore item id after a restore is chosen. refreshFormulierenLijst then skips the
    * "sent list empty" snackbar once and resets it to 0.
    */
   private int lastMenuAction = 0;
   /**
    * Species groups eligible for download. It is rebuilt by updateSoortgroepen and
    * controleerOpUpdatesSoortgroepen, and the update dialog lists and downloads whatever it holds
    * at that moment.
    */
   private ArrayList<Soortgroep> updatablelijst;

   /**
    * These upload-dialog views are bound only when fillDialogUploadView calls
    * ButterKnife.bind(this, fillView). runnableklaar later rewrites them to show the finished
    * state.
    */
   @BindView(R.id.dialogSection1HeaderLabel) TextView uploadDialogSection1HeaderLabel;
   @BindView(R.id.dialogSection1FormulierNaamTextView) TextView uploadDialogSection1FormulierNaamTextView;
   @BindView(R.id.dialogSection1StreeplijstTextView) TextView uploadDialogSection1StreeplijstTextView;
   @BindView(R.id.dialogSection1VerzendFotosTextView) TextView uploadDialogSection1VerzendFotosTextView;
   @BindView(R.id.dialogSection2FormulierTypeTextView) TextView uploadDialogSection2FormulierTypeTextView;
   @BindView(R.id.dialogSection2MethodeTextView) TextView uploadDialogSection2MethodeTextView;
   @BindView(R.id.dialogSection2GebiedsnaamTextView) TextView uploadDialogSection2GebiedsnaamTextView;
   @BindView(R.id.dialogSection2KmhokTextView) TextView uploadDialogSection2KmhokTextView;
   @BindView(R.id.dialogSection2KmhokRow) TableRow uploadDialogSection2KmhokRow;
   @BindView(R.id.dialogSection2BezoekdagenTextView) TextView uploadDialogSection2BezoekdagenTextView;
   @BindView(R.id.dialogSection2BezoektijdTextView) TextView uploadDialogSection2BezoektijdTextView;
   @BindView(R.id.dialogSection2BezoektijdRow) TableRow uploadDialogSection2BezoektijdRow;
   @BindView(R.id.dialogSection2AanmaakdatumTextView) TextView uploadDialogSection2AanmaakdatumTextView;
   @BindView(R.id.dialogSection2BezoekdagenRow) TableRow uploadDialogSection2BezoekdagenRow;
   @BindView(R.id.dialogSection2BezoekduurTextView) TextView uploadDialogSection2BezoekduurTextView;
   @BindView(R.id.dialogSection2BezoekduurRow) TableRow uploadDialogSection2BezoekduurRow;
   @BindView(R.id.dialogSection3WaarnemingenTextView) TextView uploadDialogSection3WaarnemingenTextView;
   @BindView(R.id.dialogSection3SoortenTextView) TextView uploadDialogSection3SoortenTextView;
   @BindView(R.id.dialogSection3AbundantiesoortenTextView) TextView uploadDialogSection3AbundantiesoortenTextView;
   @BindView(R.id.dialogSection3AbundantiesoortenRow) TableRow uploadDialogSection3AbundantiesoortenRow;
   @BindView(R.id.dialogSection3DetailsoortenTextView) TextView uploadDialogSection3DetailsoortenTextView;
   @BindView(R.id.dialogSection3DetailsoortenRow) TableRow uploadDialogSection3DetailsoortenRow;
   @BindView(R.id.dialogSection3OnbekendesoortenTextView) TextView uploadDialogSection3OnbekendesoortenTextView;
   @BindView(R.id.dialogSection3FotobewijsTextView) TextView uploadDialogSection3FotobewijsTextView;

    /**
     * Returns the MainPrefs cached by initFormulierPrefs, so it is null until that has run.
     */
    private MainPrefs getMainPrefs() {
        return mainPrefs;
    }

    /**
     * Called when this pager page gains or loses visibility. The flag is stored first so the
     * update checks see the new value. The superclass call comes before setToolbarTitle, which
     * reads getUserVisibleHint. On becoming visible with a view, it re-runs the startup refreshes,
     * resets editpositiePref to 0 and calls onResume so the menu matches the reloaded list.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        setVisibleToUser(isVisibleToUser);
        super.setUserVisibleHint(isVisibleToUser);
        if (getView() != null && isVisibleToUser) {
            BackupUtil.refreshCloudBackupManager(getActivity());
            setToolbarTitle(getResources().getString(R.string.app_name));
            DaglijstTask.setDaglijstformulier(getActivity());
            refreshFormulierenLijst();
            InitializationsHelper.initNieuweWaarneming(getActivity());
            PreferencesUtil.setIntPrefValue("ManagingPrefs",this.getActivity(),"editpositiePref",0);
            hidekeyboard();
            onResume();
        }
    }


	// Dit overruled het onCreate van Fragment
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Roep eerst de ouder aan (indien gedefinieerd)
		super.onCreate(savedInstanceState);
	}

	/**
	 * Order matters: view and formulierPrefs must be set before refreshFormulierenLijst, which
	 * uses both and also assigns listView. The item listeners are attached only after that call.
	 */
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View top = inflater.inflate(R.layout.fragment_formulierlijst, container, false);
        view=top;
        ButterKnife.bind(top);
        setToolbarTitle(getResources().getString(R.string.app_name));
        initFormulierPrefs();
        PreferencesUtil.setIntPrefValue(AppConstants.DEFAULTPREFS,this.getActivity(),"formulierlijstKeuzePref",1);
        emptyView = (TextView) top.findViewById(R.id.empty_view);
        DaglijstTask.setDaglijstformulier(getActivity());
        refreshFormulierenLijst();
        InitializationsHelper.initNieuweWaarneming(getActivity());

        // The long-click listener is registered only for the pro variant, and it consumes the
        // event without further action.
        listView.setOnItemClickListener(new FormulierOnItemClickListener());
        if (getMainPrefs().isNovaPro()) {
            listView.setOnItemLongClickListener(new FormulierOnItemLongClickListener());
        }

        // The floating button starts the same new-form wizard as the "new form" menu item.
        final ImageButton myFab = (ImageButton) top.findViewById(R.id.nieuwformulier_actionbutton);
        myFab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // maak formulier adhv wizard
                vorigGeselecteerdFormulier = FormulierDAO.retrieveFormulierFromPrefs(getActivity());
                Intent intent = new Intent(getActivity(), FormulierActivity.class);
                intent.putExtra("action_name", "Nieuw");
                startActivityForResult(intent, FormulierConstants.REQUESTCODE_FORMULIERACTIVITY_NIEUW);
            }
        });

        return top;
    }

    public FormulierlijstAdapter getAdapter() {
        return adapter;
    }

    /**
     * Starts a background download only for groups matching the selected form's group that are
     * marked selected and updatable, both as "ja". Example: if the form's group is X and X and Y
     * both qualify, only X is sent. When the form's group equals "CEFGHMW", every iteration is
     * skipped and nothing downloads. An adapter with a selected form is required.
     */
    private void updateSoortgroepen() {
        // controleer of er soortgroepen zijn die bijgewerkt kunnen worden en update zonodig op achtergrond
        if (isVisibleToUser() == false) {
            return;
        }
        String selectedformword = adapter.getSelectedFormulier().getSoortgroep();
        ArrayList<Soortgroep> sglijst = StamDAO.getAlleSoortgroepen(getActivity());
        updatablelijst = new ArrayList<Soortgroep>();

        for (Soortgroep sg : sglijst){
            if (selectedformword.equals("CEFGHMW")) {
                continue;
            }
            if (adapter.getSelectedFormulier().getSoortgroep().equals(sg.getGroepid()) && sg.getGeselecteerd().equals("ja") && sg.getUpdatable().equals("ja")){
                updatablelijst.add(sg);
            }
        }
        if (!updatablelijst.isEmpty()) {
            SoortegroepenDownloadService soortgroepenDownloadService = new SoortegroepenDownloadService(getActivity());
            soortgroepenDownloadService.doJSONSoortgroepenUpdateDownloadAsync(updatablelijst);
        }
    }

    /**
     * Unlike updateSoortgroepen, this collects every selected, updatable group whatever the
     * current form is, and shows the update menu item only when that list is non-empty. It runs
     * after updateSoortgroepen in onPrepareOptionsMenu, so its wider list is what the update
     * dialog later shows.
     */
    private void controleerOpUpdatesSoortgroepen() {
        // controleer of er soortgroepen zijn die bijgewerkt kunnen worden en toon dan het update-menuitem
        if (isVisibleToUser() == false) {
            return;
        }
        ArrayList<Soortgroep> sglijst = StamDAO.getAlleSoortgroepen(getActivity());
        updatablelijst = new ArrayList<Soortgroep>();
        for (Soortgroep sg : sglijst){
            if (sg.getGeselecteerd().equals("ja") &&  sg.getUpdatable().equals("ja")) {
                updatablelijst.add(sg);
            }
        }
        // activeMenu is dereferenced without a check because this method is only reached from
        // onPrepareOptionsMenu, after onCreateOptionsMenu has set it.
        MenuItem bijwerkenmenuItem = (MenuItem) activeMenu.findItem(R.id.menuitem_bijwerkensoortgroepen);
        if (updatablelijst.isEmpty()) {
            if (bijwerkenmenuItem != null) {
                bijwerkenmenuItem.setVisible(false);
            }
        }
        else {
            if (bijwerkenmenuItem != null) {
                bijwerkenmenuItem.setVisible(true);
            }
        }
    }

    /**
     * setHasOptionsMenu makes the host call onCreateOptionsMenu and onPrepareOptionsMenu for this
     * fragment.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Roep eerst de ouder aan (indien gedefinieerd)
        super.onActivityCreated(savedInstanceState);
        hidekeyboard();
        setHasOptionsMenu(true);
    }

    /**
     * Clearing first leaves only this fragment's items. The two header items get blue bold titles
     * over their full text length, so they stand out as section headers.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.menu_formulierlijst, menu);
        activeMenu = menu;

        MenuItem formulierActies_item = activeMenu.findItem(R.id.header_formulieracties);
        MenuItem lijstActies_item = activeMenu.findItem(R.id.header_lijstacties);

        SpannableStringBuilder headerfa_title = new SpannableStringBuilder("Formulieracties");
        SpannableStringBuilder headerla_title = new SpannableStringBuilder("Lijstacties");

        StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
        headerfa_title.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(),R.color.holo_blue_light)), 0, headerfa_title.length(), 0);
        headerfa_title.setSpan(boldSpan, 0, headerfa_title.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        headerla_title.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(),R.color.holo_blue_light)), 0, headerla_title.length(), 0);
        headerla_title.setSpan(boldSpan, 0, headerla_title.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        formulierActies_item.setTitle(headerfa_title);
        lijstActies_item.setTitle(headerla_title);

    }

    /**
     * Runs every time the menu is about to show. Item visibility follows the current list choice,
     * the background update of the form's groups starts once a list is shown, and the update item
     * is toggled last.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        refreshMenuItems();
        // controleer meteen op updates van beschikbare soortgroepen als de lijst al getoond wordt
        if (adapter != null) {
            updateSoortgroepen();
        }
        controleerOpUpdatesSoortgroepen();
    }

    /**
     * verwijderOudeBezoekdagen runs before any item is handled. Edit, delete and upload are
     * refused with a snackbar while the list lock is set. The list-choice items persist 1 or 2 and
     * reload.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuitem) {

        MainActivity mainActivity = getMainActivity();

        InitializationsHelper.verwijderOudeBezoekdagen(mainActivity);

        switch (menuitem.getItemId()) {

            case R.id.menuitem_filterformlist:
                // filter lijst formulieren (losse lijsten, kmh-lijsten....)
                showfilterDialog(getView());
                return true;

            case R.id.menuitem_newform:
                // Maak nieuw formulier
                vorigGeselecteerdFormulier = FormulierDAO.retrieveFormulierFromPrefs(getActivity());
                Intent intent = new Intent(getActivity(), FormulierActivity.class);
                intent.putExtra("action_name", "Nieuw");
                startActivityForResult(intent, FormulierConstants.REQUESTCODE_FORMULIERACTIVITY_NIEUW);
                return true;

            case R.id.menuitem_viewform:
                // Bekijk formuliergegevens en metadata
                intent = new Intent(getActivity(), FormulierActivity.class);
                intent.putExtra("action_name", "Details");
                startActivityForResult(intent, FormulierConstants.REQUESTCODE_FORMULIERACTIVITY_OVERZICHT);
                return true;
            case R.id.menuitem_editform:
                // Wijzig formuliergegevens
                if (formulierPrefs.retrieveFormulierlijstLock()) {
                    Snackbar.make(view, R.string.msg_formulier_isvergrendeld_mag_niet_wijzigen,
                            Snackbar.LENGTH_SHORT).show();
                } else {
                    intent = new Intent(getActivity(), FormulierActivity.class);
                    intent.putExtra("action_name", "Wijzigen");
                    startActivityForResult(intent, FormulierConstants.REQUESTCODE_FORMULIERACTIVITY_WIJZIGEN);
                }
                return true;

            case R.id.menuitem_deleteform:
                // Verwijder formulier en waarnemingen
                if (formulierPrefs.retrieveFormulierlijstLock()) {
                    Snackbar.make(view, R.string.msg_formulier_isvergrendeld_mag_niet_verwijderen,
                            Snackbar.LENGTH_SHORT).show();
                } else {
                    toonVerwijderenFormulierDialog();
                }
                return true;

            case R.id.menuitem_uploadform:
                // Upload de gegevens
                if (formulierPrefs.retrieveFormulierlijstLock()) {
                    Snackbar.make(view, R.string.msg_formulier_isvergrendeld_mag_niet_uploaden,
                            Snackbar.LENGTH_SHORT).show();
                } else {
                    // Forms with no observations are not uploaded. Otherwise the service and
                    // manifest are prepared before the dialog, because the dialog content is read
                    // from the manifest.
                    Formulier uploadableForm = adapter.getSelectedFormulier();
                    int aantalwaarnemingen = uploadableForm.getTotaalaantalwaarnemingen();
                    if (aantalwaarnemingen != 0) {
                        BackupUtil.refreshCloudBackupManager(getActivity());
                        uploadService = UploadService.getInstance(getActivity(), adapter.getSelectedFormulier());
                        formulierManifest = uploadService.buildFormulierManifest(adapter.getSelectedFormulier());
                        toonVerzendenFormulierDialog(adapter.getSelectedFormulier()); // Dialoog met info over upload
                    } else {
                        Snackbar.make(view, R.string.msg_formulier_leeg,
                                Snackbar.LENGTH_SHORT).show();
                    }
                }
                return true;
            case R.id.menuitem_mailform:
                verstuurFormulierViaMail(adapter.getSelectedFormulier());
                return true;

            case R.id.menuitem_toonactieveformulieren:
                this.formulierPrefs.persistFormulierlijstKeuze(1);
                refreshFormulierenLijst();
                return true;
            case R.id.menuitem_toonverzondenformulieren:
                this.formulierPrefs.persistFormulierlijstKeuze(2);
                refreshFormulierenLijst();
                return true;

            case R.id.menuitem_restoreform:
                // Remembering the restore action lets refreshFormulierenLijst stay silent if the
                // sent list becomes empty after the restore.
                lastMenuAction = menuitem.getItemId();
                toonTerugzettenFormulierDialog();
                return true;

            case R.id.menuitem_bijwerkensoortgroepen:
                toonBijwerkenSoortgroepenDialog();
                return true;


            default:
                return super.onOptionsItemSelected(menuitem);
        }
    }

    /**
     * The list is reloaded first so the adapter's selected form is the created or edited one. Then
     * the observation-input page at pager index 1 re-initialises its GPS point. The local variable
     * named adapter inside this block shadows the field used just above it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        refreshFormulierenLijst();

        if (requestCode == FormulierConstants.REQUESTCODE_FORMULIERACTIVITY_NIEUW || requestCode == FormulierConstants.REQUESTCODE_FORMULIERACTIVITY_WIJZIGEN ) {
            if (requestCode == FormulierConstants.REQUESTCODE_FORMULIERACTIVITY_NIEUW) {
                if (adapter != null) {
                    // initialiseer (dropdown)lijst/ interface waarneming-invoer
                    adapter.updateSoortenlijst(adapter.getSelectedFormulier(), vorigGeselecteerdFormulier);
                }
            }
            // reinit van GPS-punt in de waarneming-invoer
            NovaPagerAdapter adapter = (NovaPagerAdapter) ((ViewPager) getActivity().findViewById(R.id.pager)).getAdapter();
            InvoerWaarnemingFragment iwf = (InvoerWaarnemingFragment) adapter.getRegisteredFragment(1);
            iwf.initGPS();
        }
    }

    private MainActivity getMainActivity() {
        return (MainActivity) getActivity();
    }

    /**
     * Sets item visibility from the list choice. Choice 2 shows view, mail, restore, delete and
     * show-active, and hides upload, edit and show-sent. Choice 1 with forms shows view, upload,
     * edit and show-sent, hides mail, restore and show-active, and leaves delete as it was. Choice
     * 1 without forms hides everything except show-sent. Any other choice changes nothing beyond
     * the filter item.
     */
    private void refreshMenuItems() {
        initFormulierPrefs();
        if (activeMenu != null) {
            MenuItem filterformlistitem;

            // The filter item is visible only when the active-group string contains "-V-".
            if (!alleActieveGroepenPref.contains("-V-")){
                filterformlistitem = (MenuItem) activeMenu.findItem(R.id.menuitem_filterformlist);
                if (filterformlistitem != null) {
                    filterformlistitem.setVisible(false);
                }
            }
            else {
                filterformlistitem = (MenuItem) activeMenu.findItem(R.id.menuitem_filterformlist);
                if (filterformlistitem != null) {
                    filterformlistitem.setVisible(true);
                }
            }
            if (formulierPrefs.getFormulierlijstKeuze() == 2) {
                MenuItem menuitem = (MenuItem) activeMenu.findItem(R.id.menuitem_viewform);
                if (menuitem != null) {
                    menuitem.setVisible(true);
                }
                menuitem = (MenuItem) activeMenu.findItem(R.id.menuitem_mailform);
                if (menuitem != null) {
                    menuitem.setVisible(true);
                }
                menuitem = (MenuItem) activeMenu.findItem(R.id.menuitem_restoreform);
                if (menuitem != null) {
                    menuitem.setVisible(true);
                }
                menuitem = (MenuItem) activeMenu.findItem(R.id.menuitem_uploadform);
                if (menuitem != null) {
                    menuitem.setVisible(false);
                }
                menuitem = (MenuItem) activeMenu.findItem(R.id.menuitem_deleteform);
                if (menuitem != null) {
                    menuitem.setVisible(true);
                }
                menuitem = (MenuItem) activeMenu.findItem(R.id.menuitem_editform);
                if (menuitem != null) {
                    menuitem.setVisible(false);
                }
                menuitem = (MenuItem) activeMenu.findItem(R.id.menuitem_toonverzondenformulieren);
                if (menuitem != null) {
                    menuitem.setVisible(false);
                }
                menuitem = (MenuItem) activeMenu.findItem(R.id.menuitem_toonactieveformulieren);
                if (menuitem != null) {
                    menuitem.setVisible(true);
                }
            } else if (formulierPrefs.getFormulierlijstKeuze() == 1) {
                if (!formulieren.isEmpty()) {
                    MenuItem menuitem = (MenuItem) activeMenu.findItem(R.id.menuitem_viewform);
                    if (menuitem != null) {
                        menuitem.setVisible(true);
                    }

                    menuitem = (MenuItem) activeMenu.findItem(R.id.menuitem_mailform);
                    if (menuitem != null) {
                        menuitem.setVisible(false);
                    }

                    menuitem = (MenuItem) activeMenu.findItem(R.id.menuitem_restoreform);
                    if (menuitem != null) {
                        menuitem.setVisible(false);
                    }

                    menuitem = (MenuItem) activeMenu.findItem(R.id.menuitem_uploadform);
                    if (menuitem != null) {
                        menuitem.setVisible(true);
                    }

                    menuitem = (MenuItem) activeMenu.findItem(R.id.menuitem_editform);
                    if (menuitem != null) {
                        menuitem.setVisible(true);
                    }

                    menuitem = (MenuItem) activeMenu.findItem(R.id.menuitem_toonverzondenformulieren);
                    if (menuitem != null) {
                        menuitem.setVisible(true);
                    }

                    menuitem = (MenuItem) activeMenu.findItem(R.id.menuitem_toonactieveformulieren);
                    if (menuitem != null) {
                        menuitem.setVisible(false);
                    }
                } else {
                    MenuItem menuitem = (MenuItem) activeMenu.findItem(R.id.menuitem_viewform);
                    if (menuitem != null) {
                        menuitem.setVisible(false);
                    }

                    menuitem = (MenuItem) activeMenu.findItem(R.id.menuitem_mailform);
                    if (menuitem != null) {
                        menuitem.setVisible(false);
                    }

                    menuitem = (MenuItem) activeMenu.findItem(R.id.menuitem_restoreform);
                    if (menuitem != null) {
                        menuitem.setVisible(false);
                    }

                    menuitem = (MenuItem) activeMenu.findItem(R.id.menuitem_uploadform);
                    if (menuitem != null) {
                        menuitem.setVisible(false);
                    }

                    menuitem = (MenuItem) activeMenu.findItem(R.id.menuitem_deleteform);
                    if (menuitem != null) {
                        menuitem.setVisible(false);
                    }

                    menuitem = (MenuItem) activeMenu.findItem(R.id.menuitem_editform);
                    if (menuitem != null) {
                        menuitem.setVisible(false);
                    }

                    menuitem = (MenuItem) activeMenu.findItem(R.id.menuitem_toonactieveformulieren);
                    if (menuitem != null) {
                        menuitem.setVisible(false);
                    }

                    menuitem = (MenuItem) activeMenu.findItem(R.id.menuitem_toonverzondenformulieren);
                    if (menuitem != null) {
                        menuitem.setVisible(true);
                    }
                }
            }
        }
    }

    /**
     * Prefs are re-read because other screens may have changed them. Focus is requested on the
     * root view so it receives key events.
     */
    @Override
    public void onResume() {
        super.onResume();
        initFormulierPrefs();
        if (activeMenu != null) {
            refreshMenuItems();
        }
        // ff voor de toetsenbordgebeurtenissen
        view.requestFocus();
    }


    /**
     * Only the visible pager page sets the toolbar title, so hidden pages do not overwrite it.
     */
    private void setToolbarTitle(String title) {
        if (getUserVisibleHint()) {
            ((MainActivity) getActivity()).getToobar().setTitle(title);
        }
    }

    /**
     * Re-reads every preference this fragment caches. It is called before each list or menu
     * refresh so changes made elsewhere take effect.
     */
    private void initFormulierPrefs() {
        formulierPrefs = new FormulierPrefs(getActivity());
        mainPrefs = getMainActivity().getMainPrefs();
        demoModusPref = PreferencesUtil.getIntPrefValue(AppConstants.DEFAULTPREFS, getActivity(), "appModusPrefs", 0);
        locatieProviderInAchtergrondPref = PreferencesUtil.getBooleanPrefValue(AppConstants.DEFAULTPREFS, getActivity(), "locatieProviderInAchtergrondPref", false);
        alleActieveGroepenPref = SoortgroepPrefs.retrieveAlleActieveGroepenPref(getActivity());
    }

    /**
     * Header text follows the list choice: 1 gives the active title and any other value the sent
     * title. "(gefilterd)" is added when the filter is anything but GEEN.
     */
    private void setFormulierlijstTypeHeader() {

        TextView soortgroepEnlijsttypeHeader = (TextView) view.findViewById(R.id.formulierlijst_formuliertype_header);
        if ((formulierPrefs.getFormulierlijstKeuze() == 1)) {
            if (formulierPrefs.getFormulierlijstFilter() == ProjectFilterEnum.GEEN) {
                soortgroepEnlijsttypeHeader.setText("Actieve Formulieren");
            } else {
                soortgroepEnlijsttypeHeader.setText("Actieve Formulieren (gefilterd)");
            }
        } else {
            if (formulierPrefs.getFormulierlijstFilter() == ProjectFilterEnum.GEEN) {
                soortgroepEnlijsttypeHeader.setText("Verzonden Formulieren");
            } else {
                soortgroepEnlijsttypeHeader.setText("Verzonden Formulieren (gefilterd)");
            }
        }
    }

    /**
     * Confirms putting a sent form back into the active list. The dialog shows its name,
     * observation and photo counts, and the send time when one is stored. The timestamp is parsed
     * as "yyyy-MM-dd HH:mm" and shown as "d MMMM yyyy om H:mm" with the minutes zero-padded, so 9
     * hours 5 minutes prints as 9:05. Without a timestamp, the date row is hidden.
     */
    private void toonTerugzettenFormulierDialog() {
        final Formulier terugtezettenFormulier = adapter.getSelectedFormulier();

        View fillView = ((android.app.Activity) getActivity()).getLayoutInflater().inflate(R.layout.dialog_formulier_terugzetten, null);
        ImageView image = fillView.findViewById(R.id.warningIcon);
        TextView formulierNaamTextView = (TextView) fillView.findViewById(R.id.terugzettenFormulier);
        TextView waarnemingTextView = (TextView) fillView.findViewById(R.id.terugzettenWaarnemingen);
        TextView fotoTextView = (TextView) fillView.findViewById(R.id.terugzettenFotos);
        TableRow verzenddatumRow = (TableRow) fillView.findViewById(R.id.dialogRowFormulierVerzendDatum);
        TextView verzendatumRowLabel = (TextView) fillView.findViewById(R.id.formulierVerzendstatusLabel);
        TextView verzenddatumWaardeTextView = (TextView) fillView.findViewById(R.id.formulierVerzendDatum);

        formulierNaamTextView.setText(terugtezettenFormulier.getNaam());
        waarnemingTextView.setText(String.valueOf(terugtezettenFormulier.getTotaalaantalwaarnemingen()) + " waarnemingen");
        fotoTextView.setText(String.valueOf(terugtezettenFormulier.getAantalbijgevoegdefotos()) + " foto's");
        if (!StringUtils.isEmpty(terugtezettenFormulier.getVerzondentimestamp())) {
            DateTimeFormatter outFormatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm");
            DateTime dt = outFormatter.parseDateTime(terugtezettenFormulier.getVerzondentimestamp());
            // Format voor output mbv een andere DateTimeFormatter
            outFormatter = DateTimeFormat.forPattern("d MMMM yyyy");
            String verzonddatum = outFormatter.print(dt);
            verzendatumRowLabel.setText(R.string.dialogterugzettenformulier_verzendstatus_verzonden_label);
            verzenddatumWaardeTextView.setText(verzonddatum + " om " + dt.getHourOfDay() + ":" + String.format("%02d", dt.getMinuteOfHour()));
        } else {
            verzendatumRowLabel.setText(R.string.dialogterugzettenformulier_verzendstatus_actief_label);
            verzenddatumRow.setVisibility(View.GONE);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
        builder.setTitle("Terugzetten formulier")
                .setCancelable(false)
                .setView(fillView)
                .setView(fillView)
                .setPositiveButton("Ja", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        // The status is reset in memory, then persisted. The day-list form is
                        // re-stored in prefs because it may be the form just restored. The reload
                        // may find the sent list empty, and lastMenuAction suppresses that
                        // snackbar.
                        zetFormulierWeerActief(terugtezettenFormulier);
                        FormulierDAO.updateFormulier(getActivity(), terugtezettenFormulier); // maak formulier weer actief
                        Formulier daglijstFormulier = DaglijstTask.getDaglijstformulier(getActivity());
                        if (daglijstFormulier != null) {
                            FormulierDAO.storeFormulierInPrefs(getActivity(), daglijstFormulier, daglijstFormulier.getId());
                        }
                        refreshFormulierenLijst();
                        Snackbar.make(view, R.string.msg_formulier_teruggezet,
                                Snackbar.LENGTH_SHORT).show();

                    }
                })
                .setNegativeButton("Nee", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();

        // Animation
        Animation animation = new AlphaAnimation(0, 1);
        animation.setDuration(500);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(6);
        image.startAnimation(animation);
    }

    /**
     * Marks the form active and clears its send date, timestamp and sent-observation count, so it
     * is treated as never sent.
     */
    private void zetFormulierWeerActief(Formulier formulier) {
        formulier.setFormulierstatus(FormulierStatusEnum.ACTIEF.getStatusId());
        // metadata opschonen
        formulier.setDatumverzonden(null);
        formulier.setVerzondentimestamp(null);
        formulier.setVerzondenaantalwaarnemingen(0);
    }

    /**
     * Lists the names in updatablelijst, one per line, and offers to download them.
     */
    private void toonBijwerkenSoortgroepenDialog() {
        View fillView = ((android.app.Activity) getActivity()).getLayoutInflater().inflate(R.layout.dialog_bijwerken_soortgroepen, null);
        TextView soortgroepenTextView = (TextView)fillView.findViewById(R.id.bijtewerkenSoortgroepen);

        StringBuilder sb = new StringBuilder();
        for (Soortgroep sg : updatablelijst) {
            sb.append(sg.getGroepnaam());
            sb.append("\n");
        }
        soortgroepenTextView.setText(sb.toString());

        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
        builder.setTitle("Bijwerken soortgroepen")
                 .setCancelable(false)
                .setView(fillView)
                .setView(fillView)
                .setPositiveButton("Nu bijwerken", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                                            // afgehandeld in eigen click-listener om automatische close te voorkomen
                    }
                })
                .setNegativeButton("Niet nu", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                    }
                });
        final AlertDialog dialog = builder.create();
        dialog.show();

        // getButton returns null before show(), so the real listener is attached after the dialog
        // is visible. It starts the download of the same list and then dismisses.
        Button positiveButton = (  (AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SoortegroepenDownloadService soortgroepenDownloadService = new SoortegroepenDownloadService(getActivity());
                soortgroepenDownloadService.doJSONSoortgroepenUpdateDownloadAsync(updatablelijst);
                dialog.dismiss();
            }
        });

    }

    /**
     * A form with no observations is deleted at once without confirmation. Otherwise a warning
     * dialog shows its counts and, for sent forms, only the send date with no time.
     */
    private void toonVerwijderenFormulierDialog() {
        final Formulier teVerwijderenFormulier = adapter.getSelectedFormulier();

        if (teVerwijderenFormulier.getTotaalaantalwaarnemingen() == 0) {
            verwijderFormulier(teVerwijderenFormulier);
        } else {

            View fillView = ((android.app.Activity) getActivity()).getLayoutInflater().inflate(R.layout.dialog_formulier_verwijderen, null);
            ImageView image = fillView.findViewById(R.id.warningIcon);
            TextView formulierNaamTextView = (TextView) fillView.findViewById(R.id.verwijderenFormulier);
            TextView waarnemingTextView = (TextView) fillView.findViewById(R.id.verwijderenWaarnemingen);
            TextView fotoTextView = (TextView) fillView.findViewById(R.id.verwijderenFotos);
            TableRow verzenddatumRow = (TableRow) fillView.findViewById(R.id.dialogRowFormulierVerzendDatum);
            TextView verzendatumRowLabel = (TextView) fillView.findViewById(R.id.formulierVerzendstatusLabel);
            TextView verzenddatumWaardeTextView = (TextView) fillView.findViewById(R.id.formulierVerzendDatum);

            formulierNaamTextView.setText(teVerwijderenFormulier.getNaam());
            waarnemingTextView.setText(String.valueOf(teVerwijderenFormulier.getTotaalaantalwaarnemingen()) + " waarnemingen");
            fotoTextView.setText(String.valueOf(teVerwijderenFormulier.getAantalbijgevoegdefotos()) + " foto's");
            if (!StringUtils.isEmpty(teVerwijderenFormulier.getVerzondentimestamp())) {
                DateTimeFormatter outFormatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm");
                DateTime dt = outFormatter.parseDateTime(teVerwijderenFormulier.getVerzondentimestamp());
                // Format voor output mbv een andere DateTimeFormatter
                outFormatter = DateTimeFormat.forPattern("d MMMM yyyy");
                String verzonddatum = outFormatter.print(dt);
                verzendatumRowLabel.setText(R.string.dialogverwijderenformulier_verzendstatus_verzonden_label);
                verzenddatumWaardeTextView.setText(verzonddatum);
            } else {
                verzendatumRowLabel.setText(R.string.dialogverwijderenformulier_verzendstatus_actief_label);
                verzenddatumRow.setVisibility(View.GONE);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
            builder.setTitle("Verwijderen formulier")
                     .setCancelable(false)
                    .setView(fillView)
                    .setView(fillView)
                    .setPositiveButton("Ja", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                            verwijderFormulier(teVerwijderenFormulier);
                        }
                    })
                    .setNegativeButton("Nee", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                        }
                    });

            AlertDialog alert = builder.create();
            alert.show();

            // Animation
            Animation animation = new AlphaAnimation(0, 1);
            animation.setDuration(500);
            animation.setRepeatMode(Animation.REVERSE);
            animation.setRepeatCount(6);
            image.startAnimation(animation);
        }
    }

    /**
     * Removes the GPS tracklogs and tracks, then the form with its observations, then the photos
     * of those observations. The day-list form is then re-stored in prefs and the list reloaded.
     */
    private void verwijderFormulier(Formulier teVerwijderenFormulier) {
        GPSTrackDAO.eraseTracklogsVanFormulier(view.getContext(),teVerwijderenFormulier);
        GPSTrackDAO.eraseTracksVanFormulier(view.getContext(),teVerwijderenFormulier);
        FormulierDAO.eraseFormulierEnWaarnemingen(view.getContext(), teVerwijderenFormulier);
        // verwijder mogelijke foto's van zojuist verwijderde waarnemingen
        PhotoHandler.removeAllFormPhotos(teVerwijderenFormulier);
        // reinit live daglijst
        Formulier daglijstFormulier = DaglijstTask.getDaglijstformulier(getActivity());
        if (daglijstFormulier != null) {
            FormulierDAO.storeFormulierInPrefs(getActivity(), daglijstFormulier, daglijstFormulier.getId());
        }
        refreshFormulierenLijst();
        Snackbar.make(view, R.string.msg_formulier_verwijderd,
                Snackbar.LENGTH_SHORT).show();
    }

    /**
     * Fills the upload summary dialog from the form and formulierManifest, so the manifest must
     * already be built.
     */
    private View fillDialogUploadView(Formulier formulier) {
        FormulierTypeEnum formulierTypeEnum = FormulierTypeEnum.findFormulierTypeEnumByType(formulier.getType());

        View fillView = ((android.app.Activity) getActivity()).getLayoutInflater().inflate(R.layout.dialog_formulier_verzenden, null);
        // Binding to this fragment points the @BindView fields at this new dialog view, so later
        // runnables update the dialog that is showing.
        ButterKnife.bind(this,fillView);

        DateTimeFormatter formatter = DateTimeFormat.forPattern("d MMMM yyyy");

        // A day list is named by its creation date from the manifest instead of its form name.
        if (StringUtils.equals(formulier.getTypenaam(), "daglijst")) {
            LocalDate localDate = new LocalDate(formulierManifest.getAanmaakdatum());
            uploadDialogSection1FormulierNaamTextView.setText("DAGLIJST van " + formatter.print(localDate));
        } else {
            uploadDialogSection1FormulierNaamTextView.setText(formulier.getNaam());
        }

        if (formulierTypeEnum == FormulierTypeEnum.NIEUWESTREPEN) {
            uploadDialogSection2FormulierTypeTextView.setText("FLORON Het Nieuwe Strepen");
        } else {
            uploadDialogSection2FormulierTypeTextView.setText(formulier.getTypenaam());
        }

        // The visit duration is the type name with the type's base name removed from its start.
        // Example: a type name of "X 30 min" with base name "X" shows "30 min". Other types hide
        // the duration row.
        if (formulierTypeEnum == FormulierTypeEnum.NIEUWESTREPEN) {
            String bezoekduurStr = FormulierTypeEnum.findNaamByType(formulier.getType());
            bezoekduurStr = StringUtils.removeStart(formulier.getTypenaam(), bezoekduurStr).trim();
            uploadDialogSection2BezoekduurTextView.setText(bezoekduurStr);
        } else {
            uploadDialogSection2BezoekduurRow.setVisibility(View.GONE);
        }

        uploadDialogSection2MethodeTextView.setText(FormulierTypeEnum.findGroepByType(formulier.getType()));
        uploadDialogSection2GebiedsnaamTextView.setText(formulierManifest.getGebied());
        // The km-square row appears only for types in the same cluster as KILOMETERHOK.
        if (formulierTypeEnum.getCluster() == FormulierTypeEnum.KILOMETERHOK.getCluster()) {
            uploadDialogSection2KmhokTextView.setText(formulierManifest.getKmhok());
        } else {
            uploadDialogSection2KmhokRow.setVisibility(View.GONE);
        }
        LocalDate localDate = new LocalDate(formulierManifest.getAanmaakdatum());
        uploadDialogSection2AanmaakdatumTextView.setText(formatter.print(localDate));
        // Day lists hide the visit-days and visit-time rows. Other types use the singular "dag"
        // when the form has exactly one visit day.
        if (formulierTypeEnum != FormulierTypeEnum.DAGLIJST) {
            if (formulier.getAantalbezoekdagen() == 1) {
                uploadDialogSection2BezoekdagenTextView.setText(formulierManifest.getBezoekdagen() + " " +"dag");
            } else {
                uploadDialogSection2BezoekdagenTextView.setText(formulierManifest.getBezoekdagen() + " dagen");
            }
            uploadDialogSection2BezoektijdTextView.setText(formulierManifest.getBezoekuren() + " uur (afgerond)");
        } else {
            uploadDialogSection2BezoekdagenRow.setVisibility(View.GONE);
            uploadDialogSection2BezoektijdRow.setVisibility(View.GONE);
        }

        uploadDialogSection1StreeplijstTextView.setText("Aantal waarnemingen: " + formulierManifest.getAantalWaarnemingen());

        // The photo line is hidden when the manifest counts no photos.
        if (formulierManifest.getTotaalAantalfotos() > 0) {
            uploadDialogSection1VerzendFotosTextView.setText("Aantal foto's: " + formulierManifest.getTotaalAantalfotos());
        } else {
            uploadDialogSection1VerzendFotosTextView.setVisibility(View.GONE);
        }

        uploadDialogSection3WaarnemingenTextView.setText(String.valueOf(formulierManifest.getAantalWaarnemingen()));
        uploadDialogSection3SoortenTextView.setText(String.valueOf(formulierManifest.getAantalSoorten()));

        // Abundance and detail counts exist only for the plants group, so other groups hide those
        // rows.
        if (formulier.getSoortgroep().equals(SoortgroepEnum.PLANTEN.getSoortgroepid())) {
            uploadDialogSection3AbundantiesoortenTextView.setText(String.valueOf(formulierManifest.getAantalAbundant()));
            uploadDialogSection3DetailsoortenTextView.setText(String.valueOf(formulierManifest.getAantalDetail()));
        } else {
            uploadDialogSection3AbundantiesoortenRow.setVisibility(View.GONE);
            uploadDialogSection3DetailsoortenRow.setVisibility(View.GONE);
        }

        uploadDialogSection3OnbekendesoortenTextView.setText(String.valueOf(formulierManifest.getAantalOnbekend()));
        uploadDialogSection3FotobewijsTextView.setText(String.valueOf(formulierManifest.getAantalFotobewijzen()));

        return fillView;
    }

    /**
     * Builds the upload order from the manifest's photo list by appending the form's XML file
     * (files dir, named appid-uuid.xml) and then the "lastpost" marker. Example: two photos give
     * [photo1, photo2, xml, "lastpost"], so numphotofiles becomes 4 - 2 = 2.
     */
    private String[] buildUploadFilelistFromManifest(Formulier formulier) {
        // maak arraylijst van bestanden die geupload moeten worden, incl. paden
        List<String> uploadlijst = formulierManifest.getPhotos();
        String xmlfile = getActivity().getFilesDir().getPath() +  "/" + formulier.getAppid() + "-" + formulier.getUuid() + ".xml";
        uploadlijst.add(xmlfile);
        uploadlijst.add("lastpost"); // marker voor het einde van de upload
        return uploadlijst.toArray(new String[0]);
    }

    /**
     * Warns with a toast on the UI thread when the total visit duration, as text, does not appear
     * in the form's type name. Example: total 45 with a type name containing only "60" triggers
     * the warning.
     */
    private void controleerBezoekduur(Formulier uploadableForm) {
        // vergelijk bezoekduur die is aangegeven in de formuliertypenaam met de totale bezoekduur
        // toon toaster met waarschuwing als de bezoekduur niet in de typenaam voorkomt
        if (!StringUtils.contains(uploadableForm.getTypenaam(),String.valueOf(uploadableForm.getTotalebezoekduur()))) {
            Resources res = getMainActivity().getResources();
            String msg = res.getString(R.string.msg_bezoekduur_bezoektijd_afwijking);
            msg = String.format(msg,String.valueOf(uploadableForm.getTotalebezoekduur()));
            final String msg2 = msg;
            MainActivity main = getMainActivity();
            main.runOnUiThread(() -> Toaster.showColoredToast(getMainActivity(),1,16,msg2,1, R.drawable.background_warning));
        }
    }

    /**
     * Opens the upload dialog and wires the two-stage positive button. First press uploads, and
     * after success the same button, relabelled "Sluiten", closes the dialog. Cancel clears the
     * form's send date and timestamp and deletes the CSV.
     */
    private void toonVerzendenFormulierDialog(final Formulier uploadableForm) {
        // creeer CSV-bestand in tmp-dir
        AppInitUtil.createNovaTmpDir();

        String csvfie = CSVWriter.getCsvFilenaam(uploadableForm);

        externalcsvfile= new File(FileUtils.getCacheDir() + csvfie);

        View fillView = fillDialogUploadView(uploadableForm);

        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
        builder.setTitle("Uploaden formulier")
                .setCancelable(false)
                .setView(fillView)
                .setView(fillView)
                .setPositiveButton("Uploaden", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                    }
                })
                .setNegativeButton("Annuleren", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        // bij cancel op deze dialog worden de verzendgegevens gewist
                        uploadableForm.setDatumverzonden(null);
                        uploadableForm.setVerzondentimestamp(null);
                        // verwijder csv
                        UploadFileHelper.removeCsvfile(externalcsvfile);
                    }
                });

        // The button listener is replaced after show() so that pressing Uploaden does not close
        // the dialog automatically.
        final AlertDialog dialog = builder.create();
        dialog.show();
        // The visit-duration check runs only for form types numbered 90 to 110 inclusive.
        if (uploadableForm.getType() >= 90 && uploadableForm.getType() <= 110) {
            controleerBezoekduur(uploadableForm);
        }
        // The file list is built once per dialog, before any click, so every upload attempt from
        // this dialog uses the same entries.
        uploadlist = buildUploadFilelistFromManifest(uploadableForm);

        Button positiveButton = (  (AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
        // Steps in order: ignore a repeat within one second, refuse in demo mode, close if the
        // button already reads "Sluiten", require internet, refresh the species-group list and
        // verify the stored login. Only then does the worker thread upload.
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // bescherming tegen snel herhaald klikken op de positive-button
                if ((SystemClock.elapsedRealtime() - mLastClickTime) < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                if (demoModusPref == 0) {
                    UploadFileHelper.removeCsvfile(externalcsvfile);
                    Resources res = getActivity().getResources();
                    String msg = res.getString(R.string.msg_geen_upload_demomodus);
                    Toaster.showColoredToast(getActivity(),1,1,msg,1, R.drawable.background_info);
                    return;
                }

                // The button label doubles as state: runnableklaar sets "Sluiten" after a
                // successful upload, so this press closes the dialog and reloads the list.
                if (dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString().equals("Sluiten")) {
                    dialog.dismiss();
                    // vraag beoordeling aan, alleen nadat formulier is verzonden
                    if (serverResponseCode == 200) {
                        RateAppUtil rateAppUtil = new RateAppUtil();
                        rateAppUtil.tryRating(getActivity());
                    }

                    refreshFormulierenLijst();
                    return;
                }

                if (NetworkUtil.heeftInternetToegang(getActivity()) == false) {
                    return;
                }
                /* en haal evt update-lijst soortgroepen op */
                SoortegroepenDownloadService soortgroepenDownloadService = new SoortegroepenDownloadService(getActivity());
                soortgroepenDownloadService.getJSONDataBeschikbareSoortgroepen("UPDATE",false);

                String loginnaamVerspreidingsatlasPref = PreferencesUtil.getStringPrefValue(AppConstants.DEFAULTPREFS,getActivity(),"loginnaamVerspreidingsatlasPref","onbekend");
                String wachtwoordVerspreidingsatlasPref = PreferencesUtil.getStringPrefValue(AppConstants.DEFAULTPREFS,getActivity(),"wachtwoordVerspreidingsatlasPref","onbekend");

                // Login name and password come from prefs. Any code other than 200 stops the
                // upload. A 504 gets the service-unavailable message and every other code the
                // wrong-credentials message.
                int httpheaderrespcode = NetworkUtil.checkHttpPostLoginCredentials("www.atlas.example",System.getProperty("nova.url.atlaslogin", "https://www.atlas.example/login/verify_credentials.aspx"),loginnaamVerspreidingsatlasPref,wachtwoordVerspreidingsatlasPref);
                // altijd checken op credentials
                if (httpheaderrespcode !=200) {
                    if (httpheaderrespcode == 504) { // timeout
                        Toaster.showColoredToast(getActivity(),1,1,getActivity().getResources().getString(R.string.msg_va_niet_beschikbaar),1, R.drawable.background_error);
                    } else {
                        Toaster.showColoredToast(getActivity(),1,1,getActivity().getResources().getString(R.string.msg_va_foutieve_inloggegevens),1, R.drawable.background_error);
                    }
                    return;
                }

                serverResponseCode = 0;

                // The two entries after the photos are the XML and the marker. With at least one
                // photo, the counter starts at 1 and the first message reads "Upload foto 1 van
                // N".
                numphotofiles = uploadlist.length - 2;
                if (numphotofiles >= 1) {
                    photofileuploadcounter = 1;
                }
             // The non-cancelable progress dialog is dismissed by the worker thread on success or
             // failure.
             progressDialog = new ProgressDialog(view.getContext(), R.style.customProgressDialog);
             progressDialog.setCancelable(false);

             if(photofileuploadcounter == 1){
                progressDialog.setMessage("Upload foto " + photofileuploadcounter  + " van " + numphotofiles + "...");
             } else {
                progressDialog.setMessage("Upload soortenlijst...");
             }
             progressDialog.show();

            // Switches the upload dialog to its finished state: new title and header, check marks
            // after the counts, "Sluiten" on the positive button and no cancel button.
            final Runnable runnableklaar = () -> {
                dialog.setTitle("Upload formulier klaar");
                uploadDialogSection1HeaderLabel.setText("Formulier verzonden");
                uploadDialogSection1StreeplijstTextView.setText("Aantal waarnemingen: " + formulierManifest.getAantalWaarnemingen() + " \u2713");

                if (formulierManifest.getTotaalAantalfotos() > 0) {
                    uploadDialogSection1VerzendFotosTextView.setText("Aantal foto's: " + formulierManifest.getTotaalAantalfotos() + " \u2713");
                }

                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setText("Sluiten");
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setVisibility(View.GONE);
            };

            // Maps serverResponseCode to the user message: 200 sent, 500 HTTP error, anything else
            // unknown failure.
            final Runnable runnableResultaat = () -> {
                if (serverResponseCode == 200) {
                    Resources res = getActivity().getResources();
                    String msg = res.getString(R.string.msg_formulier_verzonden);
                    Toaster.showColoredToast(getActivity(),1,1,msg,0, R.drawable.background_info);
                } else if (serverResponseCode == 500) {
                    Resources res = getActivity().getResources();
                    String msg = res.getString(R.string.msg_formulier_niet_verzonden_httperror);
                    Toaster.showColoredToast(getActivity(),1,1,msg,0, R.drawable.background_error);
                } else {
                    Resources res = getActivity().getResources();
                    String msg = res.getString(R.string.msg_formulier_niet_verzonden_onbekend);
                    Toaster.showColoredToast(getActivity(),1,1,msg,0, R.drawable.background_error);
                }
            };

            final Runnable runnableupdatesoortgroepen = () -> {
                updateSoortgroepen();
            };

            // Runs on the worker thread. Each entry except the marker is posted, and the loop
            // breaks on the first non-200 code, leaving lastfile at the failed entry. After each
            // entry, a 100 ms pause precedes a posted label update: a .jpg advances the photo
            // number, and anything else shows the species-list message.
            final Runnable runnableupload =  () -> {
                for (String s : uploadlist) {
                    lastfile = s;
                    if (!s.equals("lastpost")) {
                        serverResponseCode = uploadService.uploadFile(progressDialog,s);
                        if (serverResponseCode != 200) {
                            // afbreken loop
                            break;
                        }
                    }

                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Update label
                    progressHandler.post(() -> {
                        if (StringUtils.endsWith(s,".jpg")) {
                            photofileuploadcounter++;
                            progressDialog.setMessage("Upload foto " + photofileuploadcounter  + " van " + numphotofiles + "...");
                        } else {
                            progressDialog.setMessage("Upload soortenlijst...");
                        }
                    });
                }

                // Both conditions together mean every file returned 200. standby keeps the part of
                // the resource string before its first "_" plus the part after its last "_".
                // Example: "ab_cd_ef" becomes "abef". That result is the sender name for the
                // confirmation mail.
                if (lastfile.equals("lastpost") && serverResponseCode == 200) {
                    String standby = getResources().getString(R.string.standby);
                    standby = StringUtils.substringBefore(standby,"_") + StringUtils.substringAfterLast(standby,"_");

                    // After the form is marked sent, a sent day-list form resets the form prefs,
                    // and any other day-list form is stored again.
                    uploadService.updateFormuliergegevens(formulierManifest);
                    Formulier daglijstFormulier = DaglijstTask.getDaglijstformulier(getActivity());
                    if (daglijstFormulier != null) {
                        if (daglijstFormulier.getFormulierstatus() == FormulierStatusEnum.VERZONDEN.getStatusId()) {
                            FormulierDAO.initFormulierInPrefs((getActivity()));
                        } else {
                            FormulierDAO.storeFormulierInPrefs(getActivity(), daglijstFormulier, daglijstFormulier.getId());
                        }
                    }
                    // kopieer csv-bestand ten behoeve van de mail
                    UploadFileHelper.cvsFileCopier(getActivity(),csvfie);
                    sendEmailBevestiging(uploadableForm,externalcsvfile,standby);
                    // werk soortgroepen bij
                    getActivity().runOnUiThread(runnableupdatesoortgroepen);
                    progressDialog.dismiss();
                    progressHandler.post(runnableklaar);
                    progressHandler.post(runnableResultaat);
                }

                // On any failure the CSV is deleted and only the result message is shown, so the
                // dialog keeps its Uploaden button for another attempt.
                if (serverResponseCode != 200) {
                    UploadFileHelper.removeCsvfile(externalcsvfile);
                    progressDialog.dismiss();
                    // resultaat tonen
                    progressHandler.post(runnableResultaat);
                }
            };

            // The response code is reset right before the thread starts, so a stale value cannot
            // be read as a result.
            Thread thread = new Thread(runnableupload);
            serverResponseCode = 0;
            thread.start();
            }
           });
    }

    // helpmethode om csv te kopieren
    private void copyCsvToExternal(File src, File dst) {
        try {
            FileUtils.copyFileUsingStream(src,dst);
        } catch (IOException e) {
            Log.e("NOVA","Kan csv=bestand " + src.getName() + " niet kopi\u00ebren.");
            e.printStackTrace();
        }
    }

    @Override
    public void notifyOfThreadComplete(Thread thread) {
        Snackbar.make(view, "Klaar", Snackbar.LENGTH_SHORT).show();
    }

    /**
     * Mails an upload confirmation from an AsyncTask. The recipient comes from emailadresPref and
     * the greeting name from waarnemerNaamPref, each with a fallback. The form label used in both
     * body and subject depends on kmhoktype and type. "geen" plus a non-day-list form gives name,
     * creation date and extra1. "geen" plus a day list gives the name alone. Any other kmhoktype
     * gives name plus km-square x-y.
     */
    private void sendEmailBevestiging(final Formulier uploadableForm,final File attachmentcsvfile,final String naambevestiging) {
        final AsyncTask<Void, Void, Void> mTask = new AsyncTask<Void, Void, Void>() {

    // Set only when send() returns. onPostExecute reads it on the UI thread to decide between
    // cleanup and an error toast.
    Boolean sent = false;
        @Override
        public Void doInBackground(Void... arg0){
            try {
                MailService m = new MailService("noreply@nova.example",naambevestiging);
                String to = PreferencesUtil.getStringPrefValue(AppConstants.DEFAULTPREFS,getActivity(),"emailadresPref","support@nova.example");
                String[] toArr = {to};
                StringBuilder sb = new StringBuilder();
                String waarnemernaam = PreferencesUtil.getStringPrefValue(AppConstants.DEFAULTPREFS,getActivity(),"waarnemerNaamPref","NOVA gebruiker");
                sb.append("Beste ");
                sb.append(waarnemernaam );
                sb.append(",\n\n");
                sb.append("Hierbij de resultaten van je upload van formulier\n");

                    if (uploadableForm.getKmhoktype().equals("geen")) {
                       if (uploadableForm.getType() != FormulierTypeEnum.DAGLIJST.getType()) {
                            sb.append(uploadableForm.getNaam());
                            sb.append(" ");
                            sb.append(uploadableForm.getDatumaangemaakt());
                            sb.append("-");
                            sb.append(uploadableForm.getExtra1());
                        } else {
                            sb.append(uploadableForm.getNaam());
                        }
                    } else {
                        sb.append(uploadableForm.getNaam());
                            sb.append(" ");
                        sb.append(uploadableForm.getKmhokx());
                        sb.append("-");
                        sb.append(uploadableForm.getKmhoky());
                    }

                    sb.append("\n");
                    sb.append("aangemaakt met ");
                    sb.append(uploadableForm.getAppid());
                    sb.append(".\n");

                sb.append("Je waarnemingen kun je over ca 10 minuten bekijken op\n");
                sb.append("www.atlas.example/waarnemingen/bezoeken.\n\n");

                    // The closing signature is chosen by the form's species group, with a default
                    // for groups not matched.
                    if (uploadableForm.getSoortgroep().equals(SoortgroepEnum.ALLEMOSSEN.getSoortgroepid())) {
                        sb.append("Met vriendelijke groet,\n");
                        sb.append("Bryologische en Lichenologische Werkgroep");
                    } else if (uploadableForm.getSoortgroep().equals(SoortgroepEnum.PADDENSTOELEN.getSoortgroepid())) {
                        sb.append("Met vriendelijke groet,\n");
                        sb.append("Nederlandse Mycologische Vereniging");
                    } else if (uploadableForm.getSoortgroep().equals(SoortgroepEnum.WEEKDIEREN.getSoortgroepid())) {
                        sb.append("Met vriendelijke groet,\n");
                        sb.append("Stichting ANEMOON");
                    }
                    else {
                        sb.append("Met vriendelijke groet,\n");
                        sb.append("FLORON");

                    }

                m.setFrom("NOVA");
                m.setTo(toArr);
                if (uploadableForm.getKmhoktype().equals("geen")) {
                    if (uploadableForm.getType() != FormulierTypeEnum.DAGLIJST.getType()) {
                        m.setSubject("Upload-resultaten " + uploadableForm.getNaam() + " " + uploadableForm.getDatumaangemaakt() + "-" + uploadableForm.getExtra1());
                    } else {
                        m.setSubject("Upload-resultaten " + uploadableForm.getNaam());
                    }
                } else {
                    m.setSubject("Upload-resultaten " + uploadableForm.getNaam() + " " + uploadableForm.getKmhokx() + "-" + uploadableForm.getKmhoky());
                }

                m.setBody(sb.toString());

                // A MessagingException leaves sent false and shows the mail-error toast through a
                // main-looper Handler, because this runs off the UI thread. Other exceptions reach
                // the outer catch, which does the same.
                try {
                    if (attachmentcsvfile.exists()) {
                        m.addAttachment(getActivity(),attachmentcsvfile.getAbsolutePath(),attachmentcsvfile.getName());
                    }
                    sent = m.send();
                } catch (MessagingException e) {
                   new Handler(Looper.getMainLooper()).post(() -> {
                       Resources res = getActivity().getResources();
                       String msg = res.getString(R.string.email_fout);
                       Toaster.showColoredToast(getActivity(),1,1,msg,0, R.drawable.background_error);
                    }
                   );
                    Log.e("sendEmailBevestiging", "Email kon niet worden verzonden", e);
                }
            } catch (Exception e) {
                // tonen
                new Handler(Looper.getMainLooper()).post(() -> {
                            Resources res = getActivity().getResources();
                            String msg = res.getString(R.string.email_fout);
                            Toaster.showColoredToast(getActivity(),1,1,msg,0, R.drawable.background_error);
                        }
                );
            }
            return null;
        }

        // Runs on the UI thread. After a successful send it deletes the CSV, initialises crash
        // reporting if that has not happened yet, and logs an upload event with the form type name
        // in lower case and the observer name.
        @Override
        protected void onPostExecute(Void result) {

            if (sent) {
                // temp file opruimen
                UploadFileHelper.removeCsvfile(externalcsvfile);

                if(!Fabric.isInitialized()) {
                    Fabric.with(getActivity(), new Crashlytics());
                    CrashlyticsUtil.logUser(getActivity());
                }
                Answers.getInstance().logCustom(new CustomEvent("Upload waarneming")
                        .putCustomAttribute("Formulier",FormulierTypeEnum.findNaamByType(uploadableForm.getType()).toLowerCase())
                        .putCustomAttribute("Waarnemer",CrashlyticsUtil.getWaaarnemerNaam(getActivity())));

            } else {
                Resources res = getActivity().getResources();
                String msg = res.getString(R.string.email_fout);
                Toaster.showColoredToast(getActivity(),1,1,msg,0, R.drawable.background_error);
            }
            }
    };

    mTask.execute();

    }



    /**
     * Clears the form's GPS lock values unless location tracking may continue in the background.
     */
    public void handleTerminationGPSFormulierLocks() {
        if (!locatieProviderInAchtergrondPref) {
            formulierPrefs.terminateFormulierGPSLockValues();
        }

    }

    /**
     * Loads the forms for the current filter and list choice. An empty sent list falls back to the
     * active list, with a snackbar unless a restore just happened. An empty active list resets the
     * selected form id to 0 and re-initialises the form prefs. Prefs are re-read afterwards
     * because the choice may have changed. Then the header and menu are updated and the list or
     * empty view shown. It always returns true.
     */
    public boolean refreshFormulierenLijst() {
        formulieren = FormulierDAO.getFormulieren(view.getContext(),this.getActivity(),formulierPrefs.getFormulierlijstFilter(),formulierPrefs.getFormulierlijstKeuze() );
        // Bij een lege lijst verzonden formulieren terug naar de actieve formulieren.
        if (formulieren.isEmpty()) {
                if (formulierPrefs.getFormulierlijstKeuze() == 2) {
                    if (lastMenuAction != R.id.menuitem_restoreform) {
                        Snackbar.make(view, R.string.msg_verzondenformulierlijst_is_leeg,
                                Snackbar.LENGTH_SHORT).show();
                    } else {
                        lastMenuAction = 0;
                    }

                    // terug naar lijst "actieve formulieren"
                    this.formulierPrefs.persistFormulierlijstKeuze(1);
                initFormulierPrefs();
                    formulieren = FormulierDAO.getFormulieren(view.getContext(), this.getActivity(), formulierPrefs.getFormulierlijstFilter(), formulierPrefs.getFormulierlijstKeuze());
                    if (formulieren.isEmpty()) {
                        FormulierPrefs.persistGeselekteerdAciefFormulierId(getActivity(), 0);
                    }
                } else {
                    FormulierPrefs.persistGeselekteerdAciefFormulierId(getActivity(), 0);
                    FormulierDAO.initFormulierInPrefs((getActivity()));
                }
        }

           initFormulierPrefs();
           setFormulierlijstTypeHeader();
        if (activeMenu != null) {
            refreshMenuItems();
        }

        // The list and empty views are looked up on every refresh. onCreateView depends on
        // listView being assigned here before it attaches the item listeners.
        listView = (ListView) view.findViewById(R.id.formulierlijst);
        emptyView = (TextView) view.findViewById(R.id.empty_formview);

        if (!formulieren.isEmpty()) {
                listView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                listView.setItemsCanFocus(false);
                initFormulierenLijstAdapter();
            } else {
                listView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
        return true;
    }

    /**
     * With internet access, the mail-app chooser is offered to send the form's observation file.
     * Without it, an alert snackbar appears instead.
     */
    private void verstuurFormulierViaMail(Formulier formulier) {
        if (NetworkUtil.heeftInternetToegang(getActivity())) {
            // toon acceptabele mailapps om waarnemingsbestand te verzenden
            MailIntentUtil mailIntentUtil = new MailIntentUtil(getActivity());
            mailIntentUtil.toonMailFormulierDialog(formulier);
        } else {
            SnackbarBuilder.showAlertSnackbar(view,R.string.msg_geen_netwerkverbinding,Snackbar.LENGTH_SHORT);
        }
    }

    /**
     * A new adapter is built for the freshly loaded forms, with the root view registered as its
     * parent. The first selected form is kept as the previous selection if none was set, and the
     * species list is initialised for the selected form.
     */
    private void initFormulierenLijstAdapter() {
        adapter = new FormulierlijstAdapter(view.getContext(), formulieren, formulierPrefs, mainPrefs);
        // registreer parent
        adapter.setParentView(view);
        listView.setAdapter(adapter);
        if (vorigGeselecteerdFormulier == null) {
            vorigGeselecteerdFormulier = adapter.getSelectedFormulier();
        }
        // initialiseer (dropdown)lijst/GUI
        adapter.updateSoortenlijst(adapter.getSelectedFormulier());
    }

    /**
     * Single-choice dialog of the project filters, preselected by the current filter's id. The
     * chosen name is matched to its enum, persisted, the dialog closed and the list reloaded. The
     * neutral button leaves the filter unchanged.
     */
    private void showfilterDialog(View view) {
        final CharSequence[] items = ProjectFilterEnum.getAllProjectFilterNames();
        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
        builder.setTitle("Te tonen formulieren");
        // built-in cancel-button
        builder.setNeutralButton("Annuleren", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // niets doen
             }
        });
        formulierPrefs.getFormulierlijstFilter();
        builder.setSingleChoiceItems( items,formulierPrefs.getFormulierlijstFilter().getFilterId(), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (ProjectFilterEnum.GEEN.getFilterNaam().equals(items[which])) {
                    formulierPrefs.persistFormulierlijstFilter(ProjectFilterEnum.GEEN);
                } else if (ProjectFilterEnum.DAGLIJSTEN.getFilterNaam().equals(items[which])){
                    formulierPrefs.persistFormulierlijstFilter(ProjectFilterEnum.DAGLIJSTEN);
                } else if (ProjectFilterEnum.GEENDAGLIJSTEN.getFilterNaam().equals(items[which])) {
                    formulierPrefs.persistFormulierlijstFilter(ProjectFilterEnum.GEENDAGLIJSTEN);
                } else if (ProjectFilterEnum.LOSSELIJSTEN.getFilterNaam().equals(items[which])) {
                    formulierPrefs.persistFormulierlijstFilter((ProjectFilterEnum.LOSSELIJSTEN));
                } else if (ProjectFilterEnum.KMHLIJSTEN.getFilterNaam().equals(items[which])) {
                    formulierPrefs.persistFormulierlijstFilter((ProjectFilterEnum.KMHLIJSTEN));
                }

                dialog.dismiss(); // trigger refresh
                refreshFormulierenLijst();
            }
        });

        builder.show();
    }

    /**
     * Hides the soft keyboard using the token of the activity's root window.
     */
    private void hidekeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) (getActivity()).getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getRootView().getWindowToken(), 0);
    }

    public AppCompatActivity getAppCompatActivity() {
        return (AppCompatActivity) getActivity();
    }

    /**
     * Row taps are accepted but do nothing here.
     */
    private class FormulierOnItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        }
    }

    /**
     * Returning true consumes the long press, so it triggers no normal click afterwards.
     */
    private class FormulierOnItemLongClickListener implements AdapterView.OnItemLongClickListener {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            return true;
        }
    }

    private boolean isVisibleToUser() {
        return isVisibleToUser;
    }

    private void setVisibleToUser(boolean visibleToUser) {
        isVisibleToUser = visibleToUser;
    }

    /**
     * The species-group download callbacks are left empty, so finished downloads cause no change
     * in this fragment.
     */
    @Override
    public void taskSoortgroepenDownloadCompletionResult(boolean result) {

    }

    @Override
    public void taskSoortgroepenDownloadCompletionResultFinished(boolean result) {

    }

    @Override
    public void taskSoortgroepenDownloadCompletionResult(boolean result, String message) {

    }
}
