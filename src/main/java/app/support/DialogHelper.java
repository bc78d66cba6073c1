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

import androidx.appcompat.app.y_2;
import androidx.fragment.app.f0_2;
import androidx.fragment.app.j_2;

import app.dialog.RoundedDialogBuilder;
import app.prefs.AppPreferences;
import app.res.LayoutIds;
import app.res.MiscResources;
import app.res.StringResources;
import com.tm.monitoring.RoMonitor;
import com.ixvoza.info.InfoDialogFragment;
import com.ixvoza.info.TermsDialogFragment;

/**
 * Static helpers that build and present the app's dialogs; every builder comes from
 * newDialogBuilder, so all dialogs share the rounded style.
 */
public abstract class DialogHelper {

   /**
    * Builds an alert dialog with the given message.
    */
   public static androidx.appcompat.app.c_2.a_2 buildAlertDialog(Context context, int message) {
      // The dismiss button clears the dialog-pending preference, so any dialog built from this one
      // resets the flag when dismissed.
      androidx.appcompat.app.c_2.a_2 builder = newDialogBuilder(context);
      builder.q(StringResources.alertTitle).g(message).i(StringResources.alertDismiss, (dialog, which) -> {
         onDialogDismiss(dialog, which);
      });
      return builder;
   }

   /**
    * Constructs a builder for a new dialog.
    */
   public static androidx.appcompat.app.c_2.a_2 newDialogBuilder(Context context) {
      androidx.appcompat.app.c_2.a_2 builder = new RoundedDialogBuilder(context, MiscResources.resMisc);
      return builder;
   }

   /**
    * Only clears the flag; the click arguments are not used.
    */
   private static void onDialogDismiss(DialogInterface dialog, int which) {
      AppPreferences.setDialogPending(false);
   }

   /**
    * Any failure to start the settings screen is logged and shown as a toast instead of crashing.
    * The pending flag is cleared in both cases.
    */
   private static void startSettingsOrToast(Context context, Intent intent, DialogInterface dialog, int which) {
      try {
         context.startActivity(intent);
      } catch (Exception e) {
         RoMonitor.logException(e);
         Toast.makeText(context, "Could not open settings.", 0).show();
      }
      AppPreferences.setDialogPending(false);
   }

   /**
    * Makes links in the message clickable; if the dialog has no message view, nothing happens. The
    * message view exists only after the dialog has been created.
    */
   public static void enableMessageLinks(androidx.appcompat.app.c_2 dialog) {
      TextView message = (TextView) dialog.findViewById(android.R.id.message);
      if (message != null) {
         message.setMovementMethod(LinkMovementMethod.getInstance());
      }
   }

   public static androidx.appcompat.app.c_2 showAlert(Context context, int message) {
      androidx.appcompat.app.c_2.a_2 builder = buildAlertDialog(context, message);
      builder.n(android.R.string.ok, null);
      return builder.u();
   }

   /**
    * The settings button needs an intent that can resolve; if it fails, the user sees a toast
    * instead.
    */
   public static void showSettingsDialog(Context context, int message, Intent intent) {
      androidx.appcompat.app.c_2.a_2 builder = buildAlertDialog(context, message);
      builder.n(StringResources.openSettings, (dialog, which) -> {
         startSettingsOrToast(context, intent, dialog, which);
      }).k(StringResources.cancel, null);
      builder.u();
   }

   public static androidx.appcompat.app.c_2 showMessageDialog(Context context, int title, int message) {
      CharSequence titleText = context.getString(title);
      CharSequence messageText = context.getString(message);
      return showTextDialog(context, titleText, messageText);
   }

   public static androidx.appcompat.app.c_2 showTextDialog(Context context, CharSequence title, CharSequence message) {
      androidx.appcompat.app.c_2.a_2 builder = newDialogBuilder(context);
      builder.r(title).h(message).n(StringResources.close, null);
      return builder.u();
   }

   /**
    * The fragment is added over android.R.id.content with tag "net_initiative", and the
    * transaction goes on the back stack, so Back removes it.
    */
   public static void showNetInitiativeDialog(j_2 activity, InfoDialogFragment.ActionListener listener) {
      androidx.fragment.app.w_2 fragmentManager = activity.getSupportFragmentManager();
      InfoDialogFragment fragment = InfoDialogFragment.newInstance();
      fragment.setListener(listener);
      f0_2 transaction = fragmentManager.p();
      transaction.s(4097);
      transaction.c(android.R.id.content, fragment, "net_initiative").g(null).h();
   }

   public static y_2 showConfirmDialog(Context context, String title, String message, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener, boolean withContentView) {
      androidx.appcompat.app.c_2.a_2 builder = newDialogBuilder(context);
      if (withContentView) {
         // The view is inflated with no parent, so layout params from the XML root are not
         // applied.
         View content = LayoutInflater.from(builder.b()).inflate(LayoutIds.dialogContent, null, false);
         // 18 dp converted to pixels for the current density, e.g. 36 px at density 2.0.
         int padding = (int) TypedValue.applyDimension(1, 18.0F, context.getResources().getDisplayMetrics());
         builder.t(content, padding, 0, padding, 0);
      }

      builder.r(title).h(message).d(false).n(StringResources.confirm, positiveListener).i(StringResources.decline, negativeListener);
      return builder.u();
   }

   /**
    * Same transaction pattern as showNetInitiativeDialog, with tag "terms".
    */
   public static void showTermsDialog(j_2 activity, TermsDialogFragment.Listener listener) {
      androidx.fragment.app.w_2 fragmentManager = activity.getSupportFragmentManager();
      TermsDialogFragment fragment = TermsDialogFragment.newInstance();
      fragment.setListener(listener);
      f0_2 transaction = fragmentManager.p();
      transaction.s(4097);
      transaction.c(android.R.id.content, fragment, "terms").g(null).h();
   }
}
