/*
 * Gets the photo Uri for a form from StorageWrapper and has it check the matching directory before
 * returning that Uri.
 */
package nl.albelor.floron.nova.util;

import android.app.Activity;
import android.net.Uri;

import nl.albelor.floron.nova.model.domain.Formulier;

public class PhotoUtil {
	
	public static Uri checkFormulierPhotoImageUri(Activity activity, Formulier formulier) {

		Uri formulierPhotoImageUri = StorageWrapper.getUriFormulierPhotoMap(activity, formulier);
		StorageWrapper.checkExistenceFormulierPhotoDir(activity, formulier, formulierPhotoImageUri);
		
		return formulierPhotoImageUri;
	}	

}
