package app.info;

/**
 * Base of the request models that carry the device's ids.
 */
public class DeviceIds {
}
