// Stand-in for the old Google Maps API (not served by any registry; the map renderer is not rebuilt):
// a framework fragment whose map keeps what it is given. Its view holds the map surface (id 1) and the
// zoom controls (id 2) that the activity moves.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class MapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RelativeLayout mapLayout = new RelativeLayout(inflater.getContext());
        View surface = new View(inflater.getContext());
        surface.setId(1);
        mapLayout.addView(surface, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        View zoomControls = new View(inflater.getContext());
        zoomControls.setId(2);
        RelativeLayout.LayoutParams zoomParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        zoomParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mapLayout.addView(zoomControls, zoomParams);
        return mapLayout;
    }

    public GoogleMap getMap() {
        return map;
    }
}
