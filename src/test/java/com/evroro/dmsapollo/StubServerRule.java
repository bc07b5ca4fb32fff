package com.evroro.dmsapollo;

import com.evroro.dmsapollo.stubserver.StubServer;

import com.evroro.dmsapollo.start.Device;

import org.junit.rules.ExternalResource;

import java.io.IOException;
import java.time.Duration;
import java.time.LocalTime;

/**
 * Runs the stand-in for the company's sync server (stubs/server) for the tests: started once, on a
 * free port, and the app pointed at it through the system property dmsapollo.api, which must be
 * set before api.EndPoints is loaded (so use this rule before anything touches EndPoints). Each
 * test starts from the seed data again, and from an app without the static state of the test
 * before; server() gives read access to what the app uploaded.
 */
public class StubServerRule extends ExternalResource {
    @Override
    protected void before() throws IOException, InterruptedException {
        // The app and the server date their data by the day: a test that ran across midnight would
        // sync on one day and check in on the next, so none starts in the last 30 s of a day.
        long toMidnight = Duration.between(LocalTime.now(), LocalTime.MAX).toMillis();
        // E.g. at 23:59:45 toMidnight is about 15 000 ms, so the test sleeps about 16 s and starts
        // just after midnight. LocalTime.MAX is the last nanosecond of the day.
        if (toMidnight < 30_000) Thread.sleep(toMidnight + 1_000);
        // All tests share the one server, so its data is put back here before each new app
        // process.
        Device.serve().reset();
        Device.newProcess();
    }

    public StubServer server() throws IOException {
        return Device.serve();
    }
}
