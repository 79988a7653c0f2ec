/*
 * Has two kinds of checks. The first requires that every resource id field in the app's R class
 * and in the recyclerview library's R equals what the running resource table returns for the same
 * type and name. The second builds the launch activity main against an API that is unreachable or
 * returns unusable bodies, and requires that it shows the server error toast and starts downs
 * before finishing.
 */
package com.obridor.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.obridor.pro.activity.downs;
import com.obridor.pro.activity.main;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The build gives the checked-in R values, and the splash's error path. */
public class AppTest extends ApiTestBase {
    @Test
    public void compiledTableGivesTheCheckedInRValues() throws Exception {
        int checked = 0;
        // Fields of both R classes are resolved in package com.obridor.pro, the app's merged
        // resource table.
        for (Class<?> r : new Class<?>[]{R.class, androidx.recyclerview.R.class}) {
            for (Class<?> type : r.getDeclaredClasses()) {
                // styleable fields are attribute index arrays and offsets rather than resource
                // ids, so there is no name to look them up by.
                if (type.getSimpleName().equals("styleable")) continue;
                for (Field f : type.getDeclaredFields()) {
                    // Style names contain dots, which a Java field name cannot hold, so a field
                    // such as Theme_ObriDor is looked up as Theme.ObriDor.
                    String name = type.getSimpleName().equals("style") ? f.getName().replace('_', '.') : f.getName();
                    assertEquals(type.getSimpleName() + "/" + name, f.getInt(null), RuntimeEnvironment.getApplication()
                            .getResources().getIdentifier(name, type.getSimpleName(), "com.obridor.pro"));
                    checked++;
                }
            }
        }
        // The lower bound on the count makes the test fail if reflection finds few or no fields,
        // instead of passing without checking anything.
        assertTrue(checked > 390);
    }

    @Test
    public void apiDownShowsErrorAndOpensDownloads() {
        // Nothing normally listens on loopback port 1, so the connection is refused at once and
        // the error path runs without a timeout.
        main.API = "http://127.0.0.1:1/";
        main activity = Robolectric.buildActivity(main.class).setup().get();
        // main finishes itself after starting the next screen, so isFinishing shows that the error
        // path has completed.
        waitFor(activity::isFinishing);
        // The application shadow records started intents, and this takes the oldest one not yet
        // read.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(downs.class.getName(), next.getComponent().getClassName());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("服务器未响应"));
    }

    @Test
    public void unreadableVersionOrAdSettingsAnswerOpensDownloads() throws Exception {
        // an empty version answer, then a valid one followed by an error page for the ad settings
        for (String[] answers : new String[][]{{"", "{}"}, {"{\"ver\":0}", "<html>502 Bad Gateway</html>"}}) {
            // Each case gets its own loopback server on a free port, so the two cases share no
            // state.
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", ex -> {
                // A request whose query contains getver gets the first answer of the pair; every
                // other request gets the second.
                byte[] body = answers[ex.getRequestURI().getQuery().contains("getver") ? 0 : 1].getBytes(StandardCharsets.UTF_8);
                ex.sendResponseHeaders(200, body.length);
                ex.getResponseBody().write(body);
                ex.close();
            });
            server.start();
            main.API = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            // Cleared so the assertion below sees only this case's toast and not one left from the
            // previous iteration.
            ShadowToast.reset();
            main activity = Robolectric.buildActivity(main.class).setup().get();
            waitFor(activity::isFinishing);
            // Stopped before the loop creates the next case's server.
            server.stop(0);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(downs.class.getName(), next.getComponent().getClassName());
            assertTrue(ShadowToast.getTextOfLatestToast().contains("服务器未响应"));
        }
    }
}
