/*
 * Stand-in for Google Maps' SupportMapFragment (com.google.android.gms.maps), written for this
 * project. It is not the library's code and has only the member the app calls (getMapAsync).
 * No map renderer is available, so its view is a light panel that lists the map's markers as
 * plain rows (one TextView per marker, showing its title):
 * - tapping a marker row shows that marker's info window under the row (InfoWindowAdapter's
 *   getInfoWindow, else getInfoContents, else a TextView with title and snippet);
 * - tapping the info window calls OnInfoWindowClickListener.onInfoWindowClick(marker);
 * - tapping the blank map area hides the info window.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap(this);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> pendingCallbacks = new ArrayList<OnMapReadyCallback>();
    private LinearLayout markerList;
    private View infoWindowView;

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        FrameLayout root = new FrameLayout(context);
        root.setBackgroundColor(Color.rgb(0xEE, 0xF1, 0xE6));
        root.setClickable(true);
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                map.infoWindowMarker = null;
                infoWindowView = null;
                render();
            }
        });
        markerList = new LinearLayout(context);
        markerList.setOrientation(LinearLayout.VERTICAL);
        root.addView(markerList, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        render();
        // The map counts as loaded once the view has been attached and laid out.
        root.post(new Runnable() {
            @Override
            public void run() {
                map.onRendered();
            }
        });
        for (OnMapReadyCallback callback : pendingCallbacks) {
            deliver(callback);
        }
        pendingCallbacks.clear();
        return root;
    }

    @Override
    public void onDestroyView() {
        markerList = null;
        infoWindowView = null;
        map.infoWindowMarker = null;
        super.onDestroyView();
    }

    /** Calls back on the main thread with this fragment's map, once the view exists. */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (markerList != null) {
            deliver(callback);
        } else {
            pendingCallbacks.add(callback);
        }
    }

    private void deliver(final OnMapReadyCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (markerList != null) {
                    callback.onMapReady(map);
                } else {
                    pendingCallbacks.add(callback);
                }
            }
        });
    }

    /** Rebuilds the marker rows, and the info window of the tapped marker under its row. */
    void render() {
        if (markerList == null) {
            return;
        }
        Context context = markerList.getContext();
        markerList.removeAllViews();
        for (final Marker marker : new ArrayList<Marker>(map.markers)) {
            TextView row = new TextView(context);
            row.setText(marker.getTitle() != null ? marker.getTitle() : "");
            row.setTextColor(Color.rgb(0x21, 0x21, 0x21));
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            int pad = dp(context, 12);
            row.setPadding(pad, pad, pad, pad);
            row.setClickable(true);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The window's view is made once, when the marker is tapped, like a snapshot.
                    infoWindowView = infoWindow(v.getContext(), marker);
                    map.infoWindowMarker = marker;
                    render();
                }
            });
            markerList.addView(row, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            if (marker == map.infoWindowMarker && infoWindowView != null) {
                markerList.addView(infoWindowView, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
    }

    private View infoWindow(Context context, final Marker marker) {
        View content = null;
        if (map.infoWindowAdapter != null) {
            content = map.infoWindowAdapter.getInfoWindow(marker);
            if (content == null) {
                content = map.infoWindowAdapter.getInfoContents(marker);
            }
        }
        if (content == null) {
            TextView text = new TextView(context);
            String title = marker.getTitle() != null ? marker.getTitle() : "";
            text.setText(marker.getSnippet() != null ? title + "\n" + marker.getSnippet() : title);
            text.setTextColor(Color.rgb(0x21, 0x21, 0x21));
            content = text;
        }
        if (content.getParent() instanceof ViewGroup) {
            ((ViewGroup) content.getParent()).removeView(content);
        }
        // Like a real info window, the whole window is one tap target: its children get no touches.
        FrameLayout window = new FrameLayout(context) {
            @Override
            public boolean onInterceptTouchEvent(MotionEvent event) {
                return true;
            }
        };
        window.setBackgroundColor(Color.WHITE);
        int pad = dp(context, 8);
        window.setPadding(pad, pad, pad, pad);
        window.addView(content, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        window.setClickable(true);
        window.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (map.infoWindowClickListener != null) {
                    map.infoWindowClickListener.onInfoWindowClick(marker);
                }
            }
        });
        return window;
    }

    private static int dp(Context context, int value) {
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }
}
