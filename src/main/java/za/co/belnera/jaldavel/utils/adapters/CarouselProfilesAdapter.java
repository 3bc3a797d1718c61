/*
 * Supplies a view pager with one fragment per profile, created on demand from the list by
 * position. The adapter holds the caller's list itself, so removeProfile shrinks what getCount and
 * getItem see, and getItemPosition tells the pager which pages to keep.
 */
package za.co.belnera.jaldavel.utils.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.util.List;

import za.co.belnera.jaldavel.fragments.CarouselProfileFragment;
import za.co.belnera.jaldavel.models.JaldavelProfile;

/**
 * FragmentAdapter for carousel profiles
 */
public class CarouselProfilesAdapter extends FragmentStatePagerAdapter {
    /**
     * Assigned by reference, so changes made by the caller also change the pages.
     */
    private List<JaldavelProfile> carouselProfiles;

    public CarouselProfilesAdapter(FragmentManager fm, List<JaldavelProfile> carouselProfiles){
        super(fm);
        this.carouselProfiles = carouselProfiles;
    }

    @Override
    public Fragment getItem(int position) {
        return CarouselProfileFragment.create(position, carouselProfiles.get(position));
    }

    /**
     * convenience method to allow easy removal of profiles from the adapter.
     * @param position The position of the subject
     */
    public void removeProfile(int position) {
        // Positions at or past the end are ignored: with three profiles, removeProfile(3) does
        // nothing.
        if (carouselProfiles.size() > position)
            carouselProfiles.remove(position);
    }

    @Override
    public int getCount() {
        return carouselProfiles.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the pager discard that page and rebuild it.
        int index = carouselProfiles.indexOf(object);
        if (index == -1) {
            return POSITION_NONE;
        } else {
            return index;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        // A NullPointerException from the superclass is swallowed, so the update ends quietly.
        try{
            super.finishUpdate(container);
        } catch (NullPointerException ignored){}
    }
}
