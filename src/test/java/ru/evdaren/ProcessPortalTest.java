/*
 * Runs ProcessPortal's entry point over a prepared install folder and checks every effect
 * together. It also starts both programs in child JVMs to check their exit code and message on bad
 * arguments. The UTF-8 write and read helpers here are package-private so the other test classes
 * can share them.
 */
package ru.evdaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ProcessPortalTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    static void write(File f, String text) throws Exception {
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void processesInstallFolder() throws Exception {
        File dir = tmp.getRoot();
        // Only the domain is present, so the run is expected to keep it and add a password of at
        // least 20 characters and an ip of 127.0.0.1.
        write(new File(dir, "application.properties"), "portal.domain=portal.example\n");
        File ssl = tmp.newFolder("ssl");
        write(new File(ssl, "server.jks"), "key");
        write(new File(dir, "easyportal"), "#!/bin/sh\necho start\n");
        // A sh script under a non-launcher name must come out unchanged, so the shebang rewrite
        // applies only to the launcher file.
        write(new File(dir, "notes.sh"), "#!/bin/sh\n");

        ProcessPortal.main(dir.getPath());

        Properties props = new Properties();
        props.load(new FileReader(new File(dir, "application.properties")));
        assertEquals("portal.example", props.getProperty("portal.domain"));
        assertTrue(props.getProperty("portal.password").length() >= 20);
        assertEquals("127.0.0.1", props.getProperty("portal.ip"));
        // The ssl folder and its keystore are expected to be deleted.
        assertFalse(ssl.exists());
        assertEquals(Arrays.asList("#!/bin/bash", "echo start"), Files.readAllLines(new File(dir, "easyportal").toPath()));
        assertEquals("#!/bin/sh\n", read(new File(dir, "notes.sh")));
    }

    @Test
    public void badArgumentsExitWithOne() throws Exception {
        File missing = new File(tmp.getRoot(), "missing");
        // Both programs must give identical validation messages.
        for (String program: Arrays.asList("ru.evdaren.ProcessPortal", "ru.evdaren.ProcessScheduler")) {
            assertEquals("1 EvdaRen Install4j Library: invalid list of argument!", run(program));
            assertEquals("1 EvdaRen Install4j Library: installation directory " + missing + " not found!",
                    run(program, missing.getPath()));
        }
    }

    /**
     * A separate JVM is started from the same java.home and classpath, with the main class name as
     * the first argument, so the exit code can be observed. Example: with no further arguments the
     * result reads "1 EvdaRen Install4j Library: invalid list of argument!".
     */
    private String run(String... args) throws Exception {
        File out = tmp.newFile();
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        ProcessBuilder pb = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"));
        pb.command().addAll(Arrays.asList(args));
        // Merging stderr into the output file captures the message on either stream, and waitFor
        // returns the exit code.
        int code = pb.redirectErrorStream(true).redirectOutput(out).start().waitFor();
        // trim drops the trailing newline from the captured output.
        return code + " " + read(out).trim();
    }
}
