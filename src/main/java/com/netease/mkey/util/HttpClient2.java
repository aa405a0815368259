/*
 * Sends GET and POST requests and multipart file uploads over HttpURLConnection and turns each
 * failure into an HttpException carrying one of the HTTP_ERR codes below. sendRequest encodes
 * name/value pairs as a query string for GET or a URL-encoded body for POST, then hands the URL
 * and bytes to executeRequest. executeRequest opens the connection, writes the body and collects
 * status, body and headers into an HttpResponse2. requestString accepts only a 200 response and
 * returns it as text. uploadFile and uploadMultipart build the multipart preamble by hand and
 * stream the file in chunks, so a callback can track progress or cancel.
 */
package com.netease.mkey.util;

import app.image2.MiscUtils;
import com.netease.mkey.core.CoreStrings;
import com.netease.mkey.core.DataStructure.NameValuePair2;
import com.netease.mkey.core.Logger;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HttpClient2 {
        
    /**
     * Checked exception for every failure here; only the numeric code reaches the message, as
     * "Error Code: 8" for a malformed URL, so callers branch on getErrorCode.
     */
    public static final class HttpException extends Exception {
        private static final long serialVersionUID = -1225796193933530073L;
        private int errorCode;
        public HttpException(int errCode, String errMsg) {
            super("Error Code: " + errCode);
            this.errorCode = errCode;
        }
        
        public int getErrorCode() {
            return errorCode;
        }
    }
    
    /**
     * Mutable result holder filled by executeRequest and uploadMultipart; headers keeps one value
     * per field name, the one getHeaderField returns.
     */
    public static final class HttpResponse2 {
        public int statusCode;
        public byte[] body;
        public HashMap<String, String> headers;
    }
    
    public static String appendQuery(String url, String param) {
        if (url.contains("?")) {
            return url + "&" + param;
        } else {
            return url + "?" + param;
        }
    }
    
    /**
     * Makes a multipart field name fit inside the quoted name="..." attribute: a double quote
     * becomes %22 and each "\n" becomes %0D%0A, so a"b becomes a%22b.
     */
    private static String escapeFormName(String s) {
        return (s.replaceAll("\"", "%22").replaceAll("\n", "%0D%0A"));
    }
    
    /**
     * Removes only "\n" characters from a multipart field value; any "\r" is left in place.
     */
    private static String stripNewlines(String s) {
        return s.replaceAll("\n", "");
    }
    
    
    /**
     * Joins the pairs as name=value separated by '&', encoding both sides with URLEncoder in
     * UTF-8, so ("a b", "x&y") becomes a+b=x%26y. Returns an empty string for an empty list and
     * null if UTF-8 encoding is unavailable.
     */
    public static String buildQueryString(ArrayList<NameValuePair2> params) {
        StringBuilder sb = new StringBuilder();
        try {
            for (int i = 0; i < params.size(); ++i) {
                NameValuePair2 param = params.get(i);
                
                if (i != 0)
                    sb.append("&");
                sb.append(URLEncoder.encode(param.getName(), "UTF-8"));
                sb.append("=");
                sb.append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }
            
        } catch (UnsupportedEncodingException e) {
            Logger.logException(e);
            return null;
        }
        return sb.toString();
    }
    
    /**
     * Prepares the request for the chosen method and delegates the network work to executeRequest.
     * Null or empty data sends a POST with no body and leaves a GET URL untouched.
     */
    public static HttpResponse2 sendRequest(int protocol, String url, HashMap<String, String> headers, ArrayList<NameValuePair2> data, int connectionTimeout, int readTimeout) throws HttpException {
        byte[] bodyBytes = null;
        if (protocol == HTTP_POST) {
            if (data != null && data.size() != 0) {
                try {
                    // The form body is already percent-encoded ASCII, so the platform default
                    // charset used by getBytes gives the same bytes as UTF-8.
                    bodyBytes = buildFormBody(data).getBytes();
                } catch (UnsupportedEncodingException e) {
                    Logger.logException(e);
                    throw new HttpException(HTTP_ERR_FAIL_TO_CONNECT, e.getMessage());
                }
            }
        } else if (protocol == HTTP_GET) {
            if (data != null && data.size() != 0) {
                // A GET cannot merge data into a URL that already has a query, so that case is
                // rejected with HTTP_ERR_PARAM before any connection is made.
                if (url.contains("?"))
                    throw new HttpException(HTTP_ERR_PARAM, "data and query string are exclusive in GET method");
                url += "?" + buildQueryString(data);
            }
        } else {
            throw new HttpException(HTTP_ERR_UNRECOGNIZED_REQUEST_METHOD, protocol + " is not a valid request method");
        }
        return executeRequest(protocol, url, headers, bodyBytes, connectionTimeout, readTimeout);
    }
    
    /**
     * Request content by GET or POST method.
     * Exception is thrown when there is http error or the respond code is not 200.
     * @param method one of HTTP_GET or HTTP_POST
     * @param data nullable
     */
    public static String requestString(int method, String url, HashMap<String, String> headers, ArrayList<NameValuePair2> data, int connectionTimeout, int readTimeout) throws HttpException {
        HttpResponse2 response = sendRequest(method, url, headers, data, connectionTimeout, readTimeout);
        
        // Any status other than exactly 200, including other 2xx codes, is reported as
        // HTTP_ERR_INTERNAL_ERR.
        if (response.statusCode != 200) {
            throw new HttpException(HTTP_ERR_INTERNAL_ERR, "response code is " + response.statusCode);
        }
        // Decodes the body with the platform default charset.
        return new String(response.body);
    }
    
    /**
     * Performs one request and returns the status, the whole body and the headers. A null url
     * returns null without connecting. Known JDK exceptions map to codes: a malformed URL gives
     * HTTP_ERR_MALFORMED_URL, a ProtocolException gives HTTP_ERR_PARAM, other I/O gives
     * HTTP_ERR_IO_FAILED, and anything else gives HTTP_ERR_INTERNAL_ERR.
     */
    public static HttpResponse2 executeRequest(int protocol, String url, Map<String, String> headers,
            byte[] body, int connectionTimeout, int readTimeout) throws HttpException {
        if (url == null) {
            return null;
        }
        HttpURLConnection conn = null;
        InputStream is = null;
        DataOutputStream os = null;
        try {
            conn = (HttpURLConnection) (new URL(url)).openConnection();

            if (protocol == HTTP_GET) {
                conn.setRequestMethod("GET");
                // Output is enabled only for POST, because getOutputStream is called only on that
                // path.
                conn.setDoOutput(false);

            } else if (protocol == HTTP_POST) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);

            } else {
                throw new HttpException(HTTP_ERR_UNRECOGNIZED_REQUEST_METHOD, protocol + " is not a valid request method");
            }

            // Caching and user interaction are turned off, and both timeouts are in milliseconds,
            // where 0 means no limit for HttpURLConnection.
            conn.setUseCaches(false);
            conn.setAllowUserInteraction(false);
            conn.setConnectTimeout(connectionTimeout);
            conn.setReadTimeout(readTimeout);

            if (headers != null) {
                for (String header : headers.keySet()) {
                    // setRequestProperty replaces any earlier value for the same name, so each
                    // caller header ends up with exactly one value.
                    conn.setRequestProperty(header, headers.get(header));
                }
            }

            conn.connect();
            if (protocol == HTTP_POST && body != null) {
                os = new DataOutputStream(conn.getOutputStream());
                os.write(body);
                os.flush();
                os.close();
            }
            HttpResponse2 response = new HttpResponse2();
            // For a status of 400 or above, HttpURLConnection makes getInputStream throw, so those
            // responses come back as HTTP_ERR_IO_FAILED rather than as a response object.
            response.statusCode = conn.getResponseCode();
            is = conn.getInputStream();
            response.body = MiscUtils.readStream(is);
            response.headers = new HashMap<String, String>();
            for (String key : conn.getHeaderFields().keySet()) {
                response.headers.put(key, conn.getHeaderField(key));
            }
            CoreStrings.isInternalBuild();
            return response;

        } catch (MalformedURLException e) {
            Logger.logException(e);
            throw new HttpException(HTTP_ERR_MALFORMED_URL, e.toString());
            
        } catch (ProtocolException e) {
            Logger.logException(e);
            throw new HttpException(HTTP_ERR_PARAM, e.toString());
            
        } catch (IOException e) {
            Logger.logException(e);
            throw new HttpException(HTTP_ERR_IO_FAILED, e.getMessage());
            
        } catch (Throwable e) {
            Logger.logException(e);
            throw new HttpException(HTTP_ERR_INTERNAL_ERR, e.getMessage());
            
        } finally {
            // The finally block releases the stream and connection on every path; close failures
            // are only logged so that they cannot hide the result or the original exception.
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    Logger.logException(e);
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    Logger.logException(e);
                }
            }
            if (conn != null) {
                try {
                    conn.disconnect();
                } catch (Exception e) { /* Ignore */
                }
            }
        }
    }
    
    /**
     * Uploads one file with no explicit timeouts by passing nulls, which leaves the connection's
     * default timeouts in place.
     */
    public static HttpResponse2 uploadFile(String url, ArrayList<NameValuePair2> data, HashMap<String, String> headers, String formName, String filename, byte[] content, UploadProgressCallback callback) throws HttpException {
        return uploadMultipart(url, data, headers, formName, filename, content, callback, null, null);
    }
    
    /**
     * Uploads a file as multipart form data; returns null when the callback cancels the upload.
     */
    public static HttpResponse2 uploadMultipart(String url, ArrayList<NameValuePair2> data, HashMap<String, String> headers, String formName, String filename, byte[] content, UploadProgressCallback callback, Integer connectionTimeout, Integer readTimeout) throws HttpException {
        // setFollowRedirects is static, so turning it off affects every HttpURLConnection created
        // afterwards in the JVM, not just this one.
        HttpURLConnection.setFollowRedirects(false);
        HttpURLConnection conn = null;
        DataOutputStream os = null;
        InputStream is = null;

        boolean canceled = false;

        try {
            conn = (HttpURLConnection) new URL(url).openConnection();

            conn.setRequestMethod("POST");
            conn.setDoOutput(true); // used for uploading files

            if (connectionTimeout != null) {
                conn.setConnectTimeout(connectionTimeout);
            }
            if (readTimeout != null) {
                conn.setReadTimeout(readTimeout);
            }
            
            if (headers != null) {
                for (String key : headers.keySet()) {
                    // addRequestProperty appends to existing values; the Content-Type and
                    // Connection values set later replace any caller-supplied ones.
                    conn.addRequestProperty(key, headers.get(key));
                }
            }

            // A random boundary keeps the delimiter from matching bytes in the file or in the
            // field values.
            String boundary = "-------MkeyFormBoundary" + MiscUtils.toHex(MiscUtils.randomBytes(32));
            String closeBoundary = "\r\n--" + boundary + "--\r\n";

            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

            StringBuilder bodyBuilder = new StringBuilder();
            
            if (data != null) {
                for (NameValuePair2 pair : data) {
                    bodyBuilder.append("--" + boundary 
                            + "\r\n" + "Content-Disposition: form-data; name=\"" + escapeFormName(pair.getName()) + "\"\r\n\r\n" 
                            + stripNewlines(pair.getValue()) + "\r\n");
                }
            }
            
            // The file part header is written last, so the raw file bytes follow it directly and
            // are then closed by closeBoundary.
            bodyBuilder.append("--" + boundary + "\r\n" + "Content-Disposition: form-data; "
                    + "name=\"" + escapeFormName(formName) + "\"; " + "filename=\"" + filename
                    + "\"\r\n" + "Content-Type: application/octet-stream\r\n"
                    + "Content-Transfer-Encoding: binary\r\n\r\n");
            
            conn.setRequestProperty("Connection", "close");

            String body = bodyBuilder.toString();
            byte[] bodyBytes = body.getBytes("UTF-8");
            // The declared length counts the UTF-8 bytes of the preamble. The closing boundary is
            // ASCII, so its char count equals its byte count. For example, a 180-byte
            // preamble, a 5000-byte file and a 70-char closing boundary give 5250.
            int bodyLength = bodyBytes.length + content.length + closeBoundary.length();
            conn.setRequestProperty("Content-length", "" + bodyLength);
            // Fixed-length streaming sends the body without buffering it all, but exactly
            // bodyLength bytes must be written before the stream is closed.
            conn.setFixedLengthStreamingMode(bodyLength);

            conn.connect();
            os = new DataOutputStream(conn.getOutputStream());
            os.write(bodyBytes);
            os.flush();

            int chunkSize = 1024;
            int writeSize = 0;
            // Writes the file in 1024-byte chunks and reports the running total. A 2500-byte file
            // reports 1024, 2048 and then 2500, and a false return from the callback stops the
            // writing.
            for (int i = 0; i < content.length; i += chunkSize) {
                int currentSize = Math.min(content.length - i, chunkSize);
                os.write(content, i, currentSize);
                os.flush();
                writeSize += currentSize;
                if (callback != null && !callback.onProgress(writeSize)) {
                    canceled = true;
                    break;
                }
            }

            // On cancel, fewer bytes than the declared length have been written, so closing the
            // stream in finally may raise an IOException there, which is only logged before null
            // is returned.
            if (!canceled) {
                os.writeBytes(closeBoundary);
                os.flush();
                os.close();
                
                HttpResponse2 response = new HttpResponse2();
                // As in executeRequest, a status of 400 or above makes getInputStream throw, and
                // the error surfaces as HTTP_ERR_IO_FAILED.
                response.statusCode = conn.getResponseCode();
                is = conn.getInputStream();

                response.body = MiscUtils.readStream(is);
                
                response.headers = new HashMap<String, String>();
                for (String key : conn.getHeaderFields().keySet()) {
                    response.headers.put(key, conn.getHeaderField(key));
                }

                return response;
            } else {
                // the stream is closed in the finally block
                return null;
            }

        } catch (MalformedURLException e) {
            Logger.logException(e);
            throw new HttpException(HTTP_ERR_MALFORMED_URL, e.toString());
        } catch (ProtocolException e) {
            Logger.logException(e);
            throw new HttpException(HTTP_ERR_PARAM, e.toString());
        } catch (IOException e) {
            Logger.logException(e);
            throw new HttpException(HTTP_ERR_IO_FAILED, e.toString());
        } catch (Throwable e) {
            Logger.logException(e);
            throw new HttpException(HTTP_ERR_INTERNAL_ERR, e.getMessage());
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    Logger.logException(e);
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    Logger.logException(e);
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
    
    /**
     * Produces the same name=value&... encoding as buildQueryString, but propagates the encoding
     * exception instead of returning null.
     */
    public static String buildFormBody(List<NameValuePair2> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;

        for (NameValuePair2 pair : params) {
            if (first) {
                first = false;
            } else {
                result.append("&");
            }
            result.append(URLEncoder.encode(pair.getName(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
        }

        return result.toString();
    }
    
    // Integer variables used as Error Code
    public final static int HTTP_ERR_FAIL_TO_CONNECT = 1;
    public final static int HTTP_ERR_INTERNAL_ERR = 2;
    public final static int HTTP_ERR_IO_FAILED = 3;
    public final static int HTTP_ERR_PARAM = 5;
    public final static int HTTP_ERR_UNRECOGNIZED_REQUEST_METHOD = 7;
    public final static int HTTP_ERR_MALFORMED_URL = 8;
    
    /**
     * Values accepted as the protocol or method argument. Any other value is rejected with
     * HTTP_ERR_UNRECOGNIZED_REQUEST_METHOD.
     */
    public final static int HTTP_GET = 0;
    public final static int HTTP_POST = 1;
    
    // Callback interfaces

    public interface UploadProgressCallback {
        /**
         * Receives the cumulative number of file bytes written, not counting the multipart
         * preamble; returning false cancels the upload.
         */
        public boolean onProgress(int progress);
    }
}
