package com.eltaro.common.base.selenium;

import com.eltaro.common.TestServers;
import com.eltaro.common.base.selenium.ListenerSubjects.FailsInSetUp;
import com.eltaro.common.base.selenium.ListenerSubjects.FailsInTest;
import com.eltaro.common.base.selenium.ListenerSubjects.NoDriver;
import com.eltaro.common.base.selenium.ListenerSubjects.OpensSession;
import com.eltaro.common.base.selenium.ListenerSubjects.SetUpFailsOnce;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.testng.TestListenerAdapter;
import org.testng.annotations.Test;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertFalse;
import static org.testng.Assert.assertNull;
import static org.testng.Assert.assertTrue;

/**
 * Runs small suites of its own through TestNG, for what a user's suite only shows from outside:
 * the session's life, and the listeners' work on failures.
 */
public class ListenersTest {

    private static final Map<String, String> GRID_PARAMETERS =
            Map.of("browser", "chrome", "hub_url", TestServers.GRID, "recordRun", "true");

    @Test
    public void sessionOpensFromParametersAndIsGoneAfterTheClass() {
        TestListenerAdapter results = TestServers.runSuite(GRID_PARAMETERS, OpensSession.class);
        assertEquals(results.getPassedTests().size(), 1);
        assertTrue(OpensSession.userAgent.contains("HeadlessChrome"), OpensSession.userAgent);
        assertFalse(TestServers.gridStatus().contains(OpensSession.sessionId), "session still on the Grid");
        assertNull(new SeleniumTest().getDriver());
        assertTrue(results.getConfigurationFailures().isEmpty(), "" + results.getConfigurationFailures());

        NoDriver.driverMissing = false;
        results = TestServers.runSuite(Map.of("hub_url", TestServers.GRID), NoDriver.class);
        assertTrue(NoDriver.driverMissing);
        // With no driver on the thread, a failed test is reported with its own failure.
        assertEquals(results.getFailedTests().get(0).getThrowable().getMessage(), "meant to fail");
    }

    @Test
    public void failuresLeaveScreenshotPageSourceAndAccessibilityTree() throws IOException {
        Path artifacts = Paths.get("target", "artifacts");
        FileUtils.deleteDirectory(artifacts.toFile());
        TestServers.runSuite(GRID_PARAMETERS, FailsInTest.class, FailsInSetUp.class);
        for (String folder : new String[]{"test", "configuration"}) {
            String[] names = artifacts.resolve(folder).toFile().list();
            assertTrue(names != null && names.length == 3, folder + ": " + Arrays.toString(names));
            Arrays.sort(names);
            assertTrue(names[0].startsWith("ax_tree") && names[0].endsWith(".json"), names[0]);
            assertTrue(names[1].startsWith("dom_snapshot") && names[2].endsWith(".png"), Arrays.toString(names));
            String tree = FileUtils.readFileToString(artifacts.resolve(folder).resolve(names[0]).toFile(), "UTF-8");
            assertTrue(tree.contains("\"name\" : \"Greet\""), tree);
        }
    }

    @Test
    public void testsAfterAFailedSetUpAreSkipped() {
        TestListenerAdapter results = TestServers.runSuite(Map.of(), SetUpFailsOnce.class);
        // The set-up passes from the second run on, so only the listener can skip "second".
        assertEquals(results.getSkippedTests().get(0).getName(), "second");
        assertTrue(results.getPassedTests().isEmpty());
    }
}
