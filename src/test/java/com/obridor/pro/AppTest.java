package com.obridor.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.obridor.pro.activity.downs;
import com.obridor.pro.activity.main;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Issue 2: the build gives the checked-in R values, and the splash's error path (job 1). */
public class AppTest extends ApiTestBase {
    @Test
    public void compiledTableGivesTheCheckedInRValues() throws Exception {
        int checked = 0;
        for (Class<?> r : new Class<?>[]{R.class, androidx.recyclerview.R.class}) {
            for (Class<?> type : r.getDeclaredClasses()) {
                if (type.getSimpleName().equals("styleable")) continue;
                for (Field f : type.getDeclaredFields()) {
                    String name = type.getSimpleName().equals("style") ? f.getName().replace('_', '.') : f.getName();
                    assertEquals(type.getSimpleName() + "/" + name, f.getInt(null), RuntimeEnvironment.getApplication()
                            .getResources().getIdentifier(name, type.getSimpleName(), "com.obridor.pro"));
                    checked++;
                }
            }
        }
        assertTrue(checked > 390);
    }

    @Test
    public void apiDownShowsErrorAndOpensDownloads() {
        main.API = "http://127.0.0.1:1/";
        main activity = Robolectric.buildActivity(main.class).setup().get();
        waitFor(activity::isFinishing);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(downs.class.getName(), next.getComponent().getClassName());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("服务器未响应"));
    }
}
