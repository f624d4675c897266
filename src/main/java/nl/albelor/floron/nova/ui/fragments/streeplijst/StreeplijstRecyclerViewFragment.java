/*
 * Shows the observations of the current form as a swipeable list, with search, grouping and
 * sorting taken from stored preferences. Each rebuild runs the same steps: create
 * StreeplijstPrefs, reload the form and its observations through the DAOs, then make a new adapter
 * and attach it, or show the empty view instead. Clicking a row opens the detail or photo activity
 * with a Bundle holding the form and the observation. onPause saves the scroll position and
 * onResume restores it. When returning from the detail activity with a search active, onResume
 * skips the reload and moves the ViewPager instead.
 */
package nl.albelor.floron.nova.ui.fragments.streeplijst;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.daimajia.swipe.util.Attributes;

import java.util.ArrayList;

import nl.albelor.floron.nova.R;
import nl.albelor.floron.nova.activities.main.MainActivity;
import nl.albelor.floron.nova.activities.main.PictureGridViewerActivity;
import nl.albelor.floron.nova.activities.main.WaarnemingDetailActivity;
import nl.albelor.floron.nova.constants.AppConstants;
import nl.albelor.floron.nova.dao.FormulierDAO;
import nl.albelor.floron.nova.dao.WaarnemingDAO;
import nl.albelor.floron.nova.model.common.FormulierTypeEnum;
import nl.albelor.floron.nova.model.common.StreeplijstGroeperingEnum;
import nl.albelor.floron.nova.model.common.StreeplijstSorteringEnum;
import nl.albelor.floron.nova.model.common.preferences.StreeplijstPrefs;
import nl.albelor.floron.nova.model.domain.Formulier;
import nl.albelor.floron.nova.model.domain.Waarneming;
import nl.albelor.floron.nova.ui.helper.InitializationsHelper;
import nl.albelor.floron.nova.util.PreferencesUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * Deze class regelt de weergave van de streeplijst.
 */
public class StreeplijstRecyclerViewFragment extends Fragment implements StreeplijstWaarnemingDetailClickListener {

    /**
     * Public so other code can reach the list; it is assigned in onCreateView and read again in
     * onPause and onResume.
     */
    public RecyclerView streeplijstRecyclerView;
    private StreeplijstSwipeRecyclerViewAdapter mAdapter;

    private View view;
    /**
     * Never empty after a reload: refreshStreeplijstFromDb adds a placeholder without an appid
     * when the DAO returns nothing.
     */
    private ArrayList<Waarneming> waarnemingslijst;
    /**
     * Set as a side effect of every reload; the toolbar title and getFormulier read it from here.
     */
    private Formulier formulier;
    /**
     * Rebuilt on each click and then copied into the Intent extras, so it only ever holds the last
     * clicked row.
     */
    private Bundle detailWaarnemingFragmentBundle;
    /**
     * Keeps the first menu passed to onCreateOptionsMenu; later menus do not replace it.
     */
    private Menu activeMenuStreeplijst;
    private SearchView searchView;
    private TextView streeplijstEmptyView;
    /**
     * Updated by both search listeners, so it survives a rebuild of the menu and can be put back
     * by initSearchOption.
     */
    private String searchQuery;

    private StreeplijstPrefs streeplijstPrefs;
    /**
     * Set from outside through setWijzigenAanroep and cleared once it has been handled in
     * controleerOpAdapterClickActie.
     */
    private boolean wijzigenAanroep;
    /**
     * Saved in onPause and set back to 0 once onResume has used it, so a stale value is never used
     * twice.
     */
    private int currentVisiblePosition = 0;

    /**
     * Row to scroll to after an edit; 0 means there is no edit position to restore.
     */
    public int laatstePositieBijWijzigen = 0;

    /**
     * Set by onActivityResult, which Android calls before onResume, so onResume sees it in the
     * same return.
     */
    private boolean resumeFromWaarnemingDetail;

