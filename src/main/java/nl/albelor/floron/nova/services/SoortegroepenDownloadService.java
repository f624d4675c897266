/*
 * Downloads species-group metadata, per-group species lists and NDFF code fields from web services
 * with Volley and stores them through StamDAO. The three AsyncTask subclasses each work out how
 * many group downloads will run and store that count in servicecallLast during onPreExecute. In
 * doInBackground they then call getJSONDataSoortgroep once per group; each call blocks on a
 * RequestFuture, fills the group's species table, updates the group row and raises the shared
 * servicecallCntr. The call that brings the counter level with servicecallLast closes the progress
 * dialog and reports to the delegate. The group-list and NDFF-code downloads instead use Volley
 * listeners, and valideerSoortgroepen rebuilds the group preferences from the tables on the
 * device.
 */
package nl.albelor.floron.nova.services;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import nl.albelor.floron.nova.R;
import nl.albelor.floron.nova.dao.StamDAO;
import nl.albelor.floron.nova.interfaces.SoortgroepenDownloadTaskDelegate;
import nl.albelor.floron.nova.model.common.NdffCode;
import nl.albelor.floron.nova.model.common.Soort;
import nl.albelor.floron.nova.model.common.SoortgroepEnum;
import nl.albelor.floron.nova.model.common.preferences.SoortgroepPrefs;
import nl.albelor.floron.nova.model.domain.Soortgroep;
import nl.albelor.floron.nova.ui.adapter.NovaPagerAdapter;
import nl.albelor.floron.nova.ui.fragments.formulier.FormulierlijstFragment;
import nl.albelor.floron.nova.ui.helper.Toaster;
import nl.albelor.floron.nova.util.DatumEnTijdUtils;
import nl.albelor.floron.nova.util.NetworkUtil;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance holds one activity and one lazily built request queue; its download tasks share the
 * call counters below, so the counter values carry over between tasks started from the same
 * instance.
 */
public class SoortegroepenDownloadService {

    /**
     * Used for database access, preferences, toasts and progress dialogs; the full-download and
     * single-download tasks cast it to SoortgroepenDownloadTaskDelegate, so it must implement that
     * interface for those tasks.
     */
    private Activity activity;
    /**
     * Stays null until getRequestQueue first runs, so cancelPendingRequests has nothing to cancel
     * before any request was sent.
     */
    private RequestQueue mRequestQueue;
    /**
     * Static but set in the constructor, so every instance writes the same simple class name into
     * it; it is the default request tag and the log tag.
     */
    private static String TAG;

    /**
     * variabelen voor de service call waarbij meerdere AsyncTasks kunnen worden geinitieerd
     */
    private int servicecallCntr;
    /**
     * Number of group downloads the running task expects; getJSONDataSoortgroep closes the dialog
     * and reports only when servicecallCntr equals this value.
     */
    private int servicecallLast;

    private int getServicecallLast() {
        return servicecallLast;
    }
    private void setServicecallLast(int servicecallLast) {
        this.servicecallLast = servicecallLast;
    }
    private int getServicecallCntr() {
        return servicecallCntr;
    }
    private void setServicecallCntr(int servicecallCntr) {
        this.servicecallCntr = servicecallCntr;
    }

