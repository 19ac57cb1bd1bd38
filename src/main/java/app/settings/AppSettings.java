package app.settings;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Store settings read from an XML properties file on the class path (CyneZaManager loads
 * aveappsettings.xml). A missing file leaves the settings empty.
 */
public class AppSettings {

    private final Application application;
    private final Properties values = new Properties();
    private Context context;

    public AppSettings(Application application) {
        this.application = application;
    }

    public void load(String resourcePath) {
        InputStream in = AppSettings.class.getClassLoader().getResourceAsStream(resourcePath);
        if (in == null) {
            return;
        }
        try (InputStream stream = in) {
            values.loadFromXML(stream);
        } catch (IOException e) {
            Log.e("AppSettings", "Cannot read " + resourcePath, e);
        }
    }

    /**
     * Called by each store screen before it is created, with its base context.
     */
    public void init(Context context) {
        this.context = context != null ? context : application;
    }
}
