/*
 * Stand-in for the AR SDK's photo callback.
 */
package com.baidu.ar.photo;

public interface PhotoCallback {
    void onPictureTake(boolean success, String path);
}
