package nl.albelor.floron.nova.services;

import android.app.Activity;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import nl.albelor.floron.nova.dao.GPSTrackDAO;
import nl.albelor.floron.nova.model.domain.Bezoekdag;
import nl.albelor.floron.nova.model.domain.Formulier;
import nl.albelor.floron.nova.model.domain.GPSTrack;
import nl.albelor.floron.nova.model.domain.GPSTracklog;
import nl.albelor.floron.nova.util.DatumEnTijdUtils;

/**
 * Levert de GPS-tracks van een formulier per bezoekdag aan de kaarten: per track de lijst met
 * GPS-punten (oudste punt eerst), de nieuwste of lopende track vooraan.
 */
public class MapService {

    /**
     * Alle tracks van het formulier, nieuwste eerst.
     */
    public List<GPSTrack> getTracksFormulier(Activity activity, Formulier formulier) {
        return GPSTrackDAO.getGPSTracksFormulier(activity, formulier);
    }

    /**
     * De tracks van de bezoekdag van vandaag; zonder bezoekdag die van de laatste bezoekdag met tracks.
     */
    public List<List<GPSTracklog>> getTracksVanVandaag(Activity activity, Bezoekdag vandaag, List<GPSTrack> alleTracks) {
        long bezoekdagid = (vandaag != null) ? vandaag.getId() : alleTracks.get(0).getBezoekdagid();
        return getTracksVanBezoekdag(activity, alleTracks, bezoekdagid);
    }

    /**
     * De tracks van de bezoekdag voor de getoonde; na de oudste bezoekdag weer die van de laatste.
     */
    public List<List<GPSTracklog>> getTracksVanEerdereBezoekdag(Activity activity, List<GPSTrack> alleTracks, List<List<GPSTracklog>> getoondeTracks) {
        // bezoekdagen met tracks, nieuwste eerst
        Set<Long> bezoekdagen = new LinkedHashSet<>();
        for (GPSTrack track : alleTracks) {
            bezoekdagen.add(track.getBezoekdagid());
        }
        List<Long> bezoekdagLijst = new ArrayList<>(bezoekdagen);

        int volgende = 0;
        if (!getoondeTracks.isEmpty()) {
            volgende = (bezoekdagLijst.indexOf(getoondeTracks.get(0).get(0).getBezoekdagid()) + 1) % bezoekdagLijst.size();
        }
        return getTracksVanBezoekdag(activity, alleTracks, bezoekdagLijst.get(volgende));
    }

    private List<List<GPSTracklog>> getTracksVanBezoekdag(Activity activity, List<GPSTrack> alleTracks, long bezoekdagid) {
        List<List<GPSTracklog>> tracklogs = new ArrayList<>();
        for (GPSTrack track : alleTracks) {
            if (track.getBezoekdagid() == bezoekdagid) {
                List<GPSTracklog> punten = GPSTrackDAO.getActieveTracklog(activity, track);
                // een track zonder GPS-punten valt niet te tekenen
                if (!punten.isEmpty()) {
                    tracklogs.add(punten);
                }
            }
        }
        return tracklogs;
    }

    /**
     * Tekst voor de trackinfo-knop, bijvoorbeeld "Tracks van gisteren: 2 van 5".
     */
    public String buildTextButtonTrackInfo(List<GPSTrack> alleTracks, List<List<GPSTracklog>> getoondeTracks) {
        if (getoondeTracks.isEmpty()) {
            return "Aantal vastgelegde tracklogs: " + alleTracks.size();
        }
        return "Tracks van " + DatumEnTijdUtils.getDiffDayAsNiceDateNotation(getoondeTracks.get(0).get(0).getDatum()) + ": " + getoondeTracks.size() + " van " + alleTracks.size();
    }
}
