/*
 * timestamp is set when the object is made; the other fields start at zero or null.
 */
package epay.diagnostic;

/**
 * The speeds of one request (bytes per ms, up, down and overall) and when it was made.
 */
public class SpeedRecord {
    public String url;
    public long callTime;
    public long upSpeed;
    public long downSpeed;
    public long totalSpeed;
    public long timestamp = System.currentTimeMillis();
}
