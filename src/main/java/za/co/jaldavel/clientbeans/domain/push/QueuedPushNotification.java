package za.co.jaldavel.clientbeans.domain.push;

import java.io.Serializable;
import java.util.Date;

/**
 * A {@link QueuedPushNotification} represents a queued push notification from the framework's
 * point of view, and does not necessarily relate to local storage entities in any direct manner.
 * 
 */
public class QueuedPushNotification implements Serializable {
    /**
     * Keep this value fixed when fields change compatibly, or previously serialized instances will
     * no longer deserialize.
     */
    private static final long serialVersionUID = 4901364796217345112L;

    /**
     * The primary identifier of the given {@link QueuedPushNotification}.
     */
    private Long id;

    /**
     * The enum indicating what type of message is being indicated.
     */
    private PushNotificationType pushNotificationType;

    /**
     * The id of the object the notification relates to.
     */
    private Long relatedId;

    /**
     * The Date the queued push notification was created.
     */
    private Date dateCreated;

    /**
     * Instantiate an empty {@link QueuedPushNotification} object with no parameters.
     */
    protected QueuedPushNotification() {
        // Do nothing
    }

    /**
     * Instantiate the {@link QueuedPushNotification} object with the obligatory parameters.
     */
    public QueuedPushNotification(PushNotificationType pushNotificationType, Long relatedId) {
        // The id and dateCreated fields are not set here and stay null until their setters are
        // called.
        this.pushNotificationType = pushNotificationType;
        this.relatedId = relatedId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public PushNotificationType getPushNotificationType() {
        return pushNotificationType;
    }

    public void setPushNotificationType(PushNotificationType pushNotificationType) {
        this.pushNotificationType = pushNotificationType;
    }

    public Long getRelatedId() {
        return relatedId;
    }

    public void setRelatedId(Long relatedId) {
        this.relatedId = relatedId;
    }

    public Date getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(Date dateCreated) {
        this.dateCreated = dateCreated;
    }

    @Override
    public String toString() {
        return "QueuedPushNotification [id=" + id + ", pushNotificationType=" + pushNotificationType + ", relatedId="
                + relatedId + ", dateCreated=" + dateCreated + "]";
    }
}
