/*
 * Stand-in for the AR SDK's DuMixOutput (the app only declares a field of this type).
 */
package com.baidu.ar;

public class DuMixOutput {
}
