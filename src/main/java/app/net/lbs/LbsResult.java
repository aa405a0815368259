/*
 * Read-only holder for a payload, an integer code and an exception, each set once in the
 * constructor and read through getters.
 */
package app.net.lbs;

import android.util.Base64;

public class LbsResult {
  private Exception error;
  private Object payload;
  private int code;

  public LbsResult(Object payload, String requestId, int code, String message, String encodedResponse, String context, Exception error) {
    this.payload = payload;
    this.code = code;
    new String(Base64.decode(encodedResponse, 0));
    this.error = error;
  }

  public Exception getError() {
    return this.error;
  }

  public Object getPayload() {
    return this.payload;
  }

  public int getCode() {
    return this.code;
  }
}
