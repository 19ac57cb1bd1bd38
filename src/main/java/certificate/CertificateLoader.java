package certificate;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

import app.kiosk.config.ConfigData;

/**
 * Reads a portal certificate: a JSON object with ConfigData's fields (portalName, coreUrl, appKey,
 * ..., settings with their items and assets), each value still encoded; ConfigData.decodeAll
 * decodes them afterwards.
 */
public class CertificateLoader {
    private ConfigData configData;

    /**
     * Reads and closes the stream; an unreadable certificate leaves getConfigData() null.
     */
    public void load(InputStream in) {
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            configData = new Gson().fromJson(reader, ConfigData.class);
        } catch (IOException | JsonParseException e) {
            Log.e("CertificateLoader", "Unreadable certificate", e);
            configData = null;
        }
    }

    public ConfigData getConfigData() {
        return configData;
    }
}
