/*
 * Records the reader's position, drawings, game high scores and a few flags in EntriesPersistor
 * sections as strings, with drawings and high scores held as JSON text under single keys. A single
 * instance listens for page-position and object-change events. Each page-position event updates
 * the position in memory and, when enabled, a per-article section. Each object change writes the
 * position into the main section and saves the shared persistor to disk. Getters read values back
 * from the shared section.
 */
package app.reader.persistence;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.ralvavan.dp.reader.engine.ReaderGlobalListener;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.engine.navigation.PagePositionsListener;
import com.ralvavan.dp.reader.layoutelements.draw.DrawLayoutElement2;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.ScoreEntry;
import com.ralvavan.dp.reader.model.locations.PagePositionLocation;
import com.ralvavan.dp.reader.model.locations.PositionLocation;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.crypto.SecurePrefs;
import app.events.DispatchListenersManager;

public class ReaderPersistence implements PagePositionsListener, ReaderGlobalListener.ObjectListener {

    /**
     * persistence is the shared EntriesPersistor instance that saveState writes to disk.
     * articlePersistence is a separate persistor whose directory is never set here; it holds the
     * per-article sections that getArticlePageIndex reads.
     */
    private EntriesPersistor persistence, articlePersistence;
    private Context context;
    private static ReaderPersistence instance;
    private ReaderView reader;
    private AVEDocument document;
    /**
     * Both flags default to true and take the document's settings only when both a context and a
     * document are present.
     */
    private boolean persistPages = true;
    private boolean persistIndex = true;

    /**
     * The last position received from onPagePositionsLoaded; these in-memory values are what
     * saveState writes.
     */
    private int articleIndex = 0;
    private int pageIndex = 0;
    private int pageIndexInSpread = 0;



    private ReaderPersistence(ReaderView reader, AVEDocument document) {
        this.reader = reader;
        this.context = reader.getContext();
        this.persistence = EntriesPersistor.getInstance();
        this.articlePersistence = new EntriesPersistor();

        // Without a context no listeners are registered and the document stays null. Position
        // updates are then never received.
        if (this.context != null) {
            DispatchListenersManager.getInstance().register(PagePositionsListener.class, this);
            reader.getGlobalListener().addObjectListener(this);

            this.document = document;
            if (document != null) {
                persistPages = document.isArticleSessionPersistence();
                persistIndex = this.document.isSaveLastPageRead();
            }
        }
    }


