package com.branelor.modules.scfaceapp;

/**
 * The module's resource names, holding the ids that aapt gives in R.
 */
public final class AppResources {
    public static final class layout {
        public static final int scfaceapp_activity_photo_editor = R.layout.scfaceapp_activity_photo_editor;
        public static final int scfaceapp_camera_fragment = R.layout.scfaceapp_camera_fragment;
        public static final int scfaceapp_date_item = R.layout.scfaceapp_date_item;
        public static final int scfaceapp_photo_item = R.layout.scfaceapp_photo_item;
        public static final int scfaceapp_start_fragment = R.layout.scfaceapp_start_fragment;
    }

    public static final class string {
        public static final int app_name = R.string.app_name;
        public static final int scfaceapp_accept_delete_photo = R.string.scfaceapp_accept_delete_photo;
        public static final int scfaceapp_accept_permission = R.string.scfaceapp_accept_permission;
        public static final int scfaceapp_cancel_delete_photo = R.string.scfaceapp_cancel_delete_photo;
        public static final int scfaceapp_cancel_dialog_lable = R.string.scfaceapp_cancel_dialog_lable;
        public static final int scfaceapp_denied_permissions = R.string.scfaceapp_denied_permissions;
        public static final int scfaceapp_enter_settings = R.string.scfaceapp_enter_settings;
        public static final int scfaceapp_error_went_wrong = R.string.scfaceapp_error_went_wrong;
        public static final int scfaceapp_low_storage_error = R.string.scfaceapp_low_storage_error;
        public static final int scfaceapp_my_fragment_title = R.string.scfaceapp_my_fragment_title;
        public static final int scfaceapp_need_permissions = R.string.scfaceapp_need_permissions;
        public static final int scfaceapp_ok = R.string.scfaceapp_ok;
        public static final int scfaceapp_photos_count = R.string.scfaceapp_photos_count;
        public static final int scfaceapp_save_failed = R.string.scfaceapp_save_failed;
        public static final int scfaceapp_save_success = R.string.scfaceapp_save_success;
        public static final int scfaceapp_storage_writable_error = R.string.scfaceapp_storage_writable_error;
    }

    public static final class id {
        public static final int btnAddFilter = R.id.btnAddFilter;
        public static final int btnAddSticker = R.id.btnAddSticker;
        public static final int btnBack = R.id.btnBack;
        public static final int btnCloseStickers = R.id.btnCloseStickers;
        public static final int btnFlipCamera = R.id.btnFlipCamera;
        public static final int btnGallery = R.id.btnGallery;
        public static final int btnTakePhoto = R.id.btnTakePhoto;
        public static final int btnTakePicture = R.id.btnTakePicture;
        public static final int btnTools = R.id.btnTools;
        public static final int filtersFrame = R.id.filtersFrame;
        public static final int frameLayoutPhoto = R.id.frameLayoutPhoto;
        public static final int ivPhoto = R.id.ivPhoto;
        public static final int ivPhotoItem = R.id.ivPhotoItem;
        public static final int preview = R.id.preview;
        public static final int progressBar = R.id.progressBar;
        public static final int rvPhotos = R.id.rvPhotos;
        public static final int rvStickers = R.id.rvStickers;
        public static final int scfaceapp_save = R.id.scfaceapp_save;
        public static final int scfaceapp_share = R.id.scfaceapp_share;
        public static final int stickersFrame = R.id.stickersFrame;
        public static final int tvDate = R.id.tvDate;
        public static final int tvDescription = R.id.tvDescription;
        public static final int tvPhotosCount = R.id.tvPhotosCount;
        public static final int tvTitle = R.id.tvTitle;
    }

    public static final class drawable {
        public static final int ic_backblack = R.drawable.ic_backblack;
    }

    public static final class menu {
        public static final int scfaceapp_my_menu = R.menu.scfaceapp_my_menu;
        public static final int scfaceapp_photoeditor_menu = R.menu.scfaceapp_photoeditor_menu;
    }
}
