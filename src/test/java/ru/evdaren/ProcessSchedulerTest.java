/*
 * Runs ProcessScheduler over a folder holding a properties file, an ssl folder and an sh launcher.
 * Only the launcher shebang may change to bash; the properties text and the ssl folder must stay
 * as they were.
 */
package ru.evdaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ProcessSchedulerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void fixesOnlyLaunchers() throws Exception {
        File dir = tmp.getRoot();
        // A localhost ip that stays unchanged shows that no properties correction runs here.
        ProcessPortalTest.write(new File(dir, "application.properties"), "portal.ip=localhost\n");
        File ssl = tmp.newFolder("ssl");
        ProcessPortalTest.write(new File(dir, "easyscheduler"), "#!/bin/sh\n");

        ProcessScheduler.main(dir.getPath());

        assertEquals("portal.ip=localhost\n", ProcessPortalTest.read(new File(dir, "application.properties")));
        assertTrue(ssl.isDirectory());
        // trim allows the rewritten launcher to end with a newline or not.
        assertEquals("#!/bin/bash", ProcessPortalTest.read(new File(dir, "easyscheduler")).trim());
    }
}
