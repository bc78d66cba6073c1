package app.notification;

/**
 * Trigger rule of an event task ("task_rule"): active hours, how many events are counted before
 * the action fires and how often it may fire, repeat interval, delay, and the call-duration window
 * of redial events. The type is the id of the event the rule listens to.
 */
public final class TaskRule {
    private final int activeHourStart;
    private final int activeHourEnd;
    private final int maxRoEvents;
    private final int repeatIntervalSeconds;
    private final int maxTmEvents;
    private final int delayMinutes;
    private final int minCallDuration;
    private final int maxCallDuration;
    private final int maxCallTimespan;
    private final String eventTypeId;

    public TaskRule(int activeHourStart, int activeHourEnd, int recurrency, int intervalSec, int numEvents, int delayMinutes,
                    int callMinDurSec, int callMaxDurSec, int callTimespanSec, String type) {
        this.activeHourStart = activeHourStart;
        this.activeHourEnd = activeHourEnd;
        this.maxRoEvents = recurrency;
        this.repeatIntervalSeconds = intervalSec;
        this.maxTmEvents = numEvents;
        this.delayMinutes = delayMinutes;
        this.minCallDuration = callMinDurSec;
        this.maxCallDuration = callMaxDurSec;
        this.maxCallTimespan = callTimespanSec;
        this.eventTypeId = type;
    }

    public int getActiveHourStart() {
        return activeHourStart;
    }

    public int getActiveHourEnd() {
        return activeHourEnd;
    }

    /** "recurrency": after this many fired actions the task stops. */
    public int getMaxRoEvents() {
        return maxRoEvents;
    }

    public int getRepeatIntervalSeconds() {
        return repeatIntervalSeconds;
    }

    /** "num_of_events": events counted before the action fires. */
    public int getMaxTmEvents() {
        return maxTmEvents;
    }

    public int getDelayMinutes() {
        return delayMinutes;
    }

    public int getMinCallDuration() {
        return minCallDuration;
    }

    public int getMaxCallDuration() {
        return maxCallDuration;
    }

    public int getMaxCallTimespan() {
        return maxCallTimespan;
    }

    public String getEventTypeId() {
        return eventTypeId;
    }
}
