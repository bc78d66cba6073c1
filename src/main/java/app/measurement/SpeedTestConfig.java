/*
 * Keeps the speed-test settings in the inherited PropertyMap under string keys. Each setting has a
 * typed getter that passes its own fallback value, and a matching setter. loadFromJson merges a
 * JSON object into the map one key at a time. toJson writes every setting back out through the
 * getters, so a setting that was never stored still appears with its fallback value. Flags travel
 * as 1 or 0 in JSON, except three keys that toJson writes as JSON booleans and loadFromJson
 * accepts in either form. Excluded network classes and subtypes are stored as integer id lists and
 * turned into NetworkTypes values when read, while computeTotalDurationSec combines the
 * enabled-test flags with their timeouts and counts into a run-time estimate.
 */
package app.measurement;

import com.tm.monitoring.RoMonitor;
import com.tm.util.DataCodec;
import com.tm.util.PropertyMap;

import app.video.Resolution;
import network.NetworkTypes;
import speedtest.TestType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The class declares no instance fields, only static constants, so all per-object state lives in
 * the inherited map and the getters and setters below are the only view onto it.
 */
public class SpeedTestConfig extends PropertyMap
{
  /**
   * Fallback page list that getWebPages passes when reading core.st.webpages. loadFromJson also
   * stores this list when reading the JSON array under that key throws.
   */
  private static final String[] s_defaultWebPages = {
      "testpage_km",
      "testpage",
      "testpage_k"
  };
  /**
   * Rank of the HD resolution, computed once when the class loads. It is the fallback for
   * getVideoRes and for a core.st.video.res entry in JSON that optInt cannot convert.
   */
  private static final int s_defaultVideoRes = Resolution.HD.getRank();
  /**
   * Fallback passed by getUrls, and the value loadFromJson stores when reading core.st.urls
   * throws.
   */
  private static final String[] s_defaultUrls = {"0;;;"};
  /**
   * Empty lists passed as defaults to getList and DataCodec.optIntList for the exclusion keys.
   * Because they are static, every SpeedTestConfig shares one instance of each.
   */
  private static final List<Integer> s_excludedClassIds = new ArrayList<>();
  private static final List<Integer> s_excludedSubtypeIds = new ArrayList<>();

  /**
   * Narrows the return type of the inherited clone so callers get a SpeedTestConfig without
   * casting.
   */
  @Override
  public SpeedTestConfig clone()
  {
    return (SpeedTestConfig) super.clone();
  }

  /**
   * Download file paths are kept separately for each network group. WiFi has its own default path,
   * and both cellular groups share a different one.
   */
  public String getDlFileWifi()
  {
    return getString("core.st.dl.file.wifi", "/testfolder/testvec_250M.bin");
  }

  public String getDlFileCell4g5g()
  {
    return getString("core.st.dl.file.cell.4g5g", "/testfolder/testvec_050M.bin");
  }

  public String getDlFileCell2g3g()
  {
    return getString("core.st.dl.file.cell.2g3g", "/testfolder/testvec_050M.bin");
  }

  /**
   * Per-network download caps. The fallback is 1200 for WiFi against 120 for both cellular groups,
   * and loadFromJson repeats these same fallbacks.
   */
  public int getDlMbMaxCell2g3g()
  {
    return getInt("core.st.dl.mb.max.cell.2g3g", 120);
  }

  public int getDlMbMaxCell4g5g()
  {
    return getInt("core.st.dl.mb.max.cell.4g5g", 120);
  }

  public int getDlMbMaxWifi()
  {
    return getInt("core.st.dl.mb.max.wifi", 1200);
  }

  public int getDlStreams()
  {
    return getInt("core.st.dl.streams", 2);
  }

  /**
   * When downloads are enabled, computeTotalDurationSec adds this value unchanged to a millisecond
   * total, so a value of 10000 contributes 10 s to the estimate.
   */
  public int getDlTimeoutMs()
  {
    return getInt("core.st.dl.timeout.ms", 10000);
  }

  /**
   * This is one of the three flags that toJson writes as a JSON boolean rather than 1 or 0.
   */
  public void setDnsRequest(boolean dnsRequest)
  {
    put("tm.core.st.flag.dnsrequest", dnsRequest);
  }

  public boolean isDnsRequest()
  {
    return getBoolean("tm.core.st.flag.dnsrequest", false);
  }

  /**
   * Besides counting HTTP pings, computeTotalDurationSec uses this count as the multiplier of the
   * web timeout when web tests are enabled.
   */
  public int getPingHttpCount()
  {
    return getInt("core.st.ping.http.count", 5);
  }

  public String getPingHttpUrl()
  {
    return getString("core.st.ping.http.url", "https://www.google.com/favicon.ico");
  }

  public int getPingIcmpCount()
  {
    return getInt("core.st.ping.icmp.count", 5);
  }

  /**
   * Added unchanged to the millisecond total in computeTotalDurationSec when HTTP ping is enabled,
   * so the fallback 2000 adds 2 s.
   */
  public int getPingHttpTimeout()
  {
    return getInt("core.st.ping.http.timeout", 2000);
  }

  /**
   * computeTotalDurationSec multiplies this by 1000, treating it as seconds, while it adds the
   * HTTP ping timeout as milliseconds. The fallback 10 therefore counts as 10000 ms for each ICMP
   * ping.
   */
  public int getPingIcmpTimeout()
  {
    return getInt("core.st.ping.icmp.timeout", 10);
  }

  public String getPingIcmpUrl()
  {
    return getString("core.st.ping.icmp.url", "www.google.com");
  }

  /**
   * Only the raw type name is stored. Each call maps it through TestType.fromName, and toJson
   * writes back the name of the resulting TestType rather than the stored string.
   */
  public TestType getTestType()
  {
    return TestType.fromName(getString("tm.core.st.typename", "manual"));
  }

  public int getTputMethod()
  {
    return getInt("tm.core.st.tput.method", 1);
  }

  public String[] getUrls()
  {
    return getStringArray("core.st.urls", s_defaultUrls);
  }

  public int getUlMbMaxCell2g3g()
  {
    return getInt("core.st.ul.mb.max.cell.2g3g", 30);
  }

  public int getUlMbMaxCell4g5g()
  {
    return getInt("core.st.ul.mb.max.cell.4g5g", 30);
  }

  public int getUlMbMaxWifi()
  {
    return getInt("core.st.ul.mb.max.wifi", 200);
  }

