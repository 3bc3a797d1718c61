package za.co.jaldavel.clientbeans.domain.media;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;

/**
 * A media file stored for a profile, such as its voice message, as returned by the upload. The
 * field is named url because Jackson names the getURL property "url" and Gson reads field names.
 * Null fields are left out of the JSON.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ProfileMedia implements Serializable {

	private static final long serialVersionUID = -3246591862278228618L;

	private String url;

	public ProfileMedia() {
		super();
	}

	public String getURL() {
		return url;
	}

	public void setURL(String url) {
		this.url = url;
	}

	@Override
	public String toString() {
		return "ProfileMedia [url=" + url + "]";
	}
}
