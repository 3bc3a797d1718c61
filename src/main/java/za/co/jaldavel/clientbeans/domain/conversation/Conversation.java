package za.co.jaldavel.clientbeans.domain.conversation;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;

/**
 * A conversation between two profiles, as returned when a first chat message is uploaded. The app
 * reads none of its members; JSON keys without a matching field are ignored.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Conversation implements Serializable {

	private static final long serialVersionUID = -7806643911188749120L;

	private Long id;

	public Conversation() {
		super();
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	@Override
	public String toString() {
		return "Conversation [id=" + id + "]";
	}
}