  public int getUlStreams()
  {
    return getInt("core.st.ul.streams", 2);
  }

  public int getUlTimeoutMs()
  {
    return getInt("core.st.ul.timeout.ms", 10000);
  }

  /**
   * Stored as an int rank, the same form as s_defaultVideoRes.
   */
  public int getVideoRes()
  {
    return getInt("core.st.video.res", s_defaultVideoRes);
  }

  public String[] getWebPages()
  {
    return getStringArray("core.st.webpages", s_defaultWebPages);
  }

  public boolean isDl()
  {
    return getBoolean("tm.core.st.flag.dl", false);
  }

  public boolean isExitOnError()
  {
    return getBoolean("tm.core.st.flag.exitonerror", false);
  }

  public boolean isForcedWeb()
  {
    return getBoolean("tm.core.st.flag.forcedweb", false);
  }

  public boolean isGuiOpt()
  {
    return getBoolean("tm.core.st.flag.guiopt", false);
  }

  public boolean isHttping()
  {
    return getBoolean("tm.core.st.flag.httping", false);
  }

  public boolean isPing()
  {
    return getBoolean("tm.core.st.flag.ping", false);
  }

  /**
   * This key string is repeated in setPingGateway, loadFromJson and toJson, so all four places
   * must change together or a saved value will not be read back.
   */
  public boolean isPingGateway()
  {
    return getBoolean("tm.core.st.flag.pinggetway", false);
  }

  /**
   * The fallback here is true, unlike the test flags around it, so this returns true until a value
   * is stored under the key.
   */
  public boolean isStoreToDb()
  {
    return getBoolean("tm.core.st.flag.storetodb", true);
  }

  public boolean isUl()
  {
    return getBoolean("tm.core.st.flag.ul", false);
  }

  public boolean isFeedback()
  {
    return getBoolean("tm.core.st.flag.feedback", false);
  }

  public boolean isVideo()
  {
    return getBoolean("tm.core.st.flag.video", false);
  }

  public boolean isWeb()
  {
    return getBoolean("tm.core.st.flag.web", false);
  }

  /**
   * Fallback 1. loadFromJson uses the same fallback, so a non-numeric cfgver entry in JSON stores
   * 1.
   */
  public int getConfigVersion()
  {
    return getInt("tm.core.st.cfgver", 1);
  }

  /**
   * Shared by the getters, the JSON parsers, loadFromJson and toJson, so the stored key and the
   * JSON key are always the same string.
   */
  private static final String KEY_EXCLUDED_CLASSES = "core.st.run.excl.nw.classes";
  private static final String KEY_EXCLUDED_SUBTYPES = "core.st.run.excl.nw.subtypes";
  /**
   * Returns the stored list of raw Integer ids. getExcludedClasses maps it to NetworkType values,
   * and toJson wraps it unchanged in a JSONArray.
   */
  private List getExcludedClassIds()
  {
    return getList(KEY_EXCLUDED_CLASSES, s_excludedClassIds);
  }

  /**
   * Reads the id array straight from the JSON and maps each id with NetworkType.fromId.
   * setExcludedClasses then turns the result back into ids with getId before storing it.
   */
  private List parseExcludedClasses(JSONObject jo)
  {
    List<NetworkTypes.NetworkType> excludedClasses = new ArrayList<>();
    for (int id : (List<Integer>) DataCodec.optIntList(jo, KEY_EXCLUDED_CLASSES, s_excludedClassIds))
    {
      excludedClasses.add(NetworkTypes.NetworkType.fromId(id));
    }
    return excludedClasses;
  }

  /**
   * Same steps as parseExcludedClasses, but it maps each id with NetworkTypeEnum.fromId, and
   * setExcludedSubtypes stores the result.
   */
  private List parseExcludedSubtypes(JSONObject jo)
  {
    List<NetworkTypes.NetworkTypeEnum> excludedSubtypes = new ArrayList<>();
    for (int id : (List<Integer>) DataCodec.optIntList(jo, KEY_EXCLUDED_SUBTYPES, s_excludedSubtypeIds))
    {
      excludedSubtypes.add(NetworkTypes.NetworkTypeEnum.fromId(id));
    }
    return excludedSubtypes;
  }

  private List getExcludedSubtypeIds()
  {
    return getList(KEY_EXCLUDED_SUBTYPES, s_excludedSubtypeIds);
  }

  /**
   * Fallback true; loadFromJson uses fallback 0 for this key, so a non-numeric JSON value stores
   * false.
   */
  public boolean isStart()
  {
    return getBoolean("tm.core.st.start", true);
  }

  /**
   * The four auto-evaluation values are longs with fallback -1, each under its own key. They are
   * written by toJson and read back with optLong by loadFromJson.
   */
  public long getAutoPingEval()
  {
    return getLong("core.st.auto.pingeval", -1);
  }

  public void setAutoPingEval(long timestamp)
  {
    put("core.st.auto.pingeval", timestamp);
  }

  public long getAutoUlEval()
  {
    return getLong("core.st.auto.uleval", -1);
  }

  public void setAutoUlEval(long timestamp)
  {
    put("core.st.auto.uleval", timestamp);
  }

  public long getAutoVideoEval()
  {
    return getLong("core.st.auto.videoeval", -1);
  }

  public void setAutoVideoEval(long timestamp)
  {
    put("core.st.auto.videoeval", timestamp);
  }

  public long getAutoWebEval()
  {
    return getLong("core.st.auto.webeval", -1);
  }

  public void setAutoWebEval(long timestamp)
  {
    put("core.st.auto.webeval", timestamp);
  }

  /**
   * Stored as a boolean in the map, but sent as 1 or 0 in JSON.
   */
  public void setBgLocationPerm(boolean require)
  {
    put("core.st.require.bglocation.perm", require);
  }

  public boolean isBgLocationPerm()
  {
    return getBoolean("core.st.require.bglocation.perm", false);
  }

  /**
   * Sets the number that getConfigVersion reads and toJson sends as tm.core.st.cfgver.
   */
  public void setConfigVersion(int configVer)
  {
    put("tm.core.st.cfgver", configVer);
  }

  public void setDlFileCell2g3g(String filePath)
  {
    put("core.st.dl.file.cell.2g3g", filePath);
  }

  public void setDlFileCell4g5g(String filePath)
  {
    put("core.st.dl.file.cell.4g5g", filePath);
  }