    /**
     * Encrypts the hash and stores it in the shared {@link EntriesPersistor}.
     */
    public static void storeHash(String hash) {
        // The existing section is read first, so putting Hash keeps every other key already stored
        // there.
        Map<String, String> persistance = EntriesPersistor.getInstance().getSection("com.ralvavan.dp.reader.persistance.ReaderPersistance");
        if (persistance == null) {
            persistance = new HashMap<>();
        }
        try {
            // If encryption throws, the section is still put back without a new Hash, and any
            // earlier value stays.
            persistance.put("Hash", SecurePrefs.encryptString(hash));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This only changes the section in memory; the hash reaches disk when the shared persistor
        // is saved, for example by saveState.
        EntriesPersistor.getInstance().putSection("com.ralvavan.dp.reader.persistance.ReaderPersistance", persistance);
    }

    /**
     * Reads and decrypts the stored hash.
     *
     * @return the decrypted hash, null if no hash was found
     */
    public static String loadHash() {
        Map<String, String> persistance = EntriesPersistor.getInstance().getSection("com.ralvavan.dp.reader.persistance.ReaderPersistance");
        String hash = null;
        if (persistance != null && persistance.containsKey("Hash")) {
            try {
                // A decryption failure is logged and null is returned, the same result as when no
                // hash is stored.
                hash = SecurePrefs.decryptString(persistance.get("Hash"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return hash;
    }

    public static ReaderPersistence getInstance(ReaderView reader, AVEDocument document) {
        // The first call fixes the reader and document; later calls return the same instance and
        // ignore their arguments until release.
        if (instance == null) {
            instance = new ReaderPersistence(reader, document);
        }
        return instance;
    }

    /**
     * Writes a PNG to the target file, creating the necessary directories.
     */
    private void writePng(File target, Bitmap bitmap) throws Exception {
        // The .nomedia marker is created only when the folder is created here; an existing folder
        // is left as it is.
        if (!target.getParentFile().exists()) {
            target.getParentFile().mkdirs();
            new File(target.getParentFile(), ".nomedia").createNewFile();
        }
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(target));
        // PNG is lossless, so the quality argument of 100 does not change the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
        bos.close();
    }

    /**
     * Releases the {@code ReaderPersistence} instance.
     */
    public static void release() {
        if (instance != null) {
            // Once instance is cleared, this object's onPagePositionsLoaded and onObjectChanged
            // return early, since both check instance != this.
            instance.context = null;
            instance = null;
        }
    }

    private void storeArticlePosition(int articleIndex, int pageIndex, int pageIndexInSpread) {
        // The in-memory fields are updated even when persistPages is false, so saveState still has
        // the latest position.
        this.articleIndex = articleIndex;
        this.pageIndex = pageIndex;
        this.pageIndexInSpread = pageIndexInSpread;

        if (persistPages) {
            // The section name is the article prefix plus the index, e.g. "article-3" for index 3.
            // The map is taken from the shared persistor, and the updated map is stored in
            // articlePersistence, where getArticlePageIndex reads it.
            Map<String, String> persistance = this.persistence.getSection("com.ralvavan.dp.reader.persistance.ReaderPersistance.article-" + articleIndex);
            if (persistance == null) {
                persistance = new HashMap<>();
            }
            // Values are stored as decimal strings, e.g. page 12 becomes "12", which the Integer
            // parser reads back.
            persistance.put("pageIndex", String.valueOf(pageIndex));
            persistance.put("pageIndexInSpread", String.valueOf(pageIndexInSpread));

            this.articlePersistence.putSection("com.ralvavan.dp.reader.persistance.ReaderPersistance.article-" + articleIndex, persistance);
        }

    }

    public void setQuickActionButtons(boolean displayQuickActionButtons) {
        Map<String, String> persistance = persistence.getSection("com.ralvavan.dp.reader.persistance.ReaderPersistance");
        if (persistance == null) {
            persistance = new HashMap<>();
        }
        persistance.put("QuickActionButtons", Boolean.toString(displayQuickActionButtons));
        persistence.putSection("com.ralvavan.dp.reader.persistance.ReaderPersistance", persistance);
    }

    public void saveHighscore(String gameName, ScoreEntry entry) {
        Map<String, String> persistance = persistence.getSection("com.ralvavan.dp.reader.persistance.ReaderPersistance");
        if (persistance == null) {
            persistance = new HashMap<>();
        }
        // Highscores holds a JSON object mapping each game name to an array of entry objects.
        String highscoreString = persistance.get("Highscores");

        try {
            JsonParser parser = new JsonParser();
            JsonObject highscoreJson = null;
            if (highscoreString != null && highscoreString.length() > 0) {
                // A stored value that isn't a JSON object makes the cast throw, so the catch below
                // logs it and nothing is saved.
                highscoreJson = (JsonObject) parser.parse(highscoreString);
            }
            JsonArray arr = null;

            if (highscoreJson == null) {
                highscoreJson = new JsonObject();
                arr = new JsonArray();
                highscoreJson.add(gameName, arr);
            } else {
                arr = highscoreJson.getAsJsonArray(gameName);
                if (arr == null) {
                    arr = new JsonArray();
                }
            }

            // New entries are appended; existing entries are kept and are neither sorted nor
            // trimmed here.
            arr.add(entry.toJson());

            // Removing and re-adding places the array under the game name whether it was just
            // created or was already present.
            highscoreJson.remove(gameName);
            highscoreJson.add(gameName, arr);

            Gson gson = new Gson();
            persistance.put("Highscores", gson.toJson(highscoreJson));
            persistence.putSection("com.ralvavan.dp.reader.persistance.ReaderPersistance", persistance);
        } catch (Exception e) {
            Log.e("Persistance", "Couldn't save the highscores for game " + gameName);
            e.printStackTrace();
        }
    }


    @Override
    public void onPagePositionsLoaded(List<PagePositionLocation> locations, AVEDocument document) {
        // Only the current instance reacts, so an instance left over after release ignores events.
        if (instance != this) {
            return;
        }
        // With zero locations or more than two, the default position 0/0/0 is stored.
        PositionLocation loc = new PositionLocation(null, 0, 0, 0);

        // A page position location is itself the position (section, spread, page) to record.
        if (locations.size() == 1) { // Simple case, 1 Location
            loc = locations.get(0);

        } else if (locations.size() == 2) {
            loc = locations.get(0);
            // With two locations, the second is used in multi-page mode and the first otherwise.
            boolean hasLeftPage = document.getReaderSettings().isMultiPage();

            if (hasLeftPage)
                loc = locations.get(1);

        }
        // The section number becomes the article index, the spread number the page index, and the
        // page number the index within the spread.
        storeArticlePosition(loc.getSectionNumber(), loc.getSpreadNumber(), loc.getPageNumber());

    }


    /**
     * Reads the value saveState last wrote to the shared section; a missing or unparsable value
     * gives 0.
     */
    public int getArticleIndex() {
        int articleIndex = 0;
        Map<String, String> persistance = persistence.getSection("com.ralvavan.dp.reader.persistance.ReaderPersistance");
        if (persistance != null && persistance.containsKey("articleIndex")) {
            try {
                articleIndex = Integer.parseInt(persistance.get("articleIndex"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return articleIndex;
    }

    @SuppressLint("UseSparseArrays")
    public Map<Integer, String> getDraws(String key) {
        Map<Integer, String> draws = new HashMap<>();
        Map<String, String> persistance = persistence.getSection("com.ralvavan.dp.reader.persistance.ReaderPersistance");

        if (persistance != null) {
            String drawString = persistance.get("Draws");

            if (drawString != null && drawString.length() > 0) {
                try {
                    JsonParser parser = new JsonParser();
                    JsonObject drawJson = (JsonObject) parser.parse(drawString);
                    JsonArray arr = drawJson.getAsJsonArray(key);

                    if (arr != null && arr.iterator() != null) {
                        // Each element is read as an object with an integer overlay and a string
                        // path. If one has another shape, the exception is caught and the entries
                        // read before it are returned.
                        for (JsonObject o : (Iterable<JsonObject>) (Iterable) arr) {
                            // If an overlay number repeats, the later path replaces the earlier
                            // one.
                            draws.put(o.get("overlay").getAsInt(), o.get("path").getAsString());
                        }
                    }
                } catch (Exception e) {
                    Log.e("Persistance", "Couldn't parse the draws for " + key);
                    e.printStackTrace();
                }
            }

        }

        return draws;
    }

    public List<ScoreEntry> getHighscores(String gameName) {
        List<ScoreEntry> entries = new ArrayList<>();
        Map<String, String> persistance = persistence.getSection("com.ralvavan.dp.reader.persistance.ReaderPersistance");

        if (persistance != null) {
            String highscoreString = persistance.get("Highscores");

            if (highscoreString != null && highscoreString.length() > 0) {
                try {
                    JsonParser parser = new JsonParser();
                    JsonObject highscoreJson = (JsonObject) parser.parse(highscoreString);
                    JsonArray arr = highscoreJson.getAsJsonArray(gameName);

                    for (JsonObject o : (Iterable<JsonObject>) (Iterable) arr) {
                        // Each entry is rebuilt from its name and score fields, with the score
                        // read as a long.
                        entries.add(new ScoreEntry(o.get("name").getAsString(), o.get("score").getAsLong()));
                    }
                } catch (Exception e) {
                    Log.e("Persistance", "Couldn't parse the highscores for game " + gameName);
                    e.printStackTrace();
                }
            }

        }

        return entries;
    }

    public int getPageIndex() {
        int pageIndex = 0;
        Map<String, String> persistance = persistence.getSection("com.ralvavan.dp.reader.persistance.ReaderPersistance");
        if (persistance != null && persistance.containsKey("pageIndex")) {
            try {
                pageIndex = Integer.parseInt(persistance.get("pageIndex"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return pageIndex;
    }

    public int getArticlePageIndex(int articleIndex) {

        // The Integer default 0 selects the Integer parser; a missing section or key returns 0.
        return articlePersistence.getValue("com.ralvavan.dp.reader.persistance.ReaderPersistance.article-" + articleIndex, "pageIndex", 0);

    }

    public int getPageIndexInSpread() {
        int pageIndex = 0;

        // The default is 1 for a multi-page document and 0 otherwise; a stored value replaces it.
        if (document != null && document.getReaderSettings().isMultiPage()) {
            pageIndex++;
        }

        Map<String, String> persistance = persistence.getSection("com.ralvavan.dp.reader.persistance.ReaderPersistance");
        if (persistance != null && persistance.containsKey("pageIndexInSpread")) {
            try {
                pageIndex = Integer.parseInt(persistance.get("pageIndexInSpread"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return pageIndex;
    }

    public boolean isQuickActionButtons() {
        Map<String, String> persistance = persistence.getSection("com.ralvavan.dp.reader.persistance.ReaderPersistance");
        if (persistance != null && persistance.containsKey("QuickActionButtons")) {
            try {
                // parseBoolean gives true only for "true" in any letter case; other text, or a
                // missing key, gives false.
                return Boolean.parseBoolean(persistance.get("QuickActionButtons"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    public void clearDraws(String key) {
        Map<String, String> persistance = persistence.getSection("com.ralvavan.dp.reader.persistance.ReaderPersistance");
        if (persistance == null) {
            persistance = new HashMap<>();
        }

        String drawString = persistance.get("Draws");

        try {
            JsonParser parser = new JsonParser();
            JsonObject drawJson = null;
            if (drawString != null && drawString.length() > 0) {
                drawJson = (JsonObject) parser.parse(drawString);
            }

            if (drawJson != null) {
                JsonArray arr = drawJson.getAsJsonArray(key);

                if (arr != null) {
                    // Each drawing's image file is deleted and its element removed, leaving the
                    // key mapped to an empty array.
                    Iterator<JsonElement> it = arr.iterator();
                    while (it.hasNext()) {
                        // Delete image file
                        JsonObject o = (JsonObject) it.next();
                        File imageFile = new File(o.getAsJsonPrimitive("path").getAsString());
                        imageFile.delete();
                        it.remove();
                    }

                    // Re-adding the emptied array keeps the key present with no entries rather
                    // than removing it.
                    drawJson.remove(key);
                    drawJson.add(key, arr);

                    Gson gson = new Gson();
                    persistance.put("Draws", gson.toJson(drawJson));

                    // Only the in-memory section changes; the file on disk is updated on the next
                    // save of the shared persistor.
                    persistence.putSection("com.ralvavan.dp.reader.persistance.ReaderPersistance", persistance);
                }
            }

        } catch (Exception e) {
            Log.e("Persistance", "Couldn't save draws for " + key);
            e.printStackTrace();
        }
    }

    public void saveState() {
        // With persistIndex false, nothing is written and the shared persistor is not saved.
        if (persistIndex) {
            Map<String, String> persistance = persistence.getSection("com.ralvavan.dp.reader.persistance.ReaderPersistance");
            if (persistance == null) {
                persistance = new HashMap<>();
            }

            persistance.put("articleIndex", String.valueOf(articleIndex));
            persistance.put("pageIndex", String.valueOf(pageIndex));
            persistance.put("pageIndexInSpread", String.valueOf(pageIndexInSpread));

            persistence.putSection("com.ralvavan.dp.reader.persistance.ReaderPersistance", persistance);
            // save writes every section of the shared persistor, so draws, high scores, flags and
            // the hash put by other methods reach disk here too.
            persistence.save();
        }

    }

    public String saveDraw(String key, int overlay, Bitmap bitmap) {
        // The image file is chosen inside the persistor's hidden folder, which getDirectory
        // creates if it is missing.
        File drawImageFile = DrawLayoutElement2.nextSnapshotFile(new File(persistence.getDirectory()));

        Map<String, String> persistance = persistence.getSection("com.ralvavan.dp.reader.persistance.ReaderPersistance");
        if (persistance == null) {
            persistance = new HashMap<>();
        }

        String drawString = persistance.get("Draws");

        String path = null;

        try {
            JsonParser parser = new JsonParser();
            JsonObject drawJson = null;
            if (drawString != null && drawString.length() > 0) {
                drawJson = (JsonObject) parser.parse(drawString);
            }
            JsonArray arr = null;

            if (drawJson == null) {
                drawJson = new JsonObject();
                arr = new JsonArray();
                drawJson.add(key, arr);
            } else {
                arr = drawJson.getAsJsonArray(key);
                if (arr == null) {
                    arr = new JsonArray();
                }
            }

            // Looking for the draw overlay index. If one is found, delete the overlay file and delete the draw from the array
            Iterator<JsonElement> it = arr.iterator();
            // Earlier drawings for the same overlay are removed together with their files, so
            // after the add below the key holds one entry for this overlay.
            while (it.hasNext()) {
                JsonObject o = (JsonObject) it.next();
                if (o.getAsJsonPrimitive("overlay").getAsInt() == overlay) {
                    // Delete image file
                    File imageFile = new File(o.getAsJsonPrimitive("path").getAsString());
                    imageFile.delete();
                    it.remove();
                }
            }

            // Write data
            JsonObject o = new JsonObject();
            o.addProperty("overlay", overlay);
            o.addProperty("path", drawImageFile.getAbsolutePath());
            arr.add(o);

            drawJson.remove(key);
            drawJson.add(key, arr);

            Gson gson = new Gson();
            persistance.put("Draws", gson.toJson(drawJson));

            persistence.putSection("com.ralvavan.dp.reader.persistance.ReaderPersistance", persistance);

            // The image is written after the section is updated; path is set only once the write
            // succeeds, so a write failure returns null.
            writePng(drawImageFile, bitmap);
            path = drawImageFile.getAbsolutePath();
        } catch (Exception e) {
            Log.e("Persistance", "Couldn't save draws for " + key);
            e.printStackTrace();
        }

        return path;
    }

    public static ReaderPersistence getCurrentInstance() {
        // Returns null before the first getInstance call or after release.
        return instance;
    }

    @Override
    public void onObjectChanged(Object object) {
        if (instance != this) {
            return;
        }
        // Any object change writes the current position and, if persistIndex is set, saves to
        // disk.
        saveState();
    }
}
