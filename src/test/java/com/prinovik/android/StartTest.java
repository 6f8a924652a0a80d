/*
 * Covers where LauncherActivity routes: with and without stored credentials, when no network is
 * connected, and when the gateway offers a newer version. Each case taps the splash, then reads
 * the started activity and any toast or dialog through the test base's helpers. The update test
 * replaces the gateway with one announcing version 2.0 and points DataBean at it. It also traps
 * System.exit so the JVM survives the app ending itself.
 */
package com.prinovik.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.prinovik.client.util.DataBean;
import com.prinovik.client.util.ManageTemplates;
import com.prinovik.client.util.StoreCredentials;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.security.Permission;

import stubs.SmsGateway;

public class StartTest extends AppTestBase {

    /** Starts the splash and taps it, which routes at once. */
    private static LauncherActivity tapSplash() {
        // setup() takes the activity through create, start and resume, so its views exist for the
        // click.
        LauncherActivity splash = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        splash.findViewById(R.id.splash_image).performClick();
        idle();
        return splash;
    }

    private static int templateCount() {
        return new ManageTemplates(RuntimeEnvironment.getApplication()).selectAllTemplates().size();
    }

    @Test
    public void splashSeedsTemplatesAndOpensLoginOrMain() {
        LauncherActivity splash = tapSplash();
        assertEquals(Login.class.getName(), started(splash));
        assertTrue(splash.isFinishing());
        // The first start with no stored credentials seeds six templates.
        assertEquals(6, templateCount());

        ManageTemplates templates = new ManageTemplates(splash);
        // One seeded template is removed so the second start shows whether seeding runs again; the
        // count stays 5, so it does not.
        templates.deletetemplate("Thank You.");
        // With stored credentials the splash goes straight to MainActivity and copies username,
        // password and server into DataBean.
        new StoreCredentials(splash).insert("alice", "alice123", DataBean.getSmsPlusUAE());
        splash = tapSplash();
        assertEquals(MainActivity.class.getName(), started(splash));
        assertEquals("alice", DataBean.getUsername());
        assertEquals("alice123", DataBean.getPassword());
        assertEquals(DataBean.getSmsPlusUAE(), DataBean.getServer());
        assertEquals(5, templateCount());
    }

    @Test
    public void splashRoutesOnlyOnAConnectedMobileOrWifiNetwork() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both networks are registered but disconnected, so the splash must only toast and start
        // nothing.
        for (int type : new int[] { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI }) {
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
        LauncherActivity splash = tapSplash();
        assertEquals("No Internet Connection.", toast());
        assertEquals(null, started(splash));

        // a Wi-Fi-only tablet has no mobile network at all
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        // A null mobile entry must not stop routing; connected Wi-Fi alone is enough to reach
        // Login.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(Login.class.getName(), started(tapSplash()));
    }

    @Test
    public void updateOfferNoStartsUpYesOpensTheDownloadAndEnds() throws Exception {
        gateway.stop();
        // Port 0 lets the OS pick a free port, and version 2.0 makes getUpdateAvailable answer
        // AVAILABLE for any app version other than 2.0.
        gateway = new SmsGateway(0, new File("stubs/accounts.txt"), "2.0");
        DataBean.smsplusUrl = "http://localhost:" + gateway.port() + "/smsplus";
        LauncherActivity splash = tapSplash();
        assertEquals("Update Available", shadowOf(latestDialog()).getTitle());
        // Declining carries on as a normal start: Login opens and the templates are seeded.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Login.class.getName(), started(splash));
        assertEquals(6, templateCount());

        splash = tapSplash();
        SecurityManager previous = System.getSecurityManager();
        // checkPermission allows everything, including restoring the old manager in finally;
        // checkExit throws with the status instead, so System.exit returns control here.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        String exit = null;
        try {
            press(DialogInterface.BUTTON_POSITIVE);
        } catch (SecurityException e) {
            exit = e.getMessage();
        } finally {
            System.setSecurityManager(previous);
        }
        assertEquals("exit 0", exit);
        // The download intent is recorded although the app then exits, so it was started before
        // System.exit(0).
        Intent download = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertTrue(download.getDataString().endsWith("MobileClient.apk"));
    }
}
