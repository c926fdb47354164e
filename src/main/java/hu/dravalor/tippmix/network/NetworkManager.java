package hu.dravalor.tippmix.network;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import hu.dravalor.tippmix.Constants;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * {@link ObjectMapper} wrapper that performs the JSON deserialization.
 */
public class NetworkManager {
    private static final String TAG = "Tippmix";

    /**
     * One mapper is shared by every request and handed out by getMapper, so configuring it affects
     * all callers.
     */
    private static ObjectMapper mapper = new ObjectMapper();

    static {
        // Response fields with no matching DTO property are skipped instead of failing the whole
        // deserialization.
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        // Null DTO fields are left out when written as JSON, so unset request values are not sent.
        // Primitive fields are still always written.
        mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
    }

    /**
     * @return {@link ObjectMapper} used for the JSON serialization and deserialization.
     */
    public static ObjectMapper getMapper() {
        return mapper;
    }

    /**
     * Parameters are URL-encoded in place, so the caller's array is changed. Every element must be
     * a String or the cast throws ClassCastException.
     */
    private static HttpURLConnection getConnection(String urlWithSub, Map<String, String> headers, Object[] parameters)
            throws IOException {
        if (parameters != null) {
            for (int i = 0; i < parameters.length; i++) {
                parameters[i] = URLEncoder.encode((String) parameters[i], "UTF-8");
            }
        }

        // The URL is a format string, so each %s receives one encoded parameter. For example,
        // "…/event/%s" with "a b" gives "…/event/a+b". A literal % in the URL must be written as
        // %%.
        String requestUrl = String.format(Locale.ENGLISH, urlWithSub, parameters);

        HttpURLConnection urlConnection = (HttpURLConnection) new URL(requestUrl).openConnection();

        urlConnection.setRequestProperty("Accept-Charset", "UTF-8");
        urlConnection.setRequestProperty("Content-Type", "application/json");
        urlConnection.setRequestProperty("Accept-Encoding", "gzip");

        // Connect and read each time out after 20 seconds, and the timeout surfaces as an
        // IOException.
        urlConnection.setReadTimeout(Constants.SERVER_TIMEOUT);
        urlConnection.setConnectTimeout(Constants.SERVER_TIMEOUT);

        StringBuffer headerBuffer = new StringBuffer();
        if (headers != null) {
            for (String key : headers.keySet()) {
                // Header names are URL-encoded, but header values are set unchanged.
                urlConnection.setRequestProperty(URLEncoder.encode(key, "UTF-8"), headers.get(key));
                headerBuffer.append("{ Key: ").append(key).append(" Value: ").append(headers.get(key))
                        .append(" }");
            }
        }

        Log.d(TAG, "Request URL: " + requestUrl + " " + headerBuffer.toString());

        return urlConnection;
    }

    /**
     * Lines are joined with no separator, so line breaks in the body are dropped. The text is read
     * with the platform default charset and the stream is closed afterwards. A null stream gives
     * an empty string.
     */
    private static String inputToString(InputStream inputStream) throws IOException {
        StringBuilder sb = new StringBuilder();

        if (inputStream != null) {
            BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
            String line;

            while ((line = in.readLine()) != null) {
                sb.append(line);
            }

            inputStream.close();

            Log.d(TAG, "Response: " + sb.toString());
        }

        return sb.toString();
    }

    private static InputStream getConnectionStream(HttpURLConnection urlConnection) throws IOException {
        InputStream stream;
        // Only status 200 reads the normal stream. Every other code, including other 2xx codes,
        // takes the error stream, and if that is null a bare IOException is thrown.
        if (urlConnection.getResponseCode() == 200) {
            stream = urlConnection.getInputStream();
        } else {
            stream = urlConnection.getErrorStream();
        }
        if (stream == null) {
            throw new IOException();
        }

        String contentEncoding = urlConnection.getContentEncoding();
        // The body is unwrapped only when the response declares gzip, because the Accept-Encoding
        // request header alone does not guarantee a compressed body.
        if (contentEncoding != null && contentEncoding.toLowerCase().contains("gzip")) {
            stream = new GZIPInputStream(stream);
        }

        return stream;
    }

