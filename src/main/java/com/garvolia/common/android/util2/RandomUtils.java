/*
 * Generates random colors, numbers, strings and bytes from one shared public Random, so
 * reassigning random changes the source for every method.
 */
package com.garvolia.common.android.util2;

import android.graphics.Color;

import java.util.Random;

public class RandomUtils {

    public static Random random = new Random();

    public static int randomArgb(int alpha) {
        // nextInt(255) yields 0 to 254 for each colour channel.
        return Color.argb(alpha, random.nextInt(255), random.nextInt(255), random.nextInt(255));
    }

    public static int randomColor() {
        return randomArgb(255);
    }

    public static float randomFloat(float min, float max) {
        return random.nextFloat() * (max - min) + min;
    }

    public static int randomInt(int min, int max) {
        // The result lies in [min, max), and max must exceed min or nextInt throws
        // IllegalArgumentException.
        return random.nextInt(max - min) + min;
    }

    public static int randomSign() {
        return random.nextBoolean() ? 1 : -1;
    }

    public static boolean randomBoolean() {
        return random.nextBoolean();
    }

    public static String randomString(int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            // Characters come from codes 32 to 121, since randomInt excludes its upper bound.
            sb.append((char) randomInt(32, 122));
        }
        return sb.toString();
    }

    public static void fillRandomBytes(byte[] bytes) {
        random.nextBytes(bytes);
    }

    public static byte randomByte() {
        // Keeps the low eight bits of a random int.
        return (byte) random.nextInt();
    }
}
