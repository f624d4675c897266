/*
 * Builds the list of habitat descriptions for a form's species group from the NDFF codes that
 * StamDAO returns, sorted case-insensitively.
 */
package nl.albelor.floron.nova.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;

import nl.albelor.floron.nova.dao.StamDAO;
import nl.albelor.floron.nova.model.common.NdffCode;
import nl.albelor.floron.nova.model.domain.Formulier;

final class NDFFUtil {

    public static ArrayList<String> getNdffExtendedHabitatlijst(Activity activity, Formulier formulier) {

        ArrayList<NdffCode> lijstNdff = StamDAO.getNdffCodes(activity, formulier.getSoortgroep(), "habitat");

        ArrayList<String> tmplist = new ArrayList<>();

        for (NdffCode ndffcode : lijstNdff) {
            tmplist.add(ndffcode.getBeschrijving());
        }

        Collections.sort(tmplist, String.CASE_INSENSITIVE_ORDER);

        // laatste item vooraan plaatsen
        if (!tmplist.isEmpty()) {
            // After sorting, the last description is moved to the front: ["b","A","c"] sorts to
            // ["A","b","c"] and becomes ["c","A","b"].
            tmplist.add(0, tmplist.get(tmplist.size() - 1));
            tmplist.remove(tmplist.size() - 1);
        }

        return tmplist;
    }

}
