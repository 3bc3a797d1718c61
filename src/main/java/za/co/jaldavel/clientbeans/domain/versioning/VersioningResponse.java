package za.co.jaldavel.clientbeans.domain.versioning;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;

/**
 * The server's answer to a version check: whether a newer app version exists and whether the
 * version asked about must be upgraded before the app may be used. Null fields are left out of the
 * JSON.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class VersioningResponse implements Serializable {

	private static final long serialVersionUID = -146986940863333810L;

	/**
	 * The version the check was made for.
	 */
	private String version;

	/**
	 * The newest version the server knows of.
	 */
	private String latestVersion;

	private boolean upgradeAvailable;

	private boolean forceUpgrade;

	/**
	 * The text to show the user about the upgrade.
	 */
	private String message;

	public VersioningResponse() {
		super();
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getLatestVersion() {
		return latestVersion;
	}

	public void setLatestVersion(String latestVersion) {
		this.latestVersion = latestVersion;
	}

	public boolean isUpgradeAvailable() {
		return upgradeAvailable;
	}

	public void setUpgradeAvailable(boolean upgradeAvailable) {
		this.upgradeAvailable = upgradeAvailable;
	}

	public boolean isForceUpgrade() {
		return forceUpgrade;
	}

	public void setForceUpgrade(boolean forceUpgrade) {
		this.forceUpgrade = forceUpgrade;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	@Override
	public String toString() {
		return "VersioningResponse [version=" + version + ", latestVersion=" + latestVersion
				+ ", upgradeAvailable=" + upgradeAvailable + ", forceUpgrade=" + forceUpgrade + ", message="
				+ message + "]";
	}
}
