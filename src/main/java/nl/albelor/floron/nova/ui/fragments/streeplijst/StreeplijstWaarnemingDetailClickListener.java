/*
 * Callback interface for two click events, each handing the implementer the Formulier and the
 * Waarneming involved.
 */
package nl.albelor.floron.nova.ui.fragments.streeplijst;

import nl.albelor.floron.nova.model.domain.Formulier;
import nl.albelor.floron.nova.model.domain.Waarneming;

interface StreeplijstWaarnemingDetailClickListener {
    public void onWaarnemingClicked(Formulier formulier, Waarneming waarneming);

    public void onPictureViewerClicked(Formulier formulier, Waarneming waarneming);
}
