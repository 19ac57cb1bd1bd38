package app.reader.persistence;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps sections (name to string map) in memory and saves them to a ".readerpersistence" JSON file
 * in the directory. Changes reach disk only when save() is called.
 */
public class EntriesPersistor {
    
    private static EntriesPersistor instance;
    /**
     * Looked up by the runtime class of a default value in getValue.
     */
    private static HashMap<Class<?>, ValueParser<?>> parsers = new DefaultParsers();
    
    // File location to save preferences
    private String directory;
    
    private Map<String, Map<String, String>> entries = new HashMap<>();

    /**
     * Interface applied to all value parsers for {@link EntriesPersistor#getValue(String, String, Object)}.
     * <ul>
     * <li>{@link DefaultParsers} includes <b>int, float, double, bool</b> parsers.</li>
     * </ul> 
     */
    public interface ValueParser<T> {
        public T parse(String valueAsString, T defaultValue);
    }

    /**
     * Lazy singleton with no synchronization.
     */
    public static EntriesPersistor getInstance() {
        if (instance == null) {
            instance = new EntriesPersistor();
        }

        return instance;
    }
    
    public static <T> ValueParser<T> getParser(Class<T> valueClass) {
        // The cast is unchecked. It relies on each parser being registered under the class it
        // parses.
        return parsers.containsKey(valueClass) ? (ValueParser<T>) parsers.get(valueClass) : null;
    }

    /**
     * Resets the EntriesPersistor, saving the data of the shared instance first.
     */
    public static void reset() {
        if (instance != null) {
            instance.save();
        }
        instance = null;
    }

    public EntriesPersistor() {
    }
    
    public EntriesPersistor(String name) {
        this();
        setDirectory(name);
    }

    /**
     * Sets the directory and loads its entries when it changes.
     *
     * @param directory the new directory
     */
    public void setDirectory(String directory) {
        // Initialize path directory
        if (!TextUtils.isEmpty(this.directory) && !TextUtils.isEmpty(directory)) {
            // Target directory is different
            if (!new File(this.directory).equals(new File(directory))) {
                // Set prefs directory
                this.directory = directory;
                // Load entries
                load();
            }
        } else if (this.directory == null) {
            // Set prefs directory
            this.directory = directory;
            // Load entries
            load();
        }
    }

    /**
     * Gets the <b>.AFDPPersistance</b> folder inside the directory, creating it if it does not exist.
     *
     * @return the absolute path of that folder
     */
    public String getDirectory() {
        // mkdir creates only the last level, so it fails if this.directory does not exist. A null
        // directory gives the path "null/.AFDPPersistance".
        File file = new File(this.directory + File.separator + ".AFDPPersistance" + File.separator);
        if (!file.exists()) {
            file.mkdir();
        }
        return file.getAbsolutePath();
    }
    
    /**
     * Loads the entries from persistence file.
     */
    @SuppressWarnings("unchecked")
    protected void load() {
        File f = new File(this.directory + File.separator + ".readerpersistence");
        if (f.exists()) {
            StringBuilder text = new StringBuilder();
            FileInputStream fis = null;
            try
            {
                fis = new FileInputStream(f);
                BufferedReader br = new BufferedReader( new InputStreamReader(fis, "UTF8") );
                
                String line = null;
                // Lines are joined without separators. JSON whitespace allows this, but newlines
                // inside string values would be lost.
                while ((line = br.readLine()) != null) {
                    text.append(line);
                }
                
                br.close();

                Gson gson = new Gson();
                // The target is a raw HashMap, so Gson builds nested maps. Non-string JSON values
                // come back as Double, Boolean and so on, not String, despite the declared type.
                Map<String, Map<String, String>> unserializeEntries = gson.fromJson(text.toString(), HashMap.class);

                if(unserializeEntries != null) {
                    entries = unserializeEntries;
                }
                
            } catch (Exception e) { 
                // An unreadable file is deleted and the entries reset to empty, so corrupt data is
                // dropped for good.
                f.delete();
                e.printStackTrace();
                Log.w("EntriesPersistor", "Problem when load JSON in .readerpersistence file.");
                entries = new HashMap<>();
            } finally {
                try {
                    if (fis != null) {
                        fis.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            entries = new HashMap<>();
        }
    }

    /**
     * Save the entries inside the persistence file.
     */
    public void save() {
        //Create JSON string with section and values map
        Gson gson = new Gson();              
        String serializeEntries = gson.toJson(entries);              
        try {
            if (!TextUtils.isEmpty(this.directory)) {
                File f = new File(this.directory + File.separator + ".readerpersistence");
                File rdir = new File(this.directory + File.separator);
                if (!rdir.isDirectory()) {
                    // A plain file sitting at the directory path is removed so mkdirs can create
                    // the directory.
                    rdir.delete();
                }
                rdir.mkdirs();
    
                if (!f.exists()) {
                    f.createNewFile();
                }
                // false means the file is truncated and rewritten in full each time.
                FileOutputStream fOut = new FileOutputStream(f, false);
                OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut, "UTF8");
                myOutWriter.write(serializeEntries); 
                
                fOut.flush();
                myOutWriter.flush();
                
                fOut.close();
                myOutWriter.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Store a section (named collection of values).
     */
    public void putSection(String key, Map<String, String> section) {
        entries.put(key, section);
    }

    /**
     * Returns the section stored under {@code key}, or null if there is none.
     */
    public Map<String, String> getSection(String key) {
        return entries.get(key);
    }
    
    /**
     * Gets the value corresponding to {@code key} in the wanted {@code section}, using the passed {@code defaultValue} to determine how
     * it should be parsed and what to return in case the value is not found.
     *
     * @param section The section corresponding to this value
     * @param key The key corresponding to this value
     * @param defaultValue Whatever you want it to return if the value is not found
     * @return the value associated with {@code key} in the wanted {@code section}. If the value could not be found, returns {@code defaultValue}
     */
    @SuppressWarnings("unchecked")
    public <T> T getValue(String section, String key, T defaultValue) {
        Map<String, String> entry = getSection(section);
        if (entry != null) {
            String html = entry.get(key);
            if (html != null) {
                // defaultValue must not be null, because its class picks the parser. For example,
                // getValue(s, k, 0) uses the Integer parser.
                if (!defaultValue.getClass().equals(String.class)) {
                     ValueParser<T> parser = (ValueParser<T>) EntriesPersistor.getParser(defaultValue.getClass());

                     // If a parser was found, use it!
                     defaultValue = parser != null ? parser.parse(html, defaultValue) : defaultValue;
                } else {
                    defaultValue = (T) html;
                }
            }
        }
        return defaultValue;
    }
    
}
