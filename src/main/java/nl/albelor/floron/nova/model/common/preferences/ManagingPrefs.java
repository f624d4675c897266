/*
 * Tracks management state, mainly the id of the last edited observation, kept in the
 * "ManagingPrefs" store. The constructor loads that id once, and persistWaarnemingidLaatstBewerkt
 * updates the field and the store together. Equality of two instances depends only on that id.
 */
package nl.albelor.floron.nova.model.common.preferences;

import android.app.Activity;

import nl.albelor.floron.nova.constants.AppConstants;
import nl.albelor.floron.nova.model.common.NovaEditionEnum;
import nl.albelor.floron.nova.util.PreferencesUtil;

/**
 * Preferences voor beheer, zoals de laatst bewerkte waarneming.
 * 
 */
public class ManagingPrefs {
  private Activity activity;

  private int novaEditionPref;
  private int waarnemingidLaatstBewerkt;

  /**
   * Houdt beheervoorkeuren bij.
   */
  public ManagingPrefs(Activity activity) {
    this.activity = activity;
    // Requires activity to be set on the line above, since the read goes through getActivity.
    this.waarnemingidLaatstBewerkt = retrieveWaarnemingidLaatstBewerkt();
  }

  private Activity getActivity() {
    return activity;
  }

  /**
   * Replaces the activity used by later persist calls; the cached id is not reloaded.
   */
  public void setActivity(Activity activity) {
    this.activity = activity;
  }

  /**
   * Parses the stored string index, "0" when unset, into the edition enum.
   */
  private NovaEditionEnum retrieveNovaEditionPref() {
    return NovaEditionEnum.findNovaEditionEnumByIndex(Integer.valueOf(PreferencesUtil.getStringPrefValue(AppConstants.DEFAULTPREFS, this.getActivity(), "novaEditionPref", "0")));
  }

  private static NovaEditionEnum retrieveNovaEditionPref(Activity activity) {
    return NovaEditionEnum.findNovaEditionEnumByIndex(Integer.valueOf(PreferencesUtil.getStringPrefValue(AppConstants.DEFAULTPREFS, activity, "novaEditionPref", "0")));
  }

  @Override
  public boolean equals(Object otherObject) {
    if (!(otherObject instanceof ManagingPrefs)) {
      return false;
    }
    ManagingPrefs managingPrefs = (ManagingPrefs) otherObject;
    // Only the last edited id is compared; the activity plays no part.
    return this.waarnemingidLaatstBewerkt == managingPrefs.waarnemingidLaatstBewerkt;
  }

  public int getWaarnemingidLaatstBewerkt() {
    return waarnemingidLaatstBewerkt;
  }

  private int retrieveWaarnemingidLaatstBewerkt() {
    // Returns -1 when nothing has been stored yet.
    return PreferencesUtil.getIntPrefValue("ManagingPrefs", this.getActivity(), "waarnemingidLaatstBewerkt", -1);
  }

  public void persistWaarnemingidLaatstBewerkt(int waarnemingidLaatstBewerkt) {
    // Field and store are updated together, so the getter matches what a new instance would load.
    this.waarnemingidLaatstBewerkt = waarnemingidLaatstBewerkt;
    PreferencesUtil.setIntPrefValue("ManagingPrefs", this.getActivity(), "waarnemingidLaatstBewerkt", waarnemingidLaatstBewerkt);
  }
}
