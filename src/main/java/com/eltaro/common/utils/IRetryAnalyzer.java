/*
 * Declares one check that takes a TestNG test result and answers whether to retry.
 */
package com.eltaro.common.utils;

import org.testng.ITestResult;

public interface IRetryAnalyzer {
    boolean retry(ITestResult result);
}
