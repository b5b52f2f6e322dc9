package com.eltaro.common.base.selenium;

import org.openqa.selenium.chrome.ChromeOptions;
import org.openqa.selenium.edge.EdgeOptions;
import org.openqa.selenium.firefox.FirefoxOptions;

/**
 * Browser options for CapabilityFactory. Each asks the hub for managed downloads, which
 * FileDownloaderStreamProcessor reads through the Grid.
 */
public class OptionsManager {

    public static ChromeOptions getChromeOptions(boolean recordRun) {
        ChromeOptions options = new ChromeOptions();
        options.setEnableDownloads(true);
        // Asks the hub to record the session.
        options.setCapability("se:recordVideo", recordRun);
        return options;
    }

    public static FirefoxOptions getFirefoxOptions() {
        FirefoxOptions options = new FirefoxOptions();
        options.setEnableDownloads(true);
        return options;
    }

    public static EdgeOptions getEdgeOptions() {
        EdgeOptions options = new EdgeOptions();
        options.setEnableDownloads(true);
        return options;
    }
}
