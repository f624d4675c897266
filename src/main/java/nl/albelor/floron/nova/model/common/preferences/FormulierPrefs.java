/*
 * Holds the form-list and GPS-tracking settings kept in the "FormPrefs" preference file, read and
 * written through PreferencesUtil. The constructor loads every field from the store, so each
 * instance is a snapshot. Instance persist methods update one field and the store and return this
 * for chaining. Static persist methods write through the given Activity and return a freshly
 * loaded instance. The retrieve methods read the store directly, and apart from
 * retrieveFormulierlijstLock they leave the fields untouched.
 */
package nl.albelor.floron.nova.model.common.preferences;

import android.app.Activity;
import android.content.Context;

import nl.albelor.floron.nova.constants.FormulierConstants;
import nl.albelor.floron.nova.model.common.ProjectFilterEnum;
import nl.albelor.floron.nova.util.PreferencesUtil;

public class FormulierPrefs {
    private Activity activity;

    private int formulierlijstKeuze;
    private ProjectFilterEnum formulierlijstFilter;
    private boolean formulierlijstLock;

    private boolean runningGPSTrack;
    private int startmodusGPSTrack;
    private int endmodusGPSTrack;
    private int laatstActieveTrackId;
    private long geselekteerdAciefFormulierId;
    private long geselekteerdVerzondenFormulierId;

    public FormulierPrefs(Activity activity) {
        // This must come before the init calls, because they all read through getActivity().
        this.activity = activity;

        initFormulierlijstKeuze();
        initFormulierlijstFilter();
        initFormulierlijstLock();
        initRunningGPSTrack();
        initStartmodusGPSTrack();
        initEndmodusGPSTrack();
        initLaatstActieveTrackId();
        initGeselekteerdAciefFormulierId();
        initGeselekteerdVerzondenFormulierId();
    }

    /**
     * The group is not held as a field, so this static read is the only way to get it back, and no
     * loaded instance contains it.
     */
    public static String retrieveLaatstActieveGroep(Activity activity) {
        return PreferencesUtil.getStringPrefValue("FormPrefs", activity, "laatstActieveGroep", "");
    }

    /**
     * Writes the filter id, then builds a new instance that rereads every key. The returned object
     * reflects the store, and any instance the caller already holds keeps its old values. A null
     * filter throws NullPointerException from getFilterId().
     */
    public static FormulierPrefs persistFormulierlijstFilter(Activity activity, ProjectFilterEnum filter) {
        PreferencesUtil.setIntPrefValue("FormPrefs", activity, "formulierFilterPref", filter.getFilterId());
        return new FormulierPrefs(activity);
    }

    /**
     * The filter is stored as its id, with default 0 when absent, and turned back into an enum by
     * ProjectFilterEnum.findProjectFilterEnumById.
     */
    private static ProjectFilterEnum getFormulierlijstFilter(Activity activity) {
        return ProjectFilterEnum.findProjectFilterEnumById(PreferencesUtil.getIntPrefValue("FormPrefs", activity, "formulierFilterPref", 0));
    }

    public static FormulierPrefs persistLaatstActieveTrackId(Activity activity, int trackId) {
        PreferencesUtil.setIntPrefValue("FormPrefs", activity, "laatstActieveTrackId", trackId);
        return new FormulierPrefs(activity);
    }

    /**
     * Uses the same default as initLaatstActieveTrackId,
     * FormulierConstants.FORMULIER_GEEN_ACTIEVE_GPSTRACK, so the static and instance reads agree
     * on a missing key.
     */
    public static int retrieveLaatstActieveTrackId(Activity activity) {
        return PreferencesUtil.getIntPrefValue("FormPrefs", activity, "laatstActieveTrackId", FormulierConstants.FORMULIER_GEEN_ACTIEVE_GPSTRACK);
    }

    public static boolean retrieveRunningGPSTrack(Activity activity) {
        return PreferencesUtil.getBooleanPrefValue("FormPrefs", activity, "runningGPSTrack", false);
    }

    /**
     * The id is stored as an int and widened to long here; the persist methods for this key accept
     * only an int.
     */
    public static long retrieveLaatstGeselekteerdAciefFormulierId(Activity activity) {
        return PreferencesUtil.getIntPrefValue("FormPrefs", activity, "geselekteerdAciefFormulierId", 0);
    }

    public static FormulierPrefs persistGeselekteerdAciefFormulierId(Activity activity, int formulierId) {
        PreferencesUtil.setIntPrefValue("FormPrefs", activity, "geselekteerdAciefFormulierId", formulierId);
        return new FormulierPrefs(activity);
    }

    /**
     * Leest de waarden van de formulierprefs uit
     * @return nieuwe FormulierPrefs
     */
    public FormulierPrefs reload() {
        return new FormulierPrefs(activity);
    }

    /**
     * Writes through the activity argument rather than the instance field and returns this
     * unchanged, since the group is not held as a field.
     */
    public FormulierPrefs persistLaatstActieveGroep(Activity activity, String groep) {
        PreferencesUtil.setStringPrefValue("FormPrefs", activity, "laatstActieveGroep", groep);
        return this;
    }
    private Activity getActivity() {
        return activity;
    }

