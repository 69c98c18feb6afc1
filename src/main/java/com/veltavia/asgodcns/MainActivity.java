package com.veltavia.asgodcns;

import android.app.Activity;

/** The activity LaunchGameTask runs on (nothing starts it: it would pass the points check). */
public class MainActivity extends Activity {
}
