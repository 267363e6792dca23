/*
 * Stand-in for the Baidu location SDK's LocationClient (a location service: device and server).
 * start() takes the device's last known fix from Android's LocationManager (any enabled provider),
 * names its city with android.location.Geocoder and hands a BDLocation to each registered listener
 * on the main thread; with no fix or no address the city is null. stop() drops a delivery still pending.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Context context;
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocationClientOption option = new LocationClientOption();

    public LocationClient(Context context) {
        this.context = context;
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        this.listeners.add(listener);
    }

    /**
     * Delivers one result per call whatever scanSpan says, unlike Baidu's client, which keeps
     * locating at that interval when it is 1000 ms or more.
     */
    public void start() {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                BDLocation location = new BDLocation(findCity());
                for (BDLocationListener listener : listeners) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }

    public void stop() {
        this.handler.removeCallbacksAndMessages(null);
    }

    private String findCity() {
        try {
            LocationManager manager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
            Location fix = null;
            for (String provider : manager.getProviders(true)) {
                Location last = manager.getLastKnownLocation(provider);
                if (last != null && (fix == null || last.getTime() > fix.getTime())) {
                    fix = last;
                }
            }
            if (fix == null || !this.option.isNeedAddress) {
                return null;
            }
            List<Address> addresses = new Geocoder(this.context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
            return addresses == null || addresses.isEmpty() ? null : addresses.get(0).getLocality();
        } catch (SecurityException | IOException e) {
            // No location permission, or no geocoder answer: no city.
            return null;
        }
    }
}
