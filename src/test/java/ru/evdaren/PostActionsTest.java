/*
 * Checks three PostActions helpers, each against a fresh temporary folder. It covers the info file
 * written from a version and a date, and an application.properties that is created when absent but
 * left unchanged when it already has password, ip and domain entries. It also checks that a
 * launcher already starting with a bash shebang is not touched.
 */
package ru.evdaren;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileReader;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PostActionsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void generatesPortalInfo() throws Exception {
        PostActions.GeneratePortalInfo(tmp.getRoot().getPath(), "3.2.1", "2026-12-01");

        // readAllLines strips line endings, so only the two lines and their order (version first,
        // then date) are checked.
        assertEquals(Arrays.asList("EASYPORTAL_VERSION=3.2.1", "EASYPORTAL_DATE=2026-12-01"),
                Files.readAllLines(new File(tmp.getRoot(), "easyportal.info").toPath()));
    }

    @Test
    public void correctAppPropsCreatesMissingFileAndKeepsCompleteOne() throws Exception {
        File created = tmp.newFolder("created");
        PostActions.CorrectAppProps(created.getPath());
        Properties props = new Properties();
        props.load(new FileReader(new File(created, "application.properties")));
        // A newly created file must hold exactly three entries, with the domain set to localhost.
        assertEquals(3, props.size());
        assertEquals("localhost", props.getProperty("portal.domain"));

        File complete = new File(tmp.getRoot(), "application.properties");
        // The comment line and key order are part of the text, so an exact match shows the file
        // was not rewritten.
        String text = "# own\nportal.password=secret\nportal.ip=localhost\nportal.domain=portal.example\n";
        ProcessPortalTest.write(complete, text);
        PostActions.CorrectAppProps(tmp.getRoot().getPath());
        assertEquals(text, ProcessPortalTest.read(complete));
    }

    @Test
    public void launcherOnBashIsLeftAsItIs() throws Exception {
        File launcher = new File(tmp.getRoot(), "easyclient");
        ProcessPortalTest.write(launcher, "#!/bin/bash\necho run");

        PostActions.FixLaunchers(tmp.getRoot().getPath());

        // The content has no trailing newline, so even an added line ending would fail this exact
        // comparison.
        assertEquals("#!/bin/bash\necho run", ProcessPortalTest.read(launcher));
    }
}
