/*
 * run builds a java command from this JVM's class path minus compiled-classes folders and launches
 * standin.launch.Launcher with the jar, the game folder and any options. It writes all console
 * lines then quit to the child's stdin and waits up to 90 seconds. Standard output and error are
 * merged into host.log in the game folder, and that file's whole text is the result. jvm, options,
 * env and jar belong to each instance and may be changed before run.
 */
package dev.mivavo;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

/**
 * Starts the packaged mod jar in the stand-in host (its launcher, in a child JVM) as a player would,
 * feeds it console lines and returns everything it printed.
 */
final class Host {
    /**
     * Default for jar, taken from the donuthax.jar property the test JVM is started with.
     */
    static final String JAR = System.getProperty("donuthax.jar");

    final List<String> jvm = new ArrayList<>(List.of("-Dfabric.development=true"));
    final List<String> options = new ArrayList<>();
    final Map<String, String> env = new java.util.HashMap<>();
    String jar = JAR;

    String run(Path game, String... lines) throws IOException, InterruptedException {
        // The child gets the stand-ins and libraries, not the mod's own classes: those come from the jar.
        String classPath = Arrays.stream(System.getProperty("java.class.path").split(File.pathSeparator))
                .filter(entry -> !entry.endsWith("classes")).collect(Collectors.joining(File.pathSeparator));
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString()));
        command.addAll(jvm);
        command.addAll(List.of("-cp", classPath, "standin.launch.Launcher", jar, game.toString()));
        command.addAll(options);
        Path log = Files.createDirectories(game).resolve("host.log");
        // The game runs in its folder, as the real one does.
        ProcessBuilder builder = new ProcessBuilder(command).directory(game.toFile()).redirectErrorStream(true).redirectOutput(log.toFile());
        builder.environment().putAll(env);
        Process process = builder.start();
        try (OutputStream in = process.getOutputStream()) {
            // The trailing quit makes the host exit once every line is processed.
            in.write((String.join("\n", lines) + "\nquit\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException exited) {
            // The host may quit before it has read every line.
        }
        // A host still running after 90 seconds is killed, and its log up to that point is still
        // returned.
        if (!process.waitFor(90, TimeUnit.SECONDS)) process.destroyForcibly().waitFor();
        return Files.readString(log);
    }

    static int count(String output, String text) {
        // Pattern.quote makes brackets literal, and limit -1 keeps trailing empty parts. For
        // example, "ab ab" split on "ab" gives "", " " and "", so 3 - 1 = 2 matches.
        return output.split(java.util.regex.Pattern.quote(text), -1).length - 1;
    }
}
