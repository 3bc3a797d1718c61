/*
 * Common parent for the app's fragments: onCreate caches the application object, creates an
 * ApiService for subclasses and turns on this fragment's options menu. The toolbar home item then
 * acts as a back press; any other item returns false and is left to others.
 */
package za.co.belnera.jaldavel.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

import za.co.belnera.jaldavel.JaldavelApplication;
import za.co.belnera.jaldavel.network.ApiService;

public class BaseFragment extends Fragment {

    protected JaldavelApplication jaldavelApp;
    protected ApiService apiService;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the fragment attached to an activity; the cast assumes the application class is
        // JaldavelApplication.
        jaldavelApp = (JaldavelApplication) getActivity().getApplicationContext();
        apiService = new ApiService();
        setHasOptionsMenu(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnVal = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().onBackPressed();
                returnVal = true;
                break;
        }
        return returnVal;
    }
}
