// Stand-in for Facebook Audience Network (ad service, not rebuilt): an ad known by its placement id.
package com.facebook.ads;

public interface Ad {
    String getPlacementId();
}
