/*
 * Declares an empty class with no fields or methods.
 */
package za.co.belnera.jaldavel.utils;

public class PopupManager {
}
