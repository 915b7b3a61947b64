package com.branelor;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the host app's activities.
 */
public class BaseActivity extends AppCompatActivity {
}