    /**
     * For each stored group, a group whose table exists but whose recorded entry count is zero is
     * checked against the rows actually in that table. With rows present, the row is updated with
     * the counted entries and species and the preference is switched on. With no rows, or for the
     * moss table without its placeholder species, the preference is switched off. The false count
     * is stored as the entry count and the true count as the species count.
     */
    public static void valideerSoortgroepen(Activity activity) {
        /**
         * Controle of soortgroeptabel voor gebruik een lege tabel is geworden
         * zo ja, zoek dan uit welke groepen NIET en wel in gebruik zijn en zet dit op de PREFERENCES
         */
        for (Soortgroep soortgroep : StamDAO.getAlleSoortgroepen(activity)) {
            String groeptabelnaam = SoortgroepEnum.findSoortgroeptabelBySoortgroepid(soortgroep.getGroepid());
            if (StamDAO.tableExists(activity, groeptabelnaam) && soortgroep.getAantalentries() == 0) {
                int aantalloctel = StamDAO.getActueelAantalRecordsVanSoortgroep(activity, soortgroep, false);
                if (aantalloctel > 0) {
                    // The lichen and moss groups share the "mossen" table, so the check looks for
                    // the placeholder that matches the group name before the group may count as in
                    // use.
                    if (StringUtils.equals(groeptabelnaam, "mossen")) {
                        String soortNaam = StringUtils.equals(soortgroep.getGroepnaam(), "Korstmossen") ? "Korstmos onbekend" : "Mos onbekend";
                        if (!StamDAO.checkSoortnaam(activity, groeptabelnaam, soortNaam)) {
                            SoortgroepPrefs.persistSoortgroepPref(activity, soortgroep, false);
                            // Skipping here also skips the call that recomputes all active groups
                            // for this pass of the loop.
                            continue;
                        }
                    }
                    // The group is marked as selected again with the counts found in its table,
                    // and the row is written back before its preference is set.
                    soortgroep.setGroeptabelnaam(groeptabelnaam);
                    soortgroep.setGeselecteerd("ja");
                    soortgroep.setAantalentries(aantalloctel);
                    soortgroep.setAantalsoorten(StamDAO.getActueelAantalRecordsVanSoortgroep(activity, soortgroep, true));
                    StamDAO.updateSoortgroep(activity, soortgroep);
                    SoortgroepPrefs.persistSoortgroepPref(activity, soortgroep, true);
                } else {
                    SoortgroepPrefs.persistSoortgroepPref(activity, soortgroep, false);
                }
            }
            // This sits inside the loop, so the combined preference is recomputed after each
            // group, including groups that did not meet the condition above.
            SoortgroepPrefs.persistAlleActieveGroepenPref(activity);
        }
    }

    public SoortegroepenDownloadService(Activity activity) {
        this.activity = activity;
        // Rewrites the static tag on each construction; the value is the same for every instance.
        TAG = SoortegroepenDownloadService.class.getSimpleName();
    }

    /**
     * Downloads every group switched on in the preferences; the activity becomes the delegate and
     * receives one finished callback from onPostExecute.
     */
    public void doJSONSoortgroepenDownloadAsync() {
        new JSONSoortgroepenDownloadTask(activity).execute();
    }

    /**
     * The update task reports to the fragment at position 0 of the pager, so the pager must be
     * present in the activity's layout and that fragment must be a FormulierlijstFragment.
     */
    public void doJSONSoortgroepenUpdateDownloadAsync(ArrayList<Soortgroep> soortgroepen) {
        ViewPager mViewPager = activity.findViewById(R.id.pager);
        NovaPagerAdapter pagerAdapter = (NovaPagerAdapter) mViewPager.getAdapter();
        FormulierlijstFragment fragment = (FormulierlijstFragment) pagerAdapter.getRegisteredFragment(0);
        new JSONUpdateSoortgroepenDownloadTask(fragment, soortgroepen).execute();
    }

    public void doJSONSoortgroepenSingleDownloadAsync(String groepid) {
        // The id is passed both to the constructor, which uses it for the dialog text, and to
        // execute, whose argument doInBackground downloads.
        new JSONSingleSoortgroepDownloadTask(activity, groepid).execute(groepid);
    }

