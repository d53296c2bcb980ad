/*
 * A screen whose content is a single MapView. Subclasses draw in onMapReady, which getMapAsync
 * calls once the map is available. Each lifecycle call is forwarded to the MapView, as it
 * requires.
 */
package fenteza.transport.app.ui.activity.base;

import android.os.Bundle;

import com.att.android.tfa.R;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;

/**
 * A screen that is one map: it hands the map's lifecycle on to it and draws in onMapReady.
 */
public abstract class BaseMapActivity extends BaseActivity implements OnMapReadyCallback {

    private MapView mapView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        mapView = (MapView) findViewById(R.id.map);
        // MapView.onCreate must receive the saved state before getMapAsync is called.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);
    }

    @Override
    public boolean onNavigateUp() {
        finish();
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        // The map is paused before the activity and destroyed before it, the reverse of how they
        // were started.
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }
}
