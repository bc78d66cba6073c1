/*
 * Collects the outcome of one HTTP connection measurement: status code, sizes, error code and
 * message, target host and port, raw address bytes, response headers, a HeaderReport and an
 * HttpDurations timing record. Every field is mutable through its setter, so a caller can fill the
 * fields in as a connection proceeds and then call getTDUMessage. That method builds a JSON object
 * from the fields, hands the same builder to HttpDurations.serialize for the "times" part and
 * appends the HeaderReport's JSON last. equals, hashCode and toString cover all fourteen fields.
 */
package app.connectivity;

import java.net.InetAddress;
import java.util.Arrays;

import dns.HeaderReport;
import dns.HttpHeaders;

import json.JsonBuilder;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class HttpConnectionResult {
   private int addressIdx;
   private int addressLength;
   /**
    * Held by reference: the setter and the full constructor store the caller's array without
    * copying it.
    */
   private byte[] addressRaw;
   private int byteCount;
   private HeaderReport connectionLogger;
   /**
    * getTDUMessage does not report this field, because its JSON "contentLength" is read from
    * responseHeaders. This field only feeds equals, hashCode, toString and getContentLength.
    */
   private int contentLength;
   private HttpDurations durations;
   /**
    * getTDUMessage adds an "error" object only when this is above 0, so the default 0 and any
    * negative code leave it out.
    */
   private int errorCode;
   private String errorMessage;
   private int headerLength;
   private String host;
   private int httpCode;
   private int port;
   private HttpHeaders responseHeaders;

   /**
    * Mask 16383 is 2^14 - 1, so all fourteen bits are set and every argument is replaced.
    * httpCode, contentLength, headerLength, byteCount and port become -1; errorCode, addressLength
    * and addressIdx become 0; the rest become empty strings, an empty byte array and fresh
    * HttpHeaders, HeaderReport and HttpDurations objects.
    */
   public HttpConnectionResult() {
      this(0, 0, 0, 0, 0, 0, 0, null, null, null, null, null, null, 0, 16383, null);
   }

   // Default-argument constructor: every set bit in mask replaces the matching argument with its default
   public HttpConnectionResult(int httpCode, int contentLength, int headerLength, int byteCount, int errorCode, int addressLength, int addressIdx, String errorMessage, String host, byte[] addressRaw, HttpHeaders responseHeaders, HeaderReport connectionLogger, HttpDurations durations, int port, int mask, DefaultConstructorMarker marker) {
      // Bits follow parameter order, from bit 0 (1) for httpCode up to bit 13 (8192) for port; the
      // host and port tests use "== 0" with the branches swapped, which means the same. For
      // example, mask 257 sets bits 0 and 8, giving httpCode -1 and host "" while the other
      // arguments pass through. The default durations use mask 1048575, which sets all twenty bits
      // of that constructor.
      this((mask & 1) != 0 ? -1 : httpCode, (mask & 2) != 0 ? -1 : contentLength, (mask & 4) != 0 ? -1 : headerLength,
            (mask & 8) != 0 ? -1 : byteCount, (mask & 16) != 0 ? 0 : errorCode, (mask & 32) != 0 ? 0 : addressLength,
            (mask & 64) != 0 ? 0 : addressIdx, (mask & 128) != 0 ? "" : errorMessage, (mask & 256) == 0 ? host : "",
            (mask & 512) != 0 ? new byte[0] : addressRaw, (mask & 1024) != 0 ? new HttpHeaders() : responseHeaders,
            (mask & 2048) != 0 ? new HeaderReport() : connectionLogger,
            (mask & 4096) != 0
            ? new HttpDurations(0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 1048575, null)
            : durations, (mask & 8192) == 0 ? port : -1);
   }

   public final int getByteCount() {
      return this.byteCount;
   }

   public final int getContentLength() {
      return this.contentLength;
   }

   public final int getErrorCode() {
      return this.errorCode;
   }

   public final String getErrorMessage() {
      return this.errorMessage;
   }

   public final int getHeaderLength() {
      return this.headerLength;
   }

   public final int getHttpCode() {
      return this.httpCode;
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      }
      if (!(other instanceof HttpConnectionResult)) {
         return false;
      }
      HttpConnectionResult result = (HttpConnectionResult) other;
      if (this.httpCode != result.httpCode) {
         return false;
      }
      if (this.contentLength != result.contentLength) {
         return false;
      }
      if (this.headerLength != result.headerLength) {
         return false;
      }
      if (this.byteCount != result.byteCount) {
         return false;
      }
      if (this.errorCode != result.errorCode) {
         return false;
      }
      if (this.addressLength != result.addressLength) {
         return false;
      }
      if (this.addressIdx != result.addressIdx) {
         return false;
      }
      if (!Intrinsics.areEqual(this.errorMessage, result.errorMessage)) {
         return false;
      }
      if (!Intrinsics.areEqual(this.host, result.host)) {
         return false;
      }
      // Arrays have identity equals, so two results holding equal bytes in different arrays
      // compare unequal here, while hashCode hashes the array's content.
      if (!Intrinsics.areEqual(this.addressRaw, result.addressRaw)) {
         return false;
      }
      if (!Intrinsics.areEqual(this.responseHeaders, result.responseHeaders)) {
         return false;
      }
      if (!Intrinsics.areEqual(this.connectionLogger, result.connectionLogger)) {
         return false;
      }
      if (!Intrinsics.areEqual(this.durations, result.durations)) {
         return false;
      }
      return this.port == result.port;
   }

   /**
    * The result has "v" set to 4 and a "values" object, plus an "error" object only for a positive
    * errorCode. After those come the "times" object written by durations and, last, the
    * HeaderReport's JSON. Each call starts from new builders.
    */
   public final JsonBuilder getTDUMessage() {
      JsonBuilder message = (new JsonBuilder()).putInt("v", 4);
      // contentLength and contentType come from responseHeaders rather than from the contentLength
      // field.
      JsonBuilder values = (new JsonBuilder()).putInt("httpStatusCode", this.httpCode).putInt("contentLength", this.responseHeaders.getContentLength()).putString("contentType", this.responseHeaders.getContentType()).putInt("headerLength", this.headerLength).putInt("bytCount", this.byteCount).putInt("addressLength", this.addressLength).putInt("addressIdx", this.addressIdx).putString("host", this.host).putInt("port", this.port);

      try {
         // getByAddress accepts only 4-byte or 16-byte arrays, so the empty default array or any
         // other length throws and skips this key. For a valid array, getHostAddress gives its
         // textual form.
         values.putString("addressRaw", InetAddress.getByAddress(this.addressRaw).getHostAddress());
      } catch (Exception e) {
         // the address is left out when it cannot be converted
      }

      message.putObject("values", values);
      if (this.errorCode > 0) {
         // Every curly brace is stripped from the message, so "timeout {42}" is sent as "timeout
         // 42".
         message.putObject("error", (new JsonBuilder()).putInt("code", this.errorCode).putString("msg", StringsKt.replace(StringsKt.replace(this.errorMessage, "{", "", false), "}", "", false)));
      }

      // serialize gets the top-level builder, so "times" sits beside "values" rather than inside
      // it.
      this.durations.serialize(message);
      message.append(this.connectionLogger.toJsonObject());
      return message;
   }

   public final int getTcpHandshakeDuration() {
      // Narrows the long difference to int; for example, a start of 1000 and a stop of 1042 give
      // 42.
      return (int)this.durations.tcpHandshakeDuration();
   }

   @Override
   public int hashCode() {
      // Arrays.hashCode makes the address bytes' content, not the array's identity, feed the hash.
      return ((((((((((((this.httpCode * 31 + this.contentLength) * 31 + this.headerLength) * 31 + this.byteCount) * 31 + this.errorCode) * 31 + this.addressLength) * 31 + this.addressIdx) * 31 + this.errorMessage.hashCode()) * 31
            + this.host.hashCode()) * 31 + Arrays.hashCode(this.addressRaw)) * 31 + this.responseHeaders.hashCode()) * 31 + this.connectionLogger.hashCode()) * 31 + this.durations.hashCode())
            * 31 + this.port;
   }

   public final void setAddressIdx(int addressIdx) {
      this.addressIdx = addressIdx;
   }

   public final void setAddressLength(int addressLength) {
      this.addressLength = addressLength;
   }

   public final void setAddressRaw(byte[] addressRaw) {
      this.addressRaw = addressRaw;
   }

   public final void setByteCount(int byteCount) {
      this.byteCount = byteCount;
   }

   public final void setConnectionLogger(HeaderReport connectionLogger) {
      this.connectionLogger = connectionLogger;
   }

   public final void setContentLength(int contentLength) {
      this.contentLength = contentLength;
   }

   public final void setDurations(HttpDurations durations) {
      this.durations = durations;
   }

   public final void setErrorCode(int errorCode) {
      this.errorCode = errorCode;
   }

   public final void setErrorMessage(String errorMessage) {
      this.errorMessage = errorMessage;
   }

   public final void setHeaderLength(int headerLength) {
      this.headerLength = headerLength;
   }

   public final void setHost(String host) {
      this.host = host;
   }

   public final void setHttpCode(int httpCode) {
      this.httpCode = httpCode;
   }

   public final void setPort(int port) {
      this.port = port;
   }

   public final void setResponseHeaders(HttpHeaders responseHeaders) {
      this.responseHeaders = responseHeaders;
   }

   @Override
   public String toString() {
      // The printed label is STHttpConnectionResult rather than the class name, and addressRaw
      // prints its bytes through Arrays.toString.
      return "STHttpConnectionResult(httpCode=" + this.httpCode + ", contentLength=" + this.contentLength + ", headerLength=" + this.headerLength + ", byteCount=" + this.byteCount + ", errorCode=" + this.errorCode + ", addressLength=" + this.addressLength + ", addressIdx=" + this.addressIdx + ", errorMessage=" + this.errorMessage + ", host=" + this.host + ", addressRaw=" + Arrays.toString(this.addressRaw) + ", responseHeaders=" + this.responseHeaders + ", connectionLogger=" + this.connectionLogger + ", durations=" + this.durations + ", port=" + this.port + ")";
   }

   /**
    * Stores every argument as given, without copying addressRaw or checking any value.
    */
   public HttpConnectionResult(int httpCode, int contentLength, int headerLength, int byteCount, int errorCode, int addressLength, int addressIdx, String errorMessage, String host, byte[] addressRaw, HttpHeaders responseHeaders, HeaderReport connectionLogger, HttpDurations durations, int port) {
      this.httpCode = httpCode;
      this.contentLength = contentLength;
      this.headerLength = headerLength;
      this.byteCount = byteCount;
      this.errorCode = errorCode;
      this.addressLength = addressLength;
      this.addressIdx = addressIdx;
      this.errorMessage = errorMessage;
      this.host = host;
      this.addressRaw = addressRaw;
      this.responseHeaders = responseHeaders;
      this.connectionLogger = connectionLogger;
      this.durations = durations;
      this.port = port;
   }
}
