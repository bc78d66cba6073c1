/*
 * Per-day totals, in whole seconds, for four service states; QosTracker builds them from its
 * millisecond counters and offers no setters.
 */
package app.qos;

public class QosStats {
    private int emergencyOnly;
    private int inService;
    private int outOfService;
    private int powerOff;

    /**
     * The argument order differs from the field order: in-service comes first.
     */
    public QosStats(int inService, int emergencyOnly, int outOfService, int powerOff) {
        this.inService = inService;
        this.emergencyOnly = emergencyOnly;
        this.outOfService = outOfService;
        this.powerOff = powerOff;
    }

    public int getEmergencyOnly() {
        return this.emergencyOnly;
    }

    public int getInService() {
        return this.inService;
    }

    public int getOutOfService() {
        return this.outOfService;
    }

    public int getPowerOff() {
        return this.powerOff;
    }

    /**
     * The labels FS, LS, NS and PowerOff hold the in-service, emergency-only, out-of-service and
     * power-off seconds.
     */
    @Override
    public String toString() {
        return "FS=" + this.inService + "s; LS="
                + this.emergencyOnly + "s; NS="
                + this.outOfService + "s; PowerOff="
                + this.powerOff + "s";
    }
}
