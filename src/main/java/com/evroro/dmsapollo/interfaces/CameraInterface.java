/*
 * Callback that receives a single path string through onPath.
 */
package com.evroro.dmsapollo.interfaces;

public interface CameraInterface {
    void onPath(String path);
}
