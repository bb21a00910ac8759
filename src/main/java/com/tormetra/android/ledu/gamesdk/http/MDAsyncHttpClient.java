/*
 * Runs each request on a shared cached thread pool and hands the outcome back on the main looper.
 * send calls onStart right away on the caller's thread, then a worker performs the blocking
 * request. A Runnable posted to the main looper then calls onSuccess or onFailure, followed by
 * onFinish. All three public methods end in send; a null body means a GET, any other body a form
 * POST.
 */
package com.tormetra.android.ledu.gamesdk.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends a request on a worker thread and reports to the handler on the main looper.
 */
public class MDAsyncHttpClient {

    /**
     * Used in milliseconds for both connect and read, so a stalled server fails a request after
     * about ten seconds in either phase.
     */
    private static final int TIMEOUT = 10000;

    /**
     * A cached pool starts a thread for each concurrent request and reuses idle ones, so calls
     * never queue behind one another.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    public void get(String url, MDAsyncHttpResponseHandler handler) {
        send(url, null, handler);
    }

    public void post(String url, MDRequestParams params, MDAsyncHttpResponseHandler handler) {
        send(url, params.getBody(), handler);
    }

    public void post(Context context, String url, MDRequestParams params, MDAsyncHttpResponseHandler handler) {
        send(url, params.getBody(), handler);
    }

    private void send(final String url, final String body, final MDAsyncHttpResponseHandler handler) {
        // Called before the request is queued, so a loading view it opens is up before any result
        // can be posted.
        handler.onStart();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String content = null;
                Throwable error = null;
                try {
                    content = request(url, body);
                } catch (IOException e) {
                    error = e;
                }
                final String result = content;
                final Throwable failure = error;
                // Only IOException is captured here: a network error or a non-2xx status becomes
                // onFailure with that exception, and content stays null.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (failure == null) {
                            handler.onSuccess(result);
                        } else {
                            handler.onFailure(failure);
                        }
                        // onFinish follows either outcome, so cleanup placed there runs once per
                        // request.
                        handler.onFinish();
                    }
                });
            }
        });
    }

    /**
     * A GET when body is null, else a form POST. A status outside 2xx throws.
     */
    private String request(String url, String body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            if (body != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            // getResponseCode sends the request and waits for the status; e.g. a 404 throws "HTTP
            // status 404", which reaches onFailure.
            int status = conn.getResponseCode();
            if (status < 200 || status >= 300) {
                throw new IOException("HTTP status " + status);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // The body is read into memory in 4 KB chunks and decoded as UTF-8 in one step at the
            // end, so a multi-byte character split across chunks stays whole.
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            return bytes.toString("UTF-8");
        } finally {
            // Runs on success and on the status exception alike, so the connection is released
            // either way.
            conn.disconnect();
        }
    }

}