  public void setDlFileWifi(String filePath)
  {
    put("core.st.dl.file.wifi", filePath);
  }

  public void setDlFlag(boolean enabled)
  {
    put("tm.core.st.flag.dl", enabled);
  }

  public void setDlMbMaxCell2g3g(int maxSz)
  {
    put("core.st.dl.mb.max.cell.2g3g", maxSz);
  }

  public void setDlMbMaxCell4g5g(int maxSz)
  {
    put("core.st.dl.mb.max.cell.4g5g", maxSz);
  }

  public void setDlMbMaxWifi(int maxSz)
  {
    put("core.st.dl.mb.max.wifi", maxSz);
  }

  public void setDlStreams(int streams)
  {
    put("core.st.dl.streams", streams);
  }

  /**
   * Private, so outside this class the download timeout can change only through loadFromJson.
   */
  private void setDlTimeoutMs(int timeout)
  {
    put("core.st.dl.timeout.ms", timeout);
  }

  public void setExitOnError(boolean enabled)
  {
    put("tm.core.st.flag.exitonerror", enabled);
  }

  public void setForcedWeb(boolean enabled)
  {
    put("tm.core.st.flag.forcedweb", enabled);
  }

  public void setGuiOpt(boolean enabled)
  {
    put("tm.core.st.flag.guiopt", enabled);
  }

  public void setHttping(boolean enabled)
  {
    put("tm.core.st.flag.httping", enabled);
  }

  public void setPing(boolean enabled)
  {
    put("tm.core.st.flag.ping", enabled);
  }

  public void setPingGateway(boolean enabled)
  {
    put("tm.core.st.flag.pinggetway", enabled);
  }

  public void setStoreToDb(boolean enabled)
  {
    put("tm.core.st.flag.storetodb", enabled);
  }

  public void setUl(boolean enabled)
  {
    put("tm.core.st.flag.ul", enabled);
  }

  public void setFeedback(boolean enabled)
  {
    put("tm.core.st.flag.feedback", enabled);
  }

  public void setVideo(boolean enabled)
  {
    put("tm.core.st.flag.video", enabled);
  }

  public void setWeb(boolean enabled)
  {
    put("tm.core.st.flag.web", enabled);
  }

  public void setPingHttpCount(int cnt)
  {
    put("core.st.ping.http.count", cnt);
  }

  public void setPingHttpUrl(String url)
  {
    put("core.st.ping.http.url", url);
  }

  public void setPingIcmpCount(int cnt)
  {
    put("core.st.ping.icmp.count", cnt);
  }

  public void setPingHttpTimeout(int timeout)
  {
    put("core.st.ping.http.timeout", timeout);
  }

  public void setPingIcmpTimeout(int timeout)
  {
    put("core.st.ping.icmp.timeout", timeout);
  }

  public void setPingIcmpUrl(String url)
  {
    put("core.st.ping.icmp.url", url);
  }

  /**
   * The getter's fallback is true. loadFromJson also reads this key with fallback 1, so a
   * non-numeric JSON value turns it on.
   */
  public void setRequestMapping(boolean requestMapping)
  {
    put("tm.core.st.requestmapping", requestMapping);
  }

  public boolean isRequestMapping()
  {
    return getBoolean("tm.core.st.requestmapping", true);
  }

  /**
   * The three run switches use mixed key prefixes, one with tm. and two without. The getters near
   * the end of the class read the same strings, each with fallback true.
   */
  public void setRunMobile(boolean runMobile)
  {
    put("core.st.run.mobile", runMobile);
  }

  public void setRunRoaming(boolean runRoaming)
  {
    put("tm.core.st.run.roaming", runRoaming);
  }

  public void setRunWifi(boolean runWifi)
  {
    put("core.st.run.wifi", runWifi);
  }

  public void setStart(boolean enabled)
  {
    put("tm.core.st.start", enabled);
  }

  public void setTputMethod(int method)
  {
    put("tm.core.st.tput.method", method);
  }

  public void setTypeName(String typeName)
  {
    put("tm.core.st.typename", typeName);
  }

  public void setUlMbMaxCell2g3g(int maxSz)
  {
    put("core.st.ul.mb.max.cell.2g3g", maxSz);
  }

  public void setUlMbMaxCell4g5g(int maxSz)
  {
    put("core.st.ul.mb.max.cell.4g5g", maxSz);
  }

  public void setUlMbMaxWifi(int maxSz)
  {
    put("core.st.ul.mb.max.wifi", maxSz);
  }

  public void setUlStreams(int streams)
  {
    put("core.st.ul.streams", streams);
  }

  /**
   * Private like setDlTimeoutMs, so the upload timeout changes only through loadFromJson.
   */
  private void setUlTimeoutMs(int timeout)
  {
    put("core.st.ul.timeout.ms", timeout);
  }

  /**
   * Stores the array as given; loadFromJson can pass null here if DataCodec.optStringArray returns
   * its null fallback.
   */
  public void setUrls(String[] urls)
  {
    put("core.st.urls", urls);
  }

  public void setVideoRes(int videoRes)
  {
    put("core.st.video.res", videoRes);
  }

  public void setWebPages(String[] webPages)
  {
    put("core.st.webpages", webPages);
  }

  /**
   * Sent by toJson as a JSON boolean, and loadFromJson accepts either that or the integer 1.
   */
  public boolean isWebpagesJsEnabled()
  {
    return getBoolean("core.st.webpages.jsenable", false);
  }

  public void setWebpagesJsEnabled(boolean jsEnabled)
  {
    put("core.st.webpages.jsenable", jsEnabled);
  }

  /**
   * Fallback 100, the same fallback loadFromJson passes to optInt for core.st.dbsize.
   */
  public int getDbSize()
  {
    return getInt("core.st.dbsize", 100);
  }

  public void setDbSize(int dbSize)
  {
    put("core.st.dbsize", dbSize);
  }

  public boolean isIadTae()
  {
    return getBoolean("tm.core.st.iad.tae", false);
  }

  public String getVideoUrl()
  {
    return getString("core.st.video.url", "");
  }

  public void setVideoUrl(String url)
  {
    put("core.st.video.url", url);
  }

  public String getVideoTitle()
  {
    return getString("core.st.video.title", "");
  }

  public void setVideoTitle(String title)
  {
    put("core.st.video.title", title);
  }

