package za.co.jaldavel.clientbeans.domain.ignore;

import java.io.Serializable;

/**
 * Specifies the {@link Profile} with id {@link #ignoredProfileId} to be ignored by the
 * {@link Profile} with id {@link #ignoringProfileId}.
 */
public class Ignore implements Serializable {

    private static final long serialVersionUID = 7332726608419041529L;

    /**
     * The id of the ignored {@link Profile}
     */
    private Long ignoredProfileId;

    /**
     * The id of the ignoring {@link Profile}
     */
    private Long ignoringProfileId;

    /**
     * Both ids stay null until the setters are called.
     */
    protected Ignore() {
    }

    /**
     * The ignored id comes first and the ignoring id second. Both are Long, so swapping them
     * compiles but reverses who ignores whom.
     */
    public Ignore(final Long ignoredProfileId, final Long ignoringProfileId) {
	this.ignoredProfileId = ignoredProfileId;
	this.ignoringProfileId = ignoringProfileId;
    }

    /**
     * @return the ignoredProfileId
     */
    public Long getIgnoredProfileId() {
        return this.ignoredProfileId;
    }

    /**
     * @param ignoredProfileId
     *            the ignoredProfileId to set
     */
    public void setIgnoredProfileId(final Long ignoredProfileId) {
        this.ignoredProfileId = ignoredProfileId;
    }

    /**
     * @return the ignoringProfileId
     */
    public Long getIgnoringProfileId() {
        return this.ignoringProfileId;
    }

    /**
     * @param ignoringProfileId
     *            the ignoringProfileId to set
     */
    public void setIgnoringProfileId(final Long ignoringProfileId) {
        this.ignoringProfileId = ignoringProfileId;
    }

}