    @Override
    public void onWaarnemingClicked(Formulier formulier, Waarneming waarneming) {
        buildDetailWaarnemingBundle(formulier, waarneming);

        Intent intent = new Intent(getActivity(), WaarnemingDetailActivity.class);
        intent.putExtras(detailWaarnemingFragmentBundle);
        // Request code 7 is the only code that onActivityResult acts on.
        startActivityForResult(intent, AppConstants.REQUESTCODE_WAARNEMINGDETAIL);
    }

    @Override
    public void onPictureViewerClicked(Formulier formulier, Waarneming waarneming) {
        buildDetailWaarnemingBundle(formulier, waarneming);

        Intent intent = new Intent(getActivity(), PictureGridViewerActivity.class);
        intent.putExtras(detailWaarnemingFragmentBundle);
        // Request code 3 is not handled in onActivityResult, so returning from the photo grid
        // always leads to a full reload in onResume.
        startActivityForResult(intent, AppConstants.REQUESTCODE_GRIDFOTOVIEWER);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case AppConstants.REQUESTCODE_WAARNEMINGDETAIL:
                // True only while a search view exists and the query is non-empty; then the next
                // onResume keeps the filtered list instead of reloading it.
                resumeFromWaarnemingDetail = searchView != null && StringUtils.isNotEmpty(getSearchQuery());
                break;
        }
    }

    /**
     * Determines the current tab
     * Remove the keyboard  on switching tabs.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Before onCreateView returns there is no view and none of the list fields exist yet, so
        // nothing is done.
        if (getView() != null) {
            if (isVisibleToUser) {
                // The keyboard is hidden only for an active search that was not reached through an
                // edit call. A delay of 0 still waits until the current message has been handled.
                if (!isWijzigenAanroep() && StringUtils.isNotEmpty(getSearchQuery())) {
                    hidekeyboard(0);
                }
                // onResume is called by hand so that a tab becoming visible reloads the list and
                // sets the toolbar title.
                onResume();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        getMainActivity().getMainPrefs();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is kept in a field because initRecyclerViewAdapter takes its Context
        // from it.
        view = inflater.inflate(R.layout.fragment_streeplijst_swiperecyclerview, container, false);

        streeplijstEmptyView = (TextView) view.findViewById(R.id.empty_view);

        streeplijstRecyclerView = (RecyclerView) view.findViewById(R.id.streeplijst_recycler_view);
        streeplijstRecyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        streeplijstRecyclerView.addItemDecoration(new StreeplijstDividerItemDecoration(
                ContextCompat.getDrawable(view.getContext(), R.drawable.divider)));
        // Animations are switched off so that rebuilding the adapter on every resume replaces rows
        // without animating them.
        streeplijstRecyclerView.setAnimation(null);
        streeplijstRecyclerView.setItemAnimator(null);

        // Order matters: the adapter reads streeplijstPrefs, and initStreeplijstRecyclerView uses
        // the list and adapter that were just built.
        initStreeplijstPrefs();
        initRecyclerViewAdapter();
        initStreeplijstRecyclerView();

        streeplijstRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                Log.e("RecyclerView", "onScrollStateChanged");
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        return view;
    }

    private String getSearchQuery() {
        return searchQuery;
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first stops a second inflate from adding duplicate items when the menu is
        // rebuilt.
        menu.clear();

        inflater.inflate(R.menu.menu_streeplijst, menu);

        if (activeMenuStreeplijst == null) {
            activeMenuStreeplijst = menu;
        }

        // Runs on every menu rebuild to attach the search listener to the new SearchView and to
        // put back any saved query.
        initSearchOption(getSearchQuery());

        super.onCreateOptionsMenu(menu, inflater);
    }

    private void initSearchOption(String searchQuery) {
        // There is no menu yet, so there is no search item to set up.
        if (activeMenuStreeplijst == null) {
            return;
        }

        MenuItem searchItem = (MenuItem) activeMenuStreeplijst.findItem(R.id.action_search);

        searchView = (SearchView) searchItem.getActionView();

        SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
            // Each keystroke saves the text and filters the adapter straight away; returning true
            // marks the event as handled.
            public boolean onQueryTextChange(String newText) {
                StreeplijstRecyclerViewFragment.this.searchQuery = newText;
                mAdapter.filter(newText);

                return true;
            }

            public boolean onQueryTextSubmit(String query) {
                StreeplijstRecyclerViewFragment.this.searchQuery = query;
                mAdapter.filter(query);

                return true;
            }
        };
        searchView.setOnQueryTextListener(queryTextListener);

        if (StringUtils.isNotEmpty(getSearchQuery())) {
            // Passing true submits the query, so onQueryTextSubmit filters the freshly built
            // adapter again. Example: a saved "gras" is shown as the text and the list is filtered
            // on it.
            searchView.setQuery(searchQuery, true);
            searchView.setIconified(false);

            searchItem.collapseActionView();

            try {
                // getView() can be null when the menu is built before or after the view exists;
                // the exception is swallowed in that case.
                getView().requestFocus();
            } catch (NullPointerException ex) {
                // do nothing
            }
        }
    }

    private void clearSearch() {
        if (searchView != null) {
            searchView.setIconified(true);
            // Setting an empty query fires onQueryTextChange, which empties searchQuery and clears
            // the adapter filter.
            searchView.setQuery("", false);
            searchView.clearFocus();

            clearStreeplijstRecyclerView();

            // Dropping the reference makes onActivityResult treat the search as inactive.
            searchView = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.menuitem_groepeer_streeplijst:
                // The search is cleared first so that the list rebuilt after the dialog is not
                // left filtered by an old query.
                clearSearch();
                showGroepeerDialog(getView());

                return true;
            case R.id.menuitem_sorteer_streeplijst:
                clearSearch();
                showSorteerDialog(getView());

                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private MainActivity getMainActivity() {
        return (MainActivity) getActivity();
    }

    private void showGroepeerDialog(View view) {
        final CharSequence[] items = StreeplijstGroeperingEnum.getAlleOmschrijvingen();
        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
        builder.setTitle(R.string.popup_title_groepeer_streeplijst);
        builder.setNeutralButton("Annuleren", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        // The preselected row is the stored preference id, so the ids are taken to match positions
        // in getAlleOmschrijvingen.
        builder.setSingleChoiceItems(items, streeplijstPrefs.getStreeplijstGroeperingPref().getId(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Matching is done on the shown text, not on the index. Any text that matches none
                // of the four values becomes NIET.
                StreeplijstGroeperingEnum sge =
                        StreeplijstGroeperingEnum.TIJDSTIPBEWERKT.getOmschrijving().equals(items[which]) ? StreeplijstGroeperingEnum.TIJDSTIPBEWERKT :
                                StreeplijstGroeperingEnum.AANDACHTTYPE.getOmschrijving().equals(items[which]) ? StreeplijstGroeperingEnum.AANDACHTTYPE :
                                        StreeplijstGroeperingEnum.GESLACHT.getOmschrijving().equals(items[which]) ? StreeplijstGroeperingEnum.GESLACHT :
                                                StreeplijstGroeperingEnum.DETERMINATIE.getOmschrijving().equals(items[which]) ? StreeplijstGroeperingEnum.DETERMINATIE :
                                                        StreeplijstGroeperingEnum.NIET;

                dialog.dismiss();

                // Stored before the rebuild because the reload reads the grouping from
                // streeplijstPrefs.
                streeplijstPrefs.persistStreeplijstGroeperingPref(sge);

                initRecyclerViewAdapter();
                initStreeplijstRecyclerView();
            }
        });
        builder.show();
    }

    private void showSorteerDialog(View view) {
        final CharSequence[] items = StreeplijstSorteringEnum.getAlleOmschrijvingen();
        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
        builder.setTitle(R.string.popup_title_sorteer_streeplijst);
        builder.setNeutralButton("Annuleren", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setSingleChoiceItems(items, streeplijstPrefs.getStreeplijstSorteringPref().getId(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Starts from the current setting, so a text that matches none of the four options
                // keeps the sorting unchanged.
                StreeplijstSorteringEnum streeplijstSorteringPref = streeplijstPrefs.getStreeplijstSorteringPref();

                if (StreeplijstSorteringEnum.PRIMAIRESOORTNAAM.getOmschrijving().equals(items[which])) {
                    streeplijstSorteringPref = StreeplijstSorteringEnum.PRIMAIRESOORTNAAM;
                } else if (StreeplijstSorteringEnum.SECUNDAIRESOORTNAAM.getOmschrijving().equals(items[which])) {
                    streeplijstSorteringPref = StreeplijstSorteringEnum.SECUNDAIRESOORTNAAM;
                } else if (StreeplijstSorteringEnum.TIJDLAATSTEBOVENAAAN.getOmschrijving().equals(items[which])) {
                    streeplijstSorteringPref = StreeplijstSorteringEnum.TIJDLAATSTEBOVENAAAN;
                } else if (StreeplijstSorteringEnum.TIJDEERSTEBOVENAAN.getOmschrijving().equals(items[which])) {
                    streeplijstSorteringPref = StreeplijstSorteringEnum.TIJDEERSTEBOVENAAN;
                }

                dialog.dismiss();

                streeplijstPrefs.persistStreeplijstSorteringPref(streeplijstSorteringPref);

                initRecyclerViewAdapter();
                initStreeplijstRecyclerView();
            }
        });
        builder.show();
    }

    /**
     * A plain return resets the in-progress observation. An edit return reads the row index from
     * ManagingPrefs "editpositiePref", defaulting to 0. Outside an edit, the value returned is
     * whatever laatstePositieBijWijzigen already held.
     */
    private int controleerOpAdapterClickActie() {
        if (!isWijzigenAanroep()) {
            // nieuwe waarneming lege prefs
            InitializationsHelper.initNieuweWaarneming(getActivity());
        } else {
            // haal positie op van waarneming die we wilden wijzigen
            laatstePositieBijWijzigen = PreferencesUtil.getIntPrefValue("ManagingPrefs",
                    getActivity(), "editpositiePref", 0);
        }

        // hoe hier ook gekomen, is niet meer bij wijzigenAanroep
        setWijzigenAanroep(false);

        return laatstePositieBijWijzigen;
    }

    private String getStreeplijstFormuliernaam() {
        String naam;

        // The type is compared as a value against each enum's type. Any type not listed falls back
        // to "Formulier".
        if (formulier.getType() == (FormulierTypeEnum.DAGLIJST.getType())) {
            naam = "Daglijst planten";
        } else if (formulier.getType() == (FormulierTypeEnum.GEBIEDSLIJST.getType())) {
            naam = FormulierTypeEnum.GEBIEDSLIJST.getSchermnaam();
        } else if (formulier.getType() == (FormulierTypeEnum.NIEUWESTREPEN.getType())) {
            naam = FormulierTypeEnum.NIEUWESTREPEN.getSchermnaam();
        } else if (formulier.getType() == (FormulierTypeEnum.KILOMETERHOK.getType())) {
            naam = FormulierTypeEnum.KILOMETERHOK.getSchermnaam();
        } else if (formulier.getType() == (FormulierTypeEnum.STREEPLIJSTANEMOONWEEKDIEREN.getType())) {
            naam = FormulierTypeEnum.STREEPLIJSTANEMOONWEEKDIEREN.getSchermnaam();
        } else if (formulier.getType() == (FormulierTypeEnum.STREEPLIJSTANEMOON.getType())) {
            naam = FormulierTypeEnum.STREEPLIJSTANEMOON.getSchermnaam();
        } else if (formulier.getType() == (FormulierTypeEnum.STREEPLIJSTBLWG.getType())) {
            naam = FormulierTypeEnum.STREEPLIJSTBLWG.getSchermnaam();
        } else if (formulier.getType() == (FormulierTypeEnum.STREEPLIJSTNMV.getType())) {
            naam = FormulierTypeEnum.STREEPLIJSTNMV.getSchermnaam();
        } else if (formulier.getType() == (FormulierTypeEnum.KILOMETERHOKNMV.getType())) {
            naam = FormulierTypeEnum.KILOMETERHOKNMV.getSchermnaam();
        } else {
            naam = "Formulier";
        }

        // Keeps the first character and lowercases the rest. Example: "ABC LIJST" becomes "Abc
        // lijst". The name must not be empty.
        return naam.substring(0, 1) + naam.substring(1).toLowerCase();
    }

    /**
     * Onthoudt de eerste volledig zichtbare positie in de lijst.
     */
    @Override
    public void onPause() {
        super.onPause();

        currentVisiblePosition = 0;
        // Gives -1 when no row is fully visible.
        currentVisiblePosition = ((LinearLayoutManager) streeplijstRecyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
    }

    private void clearStreeplijstRecyclerView() {
        // Switching to page 1 and then to page 2 makes the ViewPager move off this tab and back
        // onto it.
        ViewPager viewPager = (ViewPager) getActivity().findViewById(R.id.pager);
        viewPager.setCurrentItem(1);
        viewPager.setCurrentItem(2);

        getMainActivity().tabLayout.getTabAt(2);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The flag is cleared first, so only the first resume after the detail activity takes this
        // path.
        if (resumeFromWaarnemingDetail) {
            resumeFromWaarnemingDetail = false;
            clearStreeplijstRecyclerView();
        } else {
            // Prefs are read again because the dialogs or other screens may have changed them
            // since the last build.
            initStreeplijstPrefs();
            initRecyclerViewAdapter();
            initStreeplijstRecyclerView();

            laatstePositieBijWijzigen = controleerOpAdapterClickActie();

            if (laatstePositieBijWijzigen != 0) {
                // An edit position wins only when the saved scroll was 0. Example: edited row 12
                // with saved scroll 0 scrolls to 12, while saved scroll 5 scrolls back to 5.
                if (laatstePositieBijWijzigen != currentVisiblePosition && currentVisiblePosition == 0) {
                    streeplijstRecyclerView.getLayoutManager().scrollToPosition(laatstePositieBijWijzigen);
                } else {
                    // huidige positie in de lijst opnieuw instellen
                    streeplijstRecyclerView.getLayoutManager().scrollToPosition(currentVisiblePosition);
                }
            } else {
                streeplijstRecyclerView.getLayoutManager().scrollToPosition(currentVisiblePosition);
            }
            currentVisiblePosition = 0;
            laatstePositieBijWijzigen = 0;

            setToolbarTitle(getStreeplijstFormuliernaam());

            try {
                getView().requestFocus();
            } catch (NullPointerException ex) {
                // do nothing
            }
        }
    }

    private void setToolbarTitle(String title) {
        // Only the visible tab sets the title, so fragments resumed beside it in the ViewPager do
        // not overwrite it.
        if (this.getUserVisibleHint()) {
            ((MainActivity) getActivity()).getToobar().setTitle(title);
        }
    }

    private void hidekeyboard(int delay) {
        // The Handler is bound to the calling thread's Looper, so the Runnable runs later on that
        // same thread.
        Handler handler = new Handler();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

                    // de activity kan inmiddels weg zijn; fouten worden genegeerd
                    imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getRootView().getWindowToken(), 0);
                } catch (RuntimeException ex) {
                }
            }
        }, delay);
    }

    private void getStreeplijstForRecyclerView() {
        // Resets the observation in progress to an empty one before reloading the list.
        WaarnemingDAO.storeOnderhandenZijndeWaarnemingInPrefs(getActivity(), new Waarneming());

        refreshStreeplijstFromDb();
    }

    private void initStreeplijstPrefs() {
        streeplijstPrefs = new StreeplijstPrefs(getActivity());
    }

    private StreeplijstSwipeRecyclerViewAdapter initRecyclerViewAdapter() {
        // Reloads the form and the observations with the current prefs; streeplijstPrefs must
        // already be set.
        waarnemingslijst = refreshStreeplijstFromDb();

        mAdapter = new StreeplijstSwipeRecyclerViewAdapter(this, view.getContext(), waarnemingslijst, streeplijstPrefs);
        mAdapter.setWaarnemingDetailClickListener(this);

        // Single mode lets only one row at a time stay swiped open.
        mAdapter.setMode(Attributes.Mode.Single);

        return mAdapter;
    }

    private void initStreeplijstRecyclerView() {
        // Outside edit mode the in-progress observation stored in prefs is replaced by an empty
        // one, so a new entry starts blank.
        if (!PreferencesUtil.getBooleanPrefValue("ManagingPrefs",
                getActivity(), "wijzigenModusPref", false)) {
            WaarnemingDAO.storeOnderhandenZijndeWaarnemingInPrefs(getActivity(), new Waarneming());
        }

        // als eerste element geen appid heeft (lege lijst), tonen we de lege weergave
        if (waarnemingslijst.get(0).getAppid() == null) {
            streeplijstRecyclerView.setVisibility(View.GONE);
            streeplijstEmptyView.setVisibility(View.VISIBLE);
        } else {
            streeplijstRecyclerView.setVisibility(View.VISIBLE);
            streeplijstEmptyView.setVisibility(View.GONE);

            // The adapter is attached only when there are rows to show; with an empty list the
            // view keeps its previous adapter but stays hidden.
            streeplijstRecyclerView.setAdapter(mAdapter);
        }
    }

    private ArrayList<Waarneming> refreshStreeplijstFromDb() {
        // The form is loaded from prefs each time, so switching forms elsewhere shows up on the
        // next reload.
        formulier = FormulierDAO.retrieveFormulierFromPrefs(getActivity());

        waarnemingslijst = WaarnemingDAO.getAlleWaarnemingenOpFormulier(getActivity(),
                formulier,
                streeplijstPrefs.getStreeplijstGroeperingPref(),
                streeplijstPrefs.getStreeplijstSorteringPref(),
                streeplijstPrefs.getStreeplijstPrimaireSoortnaamPref());

        if (waarnemingslijst.isEmpty()) {
            // lege lijst: waarneming zonder appid met melding toevoegen
            Waarneming waarneming = new Waarneming();

            // The message is placed in the name field so the normal row layout can display it.
            waarneming.setNlnaam(getResources().getString(R.string.msg_geen_waarnemingen));

            waarnemingslijst.add(waarneming);
        }

        return waarnemingslijst;
    }

    private void buildDetailWaarnemingBundle(Formulier formulier, Waarneming waarneming) {
        detailWaarnemingFragmentBundle = new Bundle();

        detailWaarnemingFragmentBundle.putSerializable("formulier", formulier);
        // Both objects go in as Serializable, so they must implement Serializable to pass through
        // the Intent.
        detailWaarnemingFragmentBundle.putSerializable("waarneming", waarneming);
    }

    private boolean isWijzigenAanroep() {
        return wijzigenAanroep;
    }

    /**
     * Callers set this before the fragment resumes so that the next onResume reads the edit
     * position instead of starting a new observation.
     */
    public void setWijzigenAanroep(boolean wijzigenAanroep) {
        this.wijzigenAanroep = wijzigenAanroep;
    }

    /**
     * Returns the form from the most recent reload; it is null before the first one.
     */
    public Formulier getFormulier() {
        return formulier;
    }
}
