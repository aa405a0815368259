// Stand-in for SenseTime's older finance liveness library (an outside engine no registry serves): the codes
// of its start.
package com.sensetime.library.finance.liveness;

public enum LivenessCode {
    OK,
    ERROR_WRONG_STATE,
    ERROR_CHECK_LICENSE_FAIL,
    ERROR_CHECK_MODEL_FAIL,
    ERROR_LICENSE_FILE_NOT_FOUND,
    ERROR_LICENSE_PACKAGE_NAME_MISMATCH,
    ERROR_LICENSE_EXPIRE,
    ERROR_MODEL_FILE_NOT_FOUND,
    ERROR_CHECK_CONFIG_FAIL
}
