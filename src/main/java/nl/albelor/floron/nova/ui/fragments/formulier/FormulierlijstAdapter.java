/*
 * Drives a ListView of forms (Formulier records) in which exactly one row is marked as checked
 * (selected), and that selection is kept in step with the preferences and with the
 * observation-entry fragment. The constructor wraps each form in a ListData entry, restores the
 * saved selection and lock, and falls back to the first form. getView draws each row and attaches
 * the listeners: a click on the symbol runs updateOnClickCheckedState, then updateSoortenlijst,
 * then updatePrefsFormulier, and a long click (pro only) runs togglelockFormulier, which can start
 * or stop GPS tracking through the fragment registered at pager position 1. Several methods share
 * selectedFormulier, selectedPos, previousItem/previousHolder and the formulierPrefs reference.
 * setParentView must be called before any row interaction that shows a Snackbar, because those use
 * parentView as the anchor.
 */
package nl.albelor.floron.nova.ui.fragments.formulier;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.amulyakhare.textdrawable.TextDrawable;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import nl.albelor.floron.nova.constants.FormulierConstants;
import nl.albelor.floron.nova.R;
import nl.albelor.floron.nova.dao.FormulierDAO;
import nl.albelor.floron.nova.dao.GPSTrackDAO;
import nl.albelor.floron.nova.dao.WaarnemingDAO;
import nl.albelor.floron.nova.model.common.FormulierTypeEnum;
import nl.albelor.floron.nova.model.common.StreeplijstGroeperingEnum;
import nl.albelor.floron.nova.model.common.StreeplijstSorteringEnum;
import nl.albelor.floron.nova.model.common.preferences.FormulierPrefs;
import nl.albelor.floron.nova.model.common.preferences.GPSPrefs;
import nl.albelor.floron.nova.model.common.preferences.MainPrefs;
import nl.albelor.floron.nova.model.common.preferences.SoortgroepPrefs;
import nl.albelor.floron.nova.model.domain.Formulier;
import nl.albelor.floron.nova.model.domain.Waarneming;
import nl.albelor.floron.nova.ui.adapter.NovaPagerAdapter;
import nl.albelor.floron.nova.ui.fragments.waarneming.InvoerWaarnemingFragment;
import nl.albelor.floron.nova.ui.helper.InitializationsHelper;
import nl.albelor.floron.nova.ui.helper.PhotoHandler;
import nl.albelor.floron.nova.ui.helper.Toaster;
import nl.albelor.floron.nova.util.BackupUtil;
import nl.albelor.floron.nova.util.DatumEnTijdUtils;
import nl.albelor.floron.nova.util.StorageWrapper;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Adapter voor de formulierlijst.
 */
public class FormulierlijstAdapter extends BaseAdapter {

    /**
     * Parallel to formulierData: entry i wraps form i and holds its checked, locked and GPS-track
     * flags. It starts as an empty list because initlistData clears it before the constructor
     * assigns its result.
     */
    private ArrayList<ListData> listData = new ArrayList<>();
    /**
     * The caller's list is held by reference, not copied. getCount and getItem read it directly,
     * and its indexes must line up with listData.
     */
    private ArrayList<Formulier> formulierData;
    private LayoutInflater layoutInflater;

    /**
     * Round builder used only to draw the blank gray circle that replaces the type letter on the
     * checked row.
     */
    private TextDrawable.IBuilder mDrawableBuilder;

    private Context context;
    private Activity activity;
    /**
     * Form of the row bound by the most recent getView call. It is overwritten on every call, so
     * it is only meaningful inside that call.
     */
    private Formulier formInHolder;
    /**
     * Set by setAdapterPosition and by a successful row click. togglelockFormulier and
     * updateCheckedState read it to decide the GPS cluster and the date rules.
     */
    private Formulier selectedFormulier;

    private FormulierPrefs formulierPrefs;
    private MainPrefs mainPrefs;
    /**
     * Taken from the activity's ViewPager. Its fragment at index 1 is cast to
     * InvoerWaarnemingFragment for every GPS call, and it also performs the species-group swap.
     */
    private NovaPagerAdapter novaPagerAdapter;
    /**
     * Holder of the row last checked by a click or a lock. Its look is reset when another row is
     * selected.
     */
    private ViewHolder previousHolder;
    /**
     * Row entry last selected or locked. If it is locked, updateOnClickCheckedState refuses to
     * switch to any other row.
     */
    private ListData previousItem;

    /**
     * Anchor view for every Snackbar shown from row clicks and long clicks; it is set through
     * setParentView.
     */
    private View parentView;

    /**
     * Index of the row last set by setAdapterPosition or by a symbol click, exposed through
     * getPosition.
     */
    private int selectedPos;

    // Constructor
    public FormulierlijstAdapter(Context context, ArrayList<Formulier> formulierData, FormulierPrefs formulierPrefs, MainPrefs mainPrefs) {
        // The Context must be an Activity; any other Context fails this cast with a
        // ClassCastException.
        this.activity = (Activity) context;
        this.context = context;
        this.formulierData = formulierData;
        this.formulierPrefs = formulierPrefs;
        this.mainPrefs = mainPrefs;
        // initlistData reads formulierData and formulierPrefs, so both must be assigned before
        // this call. It fills the existing listData and returns that same instance.
        listData = initlistData();
        layoutInflater = LayoutInflater.from(context);
        mDrawableBuilder = TextDrawable.builder()
                .round();
        // R.id.pager must be present in the activity's current layout when the adapter is built;
        // its adapter must be a NovaPagerAdapter.
        ViewPager viewPager = (ViewPager) activity.findViewById(R.id.pager);
        novaPagerAdapter = (NovaPagerAdapter) viewPager.getAdapter();
    }

