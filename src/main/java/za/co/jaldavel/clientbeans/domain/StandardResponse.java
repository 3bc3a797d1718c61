/*
 * Mutable, serializable reply made of a success flag, an optional related id and an optional
 * APIError, with any null field left out of JSON. Each constructor sets some of the three fields
 * and leaves the rest null, and setters can change any field afterwards. equals and hashCode
 * compare all three fields null-safely.
 */
package za.co.jaldavel.clientbeans.domain;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;

import za.co.jaldavel.clientbeans.domain.error.APIError;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class StandardResponse implements Serializable {

	private static final long serialVersionUID = 175673417225317960L;

	private Long relatedId;
	
	private Boolean success;
	
	private APIError apiError;
	
	/**
	 * Leaves all three fields null, so Jackson with NON_NULL writes an empty object until setters
	 * fill it.
	 */
	public StandardResponse() {
		super();
	}

	/**
	 * The primitive argument is autoboxed, so success is never null after this constructor.
	 */
	public StandardResponse(boolean success) {
		super();
		
		this.relatedId = null;
		this.success = success;
		this.apiError = null;
	}

	public StandardResponse(Long relatedId, Boolean success) {
		super();
		
		this.relatedId = relatedId;
		this.success = success;
		this.apiError = null;
	}

	public StandardResponse(Boolean success, APIError apiError) {
		super();
		
		this.relatedId = null;
		this.success = success;
		this.apiError = apiError;
	}

	public StandardResponse(Long relatedId, Boolean success, APIError apiError) {
		super();
		
		this.relatedId = relatedId;
		this.success = success;
		this.apiError = apiError;
	}
	
	public Long getRelatedId() {
		return relatedId;
	}

	public void setRelatedId(Long relatedId) {
		this.relatedId = relatedId;
	}

	public Boolean getSuccess() {
		return success;
	}

	public void setSuccess(Boolean success) {
		this.success = success;
	}

	public APIError getApiError() {
		return apiError;
	}

	public void setApiError(APIError apiError) {
		this.apiError = apiError;
	}

	/**
	 * Uses the same three fields as equals, so equal responses hash alike.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((apiError == null) ? 0 : apiError.hashCode());
		result = prime * result + ((relatedId == null) ? 0 : relatedId.hashCode());
		result = prime * result + ((success == null) ? 0 : success.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// instanceof rather than a class check lets an instance of a subclass equal a
		// StandardResponse with the same three fields.
		if (!(obj instanceof StandardResponse))
			return false;
		StandardResponse other = (StandardResponse) obj;
		if (apiError == null) {
			if (other.apiError != null)
				return false;
		} else if (!apiError.equals(other.apiError))
			return false;
		if (relatedId == null) {
			if (other.relatedId != null)
				return false;
		} else if (!relatedId.equals(other.relatedId))
			return false;
		if (success == null) {
			if (other.success != null)
				return false;
		} else if (!success.equals(other.success))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "StandardResponse [relatedId=" + relatedId + ", success=" + success + ", apiError=" + apiError + "]";
	}
	
	
	
}
