package art.color.planet.paint;

import art.color.planet.paint.stubserver.StubServer;

import org.junit.rules.ExternalResource;

/**
 * Runs the replacement backend around each test, on the port that the app's asset config names.
 */
public class Backend extends ExternalResource {

    private StubServer server;

    @Override
    protected void before() throws Throwable {
        server = StubServer.start(StubServer.DEFAULT_PORT);
    }

    @Override
    protected void after() {
        server.stop();
    }

    public StubServer server() {
        return server;
    }
}
