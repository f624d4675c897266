/*
 * Reads and writes the output image path in the "MediaPrefs" store through static methods. The
 * instance field is used only by equals and stays null after the no-argument constructor.
 */
package nl.albelor.floron.nova.model.common.preferences;

import android.app.Activity;

import nl.albelor.floron.nova.util.PreferencesUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * Media preferences.
 * 
 * 
 */
public class MediaPrefs {

  private String outputImagePath;

  public MediaPrefs() {

  }

  @Override
  public boolean equals(Object otherObject) {
    if (!(otherObject instanceof MediaPrefs)) {
      return false;
    }

    MediaPrefs mediaPrefs = (MediaPrefs) otherObject;
    // StringUtils.equals is null-safe, so two fresh instances with null paths compare equal.
    return StringUtils.equals(this.outputImagePath, mediaPrefs.outputImagePath);
  }

  public static String retrieveOutputImagePath(Activity activity) {
    // Returns an empty string when no path has been stored.
    return PreferencesUtil.getStringPrefValue("MediaPrefs", activity, "outputImagePath", "");
  }

  public static void persistOutputImagePath(Activity activity, String outputImagePath) {
    PreferencesUtil.setStringPrefValue("MediaPrefs", activity, "outputImagePath", outputImagePath);
  }

}
