/*
 * Callback reporting whether any items are checked and the select-all state.
 */
package za.co.belnera.jaldavel.utils;

public interface CheckBoxChangedCallBack {
    void checkBoxChanged(boolean itemsChecked, boolean selectAllCheck);
}
