/*
 * A TestNG listener that, as each test starts, counts the context's failed configuration methods
 * and, if there are any, skips the test by throwing SkipException instead of letting it run.
 */
package com.eltaro.common.utils;

import org.testng.ITestContext;
import org.testng.ITestListener;
import org.testng.ITestResult;
import org.testng.SkipException;

public class ConfigMethodsSuccessVerifier implements ITestListener {

    @Override
    public void onTestStart(ITestResult result) {
        ITestContext context = result.getTestContext();
        int failedConfigurations = context.getFailedConfigurations().getAllMethods().size();

        if (failedConfigurations > 0) {
            throw new SkipException("Configuration method" + (failedConfigurations > 1 ? "s" : "") + " failed! Skipping test.");
        }
    }
}