    /**
     * Changes only the context for later reads and writes. The loaded fields are not refreshed;
     * reload() builds a new snapshot from the new context.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof FormulierPrefs))
            return false;

        FormulierPrefs ff = (FormulierPrefs) obj;

        // Two instances count as equal when their formulierlijstKeuze values match; every other
        // field is ignored.
        return formulierlijstKeuze == ff.formulierlijstKeuze;
    }

    /**
     * Makes three separate writes, each updating its field as well as the store: list lock off,
     * tracking off, end mode 2.
     */
    public void terminateFormulierGPSLockValues() {
        persistFormulierlijstLock(false);
        persistRunningGPSTrack(false);
        persistEndmodusGPSTrack(2);
    }

    //<editor-fold desc="Formulierlijst keuze" defaultState="collapsed">
    public int getFormulierlijstKeuze() {
        return formulierlijstKeuze;
    }

    private void setFormulierlijstKeuze(int formulierlijstKeuze) {
        this.formulierlijstKeuze = formulierlijstKeuze;
    }

    private void initFormulierlijstKeuze() {
        // Defaults to 1 when the key has never been written.
        this.formulierlijstKeuze = PreferencesUtil.getIntPrefValue("FormPrefs", getActivity(), "formulierlijstKeuze", 1);
    }

    public FormulierPrefs persistFormulierlijstKeuze(int keuze) {
        // The field is set before the store is written, so this instance and instances loaded
        // later agree on the value.
        setFormulierlijstKeuze(keuze);
        PreferencesUtil.setIntPrefValue("FormPrefs", getActivity(), "formulierlijstKeuze", keuze);
        return this;
    }
    //</editor-fold>

    //<editor-fold desc="Formulierlijst filter" defaultState="collapsed">
    public ProjectFilterEnum getFormulierlijstFilter() {
        return formulierlijstFilter;
    }

    private void setFormulierlijstFilter(ProjectFilterEnum formulierlijstFilter) {
        this.formulierlijstFilter = formulierlijstFilter;
    }

    private void initFormulierlijstFilter() {
        this.formulierlijstFilter = getFormulierlijstFilter(getActivity());
    }

    public FormulierPrefs persistFormulierlijstFilter(ProjectFilterEnum filter) {
        setFormulierlijstFilter(filter);
        PreferencesUtil.setIntPrefValue("FormPrefs", getActivity(), "formulierFilterPref", filter.getFilterId());
        return this;
    }

    //</editor-fold>

    //<editor-fold desc="Formulierlijst lock" defaultState="collapsed">
    public boolean isFormulierlijstLock() {
        return formulierlijstLock;
    }

    private void setFormulierlijstLock(boolean formulierlijstLock) {
        this.formulierlijstLock = formulierlijstLock;
    }

    private void initFormulierlijstLock() {
        this.formulierlijstLock = PreferencesUtil.getBooleanPrefValue("FormPrefs", getActivity(), "formulierlijstLock", false);
    }

    /**
     * Unlike isFormulierlijstLock, this rereads the store and refreshes the field, so it picks up
     * writes made through other instances.
     */
    public boolean retrieveFormulierlijstLock() {
        formulierlijstLock = PreferencesUtil.getBooleanPrefValue("FormPrefs", getActivity(), "formulierlijstLock", false);
        return formulierlijstLock;
    }

    public FormulierPrefs persistFormulierlijstLock(boolean locked) {
        setFormulierlijstLock(locked);
        PreferencesUtil.setBooleanPrefValue("FormPrefs", getActivity(), "formulierlijstLock", locked);
        return this;
    }

    //</editor-fold>

    //<editor-fold desc="Running GPSTracking" defaultState="collapsed">
    public boolean isRunningGPSTrack() {
        return runningGPSTrack;
    }

    /**
     * Takes any Context and needs no instance. It reads the same key and default as
     * initRunningGPSTrack.
     */
    public static boolean isRunningGPSTrackStatic(Context context) {
        return PreferencesUtil.getBooleanPrefValue("FormPrefs", context, "runningGPSTrack", false);
    }

    private void setRunningGPSTrack(boolean runningGPSTrack) {
        this.runningGPSTrack = runningGPSTrack;
    }

    private void initRunningGPSTrack() {
        this.runningGPSTrack = PreferencesUtil.getBooleanPrefValue("FormPrefs", getActivity(), "runningGPSTrack", false);
    }

    public FormulierPrefs persistRunningGPSTrack(boolean running) {
        setRunningGPSTrack(running);
        PreferencesUtil.setBooleanPrefValue("FormPrefs", getActivity(), "runningGPSTrack", running);
        return this;
    }

    //</editor-fold>

    //<editor-fold desc="Startmodus GPSTracking" defaultState="collapsed">
    public int getStartmodusGPSTrack() {
        return startmodusGPSTrack;
    }

