/*
 * Shows the observations of one form as swipeable list rows. Swiping a row uncovers copy, edit,
 * delete and abundance step actions. The constructor keeps the caller's list and takes a snapshot
 * of it; filter and swap refill that list and notify the view. onCreateViewHolder loads the form
 * from preferences into a field that binding and each click handler then read. Edit and copy store
 * the chosen observation in preferences, set mode flags and switch the pager to the entry fragment
 * on page 1. Delete updates the database, photos, form and visit-day counts before it removes the
 * row from both lists.
 */
package nl.albelor.floron.nova.ui.fragments.streeplijst;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.google.android.material.snackbar.Snackbar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import nl.albelor.floron.nova.R;
import nl.albelor.floron.nova.dao.BezoekdagDAO;
import nl.albelor.floron.nova.dao.FormulierDAO;
import nl.albelor.floron.nova.dao.WaarnemingDAO;
import nl.albelor.floron.nova.model.common.FormulierStatusEnum;
import nl.albelor.floron.nova.model.common.GpsPositieTypeEnum;
import nl.albelor.floron.nova.model.common.SoortAandachtTypeEnum;
import nl.albelor.floron.nova.model.common.StreeplijstGroeperingEnum;
import nl.albelor.floron.nova.model.common.gps.GPSErrorStatusEnum;
import nl.albelor.floron.nova.model.common.preferences.ManagingPrefs;
import nl.albelor.floron.nova.model.common.preferences.StreeplijstPrefs;
import nl.albelor.floron.nova.model.domain.Bezoekdag;
import nl.albelor.floron.nova.model.domain.Formulier;
import nl.albelor.floron.nova.model.domain.Waarneming;
import nl.albelor.floron.nova.services.BezoekdagService;
import nl.albelor.floron.nova.ui.adapter.NovaPagerAdapter;
import nl.albelor.floron.nova.ui.fragments.waarneming.InvoerWaarnemingFragment;
import nl.albelor.floron.nova.ui.helper.PhotoHandler;
import nl.albelor.floron.nova.util.PreferencesUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * The swipe library base class supplies mItemManger, which tracks which rows have their swipe
 * layout open. getSwipeLayoutResourceId tells it where that layout sits inside a row.
 */
public class StreeplijstSwipeRecyclerViewAdapter extends RecyclerSwipeAdapter<StreeplijstSwipeRecyclerViewAdapter.SimpleViewHolder> {

    /**
     * Rows as they were before any filter. filter reads from it, and updateViewHolderAfterDelete
     * removes each deleted row from it, so a deleted row does not come back when the filter is
     * cleared.
     */
    private List<Waarneming> waarnemingslijstUnFiltered = new ArrayList<>();
    /**
     * The list object the caller passed in, held by reference. filter, swap and deletes change it
     * in place, so the caller sees those changes. getItemCount and every adapter position refer to
     * this list.
     */
    private ArrayList<Waarneming> waarnemingslijst;
    private Context context;
    private Activity activity;
    private StreeplijstPrefs streeplijstPrefs;
    private StreeplijstWaarnemingDetailClickListener waarnemingDetailClickListener;
    private StreeplijstRecyclerViewFragment parentFragment;
    /**
     * Loaded in onCreateViewHolder and then shared by binding and all click handlers. RecyclerView
     * creates a holder before it binds one, so this field is set by the time onBindViewHolder
     * reads it.
     */
    private Formulier formulier;
    /**
     * Read once in the constructor. The value "0" shows nlnaam as the main line and wtnaam below
     * it; any other value swaps them. A later change to the preference takes effect only when a
     * new adapter is built.
     */
    private String streeplijstPrimaireSoortnaamPref;
    /**
     * Holds the id of the observation that was last added or edited. Binding reads it to give that
     * row its highlight, and the copy action writes the id of the new copy.
     */
    private ManagingPrefs managingPrefs;

    /**
     * Looks up each child view of a row once, so binding does not search the layout again for
     * every row.
     */
    public static class SimpleViewHolder extends RecyclerView.ViewHolder {
        SwipeLayout swipeLayout;
        LinearLayout bottomWrapperLeft;
        LinearLayout bottomWrapperRight;
        TextView primaireSoortNaam;
        TextView secundaireSoortNaam;
        TextView aantal;
        TextView waarneemDatum;
        ImageView fotogalerij;
        ImageView wijzigActie;
        ImageView kopieerActie;
        ImageView verwijderActie;
        ImageButton verlagingAbundantieButton;
        ImageButton verhogingAbundantieButton;

