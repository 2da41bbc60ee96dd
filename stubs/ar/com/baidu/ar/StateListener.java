/*
 * Stand-in for the AR SDK's state callback: the stub reports only that the scene is ready.
 */
package com.baidu.ar;

public interface StateListener {
    void onReady();
}
