/*
 * Serializable result of a delete for one id: a success flag and, when an error text is given, an
 * APIError wrapping that text. Null fields are left out of JSON.
 */
package za.co.jaldavel.clientbeans.domain.conversation;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;

import za.co.jaldavel.clientbeans.domain.error.APIError;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class ConversationDeleteResponse implements Serializable {

	private static final long serialVersionUID = 3458363649381048744L;

	private Long id;
	
	private Boolean succes;
	
	private APIError aPIError;
	
	/**
	 * Leaves all fields null; code outside the package that is not a subclass must use one of the
	 * public constructors.
	 */
	protected ConversationDeleteResponse() {
		super();
	}
	
	public ConversationDeleteResponse(Long id, Boolean success) {
		super();
		
		this.id = id;
		this.succes = success;
		this.aPIError = null;
	}

	/**
	 * Always creates an APIError, even when error is null, so aPIError is never null after this
	 * constructor.
	 */
	public ConversationDeleteResponse(Long id, Boolean success, String error) {
		super();
		
		this.id = id;
		this.succes = success;
		this.aPIError = new APIError(error);
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Boolean getSucces() {
		return succes;
	}

	public void setSucces(Boolean succes) {
		this.succes = succes;
	}

	public APIError getaPIError() {
		return aPIError;
	}

	public void setaPIError(APIError aPIError) {
		this.aPIError = aPIError;
	}
	
}
