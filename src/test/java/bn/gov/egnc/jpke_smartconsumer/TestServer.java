package bn.gov.egnc.jpke_smartconsumer;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import apiserver.ApiServer;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/** Starts the replacement API server (stubs/server) in-process on the port the app's resources name. */
final class TestServer {
    private TestServer() {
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
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        if (!condition.getAsBoolean()) throw new AssertionError("timed out waiting for the server's answer");
    }
}
