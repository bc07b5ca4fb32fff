/*
 * Callback pair for one image being either selected or deleted.
 */
package com.evroro.dmsapollo.interfaces;

import com.evroro.dmsapollo.entities.Image;

public interface ImageInterface {
    void onImageSelected(Image image);
    void onImageDelete(Image image);
}
