package app.notification;

/**
 * Notification action of a remote task ("task_action"): texts, link, tone flag, the tap action
 * and the action type.
 */
public final class NotificationConfig implements ActionElement {
    private final String tickerText;
    private final String title;
    private final String summary;
    private final String content;
    private final String url;
    private final boolean toneEnabled;
    private final NotificationAction action;
    private final String type;

    public NotificationConfig(String tickerText, String title, String summary, String content, String url,
                              boolean toneEnabled, NotificationAction action, String type) {
        this.tickerText = tickerText;
        this.title = title;
        this.summary = summary;
        this.content = content;
        this.url = url;
        this.toneEnabled = toneEnabled;
        this.action = action;
        this.type = type;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public String getTickerText() {
        return tickerText;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getSummary() {
        return summary;
    }

    @Override
    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public boolean isToneEnabled() {
        return toneEnabled;
    }

    @Override
    public NotificationAction getAction() {
        return action;
    }
}
