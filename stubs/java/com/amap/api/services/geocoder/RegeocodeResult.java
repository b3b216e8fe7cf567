// Stand-in for the AMap search SDK's RegeocodeResult (reverse geocoding, which the app does not
// ask for; only the listener's signature names it).
package com.amap.api.services.geocoder;

public class RegeocodeResult {
}
