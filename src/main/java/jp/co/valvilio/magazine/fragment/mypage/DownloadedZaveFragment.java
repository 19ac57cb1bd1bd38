/*
 * Shows the downloaded zave files as a list, along with the free space on the device, their total
 * cache size, the current storage location, a sort selector and a delete-all action. Each refresh
 * goes through setupData, which can be triggered by a storage-setting change, the provider's
 * loading state, a single-item delete or a finished delete-all. setupDataSync puts "calculating"
 * placeholders in place and disables delete-all. setupDataAsync's load callback fills in the total
 * size, re-enables the button when there are items, and hands the list, sorted by the static sort
 * key, to the adapter. Delete-all runs on a background task behind a full-screen progress dialog
 * that can cancel it.
 */
package jp.co.valvilio.magazine.fragment.mypage;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import background.BackgroundTask;
import background.BackgroundTask2;

import jp.co.valvilio.magazine.R;
import jp.co.valvilio.magazine.exception.RemException;
import jp.co.valvilio.magazine.fragment.base.BaseListFragment;
import jp.co.valvilio.magazine.fragment.base.SelectDialogFragment;
import jp.co.valvilio.magazine.fragment.dialog.CommonMessageDialog;
import jp.co.valvilio.magazine.fragment.dialog.FullScreenProgressDialogFragment;
import jp.co.valvilio.magazine.model.ZaveFile;
import jp.co.valvilio.magazine.provider.LoadListener;
import jp.co.valvilio.magazine.provider.ralvavan.ZaveFileProvider;
import jp.co.valvilio.magazine.util.AppLogger;
import jp.co.valvilio.magazine.util.DisplayTextUtil;
import jp.co.valvilio.magazine.util.ReproHelper;
import jp.co.valvilio.magazine.util.SiteCatalystHelper;
import jp.co.valvilio.magazine.util.SettingManager;
import jp.co.valvilio.magazine.util.SortKey;
import jp.co.valvilio.magazine.util.ZaveStorageManager;
import jp.co.valvilio.magazine.view.adapter.base.CornerBackgroundAdapter;

import adapter.ZaveListAdapter;

import app.api2.DownloadedZaveViewHolder;