    /**
     * Send a HTTP GET URL request.
     * @param urlWithSub URL.
     * @param type Object to serialize the JSON response.
     * @param parameters URL substitute parameters.
     * @return Object from the JSON response.
     * @throws IOException
     */
    public static <T> T sendRequest(String urlWithSub, Class<T> type, Object... parameters)
            throws IOException {
        return sendRequest(urlWithSub, null, type, parameters);
    }
    /**
     * Send a HTTP GET URL request.
     * @param urlWithSub URL.
     * @param headers Header map.
     * @param type Object to serialize the JSON response.
     * @param parameters URL substitute parameters.
     * @return Object from the JSON response.
     * @throws IOException
     */
    public static <T> T sendRequest(String urlWithSub, Map<String, String> headers, Class<T> type, Object... parameters)
            throws IOException {

        HttpURLConnection urlConnection = getConnection(urlWithSub, headers, parameters);
        try {
            urlConnection.connect();

            InputStream stream = getConnectionStream(urlConnection);
            if (stream == null) {
                throw new IOException();
            }

            // Error bodies are parsed into the same type as successful ones, and unknown fields
            // are ignored.
            return mapper.readValue(stream, type);
        } finally {
            urlConnection.disconnect();
        }
    }

    /**
     * Send a HTTP POST URL request.
     * @param url URL.
     * @param headers Header map.
     * @param body Post body.
     * @param type Object to serialize the JSON response.
     * @return Object from the JSON response.
     * @throws IOException
     */
    public static <T> T sendPostRequest(String url, Map<String, String> headers, String body, Class<T> type)
            throws IOException {
        return sendPostRequest(url, headers, body, type, null);
    }

    /**
     * JSON deserializer interface.
     */
    public static interface JsonDeserializer<T> {
        /**
         * Deserialize a JSON string.
         * @param mapper JSON Mapper.
         * @param stream JSON response stream.
         * @return object serialized from the response.
         * @throws IOException
         */
        public T deserialize(ObjectMapper mapper, InputStream stream) throws IOException;
    }

    /**
     * Send a HTTP POST URL request.
     * @param url URL.
     * @param headers Header map.
     * @param body Post body.
     * @param type Object to serialize the JSON response.
     * @param deserializer Custom object deserializer.
     * @return Object from the JSON response.
     * @throws IOException
     */
    public static <T> T sendPostRequest(String url, Map<String, String> headers, String body, Class<T> type,
            JsonDeserializer<T> deserializer)
            throws IOException {
        // Even with no parameters the URL still goes through String.format, so a literal % in it
        // must be doubled.
        HttpURLConnection urlConnection = getConnection(url, headers, null);

        Log.d(TAG, "Request Body: " + body);

        // The method and the output flag must be set before getOutputStream, because that call
        // opens the connection.
        urlConnection.setRequestMethod("POST");
        urlConnection.setDoInput(true);
        urlConnection.setDoOutput(true);

        // The body must not be null. It is encoded as UTF-8 to match the Accept-Charset header.
        byte[] data = body.getBytes("UTF-8");

        try {
            OutputStream stream = urlConnection.getOutputStream();
            try {
                stream.write(data);
                stream.flush();
            } finally {
                // The whole body is written and closed before the response is read.
                stream.close();
            }

            InputStream inputStream = getConnectionStream(urlConnection);

            if (inputStream == null) {
                throw new IOException();
            }

            T json;

            // A custom deserializer takes precedence, and type is then not used.
            if (deserializer != null) {
                json = deserializer.deserialize(mapper, inputStream);
            } else {
                json = mapper.readValue(inputStream, type);
            }

            return json;
        } finally {
            urlConnection.disconnect();
        }
    }
}
