/*
 * Runs ABTest against a local AbGroupServer that signs with a known key and serves one experiment
 * with two variants. One test fetches a user group with the matching key. It checks that the
 * callback, the stored keys and the stored values agree with the server's assignment. The other
 * shows that a fetch with the wrong key fails without clearing a device group stored earlier, and
 * that clearCache removes it. Recorder captures which callback ran, and Profile feeds fixed user
 * data with a chosen base URL and sign key.
 */
package com.weltelor.abtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.weltelor.abtest.model.ABScope;
import com.weltelor.abtest.model.ExperimentRequest;
import com.weltelor.abtest.model.Gender;
import com.weltelor.abtest.server.AbGroupServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ABTestTest {

    private AbGroupServer server;

    @Before
    public void setUp() throws Exception {
        // The profile's sign key must match this one for a fetch to succeed; the experiment offers
        // two variants, red and blue.
        server = new AbGroupServer("secret");
        server.defineExperiment("button_color", Arrays.asList(
                Collections.singletonMap("color", "red"),
                Collections.singletonMap("color", "blue")));
        server.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void fetchGroupStoresSignedResultAndAnswersByKey() {
        ABTest.init(RuntimeEnvironment.getApplication(), "app1", new Profile(server.getBaseUrl(), "secret"));
        Recorder callback = new Recorder();
        // The callback result is read right after this call, so the test expects fetchGroup to
        // report before it returns.
        ABTest.fetchGroup(new ExperimentRequest(ABScope.USER_AB, "u42", 5000, false), callback);

        assertEquals("user", callback.result);
        assertTrue(ABTest.hasUserGroup("button_color"));
        // With one experiment defined, the stored keys text is just its name.
        assertEquals("button_color", ABTest.getGroupKeys(ABScope.USER_AB));
        // The server decides which variant u42 gets, so the expected values are taken from it
        // rather than fixed here.
        Map<String, String> expected = server.assignmentOf("u42", "button_color");
        assertNotNull(expected);
        assertEquals(expected, ABTest.getGroupValues(ABScope.USER_AB, "button_color"));
    }

    @Test
    public void wrongSignKeyFailsAndKeepsStoredGroups() {
        ABTest.init(RuntimeEnvironment.getApplication(), "app1", new Profile(server.getBaseUrl(), "secret"));
        // A first fetch with the right key stores a device group that the failing fetch must keep.
        ABTest.fetchGroup(new ExperimentRequest(ABScope.DEVICE_AB, "d1", 5000, false), new Recorder());
        assertTrue(ABTest.hasDeviceGroup("button_color"));

        // Initialising again with a different sign key makes the next fetch fail.
        ABTest.init(RuntimeEnvironment.getApplication(), "app1", new Profile(server.getBaseUrl(), "wrong"));
        Recorder callback = new Recorder();
        ABTest.fetchGroup(new ExperimentRequest(ABScope.DEVICE_AB, "d1", 5000, false), callback);
        assertEquals("failure", callback.result);
        // The failed fetch leaves the group stored earlier in place.
        assertTrue(ABTest.hasDeviceGroup("button_color"));

        // clearCache for the device scope removes it.
        ABTest.clearCache(ABScope.DEVICE_AB);
        assertFalse(ABTest.hasDeviceGroup("button_color"));
    }

    /**
     * Keeps the name of the last callback that ran; it stays null if none did.
     */
    private static class Recorder extends ABCallback {
        String result;

        @Override
        public void onUserAbTest() {
            result = "user";
        }

        @Override
        public void onDeviceAbTest() {
            result = "device";
        }

        @Override
        public void onFailure() {
            result = "failure";
        }
    }

    /**
     * Fixed profile data; only the base URL and sign key vary between the tests.
     */
    private static class Profile implements ABUserProfile {
        private final String baseUrl;
        private final String signKey;

        Profile(String baseUrl, String signKey) {
            this.baseUrl = baseUrl;
            this.signKey = signKey;
        }

        @Override public String getBaseUrl() { return baseUrl; }
        @Override public String getAppVersion() { return "1.0"; }
        @Override public String getAffiliate() { return "test"; }
        @Override public String getDeviceId() { return "device-1"; }
        @Override public String getOneId() { return ""; }
        @Override public Gender getGender() { return Gender.FEMALE; }
        @Override public Date getUserCreatedTime() { return new Date(0); }
        @Override public String getRegisterRegion() { return "CN"; }
        @Override public String getUserSource() { return "organic"; }
        @Override public String getSignKey() { return signKey; }
    }
}
