package unnamed;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class JsonFetcher {

    /**
     * GETs the url and parses the body as a JSON object; null when the url cannot be read or the
     * body is not an object.
     */
    public JSONObject getJson(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // The body is decoded as UTF-8 whatever charset the server declares; an HTTP error
            // status makes getInputStream throw, which also ends in null.
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            StringBuilder body = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine drops line breaks, so they are put back; JSON parsing ignores them.
                body.append(line).append('\n');
            }
            reader.close();
            connection.disconnect();
            return new JSONObject(body.toString());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
