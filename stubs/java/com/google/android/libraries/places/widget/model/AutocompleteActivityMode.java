// Stand-in for Google's com.google.android.libraries.places.widget.model.AutocompleteActivityMode (Places SDK,
// not served here): how the search screen shows itself.
package com.google.android.libraries.places.widget.model;

public enum AutocompleteActivityMode {
    FULLSCREEN
}
