package app.usage2;

/**
 * Holds network details in static fields, so all callers share one state.
 */
public final class NetworkInfo2 {

   public static final NetworkInfo2 INSTANCE = new NetworkInfo2();
   /**
    * The empty string and -1 are the "unset" values that hasNetworkInfo tests.
    */
   private static String networkId = "";
   private static int networkCode = -1;

   private NetworkInfo2() {
   }

   public static final String getNetworkName() {
      return networkId;
   }

   public static final int getNetworkId() {
      return networkCode;
   }

   /**
    * Returns {@code true} if a network name or a network code is set.
    */
   public static final boolean hasNetworkInfo() {
      // Either field alone is enough, so a code with an empty name still counts.
      return networkId.length() > 0 || networkCode != -1;
   }

}
