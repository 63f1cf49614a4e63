// Stand-in for Google Maps (see model/LatLng): a fragment showing its GoogleMap's placeholder view.
// getMapAsync calls back on the main looper once the fragment's view exists.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    private GoogleMap map;
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (map == null) map = new GoogleMap(requireContext());
        if (map.view.getParent() != null) ((ViewGroup) map.view.getParent()).removeView(map.view);
        return map.view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        deliver();
    }

    /**
     * This stub accepts calls from any thread, unlike Google Maps, which requires getMapAsync to
     * be called on the main thread.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        waiting.add(callback);
        deliver();
    }

    private void deliver() {
        if (getView() == null) return;
        for (final OnMapReadyCallback callback : waiting) {
            new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
        }
        waiting.clear();
    }
}
