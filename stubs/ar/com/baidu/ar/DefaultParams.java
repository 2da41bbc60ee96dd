/*
 * Stand-in for the AR SDK's DefaultParams. The SDK is not served by any registry, and an AR engine
 * on a camera is a device and a renderer, so this stub only lets the app's code run.
 */
package com.baidu.ar;

public class DefaultParams {
}
