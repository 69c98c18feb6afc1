package com.veltavia.asgodcns;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvevik.gba.AboutDialog;
import com.veltavia.asgodcns.input.OfferManager;
import com.veltavia.asgodcns.input.SpendPointsListener;

/** The launcher: the points balance, Play (behind the points check) and the offer wall. */
public class ZoomUtil extends FragmentActivity implements SpendPointsListener {
    static final int MENU_ABOUT = 1;

    int statusValue;
    String statusText;

    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null) {
            getSharedPreferences("games", MODE_PRIVATE).edit().putString("gamefile", intent.getData().toString()).commit();
        }

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView status = new TextView(this);
        status.setId(1);
        layout.addView(status);
        Button play = new Button(this);
        play.setId(2);
        play.setText(R.string.launcher_play);
        play.setOnClickListener(new PlayClickListener(this));
        layout.addView(play);
        Button freePoints = new Button(this);
        freePoints.setId(3);
        freePoints.setText(R.string.launcher_free_points);
        freePoints.setOnClickListener(new InfoClickListener(this));
        layout.addView(freePoints);
        setContentView(layout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        OfferManager.getInstance(this).getPoints(this);
    }

    @Override
    public void onPointsUpdated(int total) {
        statusValue = total;
        statusText = getString(R.string.launcher_points, total);
        handler.post(new ShowMessageTask(this));
    }

    @Override
    public void onPointsFailed() {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, MENU_ABOUT, 0, R.string.app_about_title);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_ABOUT) {
            new AboutDialog().show(getSupportFragmentManager(), null);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