    /**
     * Builds the queue on first use and then reuses it, so all requests of this instance share one
     * queue.
     */
    private RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(activity);
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // A null or empty tag falls back to TAG, so such requests can be cancelled together with
        // the internal ones.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    /**
     * Every request sent from within this class gets TAG, so cancelPendingRequests(TAG) cancels
     * all of them.
     */
    private <T> void addToRequestQueue(Request<T> req) {
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

    public void cancelPendingRequests(Object tag) {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

    /**
     * Fetches the list of groups and gives each one default values: not selected, not updatable,
     * no table, no counts and today as check date. With modus "INSERT" the stored table is
     * replaced; any other value merges the fresh list into the existing rows. The request is
     * asynchronous, so this method returns before any data is stored.
     */
    public void getJSONDataBeschikbareSoortgroepen(final String modus, final boolean setPrefs) {
        final ArrayList<Soortgroep> tempSoortgroepenLijst = new ArrayList<>();
        // A system property can replace the service address; without it the fixed address is used.
        String url = System.getProperty("nova.url.soortgroepen", "https://www.verspreidingsatlas.nl/webservices/taxa/soortgroepen.aspx");
        JsonArrayRequest jsonobjreq = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                try {
                    for (int i = 0; i < response.length(); i++) {
                        Soortgroep soortgroep = new Soortgroep();
                        JSONObject jsonobj = (JSONObject) response.get(i);
                        soortgroep.setGroepid(jsonobj.getString("soortgroepid"));
                        soortgroep.setGroepnaam(jsonobj.getString("soortgroep"));
                        soortgroep.setGroeptabelnaam("geen");
                        soortgroep.setOrganisatie(jsonobj.getString("organisatie"));
                        soortgroep.setGeselecteerd("nee");
                        soortgroep.setUpdatable("nee");
                        soortgroep.setLaatsteupdateva(jsonobj.getString("lastupdated"));
                        soortgroep.setLaatstecontroleva(DatumEnTijdUtils.getTodayDateAsString());
                        soortgroep.setLaatstedownloadva("2000-01-01");
                        soortgroep.setAantalentries(0);
                        soortgroep.setAantalsoorten(0);
                        soortgroep.setPrimairesoortnaam("nl");
                        soortgroep.setZeldzaamheidsbegrenzing("geen");
                        soortgroep.setToonondersoorten("ja");
                        soortgroep.setToonvarieteiten("ja");
                        soortgroep.setToonhybrides("ja");
                        soortgroep.setExtra1("");
                        soortgroep.setExtra2("");
                        tempSoortgroepenLijst.add(soortgroep);
                    }
                    // The whole response is parsed before this branch, so a missing JSON key
                    // aborts in the catch below and leaves the stored table as it was.
                    if (modus.equals("INSERT")) {
                        StamDAO.clearSoortgroepenTabel(activity);
                        StamDAO.vulSoortgroepenTabel(activity, tempSoortgroepenLijst);
                        if (setPrefs) {
                            // After a fresh insert the ANEMOON preference is switched off and the
                            // combined preference is recomputed from the new table.
                            new SoortgroepPrefs(activity, false).persistSoortgroepAnemoonPref(false);
                            SoortgroepPrefs.persistAlleActieveGroepenPref(activity);
                        }
                    } else {
                        ArrayList<Soortgroep> bestaandeSoortgroepen = StamDAO.getAlleSoortgroepen(activity);
                        ArrayList<Soortgroep> updatelijst = new ArrayList<>();
                        int teller = -1;
                        for (Soortgroep webGroep : tempSoortgroepenLijst) {
                            teller++;
                            for (Soortgroep lokaleGroep : bestaandeSoortgroepen) {
                                // A web group becomes updatable only if a stored group with the
                                // same id is selected and the web update date is later than the
                                // stored one; the break stops at the first such stored group.
                                if (StringUtils.equals(webGroep.getGroepid(), lokaleGroep.getGroepid()) && lokaleGroep.getGeselecteerd().equals("ja")
                                        && DatumEnTijdUtils.isFirstDateAfterSecondDate(webGroep.getLaatsteupdateva(), lokaleGroep.getLaatsteupdateva())) {
                                    updatelijst.add(webGroep);
                                    tempSoortgroepenLijst.get(teller).setUpdatable("ja");
                                    break;
                                }
                            }
                        }
                        // The stored rows and the fresh list, now carrying the updatable flags, go
                        // to the DAO together.
                        StamDAO.updateSoortgroepenTabel(activity, bestaandeSoortgroepen, tempSoortgroepenLijst);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toaster.showColoredToast(activity, null, 16, "Error: " + e.getMessage(), 1, R.drawable.background_error);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley calls this listener on the main thread, so the toast can be shown
                // directly.
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                Toaster.showColoredToast(activity, null, 16, error.getMessage(), 1, R.drawable.background_error);
            }
        });

        // Adding request to request queue
        addToRequestQueue(jsonobjreq);
    }

    /**
     * Called from the background thread of a task, so the toast is posted to the UI thread; the
     * message names the group's table rather than its id.
     */
    private void showDownloadErrorMessage(String groepid) {
        activity.runOnUiThread(() -> Toaster.showColoredToast(activity, null, 16,
                String.format("Download %s is mislukt.", SoortgroepEnum.findSoortgroeptabelBySoortgroepid(groepid)),
                                                                                    Toast.LENGTH_SHORT, R.drawable.background_error));
    }

    /**
     * Must run off the UI thread, because it waits on the request future; all three tasks call it
     * from doInBackground. On success the group's table is replaced by the downloaded species plus
     * one placeholder, and the group row is updated. Success and download failure both raise the
     * shared counter, and the call that reaches servicecallLast closes the dialog and reports to
     * taskDelegate.
     */
    private void getJSONDataSoortgroep(final String groepid, final ProgressDialog dialog, SoortgroepenDownloadTaskDelegate taskDelegate) {
                JSONArray jsonarray = null;
                // The group id goes into the query string as given, including the literal
                // "ANEMOON" used by the tasks.
                String url = System.getProperty("nova.url.soortenlijst", "https://www.verspreidingsatlas.nl/webservices/taxa/soortenlijst.aspx") + "?soortgroepid=" + groepid;
                int aantalsoorten = 0;
                int aantalentries = 0;
                final ArrayList<Soort> tempSoortenLijst = new ArrayList<>();
                // The placeholder species goes in first and is not counted, so a table holds one
                // more row than aantalentries.
                tempSoortenLijst.add(new Soort(groepid, "onbekend"));
                RequestFuture<JSONArray> requestfuture = RequestFuture.newFuture();
                // The future serves as both success and error listener, so a Volley error surfaces
                // as ExecutionException from get.
                JsonArrayRequest jsonobjreq = new JsonArrayRequest(Request.Method.GET, url, new JSONArray(), requestfuture, requestfuture);
                addToRequestQueue(jsonobjreq);
                try {
                    try {
                        // The background thread blocks here for at most 10 seconds. This works
                        // because the call runs inside an AsyncTask, not on the UI thread. On
                        // interruption, failure or timeout the error is shown, the call counts as
                        // finished and the method returns without reading jsonarray.
                        jsonarray = requestfuture.get(10, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        showDownloadErrorMessage(groepid);
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                        showDownloadErrorMessage(groepid);
                    } catch (TimeoutException e) {
                        e.printStackTrace();
                        showDownloadErrorMessage(groepid);
                    }
                    if (jsonarray == null) {
                        // A failed download still counts as a finished call, so later calls can
                        // still reach servicecallLast. Example: with three downloads where the
                        // last one fails, the counter goes 1, 2, 3 and this branch closes the
                        // dialog and reports false with the group id.
                        setServicecallCntr(getServicecallCntr() + 1);
                        if (dialog != null && dialog.isShowing() && getServicecallCntr() == getServicecallLast()) {
                            dialog.dismiss();
                            taskDelegate.taskSoortgroepenDownloadCompletionResult(false, groepid);
                        }
                        return;
                    }
                    // aantalentries counts every entry, while aantalsoorten counts only scientific
                    // names of more than one word.
                    for (int i = 0; i < jsonarray.length(); i++) {
                        Soort soort = new Soort();
                        JSONObject jsonobj = (JSONObject) jsonarray.get(i);
                        aantalentries++;
                        soort.setSlnummer(Integer.parseInt(jsonobj.getString("soortnummer")));
                        // A one-word scientific name is a genus and gets " spec" appended, so
                        // "Carex" is stored as "Carex spec" and is not counted as a species.
                        if (jsonobj.getString("wetnaam").split(" ").length == 1) {
                            soort.setWtnaam(jsonobj.getString("wetnaam").trim() + " spec");
                        } else {
                            soort.setWtnaam(jsonobj.getString("wetnaam").trim());
                            aantalsoorten++;
                        }
                        String nlnaam = jsonobj.getString("nednaam");
                        // An empty Dutch name takes the scientific name as already set, including
                        // any " spec" suffix.
                        if (nlnaam.isEmpty()) {
                            soort.setNlnaam(soort.getWtnaam());
                        } else if (jsonobj.getString("wetnaam").split(" ").length == 1) {
                            // For a genus, a trailing "(G)" is removed before " spec" is appended,
                            // so "Zegge (G)" becomes "Zegge spec".
                            soort.setNlnaam(StringUtils.removeEnd(nlnaam.trim(), "(G)").trim() + " spec");
                        } else {
                            soort.setNlnaam(jsonobj.getString("nednaam").trim());
                        }
                        // Only the part after the fixed taxonomy prefix is kept as the species
                        // URI.
                        soort.setUri(StringUtils.removeStart(jsonobj.getString("identity"), "http://ndff-ecogrid.nl/taxonomy/taxa/").trim());
                        soort.setLijstsoort(groepid);
                        soort.setZeldzaamheid(jsonobj.getString("zzz").trim());

                        // For plants the status comes from the start of speciesmessage: "d" for
                        // detail species, "a" for abundance species, otherwise empty, and the
                        // message itself is not kept.
                        if (groepid.equals(SoortgroepEnum.PLANTEN.getSoortgroepid())) {
                            if (StringUtils.startsWith(jsonobj.getString("speciesmessage"), "FLORON-detailsoort")) {
                                soort.setStreeplijststatus("d");
                            } else if (StringUtils.startsWith(jsonobj.getString("speciesmessage"), "FLORON-abundantiesoort")) {
                                soort.setStreeplijststatus("a");
                            } else {
                                soort.setStreeplijststatus("");
                            }
                            soort.setSpeciesmessage("");
                        } else {
                            // For the other groups any non-empty message gives status "x", and the
                            // message is stored as well.
                            if (jsonobj.getString("speciesmessage").isEmpty()) {
                                soort.setStreeplijststatus("");
                            } else {
                                soort.setStreeplijststatus("x");
                            }
                            soort.setSpeciesmessage(jsonobj.getString("speciesmessage"));
                        }
                        soort.setNietpubliek(jsonobj.getString("nietpubliek"));
                        soort.setExtra1("");
                        soort.setExtra2("");
                        tempSoortenLijst.add(soort);
                    }
                    String nieuweGroepid = groepid;
                    // The literal "ANEMOON" is only the request id; from here on the enum's id is
                    // used for the table name and the group rows.
                    if (groepid.equals("ANEMOON")) {
                        nieuweGroepid = SoortgroepEnum.ANEMOON.getSoortgroepid();
                    }
                    String soorttabel = SoortgroepEnum.findSoortgroeptabelBySoortgroepid(nieuweGroepid);
                    // The list that came in replaces the group's earlier list; a first download
                    // finds no table yet.
                    if (StamDAO.tableExists(activity, soorttabel)) {
                        StamDAO.clearSoorttabel(activity, new Soortgroep(nieuweGroepid, soorttabel));
                    }
                    StamDAO.vulSoortenTabel(activity, tempSoortenLijst, soorttabel);
                    // The counts are those of this download; for ANEMOON they are written to each
                    // member group.
                    updateSoortgroeptabel(nieuweGroepid, aantalentries, aantalsoorten);
                    setServicecallCntr(getServicecallCntr() + 1);
                    if (dialog != null && dialog.isShowing() && getServicecallCntr() == getServicecallLast()) {
                        dialog.dismiss();
                        // On success the result carries the species count of this last call only,
                        // not a total over all calls.
                        taskDelegate.taskSoortgroepenDownloadCompletionResult(true, String.valueOf(aantalsoorten));
                    }
                } catch (JSONException e) {
                    // Parsing errors end up here after the download; the counter is not raised on
                    // this path.
                    Toaster.showColoredToast(activity, null, 16, e.getMessage(), 1, R.drawable.background_error);
                }
    }

    /**
     * The ANEMOON id expands to all of its member ids, and each of their rows gets the same
     * counts. Each id needs an existing row, which is marked selected and not updatable, with
     * today as check and download date and its table name resolved from the enum.
     */
    private void updateSoortgroeptabel(String groepid, int aantalentries, int aantalsoorten) {
        String[] groepen;
        if (groepid.equals(SoortgroepEnum.ANEMOON.getSoortgroepid())) {
            groepen = SoortgroepEnum.getAlleSoortgroepenAnemoon();
        } else {
            groepen = new String[]{groepid};
        }
        for (String id : groepen) {
            Soortgroep soortgroep = StamDAO.getSoortgroep(activity, id);
            soortgroep.setGeselecteerd("ja");
            soortgroep.setUpdatable("nee");
            soortgroep.setLaatstecontroleva(DatumEnTijdUtils.getTodayDateAsString());
            soortgroep.setLaatstedownloadva(DatumEnTijdUtils.getTodayDateAsString());
            soortgroep.setGroeptabelnaam(SoortgroepEnum.findSoortgroeptabelBySoortgroepid(id));
            soortgroep.setAantalentries(aantalentries);
            soortgroep.setAantalsoorten(aantalsoorten);
            StamDAO.updateSoortgroep(activity, soortgroep);
        }
    }

    /**
     * Fetches the NDFF code fields and, once all entries parse, hands the whole list to the DAO in
     * one call; a missing key aborts before anything is stored. The request is asynchronous, so
     * this method returns before the data arrives.
     */
    public void getJSONDataNDFFCodes() {
        final ArrayList<NdffCode> ndffcodeslijst = new ArrayList<>();
        String url = System.getProperty("nova.url.codevelden", "https://www.verspreidingsatlas.nl/webservices/taxa/codevelden.aspx");
        JsonArrayRequest jsonobjreq = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                try {
                    for (int i = 0; i < response.length(); i++) {
                        NdffCode ndffCode = new NdffCode();
                        JSONObject jsonobj = (JSONObject) response.get(i);
                        ndffCode.setSoortgroepid(jsonobj.getString("soortgroepid").trim());
                        ndffCode.setVeldnaam(jsonobj.getString("veldnaam").trim());
                        ndffCode.setBeschrijving(jsonobj.getString("beschrijving").trim());
                        // volgorde arrives as a string and is parsed to the sort position.
                        ndffCode.setVolgorde(Integer.parseInt(jsonobj.getString("volgorde")));
                        ndffCode.setIdentity(jsonobj.getString("identity").trim());
                        ndffcodeslijst.add(ndffCode);
                    }
                    StamDAO.vulNdffCodeTabel(activity, ndffcodeslijst);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toaster.showColoredToast(activity, null, 16, e.getMessage(), 1, R.drawable.background_error);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                Toaster.showColoredToast(activity, null, 16, error.getMessage(), 1, R.drawable.background_error);
            }
        });
        addToRequestQueue(jsonobjreq);
    }

