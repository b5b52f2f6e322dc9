/*
 * Starts a Testcontainers browser container with default Chrome options, recording VNC video of
 * every test into the "build-123" directory, and returns it already running for the caller to use
 * and stop.
 */
package com.eltaro.common.utils;

import java.io.File;

import org.openqa.selenium.chrome.ChromeOptions;
import org.testcontainers.containers.BrowserWebDriverContainer;

public class TestContainersUtils {

    public static BrowserWebDriverContainer setupSeleniumTestContainer(){
        BrowserWebDriverContainer<?> chrome = new BrowserWebDriverContainer<>()
                .withCapabilities(new ChromeOptions())
                .withRecordingMode(BrowserWebDriverContainer.VncRecordingMode.RECORD_ALL, new File("build-123"));

        chrome.start();
        return chrome;
    }
}
