/*
 * Links a profile to a conversation and to the partner profile in it, where the partner is a
 * Profile holding only its id. The class is serializable, and profileConversationId starts at -1
 * until it is set.
 */
package za.co.jaldavel.clientbeans.domain.conversation;

import java.io.Serializable;

import za.co.jaldavel.clientbeans.domain.profile.Profile;

public class ProfileConversation implements Serializable {

	private static final long serialVersionUID = -1708772704443254497L;

	/**
	 * Neither constructor changes this field, so it stays -1 until setProfileConversationId is
	 * called.
	 */
	private Long profileConversationId = -1l;
	
	private Long profileId;
	
	private Profile partner;
	
	private Long conversationId;

	/**
	 * Leaves profileId, partner and conversationId null.
	 */
	protected ProfileConversation() {
		super();
	}

	/**
	 * partnerId becomes a new Profile with only profileId set; every other partner field keeps
	 * Profile's defaults.
	 */
	public ProfileConversation(Long profileId, Long conversationId, Long partnerId) {
		this();
		
		this.profileId = profileId;
		this.conversationId = conversationId;

		this.partner = new Profile();
		this.partner.setProfileId(partnerId);
	}

	public Long getProfileConversationId() {
		return profileConversationId;
	}

	public void setProfileConversationId(Long profileConversationId) {
		this.profileConversationId = profileConversationId;
	}

	public Long getProfileId() {
		return profileId;
	}

	public void setProfileId(Long profileId) {
		this.profileId = profileId;
	}

	public Long getConversationId() {
		return conversationId;
	}

	public void setConversationId(Long conversationId) {
		this.conversationId = conversationId;
	}

}
