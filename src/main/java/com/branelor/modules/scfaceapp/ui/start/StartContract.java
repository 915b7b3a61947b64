package com.branelor.modules.scfaceapp.ui.start;

import android.content.ContentResolver;
import android.net.Uri;

import com.branelor.modules.scfaceapp.data.model.PhotoRecord;

import java.util.HashMap;
import java.util.List;

/**
 * the fragment implements View and the presenter calls back into it; the presenter also hands out
 * the list and map the fragment displays
 */
public interface StartContract {
    interface View {
        void onPhotoDeleted(int position);
        void setTitles(String albumName, String albumDescription);
    }

    interface Presenter {
        /**
         * the implementation in this package throws RuntimeException when the uri cannot be turned
         * into a path
         */
        String resolvePath(ContentResolver cr, Uri uri);
        HashMap<String, Integer> getDateCounts();
        void loadPhotos(String pageId);
        void deletePhoto(String path, int position);
        void loadPageInfo(String pageId, boolean cover);
        List<PhotoRecord> getDisplayItems();
    }
}
