/*
 * Checks a user's login against the server during first launch and, on success, writes the account
 * details returned for that login into the default preference store. The caller passes the form
 * view and both password fields to validerenEnOpslaanCredentials, which shows a colored toast for
 * empty input or a recognised error code and otherwise fetches the account details and stores
 * them. setDummyDemoPrefs writes the same five preference keys with fixed values instead.
 * showAllFailureScreen marks the form fields red after a failed attempt. The held activity
 * supplies the context for every preference, network and toast call.
 */
package nl.albelor.floron.nova.ui.helper;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.util.Map;

import nl.albelor.floron.nova.R;
import nl.albelor.floron.nova.constants.AppConstants;
import nl.albelor.floron.nova.dao.FormulierDAO;
import nl.albelor.floron.nova.model.common.FormulierStatusEnum;
import nl.albelor.floron.nova.model.common.preferences.SoortgroepPrefs;
import nl.albelor.floron.nova.model.domain.Formulier;
import nl.albelor.floron.nova.util.NetworkUtil;
import nl.albelor.floron.nova.util.PreferencesUtil;

import org.apache.commons.lang3.StringUtils;

public class FirstLaunchHelper {

    private Activity activity;

    private SoortgroepPrefs soortgroepPrefs;

    /**
     * Keeps the activity for all later preference, network and toast calls, and builds the
     * soortgroep preferences from the same activity.
     */
    public FirstLaunchHelper(Activity activity) {
        setActivity(activity);

        // soortgroepen
        soortgroepPrefs = new SoortgroepPrefs(activity);

        // firstpass-preference
        PreferencesUtil.getBooleanPrefValue(AppConstants.DEFAULTPREFS, activity, "appFirstpassPrefs", true);
    }

    /**
     * controle of het floronnummer niet leeg is.
     */
    private boolean valideerFloronnummer(String floronnummer) {
        // StringUtils.isEmpty counts both null and "" as empty but not whitespace, so " " passes
        // this check.
        return !StringUtils.isEmpty(floronnummer);
    }

    /**
     * Returns true only when both inputs are filled, the server code is neither 400 nor 504, the
     * account details are not null and they hold a valid email; any other path returns false.
     */
    public boolean validerenEnOpslaanCredentials(View v, EditText wachtwoordZichtbaar, EditText wachtwoordOnzichtbaar) {
        boolean valide = false;

        // The view must contain the R.id.loginnaam field, while the password fields are passed in
        // separately.
        String loginnaam = ((EditText) v.findViewById(R.id.loginnaam)).getText().toString();
        String wachtwoord = "";
        // Reads whichever password field is shown; a visibility of INVISIBLE or GONE both fall
        // back to the hidden-text field.
        if (wachtwoordZichtbaar.getVisibility() == View.VISIBLE) {
            wachtwoord = wachtwoordZichtbaar.getText().toString();
        } else {
            wachtwoord = wachtwoordOnzichtbaar.getText().toString();
        }

        // eerst altijd controle op niet-leeg
        if (StringUtils.isEmpty(loginnaam) || StringUtils.isEmpty(wachtwoord)) {
            // With either value empty, no network call is made and valide stays false.
            Toaster.showColoredToast(
                    activity,
                    null,
                    null,
                    activity.getResources().getString(R.string.msg_logingegevens_onvolledig),
                    Toast.LENGTH_LONG, R.drawable.background_error);
        } else {
            // loginnaam en wachtwoord gevuld, controls kunnen doorgaan
            int responsecode = NetworkUtil.checkLoginCredentials(activity, loginnaam, wachtwoord);

            // test op server-respons
            if (responsecode == 400) {
                // Code 400 gets its own message, and nothing is stored.
                Toaster.showColoredToast(
                        activity,
                        null,
                        null,
                        activity.getResources().getString(R.string.msg_logingegevens_onjuist),
                        Toast.LENGTH_LONG, R.drawable.background_error);
            } else {
                // Code 504 gets a separate message; every other code, whatever its value, goes on
                // to fetch the account details.
                if (responsecode == 504) {
                    Toaster.showColoredToast(
                            activity,
                            null,
                            null,
                            activity.getResources().getString(R.string.msg_logingegevens_verspreidingsatlas_nietbereikbaar),
                            Toast.LENGTH_LONG, R.drawable.background_error);
                } else {
                    // overige serverresponscodes: ga door

                    // haal contributorgegevens
                    Map<String, String> contributordetails = NetworkUtil
                            .getLoginCredentialDetails(activity, loginnaam,
                                    wachtwoord);

                    // A null details map ends with false and no toast.
                    if (contributordetails != null) {

                        // emailadres in in preference-store, direct uit map
                        // uitlezen
                        String emailadres = contributordetails.get("email");
                        // The email is checked before any preference is written, so a missing or
                        // invalid email leaves all earlier stored values untouched.
                        if (StringUtils.isEmpty(emailadres) || !NetworkUtil.isEmailValid(emailadres)) {
                            // emailadres leeg of ongeldig, stop
                            return false;
                        }
                        // Only an email that passed both checks reaches the store.
                        PreferencesUtil.setStringPrefValue(AppConstants.DEFAULTPREFS, activity, "emailadresPref", emailadres);

                        // screenname in in preference-store, direct uit map
                        // uitlezen
                        String waarnemernaam = contributordetails.get("screenname");
                        // An empty screenname is replaced by the fixed name "waarnemer", so this
                        // key is always written on success.
                        if (!StringUtils.isEmpty(waarnemernaam)) {
                            // ha, naam ingevuld, dus dan ook opsla
                            PreferencesUtil.setStringPrefValue(AppConstants.DEFAULTPREFS, activity, "waarnemerNaamPref", waarnemernaam);
                        } else {
                            // geen screen name
                            // dummy "waarnemer" instellen
                            PreferencesUtil.setStringPrefValue(AppConstants.DEFAULTPREFS, activity, "waarnemerNaamPref", "waarnemer");
                        }

                        // floron-usr-id in in preference-store, direct uit map
                        // uitlezen
                        String floronwaarnemernummer = contributordetails.get("usrid");

                        // An empty usrid is stored as "0", which keeps the stored number parseable
                        // by Integer.parseInt in initeersteDaglijst.
                        if (!StringUtils.isEmpty(floronwaarnemernummer)) {
                            // ha, nummer ingevuld, dus dan ook opsla
                            PreferencesUtil.setStringPrefValue(AppConstants.DEFAULTPREFS, activity,
                                    "floronWaarnemerNummerPref", floronwaarnemernummer);
                        } else {
                            // geen usrid
                            // dummy "0" instellen
                            PreferencesUtil.setStringPrefValue(AppConstants.DEFAULTPREFS, activity,
                                    "floronWaarnemerNummerPref", "0");
                        }

                        // controlegegevens valide, opslaan van gegevens

                        // sla verspreidingsatlasgebruikersnaam en
                        // -wachtwoord op
                        PreferencesUtil.setStringPrefValue(AppConstants.DEFAULTPREFS, activity, "loginnaamVerspreidingsatlasPref", loginnaam);
                        // Login name and password are stored last, only after the email has been
                        // accepted.
                        PreferencesUtil.setStringPrefValue(AppConstants.DEFAULTPREFS, activity, "wachtwoordVerspreidingsatlasPref", wachtwoord);

                        valide = true;
                    }
                }
            }
        }
        // Stays false on every path except the fully successful one.
        return valide;
    }

