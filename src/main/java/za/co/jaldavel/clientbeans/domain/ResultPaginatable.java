/*
 * Contract for a serializable page of results as Jackson writes it: each getter is bound to a
 * fixed JSON property name, and the NON_NULL rule leaves out any property whose value is null.
 */
package za.co.jaldavel.clientbeans.domain;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
public interface ResultPaginatable<K>
		extends Serializable {

	@JsonProperty("items")
	public List<K> getItems();
	
	@JsonProperty("totalItems")
	public Long getTotalItems();
	
	@JsonProperty("totalPages")
	public Long getTotalPages();
	
	@JsonProperty("limit")
	public Long getLimit();

	@JsonProperty("page")
	public Long getPage();

	/**
	 * The JSON name comes from the annotation, so output shows firstPagePath even though the
	 * method is getFirtPagePath.
	 */
	@JsonProperty("firstPagePath")
	public String getFirtPagePath();
	
	@JsonProperty("lastPagePath")
	public String getLastPagePath();
	
	@JsonProperty("previousPagePath")
	public String getPreviousPagePath();
	
	@JsonProperty("nextPagePath")
	public String getNextPagePath();
}
