/*
 * Copies the newest file from the browser session's download list into target/downloads, then
 * either returns its path or its bytes, and separately turns PDF or text bytes into a string. The
 * file is picked from the driver's list, not from anything the caller passes in.
 */
package com.eltaro.common.base.selenium.downloads;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.openqa.selenium.remote.RemoteWebDriver;

public class FileDownloaderStreamProcessor {

    public byte[] getFilesBytes(RemoteWebDriver driver) throws IOException {
        // Runs the full download first, then reads the whole local copy into memory.
        return Files.readAllBytes(downloadFile(driver));
    }

    public Path downloadFile(RemoteWebDriver driver) throws IOException {
        Path targetDir = Paths.get("target/downloads");
        // Takes the last entry of the driver's download list; an empty list makes get throw.
        String fileName = driver.getDownloadedFiles().get(driver.getDownloadedFiles().size()-1).getName();
        Path targetFile = targetDir.resolve(fileName);
        // Removes any local copy with the same name before the driver writes the new one.
        Files.deleteIfExists(targetFile);
        driver.downloadFile(fileName, targetDir);
        return targetFile;
    }

    public String extractPdfText(byte[] pdfBytes) {
        try (PDDocument doc = PDDocument.load(pdfBytes)) {
            PDFTextStripper stripper = new PDFTextStripper();
            return stripper.getText(doc);
        } catch (IOException e) {
            throw new RuntimeException("Failed to extract text from PDF", e);
        }
    }

    /**
     * Decodes as UTF-8 whatever the platform default charset.
     */
    public String extractTxtText(byte[] txtBytes) {
        return new String(txtBytes, StandardCharsets.UTF_8);
    }
}
