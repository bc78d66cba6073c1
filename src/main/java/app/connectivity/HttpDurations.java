/*
 * Records start and stop timestamps for ten phases of an HTTP connection: the whole run, connect,
 * DNS lookup, TCP handshake, sending the request, reading and parsing the response, reading
 * content, reading the stream and the SSL handshake. A caller sets each timestamp through its
 * setter as the phase happens. serialize then writes them as a nested "times" object into the
 * builder it is given, as HttpConnectionResult.getTDUMessage does, and tcpHandshakeDuration
 * derives one interval for HttpConnectionResult.getTcpHandshakeDuration. Nothing checks the order
 * of calls, so a phase left unset keeps its default.
 */
package app.connectivity;

import json.JsonBuilder;
import json.JsonSerializable;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class HttpDurations implements JsonSerializable {
   /**
    * Companion has no members besides its constructors, so this instance carries no state.
    */
   public static final HttpDurations.Companion companion = new HttpDurations.Companion(null);
   private long connectStartTs;
   private long connectStopTs;
   private long dnsLookupStartTs;
   private long dnsLookupStopTs;
   private long parseResponseStartTs;
   private long parseResponseStopTs;
   private long readContentStartTs;
   private long readContentStopTs;
   private long readResponseStartTs;
   private long readResponseStopTs;
   private long readStreamStartTs;
   private long readStreamStopTs;
   private long sendRequestStartTs;
   private long sendRequestStopTs;
   /**
    * The SSL pair is the only pair that defaults to -1 and the only one serialize may leave out;
    * there, a value of 0 or below counts as unset.
    */
   private long sslHandshakeStartTs;
   private long sslHandshakeStopTs;
   private long tcpHandshakeStartTs;
   private long tcpHandshakeStopTs;
   private long totalStartTs;
   private long totalStopTs;

   /**
    * Mask 1048575 is 2^20 - 1, so all twenty bits are set: eighteen timestamps become 0 and the
    * SSL pair becomes -1. HttpConnectionResult builds its default timing record with the same
    * mask.
    */
   public HttpDurations() {
      this(0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 1048575, null);
   }

   // Default-argument constructor: every set bit in mask replaces the matching argument with its default
   public HttpDurations(long totalStartTs, long totalStopTs, long connectStartTs, long connectStopTs, long dnsLookupStartTs, long dnsLookupStopTs, long tcpHandshakeStartTs, long tcpHandshakeStopTs, long sendRequestStartTs, long sendRequestStopTs, long readResponseStartTs, long readResponseStopTs, long parseResponseStartTs, long parseResponseStopTs, long readContentStartTs, long readContentStopTs, long readStreamStartTs, long readStreamStopTs, long sslHandshakeStartTs, long sslHandshakeStopTs, int mask, DefaultConstructorMarker marker) {
      // Bits follow parameter order, from bit 0 for totalStartTs up to bit 19 for
      // sslHandshakeStopTs. The SSL pair defaults to -1 rather than 0. serialize emits those two
      // keys only when both are above 0, so a default handshake stays out of the JSON. The two "==
      // 0" tests mean the same as the "!= 0" tests, with the branches swapped.
      this((mask & 1) != 0 ? 0L : totalStartTs, (mask & 2) != 0 ? 0L : totalStopTs, (mask & 4) != 0 ? 0L : connectStartTs,
            (mask & 8) != 0 ? 0L : connectStopTs, (mask & 16) != 0 ? 0L : dnsLookupStartTs, (mask & 32) != 0 ? 0L : dnsLookupStopTs,
            (mask & 64) != 0 ? 0L : tcpHandshakeStartTs, (mask & 128) != 0 ? 0L : tcpHandshakeStopTs,
            (mask & 256) != 0 ? 0L : sendRequestStartTs, (mask & 512) != 0 ? 0L : sendRequestStopTs,
            (mask & 1024) != 0 ? 0L : readResponseStartTs, (mask & 2048) != 0 ? 0L : readResponseStopTs,
            (mask & 4096) != 0 ? 0L : parseResponseStartTs, (mask & 8192) != 0 ? 0L : parseResponseStopTs,
            (mask & 16384) != 0 ? 0L : readContentStartTs, (mask & 32768) != 0 ? 0L : readContentStopTs,
            (mask & 65536) != 0 ? 0L : readStreamStartTs, (mask & 131072) == 0 ? readStreamStopTs : 0L,
            (mask & 262144) != 0 ? -1L : sslHandshakeStartTs, (mask & 524288) == 0 ? sslHandshakeStopTs : -1L);
   }

   /**
    * A plain subtraction with no check that either end was set; a start of 5000 with the stop
    * still at its default 0 returns -5000.
    */
   private final long elapsed(long start, long stop) {
      return stop - start;
   }

   @Override
   public void serialize(JsonBuilder message) {
      // These eighteen keys are written whatever their values, including 0 for phases never
      // recorded. This order starts with connect and puts the total pair last, unlike the field
      // order the constructors use.
      JsonBuilder times = (new JsonBuilder()).putTimestamp("connectStartTs", this.connectStartTs).putTimestamp("connectStopTs", this.connectStopTs).putTimestamp("dnsLookupStartTs", this.dnsLookupStartTs).putTimestamp("dnsLookupStopTs", this.dnsLookupStopTs).putTimestamp("tcpHandshakeStartTs", this.tcpHandshakeStartTs).putTimestamp("tcpHandshakeStopTs", this.tcpHandshakeStopTs).putTimestamp("sendRequestStartTs", this.sendRequestStartTs).putTimestamp("sendRequestStopTs", this.sendRequestStopTs).putTimestamp("readResponseStartTs", this.readResponseStartTs).putTimestamp("readResponseStopTs", this.readResponseStopTs).putTimestamp("parseResponseStartTs", this.parseResponseStartTs).putTimestamp("parseResponseStopTs", this.parseResponseStopTs).putTimestamp("readContentStartTs", this.readContentStartTs).putTimestamp("readContentStopTs", this.readContentStopTs).putTimestamp("readStreamStartTs", this.readStreamStartTs).putTimestamp("readStreamStopTs", this.readStreamStopTs).putTimestamp("totalStartTs", this.totalStartTs).putTimestamp("totalStopTs", this.totalStopTs);
      // A start of 120 with the stop still at -1 writes neither key, and neither does a start of 0
      // with any stop.
      if (this.sslHandshakeStartTs > 0L && this.sslHandshakeStopTs > 0L) {
         times.putTimestamp("sslHandshakeStartTs", this.sslHandshakeStartTs);
         times.putTimestamp("sslHandshakeStopTs", this.sslHandshakeStopTs);
      }

      // The times go under "times" in whatever builder is passed in, so the caller decides their
      // nesting level; getTDUMessage passes its top-level message.
      message.putObject("times", times);
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      }
      if (!(other instanceof HttpDurations)) {
         return false;
      }
      HttpDurations durations = (HttpDurations) other;
      // Compares all twenty fields in constructor order and returns at the first difference.
      if (this.totalStartTs != durations.totalStartTs) {
         return false;
      }
      if (this.totalStopTs != durations.totalStopTs) {
         return false;
      }
      if (this.connectStartTs != durations.connectStartTs) {
         return false;
      }
      if (this.connectStopTs != durations.connectStopTs) {
         return false;
      }
      if (this.dnsLookupStartTs != durations.dnsLookupStartTs) {
         return false;
      }
      if (this.dnsLookupStopTs != durations.dnsLookupStopTs) {
         return false;
      }
      if (this.tcpHandshakeStartTs != durations.tcpHandshakeStartTs) {
         return false;
      }
      if (this.tcpHandshakeStopTs != durations.tcpHandshakeStopTs) {
         return false;
      }
      if (this.sendRequestStartTs != durations.sendRequestStartTs) {
         return false;
      }
      if (this.sendRequestStopTs != durations.sendRequestStopTs) {
         return false;
      }
      if (this.readResponseStartTs != durations.readResponseStartTs) {
         return false;
      }
      if (this.readResponseStopTs != durations.readResponseStopTs) {
         return false;
      }
      if (this.parseResponseStartTs != durations.parseResponseStartTs) {
         return false;
      }
      if (this.parseResponseStopTs != durations.parseResponseStopTs) {
         return false;
      }
      if (this.readContentStartTs != durations.readContentStartTs) {
         return false;
      }
      if (this.readContentStopTs != durations.readContentStopTs) {
         return false;
      }
      if (this.readStreamStartTs != durations.readStreamStartTs) {
         return false;
      }
      if (this.readStreamStopTs != durations.readStreamStopTs) {
         return false;
      }
      if (this.sslHandshakeStartTs != durations.sslHandshakeStartTs) {
         return false;
      }
      return this.sslHandshakeStopTs == durations.sslHandshakeStopTs;
   }

   @Override
   public int hashCode() {
      // Folds Long.hashCode of each of the twenty fields with multiplier 31, in the order equals
      // compares them, so equal records hash equally; int overflow along the way just wraps.
      return ((((((((((((((((((Long.hashCode(this.totalStartTs) * 31 + Long.hashCode(this.totalStopTs)) * 31 + Long.hashCode(this.connectStartTs)) * 31
            + Long.hashCode(this.connectStopTs)) * 31 + Long.hashCode(this.dnsLookupStartTs)) * 31 + Long.hashCode(this.dnsLookupStopTs)) * 31 + Long.hashCode(this.tcpHandshakeStartTs)) * 31
            + Long.hashCode(this.tcpHandshakeStopTs)) * 31 + Long.hashCode(this.sendRequestStartTs)) * 31 + Long.hashCode(this.sendRequestStopTs)) * 31 + Long.hashCode(this.readResponseStartTs)) * 31
            + Long.hashCode(this.readResponseStopTs)) * 31 + Long.hashCode(this.parseResponseStartTs)) * 31 + Long.hashCode(this.parseResponseStopTs)) * 31 + Long.hashCode(this.readContentStartTs)) * 31
            + Long.hashCode(this.readContentStopTs)) * 31 + Long.hashCode(this.readStreamStartTs)) * 31 + Long.hashCode(this.readStreamStopTs)) * 31 + Long.hashCode(this.sslHandshakeStartTs)) * 31
            + Long.hashCode(this.sslHandshakeStopTs);
   }

   /**
    * No setter checks order or range, so a stop set before its start, or a value never set,
    * reaches serialize and tcpHandshakeDuration unchanged.
    */
   public final void setConnectStartTs(long connectStartTs) {
      this.connectStartTs = connectStartTs;
   }

   public final void setConnectStopTs(long connectStopTs) {
      this.connectStopTs = connectStopTs;
   }

   public final void setDnsLookupStartTs(long dnsLookupStartTs) {
      this.dnsLookupStartTs = dnsLookupStartTs;
   }

   public final void setDnsLookupStopTs(long dnsLookupStopTs) {
      this.dnsLookupStopTs = dnsLookupStopTs;
   }

   public final void setParseResponseStartTs(long parseResponseStartTs) {
      this.parseResponseStartTs = parseResponseStartTs;
   }

   public final void setParseResponseStopTs(long parseResponseStopTs) {
      this.parseResponseStopTs = parseResponseStopTs;
   }

   public final void setReadContentStartTs(long readContentStartTs) {
      this.readContentStartTs = readContentStartTs;
   }

   public final void setReadContentStopTs(long readContentStopTs) {
      this.readContentStopTs = readContentStopTs;
   }

   public final void setReadResponseStartTs(long readResponseStartTs) {
      this.readResponseStartTs = readResponseStartTs;
   }

   public final void setReadResponseStopTs(long readResponseStopTs) {
      this.readResponseStopTs = readResponseStopTs;
   }

   public final void setReadStreamStartTs(long readStreamStartTs) {
      this.readStreamStartTs = readStreamStartTs;
   }

   public final void setReadStreamStopTs(long readStreamStopTs) {
      this.readStreamStopTs = readStreamStopTs;
   }

   public final void setSendRequestStartTs(long sendRequestStartTs) {
      this.sendRequestStartTs = sendRequestStartTs;
   }

   public final void setSendRequestStopTs(long sendRequestStopTs) {
      this.sendRequestStopTs = sendRequestStopTs;
   }

   /**
    * Setting only one end of the SSL pair keeps both keys out of serialize's output, since the
    * other end stays at its default -1.
    */
   public final void setSslHandshakeStartTs(long sslHandshakeStartTs) {
      this.sslHandshakeStartTs = sslHandshakeStartTs;
   }

   public final void setSslHandshakeStopTs(long sslHandshakeStopTs) {
      this.sslHandshakeStopTs = sslHandshakeStopTs;
   }

   public final void setTcpHandshakeStartTs(long tcpHandshakeStartTs) {
      this.tcpHandshakeStartTs = tcpHandshakeStartTs;
   }

   public final void setTcpHandshakeStopTs(long tcpHandshakeStopTs) {
      this.tcpHandshakeStopTs = tcpHandshakeStopTs;
   }

   public final void setTotalStartTs(long totalStartTs) {
      this.totalStartTs = totalStartTs;
   }

   public final void setTotalStopTs(long totalStopTs) {
      this.totalStopTs = totalStopTs;
   }

   /**
    * Returns stop minus start through elapsed: 1000 and 1042 give 42, while an unset stop of 0
    * with a start of 1000 gives -1000.
    */
   public final long tcpHandshakeDuration() {
      return this.elapsed(this.tcpHandshakeStartTs, this.tcpHandshakeStopTs);
   }

   @Override
   public String toString() {
      // These log labels differ from the JSON keys in serialize. totalStartTs prints as startTestTs
      // and totalStopTs as finishTestTs, and the readResponse and parseResponse pairs gain a
      // "Header" infix.
      return "STHttpConnectionDurations(startTestTs=" + this.totalStartTs + ", finishTestTs=" + this.totalStopTs + ", connectStartTs=" + this.connectStartTs + ", connectStopTs=" + this.connectStopTs + ", dnsLookupStartTs=" + this.dnsLookupStartTs + ", dnsLookupStopTs=" + this.dnsLookupStopTs + ", tcpHandshakeStartTs=" + this.tcpHandshakeStartTs + ", tcpHandshakeStopTs=" + this.tcpHandshakeStopTs + ", sendRequestStartTs=" + this.sendRequestStartTs + ", sendRequestStopTs=" + this.sendRequestStopTs + ", readResponseHeaderStartTs=" + this.readResponseStartTs + ", readResponseHeaderStopTs=" + this.readResponseStopTs + ", parseResponseHeaderStartTs=" + this.parseResponseStartTs + ", parseResponseHeaderStopTs=" + this.parseResponseStopTs + ", readContentStartTs=" + this.readContentStartTs + ", readContentStopTs=" + this.readContentStopTs + ", readStreamStartTs=" + this.readStreamStartTs + ", readStreamStopTs=" + this.readStreamStopTs + ", sslHandshakeStartTs=" + this.sslHandshakeStartTs + ", sslHandshakeStopTs=" + this.sslHandshakeStopTs + ")";
   }

   /**
    * Assigns all twenty values as given; the defaults of 0, and -1 for the SSL pair, come only
    * from the mask constructor.
    */
   public HttpDurations(long totalStartTs, long totalStopTs, long connectStartTs, long connectStopTs, long dnsLookupStartTs, long dnsLookupStopTs, long tcpHandshakeStartTs, long tcpHandshakeStopTs, long sendRequestStartTs, long sendRequestStopTs, long readResponseStartTs, long readResponseStopTs, long parseResponseStartTs, long parseResponseStopTs, long readContentStartTs, long readContentStopTs, long readStreamStartTs, long readStreamStopTs, long sslHandshakeStartTs, long sslHandshakeStopTs) {
      this.totalStartTs = totalStartTs;
      this.totalStopTs = totalStopTs;
      this.connectStartTs = connectStartTs;
      this.connectStopTs = connectStopTs;
      this.dnsLookupStartTs = dnsLookupStartTs;
      this.dnsLookupStopTs = dnsLookupStopTs;
      this.tcpHandshakeStartTs = tcpHandshakeStartTs;
      this.tcpHandshakeStopTs = tcpHandshakeStopTs;
      this.sendRequestStartTs = sendRequestStartTs;
      this.sendRequestStopTs = sendRequestStopTs;
      this.readResponseStartTs = readResponseStartTs;
      this.readResponseStopTs = readResponseStopTs;
      this.parseResponseStartTs = parseResponseStartTs;
      this.parseResponseStopTs = parseResponseStopTs;
      this.readContentStartTs = readContentStartTs;
      this.readContentStopTs = readContentStopTs;
      this.readStreamStartTs = readStreamStartTs;
      this.readStreamStopTs = readStreamStopTs;
      this.sslHandshakeStartTs = sslHandshakeStartTs;
      this.sslHandshakeStopTs = sslHandshakeStopTs;
   }

   /**
    * Besides its two constructors, Companion declares no fields or methods. The public constructor
    * takes a DefaultConstructorMarker and delegates to the private one.
    */
   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }
}
