/*
 * Turns a QuestionnaireNotification into an AlertDialog with a title, an HTML message with
 * clickable links and up to three buttons. The actions at indices 0, 1 and 2 become the positive,
 * negative and neutral buttons. A click builds an Intent from the action's type and target, starts
 * it if some app can handle it, then dismisses the dialog. The dialog is shown as soon as it is
 * built, so callers get one already on screen.
 */
package com.ixvoza.questionnaireLib.ui;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ixvoza.questionnaireLib.model.QuestionnaireNotification;

import resources.StyleResources;

/**
 * Class used to display dialog popups for questionnaire result notifications.
 * See {@link QuestionnaireNotification}.
 */
public class ResultNotificationDialog {
    //region Helpers
    private static DialogInterface.OnClickListener createClickListener(final QuestionnaireNotification.Action action, final Context context)
    {
        return (dialog, which)->{
            onActionClicked(action, context, dialog, which);
        };
    }

    /**
     * Maps the action type to an Intent: a view intent on the target URI, a launcher start of the
     * component named by the target, or a plain-text send with the target as sole recipient. A
     * type with no case here, such as NONE, yields null.
     */
    private static Intent createIntent(QuestionnaireNotification.Action action)
    {
        Intent intent = null;

        switch (action.getType())
        {
            case OPEN_URL:
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(action.getTarget()));
                break;
            case OPEN_APP:
                intent = new Intent(Intent.ACTION_MAIN);
                // The target is read as a flattened component name, a package and a class joined
                // by a slash.
                intent.setComponent(ComponentName.unflattenFromString(action.getTarget()));
                // Starting an activity from a Context that is not an Activity requires a new task,
                // and the caller may pass any Context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                break;
            case SEND_MAIL:
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // mail apps expect the recipients as an array
                intent.putExtra(Intent.EXTRA_EMAIL, new String[] { action.getTarget() });
                intent.putExtra(Intent.EXTRA_SUBJECT, "");
                intent.putExtra(Intent.EXTRA_TEXT, "");
                break;
        }

        return intent;
    }

    private static AlertDialog.Builder createBuilder(Context context)
    {
        // Every dialog built here uses the library's dialog theme.
        return new AlertDialog.Builder(context, StyleResources.dialogTheme);
    }

    private static void onActionClicked(QuestionnaireNotification.Action action, Context context, DialogInterface dialog, int which)
    {
        // NONE actions only dismiss; no intent is built for them.
        if (action.getType() != QuestionnaireNotification.Action.Type.NONE)
        {
            Intent intent = createIntent(action);
            if (intent != null)
            {
                try
                {
                    context.startActivity(intent);
                }
                catch (ActivityNotFoundException e)
                {
                    // No installed app can handle the intent; the dialog is still dismissed.
                }
            }
        }

        // Dismissal runs on every click, whether the action started, was NONE or found no handler.
        dialog.dismiss();
    }

    private static void enableLinkMovement(AlertDialog dlg)
    {
        // The message view exists only once the dialog is shown, so this runs after
        // builder.show(); LinkMovementMethod makes links from the HTML content clickable.
        TextView messageText = dlg.findViewById(android.R.id.message);
        if (messageText != null)
            messageText.setMovementMethod(LinkMovementMethod.getInstance());
    }
    //endregion

    //region Static Factory
    /**
     * Returns a dialog box with the provided QuestionnaireNotification instance. Actions provided in the notification
     * are transformed into buttons and their labels.
     * See {@link QuestionnaireNotification}.
     * @param context
     * @param notification
     * @return Dialog built from the notification.
     */
    @Deprecated
    public static AlertDialog getDialog(final Context context, QuestionnaireNotification notification)
    {
        AlertDialog.Builder builder = createBuilder(context);

        builder.setTitle(notification.getTitle())
                .setMessage(Html.fromHtml(notification.getContent()));


        // The actions list must hold at least three entries, since indices 0 to 2 are read
        // directly. A null first action still gives an OK button with no listener, which just
        // closes the dialog; a null second or third action leaves that button out.
        if (notification.getActions().get(0) != null)
            builder.setPositiveButton(notification.getActions().get(0).getCaption(),
                    createClickListener(notification.getActions().get(0), context));
        else
            builder.setPositiveButton(android.R.string.ok, null);

        if (notification.getActions().get(1) != null)

            builder.setNegativeButton(notification.getActions().get(1).getCaption(),
                    createClickListener(notification.getActions().get(1), context));

        if (notification.getActions().get(2) != null)
            builder.setNeutralButton(notification.getActions().get(2).getCaption(),
                    createClickListener(notification.getActions().get(2), context));

        // show() both creates and displays the dialog, so the returned dialog is already on
        // screen.
        AlertDialog dialog = builder.show();

        enableLinkMovement(dialog);
        return dialog;
    }

    /**
     * Returns the dialog for the provided questionnaire result notification.
     * See {@link #getDialog(Context, QuestionnaireNotification)}.
     * @param context
     * @param notification
     * @return
     */
    public static AlertDialog showResultDialog(Context context, QuestionnaireNotification notification)
    {
        // Delegates to getDialog, so the dialog is already shown when returned.
        return getDialog(context, notification);
    }
    //endregion
}
