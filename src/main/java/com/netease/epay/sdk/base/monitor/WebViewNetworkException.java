/*
 * Records a web page load failure as a checked exception carrying an error type, three urls and an
 * optional code and description. The constructor is private, so instances come only from the
 * static factory. That factory builds the H5C_ERROR_PAGE kind with null code and description.
 */
package com.netease.epay.sdk.base.monitor;

/**
 * A web page of the SDK that failed to load: its urls (first, current, failed request) and error.
 */
public class WebViewNetworkException extends Exception {

    public enum ErrorType {
        /**
         * The code string ends up in the exception message, for example "WebView network error:
         * h5c_error_page".
         */
        H5C_ERROR_PAGE("h5c_error_page");

        private final String code;

        ErrorType(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }
    }

    private final ErrorType errorType;
    private final String initUrl;
    private final String currentUrl;
    private final String requestUrl;
    /**
     * This is an Integer rather than an int so that an absent code can be null;
     * createH5CErrorPageException always leaves it null.
     */
    private final Integer errorCode;
    private final String errorDescription;

    private WebViewNetworkException(ErrorType errorType, String initUrl, String currentUrl, String requestUrl,
                                    Integer errorCode, String errorDescription) {
        // errorType must not be null because getCode is called on it here; the factory always
        // passes an enum constant.
        super("WebView network error: " + errorType.getCode());
        this.errorType = errorType;
        this.initUrl = initUrl;
        this.currentUrl = currentUrl;
        this.requestUrl = requestUrl;
        this.errorCode = errorCode;
        this.errorDescription = errorDescription;
    }

    /**
     * The H5 container showed its error page.
     */
    public static WebViewNetworkException createH5CErrorPageException(String initUrl, String currentUrl, String requestUrl) {
        // The urls are stored as given, and any of them may be null.
        return new WebViewNetworkException(ErrorType.H5C_ERROR_PAGE, initUrl, currentUrl, requestUrl, null, null);
    }

    public ErrorType getErrorType() {
        return errorType;
    }

    public String getInitUrl() {
        return initUrl;
    }

    public String getCurrentUrl() {
        return currentUrl;
    }

    public String getRequestUrl() {
        return requestUrl;
    }

    public Integer getErrorCode() {
        return errorCode;
    }

    public String getErrorDescription() {
        return errorDescription;
    }
}
