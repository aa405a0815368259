/*
 * Runs blocking GET and POST requests over the Apache HTTP client and returns the status, body and
 * headers. requestResponse turns name-value data into a form-encoded POST body or a GET query
 * string. executeRequest then builds a client with the given timeouts, sends the request and
 * copies the response, and requestString adds a 200 check and decodes the body. Failures surface
 * as RequestException carrying a numeric code.
 */
package app.image2;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class HttpHelper {
	/**
	 * body is null when the response has no entity; headers keeps one value per name, the last one
	 * copied.
	 */
	public static final class Response {
		public int statusCode;
		public byte[] body;
		public HashMap<String, String> headers;
	}

	// method: 1 = POST, 0 = GET
	// query is set here
	public static Response requestResponse(int method, String url,
			HashMap<String, String> headers, ArrayList<NameValuePair> data,
			int connTimeout, int soTimeout) throws RequestException {
		byte[] bytes = null;
		// POST data is form-encoded as UTF-8 and read back into bytes, so executeRequest only
		// needs a raw body.
		if (method == 1) {
			if (data != null && data.size() != 0) {
				try {
					bytes = MiscUtils.readStream(new UrlEncodedFormEntity(data,
							"UTF-8").getContent());
				} catch (UnsupportedEncodingException e) {
					Logger.logError(e);
					throw new RequestException(1, e.getMessage());
				} catch (IOException e) {
					// 不可能，不会有真正的网络读取
					Logger.logError(e);
					throw new RequestException(6, e.getMessage());
				}
			}
		} else if (method == 0) {
			if (data != null && data.size() != 0) {
				// A GET with data builds the whole query here, so a URL that already carries a
				// query is refused with code 5 rather than merged.
				if (url.contains("?")) {
					throw new RequestException(5,
							"data and query string are exclusive in GET method");
				}
				url += "?" + encodeParams(data);
			}
		} else {
			throw new RequestException(7, method
					+ " is not a valid request method");
		}
		return executeRequest(method, url, headers, bytes, connTimeout,
				soTimeout);
	}

	public static String requestString(int method, String url,
			HashMap<String, String> headers, ArrayList<NameValuePair> data,
			int connTimeout, int soTimeout) throws RequestException {
		Response resp = requestResponse(method, url, headers, data, connTimeout, soTimeout);
		if (resp.statusCode != 200) {
			throw new RequestException(2, "response code is " + resp.statusCode);
		}
		// Decodes with the platform default charset.
		return new String(resp.body);
	}

	public static Response executeRequest(int method, String url,
			HashMap<String, String> headers, byte[] data,
			int connTimeout, int soTimeout) throws RequestException {
		BasicHttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, connTimeout);
		HttpConnectionParams.setSoTimeout(params, soTimeout);
		// A new client is made for each call; both timeouts are in milliseconds.
		HttpClient httpClient = new DefaultHttpClient(params);
		HttpUriRequest request = null;
		if (method == 1) {
			request = new HttpPost(url);
			HttpPost post = (HttpPost) request;
			if (data != null && data.length != 0) {
				post.setEntity(new ByteArrayEntity(data));
			}
		} else if (method == 0) {
			request = new HttpGet(url);
		} else {
			throw new RequestException(7, method
					+ " is not a valid request method");
		}

		// setHeader replaces rather than adds, so each name is sent once.
		if (headers != null && headers.size() > 0) {
			for (Map.Entry<String, String> header : headers.entrySet()) {
				request.setHeader(header.getKey(), header.getValue());
			}
		}
		// The SSL and protocol exceptions below are IOException subclasses, so they must be caught
		// before the IOException branch or they would be reported as code 3.
		try {
			HttpResponse httpResponse = httpClient.execute(request);
			int code = httpResponse.getStatusLine().getStatusCode();
			// A response with no entity, for example a 204, gives a null body.
			InputStream is = httpResponse.getEntity() == null ? null
					: httpResponse.getEntity().getContent();
			byte[] respData = null;
			if (is != null) {
				respData = MiscUtils.readStream(is);
			}
			Response resp = new Response();
			resp.statusCode = code;
			resp.body = respData;
			resp.headers = new HashMap<String, String>();
			for (Header header : httpResponse.getAllHeaders()) {
				resp.headers.put(header.getName(), header.getValue());
			}
			return resp;
		} catch (SSLPeerUnverifiedException e) {
			Logger.logError(e);
			throw new RequestException(4, e.getMessage());
		} catch (ClientProtocolException e) {
			Logger.logError(e);
			throw new RequestException(5,
					e.getMessage());
		} catch (IOException e) {
			Logger.logError(e);
			throw new RequestException(3, e.getMessage());
		} catch (SecurityException e) {
			Logger.logError(e);
			throw new RequestException(3, e.getMessage());
		} catch (IllegalStateException e) {
			Logger.logError(e);
			throw new RequestException(8, e.getMessage());
		}
	}

	public static String encodeParams(ArrayList<NameValuePair> data) {
		StringBuilder sb = new StringBuilder();
		// Pairs are joined with ampersands in list order, and URLEncoder turns spaces into plus
		// signs. For example, a="x y" and b="1" give a=x+y&b=1, and an empty list gives an empty
		// string.
		for (int i = 0; i < data.size(); i++) {
			NameValuePair pair = data.get(i);
			if (i != 0) {
				sb.append("&");
			}
			try {
				sb.append(URLEncoder.encode(pair.getName(), "UTF-8"));
				sb.append("=");
				sb.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				Logger.logError(e);
				// won't happen
				return null;
			}
		}
		return sb.toString();
	}

	public static final class RequestException extends Exception {
		private static final long serialVersionUID = -1225796193933530073L;

		public RequestException(int errorCode, String msg) {
			// The exception text carries only the code, for example Error Code: 3.
			super("Error Code: " + errorCode);
		}
	}

}
