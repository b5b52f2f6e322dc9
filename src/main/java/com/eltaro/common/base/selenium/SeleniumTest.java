package com.eltaro.common.base.selenium;

import com.eltaro.agent.utils.AQATraceIgnore;
import com.eltaro.common.utils.TestDataHelpers;

import java.net.MalformedURLException;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import lombok.extern.slf4j.Slf4j;

import org.openqa.selenium.Capabilities;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.TimeoutException;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.remote.RemoteWebDriver;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.WebDriverWait;
import org.testng.ITestContext;
import org.testng.annotations.AfterClass;
import org.testng.annotations.BeforeClass;
import org.testng.annotations.Listeners;

@Slf4j
@Listeners({SeleniumFailureScreenshot.class})
public class SeleniumTest {
    private static final String DEFAULT_PRODUCTION_HUB = "http://selenium-hub:4444/";
    // One driver per thread, so classes run on separate threads each keep their own session.
    protected static ThreadLocal <RemoteWebDriver> remoteDriver = new ThreadLocal<>();
    // Static: capabilities from any constructor call apply to every later launch in the JVM until
    // another call replaces them; the no-arg constructor leaves them as they are.
    private static Capabilities additionalCapabilities = null;

    public SeleniumTest() {
    }

    /**
     * Use this constructor to pass any additional options to the driver.
     * For example, you might want to open an incognito window or set headless mode.
     * It supports:
     * - ChromeOptions
     * - FirefoxOptions
     * - EdgeOptions
     * @param capabilities capabilities merged into the browser capabilities
     */
    public SeleniumTest(Capabilities capabilities) {
        additionalCapabilities = capabilities;
    }

    @BeforeClass
    @AQATraceIgnore
    public void launchBrowser(ITestContext context) throws MalformedURLException {
        String browser = context.getCurrentXmlTest().getParameter("browser");
        // Returning here or below leaves no driver on this thread, so getDriver() returns null
        // afterwards.
        if (browser == null) {
            System.out.println("Error: 'browser' parameter is not provided. Please specify a browser.");
            return;
        }

        String hubUrl =context.getCurrentXmlTest().getParameter("hub_url");
        if (hubUrl == null) {
            System.out.println("Error: 'hub_url' parameter is not provided. Please specify a hub URL.");
            return;
        }

        String envParam = context.getCurrentXmlTest().getParameter("env");
        String env;
        if (envParam == null || envParam.isEmpty()) {
            env = "DEV"; // Default value if the parameter is not provided or empty
            System.out.println("Info: 'env' parameter not provided or empty. Using default value: " + env);
        } else {
            env = envParam;
        }

        String recordRunParam = context.getCurrentXmlTest().getParameter("recordRun");
        boolean recordRun;
        if (recordRunParam == null || recordRunParam.isEmpty()) {
            recordRun = true; // Default value if the parameter is not provided or empty
            System.out.println("Info: 'recordRun' parameter not provided or empty. Using default value: " + recordRun);
        } else {
            // Any value other than "true", ignoring case, parses to false.
            recordRun = Boolean.parseBoolean(recordRunParam);
        }

        CapabilityFactory capabilityFactory = new CapabilityFactory();
        // Case-sensitive: only "PROD" replaces the given hub_url with the fixed production hub.
        if (env.equals("PROD")){
            hubUrl = DEFAULT_PRODUCTION_HUB;
        }

        // Merge additional capabilities if provided by the user
        Capabilities capabilities = capabilityFactory.getCapabilities(browser, recordRun);
        if (additionalCapabilities != null) {
            // On key clashes the additional capabilities win over the browser defaults.
            capabilities = capabilities.merge(additionalCapabilities);
        }
        log.info("Starting REMOTE browser: {}", browser);

        remoteDriver.set(new RemoteWebDriver(new URL(hubUrl), capabilities));
        TestDataHelpers.setHubUrl(hubUrl);
        // The session id is made available to other TestNG participants through the "sessionId"
        // context attribute.
        context.setAttribute("sessionId", remoteDriver.get().getSessionId().toString());
    }

    public WebDriver getDriver() {
        return remoteDriver.get();
    }

    @AQATraceIgnore
    @AfterClass(alwaysRun = true)
    public final void tearDown() {
        // Ends the remote session, if one was launched; the thread-local entry itself is cleared
        // separately in terminate().
        if (getDriver() != null) {
            getDriver().quit();
        }
    }

    @AQATraceIgnore
    @AfterClass(alwaysRun = true)
    public final void terminate() {
        // Clearing the entry stops a reused pool thread from seeing this class's quit driver.
        remoteDriver.remove();
    }


