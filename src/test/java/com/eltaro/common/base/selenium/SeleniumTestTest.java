package com.eltaro.common.base.selenium;

import com.eltaro.common.TestServers;
import com.eltaro.common.utils.TestDataHelpers;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.openqa.selenium.By;
import org.openqa.selenium.Keys;
import org.testng.annotations.Test;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertFalse;
import static org.testng.Assert.assertTrue;

public class SeleniumTestTest extends SeleniumTest {

    public SeleniumTestTest() {
        super(TestServers.headless());
    }

    @Test
    public void tabsOpenSwitchAndClose() {
        getDriver().get(TestServers.PAGES + "index.html");
        List<String> tabs = openNewTab();
        assertEquals(tabs.size(), 2);
        assertEquals(getDriver().getWindowHandle(), tabs.get(1));
        switchToMainTab();
        assertEquals(getDriver().getWindowHandle(), tabs.get(0));

        getDriver().findElement(By.id("tab")).click();
        waitForTabsToOpen(3);
        switchToLastTab();
        assertEquals(initializeOpenedWindows().size(), 3);
        new BasePage(getDriver()).closeCurrentTab();
        assertEquals(getDriver().getWindowHandles().size(), 2);

        switchToTab(0);
        closeOpenedTabs();
        assertEquals(getDriver().getWindowHandles(), java.util.Set.of(tabs.get(0)));
        assertEquals(getDriver().getWindowHandle(), tabs.get(0));
    }

    @Test
    public void waitForConditionPollsUntilMetOrTimesOut() {
        AtomicInteger checks = new AtomicInteger();
        assertTrue(waitForCondition(() -> {
            if (checks.incrementAndGet() == 1) {
                throw new IllegalStateException("not yet");
            }
            return checks.get() == 3;
        }, 1, 1));
        assertEquals(checks.get(), 3);
        assertFalse(waitForCondition(() -> false, 0, 1));
    }

    @Test
    public void commandKeyFollowsTheBrowserPlatform() {
        assertEquals(TestDataHelpers.getCmdKey(getDriver()), Keys.CONTROL);
    }
}
