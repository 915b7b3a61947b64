package com.branelor.modules.scfaceapp.util;

import android.view.View;

/**
 * Interface for view click.
 */
public interface ViewClickListener {
    /**
     * Called with the clicked view and its item's position in the adapter.
     */
    void onViewClick(View view, int adapterPosition);
}
