/*
 * Wraps a value loaded through a ResultCallback getter in ManagedValue, always reports it as
 * unexpired, and tells whether the inherited value is null.
 */
package app.cache;

import app.sdk.android.extension.data.value.ManagedValue;
import app.sdk.android.extension.function.ResultCallback;

public class CacheEntry<T> extends ManagedValue<T> {
  
  
  
  @Override
  public boolean isExpired() {
    return false;
  }
  
  

  
  @Override
  protected void onRefresh() {
  
  }
  
  @Override
  protected void onEvict() {
  
  }
  
  public CacheEntry(ResultCallback<T> getter) {
    super(getter);
  }
  
  public boolean isEmpty() {
    return value == null;
  }
}
