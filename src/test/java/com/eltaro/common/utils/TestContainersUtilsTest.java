/*
 * Checks that the container from TestContainersUtils serves a working browser by loading the test
 * pages' index through a remote headless driver and reading its title.
 */
package com.eltaro.common.utils;

import com.eltaro.common.TestServers;

import org.openqa.selenium.remote.RemoteWebDriver;
import org.testcontainers.containers.BrowserWebDriverContainer;
import org.testng.annotations.Test;

import static org.testng.Assert.assertEquals;

/** Runs against the Docker engine stand-in, whose Selenium container is the tests' Grid. */
public class TestContainersUtilsTest {

    @Test
    public void seleniumContainerOpensABrowser() {
        BrowserWebDriverContainer<?> container = TestContainersUtils.setupSeleniumTestContainer();
        // The two nested try blocks quit the driver before the container stops, and stop the
        // container even when building the driver or loading the page fails.
        try {
            RemoteWebDriver driver = new RemoteWebDriver(container.getSeleniumAddress(), TestServers.headless());
            try {
                driver.get(TestServers.PAGES + "index.html");
                assertEquals(driver.getTitle(), "Test Page");
            } finally {
                driver.quit();
            }
        } finally {
            container.stop();
        }
    }
}
