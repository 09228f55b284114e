/*
 * Holds no members, and the private constructor stops any instance from being made.
 */
package com.weltelor.abtest;

final class ABConstants {

    private ABConstants() {}
}
