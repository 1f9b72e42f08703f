/*
 * Runs one HTTP request with OkHttp off the main thread and hands the response body text to a
 * listener. The constructor stores the method, URL, body and listener. Calling execute() makes
 * AsyncTask run doInBackground, which delegates to performRequest, and then onPostExecute on the
 * main thread, which passes the result to the ResultListener through deliverResult. AsyncTask
 * allows execute only once per instance, so each request needs a new task.
 */
package com.sylatra.itrainer.marutitrainerapp.network;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class NetworkTask extends AsyncTask<Void, String, String> {

    public static final MediaType jsonMediaType = MediaType.parse("application/json; charset=utf-8");
    public static final MediaType textMediaType = MediaType.parse("text/plain; charset=utf-8");

    private Context context;
    private String url;
    /**
     * Applied to connect, read and write on POST, and to connect and read on GET, so a stalled
     * call can wait up to 100 seconds per phase before failing.
     */
    private int timeoutSeconds = 100;

    public ResultListener listener = null;
    private JSONObject jsonParams = new JSONObject();

    private String method = null;
    private String response = null;
    private String tag = "NetworkCall";
    private String body = null;
    private boolean acceptJson = false;

    public interface ResultListener {
        void onResult(String result);
    }

    public NetworkTask(Context aContext, String aMethod, String aUrl, String reqBody, ResultListener listener) {
        context = aContext;
        url = aUrl;
        method = aMethod;
        body = reqBody;
        this.listener = listener;
        Log.d("networkUrl1:", url);
    }

    /**
     * Only "POST" and "GET" match, and the match is case-sensitive; any other method sends nothing
     * and returns null. OkHttp does not throw on an HTTP error status, so a 404 or 500 body is
     * returned just like a success. Only an IOException or URISyntaxException leads to null, after
     * its stack trace is printed.
     */
    protected String performRequest(Void... voids) {
        try {
            if (method.equals("POST")) {
                Log.d("reqBody:", body);
                if (url != null) {
                    OkHttpClient client = new OkHttpClient.Builder()
                            .connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
                            .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
                            .writeTimeout(timeoutSeconds, TimeUnit.SECONDS)
                            .build();
                    RequestBody requestBody = RequestBody.create(jsonMediaType, body);
                    if(!acceptJson) {
                        response = client.newCall(new Request.Builder()
                                .url(url)
                                .header("Content-Type", "application/json")
                                .post(requestBody)
                                .build()).execute().body().string();
                    } else {
                        response = client.newCall(new Request.Builder()
                                .url(url)
                                .header("Accept", "application/json;q=0.5")
                                .post(requestBody)
                                .build()).execute().body().string();
                    }
                }
            } else if (method.equals("GET")) {
                if (url != null) {
                    response = new OkHttpClient.Builder()
                            .connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
                            .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
                            .build()
                            .newCall(new Request.Builder()
                                    .url(url)
                                    .build())
                            .execute()
                            .body()
                            .string();
                }
            }
            String path = new URI(url).getPath();
            // For a path "/api/GetTrainings", lastIndexOf('/') is 4 and substring(5) gives
            // "GetTrainings", the last path segment used as the log label.
            String call = path.substring(path.lastIndexOf('/') + 1);
            Log.d(tag, call + " response::=" + response);
        } catch (IOException | URISyntaxException e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Runs on the main thread after doInBackground. The listener receives null when the request
     * failed, so it has to handle a null result.
     */
    protected void deliverResult(String result) {
        super.onPostExecute(result);
        listener.onResult(result);
    }

    protected void reportProgress(final String... values) {
        super.onProgressUpdate(values);
    }

    /**
     * When the task is cancelled, AsyncTask calls onCancelled instead of onPostExecute, so the
     * listener is not notified at all.
     */
    protected void handleCancel(String result) {
        super.onCancelled(result);
    }

    @Override
    protected String doInBackground(Void ... voids) {
        return performRequest(voids);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onCancelled(String result) {
        handleCancel(result);
    }

    @Override
    protected void onPostExecute(String result) {
        deliverResult(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(String... values) {
        reportProgress(values);
    }
}
