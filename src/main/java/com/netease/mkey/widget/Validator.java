/*
 * Base validator for a single text field. validate checks emptiness, length and a regex, then runs
 * an optional custom check that may also transform the value. On success it stores the accepted
 * value and returns true; otherwise it records an error template and returns false. Messages hold
 * %s, which getErrorMessage replaces with the field label. Subclasses set their rules through the
 * chained setters in their constructors and may override validate or getValue.
 */
package com.netease.mkey.widget;

import com.netease.mkey.core.DataStructure;

public class Validator {

    protected int minLength = 0;
    protected String tooShortMessage = "%s太短！";

    protected int maxLength = Integer.MAX_VALUE;
    protected String tooLongMessage = "%s太长！";

    // when true, an empty value passes the emptiness check
    protected boolean required = false;
    protected String emptyMessage = "请填写%s";

    /**
     * Whole-string regex; String.matches anchors it at both ends, so ^ and $ are optional.
     */
    protected String pattern = null;
    protected String formatMessage = "%s格式有误";

    /**
     * Template from the most recent failure; a later successful validate does not clear it.
     */
    protected String errorMessage = null;
    protected String label;
    /**
     * Last accepted value; a failed validate leaves the previous one in place.
     */
    protected String value = null;

    public interface CustomValidator {
        public abstract DataStructure.ResultBuilder<String> validate(
                String value);
    }

    ;

    protected CustomValidator customValidator;

    public Validator(String label) {
        this.label = label;
    }

    /**
     * String.replace swaps every %s literally, so the label is never parsed as a format string.
     */
    private String fillPlaceholder(String message) {
        return message.replace("%s", label);
    }

    /**
     * Passing false makes empty input fail with message.
     */
    public Validator setRequired(boolean allowEmpty, String message) {
        this.required = allowEmpty;
        if (message != null) this.emptyMessage = message;
        return this;
    }

    /**
     * value must be non-null. Checks stop at the first failure, in the order empty, too short, too
     * long, pattern, custom; e.g. with a minimum of 6, an empty value reports the empty message
     * rather than the too-short one unless empty input is allowed.
     */
    public boolean validate(String value) {
        if (!required && value.length() == 0) {
            errorMessage = emptyMessage;
            return false;
        } else if (value.length() < minLength) {
            errorMessage = tooShortMessage;
            return false;
        } else if (value.length() > maxLength) {
            errorMessage = tooLongMessage;
            return false;
        } else if (pattern != null && !value.matches(pattern)) {
            errorMessage = formatMessage;
            return false;
        }

        if (customValidator != null) {
            DataStructure.ResultBuilder<String> result = customValidator.validate(value);
            // A custom result without a value counts as a failure, and its message becomes the
            // error template; on success, the result's value, which may differ from the input, is
            // what gets stored.
            if (!result.hasValue) {
                errorMessage = result.message;
                return false;
            }
            this.value = result.value;
        } else {
            this.value = value;
        }


        return true;
    }

    public Validator setPattern(String pattern, String message) {
        this.pattern = pattern;
        if (message != null) this.formatMessage = message;
        return this;
    }

    public String getValue() {
        return value;
    }

    /**
     * errorMessage starts as null, so call this only after validate has returned false.
     */
    public String getErrorMessage() {
        return fillPlaceholder(errorMessage);
    }

    public Validator setMaxLength(int maxLength, String message) {
        this.maxLength = maxLength;
        if (message != null) this.tooLongMessage = message;
        return this;
    }

    public Validator setMinLength(int minLength, String message) {
        this.minLength = minLength;
        if (message != null) this.tooShortMessage = message;
        return this;
    }

    public Validator setCustomValidator(CustomValidator customValidator) {
        this.customValidator = customValidator;
        return this;
    }

}
