/*
 * Shows and cancels survey notifications for the questionnaire library, which calls back through
 * the SurveyListener methods. One instance is kept in a static field: create builds it and
 * registers channels on Android O and later, and getInstance returns it afterwards. Each survey
 * event picks a target screen and a channel by notification type and wraps the target in a
 * PendingIntent. The notification is posted with the type's code as tag and a fixed id, so a newer
 * one of a type replaces the older and the cancel methods can remove each type on its own.
 */
package com.ixvoza.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import app.core.Screen;
import app.res.DrawableRes;
import app.res.StringResources;
import app.support.AndroidVersion;

import com.ixvoza.questionnaireLib.SurveyListener;
import com.ixvoza.questionnaireLib.Surveys;
import com.ixvoza.questionnaireLib.model.QuestionnaireNotification;

import logging.Logger;

public class VfNotificationManager implements SurveyListener {
    /**
     * Null until create runs, and in that case getInstance logs an error but still returns null.
     */
    private static VfNotificationManager INSTANCE;
    private Context context;
    private NotificationManager notificationManager;

    private VfNotificationManager(Context ctx) {
        context = ctx;
        notificationManager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);

        if (AndroidVersion.getSdkVersion() >= Build.VERSION_CODES.O) {
            createChannels();
        }
    }

    /**
     * Each code doubles as the notification tag when posting and cancelling.
     */
    enum NotificationType {
        QUESTIONNAIRE("qnn"), QUESTIONNAIRE_RESULT("qnn_res");

        private String code;

        NotificationType(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }
    }

    /**
     * Each call replaces the stored instance. BaseApp calls it during start-up after the app
     * config is set, which createChannels needs.
     */
    static synchronized VfNotificationManager create(Context context) {
        INSTANCE = new VfNotificationManager(context);
        return INSTANCE;
    }

    private void createChannels() {
        String notificationChannelName = context.getString(StringResources.notificationChannel);
        NotificationChannel channel = new NotificationChannel("NOTIFICATION_CHANNEL_GENERAL", notificationChannelName, NotificationManager.IMPORTANCE_DEFAULT);
        notificationManager.createNotificationChannel(channel);

        // The questionnaire channel is registered only when the config allows roaming, yet survey
        // notifications post to this channel id either way.
        if (BaseApp.getAppConfig().isRoamingAllowed()) {
            String qNotificationChannelName = context.getString(StringResources.questionnaireNotification);
            NotificationChannel qChannel = new NotificationChannel(
                    "NOTIFICATION_CHANNEL_QNN",
                    qNotificationChannelName,
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(qChannel);
        }
    }

    public static synchronized VfNotificationManager getInstance() {
        if (INSTANCE == null) {
            Logger.error("getInstance: VFNotificationManager was null!!");
        }
        return INSTANCE;
    }

    /**
     * Returns null for any other type, and showNotification then posts nothing. Results open the
     * info screen with the type attached as an extra.
     */
    private Intent createIntent(NotificationType type) {
        Intent notificationIntent = null;
        if (type == NotificationType.QUESTIONNAIRE) {

            notificationIntent = new Intent(context, Screen.QUESTIONNAIRE.activityClass);
        } else if (type == NotificationType.QUESTIONNAIRE_RESULT) {
            notificationIntent = new Intent(context, Screen.INFO.activityClass);
            notificationIntent.putExtra("NOTIFICATION_TYPE", NotificationType.QUESTIONNAIRE_RESULT);
        }
        return notificationIntent;
    }

    public void cancelAll() {
        notificationManager.cancelAll();
    }

    public void cancelSurveyNotifications() {
        cancelQuestionnaire();
        cancelQuestionnaireResult();
    }

    public void cancelQuestionnaire() {
        String id = NotificationType.QUESTIONNAIRE.getCode();
        // The tag plus the fixed id 1300 matches what showNotification posts for this type, so
        // only the questionnaire notification is removed.
        notificationManager.cancel(id, 1300);
    }

    public void cancelQuestionnaireResult() {
        String id = NotificationType.QUESTIONNAIRE_RESULT.getCode();
        notificationManager.cancel(id, 1300);
    }

    void showNotification(QuestionnaireNotification notification, NotificationType type) {
        String ticker = notification.getTickerText();
        String title = notification.getTitle();
        String content = notification.getContent();
        boolean tone = notification.isToneEnabled();
        Intent notificationIntent = createIntent(type);
        if (notificationIntent == null) {
            return;
        }
        // For results, this reads back the type that createIntent attached, so the type stays
        // QUESTIONNAIRE_RESULT.
        if (notificationIntent.hasExtra("NOTIFICATION_TYPE")) {
            type = (NotificationType) notificationIntent.getSerializableExtra("NOTIFICATION_TYPE");
        }
        long when = System.currentTimeMillis();
        // Both types share request code 0, but their intents differ by target activity.
        // FLAG_UPDATE_CURRENT refreshes the extras of a matching earlier intent, and Android 12
        // and later require a mutability flag such as FLAG_IMMUTABLE.
        PendingIntent pNotificationIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        String channelId = "NOTIFICATION_CHANNEL_GENERAL";
        // A new survey goes to the questionnaire channel, while a result goes to the general
        // channel.
        if (type == NotificationType.QUESTIONNAIRE) {
            channelId = "NOTIFICATION_CHANNEL_QNN";
        }
        Notification builtNotification = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(DrawableRes.icon)
                .setTicker(ticker)
                .setWhen(when)
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(pNotificationIntent)
                .build();
        // Assigning replaces any flags the builder set, and auto-cancel removes the notification
        // when it is tapped.
        builtNotification.flags = Notification.FLAG_AUTO_CANCEL;
        if (tone) {
            builtNotification.defaults = Notification.DEFAULT_SOUND;
        }
        // With a type, the code becomes the tag, for example tag qnn with id 1300, which is what
        // the cancel methods target.
        if (type != null) {
            notificationManager.notify(type.getCode(), 1300, builtNotification);
        } else {
            notificationManager.notify(1300, builtNotification);
        }
    }

    @Override
    public void onSurveyAvailable(QuestionnaireNotification notification) {
        // Both callbacks post nothing while survey notifications are disabled in the library.
        if (Surveys.getInstance().areSurveyNotificationsEnabled()) {
            showNotification(notification, VfNotificationManager.NotificationType.QUESTIONNAIRE);
        }
    }

    @Override
    public void onSurveyResultsAvailable(QuestionnaireNotification notification) {
        if (Surveys.getInstance().areSurveyNotificationsEnabled()) {
            showNotification(notification, VfNotificationManager.NotificationType.QUESTIONNAIRE_RESULT);
        }
    }
}