public class DownloadedZaveFragment extends BaseListFragment
        implements SelectDialogFragment.Listener<SortKey> {

    /** The page this screen reports to SiteCatalyst. */
    public static SiteCatalystHelper.PAGE getPage() {
        return SiteCatalystHelper.PAGE.DOWNLOADED_ZAVE;
    }

    /**
     * Static, so every instance shares one sort key and it survives the fragment being recreated
     * within the same process. It starts as newest download first.
     */
    private static SortKey sortKey = SortKey.DOWNLOADED_DATE_DESCEND;

    private TextView deviceAvailableSizeText;
    private TextView totalZaveSizeText;
    private TextView currentStorageText;
    private Button deleteAllButton;

    private TextView sortText;

    private FullScreenProgressDialogFragment progressDialog;
    private boolean cancelRequested;

    /**
     * Registered in onCreate and unregistered in onDestroy. Any storage change reloads the whole
     * list, whatever the before and current values are.
     */
    private SettingManager.ZaveStorageChangeReceiver storageChangeListener =
            new SettingManager.ZaveStorageChangeReceiver() {
                @Override
                public void onZaveStorageChanged(SettingManager.ZAVE_STORED_STORAGE before,
                                                 SettingManager.ZAVE_STORED_STORAGE current) {
                    AppLogger.INSTANCE.log("onChanged");
                    setupData(adapter);
                }
            };

    /**
     * Picking the key already in use does nothing. Otherwise the key and its label are updated,
     * and the rows already shown are re-sorted in place without a reload. When there is no data
     * yet, only the label changes, and the next load sorts with the new key.
     */
    private void applySortKey(SortKey sortKey) {
        if (DownloadedZaveFragment.sortKey == sortKey) {
            return;
        }

        DownloadedZaveFragment.sortKey = sortKey;
        updateSortText();
        if (adapter.getData() == null || adapter.getData().isEmpty()) {
            return;
        }
        // The sort works on a copy, not on the list the adapter holds.
        List<ZaveFile> zaveFiles = new ArrayList<>(adapter.getData());
        zaveFiles = ZaveFile.sort(DownloadedZaveFragment.sortKey, zaveFiles);
        adapter.setData(zaveFiles);
    }

    /**
     * Sets the label to the string resource of the first enum value equal to the current key.
     */
    private void updateSortText() {
        for (SortKey s : SortKey.values()) {
            if (sortKey == s) {
                sortText.setText(s.stringRes);
                break;
            }
        }
    }

    private void showDeleteAllDialog() {
        CommonMessageDialog cmd = new CommonMessageDialog();
        cmd.setMessage(getString(R.string.delete_all_dialog_message))
                .setPositiveLabel(getString(R.string.ok))
                .setNegativeLabel(getString(R.string.cancel))
                .setPositiveAction(new Runnable() {
                    @Override
                    public void run() {
                        deleteAllZaves();
                    }
                })
                .show(getChildFragmentManager(), "deleteAll");
    }

    /**
     * Clears the cancel flag before each run. The progress fragment is added over the activity's
     * content view and onto the back stack. Its cancel button sets the flag, which the background
     * loop checks, and dismisses itself.
     */
    private void deleteAllZaves() {
        cancelRequested = false;
        progressDialog = FullScreenProgressDialogFragment.newInstance(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        cancelRequested = true;
                        progressDialog.dismiss();
                    }
                });

        getActivity().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, progressDialog)
                .addToBackStack(null)
                .commit();

        new BackgroundTask<Integer>() {

            @Override
            protected void doInBackground() {
                // The loop runs over a copy of the rows taken when the task starts, so reloads
                // during the deletion do not change what it iterates.
                List<ZaveFile> wkList = new ArrayList<>(adapter.getData());
                for (int i = 0; i < wkList.size(); i++) {
                    if(cancelRequested){
                        break;
                    }
                    // The cancel check runs before each item, so an item already being removed is
                    // finished before the loop stops.
                    String id = wkList.get(i).getIssue().getId();
                    ZaveFileProvider.getInstance().remove(id);
                    try {
                        Thread.sleep(100);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The percent is measured against the snapshot size. With 3 items it reports
                    // 33, 66 and then 100, since the float is truncated by the int cast.
                    float progress = (i + 1) * 100.0f / wkList.size();
                    publishProgress((int) progress);
                }
            }

            @Override
            protected void onProgressUpdate(Integer... progress) {
                progressDialog.setProgress(progress[0]);
            }

            @Override
            protected void onPostExecute() {
                // After a cancel, the dialog's own click handler has already dismissed it. Either
                // way the list is reloaded to show the files that are left.
                if(!cancelRequested) {
                    progressDialog.dismissAllowingStateLoss();
                }
                setupData(adapter);
            }
        }.execute();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SettingManager.registerStorageChangeReceiver(storageChangeListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SettingManager.unregisterStorageChangeReceiver(storageChangeListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        ReproHelper.trackScreen(ReproHelper.ScreenEvent.MY_PAGE_DOWNLOADED);
    }

    @Override
    protected void setupDataSync() {
        // Both size fields show "calculating" and delete-all stays disabled until setupDataAsync's
        // callback replaces them.
        deviceAvailableSizeText.setText(R.string.calculating);
        currentStorageText.setText(SettingManager.getZaveStoredStorage().stringRes);
        new BackgroundTask2() {

            long usableSpace;

            @Override
            protected void doInBackground() {
                // Usable space is read from the zave storage directory off the main thread, in
                // bytes. It is only written to the view in onPostExecute.
                usableSpace = ZaveStorageManager.INSTANCE.getDirectory().getUsableSpace();
            }

            @Override
            protected void onPostExecute() {
                deviceAvailableSizeText.setText(DisplayTextUtil.formatFileSize(usableSpace));
            }
        }.execute();
        totalZaveSizeText.setText(R.string.calculating);
        deleteAllButton.setEnabled(false);
    }

    @Override
    protected View setupEmptyStateView(View rootView) {
        ImageView emptyImage = (ImageView) rootView.findViewById(R.id.empty_image);
        emptyImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_0_hold_content));
        TextView emptyLargeText = (TextView) rootView.findViewById(R.id.empty_large_text);
        emptyLargeText.setText(R.string.no_zave_file_title);
        TextView emptySmallText = (TextView) rootView.findViewById(R.id.empty_small_text);
        emptySmallText.setText(R.string.no_zave_file_message);
        View emptyStateView = rootView.findViewById(R.id.empty_state_view);
        // The empty-state view starts hidden and is returned for the base list to manage.
        emptyStateView.setVisibility(View.GONE);
        return emptyStateView;
    }

    @Override
    protected void setupOriginalView(View rootView) {
        deviceAvailableSizeText = (TextView) rootView.findViewById(R.id.device_available_size);
        totalZaveSizeText = (TextView) rootView.findViewById(R.id.total_zave_size);
        currentStorageText = (TextView) rootView.findViewById(R.id.current_zave_stored_storage);
        deleteAllButton = (Button) rootView.findViewById(R.id.delete_all_zave);
        deleteAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteAllDialog();
            }
        });
        rootView.findViewById(R.id.select_view)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DownloadedZaveSortDialogFragment
                                .showSortDialog(DownloadedZaveFragment.this,
                                        getFragmentManager(), sortKey);
                    }
                });
        sortText = (TextView) rootView.findViewById(R.id.select_text);
        updateSortText();
        // This fragment is the lifecycle owner for the observer. Every loading-state change
        // reloads the list, and the Boolean itself is ignored.
        ZaveFileProvider.getInstance().getLoadingState()
                .observe(this, this::onZaveStorageChanged);
    }

    private void onZaveStorageChanged(Boolean state) {
        setupData(adapter);
    }

    @Override
    public void onItemSelected(SortKey item) {
        applySortKey(item);
    }

    @Override
    protected CornerBackgroundAdapter createBaseViewAdapter() {
        // A single-item delete reloads everything, so the total size, the delete-all button and
        // the order are all recomputed.
        return new ZaveListAdapter(new DownloadedZaveViewHolder.DeleteCallback() {
            @Override
            public void onDeleted() {
                setupData(adapter);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_downloaded_zave;
    }

    @Override
    protected void setupDataAsync() {
        ZaveFileProvider.getInstance().load(new LoadListener<List<ZaveFile>>() {
            @Override
            public void onLoaded(List<ZaveFile> items, LoadListener.LoadStatus status,
                                  RemException exception) {
                // A null list counts as 0 bytes and disables delete-all. For example, caches of 10
                // MB and 5 MB display as the formatted 15 MB.
                long totalSize = 0L;
                if (items != null) {
                    for (ZaveFile wrapper : items) {
                        totalSize += wrapper.getCacheSize();
                    }
                }
                totalZaveSizeText.setText(DisplayTextUtil.formatFileSize(totalSize));
                deleteAllButton.setEnabled(items != null && items.size() > 0);
                // The sort uses the static key, so a key chosen while the list was empty takes
                // effect here.
                items = ZaveFile.sort(sortKey, items);
                replaceData(items);
            }
        });
    }
}