    /**
        * Opens a new tab in the web driver.
        * @return A list of window handles for the current web driver.
     *
     * *** This method will open a new tab and switch to it. ***
        */
    public List<String> openNewTab() {
        log.info("Opening new tab...");
        ((JavascriptExecutor) getDriver()).executeScript("window.open()");
        // Handles are kept in the order the driver returns them, and the new tab is taken to be
        // the last one.
        ArrayList<String> tabs = new ArrayList<>(getDriver().getWindowHandles());
        getDriver().switchTo().window(tabs.get(tabs.size() - 1));
        log.info("New tab is opened.");

        return tabs;
    }

    /**
     * This method will initialize the opened windows for the web driver.
     * It will return a list of window handles and switch to the last opened window.
     * @return List of opened window handles.
     */
    public List<String> initializeOpenedWindows() {
        log.info("Counting opened windows...");
        ArrayList<String> windows = new ArrayList<>(getDriver().getWindowHandles());
        // As in openNewTab, the last handle in returned order is treated as the newest window.
        getDriver().switchTo().window(windows.get(windows.size() - 1));
        return windows;
    }

    /**
        * Switches to a window at the specified index in the list of windows.
        *
        * @param windows The list of window handles.
        * @param index The index of the window to switch to.
     */
    public void switchToWindow(List<String> windows, int index) {
        log.info("Switching to window at index {}", index);
        getDriver().switchTo().window(windows.get(index));
    }

    public void switchToTab(List<String> tabs, int index) {
        log.info("Switching to tab at index {}", index);
        getDriver().switchTo().window(tabs.get(index));
        log.info("Finished switching to tab at index {}", index);
    }

    public void switchToTab(int index) {
        // The index counts in the order getWindowHandles returns, as a snapshot taken at call
        // time.
        var tabs = getDriver().getWindowHandles().stream().toList();
        switchToTab(tabs, index);
    }

    public void switchToFirstTab() {
        switchToTab(0);
    }

    public void switchToMainTab() {
        switchToFirstTab();
    }

    public void switchToLastTab() {
        var tabs = getDriver().getWindowHandles().stream().toList();
        switchToTab(tabs, tabs.size()-1);
    }

    /**
     * Waits for a specific number of tabs to open.
     * Default time to wait is 30 seconds.
     *
     * @param numberOfTabs the number of tabs to wait for
     */
    public void waitForTabsToOpen(int numberOfTabs) {
        waitForTabToOpen(numberOfTabs, Duration.ofSeconds(30));
    }

    /**
     * Waits for a specified number of tabs to open within a given number of minutes.
     *
     * @param numberOfTabs the number of tabs to wait for
     * @param minutes the number of minutes to wait
     */
    public void waitForTabsToOpenXMinutes(int numberOfTabs, int minutes) {
        waitForTabToOpen(numberOfTabs, Duration.ofMinutes(minutes));
    }

    public void waitForTabToOpen(int numberOfTabs, Duration duration) {
        WebDriverWait wait = new WebDriverWait(getDriver(), duration);
        // Waits for exactly this many windows, not at least; throws TimeoutException if that count
        // is not reached.
        wait.until(ExpectedConditions.numberOfWindowsToBe(numberOfTabs));
    }


    public boolean waitForCondition(Supplier<Boolean> condition) {
        // Defaults: up to 12 minutes, checking every 10 seconds.
        return waitForCondition(condition, 12, 10);
    }

    public boolean waitForCondition(Supplier<Boolean> condition, int waitInMinutes, int refreshTimeInSeconds) {
        log.info("Started waiting for condition to be met...");
        WebDriverWait wait = new WebDriverWait(getDriver(), Duration.ofMinutes(waitInMinutes), Duration.ofSeconds(refreshTimeInSeconds));

        // until repeats while the lambda returns false or null; when time runs out, the result is
        // false.
        boolean result;
        try {
            result = wait.until(driver -> {
                log.info("Checking condition...");
                try {
                    return condition.get();
                } catch (Exception e) {
                    log.info("Error occurred while evaluating condition: " + e.getMessage());
                    return false;
                }
            });
        } catch (TimeoutException e) {
            result = false;
        }

        if (result) {
            log.info("Condition met.");
        } else {
            log.info("Condition not met within the timeout period.");
        }

        return result;
    }

    public void switchToTabAndClosePrevious(List<String> tabs, int index) {
        log.info("Switching to tab at index {}", index);
        // The current window is closed before switching, so tabs should be a snapshot taken while
        // it was open and index must point at another open handle.
        getDriver().close();
        getDriver().switchTo().window(tabs.get(index));
        log.info("Finished switching to tab at index {}", index);
    }

    public void closeOpenedTabs() {
        log.info("Closing all opened tabs...");
        String originalHandle = getDriver().getWindowHandle();
        // Every window except the current one is closed, and the method ends back on the original
        // handle.
        for (String handle : getDriver().getWindowHandles()) {
            if (!handle.equals(originalHandle)) {
                getDriver().switchTo().window(handle);
                getDriver().close();
            }
        }
        getDriver().switchTo().window(originalHandle);
        log.info("All opened tabs were closed.");
    }
}
