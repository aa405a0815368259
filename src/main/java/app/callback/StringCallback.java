/*
 * Callback reporting either an error message or a successful string result.
 */
package app.callback;

public interface StringCallback {
  
  void onError(String errorMessage);
  
  
  void onSuccess(String data);
}
