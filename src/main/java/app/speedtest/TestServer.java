/*
 * Models one server entry: a packed MCC range, a URL that may hold a [SERVER_IDX] placeholder, a
 * server count and a country code. The raw URL stays as parsed, while the base URL is a working
 * copy that resolveServerIndex and setBaseUrl rewrite. Equality and hashing use the range, count,
 * country and raw URL but not the base URL. A subclass copy therefore still matches its source
 * after its base URL changes.
 */
package app.speedtest;

import json.JsonBuilder;
import json.JsonSerializable;

public class TestServer implements JsonSerializable {

  final int minMcc;
  final int maxMcc;
  private final int mccRange;
  int serverCount;
  private final String countryCode;
  String targetBaseUrl;
  private String rawUrl;

  TestServer() {
    this(-1, "", 0, "");
  }

  // mccRange holds the lower MCC in the thousands and the upper MCC in the last three digits
  TestServer(int i, String str, int i2, String str2) {
    mccRange = i;
    rawUrl = str;
    targetBaseUrl = str;
    // Example: 262262 gives 262 to 262, and 200999 gives 200 to 999. The -1 default gives 0 and
    // -1, which no MCC can fall inside.
    minMcc = i / 1000;
    maxMcc = i % 1000;
    // A negative count becomes 0, and a count of 0 leaves the placeholder unreplaced.
    serverCount = Math.max(0, i2);
    countryCode = str2;
  }

  private static int randomInRange(int min, int max) {
    // Inclusive at both ends: for 1 and 4, Math.random in [0,1) times 4 truncates to 0 to 3, plus
    // 1.
    return (int) (Math.random() * ((max - min) + 1)) + min;
  }

  @Override
  public void serialize(JsonBuilder builder) {
    builder.putString("baseUrl", targetBaseUrl).putInt("serverCount", serverCount).putString("cc", countryCode)
        .putInt("mccRange", mccRange).putString("targetUrl", getBaseUrl());
  }

  void resolveServerIndex() {
    String candidate = targetBaseUrl;
    if (serverCount >= 1) {
      // Example: count 3 turns s[SERVER_IDX] into s1, s2 or s3; once the placeholder is gone,
      // later calls only trim.
      candidate = targetBaseUrl.replace("[SERVER_IDX]", String.valueOf(randomInRange(1, serverCount)));
    }
    targetBaseUrl = candidate.trim();
  }

  public String getBaseUrl() {
    return targetBaseUrl;
  }

  public String getCountryCode() {
    return countryCode;
  }

  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof TestServer)) {
      return false;
    }
    TestServer other = (TestServer) obj;
    return this.serverCount == other.serverCount && this.mccRange == other.mccRange && this.countryCode.equals(other.countryCode) && this.rawUrl.equals(other.rawUrl);
  }

  int getMccRange() {
    return mccRange;
  }

  String getRawUrl() {
    return rawUrl;
  }

  int getServerCount() {
    return serverCount;
  }

  public int hashCode() {
    return ((((((this.serverCount + 2) * 3) + this.countryCode.hashCode()) * 5) + this.rawUrl.hashCode()) * 7) + this.mccRange;
  }

  public boolean hasBaseUrl() {
    return targetBaseUrl != null && targetBaseUrl.trim().length() > 0;
  }

  boolean containsMcc(int i) {
    // Both bounds are inclusive.
    return i >= minMcc && maxMcc >= i;
  }

  void setBaseUrl(String str) {
    // Trims the value, so a null argument throws.
    targetBaseUrl = str.trim();
  }

  void setRawUrl(String str) {
    rawUrl = str;
  }

  void setServerCount(int i) {
    serverCount = i;
  }
}
