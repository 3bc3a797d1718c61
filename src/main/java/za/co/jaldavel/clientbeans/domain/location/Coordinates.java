package za.co.jaldavel.clientbeans.domain.location;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * A position in decimal degrees. Either value may be null, e.g. in an update carrying only one of
 * them; Profile.updateProfile then keeps the stored value. Null fields are left out of the JSON.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Coordinates implements Serializable {

	/**
	 * Serialisation ID
	 */
	private static final long serialVersionUID = -5336482241021999960L;

	private BigDecimal latitude;

	private BigDecimal longitude;

	/**
	 * Default constructor
	 */
	public Coordinates() {
		// Default constructor
	}

	/**
	 * Latitude comes first; both are stored as given, null included.
	 */
	public Coordinates(BigDecimal latitude, BigDecimal longitude) {
		this();
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public BigDecimal getLatitude() {
		return latitude;
	}

	public void setLatitude(BigDecimal latitude) {
		this.latitude = latitude;
	}

	public BigDecimal getLongitude() {
		return longitude;
	}

	public void setLongitude(BigDecimal longitude) {
		this.longitude = longitude;
	}

	/**
	 * BigDecimal.hashCode includes the scale, matching equals below.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((latitude == null) ? 0 : latitude.hashCode());
		result = prime * result + ((longitude == null) ? 0 : longitude.hashCode());
		return result;
	}

	/**
	 * BigDecimal.equals includes the scale, so 1.0 and 1.00 differ.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof Coordinates))
			return false;
		Coordinates other = (Coordinates) obj;
		if (latitude == null) {
			if (other.latitude != null)
				return false;
		} else if (!latitude.equals(other.latitude))
			return false;
		if (longitude == null) {
			if (other.longitude != null)
				return false;
		} else if (!longitude.equals(other.longitude))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "Coordinates [latitude=" + latitude + ", longitude=" + longitude + "]";
	}
}
