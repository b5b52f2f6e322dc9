/*
 * Runs as a TestNG listener after each invoked method and, when that method failed while the
 * thread has a driver, captures a screenshot, the page HTML and a reduced accessibility tree and
 * hands them to ArtifactsHelper. The isTestMethod flag chooses between test-level and
 * configuration-level uploads. The HTML and tree captures catch their own errors, log a warning
 * and return null, which upload then skips. The files they write are temporary and are marked for
 * deletion when the JVM exits.
 */
package com.eltaro.common.base.selenium;

import com.eltaro.agent.config.AqaConfigLoader;
import com.eltaro.agent.testng.ArtifactsHelper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.openqa.selenium.OutputType;
import org.openqa.selenium.TakesScreenshot;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.chromium.HasCdp;
import org.openqa.selenium.remote.Augmenter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.testng.IInvokedMethod;
import org.testng.IInvokedMethodListener;
import org.testng.ITestResult;

/**
 * Through SeleniumTest it gets getDriver, which reads the static thread-local driver, so the
 * listener sees whatever driver the current thread launched.
 */
public class SeleniumFailureScreenshot extends SeleniumTest implements IInvokedMethodListener {

    private static final Logger LOGGER = LoggerFactory.getLogger(SeleniumFailureScreenshot.class);

    /**
     * Accessibility property names that slimNode keeps; only those whose value is the boolean true
     * are copied, so false states never appear in the output.
     */
    private static final Set<String> STATE_PROPERTIES = Set.of(
            "disabled", "checked", "expanded", "selected",
            "focused", "required", "invalid", "readonly", "busy");

    @Override
    public void afterInvocation(IInvokedMethod method, ITestResult testResult) {
        // Failed configuration methods arrive here too; isTestMethod chooses test-level or
        // configuration-level uploads. With no driver on the thread there is nothing to capture.
        if (testResult.getStatus() == ITestResult.FAILURE && getDriver() != null) {
            captureAndUpload(method.isTestMethod());
        }
        IInvokedMethodListener.super.afterInvocation(method, testResult);
    }

    /**
     * The screenshot goes straight to its own upload method, while the HTML and tree pass through
     * upload, which picks the test or configuration variant by the same flag.
     */
    private void captureAndUpload(boolean isTest) {
        if (isTest) {
            ArtifactsHelper.uploadTestErrorScreenshot(takeScreenshot());
        } else {
            ArtifactsHelper.uploadConfigurationErrorScreenshot(takeScreenshot());
        }

        upload(capturePageSource(), isTest);
        upload(captureAccessibilityTree(), isTest);
    }

    /**
     * Null means a capture was skipped or failed, so nothing is uploaded.
     */
    private void upload(File file, boolean isTest) {
        if (file == null) {
            return;
        }
        if (isTest) {
            ArtifactsHelper.uploadTestArtifact(file);
        } else {
            ArtifactsHelper.uploadConfigurationArtifact(file);
        }
    }

    private File takeScreenshot() {
        return ((TakesScreenshot) getDriver()).getScreenshotAs(OutputType.FILE);
    }

    private File capturePageSource() {
        try {
            String pageSource = getDriver().getPageSource();
            // A null or whitespace-only source produces no file.
            if (pageSource == null || pageSource.isBlank()) {
                return null;
            }
            File tempFile = File.createTempFile("dom_snapshot", ".html");
            Files.writeString(tempFile.toPath(), pageSource);
            tempFile.deleteOnExit();
            return tempFile;
        } catch (IOException e) {
            LOGGER.warn("Failed to capture page source", e);
            return null;
        }
    }

    private File captureAccessibilityTree() {
        try {
            // Augmenter adds extra interfaces to the remote driver based on the session; a driver
            // that still lacks HasCdp yields no tree.
            WebDriver augmented = new Augmenter().augment(getDriver());
            if (!(augmented instanceof HasCdp cdpDriver)) {
                return null;
            }

            // The Accessibility domain is enabled before the full tree is requested.
            cdpDriver.executeCdpCommand("Accessibility.enable", Map.of());

            @SuppressWarnings("unchecked")
            Map<String, Object> result =
                    (Map<String, Object>) cdpDriver.executeCdpCommand("Accessibility.getFullAXTree", Map.of());

            @SuppressWarnings("unchecked")
            List<Map<String, Object>> nodes = (List<Map<String, Object>>) result.get("nodes");
            // The reply carries its node list under nodes; without it there is nothing to write.
            if (nodes == null) {
                return null;
            }

            // Nodes the browser marks as ignored are dropped, and each remaining node is reduced
            // by slimNode in order; three nodes with one ignored give two entries.
            List<Map<String, Object>> slimmed = nodes.stream()
                    .filter(n -> !Boolean.TRUE.equals(n.get("ignored")))
                    .map(this::slimNode)
                    .toList();

            String json = AqaConfigLoader.OBJECT_MAPPER.writerWithDefaultPrettyPrinter()
                    .writeValueAsString(slimmed);

            File tempFile = File.createTempFile("ax_tree", ".json");
            Files.writeString(tempFile.toPath(), json);
            tempFile.deleteOnExit();
            return tempFile;
        } catch (Exception e) {
            LOGGER.warn("Failed to capture accessibility tree", e);
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> slimNode(Map<String, Object> node) {
        Map<String, Object> slim = new LinkedHashMap<>();

        slim.put("id", node.get("nodeId"));
        if (node.containsKey("parentId")) {
            slim.put("parentId", node.get("parentId"));
        }

        Map<String, Object> role = (Map<String, Object>) node.get("role");
        if (role != null) {
            slim.put("role", role.get("value"));
        }

        Map<String, Object> name = (Map<String, Object>) node.get("name");
        if (name != null) {
            String nameValue = (String) name.get("value");
            if (nameValue != null && !nameValue.isBlank()) {
                slim.put("name", nameValue);
            }
        }

        List<Map<String, Object>> properties = (List<Map<String, Object>>) node.get("properties");
        if (properties != null) {
            Map<String, Object> stateProps = new LinkedHashMap<>();
            for (Map<String, Object> prop : properties) {
                String propName = (String) prop.get("name");
                if (STATE_PROPERTIES.contains(propName)) {
                    Map<String, Object> value = (Map<String, Object>) prop.get("value");
                    // Only a literal Boolean true counts; false, missing or non-boolean values are
                    // left out.
                    if (value != null && Boolean.TRUE.equals(value.get("value"))) {
                        stateProps.put(propName, true);
                    }
                }
            }
            // The props key is written only when at least one state is true.
            if (!stateProps.isEmpty()) {
                slim.put("props", stateProps);
            }
        }

        return slim;
    }
}
