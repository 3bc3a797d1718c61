package za.co.jaldavel.clientbeans.domain.external.user;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;
import java.util.Date;

import za.co.jaldavel.clientbeans.domain.profile.GenderOption;

/**
 * The personal details of a user as known to the external sign-in service. ProfilePersistenceVO
 * copies them into a new profile. Null fields are left out of the JSON.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ExternalProfile implements Serializable {

	private static final long serialVersionUID = -1182811526587333368L;

	private String firstName;

	private String lastName;

	private GenderOption gender;

	/**
	 * Sent as a date-only yyyy-MM-dd string via getBirthday.
	 */
	private Date birthday;

	private String email;

	public ExternalProfile() {
		super();
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public GenderOption getGender() {
		return gender;
	}

	public void setGender(GenderOption gender) {
		this.gender = gender;
	}

	@JsonFormat(pattern = "yyyy-MM-dd", shape = JsonFormat.Shape.STRING)
	public Date getBirthday() {
		return birthday;
	}

	public void setBirthday(Date birthday) {
		this.birthday = birthday;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	@Override
	public String toString() {
		return "ExternalProfile [firstName=" + firstName + ", lastName=" + lastName + ", gender=" + gender
				+ ", birthday=" + birthday + ", email=" + email + "]";
	}
}
