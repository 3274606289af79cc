package com.galnelin.wrist.activity.run;

import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.LocationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * The GpsStatus calls as a device gives them to an app targeting SDK 23; Robolectric's own shadow
 * refuses them on every SDK after 30. Tests set the satellites in view and tell the listeners.
 */
@Implements(LocationManager.class)
public class LegacyGpsShadow extends ShadowLocationManager {

    private static final List<GpsStatus.Listener> listeners = new ArrayList<>();
    private static int satellites;

    @Implementation
    protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
        listeners.add(listener);
        return true;
    }

    @Implementation
    protected void removeGpsStatusListener(GpsStatus.Listener listener) {
        listeners.remove(listener);
    }

    @Implementation
    protected GpsStatus getGpsStatus(GpsStatus status) {
        GnssStatus.Builder builder = new GnssStatus.Builder();
        for (int i = 1; i <= satellites; i++) {
            builder.addSatellite(GnssStatus.CONSTELLATION_GPS, i, 30f, 45f, 90f, true, true, true, false, 0f, false, 0f);
        }
        try {
            Method create = GpsStatus.class.getDeclaredMethod("create", GnssStatus.class, int.class);
            create.setAccessible(true);
            return (GpsStatus) create.invoke(null, builder.build(), 1000);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The satellites in view change: each listener hears GPS_EVENT_SATELLITE_STATUS. */
    public static void seeSatellites(int count) {
        satellites = count;
        for (GpsStatus.Listener l : new ArrayList<>(listeners)) {
            l.onGpsStatusChanged(GpsStatus.GPS_EVENT_SATELLITE_STATUS);
        }
    }
}
