/*
 * The two service kinds a ServiceBase id can report.
 */
package app.sdk.android.extension.servicekeeper.id;

/**
 * The kinds of IPC service.
 */
public enum ServiceIdEnum {
    IPC_LOCK_UNIQUE_ID, IPC_OBSERVABLE_SERVICE_UNIQUE_ID
}