    /**
     * Downloads only the groups passed in, reporting to the form-list fragment; several group ids
     * can map onto one download.
     */
    private class JSONUpdateSoortgroepenDownloadTask extends AsyncTask<Void, Void, Void> {

        /**
         * Each id is wrapped in dashes, so a list of C and V gives "-C--V-" and contains("-V-")
         * matches the whole id only, not part of another id.
         */
        String groepstring;
        private ArrayList<Soortgroep> soortgroepen;
        private SoortgroepenDownloadTaskDelegate delegate;
        private ProgressDialog progressDialog;
        private String grootstesoortgroep;

        JSONUpdateSoortgroepenDownloadTask(FormulierlijstFragment formulierlijstFragment, ArrayList<Soortgroep> soortgroepen) {
            this.soortgroepen = soortgroepen;
            this.delegate = formulierlijstFragment;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // uitvoeren task heeft pas zin als er internettoegang is
            if (!NetworkUtil.heeftInternetToegang(activity)) {
                // Cancelling here keeps doInBackground from running and leaves the dialog unbuilt
                // and servicecallLast at its earlier value.
                this.cancel(true);
                return;
            }

            // onPreExecute already runs on the UI thread, so the dialog is built and shown before
            // the background work starts.
            activity.runOnUiThread(() -> {
                progressDialog = new ProgressDialog(activity, R.style.customProgressDialog);
                progressDialog.setCancelable(false);
                progressDialog.setMessage(activity.getResources().getString(R.string.msg_busy_update_soortgroep));
                progressDialog.show();
            });

            grootstesoortgroep = "";
            groepstring = "";
            int downloads = 0;
            for (Soortgroep soortgroep : soortgroepen) {
                groepstring += "-" + soortgroep.getGroepid() + "-";
            }
            // The table of each group is only cleared once its download has come in, so a failed
            // download leaves the list as it was.
            if (groepstring.contains("-S-")) {
                grootstesoortgroep = SoortgroepEnum.WEEKDIEREN.getSoortgroepid();
                downloads++;
            }
            if (groepstring.contains("-B-")) {
                grootstesoortgroep = SoortgroepEnum.MOSSEN.getSoortgroepid();
                downloads++;
            }
            if (groepstring.contains("-L-")) {
                grootstesoortgroep = SoortgroepEnum.KORSTMOSSEN.getSoortgroepid();
                downloads++;
            }
            // All of these ids share one ANEMOON table and one download.
            if (groepstring.contains("-C-") || groepstring.contains("-E-") || groepstring.contains("-F-") || groepstring.contains("-G-") || groepstring.contains("-H-") || groepstring.contains("-M-") || groepstring.contains("-W-")) {
                grootstesoortgroep = SoortgroepEnum.ANEMOON.getSoortgroepid();
                downloads++;
            }
            if (groepstring.contains("-V-")) {
                grootstesoortgroep = SoortgroepEnum.PLANTEN.getSoortgroepid();
                downloads++;
            }
            if (groepstring.contains("-P-")) {
                grootstesoortgroep = SoortgroepEnum.PADDENSTOELEN.getSoortgroepid();
                downloads++;
            }

            // servicecallLast is the number of downloads that run, not the number of group
            // letters. Example: "-C--E--V-" gives 2, for the downloads ANEMOON and V.
            setServicecallLast(downloads);
        }

