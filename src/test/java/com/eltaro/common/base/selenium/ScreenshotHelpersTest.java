package com.eltaro.common.base.selenium;

import com.eltaro.common.TestServers;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.testng.Reporter;
import org.testng.annotations.Test;

import static org.testng.Assert.assertTrue;

public class ScreenshotHelpersTest extends ScreenshotHelpers {

    @Test
    public void screenshotIsTakenWithEnvironmentDetails() {
        getDriver().get(TestServers.PAGES + "index.html");
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        try {
            takeScreenshotWithDetailsLog(Reporter.getCurrentTestResult());
        } finally {
            System.setErr(err);
        }
        assertTrue(log.toString().contains("URL: " + TestServers.PAGES + "index.html, Browser: chrome 1")
                && log.toString().contains("Page title: Test Page, Host: ") && log.toString().contains("OS: linux"), log.toString());
    }
}