    private void setStartmodusGPSTrack(int startmodusGPSTrack) {
        this.startmodusGPSTrack = startmodusGPSTrack;
    }

    private void initStartmodusGPSTrack() {
        this.startmodusGPSTrack = PreferencesUtil.getIntPrefValue("FormPrefs", getActivity(), "startmodusGPSTrack", 0);
    }

    /**
     * Reads the store without updating startmodusGPSTrack, so getStartmodusGPSTrack can still
     * return the value loaded at construction.
     */
    public int retrieveStartmodusGPSTrack() {
        return PreferencesUtil.getIntPrefValue("FormPrefs", getActivity(), "startmodusGPSTrack", 0);
    }

    public FormulierPrefs persistStartmodusGPSTrack(int modus) {
        setStartmodusGPSTrack(modus);
        PreferencesUtil.setIntPrefValue("FormPrefs", getActivity(), "startmodusGPSTrack", modus);
        return this;
    }

    //</editor-fold>

    //<editor-fold desc="Endmodus GPSTracking" defaultState="collapsed">
    public int getEndmodusGPSTrack() {
        return endmodusGPSTrack;
    }

    private void setEndmodusGPSTrack(int endmodusGPSTrack) {
        this.endmodusGPSTrack = endmodusGPSTrack;
    }

    private void initEndmodusGPSTrack() {
        this.endmodusGPSTrack = PreferencesUtil.getIntPrefValue("FormPrefs", getActivity(), "endmodusGPSTrack", 0);
    }

    /**
     * Like retrieveStartmodusGPSTrack, this leaves the field as loaded, and
     * terminateFormulierGPSLockValues is the other writer of this key.
     */
    public int retrieveEndmodusGPSTrack() {
        return PreferencesUtil.getIntPrefValue("FormPrefs", getActivity(), "endmodusGPSTrack", 0);
    }

    public FormulierPrefs persistEndmodusGPSTrack(int modus) {
        setEndmodusGPSTrack(modus);
        PreferencesUtil.setIntPrefValue("FormPrefs", getActivity(), "endmodusGPSTrack", modus);
        return this;
    }

    //</editor-fold>

    private void initLaatstActieveTrackId() {
        this.laatstActieveTrackId = PreferencesUtil.getIntPrefValue("FormPrefs", getActivity(), "laatstActieveTrackId", FormulierConstants.FORMULIER_GEEN_ACTIEVE_GPSTRACK);
    }

    /**
     * The value is held as an int and widened to long on return.
     */
    public long getLaatstActieveTrackId() {
        return laatstActieveTrackId;
    }

    private void setLaatstActieveTrackId(int laatstActieveTrackId) {
        this.laatstActieveTrackId = laatstActieveTrackId;
    }

    public FormulierPrefs persistLaatstActieveTrackId(int trackId) {
        setLaatstActieveTrackId(trackId);
        PreferencesUtil.setIntPrefValue("FormPrefs", getActivity(), "laatstActieveTrackId", trackId);
        return this;
    }

    public long getGeselekteerdAciefFormulierId() {
        return geselekteerdAciefFormulierId;
    }

    private void setGeselekteerdAciefFormulierId(int formulierId) {
        this.geselekteerdAciefFormulierId = formulierId;
    }

    private void initGeselekteerdAciefFormulierId() {
        this.geselekteerdAciefFormulierId = PreferencesUtil.getIntPrefValue("FormPrefs", getActivity(),  "geselekteerdAciefFormulierId", 0);
        // A stored 0 and a missing key both read as 0, and in either case 0 is written back, so
        // loading an instance writes this key.
        if (geselekteerdAciefFormulierId == 0) {
            persistGeselekteerdAciefFormulierId(0);
        }
    }

    public FormulierPrefs persistGeselekteerdAciefFormulierId(int formulierId) {
        setGeselekteerdAciefFormulierId(formulierId);
        PreferencesUtil.setIntPrefValue("FormPrefs", getActivity(), "geselekteerdAciefFormulierId", formulierId);
        return this;
    }
    public long getGeselekteerdVerzondenFormulierId() {
        return geselekteerdVerzondenFormulierId;
    }

    private void setGeselekteerdVerzondenFormulierId(int formulierId) {
        this.geselekteerdVerzondenFormulierId = formulierId;
    }

    private void initGeselekteerdVerzondenFormulierId() {
        this.geselekteerdVerzondenFormulierId = PreferencesUtil.getIntPrefValue("FormPrefs", getActivity(),  "geselekteerdVerzondenFormulierId", 0);
        // Same write-back as for the active form id: a read of 0 stores 0 for this key during
        // construction.
        if (geselekteerdVerzondenFormulierId == 0) {
            persistGeselekteerdVerzondenFormulierId(0);
        }
    }

    public FormulierPrefs persistGeselekteerdVerzondenFormulierId(int formulierId) {
        setGeselekteerdVerzondenFormulierId(formulierId);
        PreferencesUtil.setIntPrefValue("FormPrefs", getActivity(), "geselekteerdVerzondenFormulierId", formulierId);
        return this;
    }
}
