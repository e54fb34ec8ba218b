// Plain stand-in for the Audience Network SDK interface Ad.
package com.facebook.ads;

/** Marker type passed to the listener callbacks. */
public interface Ad {
}
