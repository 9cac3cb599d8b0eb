/*
 * Stand-in for the Kernal OCR SDK's SavePath (outside code that cannot be had): where the camera
 * screen saves the pictures of a recognized card.
 */
package kernal.idcard.camera;

public interface SavePath {
    String getFullPicPath();

    String getHeadPicPath();

    String getCropPicPath();

    String getThaiCodePath();
}
