/*
 * Reuses moss detail-field handling unchanged: the constructor only passes fragment and view to
 * MossenDetailveldenHandler.
 */
package nl.albelor.floron.nova.ui.fragments.waarneming.handlers;

import android.view.View;

import nl.albelor.floron.nova.ui.fragments.waarneming.InvoerWaarnemingFragment;

class KorstmossenDetailveldenHandler extends MossenDetailveldenHandler{

    public KorstmossenDetailveldenHandler(final InvoerWaarnemingFragment fragment, final View view){

        super(fragment,view);

    }

}
