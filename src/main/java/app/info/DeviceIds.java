package app.info;

/**
 * The device's ids as the server answers them (the base of the payment SDK's registration data).
 */
public class DeviceIds {
}
