/*
 * Stand-in for the Baidu location SDK's BDLocation: the located city, or null when none was found.
 */
package com.baidu.location;

/**
 * Holds only the city, unlike the SDK's BDLocation, which also carries coordinates.
 */
public class BDLocation {
    private final String city;

    BDLocation(String city) {
        this.city = city;
    }

    public String getCity() {
        return this.city;
    }
}
