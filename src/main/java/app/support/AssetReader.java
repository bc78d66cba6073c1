/*
 * Reads a whole asset as UTF-8 text, turning a failure to open, read or close it into a logged
 * error and an empty string.
 */
package app.support;

import android.content.res.AssetManager;

import logging.Logger;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public final class AssetReader {

   public static final AssetReader INSTANCE = new AssetReader();

   private AssetReader() {
   }

   public static final String readAsset(AssetManager assetManager, String assetId) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(assetManager, "assetManager");
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(assetId, "assetId");
      BufferedReader reader;
      try {
         InputStream stream = assetManager.open(assetId);
         kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(stream, "open(...)");
         // Decodes as UTF-8 through an 8192-character buffer; the reader exists only once the open
         // above has succeeded.
         reader = new BufferedReader(new InputStreamReader(stream, kotlin.text.Charsets.UTF_8), 8192);
      } catch (Exception e) {
         // Opening failed, so there is no reader to close; a missing asset and an empty asset both
         // come back as "".
         Logger.INSTANCE.log(e, "readAsset: ");
         return "";
      }

      String content;
      try {
         content = kotlin.io.TextStreamsKt.readText(reader);
      } catch (Throwable readError) {
         // close the reader, keeping the read failure as the primary error
         try {
            // Closes the reader while keeping the read error as the primary one, then rethrows it
            // so the handler below logs it and returns "".
            kotlin.io.CloseableKt.closeFinally(reader, readError);
            throw readError;
         } catch (Exception e) {
            Logger.INSTANCE.log(e, "readAsset: ");
            return "";
         }
      }

      try {
         // The reader is closed on success too; if closing fails, the text already read is dropped
         // and "" is returned.
         kotlin.io.CloseableKt.closeFinally(reader, null);
         return content;
      } catch (Exception e) {
         Logger.INSTANCE.log(e, "readAsset: ");
         return "";
      }
   }
}
