/*
 * Contract for objects whose gender is read and set as a GenderOption.
 */
package za.co.jaldavel.clientbeans.domain.profile;

public interface Genderable {

	public GenderOption getGender();
	public void setGender(GenderOption gender);
}
