/*
 * Sends one HTTP request with a JSON content type and returns the response body as text, keeping
 * the status code in an instance field for the caller to read afterwards. getServiceResponse opens
 * the connection, sets the method, writes a body only for POST or PUT, then hands the success or
 * error stream to readStream, which joins the lines. Any exception gives null. The status field is
 * overwritten only once a response code is read, so after such a failure it still holds the
 * previous call's code, or 0.
 */
package com.lorlenor.webservices;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class ServiceCall {
    /**
     * Milliseconds, so one minute to connect. No read timeout is set, so this value does not cut
     * off a stalled response.
     */
    private static final int CONNECTION_TIMEOUT = 60000;
    private int _statusCode = 0;
    private String _resMsg = null;
    public int getStatusCode() {
        return _statusCode;
    }

    public void setStatusCode(int statusCode) {
        this._statusCode = statusCode;
    }

    public String getServiceResponse(String url, String request, String methodName) {
        Log.e("ServiceCall", "URL : " + url);

        String response= null;
        HttpURLConnection urlConnection = null;
        try {
            URL urls = new URL(url);
            urlConnection = (HttpURLConnection) urls.openConnection();
            urlConnection.setConnectTimeout(CONNECTION_TIMEOUT);
            urlConnection.addRequestProperty("Content-Type", "application/json");


            // Matched case-insensitively. A method other than these four leaves the connection's
            // default, GET, and a null methodName throws here, so the call returns null.
            if (methodName.equalsIgnoreCase("POST") || methodName.equalsIgnoreCase("PUT")) {
                urlConnection.setRequestMethod(methodName);
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                OutputStream outputStream = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
                writer.write(request);
                writer.flush();
                // The body must be written and closed before getResponseCode below, which
                // completes the request and waits for the reply.
                writer.close();
                outputStream.close();
            } else if (methodName.equalsIgnoreCase("GET")) {
                urlConnection.setRequestMethod("GET");
            } else if (methodName.equalsIgnoreCase("DELETE")) {
                urlConnection.setRequestMethod("DELETE");
            }

            int statusCode = urlConnection.getResponseCode();
            setStatusCode(statusCode);
            InputStream in;
            // Only 200 counts as success; any other code, 201 or 204 included, is read from the
            // error stream.
            if(statusCode == HttpURLConnection.HTTP_OK){
                in = new BufferedInputStream(urlConnection.getInputStream());
            }else{
                in = new BufferedInputStream(urlConnection.getErrorStream());
            }
            response = readStream(in);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // urlConnection is still null if the URL was malformed, so this call can throw; the
            // inner catch keeps that from escaping finally.
            try {
                urlConnection.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return response;
    }

    /**
     * Lines are joined with no separator, so "a\nb" comes back as "ab"; an IOException mid-read
     * returns null, as a request that threw does, so no truncated body reaches the caller.
     */
    private String readStream(InputStream in) {
        BufferedReader reader = null;
        StringBuffer response = new StringBuffer();
        try {
            reader = new BufferedReader(new InputStreamReader(in,"UTF-8"));
            String line = "";
            while ((line = reader.readLine()) != null) {
                response.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return response.toString();
    }
}
