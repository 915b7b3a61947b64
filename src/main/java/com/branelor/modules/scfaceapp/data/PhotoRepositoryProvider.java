package com.branelor.modules.scfaceapp.data;

import android.content.Context;

import com.branelor.modules.scfaceapp.data.local.PhotoStore;

/**
 * Hands out the repository that the presenters work on.
 */
public class PhotoRepositoryProvider {
    public static PhotoRepository getRepository(Context context) {
        return new PhotoStore(context);
    }
}
