/*
 * Base for query results that hold a device model, the raw response and upstream and downstream
 * bitrates, which a subclass's parse fills in, along with the query type and a WifiInfoSnapshot.
 * create rebuilds a result from stored values without any parsing.
 */
package app.connectivity;

import app.wifi.WifiInfoSnapshot;

public abstract class IadQueryResult {
   /**
    * Package-private so that subclasses in this package, such as HttpIadQuery.parse, can write
    * these fields directly.
    */
   String deviceModel = "";
   String response = "";
   private final IadQueryResult.QueryType queryType;
   private WifiInfoSnapshot context;
   long downlinkBitrate = 0L;
   long uplinkBitrate = 0L;

   IadQueryResult(WifiInfoSnapshot context, IadQueryResult.QueryType queryType) {
      this.context = context;
      this.queryType = queryType;
   }

   /**
    * Picks UpnpQuery or HttpIadQuery by type, with a null context, and copies the given values in;
    * response stays "" because parse is never called.
    */
   public static IadQueryResult create(IadQueryResult.QueryType type, String deviceModel, long downlinkBitrate, long uplinkBitrate) {
      IadQueryResult iadQueryResult = null;
      switch(type) {
      case UPNP_QUERY:
         iadQueryResult = new UpnpQuery(null);
         break;
      case HTTP_QUERY:
         iadQueryResult = new HttpIadQuery(null);
         break;
      default:
         break;
      }

      iadQueryResult.deviceModel = deviceModel;
      iadQueryResult.downlinkBitrate = downlinkBitrate;
      iadQueryResult.uplinkBitrate = uplinkBitrate;
      return iadQueryResult;
   }

   public String getDeviceModel() {
      return this.deviceModel;
   }

   public long getDownlinkBitrate() {
      return this.downlinkBitrate;
   }

   public WifiInfoSnapshot getContext() {
      return this.context;
   }

   public long getUplinkBitrate() {
      return this.uplinkBitrate;
   }

   public IadQueryResult.QueryType getQueryType() {
      return this.queryType;
   }

   public abstract boolean parse(String response);

   @Override
   public String toString() {
      return "STIADQueryResult{deviceModel='" + this.deviceModel + '\'' + ", response='" + this.response + '\'' + ", uplinkBitrate=" + this.uplinkBitrate + ", downlinkBitrate=" + this.downlinkBitrate + ", queryType=" + this.queryType + '}';
   }

   public enum QueryType {
      UPNP_QUERY(0),
      HTTP_QUERY(1);

      int code;

      QueryType(int code) {
         this.code = code;
      }

      /**
       * Maps a stored code back to its constant by linear search; an unknown code such as 7 falls
       * back to UPNP_QUERY.
       */
      public static QueryType fromCode(int code) {
         for (QueryType type : values()) {
            if (type.code == code) {
               return type;
            }
         }

         return UPNP_QUERY;
      }

      public int getCode() {
         return this.code;
      }
   }
}
