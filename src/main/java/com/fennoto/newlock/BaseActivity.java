package com.fennoto.newlock;

import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

/**
 * Base of the app's screens: the action bar's up button closes the screen.
 */
public class BaseActivity extends AppCompatActivity {

    protected void setHomeAndTitle() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * True when the device language is Chinese; the BLE key SDK takes 0 for Chinese messages.
     */
    public boolean isZh() {
        return Locale.getDefault().getLanguage().startsWith("zh");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
