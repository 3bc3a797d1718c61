/*
 * Shows selection state in two views. The trash icon switches between its enabled and disabled
 * images depending on whether any items are checked, and the select-all box mirrors the given
 * state.
 */
package za.co.belnera.jaldavel.utils;

import android.widget.CheckBox;
import android.widget.ImageView;

import za.co.belnera.jaldavel.R;

public class CheckBoxChanged implements CheckBoxChangedCallBack {
    private ImageView trashCanImage;
    private CheckBox selectAllCheckBox;

    public CheckBoxChanged(ImageView trashCanImage, CheckBox checkBox) {
        this.trashCanImage = trashCanImage;
        this.selectAllCheckBox = checkBox;
    }

    @Override
    public void checkBoxChanged (boolean itemsChecked, boolean selectAllCheck) {
        if(itemsChecked) {
            trashCanImage.setImageResource(R.drawable.trash_enabled);
        } else {
            trashCanImage.setImageResource(R.drawable.trash_disabled_white);
        }

        // CompoundButton.setChecked notifies the box's own change listener when the state actually
        // changes.
        selectAllCheckBox.setChecked(selectAllCheck);
    }

}