    /**
     * Builds one unchecked ListData per form, then checks the row whose id matches the saved
     * selection for the current list choice and stores that form in prefs. After that it clears a
     * lock whose form is no longer listed, falls back to the first form when no row matched, and
     * finally resolves the selected position.
     */
    private ArrayList<ListData> initlistData() {
        listData.clear();
        boolean isLockedFormVisible = false;
        boolean isCheckedRowVisible = false;
        for (Formulier formulier : formulierData) {
            ListData ld = new ListData(formulier);
            ld.setChecked(false);
            // Any choice other than 1 or 2 leaves every row unchecked here, and the fallback below
            // then writes the sent-list selection id, because that branch handles everything that
            // is not 1.
            if (formulierPrefs.getFormulierlijstKeuze() == 1){
                // A-cies formulieren
                if (formulier.getId() == formulierPrefs.getGeselekteerdAciefFormulierId()) {
                    // Het geselecteerde actieve formulier wordt gecheckt en in de prefs opgeslagen.
                    ld.setChecked(true);
                    // The matched form is written back to prefs so that setAdapterPosition below
                    // reads the same form.
                    FormulierDAO.storeFormulierInPrefs((Activity)(context), formulier, formulier.getId());
                    // Orphaned photos are cleaned up only for the selected active form, and again
                    // every time the list is rebuilt.
                    removeOrphinPhotos(formulier);

                    // Locked formulier
                    if (formulierPrefs.isFormulierlijstLock()) {
                        // The lock preference applies only to the selected active form, so only
                        // its row can come up locked.
                        ld.setLocked(true);
                        // A running track is shown only on the locked row; without the lock, the
                        // running-track pref is not read here.
                        if (formulierPrefs.isRunningGPSTrack()) {
                            ld.setGPSHasTrack(true);
                        }
                        // Stays false when the selected active form is absent from the list, which
                        // triggers the lock reset below.
                        isLockedFormVisible = true;
                    }
                    // Marks that a row already carries the saved selection, so the first-form
                    // fallback below is skipped.
                    isCheckedRowVisible = true;
                }
            } else if (formulierPrefs.getFormulierlijstKeuze() == 2) {
                // Verzonden formulieren
                if (formulier.getId() == formulierPrefs.getGeselekteerdVerzondenFormulierId()) {
                    // Het geselecteerde verzonden formulier wordt gecheckt en in de prefs opgeslagen.
                    ld.setChecked(true);
                    FormulierDAO.storeFormulierInPrefs((Activity)(context), formulier, formulier.getId());
                    isCheckedRowVisible = true;
                }
            }
            listData.add(ld);
        }
        // If the lock pref is set but the locked formulier is no longer in the active list, the
        // lock is cleared so the user is not blocked from switching. The Snackbar is posted to the
        // UI thread because it needs a view from getCurrentFocus, or the content view when nothing
        // has focus.
        if (formulierPrefs.getFormulierlijstKeuze() == 1 && formulierPrefs.isFormulierlijstLock() && !isLockedFormVisible) {
            formulierPrefs.persistFormulierlijstLock(false);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    View anchor = activity.getCurrentFocus();
                    if (anchor == null) {
                        anchor = activity.findViewById(android.R.id.content);
                    }
                    Snackbar.make(anchor, R.string.msg_formulier_vergrendeling_opgeheven, Snackbar.LENGTH_SHORT).show();
                }
            });
        }
        // An empty list persists nothing, and a matched row needs nothing more. Only a non-empty
        // list without a match falls through to the first form.
        if (formulierData.isEmpty() || isCheckedRowVisible) {
            // Niets
        } else {
            // De checked row is niet in de lijst; het eerste formulier wordt geselecteerd.
            if (formulierPrefs.getFormulierlijstKeuze() == 1) {
                // The long id is narrowed to int for the pref. Example: saved id 42 with list ids
                // 7 and 9, so no row matched and the pref becomes 7.
                formulierPrefs.persistGeselekteerdAciefFormulierId((int)formulierData.get(0).getId());
            } else {
                formulierPrefs.persistGeselekteerdVerzondenFormulierId((int)formulierData.get(0).getId());
            }
            // Stores the first form so that setAdapterPosition resolves position 0 to this form.
            FormulierDAO.storeFormulierInPrefs((Activity)(context), formulierData.get(0), formulierData.get(0).getId());
        }

        // Must run after all the storeFormulierInPrefs calls above, because it locates the row
        // from the form stored in prefs.
        setAdapterPosition();
        notifyDataSetChanged();
        // The returned list is the same listData instance, so the constructor's assignment keeps
        // the filled list.
        return listData;
    }

    /**
     * Zoek alle fotonamen op en bepaal welke nog een waarneming hebben. Bepaal het verschil en verwijder
     * de overige fotonamen.
     * @param formulier
     */
    private void removeOrphinPhotos(Formulier formulier) {
        // Alle waarnemingen ophalen
        List allWaarnemingen = WaarnemingDAO.getAlleWaarnemingenOpFormulier(context, formulier, StreeplijstGroeperingEnum.NIET, StreeplijstSorteringEnum.TIJDLAATSTEBOVENAAAN, "0");

        // Alle fotonamen ophalen die opgeslagen zijn bij dit formulier
        PhotoHandler photoHandler = new PhotoHandler(activity);

        // The names are compared as plain strings, and each is matched against observation uuids
        // below.
        List namenAllePhotosOpgeslagenBijFormulier = photoHandler.getNamenAlleFotosOpgeslagenBijFormulier(formulier);

        // Names are removed from this copy while the original name list is being iterated, so the
        // loop below never modifies the list it walks.
        List orphinPhotos = new ArrayList(namenAllePhotosOpgeslagenBijFormulier);
        // Het verschil waar maken
        Iterator waarnemingIterator = allWaarnemingen.iterator();
        while (waarnemingIterator.hasNext()){
            Waarneming waarneming = (Waarneming)waarnemingIterator.next();
            // Observations with fotobewijs 0 or less protect no file, so a photo whose name
            // contains only their uuid is deleted.
            if (waarneming.getFotobewijs() > 0) {
                // Zoek in de lijst met bestaande foto's of we een naam kunnen vinden die de uuid
                // bevat
                Iterator photosIterator = namenAllePhotosOpgeslagenBijFormulier.iterator();
                while (photosIterator.hasNext()) {
                    String photoNaam = (String) photosIterator.next();
                    // Substring match rather than equality: one uuid can keep several files, and
                    // any file whose name merely contains the uuid is kept.
                    if (photoNaam.contains(waarneming.getUuid())) {
                        orphinPhotos.remove(photoNaam);
                    }
                }

            }
        }

        // Overgebleven foto's verwijderen
        Iterator orphinPhotosIterator = orphinPhotos.iterator();
        while (orphinPhotosIterator.hasNext()){
            String naam = (String)orphinPhotosIterator.next();
            // Every name still left after the matching is removed from storage for this form.
            StorageWrapper.deleteImage(activity, formulier, naam);
        }
    }

    /**
     * Reads the form stored in prefs and finds its index by id. The index defaults to 0 when the
     * id is 0 or not found, and that row is then checked and made the selected form. Example: list
     * ids 7, 9 and 12 with stored id 9 give position 1.
     */
    private void setAdapterPosition(){
        // Zoek de positie van het formulier uit de prefs; bij een ongeldig ID (0) wordt positie 0 gebruikt.
        Formulier geselecteerdformulier = FormulierDAO.retrieveFormulierFromPrefs((Activity)(context));
        // Position 0 is the fallback for an id of 0 and for an id missing from the list.
        int pos = 0;
        if (geselecteerdformulier.getId() != 0) {
            for (int i = 0; i < formulierData.size(); i++) {
                if (formulierData.get(i).getId() == geselecteerdformulier.getId()) {
                    // selected
                    pos = i;
                    break;
                }
            }
        }
        // The position is set even for an empty list, where it stays 0 and no row or form is
        // selected.
        setPosition(pos);
        if (!formulierData.isEmpty()) {
            // Guarded by the isEmpty check, because listData.get(0) would throw on an empty list.
            // selectedFormulier stays unset in that case.
            listData.get(pos).setChecked(true);
            setSelectedFormulier(formulierData.get(pos));
        }
    }

    /**
     * Returns the amount of records shown in the ListView
     *
     * @return Amount of records
     */
    @Override
    public int getCount() {
        // listData is built with one entry per form, so its size always matches this count.
        return formulierData.size();
    }

    /**
     * Returns the formulier at a position
     *
     * @param position
     * @return
     */
    @Override
    public Object getItem(int position) {
        return formulierData.get(position);
    }

    /**
     * Returns the ID of a record
     *
     * @param position
     * @return Record ID
     */
    @Override
    public long getItemId(int position) {
        // The row position doubles as the item id; it is not the form's database id.
        return position;
    }

    /**
     * Returns the inflated ListView row
     *
     * @param position
     * @param convertView
     * @param parent
     * @return Inflated row
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Caches the form for this row in the shared field for the rest of this call.
        formInHolder = formulierData.get(position);
        View vi = convertView;
        final ViewHolder holder;

        // A new row is inflated only when no recycled view is offered. A recycled view reuses the
        // ViewHolder stored in its tag, and its fields are overwritten below.
        if (convertView == null) {
            vi = layoutInflater.inflate(R.layout.formulierlijst_rij_layout, null);
            holder = new ViewHolder(vi);
            vi.setTag(holder);
        } else {
            holder = (ViewHolder) vi.getTag();
        }

        // Defaults that every form-type branch below replaces.
        String gebiedsnaam = "Gebied: ";
        String aantalTracks = "";
        String regel3 = "Datum: ";
        String regel4 = "";

        // Alleen true voor een daglijst van vandaag.
        boolean statusIndicatorInZicht = false;

        // Expects the creation date as yyyy-MM-dd; Joda's parseDateTime throws
        // IllegalArgumentException for any other format.
        DateTimeFormatter dtFormatter = DateTimeFormat.forPattern("yyyy-MM-dd");
        // Both dates are truncated to the start of the day, so the day-list check compares
        // calendar days and ignores the time of day.
        DateTime waarnemingDate = dtFormatter.parseDateTime(formInHolder.getDatumaangemaakt()).withTimeAtStartOfDay();
        DateTime today = new DateTime().withTimeAtStartOfDay();

        LocalDate ld = new LocalDate (formInHolder.getDatumaangemaakt());
        // Joda prints the abbreviated month name in the default locale.
        DateTimeFormatter fmt = DateTimeFormat.forPattern("d MMM yyyy");
        String nlDate = fmt.print(ld);
        String titel = "";
        // Queried from the DAO each time a row is bound.
        int aantalTracksBijFormulier = GPSTrackDAO.telAantalTracksBijFormulier(activity, formInHolder);
        // Afhankelijk van de actieve groep de korte titel.
        String actieveGroep = SoortgroepPrefs.retrieveAlleActieveGroepenPref(activity);

        TextDrawable drawSymbool;

        // Four cases: day list, area list, the four tally-list types, and every other type, which
        // is drawn with the kilometer-square symbol and line.
        if (formInHolder.getType() == FormulierTypeEnum.DAGLIJST.getType()) {
            // A day list gets the active colour only when it was created today. Both past and
            // future day lists are red, whereas the other types are red only for future dates.
            if (waarnemingDate.isEqual(today)) {
                // Vandaag
                drawSymbool = TextDrawable.builder()
                        .buildRound("D", ContextCompat.getColor(context, R.color.button_daglijst_actief));
                // Bij actieve groep "V" de verkorte schermnaam.
                boolean flagDaglijstInducesOnlyPlants = false;
                // An exact, case-sensitive match on "V" selects the shorter screen name.
                if (actieveGroep.equals("V")) {
                    flagDaglijstInducesOnlyPlants = true;
                }
                if (flagDaglijstInducesOnlyPlants) {
                    titel = FormulierTypeEnum.DAGLIJST.getVerkorteschermnaaam() + " (vandaag)";
                } else {
                    titel = FormulierTypeEnum.DAGLIJST.getSchermnaam() + " (vandaag)";
                }
                // Tells updateCheckedState that the GPS icon may be shown for the day-list
                // cluster.
                statusIndicatorInZicht = true;
            } else {
                // Niet vandaag
                drawSymbool = TextDrawable.builder()
                        .buildRound("D", Color.RED);
                // Bij actieve groep "V" de verkorte schermnaam.
                boolean flagDaglijstInducesOnlyPlants = false;
                if (actieveGroep.equals("V")) {
                    flagDaglijstInducesOnlyPlants = true;
                }
                if (flagDaglijstInducesOnlyPlants) {
                    titel = FormulierTypeEnum.DAGLIJST.getVerkorteschermnaaam();
                } else {
                    titel = FormulierTypeEnum.DAGLIJST.getSchermnaam();
                }
            }
            gebiedsnaam = "Gebied: ";
            gebiedsnaam += formInHolder.getGebiedsnaam();
            // isBlank also treats null and whitespace as blank, so a missing name reads "niet
            // opgegeven" instead of showing "null".
            if (StringUtils.isBlank(formInHolder.getGebiedsnaam())) {
                gebiedsnaam = "Gebied: niet opgegeven";
            }
            regel3 = "Datum: " + nlDate;

            if (aantalTracksBijFormulier != 0) {
                aantalTracks = " GPS tracks: " + aantalTracksBijFormulier;
            }
            // The GPS part is appended only when the form has at least one track.
            regel4 = "Waarnemingen: " + formInHolder.getTotaalaantalwaarnemingen() + aantalTracks;
        } else if (formInHolder.getType() == FormulierTypeEnum.GEBIEDSLIJST.getType()) {
            // Only a creation date after today is red; today and earlier dates get the area-list
            // colour.
            if (DatumEnTijdUtils.isFirstDateAfterSecondDate(formInHolder.getDatumaangemaakt(), DatumEnTijdUtils.getTodayDateAsString())) {
                // Datum in de toekomst
                drawSymbool = TextDrawable.builder()
                        .buildRound("G", Color.RED);
            } else {
                // Datum vandaag of in het verleden
                drawSymbool = TextDrawable.builder()
                        .buildRound("G", ContextCompat.getColor(context, R.color.button_gebiedslijst));
            }
            boolean flagDaglijstInducesOnlyPlants = false;
            if (actieveGroep.equals("V")) {
                flagDaglijstInducesOnlyPlants = true;
            }
            if (flagDaglijstInducesOnlyPlants) {
                titel = FormulierTypeEnum.GEBIEDSLIJST.getVerkorteschermnaaam();
            } else {
                titel = FormulierTypeEnum.GEBIEDSLIJST.getSchermnaam();
            }
            gebiedsnaam = "Gebied: ";
            gebiedsnaam += formInHolder.getGebiedsnaam();
            if (StringUtils.isBlank(formInHolder.getGebiedsnaam())) {
                gebiedsnaam = "Gebied: niet opgegeven";
            }
            // For area lists, extra1 is shown as the sequence number on the date line.
            regel3 = "Datum: " + nlDate + " volgnr: " + formInHolder.getExtra1();

            if (aantalTracksBijFormulier != 0) {
                aantalTracks = " GPS tracks: " + aantalTracksBijFormulier;
            }
            regel4 = "Waarnemingen: " + formInHolder.getTotaalaantalwaarnemingen() + aantalTracks;
        } else if ((formInHolder.getType() == FormulierTypeEnum.STREEPLIJSTANEMOONWEEKDIEREN.getType()) ||
                formInHolder.getType() == FormulierTypeEnum.STREEPLIJSTANEMOON.getType() ||
                formInHolder.getType() == FormulierTypeEnum.STREEPLIJSTBLWG.getType() ||
                formInHolder.getType() == FormulierTypeEnum.STREEPLIJSTNMV.getType()) {
            // Voor alle streeplijsten
            if (DatumEnTijdUtils.isFirstDateAfterSecondDate(formInHolder.getDatumaangemaakt(), DatumEnTijdUtils.getTodayDateAsString())) {
                // Datum in de toekomst
                drawSymbool = TextDrawable.builder()
                        .buildRound("S", Color.RED);
            } else {
                // Datum vandaag of in het verleden
                drawSymbool = TextDrawable.builder()
                        .buildRound("S", ContextCompat.getColor(context, R.color.button_streeplijst));
            }
            // Each tally type shows its own full screen name; the active group does not shorten
            // these titles.
            if (formInHolder.getType() == FormulierTypeEnum.STREEPLIJSTANEMOONWEEKDIEREN.getType()) {
                titel = FormulierTypeEnum.STREEPLIJSTANEMOONWEEKDIEREN.getSchermnaam();
            } else if (formInHolder.getType() == FormulierTypeEnum.STREEPLIJSTANEMOON.getType()) {
                titel = FormulierTypeEnum.STREEPLIJSTANEMOON.getSchermnaam();
            } else if (formInHolder.getType() == FormulierTypeEnum.STREEPLIJSTBLWG.getType()) {
                titel = FormulierTypeEnum.STREEPLIJSTBLWG.getSchermnaam();
            } else if (formInHolder.getType() == FormulierTypeEnum.STREEPLIJSTNMV.getType()) {
                titel = FormulierTypeEnum.STREEPLIJSTNMV.getSchermnaam();
            }
            gebiedsnaam = "Gebied: ";
            gebiedsnaam += formInHolder.getGebiedsnaam();
            if (StringUtils.isBlank(formInHolder.getGebiedsnaam())) {
                gebiedsnaam = "Gebied: niet opgegeven";
            }
            regel3 = "Datum: " + nlDate + " volgnr: " + formInHolder.getExtra1();
            if (aantalTracksBijFormulier != 0) {
                aantalTracks = " GPS tracks: " + aantalTracksBijFormulier;
            }
            regel4 = "Waarnemingen: " + formInHolder.getTotaalaantalwaarnemingen() + aantalTracks;
        } else {
            // The letter is always K here, whatever the remaining type is.
            if (DatumEnTijdUtils.isFirstDateAfterSecondDate(formInHolder.getDatumaangemaakt(), DatumEnTijdUtils.getTodayDateAsString())) {
                // Datum in de toekomst
                drawSymbool = TextDrawable.builder()
                        .buildRound("K", Color.RED);
            } else {
                // Datum vandaag of in het verleden
                drawSymbool = TextDrawable.builder()
                        .buildRound("K", ContextCompat.getColor(context, R.color.button_kmhok));
            }

            // Bij actieve groep "V" de verkorte schermnaam.
            boolean flagDaglijstInducesOnlyPlants = false;
            if (actieveGroep.equals("V")) {
                flagDaglijstInducesOnlyPlants = true;
            }
            if (flagDaglijstInducesOnlyPlants) {
                // Title is looked up from the form's type code rather than from a fixed enum
                // member.
                titel = FormulierTypeEnum.findVerkorteSchermnaamByType(formInHolder.getType());
            } else {
                titel = FormulierTypeEnum.findSchermnaamByType(formInHolder.getType());
            }

            if (StringUtils.isBlank(formInHolder.getGebiedsnaam())) {
                gebiedsnaam = "Gebied: niet opgegeven";
            } else {
                gebiedsnaam = "Gebied: " + formInHolder.getGebiedsnaam();
            }
            // The date line shows the kilometer-square coordinates as x-y.
            regel3 = "Datum: " + nlDate + " kmhok: " + formInHolder.getKmhokx() + "-" + formInHolder.getKmhoky();
            if (aantalTracksBijFormulier != 0) {
                aantalTracks = " GPS tracks: " + aantalTracksBijFormulier;
            }

            regel4 = "Waarnemingen: " + formInHolder.getTotaalaantalwaarnemingen() + aantalTracks;
        }

        // updateCheckedState below replaces this drawable in both of its branches, so the visible
        // symbol comes from there.
        holder.imageView.setImageDrawable(drawSymbool);

        holder.formulierLayoutRegel1.setText(titel);
        // Reset on every bind so that a recycled row keeps no earlier colour.
        holder.formulierLayoutRegel1.setTextColor(Color.BLACK);

        holder.formulierLayoutRegel2.setText(regel3);
        holder.formulierLayoutRegel3.setText(gebiedsnaam);
        holder.formulierLayoutRegel4.setText(regel4);

        // Reads the flags stored for this position; what appears checked, locked or tracked comes
        // from listData, not from the view.
        updateCheckedState(holder, listData.get(position), statusIndicatorInZicht);

        // Holder captured for the listeners below, which run later on the UI thread.
        final ViewHolder finalHolder = holder;

        // Klik op het symbool selecteert het formulier.
        holder.imageView.setOnClickListener(view -> {
            // The position is recorded even when the click is then refused because of a lock or
            // because the same row was clicked again.
            setPosition(position);
            boolean isUpdated = updateOnClickCheckedState(finalHolder, listData.get(position));
            // Only a real change of selection continues into the group swap, the prefs update and
            // the GPS marker reset.
            if (isUpdated) {
                // Bewaar even huidige formulier
                Formulier vorigFormulier = FormulierDAO.retrieveFormulierFromPrefs((Activity) (context));

                setSelectedFormulier(formulierData.get(position));

                // Runs before updatePrefsFormulier; both write the last active group, so that pref
                // ends up as the selected form's group either way.
                updateSoortenlijst(formulierData.get(position), vorigFormulier);
                updatePrefsFormulier(formulierData.get(position), vorigFormulier);

                // GPS-positiemarker terugzetten naar GPS
                ((InvoerWaarnemingFragment) novaPagerAdapter.getRegisteredFragment(1)).resetGpsPositionMarkerInfoHolderStatusToGPS();
            }
        });

        // Non-pro users get no long-click listener, so they can never lock a form.
        if (mainPrefs.isNovaPro()) {
            holder.imageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Locking is offered only in the active-forms list; any other list choice gets
                    // the not-lockable message.
                    if (formulierPrefs.getFormulierlijstKeuze() == 1) {
                        togglelockFormulier(finalHolder, listData.get(position));
                    } else {
                        Snackbar.make(parentView, R.string.msg_formulier_niet_vergrendelbaar, Snackbar.LENGTH_SHORT).show();
                    }
                    // Returning true consumes the long press so that it does not also count as a
                    // click.
                    return true;
                }
            });
        }
        return vi;
    }

    /**
     * Roept de backgroundtask SoortgroepWisselTask aan om de soortenlijst te wijzigen.
     *
     * @param selectedFormulier
     */
    public void updateSoortenlijst(Formulier selectedFormulier){
        // Compares the form's species group with the last active group stored in prefs. Only on a
        // difference does it start the swap task and store the new group.
        String originelegroep = FormulierPrefs.retrieveLaatstActieveGroep(activity);
        // StringUtils.equals is null-safe: two null groups count as equal and do not trigger a
        // swap.
        if (!StringUtils.equals(selectedFormulier.getSoortgroep(), originelegroep)) {
            // The task runs asynchronously, so the group below is persisted before the swap has
            // finished.
            new SoortgroepWisselTask().execute(selectedFormulier);
            formulierPrefs = formulierPrefs.persistLaatstActieveGroep(activity, selectedFormulier.getSoortgroep());
        }
    }

    /**
     * First compares the groups of the newly selected form and the previous form. When they match,
     * it still swaps if the stored last group differs from the new form's group or is empty. In
     * every path the new form's group ends up as the last active group.
     */
    public void updateSoortenlijst(Formulier selectedFormulier, Formulier vorigFormulier){
        if (!StringUtils.equals(selectedFormulier.getSoortgroep(), vorigFormulier.getSoortgroep())) {
            new SoortgroepWisselTask().execute(selectedFormulier);
            formulierPrefs = formulierPrefs.persistLaatstActieveGroep(activity, selectedFormulier.getSoortgroep());
        } else {
            // Wissel ook als de laatst actieve groep leeg is of afwijkt van de soortgroep van het formulier.
            String actieveGroep = FormulierPrefs.retrieveLaatstActieveGroep(activity);
            // Example: new group "" with a stored group "" are equal, yet isEmpty still forces a
            // swap.
            if (!StringUtils.equals(selectedFormulier.getSoortgroep(), actieveGroep) || actieveGroep.isEmpty()) {
                new SoortgroepWisselTask().execute(selectedFormulier);
                formulierPrefs = formulierPrefs.persistLaatstActieveGroep(activity, selectedFormulier.getSoortgroep());
            }

            // Runs in the whole else branch, whether or not a swap was started.
            formulierPrefs = formulierPrefs.persistLaatstActieveGroep(activity, selectedFormulier.getSoortgroep());
        }
    }

    /**
     * Werkt de prefs bij voor het nieuw geselecteerde formulier.
     *
     * @param selectedFormulier
     */
    private void updatePrefsFormulier(Formulier selectedFormulier, Formulier vorigFormulier) {
        // The visit time is updated before the form is stored in prefs below.
        FormulierDAO.updateTotaleBezoektijdFormulier(context, selectedFormulier);

        // GPS state is reset only when a different form id is chosen; with equal ids the running
        // tracking is left untouched.
        if (selectedFormulier.getId() != vorigFormulier.getId()) {
            // Bij wisselen van formulier de GPS-status opnieuw initialiseren
            InitializationsHelper.initGpsLockStatusWaarneming((Activity) (context));
            clearGPSTrackingStatus();
        }
        // Stored after the GPS reset, so the fragment's reinitialisation inside
        // clearGPSTrackingStatus still sees the previous form in prefs.
        FormulierDAO.storeFormulierInPrefs((Activity)(context), selectedFormulier, selectedFormulier.getId());

        // Opslaan actief of verzonden formulier
        if (formulierPrefs.getFormulierlijstKeuze() == 1) {
            // Which id is saved depends on whether the active list (1) or any other list choice is
            // shown.
            formulierPrefs.persistGeselekteerdAciefFormulierId((int) selectedFormulier.getId());
        } else {
            formulierPrefs.persistGeselekteerdVerzondenFormulierId((int) selectedFormulier.getId());
        }

        // Bewaar de actieve groep
        formulierPrefs.persistLaatstActieveGroep(activity, selectedFormulier.getSoortgroep());
        // Reloads after the writes above so that later reads see the new values.
        formulierPrefs.reload();
    }

    private void initLockFormulier(ViewHolder holder, ListData data){
        if (formulierPrefs.isFormulierlijstLock()){
            holder.formlockIcon.setVisibility(View.VISIBLE);
            data.setLocked(true);
        }
    }

    private void stopGPSTracking(){
        // Fragment 1 must be an InvoerWaarnemingFragment; it owns the location listener that runs
        // the track.
        InvoerWaarnemingFragment iwf = (InvoerWaarnemingFragment)novaPagerAdapter.getRegisteredFragment(1);
        iwf.runMyLocationListenerShutdownGPSTracking();
    }

    /**
     * Persists the running flag and the start mode, then reloads prefs so that the fragment reads
     * the new values. When tracking runs, the fragment updates its GPS prefs, receives the start
     * mode and reinitialises its form data; otherwise it only reloads its form prefs.
     */
    private void setNewGPSTrackingStatus(boolean isRunning, int startmodusTrack){
        formulierPrefs.persistRunningGPSTrack(isRunning);
        formulierPrefs.persistStartmodusGPSTrack(startmodusTrack);
        formulierPrefs= formulierPrefs.reload();
        InvoerWaarnemingFragment iwf = (InvoerWaarnemingFragment)novaPagerAdapter.getRegisteredFragment(1);
        if (isRunning) {
            iwf.updateGPSPrefs();
            iwf.setMayDoValidTracklogEntries(startmodusTrack);
            iwf.initFormulierData(true);
        } else {
            iwf.reinitFormulierPrefs();
        }
    }

    /**
     * Works only on the checked row. When the row is locked, the lock is removed and any running
     * track is stopped. When it is not locked, it is locked and the GPS prefs choose a tracking
     * start mode (1, 2 or 3) or no tracking. Long-pressing an unchecked row only shows a message.
     */
    private void togglelockFormulier(ViewHolder holder, ListData data){
        boolean statusIsChange;
        if (data.isChecked) {
            if (data.isLocked) {
                // Toggle van on -> off
                // Ontgrendelen en een eventuele tracklog stoppen.
                holder.formlockIcon.setVisibility(View.GONE);
                data.setLocked(false);
                // The persist calls return the prefs object, which is reassigned to keep the
                // shared reference current.
                formulierPrefs = formulierPrefs.persistFormulierlijstLock(false);
                formulierPrefs = formulierPrefs.persistLaatstActieveTrackId(FormulierConstants.FORMULIER_GEEN_ACTIEVE_GPSTRACK);
                // Tracking is stopped only when this row is flagged as having a track; otherwise
                // only the lock and the track id are cleared.
                if (data.hasGPSTrack) {
                    stopGPSTracking();
                    data.setGPSHasTrack(false);
                    holder.gpstrackIcon.setVisibility(View.GONE);
                    Snackbar.make(parentView, R.string.msg_formulier_ontgrendeld, Snackbar.LENGTH_SHORT).show();
                    // The toast is posted to the UI thread after tracking has been stopped through
                    // the fragment.
                    activity.runOnUiThread(
                        () -> Toaster.showColoredToast(activity, Toast.LENGTH_LONG, Gravity.CENTER_VERTICAL, activity.getResources().getString(R.string.msg_tracklog_stop_succesvol), 1, R.drawable.background_info));
                    // Aantal tracks bijwerken in de regel met waarnemingen
                    int aantalTracksBijFormulier = GPSTrackDAO.telAantalTracksBijFormulier(activity, data.formulier);
                    // The row text is rewritten only when at least one track exists; with zero
                    // tracks the old line stays as it is.
                    if (aantalTracksBijFormulier > 0) {
                        holder.formulierLayoutRegel4.setText("Waarnemingen: " + data.formulier.getTotaalaantalwaarnemingen() + " GPS tracks: " + aantalTracksBijFormulier);
                    }
                } else {
                    Snackbar.make(parentView, R.string.msg_formulier_ontgrendeld, Snackbar.LENGTH_SHORT).show();
                }
                // The cloud backup manager is refreshed only on unlocking.
                BackupUtil.refreshCloudBackupManager(activity);
            } else {
                // Toggle van off -> on
                holder.formlockIcon.setVisibility(View.VISIBLE);
                data.setLocked(true);
                // Remembering the locked row makes later clicks on other rows be refused until it
                // is unlocked.
                previousItem = data;
                previousHolder = holder;
                formulierPrefs = formulierPrefs.persistFormulierlijstLock(true);
                // The global GPS-tracking preference must be on before any cluster setting is
                // consulted.
                if (GPSPrefs.retrieveGpstrackingPref(activity)) {
                    InvoerWaarnemingFragment iwf = (InvoerWaarnemingFragment) novaPagerAdapter.getRegisteredFragment(1);
                    LocationManager lmGps = iwf.getLmGps();
                    // With the GPS provider off, the form stays locked but tracking is switched
                    // off, and the method returns before the cluster rules are checked.
                    if (!lmGps.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        data.setGPSHasTrack(false);
                        setNewGPSTrackingStatus(false, 0);
                        holder.gpstrackIcon.setVisibility(View.GONE);
                        formulierPrefs = formulierPrefs.persistRunningGPSTrack(false);
                        formulierPrefs = formulierPrefs.persistLaatstActieveTrackId(FormulierConstants.FORMULIER_GEEN_ACTIEVE_GPSTRACK);
                        Snackbar.make(parentView, R.string.msg_formulier_vergrendeld, Snackbar.LENGTH_SHORT).show();
                        activity.runOnUiThread(() -> Toaster.showColoredToast(activity, Toast.LENGTH_LONG, Gravity.CENTER_HORIZONTAL, activity.getResources().getString(R.string.msg_gps_staat_uit_voor_gpstracking), 1, R.drawable.background_error));
                        return;
                    }

                    // Als het een daglijst is en niet op de huidige dag, dan wordt niet overgeschakeld
                    // naar gpstracking
                    int formulierType = getSelectedFormulier().getType();
                    // The type and date come from the selected form, not from data. A day list
                    // whose creation date string differs from today's is locked without tracking.
                    if (formulierType == FormulierTypeEnum.DAGLIJST.getType() && !getSelectedFormulier().getDatumaangemaakt().equals(DatumEnTijdUtils.getTodayDateAsString())) {
                        data.setGPSHasTrack(false);
                        formulierPrefs = formulierPrefs.persistRunningGPSTrack(false);
                        Snackbar.make(parentView, R.string.msg_formulier_vergrendeld, Snackbar.LENGTH_SHORT).show();
                    } else {
                        // De tracking-instelling van het cluster bepaalt de startmodus.
                        String formulierCluster = FormulierTypeEnum.findClusterByType(getSelectedFormulier().getType());
                        // Set only when one of the three mode rules below matches.
                        statusIsChange = false;
                        // Start mode 1 when the per-cluster tracking preference of the form's
                        // cluster equals 1.
                        if ((StringUtils.equals(formulierCluster, FormulierTypeEnum.DAGLIJST.getCluster()) && GPSPrefs.retrieveGpstrackingDaglijstPref(activity) == 1) ||
                            (StringUtils.equals(formulierCluster, FormulierTypeEnum.GEBIEDSLIJST.getCluster()) && GPSPrefs.retrieveGpstrackingGebiedslijstPref(activity) == 1) ||
                            (StringUtils.equals(formulierCluster, FormulierTypeEnum.KILOMETERHOK.getCluster()) && GPSPrefs.retrieveGpstrackingKmhlijstPref(activity) == 1)) {
                            statusIsChange = true;
                            data.setGPSHasTrack(true);
                            setNewGPSTrackingStatus(true, 1);
                            holder.gpstrackIcon.setVisibility(View.VISIBLE);
                            Snackbar.make(parentView, R.string.msg_formulier_vergrendeld, Snackbar.LENGTH_SHORT).show();
                        } else if ((StringUtils.equals(formulierCluster, FormulierTypeEnum.DAGLIJST.getCluster()) && GPSPrefs.retrieveGpstrackingDaglijstPref(activity) == 2) ||
                                (StringUtils.equals(formulierCluster, FormulierTypeEnum.GEBIEDSLIJST.getCluster()) && GPSPrefs.retrieveGpstrackingGebiedslijstPref(activity) == 2) ||
                                (StringUtils.equals(formulierCluster, FormulierTypeEnum.KILOMETERHOK.getCluster()) && GPSPrefs.retrieveGpstrackingKmhlijstPref(activity) == 2)) {
                            // Start mode 2 when the per-cluster preference equals 2, with its own
                            // message.
                            statusIsChange = true;
                            data.setGPSHasTrack(true);
                            setNewGPSTrackingStatus(true, 2);
                            holder.gpstrackIcon.setVisibility(View.VISIBLE);
                            Snackbar.make(parentView, R.string.msg_formulier_vergrendeld_en_starttrack_bijwrn, Snackbar.LENGTH_SHORT).show();
                        } else if (StringUtils.equals(formulierCluster, FormulierTypeEnum.KILOMETERHOK.getCluster()) && GPSPrefs.retrieveGpstrackingKmhlijstPref(activity) == 3) {
                            // Start mode 3 exists only for the kilometer-square cluster; a value
                            // of 3 for any other cluster matches nothing.
                            statusIsChange = true;
                            data.setGPSHasTrack(true);
                            setNewGPSTrackingStatus(true, 3);
                            holder.gpstrackIcon.setVisibility(View.VISIBLE);
                            Snackbar.make(parentView, R.string.msg_formulier_vergrendeld_en_starttrack_bijbinnenkomst, Snackbar.LENGTH_SHORT).show();
                        }
                        // Covers every preference value no rule matched, for example an area list
                        // with value 3 or any cluster with value 0: the form is locked with
                        // tracking off.
                        if (!statusIsChange) {
                            data.setGPSHasTrack(false);
                            setNewGPSTrackingStatus(false, 0);
                            Snackbar.make(parentView, R.string.msg_formulier_vergrendeld, Snackbar.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    // Global GPS tracking is off: the form is locked, tracking is off and no track
                    // id stays active.
                    data.setGPSHasTrack(false);
                    setNewGPSTrackingStatus(false, 0);
                    formulierPrefs= formulierPrefs.persistLaatstActieveTrackId(FormulierConstants.FORMULIER_GEEN_ACTIEVE_GPSTRACK);
                    Snackbar.make(parentView, R.string.msg_formulier_vergrendeld, Snackbar.LENGTH_SHORT).show();
                }
            }
        } else {
            // Formulier is niet geselecteerd
            if (formulierPrefs.isFormulierlijstLock()) {
                // A checked row elsewhere may be locked; otherwise no row is checked and the user
                // must select one first.
                Snackbar.make(parentView, R.string.msg_formulier_huidige_vergrendeld, Snackbar.LENGTH_SHORT).show();
            } else {
                // Er staan geen vinkjes in beeld
                Snackbar.make(parentView, R.string.msg_formulier_selecteer_eerst, Snackbar.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Resets the running flag, start mode, end mode and active track id in prefs and reloads them.
     * It then sets the fragment's tracklog mode to 0 and reinitialises the fragment's form data.
     * It is called when the selection moves to a different form.
     */
    private void clearGPSTrackingStatus(){
        formulierPrefs.persistRunningGPSTrack(false);
        formulierPrefs.persistStartmodusGPSTrack(0);
        formulierPrefs.persistEndmodusGPSTrack(3);
        formulierPrefs.persistLaatstActieveTrackId(FormulierConstants.FORMULIER_GEEN_ACTIEVE_GPSTRACK);
        formulierPrefs= formulierPrefs.reload();
        InvoerWaarnemingFragment iwf = (InvoerWaarnemingFragment)novaPagerAdapter.getRegisteredFragment(1);
        iwf.setMayDoValidTracklogEntries(0);
        iwf.initFormulierData(true);
    }

    /**
     * Chooses the letter and colour of the symbol for unchecked rows, both when binding a row and
     * when restoring the previously selected row. Future creation dates are red, except for day
     * lists, where any day other than today is red. A type outside every listed case gets a dark
     * gray "?".
     */
    private TextDrawable getTextDrawableFormulier(ListData data) {
        TextDrawable drawSymbool;
        Formulier formulier = data.formulier;
        if (formulier.getType() == FormulierTypeEnum.DAGLIJST.getType()) {
            DateTimeFormatter dtFormatter = DateTimeFormat.forPattern("yyyy-MM-dd");
            DateTime waarnemingDate = dtFormatter.parseDateTime(formulier.getDatumaangemaakt()).withTimeAtStartOfDay();
            DateTime today = new DateTime().withTimeAtStartOfDay();
            if (waarnemingDate.isEqual(today)) {
                drawSymbool = TextDrawable.builder()
                        .buildRound("D", ContextCompat.getColor(context, R.color.button_daglijst_actief));
            } else {
                drawSymbool = TextDrawable.builder()
                        .buildRound("D", Color.RED);
            }
        } else if (formulier.getType() == FormulierTypeEnum.GEBIEDSLIJST.getType()) {
            if (DatumEnTijdUtils.isFirstDateAfterSecondDate(formulier.getDatumaangemaakt(), DatumEnTijdUtils.getTodayDateAsString())) {
                // Datum in de toekomst
                drawSymbool = TextDrawable.builder()
                        .buildRound("G", Color.RED);
            } else {
                // Datum vandaag of in het verleden
                drawSymbool = TextDrawable.builder()
                        .buildRound("G", ContextCompat.getColor(context, R.color.button_gebiedslijst));
            }
        } else if (formulier.getType() == FormulierTypeEnum.STREEPLIJSTANEMOONWEEKDIEREN.getType()
                || formulier.getType() == FormulierTypeEnum.STREEPLIJSTANEMOON.getType()
                || formulier.getType() == FormulierTypeEnum.STREEPLIJSTBLWG.getType()
                || formulier.getType() == FormulierTypeEnum.STREEPLIJSTNMV.getType()) {
            // Voor alle streeplijsten
            if (DatumEnTijdUtils.isFirstDateAfterSecondDate(formulier.getDatumaangemaakt(), DatumEnTijdUtils.getTodayDateAsString())) {
                // Datum in de toekomst
                drawSymbool = TextDrawable.builder()
                        .buildRound("S", Color.RED);
            } else {
                // Datum vandaag of in het verleden
                drawSymbool = TextDrawable.builder()
                        .buildRound("S", ContextCompat.getColor(context, R.color.button_streeplijst));
            }
        } else if (formulier.getType() == FormulierTypeEnum.NIEUWESTREPEN.getType()) {
            if (DatumEnTijdUtils.isFirstDateAfterSecondDate(formulier.getDatumaangemaakt(), DatumEnTijdUtils.getTodayDateAsString())) {
                // Datum in de toekomst
                drawSymbool = TextDrawable.builder()
                        .buildRound("N", Color.RED);
            } else {
                // Datum vandaag of in het verleden
                drawSymbool = TextDrawable.builder()
                        .buildRound("N", ContextCompat.getColor(context, R.color.button_nieuwestrepen));
            }
        } else if (formulier.getType() == FormulierTypeEnum.KILOMETERHOK.getType()) {
            if (DatumEnTijdUtils.isFirstDateAfterSecondDate(formulier.getDatumaangemaakt(), DatumEnTijdUtils.getTodayDateAsString())) {
                // Datum in de toekomst
                drawSymbool = TextDrawable.builder()
                        .buildRound("K", Color.RED);
            } else {
                // Datum vandaag of in het verleden
                drawSymbool = TextDrawable.builder()
                        .buildRound("K", ContextCompat.getColor(context, R.color.button_kmhok));
            }
        } else if (formulier.getType() >= FormulierTypeEnum.KILOMETERHOKNMV.getType() && formulier.getType() <= FormulierTypeEnum.ZEEREEPMEETNETNMV.getType()) {
            // This branch covers every type code from KILOMETERHOKNMV to ZEEREEPMEETNETNMV
            // inclusive, so it depends on those codes being contiguous in that order.
            if (DatumEnTijdUtils.isFirstDateAfterSecondDate(formulier.getDatumaangemaakt(), DatumEnTijdUtils.getTodayDateAsString())) {
                // Datum in de toekomst
                drawSymbool = TextDrawable.builder()
                        .buildRound("K", Color.RED);
            } else {
                // Datum vandaag of in het verleden
                drawSymbool = TextDrawable.builder()
                        .buildRound("K", ContextCompat.getColor(context, R.color.button_kmhok));
            }
        } else {
            // Onbekend formuliertype
            drawSymbool = TextDrawable.builder()
                    .buildRound("?", Color.DKGRAY);
        }
        return drawSymbool;
    }

    /**
     * Zet de weergave van een rij op basis van de checked- en lockstatus.
     *
     * @param holder            Holder van row
     * @param data              Data aanwezig in row
     * @param isDaglijstVandaag True voor een daglijst van vandaag
     */
    private void updateCheckedState(ViewHolder holder, ListData data, boolean isDaglijstVandaag) {
        // Hidden first, so that a recycled row shows the lock only when this row is checked and
        // locked.
        holder.formlockIcon.setVisibility(View.GONE);
        if (data.isChecked) {
            // A checked row shows a blank gray circle instead of its type letter.
            holder.imageView.setImageDrawable(mDrawableBuilder.build(" ", 0xFF616161));
            holder.view.setBackgroundColor(ContextCompat.getColor(context, R.color.highlight_list_item));
            holder.checkIcon.setVisibility(View.VISIBLE);
            if (data.isLocked) {
                holder.formlockIcon.setVisibility(View.VISIBLE);
                // The GPS icon needs the global tracking pref plus a non-zero setting for the
                // selected form's cluster; for a day list, the list must also be from today.
                if (GPSPrefs.retrieveGpstrackingPref(activity)) {
                    String formulierCluster = FormulierTypeEnum.findClusterByType(getSelectedFormulier().getType());
                    if ((StringUtils.equals(formulierCluster, FormulierTypeEnum.DAGLIJST.getCluster()) && GPSPrefs.retrieveGpstrackingDaglijstPref(activity) != 0 && isDaglijstVandaag) ||
                        (StringUtils.equals(formulierCluster, FormulierTypeEnum.GEBIEDSLIJST.getCluster()) && GPSPrefs.retrieveGpstrackingGebiedslijstPref(activity) != 0) ||
                        (StringUtils.equals(formulierCluster, FormulierTypeEnum.KILOMETERHOK.getCluster()) && GPSPrefs.retrieveGpstrackingKmhlijstPref(activity) != 0)) {
                        holder.gpstrackIcon.setVisibility(View.VISIBLE);
                    }
                }
                // Remembers the locked row on every bind, so after a rebuild the lock still blocks
                // switching; previousHolder is not set here.
                previousItem = data;
            }
        } else {
            // An unchecked row gets its type symbol back and loses its highlight, check mark and
            // GPS icon.
            TextDrawable imageDrawable = getTextDrawableFormulier(data);
            holder.imageView.setImageDrawable(imageDrawable);
            holder.view.setBackgroundColor(Color.TRANSPARENT);
            holder.checkIcon.setVisibility(View.GONE);
            holder.gpstrackIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Werkt de aangeklikte rij en de eerder geselecteerde rij bij, tenzij het huidige formulier
     * vergrendeld is of dezelfde rij opnieuw is aangeklikt.
     *
     * @param     holder     Holder van row
     * @param     data     Data aanwezig in row
     * @return    isUpdated  True als de selectie is gewijzigd, anders false
     */
    private boolean updateOnClickCheckedState(ViewHolder holder, ListData data) {
        // Returns false and changes nothing when the previous row is locked or the same row is
        // clicked again. Otherwise it unchecks all rows, checks the clicked one, restores the look
        // of the previously clicked row, highlights this one, remembers it and refreshes the list.
        ImageView imageView;
        ImageView checkIcon;
        boolean isUpdated = false;
        // While a locked row is remembered, no switch can happen; clicking the locked row itself
        // fails silently, without a message.
        if (previousItem != null && previousItem.isLocked) {
            // Het vorige formulier is vergrendeld; geen wissel
            if (!(previousItem.equals(data))) {
                Snackbar.make(parentView, R.string.msg_formulier_huidige_vergrendeld, Snackbar.LENGTH_SHORT).show();
            }
        } else if (previousItem != null && previousItem.equals(data)) {
            // Clicking the row that is already selected is a no-op and reports no change.
            return isUpdated;
        } else {
            // All flags are cleared first, so at most one row is checked afterwards.
            for (ListData ld : listData) {
                ld.setChecked(false);
            }
            data.setChecked(true);
            // previousHolder is null until the first successful click or lock; in that case the
            // notifyDataSetChanged call below still redraws the old row from its cleared flag.
            if (previousHolder != null) {
                // Vorige rij terugzetten
                TextDrawable imageDrawable = getTextDrawableFormulier(previousItem);
                previousHolder.imageView.setImageDrawable(imageDrawable);
                previousHolder.view.setBackgroundColor(Color.TRANSPARENT);
                previousHolder.checkIcon.setVisibility(View.GONE);
                previousItem.setChecked(false);
            }
            imageView = holder.imageView;
            imageView.setImageDrawable(mDrawableBuilder.build(" ", 0xFF616161));
            holder.view.setBackgroundColor(ContextCompat.getColor(context, R.color.highlight_list_item));
            checkIcon = holder.checkIcon;
            checkIcon.setVisibility(View.VISIBLE);
            previousHolder = holder;
            previousItem = data;
            isUpdated = true;
            // Rebinds the visible rows from listData so that every row matches the new flags.
            notifyDataSetChanged();
        }
        return isUpdated;
    }

    /**
     * Null until a non-empty list has been positioned; togglelockFormulier only reaches it for a
     * checked row, which requires a non-empty list.
     */
    public Formulier getSelectedFormulier() {
        return selectedFormulier;
    }

    private void setSelectedFormulier(Formulier selectedFormulier) {
        this.selectedFormulier = selectedFormulier;
    }

    public int getPosition() {
        return selectedPos;
    }

    /**
     * Only records the index; it does not change which row is checked.
     */
    private void setPosition(int pos){
        selectedPos = pos;
    }

    /**
     * Must be called before any row click or long click that can show a Snackbar.
     */
    public void setParentView(View parentView) {
        this.parentView = parentView;
    }

    /**
     * Holds the views of one inflated row, looked up once and stored as the row's tag for reuse.
     */
    static class ViewHolder {
        private View view;
        private ImageView checkIcon;
        private ImageView formlockIcon;
        private ImageView imageView;
        private ImageView gpstrackIcon;
        private TextView formulierLayoutRegel1;
        private TextView formulierLayoutRegel2;
        private TextView formulierLayoutRegel3;
        private TextView formulierLayoutRegel4;

        /**
         * Each id must exist in formulierlijst_rij_layout; a missing id leaves its field null.
         */
        private ViewHolder(View v) {
            view = v;
            imageView = (ImageView) v.findViewById(R.id.imageView);
            checkIcon = (ImageView) v.findViewById(R.id.check_icon);
            formlockIcon = (ImageView) v.findViewById(R.id.formlock_icon);
            gpstrackIcon = (ImageView) v.findViewById(R.id.gpstrack_icon);
            formulierLayoutRegel1 = (TextView) v.findViewById(R.id.formulier_layout_regel1);
            formulierLayoutRegel2 = (TextView) v.findViewById(R.id.formulier_layout_regel2);
            formulierLayoutRegel3 = (TextView) v.findViewById(R.id.formulier_layout_regel3);
            formulierLayoutRegel4 = (TextView) v.findViewById(R.id.formulier_layout_regel4);
        }
    }

    /**
     * Per-row state kept separately from the Formulier itself, so selection and lock flags survive
     * view recycling.
     */
    private static class ListData {
        private Formulier formulier;
        /**
         * At most one entry is checked after initlistData or after a click.
         */
        private boolean isChecked;
        private boolean isLocked;
        /**
         * True while a GPS track is tied to the locked row; togglelockFormulier reads it when
         * unlocking.
         */
        private boolean hasGPSTrack;

        ListData(Formulier formulier) {
            this.formulier = formulier;
            isChecked = false;
            isLocked = false;
            hasGPSTrack = false;
        }

        void setChecked(boolean value){
            isChecked = value;
        }

        void setLocked(boolean abool){
            isLocked = abool;
        }

        void setGPSHasTrack(boolean abool){
            hasGPSTrack = abool;
        }
    }

    /**
     * AsyncTask voor wisselen soortenlijst bij wisselen van formulier naar andere soortgroep.
     */
    private class SoortgroepWisselTask extends AsyncTask<Formulier, Void, Void> {

        /**
         * Created in onPreExecute, so it is null only when the task was never started.
         */
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            // The dialog cannot be cancelled, so the user waits until onPostExecute closes it.
            progressDialog = new ProgressDialog(activity, R.style.customProgressDialog);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(activity.getString(R.string.msg_formulier_soortgroepwissel));
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Formulier... formulier) {
            // Runs off the UI thread and uses only the first form passed to execute.
            novaPagerAdapter.wisselSoortgroep(formulier[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The dialog is left alone while the activity is finishing, and any RuntimeException
            // from dismiss is swallowed.
            if (!activity.isFinishing()) {
                if (progressDialog != null) {
                    if (progressDialog.isShowing()) {
                        try {
                            progressDialog.dismiss();
                        } catch (RuntimeException re) {
                            // Dialoog kon niet meer gesloten worden
                        }
                    }
                }
            }
        }
    }
}
