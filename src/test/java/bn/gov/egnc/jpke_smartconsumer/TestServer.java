/*
 * A JUnit rule and static helpers around ApiServer. before and after start and stop one server per
 * test, while serve and serveChanged restart it mid-test on another data file. The port is read
 * from the app's api_base_url string, so the app under test reaches this server with no further
 * setup. Callbacks posted to the main looper run only when the looper is idled, so after starting
 * a request a test must call await, which keeps the looper moving until the answer has been
 * handled.
 */
package bn.gov.egnc.jpke_smartconsumer;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import apiserver.ApiServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.UnaryOperator;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs the replacement API server (stubs/server) in-process on the port the app's resources name,
 * for each test of a class that holds it as a rule.
 */
final class TestServer extends ExternalResource {
    ApiServer server;

    @Override
    protected void before() throws IOException {
        server = start();
    }

    @Override
    protected void after() {
        if (server != null) server.stop();
    }

    /** Serves another data file from now on; with null, the server stays down. */
    void serve(File dataFile) throws IOException {
        // The old server is stopped first so the new one can bind the same port; after
        // serve(null), server stays null and after() skips the stop.
        after();
        server = dataFile == null ? null : start(dataFile);
    }

    /** Serves the data file as the given change leaves its text. */
    void serveChanged(UnaryOperator<String> change) throws IOException {
        // Writing the change to a temporary copy leaves the default data file untouched for other
        // tests; the copy is deleted when the JVM exits.
        File changed = File.createTempFile("data", ".json");
        changed.deleteOnExit();
        Files.writeString(changed.toPath(), change.apply(Files.readString(new File(ApiServer.defaultDataFile()).toPath())));
        serve(changed);
    }

    static ApiServer start(File dataFile) throws IOException {
        String baseUrl = RuntimeEnvironment.getApplication().getString(R.string.api_base_url);
        ApiServer server = new ApiServer(dataFile, Uri.parse(baseUrl).getPort());
        server.start();
        return server;
    }

    static ApiServer start() throws IOException {
        return start(new File(System.getProperty("apiserver.data", ApiServer.defaultDataFile())));
    }

    /**
     * Runs the main looper, where Retrofit and Picasso hand their answers, and moves the clock on
     * as time passes, until the condition holds (10 s at most).
     */
    static void await(BooleanSupplier condition) {
        // 200 rounds of 50 ms give the 10 s limit. The sleep lets the server and client threads
        // work; idleFor then runs what they posted and advances Robolectric's clock by the same
        // amount, so delayed tasks such as animations fall due.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // The condition is checked once more so that one met during the last round still passes.
        if (!condition.getAsBoolean()) throw new AssertionError("timed out waiting for the server's answer");
    }
}
