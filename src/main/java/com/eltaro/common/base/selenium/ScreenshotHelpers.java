/*
 * Logs one line describing the current browser session, then captures the page and uploads it
 * through the Zebrunner agent's screenshot registrar. Both methods work on the driver returned by
 * the inherited getDriver(). takeScreenshotWithDetailsLog gathers the URL, browser name and
 * version, page title, TestNG host and local OS name, logs them, and then delegates to
 * takeScreenshot.
 */
package com.eltaro.common.base.selenium;

import com.zebrunner.agent.core.registrar.Screenshot;

import org.openqa.selenium.Capabilities;
import org.openqa.selenium.OutputType;
import org.openqa.selenium.TakesScreenshot;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.remote.RemoteWebDriver;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.testng.ITestResult;

public class ScreenshotHelpers extends SeleniumTest{

    public ScreenshotHelpers() {
        super();
    }

    private static final Logger LOGGER = LoggerFactory.getLogger(ScreenshotHelpers.class);

    public void takeScreenshotWithDetailsLog( ITestResult result) {
        WebDriver driver = getDriver();
        String url = driver.getCurrentUrl();
        // Browser name and version come from the remote driver's capabilities, so this cast needs
        // the driver to be a RemoteWebDriver.
        Capabilities capabilities = ((RemoteWebDriver) driver).getCapabilities();
        String browserName = capabilities.getBrowserName();
        String browserVersion = capabilities.getBrowserVersion();
        String pageTitle = driver.getTitle();
        String host = result.getHost();
        // This is the JVM's own operating system, lowercased, not necessarily the machine running
        // the browser.
        String os = System.getProperty("os.name").toLowerCase();

        StringBuilder environmentDetails = new StringBuilder();
        // Produces "URL: u, Browser: name version, Page title: t, Host: h OS: o", with only a
        // space between host and OS.
        environmentDetails.append("URL: ").append(url).append(", ")
                .append("Browser: ").append(browserName).append(" ").append(browserVersion).append(", ")
                .append("Page title: ").append(pageTitle).append(", ")
                .append("Host: ").append(host).append(" ")
                .append("OS: ").append(os);

        LOGGER.info(environmentDetails.toString());
        takeScreenshot();
    }

    public void takeScreenshot() {

        WebDriver driver = getDriver();
        TakesScreenshot takesScreenshot = (TakesScreenshot) driver;

        if (takesScreenshot != null) {
            // The image is sent as raw bytes and stamped with the current epoch milliseconds as
            // its capture time.
            Screenshot.upload(takesScreenshot.getScreenshotAs(OutputType.BYTES), System.currentTimeMillis());
        }
    }
}
