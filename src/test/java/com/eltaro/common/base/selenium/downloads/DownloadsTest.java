package com.eltaro.common.base.selenium.downloads;

import com.eltaro.common.TestServers;
import com.eltaro.common.base.selenium.BasePage;
import com.eltaro.common.base.selenium.SeleniumTest;

import java.nio.file.Files;
import java.nio.file.Path;

import org.openqa.selenium.By;
import org.openqa.selenium.remote.RemoteWebDriver;
import org.testng.annotations.Test;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertFalse;

public class DownloadsTest extends SeleniumTest {

    public DownloadsTest() {
        super(TestServers.headless());
    }

    @Test
    public void gridHandsBackTheDownloadedFile() throws Exception {
        RemoteWebDriver driver = (RemoteWebDriver) getDriver();
        driver.get(TestServers.PAGES + "index.html");
        driver.findElement(By.id("report")).click();
        waitForCondition(() -> driver.getDownloadableFiles().contains("report.csv"), 1, 1);

        FileDownloaderStreamProcessor processor = new FileDownloaderStreamProcessor();
        byte[] expected = Files.readAllBytes(Path.of("src/test/resources/pages/report.csv"));
        assertEquals(processor.getFilesBytes(driver), expected);
        assertEquals(Files.readAllBytes(processor.downloadFile(driver)), expected);
        assertFalse(new BasePage(driver).isRunningInSelenoid());
    }
}
