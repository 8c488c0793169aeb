package com.adventnet.appmanager.util;

/**
 * Not synchronized; callers sharing an instance across threads must guard it themselves.
 */
public class AttemptLockManager {
    private int max_allowed_attempts = 0;
    private long lock_period = 0l;
    private int completedAttempts = 0;
    private long lockedTill = 0l;

    /**
    *@param attempt_count number of attempt after which it will be locked
    *@param lock_millisecs duration of lock
    */
    public AttemptLockManager(int attempt_count, long lock_millisecs) {
        this.max_allowed_attempts = attempt_count;
        this.lock_period = lock_millisecs;
    }

    /**
    *To check if it is locked
    *@return remaining lock time in milliseconds, 0 if not locked
    */
    public long isLocked() {
        long currentTime = System.currentTimeMillis();
        // The lock applies only once the attempt count reaches the limit. A limit of 0 or less
        // counts as reached from the start.
        if (completedAttempts >= max_allowed_attempts) {
            // An expired lock, or a limit reached with no lock time set, resets the counter and
            // attempts, so each lock period allows max_allowed_attempts more tries.
            if (lockedTill == 0 || lockedTill <= currentTime) {
                unlock(); // to unlock after the lock period completion
                return 0l;
            } else {
                return lockedTill - currentTime;
            }
        } else {
            return 0l;
        }
    }

    /*To record an attempt
    *This method should be called after each attempt to record and lock it after 
    *the specified number of attempts are completed
    *@return the time in milliseconds when it gets unlocked if the lock starts with this attempt, otherwise 0
    */

    public long recordAttempt() {
        completedAttempts += 1;
        // Only the attempt that reaches the limit starts the lock. Later attempts return 0 and do
        // not extend it.
        if (completedAttempts >= max_allowed_attempts && lockedTill == 0) {
            lockedTill = System.currentTimeMillis() + lock_period;
            return lockedTill;
        } else {
            return 0l;
        }
    }

    /**
    *Unlocks the AttemptLockManager and resets the number of completed attempts. 
    */
    public void unlock() {
        completedAttempts = 0;
        lockedTill = 0l;
    }

    /**
    *Gets the total number of attempts completed. 
    */
    public int getCompletedAttempts() {
        return completedAttempts;
    }

    /**
    *Sets the total number of attempts completed.
    * It was implemented so that the count can be shared and preserved between
    * objects 
    */
    public void setCompletedCount(int count) {
        completedAttempts = count;
    }
}
