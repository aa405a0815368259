/*
 * ObservableDispatcher whose listener type is fixed to ObservableListener of the same Parcelable
 * emit type.
 */
package ipc.observable;

import android.os.Parcelable;

import ipc.observable.listener.ObservableListener;

public class ObservableClient<Emit extends Parcelable> extends ObservableDispatcher<Emit, ObservableListener<Emit>> {
  
  public ObservableClient(ObservableServiceInfo<Emit> serviceInfo) {
    super(serviceInfo);
  }
}
