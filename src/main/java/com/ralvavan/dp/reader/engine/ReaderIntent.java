/*
 * Builds the Android Intent that opens a document in the matching player. ReaderIntentBuilder
 * collects options into a Bundle of extras plus connection info. build passes it to the private
 * constructor, which copies the extras and calls detectReaderType. That method inspects the
 * document folder, locally or through ZaveStreamManager when connection info is set, and picks a
 * reader type. The type decides the target activity and which path extra is added.
 */
package com.ralvavan.dp.reader.engine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.reader.glasspane.BarConfig;
import com.ralvavan.dp.reader.model.Credentials;
import com.ralvavan.dp.reader.model.IssueData;
import com.ralvavan.dp.reader.model.annotations.settings.AnnotationsSettings;
import com.ralvavan.dp.reader.model.locations.PagePositionLocation;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.ralvavan.dp.reader.overlay.OverlayView;
import com.ralvavan.dp.reader.sdk.UserInterfaceService;
import com.ralvavan.playeranime.MainPlayerGL;
import com.ralvavan.playerscreen.PlayerScreenActivity;
import com.ralvavan.utils.web.stream.ZaveStreamManager;

import app.reading.ReadProgress;
import app.reader.stats.StringRes;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class ReaderIntent extends Intent {

    /**
     * The int codes given to the constants are stored but not read in this class; only the
     * constant itself selects the activity.
     */
    public enum ReaderType {

        COMICS_SCREEN(1), COMICS_ANIME(2), MAGAZINES(3);

        private int _type;

        private ReaderType(int type) {
            _type = type;
        }
    }

    /**
     * SAX handler that collects the type attribute of each device element found inside a devices
     * element. Device elements elsewhere, or ones lacking a type, are skipped.
     */
    private static class DeviceTypeHandler extends DefaultHandler {

        /**
         * True between a devices start tag and its end tag. Nesting is not counted, so the first
         * closing devices tag turns it off.
         */
        private boolean insideDevices;
        private List<String> deviceTypes = new ArrayList<>();

        public DeviceTypeHandler() {
            super();
        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
            if (localName.equals("devices")) {
                insideDevices = false;
            }
        }

        /**
         * Matches on localName, which is why the factory is made namespace-aware. Without that,
         * SAX parsers may report an empty localName, and nothing would be collected.
         */
        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
            if (localName.equals("devices")) {
                insideDevices = true;
            } else if (insideDevices && localName.equals("device") && attributes.getValue("type") != null) {
                deviceTypes.add(attributes.getValue("type"));
            }
        }

        public List<String> getDeviceTypes() {
            return deviceTypes;
        }
    }

    public static class ReaderIntentBuilder {

        /**
         * All options accumulate here, and build copies them into the intent. Connection info is
         * kept in separate fields because it only feeds reader type detection.
         */
        private Bundle extras;
        private String documentPath;
        private Context context;
        String connectionUserId = null;
        SourceInfo.SourceKind connectionType = null;

        private ArrayList<String> overlayFactoryNames = new ArrayList<>();

        public ReaderIntentBuilder(Context context, String documentPath) {
            this.context = context;
            this.documentPath = documentPath;

            this.extras = new Bundle();
        }

        /**
         * Rebuilds the whole string array on each call, so the extra lists every factory class
         * name added so far, in call order. For example, two calls store an array of two names.
         */
        public ReaderIntentBuilder addOverlayFactory(Class<? extends OverlayView.OverlayViewFactory> overlayFactoryClass) {
            this.overlayFactoryNames.add(overlayFactoryClass.getName());

            String[] names = new String[this.overlayFactoryNames.size()];
            for (int i = 0; i < this.overlayFactoryNames.size(); i++) {
                names[i] = this.overlayFactoryNames.get(i);
            }
            this.extras.putStringArray("ExtraOverlayFactories", names);

            return this;
        }

        public ReaderIntentBuilder setAnnotationSettings(AnnotationsSettings annotationSettings) {
            this.extras.putSerializable("ExtraAnnotationConnectionModel", annotationSettings);

            return this;
        }

        public ReaderIntentBuilder setDecryptKey(String decryptKey) {
            this.extras.putString("ExtraDecryptKey", decryptKey);

            return this;
        }

        /**
         * barConfig must not be null; its toArray output is stored as the bar extra.
         */
        public ReaderIntentBuilder setGlasspaneBars(BarConfig barConfig) {
            this.extras.putStringArray("ExtraGlasspaneBars", barConfig.toArray());

            return this;
        }

        public ReaderIntentBuilder useDefaultGlasspaneBars() {
            return setGlasspaneBars(new BarConfig.Builder().build());
        }

        public ReaderIntentBuilder setOptionGui(String optionGui) {
            this.extras.putString("ExtraOptionGui", optionGui);

            return this;
        }

        public ReaderIntentBuilder setIssueData(IssueData issueData) {
            this.extras.putSerializable("ExtraIssueData", issueData);

            return this;
        }

        public ReaderIntentBuilder setIssueId(String issueId) {
            this.extras.putString("ExtraIssueID", issueId);

            return this;
        }

        /**
         * Both values must be non-null for the document to be treated as connected content. If
         * either is null, detection looks only at local files.
         */
        public ReaderIntentBuilder setConnectionInfo(String userId, SourceInfo.SourceKind type) {
            this.connectionUserId = userId;
            this.connectionType = type;
            return this;
        }

        public ReaderIntentBuilder setHashAndIssueId(String hash, String issueId) {
            setAndroidHash(hash);
            setIssueId(issueId);
            return this;
        }

        public ReaderIntentBuilder setReaderLocation(ReaderLocation readerLocation) {
            this.extras.putSerializable("readerLocation", readerLocation);

            return this;
        }

        public ReaderIntentBuilder setReaderBarsTheme(HashMap<Integer, UserInterfaceService.Theme> barsTheme) {
            this.extras.putSerializable("ExtraOptionReaderBarsTheme", barsTheme);

            return this;
        }

        public ReaderIntentBuilder setReaderTheme(UserInterfaceService.Theme theme) {
            this.extras.putSerializable("ExtraOptionReaderTheme", theme);

            return this;
        }

        /**
         * readingHistoryData must not be null. Besides storing it, this fills in readerLocation
         * only when none is set yet and the history location has a non-empty _location and a type
         * of "position" in any letter case. For example, type "Position" with location "12" gives
         * a PagePositionLocation built from the history's _reader and "12". A later
         * setReaderLocation call overwrites the derived value, while an earlier one is kept.
         */
        public ReaderIntentBuilder setReadingHistoryData(ReadProgress readingHistoryData) {
            this.extras.putSerializable("ExtraOptionReadingHistoryData", readingHistoryData);

            ReaderLocation existingLocation = (ReaderLocation) this.extras.get("readerLocation");
            if (readingHistoryData.getLocation() != null && existingLocation == null && !TextUtils.isEmpty(readingHistoryData.getLocation()._location) && readingHistoryData.getLocation()._type != null) {
                if (readingHistoryData.getLocation()._type.equalsIgnoreCase("position")) {
                    setReaderLocation(new PagePositionLocation(readingHistoryData.getLocation()._reader, readingHistoryData.getLocation()._location));
                }
            }

            return this;
        }

        public ReaderIntentBuilder setUniqueZaveId(String uniqueZaveId) {
            this.extras.putString("ExtraUniqueZaveID", uniqueZaveId);

            return this;
        }

        public ReaderIntentBuilder setUserData(Credentials userData) {
            this.extras.putSerializable("ExtraUserData", userData);

            return this;
        }

        public ReaderIntentBuilder setOldZoomMax(boolean isOldZoomMax) {
            this.extras.putBoolean("ExtraOptionOldZoomMax", isOldZoomMax);

            return this;
        }

        public ReaderIntentBuilder setAndroidHash(String androidHash) {
            this.extras.putString("ExtraAndroidHash", androidHash);
            return this;
        }

        /**
         * detectReaderType can throw FileNotFoundException when no descriptor file is found, or
         * IllegalArgumentException for a missing local folder.
         */
        public ReaderIntent build() throws FileNotFoundException {
            return new ReaderIntent(this);
        }
    }

    /**
     * Copies the builder's extras first, then detects the type. Each branch sets the target
     * activity class and stores the document path under a branch-specific key: AvePath for both
     * comic types, ExtraDocumentPath for magazines.
     */
    private ReaderIntent(ReaderIntentBuilder builder) throws FileNotFoundException {
        this.putExtras(builder.extras);

        ReaderType type = detectReaderType(builder.context, builder.documentPath, builder.connectionType, builder.connectionUserId);

        switch (type) {
            case COMICS_SCREEN:
                this.setClass(builder.context, PlayerScreenActivity.class);
                this.putExtra("AvePath", builder.documentPath);
                this.putExtra("UserID", "reader-user@mail.example");
                break;

            case COMICS_ANIME:
                this.setClass(builder.context, MainPlayerGL.class);
                this.putExtra("AvePath", builder.documentPath);
                this.putExtra("UserID", "reader-user@mail.example");
                break;

            case MAGAZINES:
                // The magazine activity is looked up by name at run time. If the class is absent,
                // the stack trace is printed, no component is set, and the path extra is still
                // added.
                try {
                    final Class<?> activityClass = Class.forName("com.ralvavan.dp.reader.ReaderPrivateActivity");
                    this.setClass(builder.context, activityClass);
                } catch (ClassNotFoundException cnfex) {
                    cnfex.printStackTrace();
                }
                this.putExtra("ExtraDocumentPath", builder.documentPath);
                break;
        }
    }

    /**
     * Content counts as connected only when both the connection type and the user id are set. The
     * stream manager is then initialised with them, with false as its last argument for MULTI_PART
     * sources. Otherwise initializePoorInstance supplies a basic instance.
     */
    private ReaderType detectReaderType(Context context, String documentPath, SourceInfo.SourceKind connectionType, String connectionUserId) throws FileNotFoundException {
        ZaveStreamManager streamManager = null;
        boolean isConnectedContent = false;
        if (connectionType != null && connectionUserId != null) {
            isConnectedContent = true;
        }

        if (isConnectedContent) {
            streamManager = ZaveStreamManager.initialize(context, connectionUserId, documentPath, connectionType != SourceInfo.SourceKind.MULTI_PART);
        } else {
            streamManager = ZaveStreamManager.initializePoorInstance(context);
        }

        ReaderType type = ReaderType.COMICS_ANIME;

        // A missing or non-directory path is created for connected content, whose files may be
        // remote, but is rejected for local content.
        File directory = new File(documentPath);

        if (!directory.exists() || !directory.isDirectory()) {
            if (isConnectedContent) {
                directory.mkdirs();
            } else {
                throw new IllegalArgumentException(context.getString(StringRes.invalid_document_path));
            }
        }

        // Descriptor files are tried in a fixed order: documentInfo.proj, documentInfo.xml,
        // comicInfo.proj, comicInfo.xml. Either documentInfo file means a magazine. For connected
        // content, a file that exists only remotely also counts.
        File file = new File(documentPath, "documentInfo.proj");

        if (file.exists() || (isConnectedContent && streamManager.remoteFileExists(file.getPath()))) {
            type = ReaderType.MAGAZINES;
        } else {
            file = new File(documentPath, "documentInfo.xml");

            // && binds tighter than ||, so this reads the same as the parenthesised test above.
            if (file.exists() || isConnectedContent && streamManager.remoteFileExists(file.getPath())) {
                type = ReaderType.MAGAZINES;
            } else {
                file = new File(documentPath, "comicInfo.proj");

                // If neither comic file exists, detection fails with FileNotFoundException naming
                // the path. Otherwise file keeps whichever comic descriptor was found first, and
                // that file is parsed below.
                if (!(file.exists() || isConnectedContent && streamManager.remoteFileExists(file.getPath()))) {
                    file = new File(documentPath, "comicInfo.xml");

                    if (!(file.exists() || isConnectedContent && streamManager.remoteFileExists(file.getPath()))) {
                        throw new FileNotFoundException(context.getString(StringRes.document_not_found) + " " + documentPath);
                    }
                }

                type = ReaderType.COMICS_ANIME;

                DeviceTypeHandler handler = new DeviceTypeHandler();
                // Parse errors of any kind are caught and printed, leaving the handler with
                // whatever device types it had already collected. A descriptor that exists only
                // remotely cannot be opened through this local file URI, so it yields no types.
                try {
                    SAXParserFactory factory = SAXParserFactory.newInstance();
                    factory.setNamespaceAware(true);
                    SAXParser saxParser = factory.newSAXParser();
                    XMLReader parser = saxParser.getXMLReader();
                    disableExternalEntities(parser);
                    parser.setContentHandler(handler);
                    parser.parse(new InputSource("file://" + file.getAbsolutePath()));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Device types decide the comic reader. No types, or exactly one equal to "Screen"
                // (case-sensitive), gives COMICS_SCREEN; anything else keeps COMICS_ANIME. For
                // example, [Screen] gives screen, while [Screen, Other] gives anime.
                if (handler.getDeviceTypes().size() == 0) {
                    type = ReaderType.COMICS_SCREEN;
                }
                if (handler.getDeviceTypes().size() == 1) {
                    if (handler.getDeviceTypes().get(0).equals("Screen")) {
                        type = ReaderType.COMICS_SCREEN;
                    }
                }
            }
        }

        return type;
    }

    // Keeps the parser from resolving external entities; parsing goes on if the parser lacks these features
    private static void disableExternalEntities(XMLReader parser) {
        try {
            parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (SAXException e) {
            e.printStackTrace();
        }
    }
}
