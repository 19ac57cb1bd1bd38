/*
 * Builds the Intent that opens a document. It detects the document kind on a worker thread from
 * marker files in the document directory, then picks the target activity and adds the path extras.
 * The other callbacks write extras into the same intent before onIntentResult completes, so their
 * values are included only if they arrive first. The result callback runs on the worker thread,
 * not on the caller's thread.
 */
package com.ralvavan.dp.reader;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ralvavan.dp.reader.engine.ReaderCallback;
import com.ralvavan.dp.reader.engine.ReaderSessionState;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.ralvavan.playeranime.MainPlayerGL;
import com.ralvavan.playerscreen.PlayerScreenActivity;
import com.ralvavan.utils.web.stream.ZaveStreamManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

import app.reader.stats.StringRes;

public class ReaderFactory extends ReaderCallback {
	
	/**
	 * This single instance is filled by the callbacks and by onIntentResult, and is the object
	 * handed to the result callback.
	 */
	private Intent intent;
	private Context context;
	private String documentPath;
	/**
	 * Empty when created and merged into the intent once the kind is known.
	 */
	private Bundle extras;

	public ReaderFactory(Context context, String documentPath) {
		this.intent = new Intent();
		this.context = context;
		this.documentPath = documentPath;
		this.extras = new Bundle();
	}

	/**
	 * Starts a plain new thread, so onResult and onError both run off the calling thread. Any
	 * exception from detection, such as the missing-file case, reaches onError instead.
	 */
	public void detectTypeAsync(final Context context, final String path, final ResultCallback2<ReaderCallback.ReaderKind> cb) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					ReaderKind kind = detectBookType(context, path);
					cb.onResult(kind);
				} catch (Exception e) {
					cb.onError(e);
				}
			}
		}).start();
	}
    /**
     * Rules for a directory path: documentInfo.proj or documentInfo.xml means MAGAZINES. Otherwise
     * comicInfo.proj, or failing that comicInfo.xml, is parsed for device types. Without either
     * file it throws FileNotFoundException. A path that isn't an existing directory throws
     * IllegalArgumentException.
     */
    protected ReaderKind detectBookType(Context context, String path) throws Exception {
	    ZaveStreamManager.initializePoorInstance(context);
	    // Kept when the comic info lists devices other than exactly one "Screen".
	    ReaderKind kind = ReaderKind.COMICS_ANIME;
	    File location = new File(path);
	    File xmlFile;
	    if (location.exists() && location.isDirectory()) {
		    if (new File(path, "documentInfo.proj").exists()) {
			    kind = ReaderKind.MAGAZINES;
		    } else if (new File(path, "documentInfo.xml").exists()) {
			    kind = ReaderKind.MAGAZINES;
		    } else {
			    xmlFile = new File(path, "comicInfo.proj");
			    if (!xmlFile.exists()) {
				    xmlFile = new File(path, "comicInfo.xml");
				    if (!xmlFile.exists()) {
					    throw new FileNotFoundException(context.getString(StringRes.reader_error_file_not_found) + " " + path);
				    }
			    }

			    DevicesHandler xmlHandler = new DevicesHandler();
			    try {
				    // Namespace awareness is needed because DevicesHandler matches on localName.
				    SAXParserFactory parserFactory = SAXParserFactory.newInstance();
				    parserFactory.setNamespaceAware(true);
				    XMLReader xr = parserFactory.newSAXParser().getXMLReader();
				    try {
					    // Turning these off keeps the parser from loading external entities
					    // referenced by the file; a parser that lacks the features goes on without
					    // them.
					    xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
					    xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				    } catch (SAXException e) {
					    // parser does not support these features
				    }
				    xr.setContentHandler(xmlHandler);
				    // Giving the file as a URI system ID lets the parser resolve relative
				    // references against the file's location.
				    InputSource inputSource = new InputSource("file://" + xmlFile.getAbsolutePath());
				    xr.parse(inputSource);
			    } catch (Exception e) {
				    // A parse failure is only logged. The handler keeps whatever devices it
				    // collected before the failure, and an empty list then selects COMICS_SCREEN.
				    e.printStackTrace();
			    }

			    //check if kind is COMICS_SCREEN
			    kind = (0 == xmlHandler.getDevices().size()) ? ReaderKind.COMICS_SCREEN : kind;
			    // Examples: no devices gives COMICS_SCREEN, and ["Screen"] gives COMICS_SCREEN;
			    // ["Tablet"] or ["Screen", "Tablet"] stays COMICS_ANIME.
			    kind = (1 == xmlHandler.getDevices().size() && xmlHandler.getDevices().get(0).equals("Screen")) ? ReaderKind.COMICS_SCREEN : kind;
		    }
	    } else {
		    throw new IllegalArgumentException(context.getString(StringRes.reader_error_invalid_path));
	    }
	    return kind;
    }

    /**
     * These callbacks write straight into the shared intent, so they must run before
     * onIntentResult delivers it.
     */
    @Override
	public void onTimestamp(String key, long value) {
		this.intent.putExtra(key, value);
	}

	@Override
	public void onSerializableData(String key, Serializable value) {
		this.intent.putExtra(key, value);
	}

	@Override
	public void onSessionState(ReaderSessionState value) {
		this.intent.putExtra("ExtraHistoryEntry", value);
	}

	@Override
	public void onLocation(ReaderLocation value) {
		this.intent.putExtra("readerLocation", value);
	}

	@Override
	public void onIntentResult(final ResultCallback2<Intent> cb) {
		this.detectTypeAsync(context, documentPath, new ResultCallback2<ReaderKind>() {
			@Override
			public void onResult(ReaderKind value) {
				// A null kind passes the intent on without a target class or path.
				if (null != value) {
					switch (value) {
						case MAGAZINES:
							try {
								// The class is resolved by name at runtime; a failed lookup is
								// ignored, and the path extra is still added.
								intent.setClass(context, Class.forName("com.ralvavan.dp.reader.ReaderActivity"));
							} catch (Exception e) { }

							intent.putExtra("ExtraDocumentPath", documentPath);
							break;

						case COMICS_ANIME:
							intent.setClass(context, MainPlayerGL.class);
							// Both comic players read the path under this key rather than the
							// magazine key.
							intent.putExtra("AvePath", documentPath);
							intent.putExtra("UserID", "reader-user@mail.example");
							break;

						case COMICS_SCREEN:
							intent.setClass(context, PlayerScreenActivity.class);
							intent.putExtra("AvePath", documentPath);
							intent.putExtra("UserID", "reader-user@mail.example");
							break;
					}

					// The bundle is merged last, so its entries replace same-named extras set
					// above.
					intent.putExtras(extras);
				}

				cb.onResult(intent);
			}

			@Override
			public void onError(Exception e) {
				cb.onError(e);
			}
		});
	}

	/**
	 * Collects the type attribute of each device element nested inside a devices element. Device
	 * elements outside it, or ones without a type, are skipped. The flag is cleared at the closing
	 * devices tag.
	 */
	private static class DevicesHandler extends DefaultHandler {
		private boolean inDevicesElement;
		private List<String> deviceTypes = new ArrayList<>();

		public void endElement(String uri, String localName, String qName) throws SAXException {
			if (localName.equals("devices")) {
				inDevicesElement = false;
			}
		}

		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			if (localName.equals("devices")) {
				inDevicesElement = true;
			} else if (inDevicesElement && localName.equals("device")) {
				if (attributes.getValue("type") != null)
					deviceTypes.add(attributes.getValue("type"));
			}
		}

		public List<String> getDevices() {
			return deviceTypes;
		}
	}
}
