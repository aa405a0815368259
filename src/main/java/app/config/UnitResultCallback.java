/*
 * Receives a unit's id, its result, and whether that result is valid.
 */
package app.config;

public interface UnitResultCallback {
    void onUnitResult(String unitId, StringCache.UnitResult unitResult, boolean validResult);
}
