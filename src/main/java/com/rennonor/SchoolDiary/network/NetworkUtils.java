/*
 * Sends HTTPS requests to the app's server and packs the status code and body text into a
 * ResponseData. Each request method opens an HttpsURLConnection and sets the stored Authorization
 * token, a user-id header and api-version 18. It then reads the status before handing the
 * connection to getResponseInString, which decodes the body and gunzips it when the server marks
 * it as gzip. POST, GET and PUT also flag the given user as unauthorized on a 401 once the
 * token-migration flag is set; getHttpMedia instead returns the open connection for the caller to
 * read.
 */
package com.rennonor.SchoolDiary.network;

import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.PreferenceManagerKt;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.pojo.ResponseData;
import com.rennonor.SchoolDiary.util.Constants;
import com.rennonor.SchoolDiary.util.Logger;

import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Holds no state: each call builds its own connection and reads the token from preferences again,
 * so a changed token applies from the next request on.
 */
public class NetworkUtils {

    /**
     * Sends urlParameters as the JSON body and returns the status with the decoded body; a null
     * body still goes out as a POST with Content-Length 0.
     */
    public static ResponseData sendHttpPost(String url, String urlParameters, long userId)
            throws Exception {
        Logger.logger("URL:" + url);

        URL obj = new URL(url);
        HttpsURLConnection conn = (HttpsURLConnection) obj.openConnection();

        // add reuqest header
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "application/json");
        // Because gzip is requested explicitly, the body is not unzipped by the connection;
        // getResponseInString checks Content-Encoding and unzips it itself.
        conn.setRequestProperty("Accept-Encoding", "gzip");
        conn.setRequestProperty("Authorization",  PreferenceManagerKt.INSTANCE.getAuthorization(AppRennonor
                .getAppContext()));
        // The same userId also selects whose preferences get the unauthorized flag below.
        conn.setRequestProperty("user-id", Long.toString(userId));
        conn.setRequestProperty("api-version", "18");
        // This is the default for a POST without a body and is replaced below when a body is
        // present.
        conn.setRequestProperty("Content-Length", "0");
        // Send post request
        conn.setDoOutput(true);
        if (urlParameters != null) {
            // The length is counted in bytes, not chars: the body {"id":5} gives "8".
            conn.setRequestProperty("Content-Length",
                    Integer.toString(urlParameters.getBytes().length));
            BufferedWriter wr = new BufferedWriter(new OutputStreamWriter(
                    conn.getOutputStream(), "UTF-8"));
            wr.write(urlParameters);

            wr.flush();
            wr.close();
        }

        Logger.logger(url + " Post parameters : " + urlParameters);
        // getResponseCode sends the request and waits for the reply, so it must come after the
        // body is written; HttpURLConnection refuses to open the output stream once the response
        // has been read.
        int responseCode = conn.getResponseCode();
        Logger.logger("Response Code : " + responseCode);

        // A 401 marks the user as unauthorized only when the migrated-token flag is set; otherwise
        // the code is just returned in ResponseData like any other status.
        if (responseCode == 401 && PreferenceManagerKt.INSTANCE.getHasMigratedToken(AppRennonor.getAppContext ())) {
            UserPreferenceManager.Companion.forUser(userId).setUnAuthorized(true);
        }

        // The body is read after the 401 check, so the caller still receives it even when the user
        // was just flagged.
        String responses = getResponseInString(conn);
        Logger.logger(responseCode + " Responses: " + responses.toString());
        ResponseData data = new ResponseData();
        data.setResponseCode(responseCode);
        data.setResponse(responses.toString());

        conn.disconnect();