  /**
   * computeTotalDurationSec adds this directly as milliseconds when video is enabled, so the
   * fallback 30000 adds 30 s.
   */
  public long getVideoDurMs()
  {
    return getLong("core.st.video.dur", 30000);
  }

  public void setVideoDurMs(long videoDurMs)
  {
    put("core.st.video.dur", videoDurMs);
  }

  public void setYoutubeVideo(boolean isYoutube) {
    put("core.st.video.yt", isYoutube);
  }

  public boolean isYoutubeVideo()
  {
    return getBoolean("core.st.video.yt", false);
  }

  /**
   * Stored as a boolean, sent as 1 or 0 in JSON, and read back true only for the integer 1.
   */
  public boolean isWebCustEa()
  {
    return getBoolean("core.st.web.cust.ea", false);
  }

  public void setWebCustEa(boolean webCustEa)
  {
    put("core.st.web.cust.ea", webCustEa);
  }

  public String getWebCust()
  {
    return getString("core.st.web.cust", "");
  }

  public void setWebCust(String webCust)
  {
    put("core.st.web.cust", webCust);
  }

  /**
   * Used twice in computeTotalDurationSec: it is multiplied by the HTTP ping count for web tests
   * and by getDnsCnt for DNS requests.
   */
  public int getWebTimeoutMs()
  {
    return getInt("core.st.web.timeout", 10000);
  }

  public void setWebTimeoutMs(int webTimeoutMs)
  {
    put("core.st.web.timeout", webTimeoutMs);
  }

  // Estimated run time of all enabled tests, in seconds
  public int computeTotalDurationSec()
  {
    // Accumulates an int millisecond total in which each enabled test adds its own term. With
    // every flag off, the result is 0.
    int durationMs = 0;
    if (isDl())
    {
      durationMs += getDlTimeoutMs();
    }
    if (isUl())
    {
      durationMs += getUlTimeoutMs();
    }
    if (isHttping())
    {
      durationMs += getPingHttpTimeout();
    }
    if (isPing())
    {
      // The ICMP timeout is scaled by 1000 here; with the fallbacks, 5 pings × 10 × 1000 add 50000
      // ms.
      durationMs += getPingIcmpCount() * getPingIcmpTimeout() * 1000;
    }
    if (isWeb())
    {
      // The multiplier is the HTTP ping count; with the fallbacks, 5 × 10000 add 50000 ms.
      durationMs += getPingHttpCount() * getWebTimeoutMs();
    }
    if (isVideo())
    {
      // getVideoDurMs returns a long, and the compound assignment narrows the sum back to int
      // without an explicit cast.
      durationMs += getVideoDurMs();
    }

    if (isDnsRequest())
    {
      // With the fallbacks, 5 lookups × a 10000 ms web timeout add 50000 ms.
      durationMs += getDnsCnt() * getWebTimeoutMs();
    }

    // Integer division drops the remainder. With every test on and all fallbacks, the total is
    // 10000+10000+2000+50000+50000+30000+50000 = 202000 ms, which gives 202. HTTP ping alone at
    // 2500 ms would give 2.
    int durationSec = durationMs / 1000;

    return durationSec;
  }

  /**
   * Builds a new list on every call by mapping each stored id through NetworkType.fromId. Each
   * element is cast to Integer, so the stored list must hold Integer values, which is what
   * setExcludedClasses writes.
   */
  public List getExcludedClasses()
  {
    List ids = getExcludedClassIds();
    List<NetworkTypes.NetworkType> excludedClasses = new ArrayList<>(ids.size());
    Iterator it = ids.iterator();
    while (it.hasNext())
    {
      int id = (Integer) it.next();
      excludedClasses.add(NetworkTypes.NetworkType.fromId(id));
    }
    return excludedClasses;
  }

  /**
   * Stores ids rather than NetworkType objects, so toJson can wrap the stored list in a JSONArray
   * directly and getExcludedClasses can rebuild the objects. Every element must be a NetworkType,
   * or the implicit cast on it.next() throws ClassCastException. An empty list stores an empty id
   * list.
   */
  public void setExcludedClasses(List excludedClasses1)
  {
    List<Integer> ids = new ArrayList<>(excludedClasses1.size());
    for (Iterator<NetworkTypes.NetworkType> it = excludedClasses1.iterator(); it.hasNext();)
    {
      NetworkTypes.NetworkType type = it.next();
      ids.add(type.getId());
    }
    put(KEY_EXCLUDED_CLASSES, ids);
  }

  /**
   * Same mapping as getExcludedClasses, using NetworkTypeEnum.fromId on the subtype ids.
   */
  public List getExcludedSubtypes()
  {
    List ids = getExcludedSubtypeIds();
    List<NetworkTypes.NetworkTypeEnum> excludedSubtypes = new ArrayList<>(ids.size());
    for (Iterator it = ids.iterator(); it.hasNext();)
    {
      int id = (Integer) it.next();
      excludedSubtypes.add(NetworkTypes.NetworkTypeEnum.fromId(id));
    }
    return excludedSubtypes;
  }

  /**
   * Mirror of setExcludedClasses for subtypes. Elements must be NetworkTypeEnum values, and it
   * stores their getId results.
   */
  public void setExcludedSubtypes(List excludedSubtypes1)
  {
    List<Integer> ids = new ArrayList<>(excludedSubtypes1.size());
    for (Iterator<NetworkTypes.NetworkTypeEnum> it = excludedSubtypes1.iterator(); it.hasNext();)
    {
      NetworkTypes.NetworkTypeEnum type = it.next();
      ids.add(type.getId());
    }
    put(KEY_EXCLUDED_SUBTYPES, ids);
  }

  /**
   * Fallback true; a JSON value read by loadFromJson makes it true only when it is the integer 1.
   */
  public boolean isSkip()
  {
    return getBoolean("tm.core.st.skip", true);
  }

