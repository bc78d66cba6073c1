package app.support;

import android.content.res.AssetManager;

/**
 * Extension-style entry point that delegates to AssetReader with the same empty-string-on-failure
 * contract.
 */
public abstract class AssetExtensions {

   public static final String readAsset(AssetManager assetManager, String assetId) {
      w9.m_2.f(assetManager, "<this>");
      w9.m_2.f(assetId, "assetId");
      return AssetReader.readAsset(assetManager, assetId);
   }
}
