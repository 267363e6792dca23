/*
 * Fakes the device the activity tests need. prepare writes the ANDROID_ID into secure settings and
 * stores the city in a static field; when a city is given, it also gives LocationManager a last
 * known GPS fix. CityGeocoder, installed on Geocoder through each test class's @Config, answers
 * any reverse lookup with that stored city.
 */
package com.tordera.tacheng;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** A device for the tests: its ANDROID_ID, a location fix, and a geocoder that names the fix's city. */
public class TestDevice {
    /**
     * Shared by prepare and the shadow, because Robolectric makes shadow instances itself; null
     * after a prepare with no city.
     */
    static String city;

    @Implements(Geocoder.class)
    public static class CityGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Ignores the coordinates and maxResults and always returns one address, whose
            // locality is the stored city.
            Address address = new Address(Locale.CHINA);
            address.setLocality(city);
            return Collections.singletonList(address);
        }
    }

    /** Sets the ANDROID_ID and, unless cityName is null, a fix in that city. */
    static void prepare(String androidId, String cityName) {
        Context context = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
        city = cityName;
        if (cityName != null) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(39.9);
            fix.setLongitude(116.4);
            // Stamped with the current time, so the location stub, which keeps the latest-timed
            // fix, picks this one.
            fix.setTime(System.currentTimeMillis());
            shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                    .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        }
    }
}
