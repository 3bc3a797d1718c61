package za.co.jaldavel.clientbeans.domain.message;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import za.co.jaldavel.clientbeans.domain.AbstractPaginatableResult;
import za.co.jaldavel.util.ParameterReplacerUtilities;

/**
 * <p>
 * The result holder of a paginated {@link Message} query.
 * </p>
 *
 * <p>
 * The result holder will contain a collection of {@link Message}
 * objects, the total number of {@link Message} objects without pagination,
 * total number of pages, the paging parameter page and the paging parameter
 * limit for the current query.
 * </p>
 *
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class MessageResults extends AbstractPaginatableResult<Message> implements Serializable {

    /**
     * <code>PATH_BASE_VALUE</code> = <code>{@value}</code>.
     */
    private static final String PATH_BASE_VALUE = "/messages/{conversationId}/{profileId}?limit={limit}&page={page}";

    /**
     * <code>PATH_PARAMETER_NAME_CONVERSATION_ID</code> = <code>{@value}</code>.
     */
    private static final String PATH_PARAMETER_NAME_CONVERSATION_ID = "{conversationId}";

    /**
     * <code>PATH_PARAMETER_NAME_PROFILE_ID</code> = <code>{@value}</code>.
     */
    private static final String PATH_PARAMETER_NAME_PROFILE_ID = "{profileId}";
    /**
     * <code>PATH_PARAMETER_NAME_LIMIT</code> = <code>{@value}</code>.
     */
    private static final String PATH_PARAMETER_NAME_LIMIT = "{limit}";
    /**
     * <code>PATH_PARAMETER_NAME_PAGE</code> = <code>{@value}</code>.
     */
    private static final String PATH_PARAMETER_NAME_PAGE = "{page}";

    private static final long serialVersionUID = -7035714843280823072L;

    /**
     * The id of the {@link Conversation}
     */
    private final Long conversationId;

    /**
     * The id of the {@link Profile}
     */
    private final Long profileId;

    /**
     * The ids default to 0L rather than null, so paths built from a default instance carry 0 for
     * both.
     */
    public MessageResults() {
	this.conversationId = 0L;
	this.profileId = 0L;
    }

    /**
     * The ids come after the totals and before limit and page. All are Long, so a misordered call
     * still compiles.
     */
    public MessageResults(final List<Message> messages, final Long totalMessages, final Long totalPages,
	    final Long conversationId, final Long profileId, final Long limit, final Long page) {
	super(messages, totalMessages, totalPages, limit, page);
	this.conversationId = conversationId;
	this.profileId = profileId;
    }

    /**
     * @return the conversationId
     */
    protected Long getConversationId() {
	return this.conversationId;
    }

    /**
     * @return the profileId
     */
    protected Long getProfileId() {
	return this.profileId;
    }

    @Override
    public String getNextPagePath() {
	// Only the page differs between the four path methods. Ids and limit always come from this
	// instance.
	final Map<String, Object> pathParameters = buildPathParameters(getNextPage());

	// Build the result
	return ParameterReplacerUtilities.replaceParameters(MessageResults.PATH_BASE_VALUE, pathParameters);
    }

    @Override
    public String getPreviousPagePath() {
	final Map<String, Object> pathParameters = buildPathParameters(getPreviousPage());

	// Build the result
	return ParameterReplacerUtilities.replaceParameters(MessageResults.PATH_BASE_VALUE, pathParameters);
    }

    @Override
    public String getFirtPagePath() {
	final Map<String, Object> pathParameters = buildPathParameters(getFirstPage());

	// Build the result
	return ParameterReplacerUtilities.replaceParameters(MessageResults.PATH_BASE_VALUE, pathParameters);
    }

    @Override
    public String getLastPagePath() {
	final Map<String, Object> pathParameters = buildPathParameters(getLastPage());

	// Build the result
	return ParameterReplacerUtilities.replaceParameters(MessageResults.PATH_BASE_VALUE, pathParameters);
    }

    @Override
    public int hashCode() {
	final int prime = 31;
	// Starting from the superclass hash folds the paging state in with the two ids.
	int result = super.hashCode();
	result = prime * result + ((this.conversationId == null) ? 0 : this.conversationId.hashCode());
	result = prime * result + ((this.profileId == null) ? 0 : this.profileId.hashCode());
	return result;
    }

    @Override
    public boolean equals(final Object obj) {
	if (this == obj) {
	    return true;
	}
	// The superclass must agree before the ids are compared. A MessageResults with equal paging
	// state but different ids is not equal.
	if (!super.equals(obj)) {
	    return false;
	}
	if (!(obj instanceof MessageResults)) {
	    return false;
	}
	final MessageResults other = (MessageResults) obj;
	if (this.conversationId == null) {
	    if (other.conversationId != null) {
		return false;
	    }
	} else if (!this.conversationId.equals(other.conversationId)) {
	    return false;
	}
	if (this.profileId == null) {
	    if (other.profileId != null) {
		return false;
	    }
	} else if (!this.profileId.equals(other.profileId)) {
	    return false;
	}
	return true;
    }

    @Override
    public String toString() {
	return "MessageResults [conversationId=" + this.conversationId + ", profileId=" + this.profileId + ", getItems()="
		+ getItems() + ", getTotalItems()=" + getTotalItems() + ", getTotalPages()=" + getTotalPages()
		+ ", getLimit()=" + getLimit() + ", getPage()=" + getPage() + "]";
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * za.co.jaldavel.clientbeans.domain.AbstractPaginatableResult#buildPathParameters(java.lang.Long)
     */
    @Override
    protected Map<String, Object> buildPathParameters(final Long page) {
	// Build filter parameter map
	final Map<String, Object> returnValue = new HashMap<String, Object>(2);

	// Search filter parameters
	returnValue.put(PATH_PARAMETER_NAME_CONVERSATION_ID, this.conversationId);
	// Map keys must match the placeholder tokens in PATH_BASE_VALUE exactly, braces included. If a
	// token is renamed in only one place, that placeholder no longer gets its value.
	returnValue.put(PATH_PARAMETER_NAME_PROFILE_ID, this.profileId);

	// Add parameters to the output
	returnValue.put(PATH_PARAMETER_NAME_LIMIT, getLimit());
	// The page comes from the argument, not getPage(), so each path method inserts its own target
	// page while keeping the current limit. The capacity of 2 is only a hint, and the map grows to
	// hold all four entries.
	returnValue.put(PATH_PARAMETER_NAME_PAGE, page);

	// Filter map of values
	return returnValue;
    }
}
