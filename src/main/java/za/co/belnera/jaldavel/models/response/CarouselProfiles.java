/*
 * Holds the list of JaldavelProfile entries parsed from a carousel profiles response body.
 */
package za.co.belnera.jaldavel.models.response;

import java.util.List;

import za.co.belnera.jaldavel.models.JaldavelProfile;

public class CarouselProfiles {
    private List<JaldavelProfile> profiles;

    public List<JaldavelProfile> getProfiles(){
        return profiles;
    }
}
