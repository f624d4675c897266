/*
 * Binds the detail fields of the observation entry screen and keeps a lock flag for each of six
 * detail spinners. The constructor looks up the views by id and resets each spinner to position 0
 * with its lock cleared. When the main preferences report isNovaPro, it also gives each spinner a
 * long-press handler that toggles that lock. The lock flags are the shared state: restoreXSpinner
 * moves a spinner to a given position only while its flag is set, and resetXSpinner clears the
 * flag only for a new entry. Adapters for organisme, substraat and habitat are built from lists
 * the fragment holds. Abundance handling, the stadium and oorsprong adapters and field visibility
 * are left to subclasses.
 */
package nl.albelor.floron.nova.ui.fragments.waarneming.handlers;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import nl.albelor.floron.nova.R;
import nl.albelor.floron.nova.model.common.Organisme;
import nl.albelor.floron.nova.model.common.Substraat;
import nl.albelor.floron.nova.ui.fragments.waarneming.InvoerWaarnemingFragment;
import nl.albelor.floron.nova.ui.helper.Toaster;
import nl.albelor.floron.nova.widget.NovaSpinner;

import org.apache.commons.lang3.StringUtils;

/**
 * Abstracte klasse voor de verwerking van waarnemingsdetailgegevens op het scherm voor invoer of wijziging van een waarneming.
 */
public abstract class WaarnemingDetailveldenHandler {

    /**
     * Owning fragment: every preference, list, activity and resource lookup in this class goes
     * through it via getFragment().
     */
    InvoerWaarnemingFragment fragment;

    Spinner stadiumSpinner;
    Spinner organismeSpinner;
    Spinner oorsprongSpinner;
    Spinner substraatSpinner;
    /**
     * Read by getAbundantieEditText and by the focus listener installed in
     * setAbundantieEditTextOnFocusChangeListener. The constructor does not look this view up, so
     * it must be assigned before that listener is attached.
     */
    EditText abundantieEditText;

    NovaSpinner abundantieSpinner;
    /**
     * The per-group abundance fields below, the spinner and the two step buttons are only looked
     * up in the constructor; no listeners are attached to them in this class.
     */
    EditText abundantieEditTextMossen;
    EditText abundantieEditTextPaddenstoelen;
    EditText abundantieEditTextPlanten;
    EditText abundantieEditTextAnemoon;

    ArrayAdapter<String> abundantieSpinnerAdapter;

    private TextView abundantieLabel;
    TextView stadiumLabel;
    TextView substraatLabel;
    TextView organismeLabel;
    TextView oorsprongLabel;

    ImageView verlagingAbundantieButton;
    ImageView verhogingAbundantieButton;

    private Spinner determinatieSpinner;
    private Spinner habitatSpinner;

    /**
     * Each lock icon is visible only while its spinner is locked: a long press or a restore shows
     * it, and a reset or unlock hides it.
     */
    private ImageView determinatieLockIcon;
    private ImageView stadiumLockIcon;
    private ImageView oorsprongLockIcon;
    private ImageView substraatLockIcon;
    private ImageView organismeLockIcon;
    private ImageView habitatLockIcon;


    /**
     * Lock flags, one per detail spinner. A true flag lets the matching restore method put the
     * spinner on a given non-zero position instead of 0. Only the long-press handlers and the
     * reset methods change these flags, through private setters.
     */
    private boolean determinatieSpinnerLock;
    private boolean stadiumSpinnerLock;
    private boolean oorsprongSpinnerLock;
    private boolean substraatSpinnerLock;
    private boolean organismeSpinnerLock;
    private boolean habitatSpinnerLock;

    private String soortgroepId;
    /**
     * Cache of the last habitat adapter built by getHabitatSpinnerAdapter, which
     * validateHabitatSpinnerAdapter hands back. It stays null until getHabitatSpinnerAdapter has
     * run once.
     */
    private ArrayAdapter<String> spinnerArrayAdapter;

