/*
 * Holds fixed default settings for reaching LBS endpoints: server addresses, a fallback address,
 * charset, timeouts, retries, buffer, thread and cache limits, and an optional OkHttpClient. Every
 * field is private with a getter and no setter, so callers always read the defaults below.
 * Initializing the class registers it with ClassRegistry.
 */
package app.net.lbs;

import app.sdk.net.storage.client.util.ClassRegistry;
import okhttp3.OkHttpClient;

public class LbsConfig {



  /**
   * Several server URLs joined into one semicolon-separated string, which getServerUrls returns
   * unsplit.
   */
  private String serverUrls = "http://wannos.127.net/lbs;" +
    "http://wannos-hz.127.net/lbs;" +
    "http://wannos-bj.127.net/lbs;" +
    "http://wannos-oversea.127.net/lbs";

  private String fallbackUrl = "http://223.252.196.38/lbs";
  private String charset = "utf-8";
  private int connectTimeout = 10 * 1000;
  private int requestTimeout = 30 * 1000;
  private int retryInterval = 10 * 1000;
  private int socketTimeout = 10 * 1000;
  /**
   * 32 * 1024 gives 32,768.
   */
  private int bufferSize = 32 * 1024;
  private int maxRetries = 2;
  private int threadCount = 2;
  /**
   * 2 * 1000 * 3600 gives 7,200,000, computed as an int without overflow and then widened to long.
   */
  private long cacheDuration = 2 * 1000 * 3600;
  /**
   * 1 * 1024 * 1024 gives 1,048,576.
   */
  private int maxCacheSize = 1 * 1024 * 1024;
  /**
   * Nothing assigns this field, so getHttpClient returns null.
   */
  private OkHttpClient httpClient = null;

  static {
    ClassRegistry.register(LbsConfig.class);
  }

  public String getCharset() {
    return this.charset;
  }

  public int getMaxRetries() {
    return this.maxRetries;
  }

  public int getBufferSize() {
    return this.bufferSize;
  }

  public int getConnectTimeout() {
    return this.connectTimeout;
  }

  public OkHttpClient getHttpClient() {
    return this.httpClient;
  }

  public int getRetryInterval() {
    return this.retryInterval;
  }

  public String getServerUrls() {
    return this.serverUrls;
  }

  public String getFallbackUrl() {
    return this.fallbackUrl;
  }

  public int getSocketTimeout() {
    return this.socketTimeout;
  }

  public int getMaxCacheSize() {
    return this.maxCacheSize;
  }

  public int getThreadCount() {
    return this.threadCount;
  }

  public long getCacheDuration() {
    return this.cacheDuration;
  }

  public int getRequestTimeout() {
    return this.requestTimeout;
  }

  public void setDebug(boolean debug) {
  }
}
