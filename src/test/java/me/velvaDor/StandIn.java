/*
 * Starts one server process per instance and collects everything it prints into one buffer. The
 * constructor prepares the working folder, may seed guis.yml, starts the process and a reader
 * thread. send writes console lines, await blocks on the buffer until a text appears, and stop
 * sends stop, waits for the exit and returns the whole output. Between these calls, tests read and
 * rewrite guis.yml through guisFile and guis.
 */
package me.velvaDor;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.bukkit.Bukkit;
import org.yaml.snakeyaml.Yaml;

/**
 * Runs the stand-in server in its own JVM, in a fresh folder whose plugins/ holds the built plugin jar,
 * and talks to it through its console as a user would.
 */
final class StandIn {
    final Path dir;
    private final Process process;
    private final Writer console;
    /**
     * Written only by the reader thread and read by await and stop. It also serves as the lock and
     * the monitor that await waits on.
     */
    private final StringBuilder output = new StringBuilder();
    private final Thread reader;

    StandIn(boolean placeholderApi, String guisYml) throws IOException {
        dir = Files.createTempDirectory("velvador");
        Path plugins = Files.createDirectories(dir.resolve("plugins"));
        Files.copy(Path.of(System.getProperty("plugin.jar")), plugins.resolve("VelvaDor.jar"));
        if (guisYml != null) {
            // Written before the process starts so the plugin finds it on start-up. The folder has
            // to exist first, since writeString does not create parent folders.
            Files.createDirectories(guisFile().getParent());
            Files.writeString(guisFile(), guisYml);
        }
        // Runs the same java binary as the tests. The class path is built from wherever the Bukkit
        // and SnakeYAML classes were loaded.
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", location(Bukkit.class) + File.pathSeparator + location(Yaml.class), "standin.StandInServer"));
        if (placeholderApi) command.add("--placeholderapi");
        // Error output is merged into standard output, so warnings and stack traces land in the
        // same text the tests search.
        process = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true).start();
        console = new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8);
        // Each line is appended under the buffer's lock, and notifyAll wakes any waiting await.
        // The loop ends when the process closes its output.
        reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    synchronized (output) {
                        output.append(line).append('\n');
                        output.notifyAll();
                    }
                }
            } catch (IOException ignored) {
            }
        });
        reader.start();
    }

    /** Starts the server without PlaceholderAPI, feeds it the lines, stops it and returns all it printed. */
    static String run(String guisYml, String... lines) throws Exception {
        return new StandIn(false, guisYml).send(lines).stop();
    }

    /** The lines of the output that start with the prefix, such as "[Bob] ", each ending in a newline. */
    static String linesOf(String output, String prefix) {
        StringBuilder lines = new StringBuilder();
        for (String line : output.split("\n")) {
            if (line.startsWith(prefix)) lines.append(line).append('\n');
        }
        return lines.toString();
    }

    /**
     * Turns the location a class was loaded from into a file path, and reports a bad URI as an
     * IOException.
     */
    private static String location(Class<?> type) throws IOException {
        try {
            return Path.of(type.getProtectionDomain().getCodeSource().getLocation().toURI()).toString();
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
    }

    Path guisFile() {
        return dir.resolve("plugins/VelvaDor/guis.yml");
    }

    String guis() throws IOException {
        return Files.readString(guisFile());
    }

    StandIn send(String... lines) throws IOException {
        // All lines are written and then flushed together, so the server reads them in order. send
        // does not wait for their effects; that is what await and stop are for.
        for (String line : lines) console.write(line + "\n");
        console.flush();
        return this;
    }

    /** Waits until the output holds the text, and returns the output so far. */
    String await(String text) throws InterruptedException {
        // A 20-second deadline. Each wait is bounded by the time left, and waking without the text
        // loops back to check again. Running out fails the test with the output so far.
        long end = System.currentTimeMillis() + 20_000;
        synchronized (output) {
            while (output.indexOf(text) < 0) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) fail("no \"" + text + "\" in:\n" + output);
                output.wait(left);
            }
            return output.toString();
        }
    }

    /**
     * Fails the test if the server is still running after 30 seconds. Joining the reader ensures
     * the last printed lines are in the buffer before it is returned.
     */
    String stop() throws Exception {
        send("stop");
        assertTrue(process.waitFor(30, TimeUnit.SECONDS), "the server did not stop");
        reader.join();
        return output.toString();
    }
}
