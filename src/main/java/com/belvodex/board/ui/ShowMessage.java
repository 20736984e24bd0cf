/*
 * Shows the "toast" string extra from the launching intent as a long toast and then finishes at
 * once. The toast uses the application context so it stays up after the activity is gone.
 */
package com.belvodex.board.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.belvodex.board.R;
import com.belvodex.board.core.DonviewApp;

/**
 * 消息显示Activity
 *
 */
public class ShowMessage extends AppCompatActivity {

    private DonviewApp theApp;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_message);
        theApp = (DonviewApp) getApplication();
        Intent intent = getIntent();
        String text = intent.getStringExtra("toast");
        Toast.makeText(theApp, text, Toast.LENGTH_LONG).show();
        finish();
    }
}
