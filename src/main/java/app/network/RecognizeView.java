/*
 * Marker type with no methods. RecognizeCallback casts its instance to ScanPictureActivity.
 */
package app.network;

public interface RecognizeView {
}
