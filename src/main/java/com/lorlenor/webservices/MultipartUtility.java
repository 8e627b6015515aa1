/*
 * Writes the request body part by part as the methods are called. The constructor opens the
 * connection and its stream, each addFormField or addFilePart writes one boundary-delimited part,
 * and finish writes the closing boundary, reads the reply and disconnects. Calls must come in that
 * order, and nothing may be added after finish. Text goes through the PrintWriter while file bytes
 * go straight to the underlying stream, so the writer is flushed around each file to keep the
 * bytes in order.
 */
package com.lorlenor.webservices;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One multipart/form-data POST over HttpURLConnection: form fields and files are written as they
 * are added, and finish() returns the reply body.
 */
public class MultipartUtility {

    /**
     * addFilePart polls isCanceled before each chunk it writes and reports onUpdateProgress after
     * it.
     */
    public interface FileUploadListener {
        void onUpdateProgress(int progress, long uploaded);

        boolean isCanceled();
    }

    private static final String LINE_FEED = "\r\n";
    private final String boundary;
    private final HttpURLConnection httpConn;
    private final String charset;
    private final OutputStream outputStream;
    private final PrintWriter writer;
    private final FileUploadListener listener;

    public MultipartUtility(String requestURL, String charset, FileUploadListener listener) throws IOException {
        this.charset = charset;
        this.listener = listener;
        // A time-based separator between parts; its text must not occur inside any part's content.
        boundary = "===" + System.currentTimeMillis() + "===";
        // resolve may send the request to the kipit.backend origin, keeping this URL's path.
        httpConn = (HttpURLConnection) new URL(RequestURL.resolve(requestURL)).openConnection();
        httpConn.setUseCaches(false);
        httpConn.setDoOutput(true);
        httpConn.setDoInput(true);
        httpConn.setRequestMethod(RequestURL.POST);
        httpConn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        // getOutputStream connects at once, so every request header has to be set before this
        // line.
        outputStream = httpConn.getOutputStream();
        // Autoflush acts only on println, printf and format, not append, so the methods below
        // flush explicitly.
        writer = new PrintWriter(new OutputStreamWriter(outputStream, charset), true);
    }

    public void addFormField(String name, String value) {
        writer.append("--").append(boundary).append(LINE_FEED);
        writer.append("Content-Disposition: form-data; name=\"").append(name).append("\"").append(LINE_FEED);
        writer.append("Content-Type: text/plain; charset=").append(charset).append(LINE_FEED);
        writer.append(LINE_FEED);
        writer.append(value == null ? "" : value).append(LINE_FEED);
        writer.flush();
    }

    public void addFilePart(String fieldName, File uploadFile) throws IOException {
        String fileName = uploadFile.getName();
        writer.append("--").append(boundary).append(LINE_FEED);
        writer.append("Content-Disposition: form-data; name=\"").append(fieldName)
                .append("\"; filename=\"").append(fileName).append("\"").append(LINE_FEED);
        writer.append("Content-Type: application/octet-stream").append(LINE_FEED);
        writer.append(LINE_FEED);
        // Pushes the part header out before the raw file bytes are written beneath the writer;
        // otherwise the bytes could come before their own header.
        writer.flush();

        long total = uploadFile.length();
        long uploaded = 0;
        InputStream inputStream = new FileInputStream(uploadFile);
        try {
            byte[] buffer = new byte[4096];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                // A cancel throws, leaving the body unfinished; the finally block still closes the
                // file.
                if (listener.isCanceled()) {
                    throw new IOException("Upload canceled");
                }
                outputStream.write(buffer, 0, bytesRead);
                uploaded += bytesRead;
                // The percentage is computed in long before the int cast, so large files do not
                // overflow: 6,144 of 8,192 bytes gives 75.
                listener.onUpdateProgress(total == 0 ? 100 : (int) (uploaded * 100 / total), uploaded);
            }
            outputStream.flush();
        } finally {
            inputStream.close();
        }
        writer.append(LINE_FEED);
        writer.flush();
    }

    public String finish() throws IOException {
        writer.append("--").append(boundary).append("--").append(LINE_FEED);
        // Closing the writer also closes outputStream, which ends the body before the reply is
        // read.
        writer.close();
        int status = httpConn.getResponseCode();
        // Any status other than 200, other 2xx codes included, is read from the error stream,
        // which can be null; the loop's null check then yields an empty string.
        InputStream in = status == HttpURLConnection.HTTP_OK ? httpConn.getInputStream() : httpConn.getErrorStream();
        try {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while (in != null && (read = in.read(buffer)) != -1) {
                body.write(buffer, 0, read);
            }
            return body.toString(charset);
        } finally {
            if (in != null) {
                in.close();
            }
            // Runs even when reading fails, so the connection is always released.
            httpConn.disconnect();
        }
    }
}
