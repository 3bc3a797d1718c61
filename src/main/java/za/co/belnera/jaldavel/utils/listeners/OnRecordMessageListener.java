/*
 * Callback for a record-message click that carries the chosen Actions.Action.
 */
package za.co.belnera.jaldavel.utils.listeners;

import za.co.belnera.jaldavel.actions.Actions;

public interface OnRecordMessageListener {
    void onRecordMessageClick(Actions.Action action);
}
