/*
 * Shows the reading history from ReadingHistoryProvider, most recent read order first, with its
 * own empty-state view. A delete-all button asks for confirmation, then removes every entry on a
 * background task behind a cancellable full-screen progress dialog. The button is enabled only
 * while the loaded list has entries. Each reload through setupData re-runs the load.
 */
package jp.co.valvilio.magazine.fragment.mypage;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import background.BackgroundTask;

import jp.co.valvilio.magazine.R;
import jp.co.valvilio.magazine.exception.RemException;
import jp.co.valvilio.magazine.fragment.base.BaseListFragment;
import jp.co.valvilio.magazine.fragment.dialog.CommonMessageDialog;
import jp.co.valvilio.magazine.fragment.dialog.FullScreenProgressDialogFragment;
import jp.co.valvilio.magazine.model.ReadingHistory;
import jp.co.valvilio.magazine.provider.LoadListener;
import jp.co.valvilio.magazine.provider.ralvavan.ReadingHistoryProvider;
import jp.co.valvilio.magazine.util.MagazineAnalytics;
import jp.co.valvilio.magazine.util.ReproHelper;
import jp.co.valvilio.magazine.util.SiteCatalystHelper;
import jp.co.valvilio.magazine.view.adapter.base.CornerBackgroundAdapter;

import adapter.ReadingHistoryAdapter;

public class ReadingHistoryFragment extends BaseListFragment {

    /** The page this screen reports to SiteCatalyst. */
    public static SiteCatalystHelper.PAGE getPage() {
        return SiteCatalystHelper.PAGE.READING_HISTORY;
    }
    /**
     * Disabled whenever a load delivers a null or empty list, and enabled when it delivers
     * entries.
     */
    private Button deleteAllButton;
    private FullScreenProgressDialogFragment progressDialog;
    /**
     * Written by the progress dialog's cancel button on the main thread and read by the background
     * loop before each removal.
     */
    private boolean cancelRequested;

    private void showDeleteAllDialog() {
        new CommonMessageDialog()
                .setMessage(getString(R.string.delete_all_history_message))
                .setPositiveLabel(getString(R.string.ok))
                .setNegativeLabel(getString(R.string.cancel))
                .setPositiveAction(this::onDeleteAllConfirmed)
                .show(getChildFragmentManager(), "deleteAllHistory");
    }

    /**
     * The load status and exception are not checked, so any items delivered are sorted and shown.
     */
    private void onHistoryLoaded(List<ReadingHistory> items, LoadListener.LoadStatus status,
                                 RemException exception) {
        ReadingHistory.sortByLastReadDate(items);
        // The button update is posted to the main looper, so it runs on the main thread whichever
        // thread delivered the callback. If the callback itself ran on the main thread, it runs
        // after replaceData.
        new Handler(Looper.getMainLooper()).post(() -> updateDeleteButton(items));
        replaceData(items);
    }

    private void deleteAllHistory() {
        // Cleared at the start of each run so an earlier cancel does not stop a new one.
        cancelRequested = false;
        progressDialog = FullScreenProgressDialogFragment.newInstance(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        cancelRequested = true;
                        progressDialog.dismiss();
                    }
                });

        // The progress fragment covers the activity's content view and goes onto the back stack,
        // alongside the dialog's own dismissal.
        getActivity().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, progressDialog)
                .addToBackStack(null)
                .commit();
        new BackgroundTask<Integer>() {

            @Override
            protected void doInBackground() {
                // Iterates the adapter's live list rather than a copy, with no pause between
                // removals.
                List<ReadingHistory> wkList = adapter.getData();
                for (int i = 0; i < wkList.size(); i++) {
                    if(cancelRequested){
                        break;
                    }
                    String id = wkList.get(i).getIssue().getId();
                    ReadingHistoryProvider.getInstance2().remove(id);
                    // With 4 entries, progress goes 25, 50, 75 and 100.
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
                // A cancelled run has already dismissed its dialog from the click handler. The
                // reload shows whatever entries remain either way.
                if(!cancelRequested) {
                    progressDialog.dismissAllowingStateLoss();
                }
                setupData(adapter);
            }
        }.execute();
    }

    @Override
    public void onResume() {
        super.onResume();
        ReproHelper.trackScreen(ReproHelper.ScreenEvent.MY_PAGE_READING_HISTORY);
    }

    @Override
    protected View setupEmptyStateView(View rootView) {
        ImageView emptyImage = (ImageView) rootView.findViewById(R.id.empty_image);
        emptyImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_0_reading_history));
        TextView emptyLargeText = (TextView) rootView.findViewById(R.id.empty_large_text);
        emptyLargeText.setText(R.string.no_reading_history_title);
        TextView emptySmallText = (TextView) rootView.findViewById(R.id.empty_small_text);
        emptySmallText.setText(R.string.no_reading_history_message);
        View emptyStateView = rootView.findViewById(R.id.empty_state_view);
        // Starts hidden. The view is returned for the base list to manage.
        emptyStateView.setVisibility(View.GONE);
        return emptyStateView;
    }

    @Override
    protected void setupOriginalView(View rootView) {
        // Unlike the downloads screen, this calls the base setup first. History-view analytics is
        // sent each time the view is built.
        super.setupOriginalView(rootView);
        deleteAllButton = (Button) rootView.findViewById(R.id.btnDeleteAll);
        deleteAllButton.setOnClickListener(this::onDeleteAllClicked);
        MagazineAnalytics.INSTANCE.trackHistoryView();
    }

    private void onDeleteAllConfirmed() {
        deleteAllHistory();
    }

    private void updateDeleteButton(List<ReadingHistory> items) {
        deleteAllButton.setEnabled(items != null && items.size() > 0);
    }

    /**
     * Only opens the confirmation. Deletion starts from onDeleteAllConfirmed, the dialog's
     * positive action.
     */
    private void onDeleteAllClicked(View view) {
        showDeleteAllDialog();
    }

    @Override
    protected CornerBackgroundAdapter createBaseViewAdapter() {
        return new ReadingHistoryAdapter();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_reading_history;
    }

    @Override
    protected void setupDataAsync() {
        // Every load result, including one that carries an exception, goes to onHistoryLoaded.
        ReadingHistoryProvider.getInstance2().load((items, status, exception) -> onHistoryLoaded(items, status, exception));
    }
}
