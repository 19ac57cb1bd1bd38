/*
 * Shows the stored high scores for one key in an alert dialog and lets the user attach a name to
 * the given score. The constructor loads and sorts the scores, then builds a list whose footer row
 * holds a name field and the score. show2 must be called next: it attaches the adapter, creates
 * and shows the dialog, and wires the Save button. Submitting, through Save or the keyboard
 * action, persists the entry, adds it to the in-memory list, re-sorts it and refreshes the list.
 * Cancelling through the back key or the cancel button calls the DismissListener.
 */
package com.ralvavan.dp.reader.engine;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvavan.dp.reader.model.ScoreEntry;
import com.ralvavan.utils.adapter.AFGenAdapter;

import app.reader.persistence.ReaderPersistence;
import app.reader.stats.StringRes;
import view.utils.Pixels;

import java.util.Collections;
import java.util.List;

public class HighscoreDialog {
    private Context context;
    private AFGenAdapter<ScoreEntry> adapter;
    private AlertDialog dialog;
    private LinearLayout listLayout;
    private ListView listView;
    private LinearLayout footerLayout;
    private EditText inputField;
    private TextView scoreView;
    private InputMethodManager inputMethodManager;
    private String key;
    private long score;
    /**
     * The list returned by persistence is shared with the adapter, so sorting or adding here
     * changes what the list shows once notifyDataSetChanged runs.
     */
    private List<ScoreEntry> highscores;
    private DismissListener listener;
    /**
     * Set by the first submission, so an entry is saved at most once per dialog.
     */
    private boolean submitted;

    /**
     * Called only on cancellation; saving an entry neither dismisses the dialog nor calls this
     * listener.
     */
    public interface DismissListener {
        void onCancelled();
    }

    public HighscoreDialog(Context context, String highscoreKey, DismissListener listener, long score) {
        this.context = context;
        this.key = highscoreKey;
        this.listener = listener;
        this.score = score;

        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        highscores = ReaderPersistence.getCurrentInstance().getHighscores(key);
        // Sorting uses ScoreEntry's natural ordering, and because the adapter shares this list,
        // this order is the display order.
        Collections.sort(highscores);
        adapter = new AFGenAdapter<ScoreEntry>(this.context, highscores, HighscoreItem.class);

        buildLayout();
    }

    private void buildLayout() {
        listView = new ListView(this.context);
        // A weight of 1 with MATCH_PARENT lets the list take the height left in the vertical
        // layout.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
        listView.setLayoutParams(params);

        listLayout = new LinearLayout(this.context);
        listLayout.setOrientation(LinearLayout.VERTICAL);
        listLayout.addView(listView);
        listLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        footerLayout = new LinearLayout(context);
        inputField = new EditText(context);
        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1).setMargins(0, 0, 25, 0);
        // A weight of 1 lets the name field take the row's free width, so the score text keeps its
        // own width at the right.
        inputField.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        inputField.setSingleLine();
        inputField.setHint(StringRes.highscore_name_hint);
        inputField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

        // Any editor action on the single-line field submits, including Enter or Done, and
        // returning true consumes the action.
        inputField.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                submitHighscore();
                return true;
            }
        });

        scoreView = new TextView(context);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textParams.setMargins(0, 0, Pixels.toPixels(10), 0);
        scoreView.setLayoutParams(textParams);
        scoreView.setGravity(Gravity.RIGHT);
        scoreView.setTextSize(18);

        footerLayout.addView(inputField);
        footerLayout.addView(scoreView);
        scoreView.setText(String.valueOf(score));
        // The footer is added here, before show2 sets the adapter, which is the order older
        // ListView implementations require for footers.
        listView.addFooterView(footerLayout);

        inputField.requestFocus();
    }

    /**
     * Removing the footer and disabling Save limit entry to one. Later calls from the IME action
     * do nothing.
     */
    private void submitHighscore() {
        if (submitted)
            return;
        submitted = true;
        listView.removeFooterView(footerLayout);

        // Requires show2 to have run, because the dialog is only created there.
        Button neutralButton = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
        if (neutralButton != null)
            neutralButton.setEnabled(false);

        // The typed text is stored as it stands, so an empty field saves an entry with an empty
        // name.
        ReaderPersistence.getCurrentInstance().saveHighscore(key, new ScoreEntry(inputField.getText().toString(), score));
        // Adding the same entry to the local list updates the display without reading persistence
        // again.
        addEntry(inputField.getText().toString(), score);

        refreshAdapter();
        // The keyboard is hidden because the field it was serving has just been removed with the
        // footer.
        inputMethodManager.hideSoftInputFromWindow(inputField.getWindowToken(), 0);
    }

    public void show2() {
        listView.setAdapter(adapter);

        // The neutral button gets a null listener here; its real handler is installed after show,
        // once the button exists.
        dialog = new AlertDialog.Builder(context)
                .setView(listLayout)
                .setTitle(StringRes.highscore_title)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        listener.onCancelled();
                    }
                })
                .setNegativeButton(StringRes.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onCancelled();
                    }
                })
                .setNeutralButton("Save", null)
                .create();

        dialog.show();
        // Clearing these window flags after show lets the name field inside the custom dialog view
        // open the soft keyboard.
        dialog.getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        // Replacing the button's own click listener bypasses the dialog's default handling, so
        // pressing Save submits without closing the dialog.
        Button neutralButton = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
        neutralButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                submitHighscore();
            }
        });

        scrollToBottom();
    }

    /**
     * Re-sorting places a newly added entry at its ranked position before the list redraws.
     */
    public void refreshAdapter() {
        Collections.sort(highscores);
        adapter.notifyDataSetChanged();
    }

    /**
     * The selection is posted so it runs after the list has laid out its rows.
     */
    private void scrollToBottom() {
        listView.post(new Runnable() {

            @Override
            public void run() {
                // The count is the wrapped adapter's, which excludes the footer. With five scores
                // this selects position 4, the last score row; with no scores it passes -1.
                listView.setSelection(adapter.getCount() - 1);
            }
        });
    }

    /**
     * Changes only the in-memory list; refreshAdapter must follow for the entry to appear in
     * order.
     */
    public void addEntry(String name, long score) {
        highscores.add(new ScoreEntry(name, score));
    }
}