  /**
   * Applies only the keys that are present in jo. Absent keys keep their current value, so this
   * merges onto the existing settings rather than replacing them. Null or empty input changes
   * nothing. Flags arrive as integers, and only the value 1 counts as true; a few flags also accept
   * a JSON boolean true.
   */
  public void loadFromJson(JSONObject jo)
  {
    // One try covers the whole body, and the keys are handled in the order below. An exception on
    // any key skips all the keys after it, while the keys already applied keep their new values.
    try
    {
      if (jo != null && jo.length() > 0)
      {
        if (jo.has("tm.core.st.flag.storetodb"))
        {
          // If the value is not numeric, optInt returns the fallback 0, so the flag becomes false;
          // only the integer 1 sets it.
          setStoreToDb(jo.optInt("tm.core.st.flag.storetodb", 0) == 1);
        }
        if (jo.has("tm.core.st.flag.forcedweb"))
        {
          setForcedWeb(jo.optInt("tm.core.st.flag.forcedweb", 0) == 1);
        }
        if (jo.has("tm.core.st.flag.dl"))
        {
          setDlFlag(jo.optInt("tm.core.st.flag.dl", 0) == 1);
        }
        if (jo.has("tm.core.st.flag.ul"))
        {
          setUl(jo.optInt("tm.core.st.flag.ul", 0) == 1);
        }
        if (jo.has("tm.core.st.flag.httping"))
        {
          setHttping(jo.optInt("tm.core.st.flag.httping", 0) == 1);
        }
        if (jo.has("tm.core.st.flag.ping"))
        {
          setPing(jo.optInt("tm.core.st.flag.ping", 0) == 1);
        }
        if (jo.has("tm.core.st.flag.web"))
        {
          setWeb(jo.optInt("tm.core.st.flag.web", 0) == 1);
        }
        if (jo.has("tm.core.st.flag.video"))
        {
          setVideo(jo.optInt("tm.core.st.flag.video", 0) == 1);
        }
        if (jo.has("tm.core.st.flag.pinggetway"))
        {
          setPingGateway(jo.optInt("tm.core.st.flag.pinggetway", 0) == 1);
        }
        if (jo.has("tm.core.st.flag.exitonerror"))
        {
          setExitOnError(jo.optInt("tm.core.st.flag.exitonerror", 0) == 1);
        }
        if (jo.has("tm.core.st.flag.feedback"))
        {
          setFeedback(jo.optInt("tm.core.st.flag.feedback", 0) == 1);
        }
        if (jo.has("tm.core.st.flag.guiopt"))
        {
          setGuiOpt(jo.optInt("tm.core.st.flag.guiopt", 0) == 1);
        }
        if (jo.has("tm.core.st.typename"))
        {
          // Stores the raw string; getTestType converts it to a TestType each time it is read.
          setTypeName(jo.optString("tm.core.st.typename", "manual"));
        }
        if (jo.has("tm.core.st.cfgver"))
        {
          setConfigVersion(jo.optInt("tm.core.st.cfgver", 1));
        }
        if (jo.has("tm.core.st.requestmapping"))
        {
          // The fallback here is 1, so a value that optInt cannot convert turns request mapping
          // on. For the flags above, the fallback 0 turns them off instead.
          setRequestMapping(jo.optInt("tm.core.st.requestmapping", 1) == 1);
        }
        if (jo.has("tm.core.st.start"))
        {
          setStart(jo.optInt("tm.core.st.start", 0) == 1);
        }
        if (jo.has("core.st.webpages"))
        {
          // An inner try means a failure reading this array resets the pages to s_defaultWebPages
          // instead of abandoning the rest of the load.
          try
          {
            setWebPages(DataCodec.optStringArray(jo, "core.st.webpages", s_defaultWebPages));
          }
          catch (Exception ex)
          {
            setWebPages(s_defaultWebPages);
          }
        }
        if (jo.has("core.st.webpages.jsenable"))
        {
          try
          {
            // Accepts either form: the integer 1 or JSON true, which is how toJson writes this
            // key, both give true. Any exception stores false.
            setWebpagesJsEnabled(jo.optInt("core.st.webpages.jsenable", 0) == 1
                || jo.optBoolean("core.st.webpages.jsenable", false));
          }
          catch (Exception ex)
          {
            setWebpagesJsEnabled(false);
          }
        }
        if (jo.has("core.st.dbsize"))
        {
          setDbSize(jo.optInt("core.st.dbsize", 100));
        }
        if (jo.has("core.st.urls"))
        {
          try
          {
            // Unlike core.st.webpages, the fallback passed here is null. An exception while
            // reading the array stores s_defaultUrls instead.
            setUrls(DataCodec.optStringArray(jo, "core.st.urls", null));
          }
          catch (Exception ex)
          {
            setUrls(s_defaultUrls);
          }
        }
        if (jo.has("tm.core.st.tput.method"))
        {
          setTputMethod(jo.optInt("tm.core.st.tput.method", 1));
        }
        if (jo.has("core.st.dl.streams"))
        {
          setDlStreams(jo.optInt("core.st.dl.streams", 2));
        }
        if (jo.has("core.st.ul.streams"))
        {
          setUlStreams(jo.optInt("core.st.ul.streams", 2));
        }
        if (jo.has("core.st.dl.file.wifi"))
        {
          setDlFileWifi(jo.optString("core.st.dl.file.wifi", "/testfolder/testvec_250M.bin"));
        }
        if (jo.has("core.st.dl.file.cell.4g5g"))
        {
          setDlFileCell4g5g(jo.optString("core.st.dl.file.cell.4g5g", "/testfolder/testvec_050M.bin"));
        }
        if (jo.has("core.st.dl.file.cell.2g3g"))
        {
          setDlFileCell2g3g(jo.optString("core.st.dl.file.cell.2g3g", "/testfolder/testvec_050M.bin"));
        }
        if (jo.has("core.st.dl.mb.max.wifi"))
        {
          setDlMbMaxWifi(jo.optInt("core.st.dl.mb.max.wifi", 1200));
        }
        if (jo.has("core.st.dl.mb.max.cell.2g3g"))
        {
          setDlMbMaxCell2g3g(jo.optInt("core.st.dl.mb.max.cell.2g3g", 120));
        }
        if (jo.has("core.st.dl.mb.max.cell.4g5g"))
        {
          setDlMbMaxCell4g5g(jo.optInt("core.st.dl.mb.max.cell.4g5g", 120));
        }
        if (jo.has("core.st.ul.mb.max.wifi"))
        {
          setUlMbMaxWifi(jo.optInt("core.st.ul.mb.max.wifi", 200));
        }
        if (jo.has("core.st.ul.mb.max.cell.2g3g"))
        {
          setUlMbMaxCell2g3g(jo.optInt("core.st.ul.mb.max.cell.2g3g", 30));
        }
        if (jo.has("core.st.ul.mb.max.cell.4g5g"))
        {
          setUlMbMaxCell4g5g(jo.optInt("core.st.ul.mb.max.cell.4g5g", 30));
        }
        if (jo.has("core.st.dl.timeout.ms"))
        {
          // This is the only path by which the download timeout can be set from outside the class,
          // because setDlTimeoutMs is private.
          setDlTimeoutMs(jo.optInt("core.st.dl.timeout.ms", 10000));
        }
        if (jo.has("core.st.ul.timeout.ms"))
        {
          setUlTimeoutMs(jo.optInt("core.st.ul.timeout.ms", 10000));
        }
        if (jo.has("core.st.ping.http.url"))
        {
          setPingHttpUrl(jo.optString("core.st.ping.http.url", "https://www.google.com/favicon.ico"));
        }
        if (jo.has("core.st.ping.http.timeout"))
        {
          setPingHttpTimeout(jo.optInt("core.st.ping.http.timeout", 2000));
        }
        if (jo.has("core.st.ping.http.count"))
        {
          setPingHttpCount(jo.optInt("core.st.ping.http.count", 5));
        }
        if (jo.has("core.st.ping.icmp.url"))
        {
          setPingIcmpUrl(jo.optString("core.st.ping.icmp.url", "www.google.com"));
        }
        if (jo.has("core.st.ping.icmp.count"))
        {
          setPingIcmpCount(jo.optInt("core.st.ping.icmp.count", 5));
        }
        if (jo.has("core.st.ping.icmp.timeout"))
        {
          // Reads with fallback 10, matching getPingIcmpTimeout, whose value
          // computeTotalDurationSec treats as seconds.
          setPingIcmpTimeout(jo.optInt("core.st.ping.icmp.timeout", 10));
        }
        if (jo.has("core.st.video.res"))
        {
          setVideoRes(jo.optInt("core.st.video.res", s_defaultVideoRes));
        }
        if (jo.has("core.st.auto.uleval"))
        {
          // optLong keeps timestamps beyond int range, and fallback -1 matches the getter.
          setAutoUlEval(jo.optLong("core.st.auto.uleval", -1));
        }
        if (jo.has("core.st.auto.pingeval"))
        {
          setAutoPingEval(jo.optLong("core.st.auto.pingeval", -1));
        }
        if (jo.has("core.st.auto.webeval"))
        {
          setAutoWebEval(jo.optLong("core.st.auto.webeval", -1));
        }
        if (jo.has("core.st.auto.videoeval"))
        {
          setAutoVideoEval(jo.optLong("core.st.auto.videoeval", -1));
        }
        if (jo.has("tm.core.st.run.roaming"))
        {
          // optInt without a fallback yields 0 for a value it cannot convert, so anything other
          // than 1 stores false.
          setRunRoaming(jo.optInt("tm.core.st.run.roaming") == 1);
        }
        if (jo.has("core.st.run.wifi"))
        {
          setRunWifi(jo.optInt("core.st.run.wifi") == 1);
        }
        if (jo.has("core.st.run.mobile"))
        {
          setRunMobile(jo.optInt("core.st.run.mobile") == 1);
        }
        if (jo.has("core.st.require.bglocation.perm"))
        {
          setBgLocationPerm(jo.optInt("core.st.require.bglocation.perm") == 1);
        }
        if (jo.has(KEY_EXCLUDED_CLASSES))
        {
          // Parses the ids into NetworkType values, which setExcludedClasses then stores as ids
          // through getId.
          setExcludedClasses(parseExcludedClasses(jo));
        }
        if (jo.has(KEY_EXCLUDED_SUBTYPES))
        {
          setExcludedSubtypes(parseExcludedSubtypes(jo));
        }
        if (jo.has("tm.core.st.iad.tae"))
        {
          setIadTae(jo.optInt("tm.core.st.iad.tae") == 1);
        }
        if (jo.has("core.st.video.url"))
        {
          setVideoUrl(jo.optString("core.st.video.url", ""));
        }
        if (jo.has("core.st.video.title"))
        {
          setVideoTitle(jo.optString("core.st.video.title", ""));
        }
        if (jo.has("core.st.video.yt"))
        {
          setYoutubeVideo(jo.optInt("core.st.video.yt") == 1);
        }
        if (jo.has("core.st.video.dur"))
        {
          // Read as a long with fallback 30000, the same type and value as getVideoDurMs.
          setVideoDurMs(jo.optLong("core.st.video.dur", 30000L));
        }
        if (jo.has("core.st.web.cust.ea"))
        {
          setWebCustEa(jo.optInt("core.st.web.cust.ea") == 1);
        }
        if (jo.has("core.st.web.cust"))
        {
          setWebCust(jo.optString("core.st.web.cust", ""));
        }
        if (jo.has("core.st.web.timeout"))
        {
          setWebTimeoutMs(jo.optInt("core.st.web.timeout", 10000));
        }
        if (jo.has("tm.core.st.skip"))
        {
          setSkip(jo.optInt("tm.core.st.skip") == 1);
        }
        if (jo.has("core.st.ping.icmp.cust.enabled"))
        {
          setPingIcmpCustEnabled(jo.optInt("core.st.ping.icmp.cust.enabled") == 1);
        }
        if (jo.has("core.st.ping.http.cust.enabled"))
        {
          setPingHttpCustEnabled(jo.optInt("core.st.ping.http.cust.enabled") == 1);
        }
        if (jo.has("core.st.dl.cust.enabled"))
        {
          setDlCustEnabled(jo.optInt("core.st.dl.cust.enabled") == 1);
        }
        if (jo.has("core.st.ul.cust.enabled"))
        {
          setUlCustEnabled(jo.optInt("core.st.ul.cust.enabled") == 1);
        }
        if (jo.has("core.st.dl.cust.url"))
        {
          setDlCustUrl(jo.optString("core.st.dl.cust.url", ""));
        }
        if (jo.has("core.st.ul.cust.url"))
        {
          setUlCustUrl(jo.optString("core.st.ul.cust.url", ""));
        }
        if (jo.has("core.st.dns.url"))
        {
          // The DNS fallbacks here repeat those in the DNS getters, so a value that cannot be read
          // stores the same thing a missing key would read as.
          setDnsUrl(jo.optString("core.st.dns.url", "8.8.8.8"));
        }
        if (jo.has("core.st.dns.cnt"))
        {
          setDnsCnt(jo.optInt("core.st.dns.cnt", 5));
        }
        if (jo.has("core.st.dns.lookup"))
        {
          setDnsLookup(jo.optString("core.st.dns.lookup", "google.com"));
        }
        if (jo.has("core.st.dns.socket.timeout"))
        {
          setDnsSocketTimeoutMs(jo.optInt("core.st.dns.socket.timeout", 2000));
        }
        if (jo.has("core.st.dns.port"))
        {
          setDnsPort(jo.optInt("core.st.dns.port", 53));
        }
        if (jo.has("core.st.dns.cust.ea"))
        {
          // Like jsenable, this key and the dnsrequest flag below accept either the integer 1 or
          // JSON true, matching toJson, which writes both as booleans.
          setDnsCustEa(jo.optInt("core.st.dns.cust.ea") == 1 || jo.optBoolean("core.st.dns.cust.ea", false));
        }
        if (jo.has("core.st.dns.cust"))
        {
          setDnsCust(jo.optString("core.st.dns.cust", "8.8.8.8"));
        }
        if (jo.has("tm.core.st.flag.dnsrequest"))
        {
          setDnsRequest(jo.optInt("tm.core.st.flag.dnsrequest") == 1
              || jo.optBoolean("tm.core.st.flag.dnsrequest", false));
        }
      }
    }
    catch (Exception e)
    {
      // The exception is logged and not rethrown, so a caller cannot tell a partial load from a
      // full one.
      RoMonitor.logException(e);
    }
  }

