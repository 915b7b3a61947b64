/*
 * Describes an image file by id, name and path, filled in through the nested Builder;
 * PhotoStore.listLocalPhotos gives each one a random UUID id.
 */
package com.branelor.modules.scfaceapp.data.model;

public class PhotoFile {

    private String id;
    private String fileName;
    private String filePath;

    public String getFilePath() {
        return filePath;
    }

    public static class Builder {
        /**
         * Every setter writes into this one instance, so build returns the same object each time
         * and later setter calls still change it.
         */
        private PhotoFile photoFile = new PhotoFile();

        public Builder setId(String id) {
            photoFile.id = id;
            return this;
        }

        public PhotoFile build() {
            return this.photoFile;
        }

        public Builder setFileName(String fileName) {
            photoFile.fileName = fileName;
            return this;
        }

        public Builder setFilePath(String filePath) {
            photoFile.filePath = filePath;
            return this;
        }
    }
}
