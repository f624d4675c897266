/*
 * Supplies the three tabs of the main pager: form list, observation input and tally list. For one
 * species group it loads species lists and NDFF code lists from StamDAO and packs them into a
 * Bundle, which becomes the input tab's arguments. The starting group is the group of the last
 * selected active form, or PLANTEN if there is none. Fragments currently attached are tracked by
 * position, so wisselSoortgroep can rebuild the lists for a new group and push them into the live
 * input fragment.
 */
package nl.albelor.floron.nova.ui.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.Collections;

import nl.albelor.floron.nova.R;
import nl.albelor.floron.nova.activities.main.MainActivity;
import nl.albelor.floron.nova.dao.FormulierDAO;
import nl.albelor.floron.nova.dao.StamDAO;
import nl.albelor.floron.nova.model.common.NdffCode;
import nl.albelor.floron.nova.model.common.Organisme;
import nl.albelor.floron.nova.model.common.Soort;
import nl.albelor.floron.nova.model.common.SoortgroepEnum;
import nl.albelor.floron.nova.model.common.Substraat;
import nl.albelor.floron.nova.model.common.preferences.FormulierPrefs;
import nl.albelor.floron.nova.model.domain.Formulier;
import nl.albelor.floron.nova.ui.fragments.formulier.FormulierlijstFragment;
import nl.albelor.floron.nova.ui.fragments.streeplijst.StreeplijstRecyclerViewFragment;
import nl.albelor.floron.nova.ui.fragments.waarneming.InvoerWaarnemingFragment;
import nl.albelor.floron.nova.ui.helper.Toaster;

import org.apache.commons.lang3.StringUtils;

public class NovaPagerAdapter extends FragmentStatePagerAdapter {
    private Activity activity;
    private int mNumOfTabs;
    private ArrayList<Soort> soortenlijstWTgesorteerd;
    private ArrayList<Soort> soortenlijstNLgesorteerd;
    private ArrayList<String> soortnamenNLLijst;
    private ArrayList<String> soortnamenWTLijst;
    private String soortnamenNLArray[];
    private String soortnamenWTArray[];

    private String[] habitatShortArray;
    private String[] habitatExtendedArray;
    private ArrayList<Organisme> organismeLijst;
    private ArrayList<Substraat> substraatLijst;

    private Bundle streeplijstFragmentBundle;
    private Bundle invoerWaarnemingFragmentBundle;

    /**
     * Filled in instantiateItem and emptied in destroyItem, so it holds only the fragments that
     * exist now.
     */
    private SparseArray<Fragment> registeredFragments = new SparseArray<>();

    public NovaPagerAdapter(FragmentManager fm, int numOfTabs, Activity activity) {
        super(fm);
        mNumOfTabs = numOfTabs;
        this.activity = activity;
        // The Activity must be set before this call, because choosing the group reads preferences
        // and the database through it.
        prepareAllBundles(selecteerInitieleSoortgroep());
    }

    /**
     * The species and code lists must be built first, because the bundle is filled from those
     * fields.
     */
    private void prepareAllBundles(SoortgroepEnum initieleSoortgroep) {
        initSoortenlijsten(initieleSoortgroep);
        initNdffCodelijsten(initieleSoortgroep);

        prepareInvoerWaarnemingBundle();
    }

    private SoortgroepEnum selecteerInitieleSoortgroep() {
        // initialiseer soortgroep naar de laatst geselecteerde invoersoortgroep.
        long laatstgeInvoertAciefFormulierId = FormulierPrefs.retrieveLaatstGeselekteerdAciefFormulierId(activity);

        SoortgroepEnum initieleSoortgroep = SoortgroepEnum.PLANTEN;
        // An id above 0 is looked up. If that form no longer exists, the stored id is reset to 0
        // and the group stays PLANTEN.
        if (laatstgeInvoertAciefFormulierId > 0) {
            Formulier formulier = FormulierDAO.getFormulier(activity, laatstgeInvoertAciefFormulierId);
            if (formulier != null) initieleSoortgroep = SoortgroepEnum.findSoortgroepEnumBySoortgroepid(formulier.getSoortgroep());
            else FormulierPrefs.persistGeselekteerdAciefFormulierId(getActivity(), 0);
        }

        return initieleSoortgroep;
    }

    private Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public MainActivity getMainActivity() {
        return (MainActivity) activity;
    }