  public JSONObject toJson()
  {
    // Every setting is written through its getter, so unset keys appear with their fallback values
    // and the result can be passed back to loadFromJson.
    JSONObject jo = new JSONObject();

    try
    {
      // Flags go out as 1 or 0, the form that loadFromJson compares against.
      jo.put("tm.core.st.flag.storetodb", isStoreToDb() ? 1 : 0);
      jo.put("tm.core.st.flag.forcedweb", isForcedWeb() ? 1 : 0);

      jo.put("tm.core.st.flag.dl", isDl() ? 1 : 0);
      jo.put("tm.core.st.flag.ul", isUl() ? 1 : 0);
      jo.put("tm.core.st.flag.httping", isHttping() ? 1 : 0);
      jo.put("tm.core.st.flag.ping", isPing() ? 1 : 0);
      jo.put("tm.core.st.flag.web", isWeb() ? 1 : 0);
      jo.put("tm.core.st.flag.video", isVideo() ? 1 : 0);
      jo.put("tm.core.st.flag.pinggetway", isPingGateway() ? 1 : 0);
      jo.put("tm.core.st.flag.exitonerror", isExitOnError() ? 1 : 0);
      jo.put("tm.core.st.flag.feedback", isFeedback() ? 1 : 0);
      jo.put("tm.core.st.flag.guiopt", isGuiOpt() ? 1 : 0);

      // Writes the name of the parsed TestType, not the raw string stored under the key.
      jo.put("tm.core.st.typename", getTestType().getName());
      jo.put("tm.core.st.cfgver", getConfigVersion());
      jo.put("tm.core.st.start", isStart() ? 1 : 0);
      jo.put("core.st.webpages", DataCodec.toJsonArray(getWebPages()));
      jo.put("core.st.web.timeout", getWebTimeoutMs());
      // Written as a JSON boolean; loadFromJson accepts that as well as 1.
      jo.put("core.st.webpages.jsenable", isWebpagesJsEnabled());
      jo.put("core.st.dbsize", getDbSize());
      jo.put("core.st.urls", DataCodec.toJsonArray(getUrls()));
      jo.put("core.st.ping.http.timeout", getPingHttpTimeout());
      jo.put("core.st.ping.http.count", getPingHttpCount());
      jo.put("core.st.ping.http.url", getPingHttpUrl());
      jo.put("core.st.ping.icmp.url", getPingIcmpUrl());
      jo.put("core.st.ping.icmp.count", getPingIcmpCount());
      jo.put("core.st.ping.icmp.timeout", getPingIcmpTimeout());
      jo.put("core.st.video.res", getVideoRes());

      jo.put("tm.core.st.tput.method", getTputMethod());
      jo.put("core.st.dl.streams", getDlStreams());
      jo.put("core.st.ul.streams", getUlStreams());
      jo.put("core.st.dl.file.wifi", getDlFileWifi());
      jo.put("core.st.dl.file.cell.4g5g", getDlFileCell4g5g());
      jo.put("core.st.dl.file.cell.2g3g", getDlFileCell2g3g());
      jo.put("core.st.dl.mb.max.wifi", getDlMbMaxWifi());
      jo.put("core.st.dl.mb.max.cell.2g3g", getDlMbMaxCell2g3g());
      jo.put("core.st.dl.mb.max.cell.4g5g", getDlMbMaxCell4g5g());

      jo.put("core.st.ul.mb.max.wifi", getUlMbMaxWifi());
      jo.put("core.st.ul.mb.max.cell.2g3g", getUlMbMaxCell2g3g());
      jo.put("core.st.ul.mb.max.cell.4g5g", getUlMbMaxCell4g5g());

      jo.put("core.st.dl.timeout.ms", getDlTimeoutMs());
      jo.put("core.st.ul.timeout.ms", getUlTimeoutMs());

      // Written as longs, and each is -1 when no value is stored.
      jo.put("core.st.auto.uleval", getAutoUlEval());
      jo.put("core.st.auto.pingeval", getAutoPingEval());
      jo.put("core.st.auto.webeval", getAutoWebEval());
      jo.put("core.st.auto.videoeval", getAutoVideoEval());

      jo.put("tm.core.st.run.roaming", isRunRoaming() ? 1 : 0);
      jo.put("core.st.run.mobile", isRunMobile() ? 1 : 0);
      jo.put("core.st.run.wifi", isRunWifi() ? 1 : 0);

      jo.put("core.st.require.bglocation.perm", isBgLocationPerm() ? 1 : 0);

      jo.put("core.st.video.url", getVideoUrl());
      jo.put("core.st.video.title", getVideoTitle());
      jo.put("core.st.video.yt", isYoutubeVideo() ? 1 : 0);
      jo.put("core.st.video.dur", getVideoDurMs());

      jo.put("tm.core.st.iad.tae", isIadTae() ? 1 : 0);

      jo.put("core.st.web.cust.ea", isWebCustEa() ? 1 : 0);
      jo.put("core.st.web.cust", getWebCust());

      jo.put("tm.core.st.skip", isSkip() ? 1 : 0);
      // The stored id lists are wrapped directly, so the JSON holds integer ids rather than
      // NetworkTypes values, which is the form the parse methods read.
      jo.put(KEY_EXCLUDED_CLASSES, new JSONArray(getExcludedClassIds()));
      jo.put(KEY_EXCLUDED_SUBTYPES, new JSONArray(getExcludedSubtypeIds()));

      jo.put("core.st.ping.icmp.cust.enabled", isPingIcmpCustEnabled() ? 1 : 0);
      jo.put("core.st.ping.http.cust.enabled", isPingHttpCustEnabled() ? 1 : 0);
      jo.put("core.st.dl.cust.enabled", isDlCustEnabled() ? 1 : 0);
      jo.put("core.st.ul.cust.enabled", isUlCustEnabled() ? 1 : 0);
      jo.put("core.st.dl.cust.url", getDlCustUrl());
      jo.put("core.st.ul.cust.url", getUlCustUrl());
      jo.put("core.st.dns.url", getDnsUrl());
      jo.put("core.st.dns.cnt", getDnsCnt());
      jo.put("core.st.dns.lookup", getDnsLookup());
      jo.put("core.st.dns.socket.timeout", getDnsSocketTimeoutMs());
      jo.put("core.st.dns.port", getDnsPort());
      // Written as a boolean like jsenable, as is the dnsrequest flag below.
      jo.put("core.st.dns.cust.ea", isDnsCustEa());
      jo.put("core.st.dns.cust", getDnsCust());

      jo.put("tm.core.st.flag.dnsrequest", isDnsRequest());
    }
    catch (Exception e)
    {
      // A failure leaves jo holding only the keys put before it, and that partial object is still
      // returned.
      RoMonitor.logException(e);
    }

    return jo;
  }