    /**
     * Each section looks up the lock icon and spinner before calling its reset method, because
     * reset writes to both views; reversing that order would hit null views.
     */
    WaarnemingDetailveldenHandler(final InvoerWaarnemingFragment fragment, View v) {
        this.fragment = fragment;

        abundantieLabel = v.findViewById(R.id.abundantieLabel);
        abundantieEditTextMossen = v.findViewById(R.id.abundantieMossenEditText);
        abundantieEditTextPaddenstoelen = v.findViewById(R.id.abundantiePaddenstoelenEditText);
        abundantieEditTextPlanten = v.findViewById(R.id.abundantiePlantenEditText);
        abundantieEditTextAnemoon = v.findViewById(R.id.abundantieWeekdierenEditText);
        verlagingAbundantieButton = v.findViewById(R.id.verlagingAbundantieButton);
        verhogingAbundantieButton = v.findViewById(R.id.verhogingAbundantieButton);
        abundantieSpinner = v.findViewById(R.id.abundantieSpinner);

        determinatieLockIcon = v.findViewById(R.id.determinatieLockIcon);
        determinatieSpinner = v.findViewById(R.id.determinatieSpinner);
        // Passing true clears the lock, so every spinner starts unlocked, with its icon hidden,
        // the normal background and position 0.
        resetDeterminatieSpinner(true);
        // Long-press locking is only offered in this mode. Without it no listener is attached, the
        // flags stay false, and every restore call falls back to position 0.
        if (fragment.getMainPrefs().isNovaPro()) {
            determinatieSpinner.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Three cases decide the long press. While an existing observation is being
                    // changed, locking is refused with a toast and nothing changes. With the
                    // remember-detail-fields preference off, the press always unlocks silently and
                    // clears the selection. Otherwise it toggles the lock and shows a matching
                    // toast.
                    if (!getFragment().getWaarnemingPrefs().isWijzigenWaarnemingModusPref()) {
                        if (getFragment().getWaarnemingPrefs().isOnthoudenDetailveldenPref()) {
                            if (isDeterminatieSpinnerLock()) {
                                determinatieLockIcon.setVisibility(View.GONE);
                                determinatieSpinner.setBackgroundResource(R.drawable.background_material_light_text);
                                // Unlocking also drops the chosen value back to position 0, so no
                                // remembered choice survives the unlock.
                                determinatieSpinner.setSelection(0);
                                setDeterminatieSpinnerLock(false);
                                Toaster.showColoredToast(getFragment().getMyActivity(), 1, 1, getFragment().getMyActivity().getResources().getString(R.string.msg_determinatie_ontgrendeld), Toast.LENGTH_SHORT, R.drawable.background_info);
                            }
                            else {
                                // Locking leaves the current selection as it is; the value chosen
                                // at the moment of the long press becomes the one that
                                // restoreDeterminatieSpinner can later bring back.
                                determinatieLockIcon.setVisibility(View.VISIBLE);
                                determinatieSpinner.setBackgroundResource(R.drawable.background_material_light_text_highlighted);
                                setDeterminatieSpinnerLock(true);
                                Toaster.showColoredToast(getFragment().getMyActivity(), 1, 1, getFragment().getMyActivity().getResources().getString(R.string.msg_determinatie_vergrendeld), Toast.LENGTH_SHORT, R.drawable.background_info);
                            }
                        } else {
                            determinatieLockIcon.setVisibility(View.GONE);
                            determinatieSpinner.setBackgroundResource(R.drawable.background_material_light_text);
                            determinatieSpinner.setSelection(0);
                            setDeterminatieSpinnerLock(false);
                        }
                    } else {
                        Toaster.showColoredToast(getFragment().getMyActivity(), 1, 1, getFragment().getMyActivity().getResources().getString(R.string.msg_vergrendeling_niet_mogelijk), Toast.LENGTH_SHORT, R.drawable.background_info);
                    }
                    // Returning true marks the long press as consumed, so the spinner does not
                    // also treat it as an ordinary click.
                    return true;
                }
            });
        }
        stadiumLabel = v.findViewById(R.id.stadiumLabel);
        stadiumLockIcon = v.findViewById(R.id.stadiumLockIcon);
        stadiumSpinner = v.findViewById(R.id.stadiumSpinner);
        resetStadiumSpinner(true);
        if (fragment.getMainPrefs().isNovaPro()) {
            // Same three-case lock toggle as the determinatie spinner, applied to the stadium
            // spinner with its own icon, flag and messages.
            stadiumSpinner.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (!getFragment().getWaarnemingPrefs().isWijzigenWaarnemingModusPref()) {
                        if (getFragment().getWaarnemingPrefs().isOnthoudenDetailveldenPref()) {
                            if (isStadiumSpinnerLock()) {
                                stadiumLockIcon.setVisibility(View.GONE);
                                stadiumSpinner.setBackgroundResource(R.drawable.background_material_light_text);
                                stadiumSpinner.setSelection(0);
                                setStadiumSpinnerLock(false);
                                Toaster.showColoredToast(getFragment().getMyActivity(), 1, 1, getFragment().getMyActivity().getResources().getString(R.string.msg_stadium_ontgrendeld), Toast.LENGTH_SHORT, R.drawable.background_info);
                            }
                            else {
                                stadiumLockIcon.setVisibility(View.VISIBLE);
                                stadiumSpinner.setBackgroundResource(R.drawable.background_material_light_text_highlighted);
                                setStadiumSpinnerLock(true);
                                Toaster.showColoredToast(getFragment().getMyActivity(), 1, 1, getFragment().getMyActivity().getResources().getString(R.string.msg_stadium_vergrendeld), Toast.LENGTH_SHORT, R.drawable.background_info);
                            }
                        } else {
                            stadiumLockIcon.setVisibility(View.GONE);
                            stadiumSpinner.setBackgroundResource(R.drawable.background_material_light_text);
                            stadiumSpinner.setSelection(0);
                            setStadiumSpinnerLock(false);
                        }
                    } else {
                        Toaster.showColoredToast(getFragment().getMyActivity(), 1, 1, getFragment().getMyActivity().getResources().getString(R.string.msg_vergrendeling_niet_mogelijk), Toast.LENGTH_SHORT, R.drawable.background_info);
                    }
                    return true;
                }
            });
        }
        organismeLabel = v.findViewById(R.id.organismeLabel);
        organismeLockIcon = v.findViewById(R.id.organismeLockIcon);
        organismeSpinner = v.findViewById(R.id.organismeSpinner);
        resetOrganismeSpinner(true);
        if (fragment.getMainPrefs().isNovaPro()) {
            // Same three-case lock toggle, for the organisme spinner.
            organismeSpinner.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (!getFragment().getWaarnemingPrefs().isWijzigenWaarnemingModusPref()) {
                        if (getFragment().getWaarnemingPrefs().isOnthoudenDetailveldenPref()) {
                            if (isOrganismeSpinnerLock()) {
                                organismeLockIcon.setVisibility(View.GONE);
                                organismeSpinner.setBackgroundResource(R.drawable.background_material_light_text);
                                organismeSpinner.setSelection(0);
                                setOrganismeSpinnerLock(false);
                                Toaster.showColoredToast(getFragment().getMyActivity(), 1, 1, getFragment().getMyActivity().getResources().getString(R.string.msg_organisme_ontgrendeld), Toast.LENGTH_SHORT, R.drawable.background_info);
                            }
                            else {
                                organismeLockIcon.setVisibility(View.VISIBLE);
                                organismeSpinner.setBackgroundResource(R.drawable.background_material_light_text_highlighted);
                                setOrganismeSpinnerLock(true);
                                Toaster.showColoredToast(getFragment().getMyActivity(), 1, 1, getFragment().getMyActivity().getResources().getString(R.string.msg_organisme_vergrendeld), Toast.LENGTH_SHORT, R.drawable.background_info);
                            }
                        } else {
                            organismeLockIcon.setVisibility(View.GONE);
                            organismeSpinner.setBackgroundResource(R.drawable.background_material_light_text);
                            organismeSpinner.setSelection(0);
                            setOrganismeSpinnerLock(false);
                        }
                    } else {
                        Toaster.showColoredToast(getFragment().getMyActivity(), 1, 1, getFragment().getMyActivity().getResources().getString(R.string.msg_vergrendeling_niet_mogelijk), Toast.LENGTH_SHORT, R.drawable.background_info);
                    }
                    return true;
                }
            });
        }
        oorsprongLabel = v.findViewById(R.id.oorsprongLabel);
        oorsprongLockIcon = v.findViewById(R.id.oorsprongLockIcon);
        oorsprongSpinner = v.findViewById(R.id.oorsprongSpinner);
        resetOorsprongSpinner(true);
        if (fragment.getMainPrefs().isNovaPro()) {
            // Same three-case lock toggle, for the oorsprong spinner.
            oorsprongSpinner.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (!getFragment().getWaarnemingPrefs().isWijzigenWaarnemingModusPref()) {
                        if (getFragment().getWaarnemingPrefs().isOnthoudenDetailveldenPref()) {
                            if (isOorsprongSpinnerLock()) {
                                oorsprongLockIcon.setVisibility(View.GONE);
                                oorsprongSpinner.setBackgroundResource(R.drawable.background_material_light_text);
                                oorsprongSpinner.setSelection(0);
                                setOorsprongSpinnerLock(false);
                                Toaster.showColoredToast(getFragment().getMyActivity(), 1, 1, getFragment().getMyActivity().getResources().getString(R.string.msg_oorsprong_ontgrendeld), Toast.LENGTH_SHORT, R.drawable.background_info);
                            }
                            else {
                                oorsprongLockIcon.setVisibility(View.VISIBLE);
                                oorsprongSpinner.setBackgroundResource(R.drawable.background_material_light_text_highlighted);
                                setOorsprongSpinnerLock(true);
                                Toaster.showColoredToast(getFragment().getMyActivity(), 1, 1, getFragment().getMyActivity().getResources().getString(R.string.msg_oorsprong_vergrendeld), Toast.LENGTH_SHORT, R.drawable.background_info);
                            }
                        } else {
                            oorsprongLockIcon.setVisibility(View.GONE);
                            oorsprongSpinner.setBackgroundResource(R.drawable.background_material_light_text);
                            oorsprongSpinner.setSelection(0);
                            setOorsprongSpinnerLock(false);
                        }
                    } else {
                        Toaster.showColoredToast(getFragment().getMyActivity(), 1, 1, getFragment().getMyActivity().getResources().getString(R.string.msg_vergrendeling_niet_mogelijk), Toast.LENGTH_SHORT, R.drawable.background_info);
                    }
                    return true;
                }
            });
        }
        substraatLabel = v.findViewById(R.id.substraatLabel);
        substraatLockIcon = v.findViewById(R.id.substraatLockIcon);
        substraatSpinner = v.findViewById(R.id.substraatSpinner);
        resetSubstraatSpinner(true);
        if (fragment.getMainPrefs().isNovaPro()) {
            // Same three-case lock toggle, for the substraat spinner.
            substraatSpinner.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (!getFragment().getWaarnemingPrefs().isWijzigenWaarnemingModusPref()) {
                        if (getFragment().getWaarnemingPrefs().isOnthoudenDetailveldenPref()) {
                            if (isSubstraatSpinnerLock()) {
                                substraatLockIcon.setVisibility(View.GONE);
                                substraatSpinner.setBackgroundResource(R.drawable.background_material_light_text);
                                substraatSpinner.setSelection(0);
                                setSubstraatSpinnerLock(false);
                                Toaster.showColoredToast(getFragment().getMyActivity(), 1, 1, getFragment().getMyActivity().getResources().getString(R.string.msg_substraat_ontgrendeld), Toast.LENGTH_SHORT, R.drawable.background_info);
                            }
                            else {
                                substraatLockIcon.setVisibility(View.VISIBLE);
                                substraatSpinner.setBackgroundResource(R.drawable.background_material_light_text_highlighted);
                                setSubstraatSpinnerLock(true);
                                Toaster.showColoredToast(getFragment().getMyActivity(), 1, 1, getFragment().getMyActivity().getResources().getString(R.string.msg_substraat_vergrendeld), Toast.LENGTH_SHORT, R.drawable.background_info);
                            }
                        } else {
                            substraatLockIcon.setVisibility(View.GONE);
                            substraatSpinner.setBackgroundResource(R.drawable.background_material_light_text);
                            substraatSpinner.setSelection(0);
                            setSubstraatSpinnerLock(false);
                        }
                    } else {
                        Toaster.showColoredToast(getFragment().getMyActivity(), 1, 1, getFragment().getMyActivity().getResources().getString(R.string.msg_vergrendeling_niet_mogelijk), Toast.LENGTH_SHORT, R.drawable.background_info);
                    }
                    return true;
                }
            });
        }
        // Unlike the other five sections, no label is looked up for habitat, so there is no
        // habitat label field to show or hide.
        habitatLockIcon = v.findViewById(R.id.habitatLockIcon);
        habitatSpinner = v.findViewById(R.id.habitatSpinner);
        resetHabitatSpinner(true);
        if (fragment.getMainPrefs().isNovaPro()) {
            habitatSpinner.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (!getFragment().getWaarnemingPrefs().isWijzigenWaarnemingModusPref()) {
                        if (getFragment().getWaarnemingPrefs().isOnthoudenDetailveldenPref()) {
                            if (isHabitatSpinnerLock()) {
                                habitatLockIcon.setVisibility(View.GONE);
                                habitatSpinner.setBackgroundResource(R.drawable.background_material_light_text);
                                habitatSpinner.setSelection(0);
                                setHabitatSpinnerLock(false);
                                Toaster.showColoredToast(getFragment().getMyActivity(), 1, 1, getFragment().getMyActivity().getResources().getString(R.string.msg_habitat_ontgrendeld), Toast.LENGTH_SHORT, R.drawable.background_info);
                            }
                            else {
                                habitatLockIcon.setVisibility(View.VISIBLE);
                                habitatSpinner.setBackgroundResource(R.drawable.background_material_light_text_highlighted);
                                setHabitatSpinnerLock(true);
                                Toaster.showColoredToast(getFragment().getMyActivity(), 1, 1, getFragment().getMyActivity().getResources().getString(R.string.msg_habitat_vergrendeld), Toast.LENGTH_SHORT, R.drawable.background_info);
                            }
                        } else {
                            habitatLockIcon.setVisibility(View.GONE);
                            habitatSpinner.setBackgroundResource(R.drawable.background_material_light_text);
                            habitatSpinner.setSelection(0);
                            setHabitatSpinnerLock(false);
                        }
                    } else {
                        Toaster.showColoredToast(getFragment().getMyActivity(), 1, 1, getFragment().getMyActivity().getResources().getString(R.string.msg_vergrendeling_niet_mogelijk), Toast.LENGTH_SHORT, R.drawable.background_info);
                    }
                    return true;
                }
            });
        }

    }

    public boolean isDeterminatieSpinnerLock() {
        return determinatieSpinnerLock;
    }

    /**
     * Private on purpose: outside code can read a lock but can only change it indirectly through
     * reset or a long press.
     */
    private void setDeterminatieSpinnerLock(boolean determinatieSpinnerLock) {
        this.determinatieSpinnerLock = determinatieSpinnerLock;
    }

    public boolean isStadiumSpinnerLock() {
        return stadiumSpinnerLock;
    }

    private void setStadiumSpinnerLock(boolean stadiumSpinnerLock) {
        this.stadiumSpinnerLock = stadiumSpinnerLock;
    }

    public boolean isOrganismeSpinnerLock() {
        return organismeSpinnerLock;
    }

    private void setOrganismeSpinnerLock(boolean organismeSpinnerLock) {
        this.organismeSpinnerLock = organismeSpinnerLock;
    }

    public boolean isHabitatSpinnerLock() {
        return habitatSpinnerLock;
    }

    private void setHabitatSpinnerLock(boolean habitatSpinnerLock) {
        this.habitatSpinnerLock = habitatSpinnerLock;
    }

    public boolean isOorsprongSpinnerLock() {
        return oorsprongSpinnerLock;
    }

    private void setOorsprongSpinnerLock(boolean oorsprongSpinnerLock) {
        this.oorsprongSpinnerLock = oorsprongSpinnerLock;
    }

    public boolean isSubstraatSpinnerLock() {
        return substraatSpinnerLock;
    }

    private void setSubstraatSpinnerLock(boolean substraatSpinnerLock) {
        this.substraatSpinnerLock = substraatSpinnerLock;
    }

    public String getSoortgroepId() {
        return soortgroepId;
    }

    /**
     * Package-private setter, so only code in this package can change the soortgroep id; nothing
     * else in this class reads it.
     */
    void setSoortgroepId(String soortgroepId) {
        this.soortgroepId = soortgroepId;
    }

    public Spinner getDeterminatieSpinner() {
        return determinatieSpinner;
    }

    public Spinner getAbundantieSpinner() {
        return abundantieSpinner;
    }

    public Spinner getHabitatSpinner() {
        return habitatSpinner;
    }

    /**
     * Resets all six spinners, each touching only its own views, so the order does not matter.
     * With false, the lock flags survive while icons, backgrounds and selections are cleared. For
     * example, with stadium locked, resetDetailSpinners(false) keeps the flag true but shows
     * position 0 without the icon. A later restoreStadiumSpinner(3) then shows the icon, the
     * highlight and position 3.
     */
    public void resetDetailSpinners(boolean nieuwInvoerenVanafKaart) {
        resetDeterminatieSpinner(nieuwInvoerenVanafKaart);
        resetStadiumSpinner(nieuwInvoerenVanafKaart);
        resetHabitatSpinner(nieuwInvoerenVanafKaart);
        resetOrganismeSpinner(nieuwInvoerenVanafKaart);
        resetOorsprongSpinner(nieuwInvoerenVanafKaart);
        resetSubstraatSpinner(nieuwInvoerenVanafKaart);

    }

    /**
     * Selects the given position only when the spinner is locked and the position is non-zero. For
     * example, locked with 4 gives icon, highlight and 4; locked with 0, or unlocked with 4, gives
     * 0. The fallback branch only sets the selection, so the icon and background keep whatever
     * state the last reset or long press left.
     */
    public Spinner restoreDeterminatieSpinner(int position) {

        // lock geselecteerd, en position meegegeven als != 0, dan gaan we op die positie zetten
        if (isDeterminatieSpinnerLock() && position != 0) {
            determinatieLockIcon.setVisibility(View.VISIBLE);
            determinatieSpinner.setBackgroundResource(R.drawable.background_material_light_text_highlighted);
            determinatieSpinner.setSelection(position);
        }
        else {
            determinatieSpinner.setSelection(0);
        }

        return this.determinatieSpinner;
    }

    /**
     * Always hides the icon, restores the normal background and selects 0, but clears the lock
     * only when nieuwInvoerenVanafKaart is true. A locked spinner reset with false can therefore
     * still be restored afterwards.
     */
    private Spinner resetDeterminatieSpinner(boolean nieuwInvoerenVanafKaart) {
        if (nieuwInvoerenVanafKaart) {
            setDeterminatieSpinnerLock(false);
        }
        determinatieLockIcon.setVisibility(View.GONE);
        determinatieSpinner.setBackgroundResource(R.drawable.background_material_light_text);
        determinatieSpinner.setSelection(0);
        return this.determinatieSpinner;
    }

    /**
     * Same lock-and-position rule as restoreDeterminatieSpinner, for the stadium spinner.
     */
    public Spinner restoreStadiumSpinner(int position) {

        // lock geselecteerd, en position meegegeven als != 0, dan gaan we op die positie zetten
        if (isStadiumSpinnerLock() && position != 0) {
            stadiumLockIcon.setVisibility(View.VISIBLE);
            stadiumSpinner.setBackgroundResource(R.drawable.background_material_light_text_highlighted);
            stadiumSpinner.setSelection(position);
        }
        else {
            stadiumSpinner.setSelection(0);
        }

        return this.stadiumSpinner;
    }

    /**
     * Same as resetDeterminatieSpinner: the lock is cleared only for a new entry, while the view
     * state is always cleared.
     */
    private Spinner resetStadiumSpinner(boolean nieuwInvoerenVanafKaart) {
        if (nieuwInvoerenVanafKaart) {
            setStadiumSpinnerLock(false);
        }
        stadiumLockIcon.setVisibility(View.GONE);
        stadiumSpinner.setBackgroundResource(R.drawable.background_material_light_text);
        stadiumSpinner.setSelection(0);
        return this.stadiumSpinner;
    }

    /**
     * Same lock-and-position rule, for the organisme spinner.
     */
    public Spinner restoreOrganismeSpinner(int position) {

        // lock geselecteerd, en position meegegeven als != 0, dan gaan we op die positie zetten
        if (isOrganismeSpinnerLock() && position != 0) {
            organismeLockIcon.setVisibility(View.VISIBLE);
            organismeSpinner.setBackgroundResource(R.drawable.background_material_light_text_highlighted);
            organismeSpinner.setSelection(position);
        }
        else {
            organismeSpinner.setSelection(0);
        }

        return this.organismeSpinner;
    }

    /**
     * Same reset rule, for the organisme spinner.
     */
    private Spinner resetOrganismeSpinner(boolean nieuwInvoerenVanafKaart) {
        if (nieuwInvoerenVanafKaart) {
            setOrganismeSpinnerLock(false);
        }
        organismeLockIcon.setVisibility(View.GONE);
        organismeSpinner.setBackgroundResource(R.drawable.background_material_light_text);
        organismeSpinner.setSelection(0);
        return this.organismeSpinner;
    }

    /**
     * Same lock-and-position rule, for the habitat spinner.
     */
    public Spinner restoreHabitatSpinner(int position) {

        // lock geselecteerd, en position meegegeven als != 0, dan gaan we op die positie zetten
        if (isHabitatSpinnerLock() && position != 0) {
            habitatLockIcon.setVisibility(View.VISIBLE);
            habitatSpinner.setBackgroundResource(R.drawable.background_material_light_text_highlighted);
            habitatSpinner.setSelection(position);
        }
        else {
            habitatSpinner.setSelection(0);
        }

        return this.habitatSpinner;
    }

    /**
     * Same reset rule, for the habitat spinner.
     */
    private Spinner resetHabitatSpinner(boolean nieuwInvoerenVanafKaart) {
        if (nieuwInvoerenVanafKaart) {
            setHabitatSpinnerLock(false);
        }
        habitatLockIcon.setVisibility(View.GONE);
        habitatSpinner.setBackgroundResource(R.drawable.background_material_light_text);
        habitatSpinner.setSelection(0);
        return this.habitatSpinner;
    }

    /**
     * Same lock-and-position rule, for the oorsprong spinner.
     */
    public Spinner restoreOorsprongSpinner(int position) {

        // lock geselecteerd, en position meegegeven als != 0, dan gaan we op die positie zetten
        if (isOorsprongSpinnerLock() && position != 0) {
            oorsprongLockIcon.setVisibility(View.VISIBLE);
            oorsprongSpinner.setBackgroundResource(R.drawable.background_material_light_text_highlighted);
            oorsprongSpinner.setSelection(position);

        }
        else {
            oorsprongSpinner.setSelection(0);
        }

        return this.oorsprongSpinner;
    }

    /**
     * Same reset rule, for the oorsprong spinner.
     */
    private Spinner resetOorsprongSpinner(boolean nieuwInvoerenVanafKaart) {
        if (nieuwInvoerenVanafKaart) {
            setOorsprongSpinnerLock(false);
        }
        oorsprongLockIcon.setVisibility(View.GONE);
        oorsprongSpinner.setBackgroundResource(R.drawable.background_material_light_text);
        oorsprongSpinner.setSelection(0);
        return this.oorsprongSpinner;
    }

    /**
     * Same lock-and-position rule, for the substraat spinner.
     */
    public Spinner restoreSubstraatSpinner(int position) {

        // lock geselecteerd, en position meegegeven als != 0, dan gaan we op die positie zetten
        if (isSubstraatSpinnerLock() && position != 0) {
            substraatLockIcon.setVisibility(View.VISIBLE);
            substraatSpinner.setBackgroundResource(R.drawable.background_material_light_text_highlighted);
            substraatSpinner.setSelection(position);
        }
        else {
            substraatSpinner.setSelection(0);
        }

        return this.substraatSpinner;
    }

    /**
     * Same reset rule, for the substraat spinner.
     */
    private Spinner resetSubstraatSpinner(boolean nieuwInvoerenVanafKaart) {
        if (nieuwInvoerenVanafKaart) {
            setSubstraatSpinnerLock(false);
        }
        substraatLockIcon.setVisibility(View.GONE);
        substraatSpinner.setBackgroundResource(R.drawable.background_material_light_text);
        substraatSpinner.setSelection(0);
        return this.substraatSpinner;
    }

    public Spinner getOorsprongSpinner() {
        return oorsprongSpinner;
    }

    public Spinner getSubstraatSpinner() {
        return substraatSpinner;
    }

    public Spinner getStadiumSpinner() {
        return stadiumSpinner;
    }

    public Spinner getOrganismeSpinner() {
        return organismeSpinner;
    }

    TextView getAbundantieLabel() {
        return abundantieLabel;
    }

    public EditText getAbundantieEditText() {
        return abundantieEditText;
    }

    /**
     * Package-private accessor that the anonymous listeners and subclasses use to reach the
     * fragment.
     */
    InvoerWaarnemingFragment getFragment() {
        return fragment;
    }

    /**
     * Geef organismespinnerAdapter terug.
     */
    public ArrayAdapter<String> getOrganismeSpinnerAdapter() {
        // A new adapter is built on every call, holding one description per organism in the
        // iteration order of the fragment's list. Position i in the spinner therefore matches the
        // i-th organism of that list. An empty list yields an adapter with no items.
        List<String> items = new ArrayList<String>();
        String item;

        // loop door lijst van organismen en vul de items voor de organisme spinner
        for (Organisme organisme : getFragment().getOrganismeLijst()) {
            item = organisme.getOmschrijving();
            items.add(item);
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getFragment().getMyActivity(), android.R.layout.simple_spinner_item, items);
        // Uses the platform's simple layouts, so the closed spinner and the drop-down rows need no
        // custom views.
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    /**
     * Geef substraatSpinnerAdapter terug.
     */
    public ArrayAdapter<String> getSubstraatSpinnerAdapter() {
        // Built the same way as the organisme adapter, from the fragment's substraat list;
        // position i matches the i-th substrate in iteration order.
        List<String> items = new ArrayList<String>();
        String item;

        // loop door lijst van substraten en vul de items voor de substraat spinner
        for (Substraat substraat : getFragment().getSubstraatLijst()) {
            item = substraat.getOmschrijving();
            items.add(item);
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getFragment().getMyActivity(), android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    /**
     * Subclasses supply the stadium and oorsprong adapters, the abundance input and the visibility
     * of each field. None of these abstract methods is called within this class.
     */
    public abstract ArrayAdapter<String> getStadiumSpinnerAdapter();

    public abstract void setAbundantieEditTextAndSpinner(View v);

    public abstract String getAbundantieString(String waarde);

    public abstract void setWaarnemingDetailgegevensVoorSoortgroep();

    public abstract void manageEditTextAfterSpinnerSelection();

    public abstract void wijzigAbundantie(int bedrag);

    public abstract void addOnClickListenerAbundantieWijziging();

    public abstract void addAbundantieEditTextTextChangedListener();

    public abstract void addAbundantieSpinnerOnItemSelectedListener();

    public abstract void setVisibilityStadiumVeld(View v);

    public abstract void setVisibilitySubstraatVeld(View v);

    public abstract void setVisibilityOorsprongVeld(View v);

    public abstract void setVisibilityOrganismeVeld(View v);

    /**
     * Geef de adapter voor oorsprongSpinner terug.
     * @return adapter
     */
    public abstract ArrayAdapter<String> getOorsprongSpinnerAdapter();

    public ArrayAdapter<String> getHabitatSpinnerAdapter() {
        // Habitat list choice: preference value 0 selects the fragment's short list, and any other
        // value selects the extended list. The new adapter replaces the cached one each time.
        if (getFragment().getWaarnemingPrefs().getHabitatlijstPref() == 0) {
            spinnerArrayAdapter = new ArrayAdapter<String>(getFragment().getMyActivity(), android.R.layout.simple_spinner_item, getFragment().getHabitatShortArrayList());
        }
        else {
            spinnerArrayAdapter = new ArrayAdapter<String>(getFragment().getMyActivity(), android.R.layout.simple_spinner_item, getFragment().getHabitatExtendedArrayList());
        }
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return spinnerArrayAdapter;
    }

    public ArrayAdapter<String> validateHabitatSpinnerAdapter() {
        // Rebuilds only when the cached adapter holds no items. For example, a cache with 0
        // entries leads to a fresh adapter from the current preference, while a cache with 5
        // entries is returned as the same instance. getHabitatSpinnerAdapter must have run first,
        // because the cache is null until then.
        if (spinnerArrayAdapter.isEmpty()) {
            return getHabitatSpinnerAdapter();
        }
        else {
            return spinnerArrayAdapter;
        }
    }

    public void setAbundantieEditTextOnFocusChangeListener() {
        // The value "1" acts as a placeholder for the abundance field, and the listener keeps the
        // field from being left empty.
        abundantieEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String str = abundantieEditText.getText().toString();
                if (hasFocus) {
                    // On gaining focus, a field holding exactly "1" is cleared so typing replaces
                    // it rather than appending to it. Any other text, for example "12", is left
                    // alone.
                    if (StringUtils.equals(str, "1")) {
                        abundantieEditText.setText("");
                    }
                } else {
                    // On losing focus, an empty field is set back to "1", so the field never stays
                    // blank. Combined with the branch above, tapping into the field and leaving it
                    // untouched ends with "1" again.
                    if (StringUtils.equals(str, "")) {
                        abundantieEditText.setText("1");
                    }
                }
            }
        });
    }

    public TextView getSubstraatLabel() {
        return substraatLabel;
    }
}
