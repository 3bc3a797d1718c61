/*
 * A profile that can pass between Android components as a Parcelable, with an age byte and a flag
 * for the placeholder entry shown when there are no profiles. writeToParcel and the private parcel
 * constructor must keep the same field order, and CREATOR links the two. Another constructor
 * copies the shared fields from a chat profile. Coordinates, message URL, abuse flag, birthday and
 * showNoProfiles are not written to the parcel.
 */
package za.co.belnera.jaldavel.models;

import android.os.Parcel;
import android.os.Parcelable;

import za.co.jaldavel.clientbeans.domain.location.Distance;
import za.co.jaldavel.clientbeans.domain.profile.GenderOption;
import za.co.jaldavel.clientbeans.domain.profile.Profile;
import za.co.jaldavel.clientbeans.domain.profile.ProfileCriteria;

public class JaldavelProfile extends Profile implements android.os.Parcelable{
    private byte age;
    private boolean showNoProfiles = false;

    public boolean isShowNoProfiles() {
        return showNoProfiles;
    }

    public void setShowNoProfiles(boolean showNoProfiles) {
        this.showNoProfiles = showNoProfiles;
    }

    public JaldavelProfile(){

    }

    /**
     * Reads in the same order writeToParcel writes: id, first name, age, gender, seeking gender,
     * maximum distance, distance from user, image URL. Changing the order on one side alone shifts
     * every later field.
     */
    private JaldavelProfile(Parcel in){
        super();
        this.setProfileId((Long) in.readValue(Long.class.getClassLoader()));
        this.setFirstName(in.readString());
        this.setAge(in.readByte());
        this.setGender(GenderOption.tryParse(in.readString()));
        // A criteria object is always created, even when both of its values were written as null.
        ProfileCriteria profileCriteria = new ProfileCriteria(GenderOption.tryParse(in.readString()),(Distance) in.readValue(Distance.class.getClassLoader()));
        this.setProfileCriteria(profileCriteria);
        // A null distance was written as 0, so it comes back as 0.0 rather than null.
        this.setDistanceFromUser(in.readDouble());
        this.setImageURL(in.readString());
    }


    /**
     * Copies the shared profile fields from a chat row; profile criteria are not set, so
     * writeToParcel writes nulls for them.
     */
    public JaldavelProfile(JaldavelChatProfile chatProfile){
        this.setProfileId(chatProfile.getProfileId());
        this.setGender(chatProfile.getGender());
        this.setFirstName(chatProfile.getFirstName());
        this.setCoordinates(chatProfile.getCoordinates());
        this.setAge(chatProfile.getAge());
        this.setImageURL(chatProfile.getImageURL());
        this.setJaldavelMessageURL(chatProfile.getJaldavelMessageURL());
        this.setAbuseHidden(chatProfile.isAbuseHidden());
        this.setBirthday(chatProfile.getBirthday());
        this.setDistanceFromUser(chatProfile.getDistanceFromUser());
    }

    public void setAge(byte age) {
        this.age = age;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Every field is written, as the parcel constructor reads them all. A profile built from
        // a chat row has no profile criteria, and the no-profiles entry has no id, gender or
        // distance: those are written as null (0 for the distance).
        dest.writeValue(this.getProfileId());
        dest.writeString(this.getFirstName());
        dest.writeByte(this.getAge());
        dest.writeString(getGender() == null ? null : getGender().name().toString());
        // When criteria are present, the seeking gender must be set, because name() is called on
        // it.
        dest.writeString(getProfileCriteria() == null ? null : getProfileCriteria().getSeekingGender().name().toString());
        dest.writeValue(getProfileCriteria() == null ? null : getProfileCriteria().getMaximumDistance());
        dest.writeDouble(this.getDistanceFromUser() == null ? 0 : this.getDistanceFromUser());
        dest.writeString(this.getImageURL());
    }

    /**
     * Android looks up a Parcelable's creator through this static field named CREATOR.
     */
    public static final Parcelable.Creator<JaldavelProfile> CREATOR
            = new Parcelable.Creator<JaldavelProfile>() {
        @Override
        public JaldavelProfile createFromParcel(Parcel in) {
            return new JaldavelProfile(in);
        }

        @Override
        public JaldavelProfile[] newArray(int size) {
            return new JaldavelProfile[size];
        }
    };
}