  /**
   * The three run switches all have fallback true, so each returns true until a stored value says
   * otherwise.
   */
  public boolean isRunMobile()
  {
    return getBoolean("core.st.run.mobile", true);
  }

  /**
   * Public, unlike the timeout setters; loadFromJson stores true only for the integer 1.
   */
  public void setSkip(boolean skip)
  {
    put("tm.core.st.skip", skip);
  }

  public boolean isRunRoaming()
  {
    return getBoolean("tm.core.st.run.roaming", true);
  }

  public boolean isRunWifi()
  {
    return getBoolean("core.st.run.wifi", true);
  }

  /**
   * Counterpart of isIadTae, whose fallback is false; loadFromJson sets it from the integer 1.
   */
  public void setIadTae(boolean iadTae)
  {
    put("tm.core.st.iad.tae", iadTae);
  }

  /**
   * The four custom switches all default to false. loadFromJson sets them only from the integer 1,
   * and toJson writes them back as 1 or 0.
   */
  public boolean isPingIcmpCustEnabled()
  {
    return getBoolean("core.st.ping.icmp.cust.enabled", false);
  }

  public boolean isPingHttpCustEnabled()
  {
    return getBoolean("core.st.ping.http.cust.enabled", false);
  }

  public boolean isDlCustEnabled()
  {
    return getBoolean("core.st.dl.cust.enabled", false);
  }

