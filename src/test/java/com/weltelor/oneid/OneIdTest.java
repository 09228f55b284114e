/*
 * Runs the OneID library on its own under a plain Application and checks three steps in order.
 * First it generates an ID, then it signs request parameters, and last it stores the ID in shared
 * preferences.
 */
package com.weltelor.oneid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.util.Pair;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the library alone: XApp creates the app's own OneID at its start
public class OneIdTest {

    @Test
    public void generatesSignsAndStoresAnId() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        OneIdConfig.init(context, false);

        String id = OneIdSigner.generateId();
        assertTrue(id, id.matches("[A-Z]{8,16}"));

        List<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>("oneid", id));
        params.add(new Pair<>("empty", ""));
        params.add(new Pair<>("android_id", "abc"));
        // The expected signature leaves out the empty-valued pair and joins the rest sorted by
        // key, so android_id comes before oneid; %032x keeps the MD5's leading zeros as 32 hex
        // digits.
        String expected = String.format("%032x", new BigInteger(1,
                MessageDigest.getInstance("MD5").digest(("android_id=abc&oneid=" + id).getBytes())));
        assertEquals(expected, OneIdSigner.sign(params));

        OneIdStorage.setOneId(id);
        assertEquals(id, OneIdStorage.getOneId());
        // setOneId must write to the same preferences file and key that getOneId reads back.
        assertEquals(id, context.getSharedPreferences("shared_preference_oneid", Context.MODE_PRIVATE)
                .getString("one_id", null));
    }
}