    @Override
    public Fragment getItem(int position) {
        // Only the input tab gets arguments. Any position above 2 returns null.
        switch (position) {
            case 0:
                FormulierlijstFragment formulierlijstFragment = new FormulierlijstFragment();
                return formulierlijstFragment;
            case 1:
                InvoerWaarnemingFragment tab2 = new InvoerWaarnemingFragment();
                tab2.setArguments(invoerWaarnemingFragmentBundle);
                return tab2;
            case 2:
                StreeplijstRecyclerViewFragment tab3 = new StreeplijstRecyclerViewFragment();
                return tab3;
            default:
                return null;
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass returns either the restored fragment or a new one from getItem, and
        // either one is recorded under its position.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        registeredFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    public Fragment getRegisteredFragment(int position) {
        return registeredFragments.get(position);
    }

    public void wisselSoortgroep(Formulier formulier) {
        // Requires the input tab at position 1 to be attached. Otherwise the lookup gives null and
        // the call below throws a NullPointerException.
        InvoerWaarnemingFragment oudeInvoerWaarnemingFragment = (InvoerWaarnemingFragment) registeredFragments.get(1);
        SoortgroepEnum nieuweSoortgroep = SoortgroepEnum.findSoortgroepEnumBySoortgroepid(formulier.getSoortgroep());
        // Rebuilds every list field and a fresh bundle. The live fragment takes the new lists via
        // inlezenBundlelijsten, and input fragments created later get the new bundle from getItem.
        prepareAllBundles(nieuweSoortgroep);
        oudeInvoerWaarnemingFragment.inlezenBundlelijsten(invoerWaarnemingFragmentBundle);
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }

    private void initNdffCodelijsten(SoortgroepEnum initieleSoortgroep) {
        // The ANEMOON group uses the code lists of WEEKDIEREN.
        final SoortgroepEnum soortgroepEnum = initieleSoortgroep.equals(SoortgroepEnum.ANEMOON) ?
                SoortgroepEnum.WEEKDIEREN : initieleSoortgroep;

        final ArrayList<NdffCode> ndffCodes = StamDAO.getNdffCodes(activity, soortgroepEnum.getSoortgroepid(), null);

        ArrayList<String> habitatExtendedList = new ArrayList<>();
        ArrayList<String> habitatShortList = new ArrayList<>();

        organismeLijst = new ArrayList<>();
        substraatLijst = new ArrayList<>();
        for (NdffCode ndffCode : ndffCodes) {
            // Every habitat description goes into the extended list. For PADDENSTOELEN, the short
            // list keeps only "onbekend" and descriptions whose second and third characters are "0
            // ", so "10 bos" is kept and "11 bos" is not. For other groups it keeps order 1 and
            // multiples of 10, such as 1, 10 and 20, but not 15.
            if (StringUtils.equals(ndffCode.getVeldnaam(), "habitat")) {
                habitatExtendedList.add(ndffCode.getBeschrijving());
                if (StringUtils.equals(ndffCode.getSoortgroepid(), SoortgroepEnum.PADDENSTOELEN.getSoortgroepid())) {
                    if (ndffCode.getBeschrijving().equals("onbekend") || StringUtils.substring(ndffCode.getBeschrijving(), 1, 3).equals("0 ")) {
                        habitatShortList.add(ndffCode.getBeschrijving());
                    }
                } else {
                    if (ndffCode.getVolgorde() == 1 || ndffCode.getVolgorde()%10==0) {
                        habitatShortList.add(ndffCode.getBeschrijving());
                    }
                }
            } else if (StringUtils.equals(ndffCode.getVeldnaam(), "organism")) {
                Organisme organisme = new Organisme(ndffCode);
                organismeLijst.add(organisme);
            } else if (StringUtils.equals(ndffCode.getVeldnaam(), "substrate")) {
                // Renumbers each substrate's order to its position in the list (0, 1, 2, …) before
                // it is wrapped.
                ndffCode.setVolgorde(substraatLijst.size());
                Substraat substraat = new Substraat(ndffCode);
                substraatLijst.add(substraat);
            }
        }
        habitatExtendedArray = (String[])habitatExtendedList.toArray(new String[0]);
        habitatShortArray = (String[])habitatShortList.toArray(new String[0]);

        // het eerste item van elke lijst is de keuze 'onbekend'
        if (organismeLijst.isEmpty()) {
            // The placeholder entry gets id 0, code "0" and the description "onbekend". A loaded
            // list instead keeps its first entry with the description replaced.
            organismeLijst.add(new Organisme(0, soortgroepEnum.getSoortgroepid(), "0", "onbekend"));
        } else {
            Organisme organisme = organismeLijst.get(0);
            organisme.setOmschrijving("0000 onbekend");
            organismeLijst.set(0, organisme);
        }

        if (substraatLijst.isEmpty()) {
            // The placeholder substrate uses the code "unknown". A loaded list only has the
            // description of its first entry changed.
            substraatLijst.add(new Substraat(0, soortgroepEnum.getSoortgroepid(), "unknown", "onbekend"));
        } else {
            Substraat substraat = substraatLijst.get(0);
            substraat.setOmschrijving("onbekend");
        }

    }

    private Soort filterNlSoortOnbekend(Soort soort) {
        // Removes every occurrence of "[soort onbekend]" and " (G) " from the Dutch name. It
        // changes the given Soort object itself.
        String nlnaam = StringUtils.remove(StringUtils.remove(soort.getNlnaam(), "[soort onbekend]"), " (G) ");
        soort.setNlnaam(nlnaam);
        return soort;
    }

    private void initSoortenlijsten(SoortgroepEnum soortgroepEnum) {
        soortenlijstNLgesorteerd = StamDAO.getSoorten(activity, soortgroepEnum, "SORTNL");

        // With no species for the group, a coloured error toast naming the group's table appears
        // after one second on the main thread. The lists are still built, but empty.
        if (soortenlijstNLgesorteerd.isEmpty()) {
            Handler handler = new Handler(Looper.getMainLooper());

            // getActivity is read when the runnable runs, so a later setActivity call decides
            // which Activity shows the toast.
            handler.postDelayed(() -> getActivity().runOnUiThread(() -> {
                String format = String.format(
                        activity.getResources().getString(R.string.msg_soortgroep_niet_beschikbaar),
                        soortgroepEnum.getSoortgroeptabel());
                Toaster.showColoredToast(getActivity(), 1, 1, format,
                        1, R.drawable.background_error);
            }), 1000);
        }
        int i = 0;
        // Replaces entries in place by index. set does not change the list's size, so the for-each
        // loop can continue. Only names ending in " spec" are cleaned.
        for (Soort soort : soortenlijstNLgesorteerd) {
            if (soort.getNlnaam().endsWith(" spec")) soortenlijstNLgesorteerd.set(i, filterNlSoortOnbekend(soort));
            i++;
        }

        // A copy re-sorted by scientific name that shares the same Soort objects, so the name
        // cleaning above also shows here.
        soortenlijstWTgesorteerd = new ArrayList<>(soortenlijstNLgesorteerd);
        Collections.sort(soortenlijstWTgesorteerd, Soort.wetenschappelijkeNaamComparator);

        soortnamenWTLijst = new ArrayList<>();
        soortnamenNLLijst = new ArrayList<>();
        // Each name list runs parallel to its sorted list: entry i is the name of the Soort at
        // index i.
        for (Soort soort : soortenlijstWTgesorteerd) {
            soortnamenWTLijst.add(soort.getWtnaam());
        }
        for (Soort soort : soortenlijstNLgesorteerd) {
            soortnamenNLLijst.add(soort.getNlnaam());
        }
        soortnamenNLArray = soortnamenNLLijst.toArray(new String[0]);
        soortnamenWTArray = soortnamenWTLijst.toArray(new String[0]);
    }

    private void prepareInvoerWaarnemingBundle() {
        // A new bundle on each call, so fragments created earlier keep the bundle they were given.
        invoerWaarnemingFragmentBundle = new Bundle();
        invoerWaarnemingFragmentBundle.putStringArrayList("soortnamenNLLijst", soortnamenNLLijst);
        invoerWaarnemingFragmentBundle.putStringArrayList("soortnamenWTLijst", soortnamenWTLijst);
        invoerWaarnemingFragmentBundle.putStringArray("soortnamenNLArray", soortnamenNLArray);
        invoerWaarnemingFragmentBundle.putStringArray("soortnamenWTArray", soortnamenWTArray);

        invoerWaarnemingFragmentBundle.putParcelableArrayList("soortenlijstNLgesorteerd", soortenlijstNLgesorteerd);
        invoerWaarnemingFragmentBundle.putParcelableArrayList("soortenlijstWTgesorteerd", soortenlijstWTgesorteerd);

        invoerWaarnemingFragmentBundle.putStringArray("habitatShortArray", habitatShortArray);
        invoerWaarnemingFragmentBundle.putStringArray("habitatExtendedArray", habitatExtendedArray);
        invoerWaarnemingFragmentBundle.putParcelableArrayList("organismeLijst", organismeLijst);
        invoerWaarnemingFragmentBundle.putParcelableArrayList("substraatLijst", substraatLijst);
    }
}
