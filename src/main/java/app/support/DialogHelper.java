/*
 * Builds and shows the app's alert, message, settings, confirmation and fragment-based dialogs.
 * Every builder comes from newDialogBuilder, and buildAlertDialog adds a shared title and a
 * dismiss button that clears the pending-dialog preference. The settings dialog clears the same
 * preference after trying to launch its intent. The two fragment dialogs are added over the
 * activity's content view and placed on the back stack.
 */
package app.support;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import app.dialog.RoundedDialogBuilder;
import preferences.AppPreferences;
import app.res.LayoutIds;
import app.res.MiscResources;
import app.res.StringResources;
import com.tm.monitoring.RoMonitor;
import com.ixvoza.info.InfoDialogFragment;
import com.ixvoza.info.InfoDialogFragment2;

public abstract class DialogHelper {

   /**
    * Builds an alert dialog with the given message.
    */
   public static AlertDialog.Builder buildAlertDialog(Context context, int message) {
      AlertDialog.Builder builder = newDialogBuilder(context);
      // The dismiss button sets the pending-dialog flag in AppPreferences to false; showAlert and
      // showSettingsDialog both inherit this button.
      builder.setTitle(StringResources.alertTitle).setMessage(message).setNegativeButton(StringResources.alertDismiss, (dialog, which) -> {
         onDialogDismiss(dialog, which);
      });
      return builder;
   }

   /**
    * Constructs a builder for a new dialog.
    */
   public static AlertDialog.Builder newDialogBuilder(Context context) {
      AlertDialog.Builder builder = new RoundedDialogBuilder(context, MiscResources.resMisc);
      return builder;
   }

   private static void onDialogDismiss(DialogInterface dialog, int which) {
      AppPreferences.setDialogPending(false);
   }

   private static void startSettingsOrToast(Context context, Intent intent, DialogInterface dialog, int which) {
      try {
         // If the target activity is missing or fails to start, the exception goes to RoMonitor
         // and a toast tells the user instead of letting it propagate.
         context.startActivity(intent);
      } catch (Exception e) {
         RoMonitor.logException(e);
         Toast.makeText(context, "Could not open settings.", 0).show();
      }
      // The flag is cleared whether or not the activity started.
      AppPreferences.setDialogPending(false);
   }

   public static void enableMessageLinks(AlertDialog dialog) {
      // Looks the message view up by its platform id; if it isn't found, the dialog is left
      // unchanged.
      TextView message = (TextView) dialog.findViewById(android.R.id.message);
      if (message != null) {
         message.setMovementMethod(LinkMovementMethod.getInstance());
      }
   }

   public static AlertDialog showAlert(Context context, int message) {
      AlertDialog.Builder builder = buildAlertDialog(context, message);
      // A null listener means OK only closes the dialog; the pending flag is cleared only by the
      // dismiss button.
      builder.setPositiveButton(android.R.string.ok, null);
      return builder.show();
   }

   public static void showSettingsDialog(Context context, int message, Intent intent) {
      AlertDialog.Builder builder = buildAlertDialog(context, message);
      // The positive button launches the intent and then clears the pending flag; the neutral
      // Cancel button has no listener and only closes the dialog.
      builder.setPositiveButton(StringResources.openSettings, (dialog, which) -> {
         startSettingsOrToast(context, intent, dialog, which);
      }).setNeutralButton(StringResources.cancel, null);
      builder.show();
   }

   public static AlertDialog showMessageDialog(Context context, int title, int message) {
      // Resolves both string resources first, then reuses showTextDialog with its single Close
      // button.
      CharSequence titleText = context.getString(title);
      CharSequence messageText = context.getString(message);
      return showTextDialog(context, titleText, messageText);
   }

   public static AlertDialog showTextDialog(Context context, CharSequence title, CharSequence message) {
      AlertDialog.Builder builder = newDialogBuilder(context);
      builder.setTitle(title).setMessage(message).setPositiveButton(StringResources.close, null);
      return builder.show();
   }

   public static void showNetInitiativeDialog(FragmentActivity activity, InfoDialogFragment.ActionListener listener) {
      androidx.fragment.app.FragmentManager fragmentManager = activity.getSupportFragmentManager();
      InfoDialogFragment fragment = InfoDialogFragment.newInstance();
      // The listener is set before the transaction is committed, so the fragment already has it
      // when it is attached.
      fragment.setListener(listener);
      FragmentTransaction transaction = fragmentManager.beginTransaction();
      transaction.setTransition(4097);
      // Adding into android.R.id.content lays the fragment over the activity's content; the back
      // stack entry lets Back remove it, and the tag lets it be found later.
      transaction.add(android.R.id.content, fragment, "net_initiative").addToBackStack(null).commit();
   }

   public static AppCompatDialog showConfirmDialog(Context context, String title, String message, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener, boolean withContentView) {
      AlertDialog.Builder builder = newDialogBuilder(context);
      if (withContentView) {
         View content = LayoutInflater.from(builder.getContext()).inflate(LayoutIds.dialogContent, null, false);
         // 18 dp converted to pixels for the current screen; at a density of 2.0 this is 36 px,
         // applied as left and right padding only.
         int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18.0F, context.getResources().getDisplayMetrics());
         builder.setView(content, padding, 0, padding, 0);
      }

      // Not cancelable, so Back and outside taps do nothing and the user must either confirm or
      // decline.
      builder.setTitle(title).setMessage(message).setCancelable(false).setPositiveButton(StringResources.confirm, positiveListener).setNegativeButton(StringResources.decline, negativeListener);
      return builder.show();
   }

   public static void showTermsDialog(FragmentActivity activity, InfoDialogFragment2.Listener listener) {
      androidx.fragment.app.FragmentManager fragmentManager = activity.getSupportFragmentManager();
      InfoDialogFragment2 fragment = InfoDialogFragment2.newInstance();
      fragment.setListener(listener);
      FragmentTransaction transaction = fragmentManager.beginTransaction();
      transaction.setTransition(4097);
      // Same transaction shape as the network dialog above, but under the "terms" tag.
      transaction.add(android.R.id.content, fragment, "terms").addToBackStack(null).commit();
   }
}