    /**
     * Writes the same five keys a successful login writes, using fixed values. Code that reads
     * these keys then behaves as for a logged-in user without any server call.
     */
    public void setDummyDemoPrefs() {
        PreferencesUtil.setStringPrefValue(AppConstants.DEFAULTPREFS,
                activity, "emailadresPref", "waarnemer@demo.example");

        PreferencesUtil.setStringPrefValue(AppConstants.DEFAULTPREFS,
                activity, "waarnemerNaamPref", "waarnemer");

        PreferencesUtil.setStringPrefValue(AppConstants.DEFAULTPREFS,
                activity, "floronWaarnemerNummerPref", "0");

        PreferencesUtil.setStringPrefValue(AppConstants.DEFAULTPREFS,
                activity, "loginnaamVerspreidingsatlasPref", "waarnemer");

        PreferencesUtil.setStringPrefValue(AppConstants.DEFAULTPREFS,
                activity, "wachtwoordVerspreidingsatlasPref", "DEMO_PASSWORD_PLACEHOLDER");
    }

    /**
     * Loads today's day-list form with status GEEN, copies the stored observer name and number
     * into it and saves it through FormulierDAO.
     */
    private void initeersteDaglijst() {
        /*
         * Creer eerste daglijst, voor het waarnemingenscherm
         */

        Formulier _dagFormulier = FormulierDAO
                .getDaglijstFormulierVanVandaag(activity,
                        FormulierStatusEnum.GEEN.getStatusId());

        String _formulierwaarnemersnaam = PreferencesUtil
                .getStringPrefValue(AppConstants.DEFAULTPREFS, activity,
                        "waarnemerNaamPref", "onbekend");

        String _formulierwaarnemersnummer = PreferencesUtil.getStringPrefValue(
                AppConstants.DEFAULTPREFS, activity,
                "floronWaarnemerNummerPref", "0");

        // Integer.parseInt throws NumberFormatException if the stored number is not numeric. The
        // "0" default and the "0" fallback written above both avoid that.
        _dagFormulier.setWaarnemernummer(Integer
                .parseInt(_formulierwaarnemersnummer));
        _dagFormulier.setWaarnemernaam(_formulierwaarnemersnaam);
        FormulierDAO.updateFormulier(activity, _dagFormulier);

        FormulierDAO.getDaglijstFormulierVanVandaag(activity,
                FormulierStatusEnum.GEEN.getStatusId());
    }

    /**
     * Only sets the text color of the three fields to red; nothing here resets it, so restoring
     * the normal color must happen elsewhere.
     */
    public void showAllFailureScreen(View v) {
        ((EditText) v.findViewById(R.id.loginnaam))
                .setTextColor(Color.RED);
        ((EditText) v.findViewById(R.id.wachtwoordZichtbaar))
                .setTextColor(Color.RED);
        ((EditText) v.findViewById(R.id.wachtwoordOnzichtbaar))
                .setTextColor(Color.RED);
    }

    public Activity getActivity() {
        return activity;
    }

    private void setActivity(Activity activity) {
        this.activity = activity;
    }

}
