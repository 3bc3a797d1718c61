/*
 * A plain holder for one user profile: the picture and voice message as raw bytes and as URLs,
 * account details such as email and token, an abuse count and status flags. It has no logic beyond
 * getters, setters and a toString for logging. The two field constructors fill every field; the
 * shorter one sets both URLs to empty strings. The no-argument constructor leaves every object
 * field null, numbers at 0 and flags false, for callers that fill it with setters.
 */
package za.co.belnera.jaldavel.models;

public class ProfileDTO {

	private int id;
	/**
	 * Arrays are stored by reference, here and in the setters, so later changes to the caller's
	 * array show in this object, and the getters return that same array.
	 */
	private byte[] picture;
	private String name;
	private int age;
	private String location;
	private String gender;
	private String email;
	private String token;
	private byte[] voiceMessage;
	private int abuses;
	/**
	 * Kept as text; its format is not checked here.
	 */
	private String lastTimeLogin;
	private String seeking;
	private boolean isSubscribed;
	private String objectId;
	private String pictureUrl;
	private String voiceMessageUrl;
	private boolean isHidden;
	private boolean isOnline;

	public ProfileDTO() {
	};

	/**
	 * Both URL fields start as empty strings, not null.
	 */
	public ProfileDTO(int id, byte[] picture, String name, int age, String location,
			String gender, String email, String token, byte[] voiceMessage,
			int abuses, String lastTimeLogin, String seeking,
			boolean isSubscribed, String objectId, boolean isHidden, boolean isOnline) {
		this.id = id;
		this.picture = picture;
		this.name = name;
		this.age = age;
		this.location = location;
		this.gender = gender;
		this.email = email;
		this.token = token;
		this.voiceMessage = voiceMessage;
		this.abuses = abuses;
		this.lastTimeLogin = lastTimeLogin;
		this.seeking = seeking;
		this.isSubscribed = isSubscribed;
		this.objectId = objectId;
		this.pictureUrl = "";
		this.voiceMessageUrl = "";
		this.isHidden = isHidden;
		this.isOnline = isOnline;
	}

	/**
	 * Takes the picture and voice message URLs directly, so they can be null if the caller passes
	 * null, unlike the shorter constructor.
	 */
	public ProfileDTO(int id, byte[] picture, String name, int age, String location,
			String gender, String email, String token, byte[] voiceMessage,
			int abuses, String lastTimeLogin, String seeking,
			boolean isSubscribed, String objectId, String pictureUrl, String voiceMessageUrl, boolean isHidden, boolean isOnline) {
		this.id = id;
		this.picture = picture;
		this.name = name;
		this.age = age;
		this.location = location;
		this.gender = gender;
		this.email = email;
		this.token = token;
		this.voiceMessage = voiceMessage;
		this.abuses = abuses;
		this.lastTimeLogin = lastTimeLogin;
		this.seeking = seeking;
		this.isSubscribed = isSubscribed;
		this.objectId = objectId;
		this.pictureUrl = pictureUrl;
		this.voiceMessageUrl = voiceMessageUrl;
		this.isHidden = isHidden;
		this.isOnline = isOnline;

	}

	public boolean isOnline() {
		return isOnline;
	}

	public void setOnline(boolean isOnline) {
		this.isOnline = isOnline;
	}

	public boolean isHidden() {
		return isHidden;
	}

	public void setHidden(boolean isHidden) {
		this.isHidden = isHidden;
	}

	public String getVoiceMessageUrl() {
		return voiceMessageUrl;
	}

	public void setVoiceMessageUrl(String voiceMessageUrl) {
		this.voiceMessageUrl = voiceMessageUrl;
	}

	public String getPictureUrl() {
		return pictureUrl;
	}

	public void setPictureUrl(String pictureUrl) {
		this.pictureUrl = pictureUrl;
	}

	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public byte[] getPicture() {
		return picture;
	}

	public void setPicture(byte[] picture) {
		this.picture = picture;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public byte[] getVoiceMessage() {
		return voiceMessage;
	}

	public void setVoiceMessage(byte[] voiceMessage) {
		this.voiceMessage = voiceMessage;
	}

	public int getAbuses() {
		return abuses;
	}

	public void setAbuses(int abuses) {
		this.abuses = abuses;
	}

	public String getLastTimeLogin() {
		return lastTimeLogin;
	}

	public void setLastTimeLogin(String lastTimeLogin) {
		this.lastTimeLogin = lastTimeLogin;
	}

	public String getSeeking() {
		return seeking;
	}

	public void setSeeking(String seeking) {
		this.seeking = seeking;
	}

	public boolean isSubscribed() {
		return isSubscribed;
	}

	public void setSubscribed(boolean isSubscribed) {
		this.isSubscribed = isSubscribed;
	}

	@Override
	public String toString() {
		// The output includes the email and token but leaves out id, both byte arrays, objectId,
		// both URLs and the hidden and online flags. The gender value is labelled "genre", and
		// null fields print as "null".
		return new StringBuilder().append("Name: ").append(name)
				.append(" age: ").append(age).append(" location: ")
				.append(location).append(" genre: ").append(gender)
				.append(" email: ").append(email).append(" token: ")
				.append(token).append(" abuses: ").append(abuses)
				.append(" last time login: ").append(lastTimeLogin)
				.append(" seeking: ").append(seeking).append(" subscribed: ")
				.append(isSubscribed).toString();
	}

}
