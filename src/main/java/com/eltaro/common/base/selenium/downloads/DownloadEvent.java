package com.eltaro.common.base.selenium.downloads;

import com.eltaro.common.base.selenium.BasePage;
import com.eltaro.common.utils.TestDataHelpers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeoutException;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.remote.RemoteWebDriver;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.yaml.snakeyaml.util.UriEncoder;

@Deprecated
public class DownloadEvent extends BasePage {

    private final static Logger LOGGER = LoggerFactory.getLogger(DownloadEvent.class);
    private final String sessionId;
    private boolean isRunningInSelenoid;

    public DownloadEvent(final WebDriver driver) {
        super(driver);
        // Only a RemoteWebDriver is accepted: any other driver fails this cast with
        // ClassCastException. The session id picks the per-session download folder in
        // getEndpointUri.
        this.sessionId = ((RemoteWebDriver) driver).getSessionId().toString();
        this.isRunningInSelenoid = isRunningInSelenoid();
    }

    /**
     * Method to collect list of download files via code querying the Selenoid API
     *
     * @throws IOException
     */
    public List<String> getDownloadedFiles() throws IOException {
        LOGGER.info("Querying Selenoid API for list of downloads...");
        List<String> fileNames = new ArrayList<>();
        final URL url = new URL(getEndpointUri());
        final HttpURLConnection con = (HttpURLConnection) url.openConnection();
        con.setRequestMethod("GET");
        try (BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream(), StandardCharsets.UTF_8))) {
            String responseLine;
            while ((responseLine = br.readLine()) != null) {//content is parsed to exclude html content leaving only files' name
                // The listing is HTML, one link per line. A line such as <a href="r.pdf">r.pdf</a>
                // yields "r.pdf". Lines without a "\">...</a>" pair yield null.
                fileNames.add(StringUtils.substringBetween(responseLine.trim(), "\">", "</a>"));
            }
            // Drops the nulls from non-link lines and any name containing "crdownload".
            fileNames = fileNames.stream().filter(Objects::nonNull).filter(s -> !s.contains("crdownload")).collect(Collectors.toList());
        }
        return fileNames;
    }

    /**
     * Method to download files from Selenoid API
     *
     * @param downloadTrigger
     * @throws IOException
     * @throws TimeoutException
     */
    public InputStream startDownload(final WebElement downloadTrigger) throws IOException, TimeoutException {
        return startDownload(downloadTrigger, 10); // default timeout of 10 seconds
    }

    /**
     * Method to download files from Selenoid API
     *
     * @param downloadTrigger
     * @throws IOException
     * @throws TimeoutException
     */
    public InputStream startDownload(final WebElement downloadTrigger, int timeoutInSeconds) throws IOException, TimeoutException {
        // The snapshot is taken before the click so the new file can be found by difference
        // afterwards.
        final List<String> existingDownloads = getDownloadedFiles();
        long start = System.currentTimeMillis();
        waitAndClick(downloadTrigger);
            /*Unfinished downloads carry a .crdownload name and are filtered out of the list,
                            so the list only grows once a download has completed*/
        while (getDownloadedFiles().size() <= existingDownloads.size()) {
            // Timed from before the click, so a timeout of 10 means 10000 ms. The real wait can
            // run past it by up to one 2-second sleep plus one listing query.
            if (System.currentTimeMillis() - start > timeoutInSeconds * 1000L) {
                throw new TimeoutException(String.format("Download not completed within %s seconds", timeoutInSeconds));
            }
            sleep(2000);
        }
        final List<String> newDownloads = getDownloadedFiles();
        // If several names appeared at once, only the first remaining one is logged and opened.
        newDownloads.removeAll(existingDownloads);
        LOGGER.info("Downloaded file: {}", newDownloads.get(0));
        // The name is URL-encoded because it becomes a path segment after the trailing "/" of the
        // endpoint.
        return new URL(StringUtils.join(getEndpointUri(), UriEncoder.encode(newDownloads.get(0)))).openStream();
    }

    /**
     * Method to open a stream to a file with the given name from the Selenoid API
     *
     * @throws IOException
     */
    public InputStream downloadFromSelenoid(String fileName) throws IOException {
        return new URL(StringUtils.join(getEndpointUri(), UriEncoder.encode(fileName))).openStream();
    }

    public String getEndpointUri() {
        // Keeps the hub URL up to "wd/hub" and appends "download/<sessionId>/". If the hub URL has
        // no "wd/hub", it is kept whole.
        return StringUtils.join(StringUtils.substringBefore(TestDataHelpers.getHubUrl(), "wd/hub"), "download/", sessionId, "/");
    }
}
