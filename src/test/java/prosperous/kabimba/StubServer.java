package prosperous.kabimba;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.Socket;
import java.net.URI;

/**
 * Starts the web API stand-in (stubs/server/server.py) once per test run, on the port that the
 * kabimba.server property (set by the build) gives the app.
 */
public final class StubServer {
    private StubServer() { }

    public static synchronized void start() throws Exception {
        int port = URI.create(System.getProperty("kabimba.server")).getPort();
        try (Socket ignored = new Socket("127.0.0.1", port)) {
            return; // already running
        } catch (Exception notYet) {
            // start it below
        }
        final Process process = new ProcessBuilder("python3", "stubs/server/server.py", String.valueOf(port))
                .redirectErrorStream(true).start();
        String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
        if (line == null || !line.startsWith("listening on")) {
            process.destroy();
            throw new IllegalStateException("stand-in server did not start: " + line);
        }
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
    }
}
