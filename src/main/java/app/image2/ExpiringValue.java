/*
 * Holds a value that reads as null once its time to live, measured on the elapsed-realtime clock,
 * has passed. Each set restarts the clock, either with the default from the constructor or with a
 * per-call time.
 */
package app.image2;

import android.os.SystemClock;

import java.io.Serializable;

public class ExpiringValue<T> implements Serializable {

	private static final long serialVersionUID = 7692599207683087778L;
	private Long ttlMillis;
	private Long expiresAt;
	private T value;
	
	public ExpiringValue(long ttlMillis) {
		super();
		this.ttlMillis = ttlMillis;
	}
	
	@SuppressWarnings("unchecked")
	public T getValue() {
		// Expiry is strictly after expiresAt; the value is dropped on the first read past that
		// point, and later reads return null without rechecking the clock.
		if ( this.expiresAt != null && SystemClock.elapsedRealtime() > this.expiresAt ) {
			this.expiresAt = null;
			return (T) (this.value = null);
		}
		return this.value;
	}
	public ExpiringValue<T> setValue(T value) {
		this.setValueFor(value, this.ttlMillis);
		return this;
	}
	public ExpiringValue<T> setValueFor(T value, long ttlMillis) {
		this.value = value;
		this.expiresAt = SystemClock.elapsedRealtime() + ttlMillis;
		return this;
	}

}
