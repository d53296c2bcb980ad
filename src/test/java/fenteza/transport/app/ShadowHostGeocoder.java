/*
 * Answers Geocoder name lookups from a static list that tests fill through add and that HostTest
 * empties before each test.
 */
package fenteza.transport.app;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The host's geocoder: it finds the addresses a test gave it whose first line holds the name.
 * (Robolectric's own waits out a timeout for this call.)
 */
@Implements(Geocoder.class)
public class ShadowHostGeocoder {

    public static final List<Address> addresses = new ArrayList<>();

    public static Address add(String line, double lat, double lng) {
        Address address = new Address(Locale.getDefault());
        address.setAddressLine(0, line);
        address.setLatitude(lat);
        address.setLongitude(lng);
        addresses.add(address);
        return address;
    }

    @Implementation
    protected List<Address> getFromLocationName(String name, int maxResults) {
        // The plain form passes a zero box to the bounded form, which ignores the box anyway.
        return getFromLocationName(name, maxResults, 0, 0, 0, 0);
    }

    @Implementation
    protected List<Address> getFromLocationName(String name, int maxResults, double lowerLeftLatitude,
                                                double lowerLeftLongitude, double upperRightLatitude, double upperRightLongitude) {
        List<Address> found = new ArrayList<>();
        for (Address address : addresses) {
            // A case-insensitive substring match, kept in list order and capped at maxResults; a
            // maxResults of 0 finds nothing.
            if (found.size() < maxResults && address.getAddressLine(0).toLowerCase().contains(name.toLowerCase())) {
                found.add(address);
            }
        }
        return found;
    }
}