        @Override
        protected Void doInBackground(Void... params) {

            // uitvoeren task heeft pas zin als er internettoegang is
            if (!NetworkUtil.heeftInternetToegang(activity)) {
                // This path gives no group id, so the delegate gets null as the second argument.
                delegate.taskSoortgroepenDownloadCompletionResult(false, null);
                return null;
            }

            publishProgress();
            if (groepstring.contains("-S-")) {
                getJSONDataSoortgroep("S", progressDialog, delegate);
            }
            if (groepstring.contains("-B-")) {
                getJSONDataSoortgroep("B", progressDialog, delegate);
            }
            if (groepstring.contains("-L-")) {
                getJSONDataSoortgroep("L", progressDialog, delegate);
            }
            if (groepstring.contains("-C-") || groepstring.contains("-E-") || groepstring.contains("-F-") || groepstring.contains("-G-") || groepstring.contains("-H-") || groepstring.contains("-M-") || groepstring.contains("-W-")) {
                getJSONDataSoortgroep("ANEMOON", progressDialog, delegate);
            }
            if (groepstring.contains("-V-")) {
                getJSONDataSoortgroep("V", progressDialog, delegate);
            }
            if (groepstring.contains("-P-")) {
                getJSONDataSoortgroep("P", progressDialog, delegate);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Downloads one group for an activity that must implement SoortgroepenDownloadTaskDelegate, or
     * the cast in the constructor fails.
     */
    private class JSONSingleSoortgroepDownloadTask extends AsyncTask<String, Void, Void> {

        private ProgressDialog progressDialog;
        private SoortgroepenDownloadTaskDelegate delegate;
        /**
         * Set from the same activity that the service holds, since
         * doJSONSoortgroepenSingleDownloadAsync passes it through.
         */
        private Activity activity;
        private String groepid;

        JSONSingleSoortgroepDownloadTask(Activity activity, String groepid) {
            this.activity = activity;
            this.delegate = (SoortgroepenDownloadTaskDelegate) activity;
            this.groepid = groepid;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // uitvoeren task heeft pas zin als er internettoegang is
            if (!NetworkUtil.heeftInternetToegang(activity)) {
                // Without internet no dialog is built, so progressDialog stays null and
                // doInBackground reports failure with the group id.
                return;
            }

            progressDialog = new ProgressDialog(SoortegroepenDownloadService.this.activity, R.style.customProgressDialog);
            progressDialog.setCancelable(false);
            // "L" gets its own text because lichens share the moss table, whose name would
            // otherwise appear in the message.
            if (groepid.equals("L")) {
                progressDialog.setMessage("Ophalen korstmossen...");
            } else {
                progressDialog.setMessage("Ophalen " + SoortgroepEnum.findSoortgroeptabelBySoortgroepid(groepid) + "...");
            }
            // The expected call count is one, and getJSONDataSoortgroep compares the shared
            // counter against it.
            setServicecallLast(1);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(String... groepids) {
            String groepid = groepids[0];

            // uitvoeren task heeft pas zin als er internettoegang is
            if (!NetworkUtil.heeftInternetToegang(activity)) {
                delegate.taskSoortgroepenDownloadCompletionResult(false, groepid);
                return null;
            }
            getJSONDataSoortgroep(groepid, progressDialog, delegate);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Downloads every group switched on in the preferences, with the activity as delegate; after
     * all calls return, onPostExecute reports that the run is finished.
     */
    private class JSONSoortgroepenDownloadTask extends AsyncTask<Void, Void, Void> {

        private ProgressDialog progressDialog;
        private SoortgroepenDownloadTaskDelegate delegate;
        private String grootstesoortgroep;
        /**
         * Read in onPreExecute to count the downloads and again in doInBackground to decide which
         * ones to run.
         */
        private SoortgroepPrefs soortgroepPrefs;

        JSONSoortgroepenDownloadTask(Activity activity) {
            this.delegate = (SoortgroepenDownloadTaskDelegate) activity;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // uitvoeren task heeft pas zin als er internettoegang is
            if (!NetworkUtil.heeftInternetToegang(activity)) {
                return;
            }

            grootstesoortgroep = "";
            soortgroepPrefs = new SoortgroepPrefs(activity);
            // The count order here differs from the download order in doInBackground; only the
            // total matters for servicecallLast.
            int servicecals = 0;
            if (soortgroepPrefs.retrieveSoortgroepKorstmossenPref()) {
                grootstesoortgroep = SoortgroepEnum.KORSTMOSSEN.getSoortgroepid();
                servicecals++;
            }
            if (soortgroepPrefs.retrieveSoortgroepMossenPref()) {
                grootstesoortgroep = SoortgroepEnum.MOSSEN.getSoortgroepid();
                servicecals++;
            }
            if (soortgroepPrefs.retrieveSoortgroepPaddenstoelenPref()) {
                grootstesoortgroep = SoortgroepEnum.PADDENSTOELEN.getSoortgroepid();
                servicecals++;
            }
            if (soortgroepPrefs.retrieveSoortgroepPlantenPref()) {
                grootstesoortgroep = SoortgroepEnum.PLANTEN.getSoortgroepid();
                servicecals++;
            }
            if (soortgroepPrefs.retrieveSoortgroepWeekdierenPref()) {
                grootstesoortgroep = SoortgroepEnum.WEEKDIEREN.getSoortgroepid();
                servicecals++;
            }
            if (soortgroepPrefs.retrieveSoortgroepAnemoonPref()) {
                // The ANEMOON preference stands for all of its member groups and adds one
                // download.
                grootstesoortgroep = SoortgroepEnum.ANEMOON.getSoortgroepid();
                servicecals++;
            }
            setServicecallLast(servicecals);
            progressDialog = new ProgressDialog(SoortegroepenDownloadService.this.activity, R.style.customProgressDialog);
            progressDialog.setCancelable(false);
            // With exactly one download, grootstesoortgroep holds that group, so the message can
            // name its table; otherwise a general message is shown.
            if (servicecals == 1) {
                progressDialog.setMessage(String.format(activity.getResources().getString(R.string.msg_busy_download_soortgroep), SoortgroepEnum.findSoortgroeptabelBySoortgroepid(grootstesoortgroep)));
            } else {
                progressDialog.setMessage(activity.getResources().getString(R.string.msg_busy_download_soortgroepen));
            }
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // uitvoeren task heeft pas zin als er internettoegang is

            if (!NetworkUtil.heeftInternetToegang(SoortegroepenDownloadService.this.activity)) {
                delegate.taskSoortgroepenDownloadCompletionResult(false, null);
                return null;
            }
            // het activeren van een service call geeft een nieuwe thread, de asynctask moet wachten totdat alle service calls klaar zijn
            if (soortgroepPrefs.retrieveSoortgroepWeekdierenPref()) {
                getJSONDataSoortgroep("S", progressDialog, delegate);
            }
            if (soortgroepPrefs.retrieveSoortgroepMossenPref()) {
                getJSONDataSoortgroep("B", progressDialog, delegate);
            }
            if (soortgroepPrefs.retrieveSoortgroepKorstmossenPref()) {
                getJSONDataSoortgroep("L", progressDialog, delegate);
            }
            if (soortgroepPrefs.retrieveSoortgroepAnemoonPref()) {
                getJSONDataSoortgroep("ANEMOON", progressDialog, delegate);
            }
            if (soortgroepPrefs.retrieveSoortgroepPlantenPref()) {
                getJSONDataSoortgroep("V", progressDialog, delegate);
            }
            if (soortgroepPrefs.retrieveSoortgroepPaddenstoelenPref()) {
                getJSONDataSoortgroep("P", progressDialog, delegate);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs after every blocking call has returned and always reports true, separately from
            // the per-call result that closes the dialog.
            delegate.taskSoortgroepenDownloadCompletionResultFinished(true);
        }
    }
}
