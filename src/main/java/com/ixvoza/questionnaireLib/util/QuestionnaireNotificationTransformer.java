/*
 * Maps a core IxneBexEvent's ticker text, title, summary and tone setting into a
 * QuestionnaireNotification of type "notif" that has an empty action map.
 */
package com.ixvoza.questionnaireLib.util;

import com.ixvoza.questionnaireLib.model.QuestionnaireNotification;

import java.util.Collections;

import app.event.IxneBexEvent;

public class QuestionnaireNotificationTransformer {

    public QuestionnaireNotification transform(IxneBexEvent coreEvent) {
        return new QuestionnaireNotification("notif", coreEvent.getNotificationTickerText(), coreEvent.getNotificationTitle(),
                coreEvent.getNotificationSummary(), Collections.emptyMap(), coreEvent.isNotificationToneEnabled());
    }
}
