package com.evroro.dmsapollo;

import com.evroro.dmsapollo.stubserver.StubServer;

import org.junit.rules.ExternalResource;

import java.io.IOException;
import java.nio.file.Paths;

/**
 * Runs the stand-in for the company's sync server (stubs/server) for the tests: started once, on a
 * free port, and the app pointed at it through the system property dmsapollo.api, which must be
 * set before api.EndPoints is loaded (so use this rule before anything touches EndPoints). Each
 * test starts from the seed data again; server() gives read access to what the app uploaded.
 */
public class StubServerRule extends ExternalResource {
    private static final StubServer SERVER;

    static {
        try {
            SERVER = StubServer.start(0, Paths.get("stubs/server/data"));
        } catch (IOException e) {
            throw new ExceptionInInitializerError(e);
        }
        System.setProperty("dmsapollo.api", SERVER.baseUrl());
    }

    @Override
    protected void before() throws IOException {
        SERVER.reset();
    }

    public StubServer server() {
        return SERVER;
    }
}
