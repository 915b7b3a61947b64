/*
 * Sets up app storage, picks the page from the PAGE_ID extra or falls back to the app's faceapp
 * folder, and passes the page to StartFragment as an argument. The fragment is added only on a
 * fresh start. After recreation the fragment manager restores it.
 */
package com.branelor.modules.scfaceapp.ui.start;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.branelor.AppStorage;
import com.branelor.BaseActivity;

import java.io.File;

/**
 * Activity for StartFragment.
 */
public class StartActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This must run before super.onCreate, because fragments restored inside super.onCreate
        // may already read the storage folder.
        AppStorage.getInstance().setupActivity(this);
        super.onCreate(savedInstanceState);

        // Launched without a page, from the launcher, the app's own faceapp folder is the page.
        String pageId = getIntent().getStringExtra("PAGE_ID");
        if (pageId == null) {
            pageId = new File(AppStorage.getInstance().getStorageDir(), "faceapp").getPath();
        }

        // On recreation the restored fragment keeps its arguments, so adding it again would stack
        // a second copy.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            StartFragment fragment = new StartFragment();
            Bundle args = new Bundle();
            args.putString("PAGE_ID", pageId);
            fragment.setArguments(args);
            transaction.add(android.R.id.content, fragment);
            transaction.commit();
        }
    }
}
