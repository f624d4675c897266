package nl.albelor.floron.nova.activities.maps.interfaces;

import java.util.List;

import nl.albelor.floron.nova.model.domain.Formulier;
import nl.albelor.floron.nova.model.domain.GPSTrack;
import nl.albelor.floron.nova.model.domain.GPSTracklog;

/**
 * Interface voor tracklogs.
 * Implemeteren/overerven op alle formulieren waar je (GPS)track-logs op wilt tekenen.
 */

public interface TracklogInterface {

    /**
     * Initialiseer de tracklog-lagen.
     *
     */
    void initializeTracklogs();


    /**
     * Haal de tracks van een formulier op.
     *
     * @param formulier het formulier
     * @return lijst van tracks
     */
    List<GPSTrack> getTracksFormulier(Formulier formulier);

    /**
     * Haal de GPS-tracks van een eerdere bezoekdag op.
     *
     * @param alleTracks alle tracks die opgehaald zijn
     * @return de tracks van een eerdere bezoekdag
     */
    List<List<GPSTracklog>> getTracksVanEerdereBezoekdag(List<GPSTrack> alleTracks);

    /**
     * Haal de GPS-tracks van vandaag op.
     *
     * @param alleTracks alle tracks die opgehaald zijn
     * @return de tracks van vandaag
     */
    List<List<GPSTracklog>> getTracksVanVandaag(List<GPSTrack> alleTracks);

    /**
     * Teken de tracklogs.
     *
     * @param tracks de tracklogs die getekend moeten worden bestaan uit een lijst van lijsten met tracks.
     */
    void tekenTracklogs(List<List<GPSTracklog>> tracks);

}
