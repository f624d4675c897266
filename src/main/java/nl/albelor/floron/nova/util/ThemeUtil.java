/*
 * Applies a colour scheme to an activity and its navigation drawer, chosen by the appThemePref
 * string preference read from the default preferences with "V" as fallback. Each of the three
 * methods switches on that same value. The drawer method swaps the header background and the
 * circle image, and the other two call setTheme with a main or a preference style. "CEFGHMW" and
 * "S" share the Anemoon styles, "B" and "L" share the Blwg styles, "P" uses Nmv, and "V" and any
 * unknown value fall back to Floron.
 */
package nl.albelor.floron.nova.util;

import android.app.Activity;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.navigation.NavigationView;

import de.hdodenhof.circleimageview.CircleImageView;

import nl.albelor.floron.nova.R;
import nl.albelor.floron.nova.constants.AppConstants;
import nl.albelor.floron.nova.model.common.preferences.MainPrefs;

public class ThemeUtil {

  public static void setNavigationDrawerTheme(Activity act,
                                              NavigationView navigationView, MainPrefs mainpreferences) {
    // Only the first header view is themed, and it must contain both the circle image and the app
    // name views looked up below.
    View drawer_inner_page = navigationView.getHeaderView(0);
    CircleImageView kaartencircle = (CircleImageView) drawer_inner_page.findViewById(R.id.main_menu_circleimage);

    TextView m_app_name = (TextView) drawer_inner_page.findViewById(R.id.main_menu_appname);
    // The title is built as HTML so the edition word is italic: a Pro preference gives "NOVA Pro",
    // anything else gives "NOVA Lite".
    m_app_name.setText(Html.fromHtml( mainpreferences.isNovaPro() ? "NOVA <i>Pro</i>" : "NOVA <i>Lite</i>" ) );
    // Each case sets the header background and the circle image as a pair, so a new theme code
    // needs both drawables; an unset preference reads as "V".
    switch (PreferencesUtil.getStringPrefValue(AppConstants.DEFAULTPREFS,act,"appThemePref","V")) {
      case "CEFGHMW":
        drawer_inner_page.setBackground(ContextCompat.getDrawable(act, R.drawable.mainmenu_background_theme_anemoon));
        kaartencircle.setImageDrawable(ContextCompat.getDrawable(act, R.drawable.mainmenu_circlebutton_verspreiding_paarsebuisjesspons));
        break;
      case "S":
        drawer_inner_page.setBackground(ContextCompat.getDrawable(act, R.drawable.mainmenu_background_theme_anemoon_weekdieren));
        kaartencircle.setImageDrawable(ContextCompat.getDrawable(act, R.drawable.mainmenu_circlebutton_verspreiding_wijngaardslak));
        break;
      case "B":
        drawer_inner_page.setBackground(ContextCompat.getDrawable(act, R.drawable.mainmenu_background_theme_blwg_mossen));
        kaartencircle.setImageDrawable(ContextCompat.getDrawable(act, R.drawable.mainmenu_circlebutton_verspreiding_kussentjesmos));
        break;

      case "L":
        drawer_inner_page.setBackground(ContextCompat.getDrawable(act, R.drawable.mainmenu_background_theme_blwg_korstmossen));
        kaartencircle.setImageDrawable(ContextCompat.getDrawable(act, R.drawable.mainmenu_circlebutton_verspreiding_fraaiecitroenkost));
        break;
        case "V":
        drawer_inner_page.setBackground(ContextCompat.getDrawable(act, R.drawable.mainmenu_background_theme_floron));
        kaartencircle.setImageDrawable(ContextCompat.getDrawable(act, R.drawable.mainmenu_circlebutton_verspreiding_grasklokje));
        break;
      case "P":
        drawer_inner_page.setBackground(ContextCompat.getDrawable(act, R.drawable.mainmenu_background_theme_nmv));
        kaartencircle.setImageDrawable(ContextCompat.getDrawable(act, R.drawable.mainmenu_circlebutton_verspreiding_roodgerandehoutzwam));
        break;
      // Unrecognised codes show the same drawables as "V".
      default:
        drawer_inner_page.setBackground(ContextCompat.getDrawable(act, R.drawable.mainmenu_background_theme_floron));
        kaartencircle.setImageDrawable(ContextCompat.getDrawable(act, R.drawable.mainmenu_circlebutton_verspreiding_grasklokje));
        break;
    }
  }

  /**
   * Android applies setTheme only to views inflated afterwards, so this must run before the
   * activity sets its content view; for example, a stored "B" or "L" both give BlwgTheme.
   */
  public static void setAppTheme(Activity act) {
    switch (PreferencesUtil.getStringPrefValue(AppConstants.DEFAULTPREFS,act,"appThemePref","V")) {
      case "CEFGHMW":
        act.setTheme(R.style.AnemoonTheme);
        break;
      case "S":
        act.setTheme(R.style.AnemoonTheme);
        break;
      case "B":
        act.setTheme(R.style.BlwgTheme);
        break;
      case "L":
        act.setTheme(R.style.BlwgTheme);
        break;
      case "V":
        act.setTheme(R.style.FloronTheme);
        break;
      case "P":
        act.setTheme(R.style.NmvTheme);
        break;
      default:
        act.setTheme(R.style.FloronTheme);
        break;
    }
  }

  /**
   * Uses the same mapping as setAppTheme but picks the Pref variant of each style for preference
   * screens; a stored "X" falls through to FloronPrefTheme.
   */
  public static void setAppPrefTheme(Activity act) {
    switch (PreferencesUtil.getStringPrefValue(AppConstants.DEFAULTPREFS,act,"appThemePref","V")) {
      case "CEFGHMW":
        act.setTheme(R.style.AnemoonPrefTheme);
        break;
      case "S":
        act.setTheme(R.style.AnemoonPrefTheme);
        break;
      case "B":
        act.setTheme(R.style.BlwgPrefTheme);
        break;
      case "L":
        act.setTheme(R.style.BlwgPrefTheme);
        break;
      case "V":
        act.setTheme(R.style.FloronPrefTheme);
        break;
      case "P":
        act.setTheme(R.style.NmvPrefTheme);
        break;
      default:
        act.setTheme(R.style.FloronPrefTheme);
        break;
    }
  }
}
