package app.notification;

/**
 * What a task does when its rule fires. Type "notif" shows a notification built from the texts,
 * tone flag and action below.
 */
public interface ActionElement {

    String getType();

    String getTickerText();

    String getTitle();

    String getSummary();

    String getContent();

    boolean isToneEnabled();

    NotificationAction getAction();
}
