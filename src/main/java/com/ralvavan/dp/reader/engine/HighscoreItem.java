/*
 * Builds, in code, a horizontal list row that shows a score entry's name followed by its score
 * right-aligned at the row's end. updateModel refills the two text views each time the row is
 * bound to another ScoreEntry.
 */
package com.ralvavan.dp.reader.engine;

import android.content.Context;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.dp.reader.model.ScoreEntry;
import com.ralvavan.utils.adapter.AFItem;

import view.utils.Pixels;

public class HighscoreItem extends AFItem<ScoreEntry>
{
    TextView nameView;
    TextView scoreView;

    public HighscoreItem(Context context)
    {
        super(context);
        initViews();
    }

    private void initViews()
    {
        // AbsListView.LayoutParams are used because the row is placed directly into a list view.
        setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setOrientation(HORIZONTAL);
        setPadding(5, 5, 5, 5);

        nameView = new TextView(getContext());
        nameView.setTextSize(18);

        scoreView = new TextView(getContext());
        // The score view fills the rest of the row's width, so right gravity pushes its text to
        // the row's right edge, inset by the margin.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, Pixels.toPixels(10), 0);
        scoreView.setLayoutParams(layoutParams);
        scoreView.setGravity(Gravity.RIGHT);
        scoreView.setTextSize(18);

        addView(nameView);
        addView(scoreView);
    }

    @Override
    public void updateModel(ScoreEntry scoreEntry)
    {
        nameView.setText(scoreEntry.getName());
        // setText also has an int overload that takes a resource id, so the score is turned into a
        // String first.
        scoreView.setText(String.valueOf(scoreEntry.getScore()));
    }
}
