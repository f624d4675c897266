/*
 * Hosts one form fragment chosen by the ACTION_NAME intent extra: "Nieuw" shows
 * FormulierNieuwFragment, "Wijzigen" shows FormulierWijzigenFragment and "Details" shows
 * FormulierOverzichtFragment, and the same value goes into the toolbar title. Before the layout is
 * inflated, onCreate installs crash handling, applies the theme and orientation lock, and asks for
 * location permission on API 23 and up.
 */
package nl.albelor.floron.nova.activities.main;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.util.Objects;

import nl.albelor.floron.nova.R;
import nl.albelor.floron.nova.model.common.preferences.MainPrefs;
import nl.albelor.floron.nova.ui.fragments.formulier.FormulierNieuwFragment;
import nl.albelor.floron.nova.ui.fragments.formulier.FormulierOverzichtFragment;
import nl.albelor.floron.nova.ui.fragments.formulier.FormulierWijzigenFragment;
import nl.albelor.floron.nova.util.AndroidPermissionUtil;
import nl.albelor.floron.nova.util.CrashlyticsUtil;
import nl.albelor.floron.nova.util.OrientationUtils;
import nl.albelor.floron.nova.util.ThemeUtil;
import nl.albelor.floron.nova.util.UnCaughtExceptionHandler;

public class FormulierActivity extends AppCompatActivity {
    public static final String ACTION_NAME = "action_name";

    /**
     * Because nothing is written to outState, no fragment state is saved here, and each creation
     * adds its fragment through onCreate instead.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        //Don't call super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        // For "Nieuw" the transaction was put on the back stack, so super only pops that fragment;
        // finish then closes the activity anyway, so one back press always leaves the form.
        super.onBackPressed();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Thread.setDefaultUncaughtExceptionHandler(new UnCaughtExceptionHandler( this, MainActivity.class));
        Fabric.with(this, new Crashlytics());
        CrashlyticsUtil.logUser(this);

        ThemeUtil.setAppTheme(this);
        //check permissions
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Runtime permission requests exist only from API 23 (M), hence the version check;
            // ACCESS_FINE_LOCATION_REQUEST is the request code passed along with LOCATION_PERMS.
            if (!AndroidPermissionUtil.canAccessLocation(this)) {
                requestPermissions(AndroidPermissionUtil.LOCATION_PERMS, AndroidPermissionUtil.ACCESS_FINE_LOCATION_REQUEST);
            }
        }
        int schermorientatieModusPref = MainPrefs.retrieveSchermorientatieModusPref(this);
        OrientationUtils.selectLockOrientation(this, schermorientatieModusPref);
        setContentView(R.layout.activity_formulier);

        Intent myIntent = getIntent();
        // Precondition: the starting intent must carry this extra. If it is null, the title reads
        // "null formulier" and the equals call below throws, and an unknown value leaves the
        // placeholder empty.
        String actionName = myIntent.getStringExtra(ACTION_NAME);

        Toolbar myChildToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myChildToolbar);

        Objects.requireNonNull(getSupportActionBar()).setTitle(actionName + " formulier");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (actionName.equals("Nieuw")) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

            Fragment fragment = new FormulierNieuwFragment();
            ft.replace(R.id.fragment_formulier_placeholder, fragment);

            // commitAllowingStateLoss lets the commit go through even if the activity state was
            // already saved.
            ft.addToBackStack(null).commitAllowingStateLoss();
        } else if (actionName.equals("Wijzigen")) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            Fragment fragment = new FormulierWijzigenFragment();
            ft.replace(R.id.fragment_formulier_placeholder, fragment);
            ft.commitAllowingStateLoss();
        } else if (actionName.equals("Details")) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

            Fragment fragment = new FormulierOverzichtFragment();
            ft.replace(R.id.fragment_formulier_placeholder, fragment);

            ft.commitAllowingStateLoss();
        }
    }
}
