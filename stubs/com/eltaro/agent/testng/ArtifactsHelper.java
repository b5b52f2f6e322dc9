// Stand-in for the reporting agent's artifact uploads, which are not served: each file is copied
// into target/artifacts/test or target/artifacts/configuration in place of an upload.
package com.eltaro.agent.testng;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ArtifactsHelper {

    private static final Logger LOGGER = LoggerFactory.getLogger(ArtifactsHelper.class);

    private ArtifactsHelper() {
    }

    public static void uploadTestErrorScreenshot(File file) {
        store(file, "test");
    }

    public static void uploadConfigurationErrorScreenshot(File file) {
        store(file, "configuration");
    }

    public static void uploadTestArtifact(File file) {
        store(file, "test");
    }

    public static void uploadConfigurationArtifact(File file) {
        store(file, "configuration");
    }

    private static void store(File file, String folder) {
        try {
            Path target = Files.createDirectories(Paths.get("target", "artifacts", folder)).resolve(file.getName());
            Files.copy(file.toPath(), target, StandardCopyOption.REPLACE_EXISTING);
            LOGGER.info("Artifact stored at {}", target.toAbsolutePath());
        } catch (IOException e) {
            LOGGER.warn("Failed to store artifact {}", file, e);
        }
    }
}
