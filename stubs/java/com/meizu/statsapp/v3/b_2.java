/*
 * Stand-in for the usage statistics SDK's kind of tracked package, under the obfuscated name the
 * app calls.
 */
package com.meizu.statsapp.v3;

public enum b_2 {
    APP
}
