/*
 * Offers the voice recording step from the carousel screen, with its own prompt text. Skipping and
 * nextAction both remove the recorder fragment from CarouselActivity. FORWARD shows the blinking
 * face and then creates the profile.
 */
package za.co.belnera.jaldavel.fragments;

import za.co.belnera.jaldavel.CarouselActivity;
import za.co.belnera.jaldavel.R;
import za.co.belnera.jaldavel.actions.Actions;

public class VoiceRecordPromptFragment extends VoiceRecorderFragment {


    @Override
    protected void setMainText() {
        skipRecordText.setText(R.string.promptVoiceRecordText);
    }

    @Override
    protected void nextAction() {
        if (getActivity() != null) {
            ((CarouselActivity) getActivity()).removeRecorderFragment();
        }
    }

    @Override
    protected void doClickAction(Actions.Action action) {
      // The superclass is not called, so VoiceRecorderFragment's SHOW_CAROUSEL step does not run
      // here.
      switch(action) {
          case SHOW_CAROUSEL:
              ((CarouselActivity) getActivity()).removeRecorderFragment();
              break;
          case FORWARD:
              addBlinkingFace();
              createProfile();
              break;
        }
    }
}
