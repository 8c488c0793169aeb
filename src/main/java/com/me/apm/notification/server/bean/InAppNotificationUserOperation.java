package com.me.apm.notification.server.bean;

/**
 * One user's state of a notification (read, deleted, turned off: 1 or 0).
 */
public class InAppNotificationUserOperation {

    /**
     * Unset ids read 0. The flags are int 1 or 0, not boolean. An unset flag reads 0, meaning not
     * read, not deleted and not turned off.
     */
    private long notificationId;
    private long notificationCode;
    private long userId;
    private int isRead;
    private int isDeleted;
    private int isTurnedOff;

    public long getNotificationId() { return notificationId; }
    public void setNotificationId(long notificationId) { this.notificationId = notificationId; }
    public long getNotificationCode() { return notificationCode; }
    public void setNotificationCode(long notificationCode) { this.notificationCode = notificationCode; }
    public long getUserId() { return userId; }
    public void setUserId(long userId) { this.userId = userId; }
    public int getIsRead() { return isRead; }
    public void setIsRead(int isRead) { this.isRead = isRead; }
    public int getIsDeleted() { return isDeleted; }
    public void setIsDeleted(int isDeleted) { this.isDeleted = isDeleted; }
    public int getIsTurnedOff() { return isTurnedOff; }
    public void setIsTurnedOff(int isTurnedOff) { this.isTurnedOff = isTurnedOff; }
}
