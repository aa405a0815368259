/*
 * Notified by RecordManager whether a refreshed record counts as an exposure candidate or not.
 */
package app.exposure;

public interface ExposureListener {

    void onCandidateAdded(Record record);

    void onCandidateRemoved(Record record);
}
