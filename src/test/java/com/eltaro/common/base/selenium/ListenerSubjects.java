package com.eltaro.common.base.selenium;

import com.eltaro.common.TestServers;
import com.eltaro.common.utils.ConfigMethodsSuccessVerifier;

import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.remote.RemoteWebDriver;
import org.testng.Assert;
import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Listeners;
import org.testng.annotations.Test;

/**
 * The classes ListenersTest runs in suites of its own. They stay out of the main suite, which
 * would run a listed class's nested classes too.
 */
public class ListenerSubjects {

    public static class OpensSession extends SeleniumTest {
        static String sessionId;
        static String userAgent;

        public OpensSession() {
            super(TestServers.headless());
        }

        @Test
        public void opens() {
            sessionId = ((RemoteWebDriver) getDriver()).getSessionId().toString();
            userAgent = (String) ((JavascriptExecutor) getDriver()).executeScript("return navigator.userAgent");
        }
    }

    public static class NoDriver extends SeleniumTest {
        static boolean driverMissing;

        @Test
        public void hasNoDriver() {
            driverMissing = getDriver() == null;
        }

        @Test
        public void fails() {
            Assert.fail("meant to fail");
        }
    }

    public static class FailsInTest extends SeleniumTest {
        public FailsInTest() {
            super(TestServers.headless());
        }

        @Test
        public void fails() {
            getDriver().get(TestServers.PAGES + "index.html");
            Assert.fail("meant to fail");
        }
    }

    public static class FailsInSetUp extends SeleniumTest {
        public FailsInSetUp() {
            super(TestServers.headless());
        }

        @BeforeMethod
        public void setUp() {
            getDriver().get(TestServers.PAGES + "index.html");
            throw new IllegalStateException("meant to fail");
        }

        @Test
        public void skipped() {
        }
    }

    @Listeners(ConfigMethodsSuccessVerifier.class)
    public static class SetUpFailsOnce {
        static int setUps;

        @BeforeMethod
        public void setUp() {
            if (setUps++ == 0) {
                throw new IllegalStateException("meant to fail");
            }
        }

        @Test
        public void first() {
        }

        @Test
        public void second() {
        }
    }
}
