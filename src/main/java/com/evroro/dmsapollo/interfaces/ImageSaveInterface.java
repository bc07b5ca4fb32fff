/*
 * Parameterless callback that is fired once an image save has finished.
 */
package com.evroro.dmsapollo.interfaces;

public interface ImageSaveInterface {
    void onImageSaved();
}