        SimpleViewHolder(View itemView) {
            super(itemView);
            swipeLayout = itemView.findViewById(R.id.swipe);
            bottomWrapperLeft = itemView.findViewById(R.id.bottomWrapperLeft);
            bottomWrapperRight = itemView.findViewById(R.id.bottomWrapperRight);
            primaireSoortNaam = itemView.findViewById(R.id.primaireSoortNaam);
            secundaireSoortNaam = itemView.findViewById(R.id.secundaireSoortNaam);
            aantal = itemView.findViewById(R.id.aantal);
            waarneemDatum = itemView.findViewById(R.id.waarneemDatum);
            fotogalerij = itemView.findViewById(R.id.fotogalerij);
            wijzigActie = itemView.findViewById(R.id.wijzigActie);
            kopieerActie = itemView.findViewById(R.id.kopieerActie);
            verwijderActie = itemView.findViewById(R.id.verwijderActie);
            verlagingAbundantieButton = itemView.findViewById(R.id.verlagingAbundantieButton);
            verhogingAbundantieButton = itemView.findViewById(R.id.verhogingAbundantieButton);
        }

        /**
         * When the form status equals VERZONDEN, both action panes get width 0, so a swipe
         * uncovers no actions. This runs only when the holder is created, so a reused holder keeps
         * the widths it got at that time.
         */
        void adjustForFormStatus(Formulier formulier) {
            if(formulier.getFormulierstatus() == FormulierStatusEnum.VERZONDEN.getStatusId()) {
                ViewGroup.LayoutParams paramsLeft = bottomWrapperLeft.getLayoutParams();
                ViewGroup.LayoutParams paramsRight = bottomWrapperRight.getLayoutParams();
                paramsRight.width=0;
                paramsLeft.width=0;
                bottomWrapperRight.setLayoutParams(paramsRight);
                bottomWrapperLeft.setLayoutParams(paramsLeft);
            }
        }
    }


    /**
     * Reads the activity from parentFragment at once, so the fragment must be attached when the
     * adapter is built. ManagingPrefs and all later preference writes use that activity.
     */
    public StreeplijstSwipeRecyclerViewAdapter(StreeplijstRecyclerViewFragment parentFragment, Context context,
                                               ArrayList<Waarneming> waarnemingslijstMetVasteVolgorde,
                                               StreeplijstPrefs streeplijstPrefs) {
        this.parentFragment = parentFragment;
        this.activity = parentFragment.getActivity();
        this.context = context;
        this.waarnemingslijst = waarnemingslijstMetVasteVolgorde;
        // Snapshot of the full list, taken once. The list passed in is not copied: filter() and
        // swap() clear and refill that same list, and swap() leaves this snapshot unchanged, so
        // clearing the filter restores the rows from construction time, less deleted rows.
        waarnemingslijstUnFiltered.addAll(this.waarnemingslijst);
        this.streeplijstPrefs = streeplijstPrefs;
        managingPrefs = new ManagingPrefs(activity);
        this.streeplijstPrimaireSoortnaamPref = streeplijstPrefs.retrieveStreeplijstPrimaireSoortnaamPref();
    }

    /**
     * text must not be null, because isEmpty is called on it. An empty string restores every
     * snapshot row, id 0 rows included. Any other text keeps rows whose nlnaam or wtnaam contains
     * it, ignoring case, in snapshot order. For example, "eik" keeps a row whose wtnaam contains
     * "Eik".
     */
    public void filter(String text) {
        waarnemingslijst.clear();
        if(text.isEmpty()){
            waarnemingslijst.addAll(waarnemingslijstUnFiltered);
        } else{
            text = text.toLowerCase();
            for(Waarneming item: waarnemingslijstUnFiltered) {
                // Tellingrecords (met id == 0) ook verwijderen
                if (item.getId() == 0) {
                    continue;
                }
                if(   item.getNlnaam().toLowerCase().contains(text)
                      || (item.getWtnaam().toLowerCase().contains(text))){
                    waarnemingslijst.add(item);
                }
            }
        }
        // The whole set is notified because a filter can add or remove any number of rows.
        notifyDataSetChanged();
    }

    /**
     * Copies the elements of the argument into the adapter's own list. Later changes to the
     * argument list are therefore not seen, and the filter snapshot stays as it was.
     */
    public void swap(ArrayList<Waarneming> waarnemingslijst) {
        this.waarnemingslijst.clear();
        this.waarnemingslijst.addAll(waarnemingslijst);
        notifyDataSetChanged();
    }

    public void setWaarnemingDetailClickListener(StreeplijstWaarnemingDetailClickListener clickListener) {
        this.waarnemingDetailClickListener = clickListener;
    }

    /**
     * RecyclerView calls this only when it needs a new row view. Each call reloads the form from
     * preferences, so a status change is picked up by holders created after it.
     */
    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // === Haal formulier uit prefs en bewaar in lokale variabele
        formulier = FormulierDAO.retrieveFormulierFromPrefs(activity);

        // attachToRoot is false because RecyclerView adds the row to its parent itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_streeplijst_swipe_row_item, parent, false);
        SimpleViewHolder svh = new SimpleViewHolder(v);
        svh.adjustForFormStatus(formulier);

