/*
 * Measures the current round's running time in minutes from start and end timestamps in seconds,
 * persisted as "StartTime" and "EndTime". An endTime of 0 means the round is still running, so the
 * duration runs up to now. reset starts a fresh clock, addFirstPoints restarts it when the first
 * points arrive long after the last start, and roundFinished freezes or resumes it. The round
 * number is kept only in memory.
 */
package ch.drabelia.jasstafel;

import android.content.SharedPreferences;
import android.util.Log;

public class RoundDuration {
    /**
     * In DEBUG builds the divisor is 1, so the reported "minutes" are seconds.
     */
    public static int SEC2MIN = BuildConfig.DEBUG ? 1 : 60;
    private static final int FIRST_ROUND_DURATION_MIN = 10;
    private static final int REASONABLE_DURATION_MIN = 300;


    private long startTime;
    private long endTime;
    private final SharedPreferences preferences;
    private int roundNo = 0;

    public RoundDuration(SharedPreferences preferences) {
        this.preferences = preferences;
        startTime = preferences.getLong("StartTime", 0);
        endTime = preferences.getLong("EndTime", 0);
    }

    public void reset() {
        startTime = getTimestamp();
        endTime = 0;

        SharedPreferences.Editor timePreferences = preferences.edit();
        timePreferences.putLong("StartTime", startTime);
        timePreferences.putLong("EndTime", endTime);
        timePreferences.apply();
    }

    public void addFirstPoints() {
        int duration = getRoundDuration();
        // Started 25 minutes ago gives 25 > 10, so the clock restarts; at 8 minutes it is kept.
        if (duration > FIRST_ROUND_DURATION_MIN) {
            // Reset chronometer
            Log.d("RoundDuration", "reset after " + duration);
            reset();
        }
    }

    public void roundFinished(boolean finished) {
        // true freezes the duration at now; false clears the end so time again runs from the
        // original start.
        if (finished) endTime = getTimestamp();
        else endTime = 0;
        SharedPreferences.Editor timePreferences = preferences.edit();
        timePreferences.putLong("EndTime", endTime);
        timePreferences.apply();
    }

    public int getRoundDuration() {
        // With start 1000 s, end 0 and now 4000 s, this gives 3000 / 60 = 50 minutes, truncated;
        // with nothing stored, start is 0 and the count runs from the epoch, which isReasonable
        // rejects.
        long elapsed = (endTime == 0 ? getTimestamp() : endTime) - startTime;
        return (int) (elapsed / SEC2MIN);
    }

    public boolean isReasonable() {
        // Anything under 300 minutes passes.
        return (getRoundDuration() < REASONABLE_DURATION_MIN);
    }

    private long getTimestamp() {
        return System.currentTimeMillis() / 1000;
    }

    public int getRoundNo() {
        return roundNo;
    }

    public void setRoundNo(int roundNo) {
        this.roundNo = roundNo;
    }
}
