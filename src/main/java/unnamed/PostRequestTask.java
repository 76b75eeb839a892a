package unnamed;

import android.content.Context;
import android.os.AsyncTask;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Posts the app's name, given to execute, as the form field app_name to the feed server.
 */
public class PostRequestTask extends AsyncTask<String, Void, Void> {

    // The context is taken as callers give it; the post itself needs none.
    public PostRequestTask(Context context) {
    }

    @Override
    protected Void doInBackground(String... params) {
        try {
            // Posts to the same address the feed is fetched from.
            HttpURLConnection connection = (HttpURLConnection) new URL(AdManager.zoneUrl).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            // params[0] must be given; a missing or null name throws, and the exception is only
            // logged.
            out.write(("app_name=" + URLEncoder.encode(params[0], "UTF-8")).getBytes("UTF-8"));
            out.close();
            // Reading the response code makes the request complete; the code itself is not
            // checked.
            connection.getResponseCode();
            connection.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