        return svh;
    }

    /**
     * Gives all four text views the same colour so one rule decides the colour of the whole row.
     */
    private void setTextColors(SimpleViewHolder viewHolder, int color) {
        viewHolder.primaireSoortNaam.setTextColor(color);
        viewHolder.secundaireSoortNaam.setTextColor(color);
        viewHolder.aantal.setTextColor(color);
        viewHolder.waarneemDatum.setTextColor(color);
    }

    /**
     * Every visible property is set again on each bind, because holders are reused for other rows.
     * The listeners created here capture this bind's waarneming and position, and later deletes
     * rely on rebinding to refresh them.
     */
    @Override
    public void onBindViewHolder(final SimpleViewHolder viewHolder, final int position) {
        final Waarneming waarneming = waarnemingslijst.get(position);

        // The names follow these rules. For soortgroep "P", a name "A, incl. B" is cut to "A";
        // without ", incl." substringBefore returns the whole name. When determinatie is not "Z",
        // a question mark is added. For example, soortgroep "P" with determinatie "O" turns "A,
        // incl. B" into "A ?".
        if (getStreeplijstPrimaireSoortnaamPref().equals("0")) {
            if (StringUtils.equals(waarneming.getDeterminatie(), "Z")) {
                if (formulier.getSoortgroep().equals("P")) {
                    viewHolder.primaireSoortNaam.setText(StringUtils.substringBefore(waarneming.getNlnaam(), ", incl."));
                } else {viewHolder.primaireSoortNaam.setText(waarneming.getNlnaam());
                }
            } else {
                if (formulier.getSoortgroep().equals("P")) {
                    viewHolder.primaireSoortNaam.setText(StringUtils.substringBefore(waarneming.getNlnaam(), ", incl.") + " ?");
                } else {
                    viewHolder.primaireSoortNaam.setText(waarneming.getNlnaam() + " ?");
                }
            }

            // Ook de secundaireSoortNaam moet 'afgekapt' worden bij Paddenstoelen
            if (formulier.getSoortgroep().equals("P")) {
                viewHolder.secundaireSoortNaam.setText(StringUtils.substringBefore(waarneming.getWtnaam(), ", incl.") + " ");
            } else {
                viewHolder.secundaireSoortNaam.setText(waarneming.getWtnaam());
            }
            // setNormalText or seBoldText below sets these typefaces again in every case, so the
            // final style comes from there.
            viewHolder.secundaireSoortNaam.setTypeface(Typeface.SANS_SERIF, Typeface.ITALIC);
        } else {
            if (StringUtils.equals(waarneming.getDeterminatie(), "Z")) {
                if (formulier.getSoortgroep().equals("P")) {
                    viewHolder.primaireSoortNaam.setText(StringUtils.substringBefore(waarneming.getWtnaam(), ", incl.") + " ");
                } else {
                    viewHolder.primaireSoortNaam.setText(waarneming.getWtnaam());
                }
            } else {
                if (formulier.getSoortgroep().equals("P")) {
                    viewHolder.primaireSoortNaam.setText(StringUtils.substringBefore(waarneming.getWtnaam(), ", incl.") + " ?");
                } else {
                    viewHolder.primaireSoortNaam.setText(waarneming.getWtnaam() + "?");
                }
            }

            // Ook de secundaireSoortNaam moet 'afgekapt' worden bij Paddenstoelen
            if (formulier.getSoortgroep().equals("P")) {
                viewHolder.secundaireSoortNaam.setText(StringUtils.substringBefore(waarneming.getNlnaam(), ", incl.") + " ");
            } else {
                viewHolder.secundaireSoortNaam.setText(waarneming.getNlnaam());
            }
            viewHolder.primaireSoortNaam.setTypeface(Typeface.SANS_SERIF, Typeface.ITALIC);
        }

        // Shows the part after the first "|", so "x|y" shows "y". Without a "|", substringAfter
        // returns an empty string.
        viewHolder.aantal.setText(StringUtils.substringAfter(waarneming.getAantal(), "|"));
        // Keeps the first 16 characters, which drops the seconds of a "yyyy-MM-dd HH:mm:ss" value.
        // StringUtils.substring copes with shorter or null values without throwing.
        viewHolder.waarneemDatum.setText(StringUtils.substring(waarneming.getAanmaaktimestamp(), 0, 16));

        // Colour and weight follow the same order as the photo icon below. A detail species is
        // violet and bold, an abundance species is violet and normal, slnummer 0 is gray, and
        // everything else is black.
        if(waarneming.getAandachttype() == SoortAandachtTypeEnum.DETAILSOORT.getCode()) {
            setTextColors(viewHolder, ContextCompat.getColor(context, R.color.darkviolet));
            seBoldText(viewHolder);
        } else if(waarneming.getAandachttype() == SoortAandachtTypeEnum.ABUNDANTIESOORT.getCode()) {
            setTextColors(viewHolder, ContextCompat.getColor(context, R.color.darkviolet));
            setNormalText(viewHolder);
        } else if (waarneming.getSlnummer() == 0){
            setTextColors(viewHolder, ContextCompat.getColor(context, R.color.gray));
            setNormalText(viewHolder);
        } else {
            setTextColors(viewHolder, ContextCompat.getColor(context, R.color.black));
            setNormalText(viewHolder);
        }

        // Every branch sets a background, so a reused row never keeps the highlight of the row it
        // showed before.
        if(streeplijstPrefs.getStreeplijstGroeperingPref() != StreeplijstGroeperingEnum.NIET) {
            if(streeplijstPrefs.getStreeplijstGroeperingPref() == StreeplijstGroeperingEnum.AANDACHTTYPE) {
                if(waarneming.getAandachttype() == SoortAandachtTypeEnum.ABUNDANTIESOORT.getCode() ||
                        waarneming.getAandachttype() ==  SoortAandachtTypeEnum.DETAILSOORT.getCode()) {
                    viewHolder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.highlight_list_item));
                } else {
                    viewHolder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.background_material_light));
                }
            } else if(streeplijstPrefs.getStreeplijstGroeperingPref() == StreeplijstGroeperingEnum.GESLACHT) {
                // In the GESLACHT grouping, only names ending in " spec" are highlighted.
                if(StringUtils.endsWith(waarneming.getNlnaam(), " spec")) {
                    viewHolder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.highlight_list_item));
                } else {
                    viewHolder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.background_material_light));
                }
            } else if(streeplijstPrefs.getStreeplijstGroeperingPref() == StreeplijstGroeperingEnum.DETERMINATIE) {
                // In the DETERMINATIE grouping, a row is highlighted when determinatie is "O" or
                // slnummer is 0.
                if("O".equals(waarneming.getDeterminatie()) || waarneming.getSlnummer() == 0) {
                    viewHolder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.highlight_list_item));
                } else {
                    viewHolder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.background_material_light));
                }
            } else if(streeplijstPrefs.getStreeplijstGroeperingPref() == StreeplijstGroeperingEnum.TIJDSTIPBEWERKT) {
                // Only an exact match with the fixed timestamp literal stays plain. Any other
                // value, null included, is highlighted, because StringUtils.equals returns false
                // for null.
                if(StringUtils.equals("2000-01-01 00:00:00", waarneming.getLaatstewijzigingtimestamp())) {
                    viewHolder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.background_material_light));
                } else {
                    viewHolder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.highlight_list_item));
                }
            } else {
                viewHolder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.background_material_light));
            }
        } else {
            viewHolder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.background_material_light));
        }

        // Als waarneming net is toegevoegd of gewijzigd....
        if(waarneming.getId() == managingPrefs.getWaarnemingidLaatstBewerkt()) {
            // This runs after the grouping step, so the last-edited colour overrides any grouping
            // background.
            viewHolder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.aqua));
        }

        // Picture viewer scenario
        // Wanneer er minimaal één foto bijgevoegd is aan de waarneming
        // dan de fotobewijs icon op zichtbaar
        if(waarnemingslijst.get(position).getFotobewijs() > 0) {
            viewHolder.fotogalerij.setVisibility(View.VISIBLE);
            if (waarneming.getAandachttype() == SoortAandachtTypeEnum.ABUNDANTIESOORT.getCode()) {
                viewHolder.fotogalerij.setImageResource(R.drawable.ic_photo_album_pink_24dp);
            } else if (waarneming.getAandachttype() == SoortAandachtTypeEnum.DETAILSOORT.getCode()) {
                viewHolder.fotogalerij.setImageResource(R.drawable.ic_photo_album_pink_24dp);
            } else if (waarneming.getSlnummer() == 0) {
                viewHolder.fotogalerij.setImageResource(R.drawable.ic_photo_album_gray_24dp);
            } else {
                viewHolder.fotogalerij.setImageResource(R.drawable.ic_photo_album_black_24dp);
            }
        } else {
            viewHolder.fotogalerij.setVisibility(View.GONE);
        }

        // Drag settings
        viewHolder.swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
        // Each edge is tied to its own pane, so swiping left and swiping right uncover different
        // actions.
        viewHolder.swipeLayout.addDrag(SwipeLayout.DragEdge.Right, viewHolder.swipeLayout.findViewById(R.id.bottomWrapperRight));
        viewHolder.swipeLayout.addDrag(SwipeLayout.DragEdge.Left, viewHolder.swipeLayout.findViewById(R.id.bottomWrapperLeft));

        // Swipe listener
        viewHolder.swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {
            @Override
            public void onClose(SwipeLayout layout) {
                // Makes the row surface tappable again once it closes. While open it stays
                // disabled, so a tap cannot open the details of a row whose actions are showing.
                viewHolder.swipeLayout.getSurfaceView().setClickable(true);
            }

            @Override
            public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {
            }

            @Override
            public void onStartOpen(SwipeLayout layout) {
                viewHolder.swipeLayout.getSurfaceView().setClickable(false); // Voorkom bewerken onderhanden zijnde waarneming
            }

            @Override
            public void onOpen(SwipeLayout layout) {
            }

            @Override
            public void onStartClose (SwipeLayout layout){
            }

            @Override
            public void onHandRelease (SwipeLayout layout,float xvel, float yvel){
            }
        });

        // A tap on the surface opens the details only when a listener has been set. With no
        // listener the tap does nothing.
        viewHolder.swipeLayout.getSurfaceView().setOnClickListener(view -> {
            // Toon waarneming details in dialoog
            if(waarnemingDetailClickListener != null) {
                waarnemingDetailClickListener.onWaarnemingClicked(formulier, waarneming);
            }
        });

        // Picture viewer scenario
        viewHolder.fotogalerij.setOnClickListener(view -> {
            if(waarnemingDetailClickListener != null) {
                waarnemingDetailClickListener.onPictureViewerClicked(formulier, waarneming);
            }
        });

        // Picture viewer scenario OOK als op aantalveld of datumveld wordt geklikt....
        viewHolder.aantal.setOnClickListener(view -> {
            // Tapping the count or date field opens the photo viewer only when the observation has
            // at least one photo.
            if(waarneming.getFotobewijs() > 0) {
                if (waarnemingDetailClickListener != null) {
                    waarnemingDetailClickListener.onPictureViewerClicked(formulier, waarneming);
                }
            }
        });
        viewHolder.waarneemDatum.setOnClickListener(view -> {
            if(waarneming.getFotobewijs() > 0) {
                if (waarnemingDetailClickListener != null) {
                    waarnemingDetailClickListener.onPictureViewerClicked(formulier, waarneming);
                }
            }
        });

        // Copies the row at the position captured at bind time. The copy gets a new UUID and the
        // current time as its last-change timestamp.
        viewHolder.kopieerActie.setOnClickListener(view -> {
            // Kopieer vastgelegde waarneming
            Waarneming kopieWaarneming = new Waarneming(waarnemingslijst.get(position));
            // Geef de kopie een nieuwe UUID en wijzigingstijdstip
            kopieWaarneming.setUuid(String.valueOf(UUID.randomUUID()));
            // Uses the same "yyyy-MM-dd HH:mm:ss" layout that the TIJDSTIPBEWERKT grouping
            // compares against, so a copied row counts as changed.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            String currentDateTimeString = sdf.format(new Date(new Date().getTime()));
            kopieWaarneming.setLaatstewijzigingtimestamp(currentDateTimeString);
            // The copy starts without photos. The original keeps its photos, so the form total
            // stays as it is.
            kopieWaarneming.setFotobewijs(0);
            // Bewaar de kopie in de DB !
            long teruggekregenId = WaarnemingDAO.insertWaarneming(context, kopieWaarneming);
            // The id is set before the check below, so the preferences receive the copy even when
            // insertWaarneming returns -1.
            kopieWaarneming.setId(teruggekregenId);
            // Stel kopie wel in als nu te wijzigen waarneming!!
            WaarnemingDAO.storeOnderhandenZijndeWaarnemingInPrefs(activity, kopieWaarneming);

            // Only a successful insert raises the form total, marks the copy as last edited, sets
            // both mode flags and opens the entry page.
            if (teruggekregenId != -1) {
                    // Update formulier
                    formulier.updateTotaalAantalWaarnemingen(1);
                    FormulierDAO.updateFormulier(context, formulier);
                    // Update waarnemingPrefs
                    managingPrefs.persistWaarnemingidLaatstBewerkt((int) teruggekregenId);
                    PreferencesUtil.setBooleanPrefValue("ManagingPrefs", activity, "wijzigenModusPref", true);
                    PreferencesUtil.setBooleanPrefValue("ManagingPrefs", activity, "kopieModusPref", true);
                    // De streeplijst is gewijzigd
                    this.parentFragment.setWijzigenAanroep(true); // Bewaar positie zodat onderhanden zijnde waarneming goed uitgelicht wordt
                    // Stores the first visible row position under editpositiePref. The cast
                    // requires the list to use a LinearLayoutManager.
                    final int positiePersistent = ((LinearLayoutManager) parentFragment.streeplijstRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                    PreferencesUtil.setIntPrefValue("ManagingPrefs", activity, "editpositiePref", positiePersistent);

                // Zet de locatiegegevens van het invoerscherm klaar voor de kopie
                ViewPager viewPager = activity.findViewById(R.id.pager);
                NovaPagerAdapter novaPagerAdapter = (NovaPagerAdapter) viewPager.getAdapter();
                // Page 1 of the pager is taken to hold the entry fragment; the cast fails if a
                // different fragment is registered there.
                InvoerWaarnemingFragment invoerWaarnemingFragment = (InvoerWaarnemingFragment) novaPagerAdapter.getRegisteredFragment(1);
                invoerWaarnemingFragment.getLocatieViewControler().setGpspositieType(GpsPositieTypeEnum.GPS);
                // Lock status "1" is written both to LocatiePrefs and to the fragment field, so
                // the two agree before the entry page is shown.
                PreferencesUtil.setStringPrefValue("LocatiePrefs", activity, "gpslockstatusPref", "1");
                invoerWaarnemingFragment.getWaarnemingPrefs().setWijzigenWaarnemingModusPref(true);
                invoerWaarnemingFragment.setGpslockstatusPref("1");
                invoerWaarnemingFragment.updateGPSErrorButton(invoerWaarnemingFragment.updateGpsErrorStatus(GPSErrorStatusEnum.GEEN));
                invoerWaarnemingFragment.updateAllTheLocationFields(invoerWaarnemingFragment.getGpsErrorStatus(), true);
                invoerWaarnemingFragment.setLastLocUsed(null);
                // Initialiseer waarden voor de lege GPSErrorButton
                invoerWaarnemingFragment.setGpspvergrendeldenauwkeurigheidNieuweWaarneming(invoerWaarnemingFragment.getGpsvergrendeldenauwkeurigheid());

                // Toon nu het invoer waarneming fragment
                viewPager.setCurrentItem(1);
            }
        });

        // Wijzigingsactie
        viewHolder.wijzigActie.setOnClickListener(view -> {
            // Zet waarneming als 'nu te wijzigen waarneming' in prefs
            WaarnemingDAO.storeOnderhandenZijndeWaarnemingInPrefs(activity, waarnemingslijst.get(position));

            // Same steps as the copy action, but with kopieModusPref set to false. The row itself,
            // not a copy, becomes the observation being edited, and the database and counts are
            // not touched here.
            PreferencesUtil.setBooleanPrefValue("ManagingPrefs", activity, "wijzigenModusPref", true);
            PreferencesUtil.setBooleanPrefValue("ManagingPrefs", activity, "kopieModusPref", false);
            // De streeplijst is gewijzigd (actie = 'WIJZIG')
            this.parentFragment.setWijzigenAanroep(true);
            final int positiePersistent = ((LinearLayoutManager) parentFragment.streeplijstRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();
            PreferencesUtil.setIntPrefValue("ManagingPrefs", activity, "editpositiePref", positiePersistent);

            // Zet de locatiegegevens van het invoerscherm klaar voor het wijzigen
            ViewPager viewPager = activity.findViewById(R.id.pager);
            NovaPagerAdapter novaPagerAdapter = (NovaPagerAdapter) viewPager.getAdapter();
            InvoerWaarnemingFragment invoerWaarnemingFragment = (InvoerWaarnemingFragment) novaPagerAdapter.getRegisteredFragment(1);
            invoerWaarnemingFragment.getLocatieViewControler().setGpspositieType(GpsPositieTypeEnum.GPS);
            PreferencesUtil.setStringPrefValue("LocatiePrefs", activity, "gpslockstatusPref", "1");
            invoerWaarnemingFragment.getWaarnemingPrefs().setWijzigenWaarnemingModusPref(true);

            invoerWaarnemingFragment.setGpslockstatusPref("1");
            invoerWaarnemingFragment.updateGPSErrorButton(invoerWaarnemingFragment.updateGpsErrorStatus(GPSErrorStatusEnum.GEEN));
            invoerWaarnemingFragment.updateAllTheLocationFields(invoerWaarnemingFragment.getGpsErrorStatus(), true);
            invoerWaarnemingFragment.setLastLocUsed(null);
            // Vul bij wijzigen opnieuw de waarden van de niet gebruikte GPSFoutMeldButton
            invoerWaarnemingFragment.setGpspvergrendeldenauwkeurigheidNieuweWaarneming(invoerWaarnemingFragment.getGpsvergrendeldenauwkeurigheid());
            // Toon nu het invoer waarneming fragment
            viewPager.setCurrentItem(1);
        });

        // Verwijder actie
        viewHolder.verwijderActie.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With the warning preference on, deletion waits until the snackbar closes without
                // undo. With it off, the row is deleted at once.
                if(streeplijstPrefs.isWaarschuwenBijWissenWaarnemingPref()) {
                    // Disabling the button stops a second tap from starting another snackbar for
                    // the same row while this one is shown.
                    viewHolder.verwijderActie.setClickable(false);
                    // Each delete keeps its own undo flag, so one snackbar does not affect
                    // another.
                    final boolean[] rijGeannuleerd = {false};
                    Snackbar.make(view, "Verwijderen waarneming", Snackbar.LENGTH_SHORT).
                            setAction("ONGED.MAKEN", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Snackbar.make(view, view.getResources().getString(R.string.msg_verwijderen_geannuleerd), Snackbar.LENGTH_SHORT).show();
                                    // Only sets the flag; the dismiss callback reads it to decide
                                    // whether to delete.
                                    rijGeannuleerd[0] = true;
                                }
                            }).setCallback(new Snackbar.Callback() {
                                @Override
                                public void onDismissed(Snackbar snackbar, int event) {
                                    // onDismissed also runs after the undo action or a timeout.
                                    // The row's index is looked up again with indexOf, because
                                    // rows may have moved or been filtered out while the snackbar
                                    // was shown. When indexOf returns -1, nothing is deleted.
                                    super.onDismissed(snackbar, event);
                                    if(!rijGeannuleerd[0]) {
                                        int huidigePositie = waarnemingslijst.indexOf(waarneming);
                                        if(huidigePositie >= 0) {
                                            doDeleteWaarneming(huidigePositie);
                                            updateViewHolderAfterDelete(view, viewHolder, huidigePositie);
                                        }
                                        viewHolder.verwijderActie.setClickable(true);
                                    } else {
                                        // After an undo, every open row is closed so the actions
                                        // are hidden again.
                                        mItemManger.closeAllItems();
                                    }
                                    viewHolder.verwijderActie.setClickable(true);
                                }
                            }).setActionTextColor(ContextCompat.getColor(context, R.color.orange)).show();
                } else {
                    // Without a warning, the position from the last bind is used directly.
                    // notifyItemRangeChanged after each delete rebinds later rows, which keeps
                    // that position current.
                    doDeleteWaarneming(position);
                    updateViewHolderAfterDelete(view, viewHolder, position);
                }
            }
        });

        // -------------- Abundantiebtns------------------------------------
        viewHolder.verlagingAbundantieButton.setOnClickListener(view -> {
            String tmpAbundantie;
            // The soortgroep code picks the abundance scale. "CEFGHMW" is compared as one whole
            // string, and any other code uses the plant scale. The decrease and increase handlers
            // use the same mapping.
            if (formulier.getSoortgroep().equals("BL")){
                tmpAbundantie = StreeplijstSwipeRecyclerViewAdapterAbundantieHelper.ophalenVorigeAbunantieMossen(waarneming.getAantal());
            }else if (formulier.getSoortgroep().equals("P")){
                tmpAbundantie = StreeplijstSwipeRecyclerViewAdapterAbundantieHelper.ophalenVorigeAbunantiePaddenstoelen(waarneming.getAantal());
            } else if (formulier.getSoortgroep().equals("S")) {
                tmpAbundantie = StreeplijstSwipeRecyclerViewAdapterAbundantieHelper.ophalenVorigeAbunantieWeekdieren(waarneming.getAantal());
            } else if (formulier.getSoortgroep().equals("CEFGHMW")) {
                tmpAbundantie = StreeplijstSwipeRecyclerViewAdapterAbundantieHelper.ophalenVorigeAbunantieAnemoon(waarneming.getAantal());
            } else {
                tmpAbundantie = StreeplijstSwipeRecyclerViewAdapterAbundantieHelper.ophalenVorigeAbundantiePlanten(waarneming.getAantal());
            }
            // Updates the shown text and the stored observation directly, without notifying the
            // adapter, so the row keeps its place and open state.
            viewHolder.aantal.setText(StringUtils.substringAfter(tmpAbundantie,"|"));
            waarneming.setAantal(tmpAbundantie);
            WaarnemingDAO.updateWaarneming(activity, waarneming);
        });
        viewHolder.verhogingAbundantieButton.setOnClickListener(view -> {
            String tmpAbundantie;
            if (formulier.getSoortgroep().equals("BL")){
                tmpAbundantie = StreeplijstSwipeRecyclerViewAdapterAbundantieHelper.ophalenVolgendeAbunantieMossen(waarneming.getAantal());
            }else if (formulier.getSoortgroep().equals("P")){
                tmpAbundantie = StreeplijstSwipeRecyclerViewAdapterAbundantieHelper.ophalenVolgendeAbunantiePaddenstoelen(waarneming.getAantal());
            } else if (formulier.getSoortgroep().equals("S")) {
                tmpAbundantie = StreeplijstSwipeRecyclerViewAdapterAbundantieHelper.ophalenVolgendeAbunantieWeekdieren(waarneming.getAantal());
            } else if (formulier.getSoortgroep().equals("CEFGHMW")) {
                tmpAbundantie = StreeplijstSwipeRecyclerViewAdapterAbundantieHelper.ophalenVolgendeAbunantieAnemoon(waarneming.getAantal());
            } else {
                tmpAbundantie = StreeplijstSwipeRecyclerViewAdapterAbundantieHelper.ophalenVolgendeAbundantiePlanten(waarneming.getAantal());
            }
            viewHolder.aantal.setText(StringUtils.substringAfter(tmpAbundantie,"|"));
            waarneming.setAantal(tmpAbundantie);
            WaarnemingDAO.updateWaarneming(activity, waarneming);
        });
        // ------------------------------------------------------------------

        mItemManger.bindView(viewHolder.itemView, position);
    }


    /**
     * Must be called after doDeleteWaarneming, which reads the row at this position before it is
     * removed here. A position past the end of the list is ignored.
     */
    private void updateViewHolderAfterDelete(View view, SimpleViewHolder viewHolder, int position) {
        if(position >= waarnemingslijst.size()) {
            return;
        }

        // Closes the row without animation and drops it from the item manager, so a reused view
        // does not open in the open state.
        viewHolder.swipeLayout.close(false);
        mItemManger.removeShownLayouts(viewHolder.swipeLayout);
        // Removes the row from the visible list and removes the same object from the snapshot, so
        // a later filter cannot bring it back.
        waarnemingslijstUnFiltered.remove(waarnemingslijst.remove(position));
        notifyItemRemoved(position);
        // Rebinds the rows after the removed one, so their listeners capture the new, lower
        // positions.
        notifyItemRangeChanged(position, waarnemingslijst.size());
        Snackbar.make(view, "Waarneming verwijderd", Snackbar.LENGTH_SHORT).show();
    }

    /**
     * Deletes the row from the database, removes its photo files, and lowers the form and
     * visit-day counts by one each. It ignores positions past the end and leaves the list itself
     * alone.
     */
    private void doDeleteWaarneming(int position) {
        if(position >= waarnemingslijst.size()) {
            return;
        }

        final Waarneming deletedWaarneming = waarnemingslijst.get(position);
        // Verwijder geselecteerde waarneming uit de DB !
        WaarnemingDAO.deleteWaarneming(context, deletedWaarneming);

        // Verwijder de fotobestanden
        new PhotoHandler(activity).verwijderAlleFotosBijWaarneming(parentFragment.getFormulier(), deletedWaarneming);

        // Pas formulier aan
        formulier.setTotaalaantalwaarnemingen(formulier.getTotaalaantalwaarnemingen() - 1);
        // When the last observation goes, the form returns to the AANGEMAAKT status. For example,
        // a total of 1 drops to 0 and the status is reset.
        if(formulier.getTotaalaantalwaarnemingen() == 0) {
            formulier.setFormulierstatus(FormulierStatusEnum.AANGEMAAKT.getStatusId());
        }
        FormulierDAO.updateFormulier(context, formulier);

        // Pas bezoekdag aan
        Bezoekdag bezoekdag = BezoekdagDAO.getBezoekdagOpId(context, deletedWaarneming.getBezoekid());
        // The visit day is found through the deleted observation's bezoekid and its count is
        // lowered by one, matching the form total.
        bezoekdag.setAantalwaarnemingen(bezoekdag.getAantalwaarnemingen() - 1);
        BezoekdagDAO.updateBezoekdag(context, bezoekdag);

        // Update bezoekdag en formulier
        BezoekdagService.updateFormulierEnBezoekdag(parentFragment.getActivity(), formulier, bezoekdag);
    }

    /**
     * Makes all four texts bold. The name that is shown in italics by the name-order preference
     * becomes bold italic, so it stays italic.
     */
    private void seBoldText(SimpleViewHolder viewHolder) {
        viewHolder.primaireSoortNaam.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
        viewHolder.secundaireSoortNaam.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
        viewHolder.aantal.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
        viewHolder.waarneemDatum.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
        if (getStreeplijstPrimaireSoortnaamPref().equals("0")) {
            viewHolder.secundaireSoortNaam.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD_ITALIC);
        } else viewHolder.primaireSoortNaam.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD_ITALIC);
    }

    /**
     * Restores the normal weight. The wtnaam line is italic in either name order: the second line
     * when the preference is "0", otherwise the first.
     */
    private void  setNormalText(SimpleViewHolder viewHolder) {
        if (getStreeplijstPrimaireSoortnaamPref().equals("0")) {
            viewHolder.primaireSoortNaam.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
            viewHolder.secundaireSoortNaam.setTypeface(Typeface.SANS_SERIF, Typeface.ITALIC);
        } else {
            viewHolder.primaireSoortNaam.setTypeface(Typeface.SANS_SERIF, Typeface.ITALIC);
            viewHolder.secundaireSoortNaam.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
        }
        viewHolder.aantal.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
        viewHolder.waarneemDatum.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
    }

    /**
     * Counts the visible list, so a filter lowers the row count.
     */
    @Override
    public int getItemCount() {
        return waarnemingslijst.size();
    }

    /**
     * The swipe library uses this id to find the SwipeLayout inside each row.
     */
    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }

    /**
     * Returns the value read in the constructor. The preference itself is not read again.
     */
    private String getStreeplijstPrimaireSoortnaamPref() {
        return streeplijstPrimaireSoortnaamPref;
    }

}
