/*
 * Customises the reader activity. It opens the document only when a path was supplied, and after
 * loading it shows the glasspane, caps zoom at 3.0 and copies the document's reader settings into
 * the app-wide ReaderSettings. onCreate hooks up two listeners: one shows an account or preview
 * dialog when a page-count report matches this document, and one finishes the reader when storage
 * switches from SD card to internal storage. Volume keys turn pages once a navigator exists, and
 * when the activity is finishing, onDestroy tells exit and closed listeners, passing the launching
 * intent.
 */
package jp.co.valvilio.magazine.ralvavan;

import android.content.Intent;

import app.events.DispatchListenersManager;
import app.events.ListenerDispatch2;
import listeners.ReaderExitListener;
import reader.ReaderClosedListener;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.glasspane.Glasspane;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.sdk.LocationNavigator;

import jp.co.valvilio.magazine.R;
import jp.co.valvilio.magazine.exception.RemException;
import jp.co.valvilio.magazine.util.AppLogger;
import jp.co.valvilio.magazine.util.LoginManager;
import jp.co.valvilio.magazine.util.SettingManager;
import jp.co.valvilio.magazine.util.UiUtil;

import app.reader.persistence.ReaderSettings;

public class CustomReaderActivity extends ReaderActivity {

    /**
     * Null until onDocumentLoaded casts it from getService(0); onKeyDown tests for null before
     * using it.
     */
    private LocationNavigator pageTurner;

    /**
     * Reacts to page-count reports from ReaderEvents: i is compared with this document's page
     * count, and i1 acts as a counter, so the dialog is shown only when i matches and i1 is 0.
     */
    private ReaderEvents.PageCountListener pageCountListener = new ReaderEvents.PageCountListener() {

        @Override
        public void onPageCount(int i, int i1) {
            // Reports that arrive before a document is loaded are ignored.
            if(getDocument() != null) {
                if (i != getPageCount()) {
                    // A report whose first value differs from the page count resets the counter to
                    // 0.
                    ReaderEvents.INSTANCE.setCountEvent(0);

                } else {
                    if (i1 == 0) {
                        showAccountDialog(getSupportFragmentManager());
                        // i1 is 0 here, so this stores 1.
                        ReaderEvents.INSTANCE.setCountEvent(i1 + 1);
                    }
                }
            }
        }
    };

    private SettingManager.ZaveStorageChangeReceiver storageListener = new SettingManager.ZaveStorageChangeReceiver() {
        @Override
        public void onZaveStorageChanged(SettingManager.ZAVE_STORED_STORAGE old, SettingManager.ZAVE_STORED_STORAGE current) {
            // Only a switch from SD card to internal storage reacts; every other transition,
            // including internal to SD card, is ignored.
            if (old == SettingManager.ZAVE_STORED_STORAGE.SD_CARD && current == SettingManager.ZAVE_STORED_STORAGE.INTERNAL_STORAGE) {
                AppLogger.instance.debug("onChanged");
                // The Runnable passed along finishes this activity.
                UiUtil.getInstance().showRemException(CustomReaderActivity.this,
                        new RemException(RemException.Type.SD_CARD_NOT_AVAILABLE), new Runnable() {
                            @Override
                            public void run() {
                                // finish() is wrapped so that a failure is logged rather than
                                // thrown out of the Runnable.
                                try {
                                    CustomReaderActivity.this.finish();
                                } catch (Exception e) {
                                    AppLogger.instance.error(e);
                                }
                            }
                        });
            }
        }
    };

    private void showAccountDialog(FragmentManager fm) {
        // Preview users get the preview dialog; everyone else gets the viewer dialog.
        if (LoginManager.getInstance().isPreviewUser()) {
            UiUtil.getInstance().showPreviewDialog(fm);
        } else {
            UiUtil.getInstance().showAppDialogOnViewer(fm);
        }
    }

    @Override
    public void openDocument() {
        // Without a path nothing can be loaded, so the activity shows the fatal missing-path
        // message and finishes.
        if (documentPath != null)
            loadDocument(true);
        else
            showErrorAndFinish(getString(R.string.afdpreader_fatal_error_missing_path));
    }

    @Override
    public void onDocumentLoaded(boolean success, AVEDocument document) {
        super.onDocumentLoaded(success, document);
        // pageTurner is only set here, after loading; until then volume keys keep their default
        // behaviour.
        pageTurner = (LocationNavigator) getService(0);
        Glasspane glasspaneFromXML = getGlasspane();
        // The glasspane may be null; when present it is made visible and marked shown.
        if (glasspaneFromXML != null) {
            glasspaneFromXML.setVisibility(View.VISIBLE);
            glasspaneFromXML.setShown(true);
        }
        // Zoom max is set on the document's settings before readFrom copies them, so the shared
        // ReaderSettings picks up the 3.0 cap.
        if (document != null && document.getReaderSettings() != null) {
            // Set zoom setting
            document.getReaderSettings().setZoomMax(3.0F);
            ReaderSettings.getInstance(this).readFrom(document.getReaderSettings());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ReaderEvents.INSTANCE.setPageCountListener(pageCountListener);
        SettingManager.registerStorageChangeReceiver(storageListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerStorageChangeReceiver in onCreate.
        SettingManager.unregisterStorageChangeReceiver(storageListener);
        // isFinishing is false when the activity is destroyed for a configuration change, so
        // listeners hear about closing only when the reader really goes away.
        if (isFinishing()) {
            notifyReaderClosed(getIntent());
        }
    }

    /**
     * Tells the listeners that opened this reader (ReaderLauncher's ReaderExitListener, the issue
     * presenter's ReaderClosedListener) that it is closed, with the intent it was started with,
     * which carries the reading position as "ExtraOptionReadingHistoryData".
     */
    private static void notifyReaderClosed(Intent intent) {
        // Exit listeners are dispatched before closed listeners, and both receive the same intent.
        DispatchListenersManager.getInstance().dispatch2(new ListenerDispatch2<ReaderExitListener, Intent>(ReaderExitListener.class) {
            @Override
            public void dispatch(ReaderExitListener listener, Intent param) {
                listener.onReaderFinished(param);
            }
        }, intent);
        DispatchListenersManager.getInstance().dispatch2(new ListenerDispatch2<ReaderClosedListener, Intent>(ReaderClosedListener.class) {
            @Override
            public void dispatch(ReaderClosedListener listener, Intent param) {
                listener.onReaderClosed(param);
            }
        }, intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Volume paging applies only when the setting is on and the navigator is set.
        if (SettingManager.isChangePageByVolume() && pageTurner != null) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                pageTurner.goToPreviousPage();
                // Returning true consumes the key, so the system does not also change the volume.
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                pageTurner.goToNextPage();
                return true;
            }
        }
        // Other keys, and volume keys when paging is off, get the base behaviour.
        return super.onKeyDown(keyCode, keyEvent);
    }

}
