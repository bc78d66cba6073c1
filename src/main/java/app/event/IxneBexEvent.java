/*
 * Carries one notification event between Android components as a Parcelable value made of ticker
 * text, title, summary, event content, a tone flag, a NotificationAction and a task id.
 * writeToParcel writes the seven fields in a fixed order, and the Parcel constructor, reached
 * through CREATOR, reads them back in that same order and passes them to the field-by-field
 * constructor. equals and hashCode both cover all seven fields, so they stay consistent with each
 * other.
 */
package app.event;

import android.os.Parcel;
import android.os.Parcelable;

import app.notification.NotificationAction;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class IxneBexEvent implements Parcelable {
    /**
     * Android looks up this static field by name to rebuild instances from a Parcel; the marker
     * argument is ignored, so null is fine.
     */
    public static final Creator CREATOR = new Creator(null);
    private String tickerText;
    private String summary;

    @Override
    public int describeContents() {
        return 0;
    }

    private String eventContent;
    private String taskId;
    private String title;
    private boolean toneEnabled;

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Any nonzero byte becomes
     * true, and the action is loaded with NotificationAction's class loader so that its Creator
     * can be found.
     */
    public IxneBexEvent(Parcel parcel) {
        this(parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readByte() != 0, (NotificationAction) parcel.readParcelable(NotificationAction.class.getClassLoader()), parcel.readString());
    }
    public enum ActionType {NOTIFICATION;

        private static final kotlin.enums.EnumEntries entries = kotlin.enums.EnumEntriesKt.enumEntries(values());
    }

    private NotificationAction action;
    /**
     * The argument order matches the parcel order. No argument is checked, and readString may
     * return null, so every String and the action can be null.
     */
    public IxneBexEvent(String str, String str2, String str3, String str4, boolean z, NotificationAction notificationAction, String str5) {
        this.tickerText = str;
        this.title = str2;
        this.summary = str3;
        this.eventContent = str4;
        this.toneEnabled = z;
        this.action = notificationAction;
        this.taskId = str5;
    }

    public static final class Creator implements Parcelable.Creator<IxneBexEvent> {

        private Creator() {
        }

        public Creator(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        @Override
        public IxneBexEvent createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            return new IxneBexEvent(parcel);
        }

        @Override
        public IxneBexEvent[] newArray(int i) {
            return new IxneBexEvent[i];
        }
    }

    /**
     * Stops with false at the first differing field; Intrinsics.areEqual treats two nulls as
     * equal, so null fields never throw.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof IxneBexEvent)) {
            return false;
        }
        IxneBexEvent notificationData = (IxneBexEvent) other;
        if (!Intrinsics.areEqual(tickerText, notificationData.tickerText)) {
            return false;
        }
        if (!Intrinsics.areEqual(title, notificationData.title)) {
            return false;
        }
        if (!Intrinsics.areEqual(summary, notificationData.summary)) {
            return false;
        }
        if (!Intrinsics.areEqual(eventContent, notificationData.eventContent)) {
            return false;
        }
        if (toneEnabled != notificationData.toneEnabled) {
            return false;
        }
        if (!Intrinsics.areEqual(action, notificationData.action)) {
            return false;
        }
        if (!Intrinsics.areEqual(taskId, notificationData.taskId)) {
            return false;
        }
        return true;
    }

    public final NotificationAction getAction() {
        return this.action;
    }

    /**
     * Always NOTIFICATION, the only constant, whatever action is stored.
     */
    public final ActionType getActionType() {
        return ActionType.NOTIFICATION;
    }

    public final String getEventContent() {
        return this.eventContent;
    }

    public final String getTaskId() {
        return this.taskId;
    }

    public final String getNotificationTickerText() {
        return this.tickerText;
    }

    public final String getNotificationTitle() {
        return this.title;
    }

    public final String getNotificationSummary() {
        return this.summary;
    }

    public final boolean isNotificationToneEnabled() {
        return this.toneEnabled;
    }




    /**
     * Uses the usual 31-multiplier combination over the same fields as equals, with null adding 0.
     * With every reference null and the tone off, the result is 1237 (Boolean.hashCode(false))
     * times 31 twice, which is 1188757.
     */
    @Override
    public int hashCode() {
        String str = this.tickerText;
        int i = 0;
        int hashCode = (str == null ? 0 : str.hashCode()) * 31;
        String str2 = this.title;
        int hashCode2 = (hashCode + (str2 == null ? 0 : str2.hashCode())) * 31;
        String str3 = this.summary;
        int hashCode3 = (hashCode2 + (str3 == null ? 0 : str3.hashCode())) * 31;
        String str4 = this.eventContent;
        int hashCode4 = (((hashCode3 + (str4 == null ? 0 : str4.hashCode())) * 31) + Boolean.hashCode(this.toneEnabled)) * 31;
        NotificationAction notificationAction = this.action;
        int hashCode5 = (hashCode4 + (notificationAction == null ? 0 : notificationAction.hashCode())) * 31;
        String str5 = this.taskId;
        if (str5 != null) {
            i = str5.hashCode();
        }
        return hashCode5 + i;
    }

    @Override
    public String toString() {
        return "IxneBexEvent(notificationTickerText=" + this.tickerText + ", notificationTitle=" + this.title + ", notificationSummary=" + this.summary + ", eventContent=" + this.eventContent + ", notificationToneEnabled=" + this.toneEnabled + ", notificationAction=" + this.action + ", taskId=" + this.taskId + ')';
    }

    /**
     * Keep this order in step with the Parcel constructor: reordering or adding a field in only
     * one place shifts every later read.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Intrinsics.checkNotNullParameter(dest, "parcel");
        dest.writeString(this.tickerText);
        dest.writeString(this.title);
        dest.writeString(this.summary);
        dest.writeString(this.eventContent);
        // The boolean is written as one byte, 1 or 0, because it is read back with readByte() !=
        // 0.
        dest.writeByte(this.toneEnabled ? (byte) 1 : 0);
        dest.writeParcelable(this.action, flags);
        dest.writeString(this.taskId);
    }
}
