/*
 * Extension-style entry point that rejects null arguments and hands the asset manager and asset
 * name to AssetReader, returning its text unchanged.
 */
package app.support;

import android.content.res.AssetManager;

public abstract class AssetExtensions {

   public static final String readAsset(AssetManager assetManager, String assetId) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(assetManager, "<this>");
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(assetId, "assetId");
      return AssetReader.readAsset(assetManager, assetId);
   }
}
