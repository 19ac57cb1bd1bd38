package com.ralvavan.playeranime;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the animated comics player (an OpenGL renderer that this project does not hold).
 * The reader starts it for a comic with devices (ReaderIntent, ReaderFactory): it shows which comic
 * was asked for and that this build has no player for it, and gives back RESULT_CANCELED.
 */
public class MainPlayerGL extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setText(getString(jp.co.valvilio.magazine.R.string.comics_player_missing, getIntent().getStringExtra("AvePath")));
        setContentView(text);
        setResult(RESULT_CANCELED);
    }
}
