/*
 * Reads a text asset via the context's AssetManager into one string; lines are appended with no
 * separator, so line breaks are dropped.
 */
package com.weltelor.app.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class AssetReader {

    public String readAsset(Context context, String assetName) {
        StringBuilder builder = new StringBuilder();
        try {
            AssetManager am = context.getAssets();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(am.open(assetName)));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                builder.append(line);
            }
        } catch (IOException e) {
            // Failures are swallowed: the text read so far is returned, which is empty if the
            // asset could not be opened.
            e.printStackTrace();
        }
        return builder.toString();
    }
}
