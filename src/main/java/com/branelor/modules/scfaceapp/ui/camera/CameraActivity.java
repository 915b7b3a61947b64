/*
 * Hosts a CameraFragment in the activity's content view and passes the PAGE_ID intent extra on to
 * it as the fragment's argument.
 */
package com.branelor.modules.scfaceapp.ui.camera;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.branelor.AppStorage;
import com.branelor.BaseActivity;

/**
 * Activity for CameraFragment.
 */
public class CameraActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStorage.getInstance().setupActivity(this);
        super.onCreate(savedInstanceState);

        String pageId = getIntent().getStringExtra("PAGE_ID");

        // The fragment is added only on first creation. After recreation the fragment manager
        // restores the existing fragment, and adding another would stack a second camera fragment.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            CameraFragment fragment = new CameraFragment();
            Bundle args = new Bundle();
            args.putString("PAGE_ID", pageId);
            fragment.setArguments(args);
            transaction.add(android.R.id.content, fragment);
            transaction.commit();
        }
    }

}