  public boolean isUlCustEnabled()
  {
    return getBoolean("core.st.ul.cust.enabled", false);
  }

  public void setPingHttpCustEnabled(boolean enabled)
  {
    put("core.st.ping.http.cust.enabled", enabled);
  }

  public void setPingIcmpCustEnabled(boolean enabled)
  {
    put("core.st.ping.icmp.cust.enabled", enabled);
  }

  public void setDlCustEnabled(boolean enabled)
  {
    put("core.st.dl.cust.enabled", enabled);
  }

  public void setUlCustEnabled(boolean enabled)
  {
    put("core.st.ul.cust.enabled", enabled);
  }

  public boolean isDnsCustEa()
  {
    return getBoolean("core.st.dns.cust.ea", false);
  }

  public void setDnsCustEa(boolean dnsCustEa)
  {
    put("core.st.dns.cust.ea", dnsCustEa);
  }

  /**
   * The custom URLs have fallback "" both here and in loadFromJson.
   */
  public String getDlCustUrl()
  {
    return getString("core.st.dl.cust.url", "");
  }

  public void setDlCustUrl(String dlCustUrl)
  {
    put("core.st.dl.cust.url", dlCustUrl);
  }

  public String getUlCustUrl()
  {
    return getString("core.st.ul.cust.url", "");
  }

  public void setUlCustUrl(String ulCustUrl)
  {
    put("core.st.ul.cust.url", ulCustUrl);
  }

  /**
   * Fallback shared with loadFromJson and with getDnsCust.
   */
  public String getDnsUrl()
  {
    return getString("core.st.dns.url", "8.8.8.8");
  }

  public void setDnsUrl(String dnsUrl)
  {
    put("core.st.dns.url", dnsUrl);
  }

  /**
   * When DNS requests are enabled, computeTotalDurationSec also multiplies the web timeout by this
   * count: the fallback 5 with a 10000 ms timeout adds 50000 ms.
   */
  public int getDnsCnt()
  {
    return getInt("core.st.dns.cnt", 5);
  }

  public void setDnsCnt(int dnsCnt)
  {
    put("core.st.dns.cnt", dnsCnt);
  }

  public String getDnsLookup()
  {
    return getString("core.st.dns.lookup", "google.com");
  }

  public void setDnsLookup(String dnsLookup)
  {
    put("core.st.dns.lookup", dnsLookup);
  }

  /**
   * Fallback 2000, which loadFromJson repeats when the JSON value cannot be read.
   */
  public int getDnsSocketTimeoutMs()
  {
    return getInt("core.st.dns.socket.timeout", 2000);
  }

  public void setDnsSocketTimeoutMs(int value)
  {
    put("core.st.dns.socket.timeout", value);
  }

  /**
   * Fallback 53, the standard DNS port.
   */
  public int getDnsPort()
  {
    return getInt("core.st.dns.port", 53);
  }

  public void setDnsPort(int dnsPort)
  {
    put("core.st.dns.port", dnsPort);
  }

  /**
   * Fallback shared with getDnsUrl, and written by toJson as a plain string.
   */
  public String getDnsCust()
  {
    return getString("core.st.dns.cust", "8.8.8.8");
  }

  public void setDnsCust(String dnsCust)
  {
    put("core.st.dns.cust", dnsCust);
  }
}
