/*
 * Keeps one process-wide cache of ad configuration made up of two banner pools, regular and
 * sponsored. Each pool is parsed from a JSON document carrying download and log URLs, a banner
 * size and a banner array. Callers parse a document first and then draw a random banner from the
 * matching pool; before parsing, or when the banners value is not an array, the draw returns null.
 * The cache also holds a client-to-user id map and a user feed identifier that other code sets and
 * reads.
 */
package com.d6.lib.ads;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdConfigCache {

  /**
   * Created when the class loads, so getInstance never returns null.
   */
  private static AdConfigCache ourInstance = new AdConfigCache();

  /**
   * One banner entry, carrying the size and URLs of the pool it was parsed into.
   */
  public class Banner {
    private Integer bannerClientId;
    private Integer bannerId;
    private Integer clientId;
    private Boolean clickable;
    private String fileName;
    private String adLogUrl;
    private String bUrl;
    private int height;
    private int width;

    /**
     * Reads bcId, bId, cId, c and f from the entry; c equal to 1 means clickable, and any other
     * number means not. A missing key throws JSONException.
     */
    public Banner(JSONObject jsonObject, String adLogUrl, String bUrl, int width, int height) throws JSONException {
      setBannerClientId(jsonObject.getInt("bcId"));
      setBannerId(jsonObject.getInt("bId"));
      setClientId(jsonObject.getInt("cId"));
      setClickable(jsonObject.getInt("c") == 1);
      setFileName(jsonObject.getString("f"));
      setWidth(width);
      setHeight(height);

      this.adLogUrl = adLogUrl;
      this.bUrl = bUrl;
    }

    public Integer getBannerClientId() {
      return bannerClientId;
    }

    public void setBannerClientId(Integer bannerClientId) {
      this.bannerClientId = bannerClientId;
    }

    public Integer getBannerId() {
      return bannerId;
    }

    public String getAdLogUrl() {
      return adLogUrl;
    }

    public void setBannerId(Integer bannerId) {
      this.bannerId = bannerId;
    }

    public Integer getClientId() {
      return clientId;
    }

    public void setClientId(Integer clientId) {
      this.clientId = clientId;
    }

    public Boolean getClickable() {
      return clickable;
    }

    public void setClickable(Boolean clickable) {
      this.clickable = clickable;
    }

    public String getFileName() {
      return fileName;
    }

    public void setFileName(String fileName) {
      this.fileName = fileName;
    }

    /**
     * Joins the pool's download URL and the file name with a slash; for example, "base" and
     * "a.png" give "base/a.png".
     */
    public String getAdUrl() {
      return bUrl + "/" + fileName;

    }

    public int getWidth() {
      return width;
    }

    public void setWidth(int width) {
      this.width = width;
    }

    public int getHeight() {
      return height;
    }

    public void setHeight(int height) {
      this.height = height;
    }

    @Override
    public String toString() {
      return
          "Banner{" +
              "bannerClientId=" + bannerClientId +
              ", bannerId=" + bannerId +
              ", clientId=" + clientId +
              ", clickable=" + clickable +
              ", fileName='" + fileName + '\'' +
              '}';
    }
  }

  private static String TAG = "AdConfig";
  /**
   * Holds the last document passed to either parse method.
   */
  private JSONObject globalConfig = null;
  private List<Banner> bannerList = new ArrayList<AdConfigCache.Banner>();
  private List<Banner> sponsoredBannerList = new ArrayList<AdConfigCache.Banner>();

  private String baseUrl;
  private String logUrl;
  private String sponsoredBaseUrl;
  private String sponsoredLogUrl;
  /**
   * Keyed by Long, so lookups must pass a Long rather than an Integer.
   */
  private Map<Long, Long>clientUserMap = new HashMap<Long, Long>();
  private Long userFeedIdentifier = null;

  private AdConfigCache() {

  }

  public static AdConfigCache getInstance() {
    return ourInstance;
  }

  /**
   * Expects config.urls.dl, config.urls.log, config.size.w, config.size.h and a banners key, and
   * throws JSONException if any is missing. Every banner receives the same width and height.
   */
  public void parse(JSONObject json) throws JSONException {
    globalConfig = json;

    JSONObject config = globalConfig.getJSONObject("config");
    JSONObject urls = config.getJSONObject("urls");
    baseUrl = urls.getString("dl");
    logUrl = urls.getString("log");
    JSONObject size = config.getJSONObject("size");
    int width = size.getInt("w");
    int height = size.getInt("h");

    // The pool is emptied first, so a banners value that is not an array leaves it empty. A
    // failure while reading entries leaves only the entries read so far.
    bannerList.clear();
    if ( globalConfig.get("banners") instanceof JSONArray ) {
      JSONArray ba = (JSONArray) globalConfig.get("banners");
      bannerList.clear();
      for (int i = 0; i < ba.length(); i++) {
        JSONObject ad = ba.getJSONObject(i);
        bannerList.add(new Banner(ad, logUrl, baseUrl, width, height));
      }
    }

  }

  /**
   * Reads the same layout as parse but fills the sponsored pool and URLs, leaving the regular pool
   * untouched.
   */
  public void parseSponsored(JSONObject json) throws JSONException {
    globalConfig = json;

    JSONObject config = globalConfig.getJSONObject("config");
    JSONObject urls = config.getJSONObject("urls");
    sponsoredBaseUrl = urls.getString("dl");
    sponsoredLogUrl = urls.getString("log");
    JSONObject size = config.getJSONObject("size");
    int width = size.getInt("w");
    int height = size.getInt("h");

    sponsoredBannerList.clear();
    Object g = globalConfig.get("banners");
    if ( g instanceof JSONArray ) {
      JSONArray ba = (JSONArray) g;
      sponsoredBannerList.clear();
      for (int i = 0; i < ba.length(); i++) {
        JSONObject ad = ba.getJSONObject(i);
        sponsoredBannerList.add(new Banner(ad, sponsoredLogUrl, sponsoredBaseUrl, width, height));
      }
    }

  }

  public Long getUserFeedIdentifier() {
    return userFeedIdentifier;
  }

  public void setUserFeedIdentifier(Long userFeedIdentifier) {
    this.userFeedIdentifier = userFeedIdentifier;
  }

  public Map<Long, Long> getClientUserMap() {
    return clientUserMap;
  }

  public Long getUserIdForClientId(Long clientId) {
    // Returns null when no user is mapped for the client.
    return clientUserMap.get(clientId);
  }

  public void setClientUserMap(Map<Long, Long> clientUserMap) {
    this.clientUserMap = clientUserMap;
  }

  public String getAdBaseUrl() {
    return baseUrl;
  }

  public String getLogUrl() {
    return logUrl;
  }

  public String getSponsoredBaseUrl() {
    return sponsoredBaseUrl;
  }

  public String getSponsoredLogUrl() {
    return sponsoredLogUrl;
  }

  public Banner getRandomBanner() {
    Banner b = null;
    // Picks uniformly from the pool and returns null when the pool is empty.
    if ( bannerList.size() > 0 ) {
      Random rand = new Random();
      int index = rand.nextInt(bannerList.size());
      b = bannerList.get(index);
      Log.d(TAG, "RandomBanner:" + b.toString());
    }
    return b;
  }

  public Banner getRandomSponsoredBanner() {
    Banner b = null;
    if ( sponsoredBannerList.size() > 0 ) {
      Random rand = new Random();
      int index = rand.nextInt(sponsoredBannerList.size());
      b = sponsoredBannerList.get(index);
      Log.d(TAG, "RandomSponsoredBanner:" + b.toString());
    }
    return b;
  }

  public List<Banner> getSponsoredBannerList() {
    return sponsoredBannerList;
  }
}
