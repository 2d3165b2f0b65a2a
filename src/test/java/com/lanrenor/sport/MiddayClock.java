package com.lanrenor.sport;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import java.util.TimeZone;

/**
 * Sets each test JVM's clock to midday: the job tests put the watch's records minutes or hours before
 * now and read them back as today's, so a run near midnight would see them on the day before. The
 * offset is chosen from the hour now (Surefire's listener, named in pom.xml).
 */
public class MiddayClock extends RunListener {

    @Override
    public void testRunStarted(Description description) {
        long hour = System.currentTimeMillis() / 3600000L % 24;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", 12 - hour)));
    }
}
