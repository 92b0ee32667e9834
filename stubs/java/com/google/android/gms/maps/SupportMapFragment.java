// Stand-in for Google Play services maps: SupportMapFragment, the map fragment named in layouts
// (<fragment class=...>). It draws no map; its GoogleMap keeps what it is given and reports itself loaded.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {

    private GoogleMap map;

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    public final GoogleMap getMap() {
        // Never null here; the library's getMap gives null before the view exists.
        if (map == null) {
            map = new GoogleMap();
        }
        return map;
    }
}
