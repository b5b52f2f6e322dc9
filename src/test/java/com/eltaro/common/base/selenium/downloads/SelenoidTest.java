package com.eltaro.common.base.selenium.downloads;

import com.eltaro.common.TestServers;
import com.eltaro.common.base.selenium.BasePage;
import com.eltaro.common.base.selenium.SeleniumTest;
import com.eltaro.common.base.selenium.downloads.filetypes.CsvFile;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.TimeoutException;

import org.openqa.selenium.By;
import org.openqa.selenium.WebDriver;
import org.testng.annotations.Test;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertThrows;
import static org.testng.Assert.assertTrue;

/** Runs with a hub_url ending in wd/hub, pointed at the Selenoid stand-in. */
public class SelenoidTest extends SeleniumTest {

    public static class StoringPage extends BasePage {
        public StoringPage(WebDriver driver) {
            super(driver);
        }

        public String store(DownloadEvent event, CsvFile csv) throws Exception {
            return downloadAndStoreFile(event, csv);
        }
    }

    public SelenoidTest() {
        super(TestServers.headless());
    }

    @Test
    public void downloadsAreListedOpenedAndStored() throws Exception {
        getDriver().get(TestServers.PAGES + "index.html");
        DownloadEvent event = new DownloadEvent(getDriver());
        assertTrue(event.isRunningInSelenoid());

        try (InputStream file = event.startDownload(getDriver().findElement(By.id("report")))) {
            assertEquals(new String(file.readAllBytes(), StandardCharsets.UTF_8), "id,name\n1,Ann\n");
        }
        assertEquals(event.getDownloadedFiles(), List.of("report.csv"));
        try (InputStream file = event.downloadFromSelenoid("report.csv")) {
            assertEquals(file.readAllBytes().length, 14);
        }
        assertThrows(TimeoutException.class, () -> event.startDownload(getDriver().findElement(By.id("nothing")), 2));

        CsvFile csv = new CsvFile();
        String stored = new StoringPage(getDriver()).store(event, csv);
        assertEquals(stored, System.getProperty("java.io.tmpdir") + "/report.csv");
        try (InputStream file = new FileInputStream(stored)) {
            csv.parseFile(file);
        }
        assertEquals(csv.getValue(1, 1), "Ann");
    }
}