        return data;
    }

    /**
     * Reads the body one char at a time with the platform default charset, echoing each char to
     * standard output, and returns it as a String.
     */
    private static String getResponseInString(HttpsURLConnection conn) {
        StringBuffer response = new StringBuffer();
        try {
            Reader reader = null;
            // getContentEncoding yields null when the header is absent; with the literal on the
            // left, a null header falls through to the plain branch.
            if ("gzip".equals(conn.getContentEncoding())) {
                if (conn.getResponseCode() >= 400) {
                    reader= new InputStreamReader(new GZIPInputStream(conn.getErrorStream()));
                } else {
                    reader= new InputStreamReader(new GZIPInputStream(conn.getInputStream()));
                }
            } else {
                // The plain branch reads only the input stream; for a status of 400 or more
                // HttpURLConnection throws an IOException there, which the catch turns into an
                // empty result.
                reader= new InputStreamReader(conn.getInputStream());
            }
            int ch;
            while ((ch = reader.read()) != -1) {
                System.out.print((char) ch);
                response.append((char) ch);
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return response.toString();
    }


    // HTTP GET request
    public static ResponseData sendHttpGet(String url, long userId) throws Exception {
        // Follows the same flow as sendHttpPost without a body: headers, status, the 401 rule,
        // then the decoded body.
        Logger.logger("URL:" + url);

        URL obj = new URL(url);
        HttpsURLConnection conn = (HttpsURLConnection) obj.openConnection();

        // add request header
        conn.setRequestMethod("GET");
        conn.setRequestProperty("Authorization",  PreferenceManagerKt.INSTANCE.getAuthorization(AppRennonor
                .getAppContext()));
        conn.setRequestProperty("user-id", Long.toString(userId));
        conn.setRequestProperty("Content-Type", "application/json");
        conn.setRequestProperty("Accept-Encoding", "gzip");
        conn.setRequestProperty("api-version", "18");
        int responseCode = conn.getResponseCode();

        if (responseCode == 401 && PreferenceManagerKt.INSTANCE.getHasMigratedToken(AppRennonor.getAppContext ())) {
            UserPreferenceManager.Companion.forUser(userId).setUnAuthorized(true);
        }

        String responses = getResponseInString(conn);
        Logger.logger(responseCode + " Response: " + responses.toString());

        ResponseData data = new ResponseData();
        data.setResponseCode(responseCode);
        data.setResponse(responses.toString());
        return data;
    }

    // HTTP DELETE request
    public static ResponseData sendHttpDelete(String url, long userId) throws Exception {

        // Both DELETE variants skip the 401 unauthorized check and only return the status and body
        // to the caller.
        URL obj = new URL(url);
        HttpsURLConnection conn = (HttpsURLConnection) obj.openConnection();

        // add reuqest header
        conn.setRequestMethod("DELETE");
        conn.setRequestProperty("Authorization",  PreferenceManagerKt.INSTANCE.getAuthorization(AppRennonor
                .getAppContext()));
        conn.setRequestProperty("user-id", Long.toString(userId));
        conn.setRequestProperty("Content-Type", "application/json");
        conn.setRequestProperty("Accept-Encoding", "gzip");
        conn.setRequestProperty("api-version", "18");
        int responseCode = conn.getResponseCode();
        Logger.logger("Sending 'DELETE' request to URL : " + url);

        String responses = getResponseInString(conn);
        Logger.logger(responseCode + " Response: " + responses.toString());

        ResponseData data = new ResponseData();
        data.setResponseCode(responseCode);
        data.setResponse(responses.toString());

        return data;
    }

    // HTTP DELETE request
    public static ResponseData sendHttpDelete(String url, String deletePayload, long userId) throws Exception {

        URL obj = new URL(url);
        HttpsURLConnection conn = (HttpsURLConnection) obj.openConnection();

        // add reuqest header
        conn.setRequestMethod("DELETE");
        conn.setRequestProperty("Authorization",  PreferenceManagerKt.INSTANCE.getAuthorization(AppRennonor
                .getAppContext()));
        conn.setRequestProperty("user-id", Long.toString(userId));
        conn.setRequestProperty("Content-Type", "application/json");
        conn.setRequestProperty("Accept-Encoding", "gzip");
        conn.setRequestProperty("api-version", "18");


        // Output is enabled only when there is a payload, so a null payload sends a plain DELETE,
        // like the overload above.
        if (deletePayload != null) {
            conn.setDoOutput(true);
            BufferedWriter wr = new BufferedWriter(new OutputStreamWriter(
                    conn.getOutputStream(), "UTF-8"));
            wr.write(deletePayload);

            wr.flush();
            wr.close();
        }

        int responseCode = conn.getResponseCode();
        Logger.logger("Sending 'DELETE' request to URL : " + url);

        String responses = getResponseInString(conn);
        Logger.logger(responseCode + " Response: " + responses.toString());

        ResponseData data = new ResponseData();
        data.setResponseCode(responseCode);
        data.setResponse(responses.toString());

        return data;
    }

    // HTTP GET request
    public static ResponseData sendHttpGetForVersionCheck(String url, String versionName,long
            userId) throws Exception {


        // Works like a GET but adds the header named by Constants.APP_VERSION with versionName as
        // its value; there is no 401 check.
        URL obj = new URL(url);
        HttpsURLConnection conn = (HttpsURLConnection) obj.openConnection();

        // add request header

        conn.setRequestMethod("GET");
        conn.setRequestProperty("Authorization",  PreferenceManagerKt.INSTANCE.getAuthorization(AppRennonor
                .getAppContext()));
        conn.setRequestProperty("user-id", Long.toString(userId));
        conn.setRequestProperty("Content-Type", "application/json");
        conn.setRequestProperty("Accept-Encoding", "gzip");
        conn.setRequestProperty(Constants.APP_VERSION, versionName);
        conn.setRequestProperty("api-version", "18");
        int responseCode = conn.getResponseCode();
        Logger.logger(" request to URL : " + url);

        String responses = getResponseInString(conn);
        Logger.logger(responseCode + " Response: " + responses.toString());

        ResponseData data = new ResponseData();
        data.setResponseCode(responseCode);
        data.setResponse(responses.toString());

        return data;
    }

    /**
     * Posts the body but never reads the response: only the status code is kept and the response
     * text is always the empty string, so callers must judge success from the code alone. There is
     * no 401 check.
     */
    public static ResponseData forgetPassword(String url, String urlParameters, long userId) throws Exception {

        URL obj = new URL(url);
        HttpsURLConnection conn = (HttpsURLConnection) obj.openConnection();

        // add reuqest header
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "application/json");
        conn.setRequestProperty("Accept-Encoding", "gzip");
        conn.setRequestProperty("Authorization",  PreferenceManagerKt.INSTANCE.getAuthorization(AppRennonor
                .getAppContext()));
        conn.setRequestProperty("user-id", Long.toString(userId));
        conn.setRequestProperty("api-version", "18");
        // Send post request
        conn.setDoOutput(true);
        if (urlParameters != null) {
            BufferedWriter wr = new BufferedWriter(new OutputStreamWriter(
                    conn.getOutputStream(), "UTF-8"));
            wr.write(urlParameters);

            wr.flush();
            wr.close();
        }
        int responseCode = conn.getResponseCode();
        Logger.logger(url + " Post parameters : " + urlParameters);
        Logger.logger("Response Code : " + responseCode);

        ResponseData data = new ResponseData();
        data.setResponseCode(responseCode);
        data.setResponse("");

        conn.disconnect();

        return data;
    }

    /**
     * Writes the body before reading the status, then applies the same 401 rule as sendHttpPost.
     */
    public static ResponseData sendHttpPut(String url, String urlParameters, long userId) throws Exception {
        URL obj = new URL(url);
        HttpsURLConnection con = (HttpsURLConnection) obj.openConnection();
        //add request header
        con.setRequestMethod("PUT");
        con.setRequestProperty("Authorization",  PreferenceManagerKt.INSTANCE.getAuthorization(AppRennonor
                .getAppContext()));
        con.setRequestProperty("user-id", Long.toString(userId));
        con.setRequestProperty("Content-Type", "application/json");
        con.setRequestProperty("Accept-Encoding", "gzip");
        con.setRequestProperty("api-version", "18");

        con.setDoOutput(true);

        // The body goes out as UTF-8 and the call throws on null, so urlParameters must be
        // non-null.
        DataOutputStream wr = new DataOutputStream(con.getOutputStream());
        wr.write(urlParameters.getBytes("UTF-8"));
        wr.flush();
        wr.close();

        int responseCode = con.getResponseCode();
        Logger.logger(url + " PUT payload : " + urlParameters);

        if (responseCode == 401 && PreferenceManagerKt.INSTANCE.getHasMigratedToken(AppRennonor.getAppContext ())) {
            UserPreferenceManager.Companion.forUser(userId).setUnAuthorized(true);
        }

        String responses = getResponseInString(con);
        Logger.logger(url + "== Response: " + responses.toString());

        ResponseData data = new ResponseData();
        data.setResponseCode(responseCode);
        data.setResponse(responses.toString());

        return data;
    }

    /**
     * getResponseCode below already sends the request, and the connection is returned open with
     * its body unread; the caller must read the stream, which may be gzip because Accept-Encoding
     * asks for it, and must disconnect. There is no 401 check.
     */
    public static HttpsURLConnection getHttpMedia(String url, long userId) throws Exception {
        URL obj = new URL(url);
        HttpsURLConnection conn = (HttpsURLConnection) obj.openConnection();
        // add reuqest header
        conn.setRequestMethod("GET");
        conn.setRequestProperty("Authorization",  PreferenceManagerKt.INSTANCE.getAuthorization(AppRennonor
                .getAppContext()));
        conn.setRequestProperty("user-id", Long.toString(userId));
        conn.setRequestProperty("Content-Type", "application/json");
        conn.setRequestProperty("Accept-Encoding", "gzip");
        conn.setRequestProperty("api-version", "18");
        int responseCode = conn.getResponseCode();
        Logger.logger("GET request to URL : " + url);
        Logger.logger("Response Code : " + responseCode);

        return conn;
    }


    public static void disableSSLCertificateChecking() {
        try {
            SSLContext sc = SSLContext.getInstance("TLS");

            sc.init(null, null, new SecureRandom());
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

    }

}
