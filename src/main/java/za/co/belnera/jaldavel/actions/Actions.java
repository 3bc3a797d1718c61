/*
 * Declares the fixed set of action constants as one nested enum.
 */
package za.co.belnera.jaldavel.actions;

public interface Actions {
	public static enum Action {
		FACEBOOK_LOGIN, BACK, FORWARD, SHOW_CAROUSEL
	}
}
