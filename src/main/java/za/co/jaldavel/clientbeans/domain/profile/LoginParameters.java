package za.co.jaldavel.clientbeans.domain.profile;

import java.io.Serializable;

import javax.validation.constraints.Size;

import rnd.util.validationextension.annotations.NotEmpty;

/**
 * This class contains the parameters and service specific information required to 
 * login to the service/website and to allocate a session for the user.
 * 
 * Note that depending on the service, not all the properties will be required.
 * 
 * The following values are valid:<br/>
 * <pre>
 * serviceUserId			- The unique id of the user being used for this 
 * 						  	  service
 * authenticationToken		- The authentication token for this user (this is the 
 *                        	  token which is verified before providing a session)
 * serviceId				- A 'service' defines a specific website or service that 
 * 					 		  the user is a part of.
 * </pre>
 * <p/>
 * 
 */
public class LoginParameters implements Serializable {

	/**
	 * Serial Version UID for Serializable interface
	 */
	private static final long serialVersionUID = 6502606690293853622L;
	
	@Size(	min=1,
			max=128,
			message="serviceUserId must be at least 1 character and no more than 128 characters in length")
	@NotEmpty(message="serviceUserId can not be an empty/null value")
	private String serviceUserId;

	/**
	 * Allows up to 256 characters, twice the serviceUserId limit.
	 */
	@Size(	min=1,
			max=256,
			message="authenticationToken must be at least 1 character and no more than 256 characters in length")
	@NotEmpty(message="authenticationToken can not be an empty/null value")
	private String authenticationToken;

	/**
	 * Primitive byte with no validation: it stays 0 unless set and can only hold -128 to 127.
	 */
	private byte serviceId;
	
	/**
	 * Leaves both strings null and serviceId 0; protected, so only subclasses and this package can
	 * call it.
	 */
	protected LoginParameters() {
		//Hide default constructor
	}
	
	/**
	 * Constructor for instantiating the login parameters class with the required parameters
	 * 
	 * @param serviceUserId			- The service user id corresponding to this login
	 * @param authenticationToken	- The authentication token provided by the service
	 */
	public LoginParameters(String serviceUserId, String authenticationToken) {
		// Chains through the no-arg constructor so any setup added there also runs here.
		this();
		this.serviceUserId = serviceUserId;
		this.authenticationToken = authenticationToken;
	}
	
	/**
	 * Constructor for instantiating the login parameters class with the required parameters
	 * 
	 * @param serviceUserId			- The service user id corresponding to this login
	 * @param authenticationToken	- The authentication token provided by the service
	 * @param serviceId				- The service id which is associated to this request
	 */
	public LoginParameters(String serviceUserId, String authenticationToken, byte serviceId) {
		this(serviceUserId, authenticationToken);
		this.serviceId = serviceId;
	}

	public String getServiceUserId() {
		return serviceUserId;
	}

	public void setServiceUserId(String serviceUserId) {
		this.serviceUserId = serviceUserId;
	}

	public String getAuthenticationToken() {
		return authenticationToken;
	}

	public void setAuthenticationToken(String authenticationToken) {
		this.authenticationToken = authenticationToken;
	}

	public byte getServiceId() {
		return serviceId;
	}

	public void setServiceId(byte serviceId) {
		this.serviceId = serviceId;
	}

	@Override
	public String toString() {
		return "LoginParameters [serviceUserId=" + serviceUserId
				+ ", authenticationToken=" + (authenticationToken == null ? null : "****")
				+ ", serviceId=" + serviceId + "]";
	}
	
}
