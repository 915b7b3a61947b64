package com.branelor.modules.scfaceapp.util;

import android.view.View;

/**
 * Interface for view long click.
 */
public interface ViewLongClickListener {
    /**
     * Called with the long-pressed view and its item's position in the adapter.
     */
    void onViewLongClick(View view, int adapterPosition);
}
