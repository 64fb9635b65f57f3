// Stand-in for Google Play services' com.google.android.gms.location.places.AutocompleteFilter (legacy Places
// API, not served here): the code only ever passes null, so it filters nothing.
package com.google.android.gms.location.places;

public final class AutocompleteFilter {
    private AutocompleteFilter() {
    }
}
