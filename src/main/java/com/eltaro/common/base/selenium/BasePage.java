/*
 * Gives page objects a single base that wraps a WebDriver with waits, clicks, typing, keyboard
 * chords, scrolling, alert and frame switching, element lookups, screenshots and file downloads.
 * The constructor fills the subclass's PageFactory fields, builds a WebElementCreator and one
 * shared wait of 20 seconds polling every 2 seconds. Most interaction methods wait on that shared
 * wait until the element is clickable, flash a highlight on it, then act. Each ignoring call adds
 * to that wait's ignored exception list and returns the same object, so ignored types build up
 * across calls. Several methods add fixed sleeps around actions, and keyboard work goes through
 * Selenium Actions.
 */
package com.eltaro.common.base.selenium;

import com.eltaro.common.base.selenium.downloads.DownloadEvent;
import com.eltaro.common.base.selenium.downloads.filetypes.FileType;
import com.eltaro.common.utils.TestDataHelpers;

import java.awt.AWTException;
import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.stream.Stream;

import lombok.extern.slf4j.Slf4j;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.openqa.selenium.By;
import org.openqa.selenium.ElementNotInteractableException;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.Keys;
import org.openqa.selenium.NoAlertPresentException;
import org.openqa.selenium.OutputType;
import org.openqa.selenium.Point;
import org.openqa.selenium.StaleElementReferenceException;
import org.openqa.selenium.TakesScreenshot;
import org.openqa.selenium.TimeoutException;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.interactions.Action;
import org.openqa.selenium.interactions.Actions;
import org.openqa.selenium.support.PageFactory;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.Select;
import org.openqa.selenium.support.ui.WebDriverWait;
import org.testng.Assert;

/**
 * Base for page objects; a subclass passes its driver up, and its annotated fields are proxied by
 * PageFactory before any method here runs.
 */
@Slf4j
public class BasePage {

    /**
     * Shared by most wait methods below; its ignored exceptions pile up because ignoring changes
     * this object rather than a copy.
     */
    final WebDriverWait wait;
    /**
     * Poll interval for the shared wait and for the longer custom waits;
     * waitOnElementsVisibilityForXSec uses half of it, so 1000 ms.
     */
    public static final long POLLING_IN_MILLISECONDS = 2000;
    private static final String LOG_MSG = "Waiting for element '{}' to be clickable...";
    /**
     * Used only for the shared wait, so each wait on it can take about 20 seconds before
     * TimeoutException.
     */
    private static final long TIMEOUT_IN_SECONDS = 20;
    protected WebDriver driver;
    protected WebElementCreator elementCreator;

    /**
     * PageFactory.initElements runs before the WebElementCreator is built, so the subclass's
     * fields are already proxied when the creator gets this page.
     */
    public BasePage(WebDriver driver) {
        this.driver = driver;
        PageFactory.initElements(this.driver, this);
        elementCreator = new WebElementCreator(this, driver);
        wait = new WebDriverWait(driver, Duration.ofSeconds(TIMEOUT_IN_SECONDS), Duration.ofMillis(POLLING_IN_MILLISECONDS));
    }
    /**
     * Runs two waits of up to 10 seconds each, first for document.readyState to be complete and
     * then for the located element to be visible, so the call can take about 20 seconds; a timeout
     * in either gives false instead of an exception.
     */
    public static boolean waitForPageToLoad(WebDriver driver, By elementLocator) {
        try {
            WebDriverWait wait = new WebDriverWait(driver, Duration.ofSeconds(10));

            wait.until(webDriver ->
                    ((JavascriptExecutor) webDriver).executeScript("return document.readyState")
                            .equals("complete"));

            // Wait for a specific element to be visible
            wait.until(ExpectedConditions.visibilityOfElementLocated(elementLocator));
            return true;
        } catch (TimeoutException e) {
            return false;
        }
    }

    /**
     * A timeout is caught and the same wait runs once more, so the call may take up to twice the
     * given time; a second TimeoutException reaches the caller.
     */
    public void waitForElementVisibility(WebElement element, Duration time) {
        WebDriverWait wait = new WebDriverWait(driver, time, Duration.ofMillis(POLLING_IN_MILLISECONDS));
        try {
            wait.
                    ignoring(StaleElementReferenceException.class).
                    until(ExpectedConditions.
                            visibilityOf(element));
        } catch (TimeoutException te) {
            wait.
                    ignoring(StaleElementReferenceException.class).
                    until(ExpectedConditions.
                            visibilityOf(element));
        }
    }

    /**
     * Pauses a fixed second, waits on the shared wait for clickability with stale references
     * ignored, and flashes a highlight before clicking.
     */
    public void waitAndClick(WebElement element) {
        sleep(1000);
        log.debug(LOG_MSG, element);
        wait.ignoring(StaleElementReferenceException.class).
                until(ExpectedConditions.elementToBeClickable(element));
        highlightInteractedElement(element);
        try {
            // A failed click is tried once more: the failed command has closed an open alert
            // dialog. A second failure reaches the caller.
            element.click();
        } catch (Exception e) {
            log.warn("Unable to click element. Retrying after alert dialog is closed...");
            element.click();
        }
    }

    /**
     * Resolves the XPath through elementCreator and then follows the same wait, highlight and
     * single retried click as the WebElement overload.
     */
    public void waitAndClick(String elementXpath) {
        sleep(1000);
        log.debug(LOG_MSG, elementXpath);
        WebElement element = elementCreator.initElement(By.xpath(elementXpath));
        wait.ignoring(StaleElementReferenceException.class).
                until(ExpectedConditions.elementToBeClickable(element));
        highlightInteractedElement(element);
        try {
            element.click();
        } catch (Exception e) {
            log.warn("Unable to click element. Retrying after alert dialog is closed...");
            element.click();
        }
    }

    /**
     * The 250 ms pause between moving the pointer and clicking lets hover effects settle before
     * the click.
     */
    public void clickWithActions(WebElement element) {
        log.debug("Clicking element '{}' using Actions", element);
        highlightInteractedElement(element);
        Actions actions = new Actions(driver);
        actions.
                moveToElement(element).
                pause(250).
                click().
                perform();
    }
    /**
     * Same move and pause sequence as clickWithActions, ending in a double click.
     */
    public void doubleClickWithActions(WebElement element){
        log.debug("Clicking element '{}' using Actions", element);
        highlightInteractedElement(element);
        Actions actions = new Actions(driver);
        actions.
                moveToElement(element).
                pause(250).
                doubleClick().
                perform();
    }

    /**
     * The click runs in page script on the element, so it needs no wait and no visible pointer
     * position.
     */
    public void clickWithJavaScript(WebElement element) {
        ((JavascriptExecutor) driver).executeScript("arguments[0].click();", element);
    }


    /**
     * In Selenium 4 the offset is measured from the element's centre, so width/2 - 1 puts the
     * click 1 pixel inside the right edge; for a 200-pixel-wide field the offset is 99.
     */
    public void waitAndClickInput(WebElement element) {
        log.debug(LOG_MSG, element);
        wait.ignoring(StaleElementReferenceException.class).
                until(ExpectedConditions.elementToBeClickable(element));
        highlightInteractedElement(element);
        Actions actions = new Actions(driver);
        int width = element.getSize().getWidth();
        actions.moveToElement(element, width/2 - 1, 0).click().perform();
    }

    /**
     * The ALT key is released inside the same built action, so it is not left held after the
     * click.
     */
    public void altClick(WebElement element) {
        log.trace("ALT + Clicking element '{}' using Actions", element);
        highlightInteractedElement(element);
        Actions builder = new Actions(driver);
        Action altClick = builder.
                keyDown(Keys.ALT).
                click(element).
                keyUp(Keys.ALT).
                build();
        altClick.perform();
    }

    /**
     * Also ignores ElementNotInteractableException; since the ignore list is kept on the shared
     * wait, later waits ignore it as well.
     */
    public void reviseSubClick(WebElement element) {
        log.debug(LOG_MSG, element);
        wait.
                ignoring(StaleElementReferenceException.class).
                ignoring(ElementNotInteractableException.class).
                until(ExpectedConditions.
                        elementToBeClickable(element));
        highlightInteractedElement(element);
        element.click();
    }
    /**
     * Clicks first to focus the element, then sends the keys without clearing existing text.
     */
    public void waitAndSendKeys(WebElement element, CharSequence...keys) {
        log.debug(LOG_MSG, element);
        wait.ignoring(StaleElementReferenceException.class).
                until(ExpectedConditions.elementToBeClickable(element));
        highlightInteractedElement(element);
        element.click();
        element.sendKeys(keys);
    }

    public void waitAndClear(WebElement element){
        log.debug(LOG_MSG, element);
        wait.ignoring(StaleElementReferenceException.class).
                until(ExpectedConditions.elementToBeClickable(element));
        highlightInteractedElement(element);
        element.clear();
    }

    /**
     * The current URL is checked first, so an exact match returns at once without starting the
     * wait.
     */
    public void waitForPageUrlToEqual(String url) {
        String currentUrl = driver.getCurrentUrl();
        if (!currentUrl.equals(url)) {
            wait.until(ExpectedConditions.urlToBe(url));
        }
    }
    /**
     * Compares the title exactly; on a mismatch the shared wait runs until it matches or times
     * out.
     */
    public void waitForPageTitleToEqual(String title) {
        String currentTitle = driver.getTitle();
        if (!currentTitle.equals(title)) {
            wait.until(ExpectedConditions.titleIs(title));
        }
    }

    /**
     * Replaces the whole inline style attribute, so earlier inline styles are lost until something
     * writes them back.
     */
    public JavascriptExecutor highlightElementPermanently(WebElement element) {
        JavascriptExecutor jsexec = (JavascriptExecutor) driver;
        jsexec.executeScript("arguments[0].setAttribute('style', 'background: yellow; border: 4px solid red;');", element);
        return jsexec;
    }


    /**
     * Saves the inline style, shows the highlight for 100 ms, then writes the saved value back;
     * when the element had no style attribute the value written back is the text "null".
     */
    public void highlightInteractedElement(WebElement element) {
        String originalStyle = element.getAttribute("style");
        JavascriptExecutor js = highlightElementPermanently(element);
        sleep(100);
        js.executeScript("arguments[0].setAttribute('style', arguments[1]);", element, String.valueOf(originalStyle));
    }

    /**
     * Uses a 30-second limit, longer than the shared wait.
     */
    public void waitForJQuery() {
        waitForJQuery(30);
    }

    /**
     * Waits until all JQuery events are done.
     */
    public void waitForJQuery(int timeoutInSeconds) {
        // Pages without jQuery return at once; otherwise the wait ends when jQuery reports no
        // active requests.
        Boolean isJQueryDefined = (Boolean) ((JavascriptExecutor) driver).executeScript("return window.jQuery != undefined");
        if (isJQueryDefined) {
            //Wait for ajax requests
            WebDriverWait wait = new WebDriverWait(driver, Duration.ofSeconds(timeoutInSeconds));
            wait.until(driver -> (Boolean) ((JavascriptExecutor) driver).executeScript("return jQuery.active === 0"));
        }
    }

    /**
     * Adds 'form.active-form' to the beginning of the each css selector.
     *
     * @param cssSelector Valid css selector.
     * @return Valid css selector extended with form selector.
     */
    public String addActiveFormToCSS(String cssSelector) {
        // Each comma-separated part gets the prefix and the parts are rejoined with a bare comma;
        // "a, b" becomes "form.active-form a,form.active-form  b", and empty parts are dropped by
        // the split.
        log.trace("Adding form with class active-form to the beginning of '{}'", cssSelector);
        String[] splitCss = StringUtils.split(cssSelector, ",");
        for (int i = 0; i < splitCss.length; i++) {
            splitCss[i] = StringUtils.join("form.active-form ", splitCss[i]);
        }
        return StringUtils.join(splitCss, ",");
    }

    /**
     * Adds '[last()]' to the end of the xpath.
     *
     * @param xpath Valid xpath.
     * @return Valid xpath extended with index selector.
     */
    public String addLastToEndOfXpath(String xpath) {
        log.trace("Adding '[last()]' to the end of '{}'", xpath);
        // Wrapping in parentheses applies last() to the whole result set; "//tr" becomes
        // "(//tr)[last()]".
        return StringUtils.join("(", xpath, ")", "[last()]");
    }

    /**
     * Adds index to the end of the xpath.
     *
     * @param xpath Valid xpath.
     * @return Valid xpath extended with index selector.
     */
    public String addIndexToXpath(String xpath, int index) {
        // The index is zero-based and XPath positions start at 1, so index 0 on "//tr" gives
        // "(//tr)[1]".
        log.trace("Adding index [{}] to the end of '{}'", index + 1, xpath);
        return StringUtils.join("(", xpath, ")", "[", index + 1, "]");
    }

    /**
     * Waits for jQuery before and after sending SHIFT+CONTROL+F5, and returns this page so calls
     * can be chained.
     */
    public BasePage refreshPageDueToChanges() {
        waitForJQuery();
        holdKeyPressKeyRefresh(Keys.SHIFT, Keys.CONTROL, Keys.F5);
        waitForJQuery();
        return this;
    }
    /**
     * Picks the last handle in the order the driver's handle set yields.
     */
    public void switchToLastTab() {
        ArrayList<String> windows = new ArrayList<>(this.driver.getWindowHandles());
        this.driver.switchTo().window(windows.get(windows.size() - 1));
    }
    /**
     * Starts from the top document so each id is found inside the frame switched to before it;
     * with no ids this only returns to the top document.
     */
    public void waitAndSwitchToFrame(String... frameIds) {
        this.driver.switchTo().defaultContent();
        WebDriverWait wait = new WebDriverWait(this.driver, Duration.ofSeconds(10));
        Stream.of(frameIds)
                .forEach(f -> wait.until(ExpectedConditions.frameToBeAvailableAndSwitchToIt(f)));
    }

    public void verifyPageOpenedByTitleAndUrl(final String title, String url) {
        waitForJQuery();
        waitForPageTitleToEqual(title);
        waitForPageUrlToEqual(url);
    }

    /**
     * Two separate 5-second waits, one for the grid container to be visible and one for
     * readyState; a timeout in either gives false.
     */
    public boolean waitForCe() {
        try {
            new WebDriverWait(driver, Duration.ofSeconds(5))
                    .until(ExpectedConditions.visibilityOfElementLocated(By.id("entity_control-pcf_grid_control_container")));
            new WebDriverWait(driver, Duration.ofSeconds(5)).until(webDriver ->
                    ((JavascriptExecutor) webDriver).executeScript("return document.readyState")
                            .equals("complete"));
            return true;
        } catch (TimeoutException e) {
            return false;
        }
    }

    /**
     * The loop stops at the first displayed element; hidden ones and stale ones are skipped, so at
     * most one element is collected, as in hidden, stale, shown, shown where only the third is
     * waited on.
     */
    private void waitForInvisibilityOfAllElements(List<WebElement> listOfElements) {
        List<WebElement> displayedIndicators = new ArrayList<>();
        for (WebElement we : listOfElements) {
            try {
                if (we.isDisplayed()) {
                    displayedIndicators.add(we);
                } else {
                    continue;
                }
            } catch (StaleElementReferenceException elementReferenceException) {
                log.trace("Skipping wait for element {}", we);
                continue;
            }
            break;
        }
        if (!displayedIndicators.isEmpty()) {
            log.info("*** Waiting for {} element(s)...", displayedIndicators.size());
            wait.
                    ignoring(StaleElementReferenceException.class).
                    until(ExpectedConditions.invisibilityOfAllElements(displayedIndicators));
        }
    }

    /**
     * Sends the key to whatever element has focus, with jQuery waits before and after.
     */
    public void waitAndSendKey(Keys key) {
        waitForJQuery();
        Actions action = new Actions(driver);
        action
                .sendKeys(key)
                .build()
                .perform();
        waitForJQuery();
    }

    /**
     * Presses the key once per attempt and waits for jQuery after each press; zero or fewer
     * attempts do nothing.
     */
    public void scrollXY(Keys scrollDirection, int scrollAttempts) {
        Actions actions = new Actions(driver);
        for (int i = 0; i < scrollAttempts; i++) {
            actions.sendKeys(scrollDirection).build().perform();
            waitForJQuery();
        }
    }

    /**
     * The interrupt flag is restored after logging, so the calling thread can still see that it
     * was interrupted.
     */
    public void sleep(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            log.error(e.toString(), e);
            Thread.currentThread().interrupt();
        }
    }

    /**
     * The file name is the timestamp, page title and given name joined with no separators; the hh
     * pattern gives a 12-hour clock, so morning and evening captures differ only in the other
     * fields.
     */
    public void takeScreenshotSaveLocally(String fileName) {
        String pageTitle = driver.getTitle();
        File scrFile = ((TakesScreenshot) driver).getScreenshotAs(OutputType.FILE);
        String reportDirectory = new File(System.getProperty("user.dir")).getAbsolutePath() + "/target/surefire-reports/";
        SimpleDateFormat dateFormatter = new SimpleDateFormat("dd_MM_yyyy_hh_mm_ss");
        Calendar calendar = Calendar.getInstance();

        try {
            // A failed copy is logged and not thrown, so the test goes on without the screenshot.
            FileUtils.copyFile(scrFile, new File(reportDirectory + "/manual-screenshots/" + dateFormatter.format(calendar.getTime()) + pageTitle + fileName + ".png"));
        } catch (IOException e) {
            log.error("Failed to save the screenshot", e);
        }
    }

    /**
     * Location is the element's top-left corner in page coordinates as reported by the driver.
     */
    public Point getElementPosition(WebElement element) {
        return element.getLocation();
    }

    public int getElementAxisX(WebElement element) {
        return getElementPosition(element).getX();
    }

    public int getElementAxisY(WebElement element) {
        return getElementPosition(element).getY();
    }

    public boolean isCheckboxChecked(WebElement element) {
        // The state is read without clicking the element. A missing "checked" attribute parses as
        // false.
        waitForElementToBeClickable(element);
        return Boolean.parseBoolean(element.getAttribute("checked"));
    }

    /**
     * Reading the text forces the driver to reach for the alert; only NoAlertPresentException
     * becomes false, other exceptions reach the caller.
     */
    public boolean isAlertPresent() {
        try {
            driver.switchTo().alert().getText();
        } catch (NoAlertPresentException e) {
            log.debug("Exception!", e);
            return false;
        }
        return true;
    }

    /**
     * Throws when no alert is open; isAlertPresent can be checked first.
     */
    public void acceptAlert() {
        driver.switchTo().alert().accept();
    }

    public void dismissAlert() {
        driver.switchTo().alert().dismiss();
    }

    public void scrollToElement(WebElement element) {
        ((JavascriptExecutor) driver).executeScript("arguments[0].scrollIntoView(true);", element);
    }

    /**
     * Scrolls relative to the current position; negative values scroll up.
     */
    public void scrollDownPageByNumberOfPixels(int scrollTo) {
        ((JavascriptExecutor) driver).executeScript("window.scrollBy(0," + scrollTo + ")");
    }

    /**
     * Uses scrollBy, so the arguments move the page by those offsets from where it is now.
     */
    public void scrollPageTo(int xCoord, int yCoord) {
        ((JavascriptExecutor) driver).executeScript(String.format("window.scrollBy(%d,%d)", xCoord, yCoord));
    }

    /**
     * Scrolls to the bottom of the body's scroll height.
     */
    public void scrollPageToEnd() {
        ((JavascriptExecutor) driver).executeScript("window.scrollTo(0, document.body.scrollHeight)");
    }

    /**
     * Reads the selected state through the driver, unlike isCheckboxChecked which reads the
     * attribute.
     */
    public void assertCheckboxIsSelected(WebElement element) {
        Assert.assertTrue(element.isSelected());
    }

    public void assertCheckboxIsNotSelected(WebElement element) {
        Assert.assertFalse(element.isSelected());
    }

    public boolean isElementDisplayed(WebElement element) {
        // An element that stays hidden or absent for the whole wait gives false.
        try {
            wait.
                    ignoring(StaleElementReferenceException.class).
                    until(ExpectedConditions.
                            visibilityOf(element));
        } catch (TimeoutException e) {
            return false;
        }
        return element.isDisplayed();
    }

    /**
     * No wait is made; an element with no rendered text gives false.
     */
    public boolean isAnyTextDisplayed(WebElement element) {
        return !element.getText().isEmpty();
    }


    /**
     * Waits on the shared wait until the URL contains the text anywhere.
     */
    public void waitForUrlContains(String partOfUrl) {
        wait.until(ExpectedConditions.urlContains(partOfUrl));
    }

    protected void hoverMouseJava(WebElement element) {
        Actions builder = new Actions(driver);
        Action hoverMouseOver = builder.moveToElement(element).build();
        hoverMouseOver.perform();
    }

    /**
     * Only scrolls the element into view and pauses 500 ms; no mouse events are sent.
     */
    protected void hoverMouseJavaScript(WebElement element) {
        ((JavascriptExecutor) driver).executeScript("arguments[0].scrollIntoView(true);", element);
        sleep(500);
    }

    public void hover(WebElement hoverElement) {
        Actions builder = new Actions(driver);
        builder.moveToElement(hoverElement).perform();
    }

    public void moveToElementJavaScript(WebElement element) {
        hoverMouseJavaScript(element);
    }

    /**
     * Despite the name, moves the pointer with Actions after a half-second pause.
     */
    public void waitAndMoveToElementJavaScript(WebElement element) {
        sleep(500);
        moveToElement(element);
    }

    protected void moveToElement(WebElement element) {
        hoverMouseJava(element);
    }

    /**
     * Waits for clickability before hovering so the move is not made to an element that is not
     * ready.
     */
    public void waitAndMoveToElement(WebElement element) {
        wait.
                ignoring(StaleElementReferenceException.class).
                until(ExpectedConditions.
                        elementToBeClickable(element));
        moveToElement(element);
    }

    /**
     * Shared-wait version of the Duration overload: one retry after a timeout, so up to about 40
     * seconds in all.
     */
    public void waitForElementVisibility(WebElement element) {
        try {
            wait.
                    ignoring(StaleElementReferenceException.class).
                    until(ExpectedConditions.
                            visibilityOf(element));
        } catch (TimeoutException te) {
            wait.
                    ignoring(StaleElementReferenceException.class).
                    until(ExpectedConditions.
                            visibilityOf(element));
        }
    }

    /**
     * Also passes when no element matches the locator.
     */
    public void waitForElementNotPresent(By elementPath) {
        wait.until(ExpectedConditions.invisibilityOfElementLocated(elementPath));
    }
    public void waitForTextToDisplay(WebElement element, String text) {
        wait.until(ExpectedConditions.textToBePresentInElement(element, text));
    }

    /**
     * Each call waits, highlights and clicks before sending the key, so focus is set on this
     * element.
     */
    public void waitAndPressKey(WebElement element, Keys text) {
        log.info("Waiting for element to be clickable: {}", element);
        wait.
                ignoring(StaleElementReferenceException.class).
                until(ExpectedConditions.
                        elementToBeClickable(element));
        highlightInteractedElement(element);
        element.click();
        element.sendKeys(text);
    }

    public void pressKey(WebElement element, Keys keys) {
        waitAndPressKey(element, keys);
    }

    /**
     * Repeats the full wait, click and key press sequence each time; zero or fewer times does
     * nothing.
     */
    public void clickElementSlideRight(WebElement element, Keys keys, int timesToPressKey) {
        for (int i = 0; i < timesToPressKey; i++) {
            waitAndPressKey(element, keys);
        }
    }

    /**
     * Only logs; counts displayed children whose text is neither empty nor the placeholder "No
     * elements to display", and numbers them from 1.
     */
    public void iterate(By by, WebElement element) {
        List<WebElement> elements = element.findElements(by);
        int counter = 0;
        for (WebElement child : elements) {
            if (child.isDisplayed() && !child.getText().equalsIgnoreCase("") && !child.getText().equalsIgnoreCase("No elements to display")) {
                counter++;
                log.info("{}, {}", counter, child.getText());
            }
        }
    }

    public void pressKeyWithoutElement(Keys key) {
        Actions actions = new Actions(driver);
        actions.sendKeys(key).build().perform();
    }

    public void typeWithoutElement(CharSequence text) {
        Actions actions = new Actions(driver);
        actions.sendKeys(text).build().perform();
    }

    /**
     * Holds the first two keys, presses the third, then releases both held keys in one action.
     */
    public void holdKeyPressKeyRefresh(Keys key1, Keys key2, Keys key3) {
        Actions actionObject = new Actions(driver);
        actionObject.keyDown(key1).keyDown(key2).sendKeys(key3).keyUp(key1).keyUp(key2).build().perform();

    }

    public void holdKeyPressKey(Keys key1, Keys key2) {
        Actions actionObject = new Actions(driver);
        actionObject.keyDown(key1).sendKeys(key2).keyUp(key1).build().perform();
    }

    /**
     * Holds the modifier while typing the string, then releases it.
     */
    public void holdKeyPressKey(Keys keys, String key) {
        Actions actionObject = new Actions(driver);
        actionObject.keyDown(keys).sendKeys(key).keyUp(keys).build().perform();
    }

    /**
     * Pauses a fixed 2 seconds, then waits for visibility on the shared wait before the context
     * click.
     */
    public void waitAndRightClick(WebElement element) {
        Actions actions = new Actions(driver);
        sleep(2000);
        waitForElementVisibility(element);
        actions.contextClick(element).perform();
    }

    /**
     * Clicks to focus, clears, then types, so the field holds only the given text afterwards.
     */
    public void waitClearAndType(WebElement element, String text)  {
        log.info("Waiting for element to be clickable...{}", element);
        wait.
                ignoring(StaleElementReferenceException.class).
                until(ExpectedConditions.
                        elementToBeClickable(element));
        highlightInteractedElement(element);
        element.click();
        element.clear();
        element.sendKeys(text);
    }

    /**
     * When the link is hidden the tab is clicked first to show it; both branches end by clicking
     * the link, with one-second pauses around the whole step.
     */
    public void openTabIfLinkNotShown(WebElement tabElement, WebElement linkElement) {
        log.info("Starting openTabIfLinkNotShown");
        sleep(1000);
        if (!linkElement.isDisplayed()) {
            waitAndClick(tabElement);
            waitAndClick(linkElement);
        } else {
            waitAndClick(linkElement);
        }
        sleep(1000);
        log.info("Finished openTabIfLinkNotShown");
    }

    /**
     * Types one character at a time to the focused element with 200 ms before and after each, so a
     * 5-character text takes about 2 seconds.
     */
    public void typeSlowly(String text) {
        for (int i = 0; i < text.length(); i++) {
            sleep(200);
            typeWithoutElement(String.valueOf(text.charAt(i)));
            sleep(200);
        }
    }


    /**
     * Result has the form "PR <user> <32 hex chars>", since the hyphens are removed from the
     * random UUID.
     */
    public String getRandomUUID() {
        String uuid = UUID.randomUUID().toString().replace("-", "");
        String username = System.getProperty("user.name");
        return String.format("PR %s %s", username, uuid);
    }

    /**
     * Clicks the parent only when the descendant is shown, closing an open section; the one-second
     * pause comes before the check.
     */
    public void clickTableTitleIfOpened(WebElement parentElement, WebElement descendantElement) {
        sleep(1000);
        if (descendantElement.isDisplayed()) {
            waitAndClick(parentElement);
        }
    }

    /**
     * Mirror of clickTableTitleIfOpened: clicks the parent only when the descendant is hidden.
     */
    public void clickTableTitleIfNotOpened(WebElement parentElement, WebElement descendantElement) {
        sleep(1000);
        if (!descendantElement.isDisplayed()) {
            waitAndClick(parentElement);
        }
    }

    /**
     * Clicks once, waits a second, and clicks again only if the descendant is still hidden.
     */
    public void clickAncestorAndClickAgainIfDescNotDisplayed(WebElement parentElement, WebElement descendantElement) {
        waitAndClick(parentElement);
        sleep(1000);
        if (!descendantElement.isDisplayed()) {
            waitAndClick(parentElement);
        }
    }

    /**
     * Same key sequence as holdKeyPressKeyRefresh.
     */
    public void threeKeysNoElement(Keys key1, Keys key2, Keys key3) {

        Actions actionObject = new Actions(driver);
        actionObject.keyDown(key1).keyDown(key2).sendKeys(key3).keyUp(key1).keyUp(key2).build().perform();
    }




    public WebElement findElementByPartialLinkText(String partialLinkText) {
        return driver.findElement(By.partialLinkText(partialLinkText));
    }


    /**
     * The values are put straight into the XPath inside single quotes, so a value holding a single
     * quote breaks the expression.
     */
    public WebElement findElementByXpathContains(String locatorStrategy, String contains) {
        return driver.findElement(By.xpath(String.format("//*[contains(@%s, '%s')]", locatorStrategy, contains)));
    }

    public WebElement findElementByXpathContains(String tag, String locatorStrategy, String contains) {
        return driver.findElement(By.xpath(String.format("//%s[contains(@%s, '%s')]", tag, locatorStrategy, contains)));
    }


    /**
     * Uses double quotes around the text, so the text itself can contain single quotes but not
     * double quotes.
     */
    public WebElement findElementByXpathText(String text) {
        return driver.findElement(By.xpath(String.format("//*[contains(text(), \"%s\")]", text)));
    }


    /**
     * Returns an empty list when nothing matches, unlike the findElement lookups, which throw.
     */
    public List<WebElement> findElementsByXpath(String xpath) {
        return driver.findElements(By.xpath(xpath));
    }

    public List<WebElement> findElementsByCss(String css) {
        return driver.findElements(By.cssSelector(css));
    }


    /**
     * Sends backspaces to the focused element with no pause between them.
     */
    public void deleteInputCharsWithBackSpace(int keypressAmount) {
        for (int i = 0; i < keypressAmount; i++) {
            pressKeyWithoutElement(Keys.BACK_SPACE);
        }
    }


    /**
     * Escape after selecting closes any list the browser has left open.
     */
    public void getDropdownSelectByVisibleText(WebElement element, String text) {
        wait
                .ignoring(StaleElementReferenceException.class)
                .until(ExpectedConditions
                        .elementToBeClickable(element));
        Select select = new Select(element);
        select.selectByVisibleText(text);
        sleep(100);
        pressKeyWithoutElement(Keys.ESCAPE);
    }

    /**
     * Moves through the options by keyboard and assumes focus is on the dropdown with the first
     * option highlighted; for options A, B, C and value "c", two ARROW_DOWN presses then ENTER
     * pick C, and with no match only arrows are sent.
     */
    public void pickSelectWithValue(WebElement element, String value) {
        List<WebElement> options = getAllDropdownOptionsFromElement(element);
        for (WebElement option : options) {
            log.info(option.getText());
            if (option.getText().equalsIgnoreCase(value)) {
                pressKeyWithoutElement(Keys.ENTER);
                break;
            } else {
                driver.switchTo().activeElement().sendKeys(Keys.ARROW_DOWN);
            }
        }
    }

    public List<WebElement> getAllDropdownOptionsFromElement(WebElement element) {
        return new Select(element).getOptions();
    }


    /**
     * The check runs after each press, so asking for more than 101 tabs sends 102 of them and then
     * throws.
     */
    public void tabToElement(int numberOfTabs) {
        for (int i = 0; i < numberOfTabs; i++) {
            sleep(100);
            pressKeyWithoutElement(Keys.TAB);
            if (i > 100) {
                throw new RuntimeException("Error using tabToElement method");
            }
        }
    }

    /**
     * Tabs until the focused element's text equals the given text ignoring case, then presses
     * ENTER; after 21 tabs without a match it throws.
     */
    public void tabToElementText(String text) throws RuntimeException {

        int counter = 0;
        do {
            counter++;
            sleep(200);
            pressKeyWithoutElement(Keys.TAB);
            if (driver.switchTo().activeElement().getText().equalsIgnoreCase(text)) {
                sleep(500);
                log.info("Found element with text: {}", text);
                pressKeyWithoutElement(Keys.ENTER);
                sleep(1000);
                return;
            }
            if (counter > 20) {
                throw new RuntimeException("Could not get active elements text" + text);
            }
        } while (!driver.switchTo().activeElement().getText().equalsIgnoreCase(text));

    }


    /**
     * A null element returns at once; otherwise waits up to the given seconds for it to disappear.
     */
    protected void waitForXSec(WebElement element, int timeInSeconds) {
        if (element == null) {
            return;
        }

        WebDriverWait waitLonger = new WebDriverWait(driver, Duration.ofSeconds(timeInSeconds),Duration.ofMillis(POLLING_IN_MILLISECONDS));
        waitLonger.until(ExpectedConditions.invisibilityOf(element));
    }

    /**
     * Same as waitForXSec with a fixed 300-second limit.
     */
    private void waitFor300Sec(WebElement element) {
        if (element == null) {
            return;
        }

        WebDriverWait waitLonger = new WebDriverWait(driver, Duration.ofSeconds(300), Duration.ofMillis(POLLING_IN_MILLISECONDS));
        waitLonger.until(ExpectedConditions.invisibilityOf(element));
    }
    public void waitForElementInvisibility(WebElement element) {
        wait.until(ExpectedConditions.invisibilityOf(element));
    }

    public void waitForElementToBeClickable(WebElement element) {
        wait
                .ignoring(StaleElementReferenceException.class)
                .until(ExpectedConditions
                        .elementToBeClickable(element));
    }

    public void waitForElementPresent(By elementPath) {
        wait
                .until(ExpectedConditions
                        .visibilityOfElementLocated(elementPath));
    }
    /**
     * CONTROL and "a" go in one sendKeys call, so CONTROL is held while "a" is pressed and
     * released at the end of the call.
     */
    public void clearTextWithSelectAll(WebElement webElement) {
        log.info("Removing text from element.");
        sleep(250);
        webElement.sendKeys(Keys.CONTROL, "a");
        sleep(100);
        webElement.sendKeys(Keys.DELETE);
        sleep(250);
    }

    /**
     * Robot sends Escape at operating system level, which reaches a native file dialog that
     * WebDriver cannot; when Robot cannot be created this is only logged.
     */
    public void closeFileBrowseDialog(WebElement element) {
        hoverMouseJavaScript(element);
        try {
            Robot robot = new Robot();
            robot.keyPress(KeyEvent.VK_ESCAPE);
            robot.keyRelease(KeyEvent.VK_ESCAPE);
        } catch (AWTException e) {
            log.info("Robot isn't initialized!");
        }
    }

    /**
     * When both a list and a single element are given, the list is used; any failure, timeout
     * included, is logged and swallowed.
     */
    public void waitOnElementsVisibilityForXSec(List<WebElement> elements, WebElement element, int secondsTimeOut) {
        if (element == null && elements == null) {
            return;
        }

        WebDriverWait waitLonger = new WebDriverWait(driver, Duration.ofSeconds(secondsTimeOut), Duration.ofMillis(POLLING_IN_MILLISECONDS / 2));
        try {
            if (elements != null) {
                waitLonger.until(ExpectedConditions.visibilityOfAllElements(elements));
            } else {
                waitLonger.until(ExpectedConditions.visibilityOf(element));
            }

        } catch (Exception e) {
            log.debug("Element not appeared in {} seconds.", secondsTimeOut);
        }
    }

    /**
     * Each task calls waitForPageToLoad on the same driver; the loop checks the first future
     * before the second, so if both are done it returns true, and it returns as soon as a task
     * ends whether its wait succeeded or timed out.
     */
    public boolean doesElement1LoadFasterThanElement2(By locator1, By locator2) {
        ExecutorService executor = Executors.newFixedThreadPool(2);

        Future<Boolean> future1 = executor.submit(() -> waitForPageToLoad(driver, locator1));
        Future<Boolean> future2 = executor.submit(() -> waitForPageToLoad(driver, locator2));

        while (true) {
            if (future1.isDone()) {
                executor.shutdownNow();
                return true;
            }
            if (future2.isDone()) {
                executor.shutdownNow();
                return false;
            }
        }
    }

    /**
     * Uses findElements so an absent element gives an empty list instead of an exception;
     * returning null tells the wait to keep polling, and the limit ending throws TimeoutException.
     */
    public void waitForWebElementToAppear(By elementToWaitFor, Duration maxWaitTime, Duration pollInterval) {
        log.info("Waiting for web element to appear ...");
        WebDriverWait wait = new WebDriverWait(driver, maxWaitTime, pollInterval);
        wait.until(driver -> {
                    if (!driver.findElements(elementToWaitFor).isEmpty()) {
                        return true;
                    }
                    log.debug("Still waiting for web element to appear...");
                    return null;
                }
        );
    }

    /**
     * The visibility and clickability waits each get the full limit, so the call can take up to
     * twice maxWaitTime.
     */
    public void waitForElementToBeInteractable(WebElement element, Duration maxWaitTime) {
        WebDriverWait wait = new WebDriverWait(driver, maxWaitTime);

        log.debug("Element {}", element);
        wait.until(ExpectedConditions.visibilityOf(element));
        wait.until(ExpectedConditions.elementToBeClickable(element));

        log.debug("Element is visible and interactable.");
    }

    public void waitForElementToBeInteractable(WebElement element, int maxWaitTimeInSeconds) {
        waitForElementToBeInteractable(element, Duration.ofSeconds(maxWaitTimeInSeconds));
    }

    /**
     * Fetches the hub URL and looks for the Selenoid banner text in the body; a failed response, a
     * missing body or an IOException all give false.
     */
    public boolean isRunningInSelenoid() {
        OkHttpClient client = new OkHttpClient();

        // Build the request
        Request request = new Request.Builder()
                .url(TestDataHelpers.getHubUrl())
                .build();

        try (Response response = client.newCall(request).execute()) {
            if (response.isSuccessful() && response.body() != null
                    && response.body().string().contains("You are using Selenoid")) {
                log.info("Selenoid detected.");
                return true;
            }
            log.info("You are running tests using Selenium Server.");
        } catch (IOException e) {
            log.error("Error checking Selenoid API availability: {}", e.getMessage());
        }
        return false;
    }

    /**
     * The script scrolls the element to the centre, adds tabindex -1 when missing so a plain
     * element can take focus, focuses it, and fires focus and focusin events; true only when the
     * document's active element is this element.
     */
    public boolean jsFocus(WebElement element) {
        JavascriptExecutor js = (JavascriptExecutor) driver;
        try {
            Object result = js.executeScript(
                    "if(!arguments[0]) return false;" +
                            "arguments[0].scrollIntoView({block:'center', inline:'center'});" +
                            "if(!arguments[0].hasAttribute('tabindex')) arguments[0].setAttribute('tabindex','-1');" +
                            "if (arguments[0].focus) arguments[0].focus({preventScroll:true});" +
                            "arguments[0].dispatchEvent(new FocusEvent('focus', {bubbles:false}));" +
                            "arguments[0].dispatchEvent(new FocusEvent('focusin', {bubbles:true}));" +
                            "return document.activeElement === arguments[0];",
                    element
            );
            return result instanceof Boolean focused && focused;
        } catch (Exception e) {
            log.error("Failed to execute JavaScript focus script: {}", e.getMessage());
            return false;
        }
    }

    /**
     * Assert.fail throws AssertionError, so a null element ends the test here.
     */
    public void isElementNull(WebElement element){
        if(element == null){
            log.error("Element is null can't proceed with the test.");
            Assert.fail("Element is null");
        }
    }

    /**
     * Stale references are retried up to maxAttempts, and before the last attempt the previously
     * found element is focused through jsFocus, which returns false for null; with maxAttempts 3
     * that happens at attempt index 2, while a timeout returns null at once.
     */
    public WebElement getAndWaitForElement(By locator, int durationInSeconds, int maxAttempts){
        WebDriverWait wait = new WebDriverWait(driver, Duration.ofSeconds(durationInSeconds));
        WebElement element = null;
        int attempts = 0;
        while(attempts < maxAttempts) {
            try {
                sleep(100);
                if(attempts + 1 == maxAttempts){
                    jsFocus(element);
                }
                element = wait.until(ExpectedConditions.presenceOfElementLocated(locator));
                element = wait.until(ExpectedConditions.elementToBeClickable(element));
                break;
            } catch (StaleElementReferenceException e) {
                attempts++;
                log.info("Attempting to recover from StaleElementReferenceException, attempt {}/{}", attempts, maxAttempts);
            } catch (TimeoutException e) {
                log.error("Element not found within timeout for locator: {}", locator);
                return null;
            }
        }
        // Reached with null only when every attempt went stale, in which case the test fails here.
        isElementNull(element);
        // The refreshed condition looks the element up again if it went stale, so the returned
        // element is clickable at return time.
        wait.until(ExpectedConditions.refreshed(ExpectedConditions.elementToBeClickable(element)));
        return element;
    }

    /**
     * Discards the element; a timeout inside returns null, so this returns normally even when
     * nothing was found.
     */
    public void waitForElement(By locator, int durationInSeconds) {
        getAndWaitForElement(locator, durationInSeconds, 3);
    }

    public void waitForElement(By locator) {
        getAndWaitForElement(locator, 10, 3);
    }

    public void waitForElement(String xpath, int durationInSeconds) {
        getAndWaitForElement(xpath, durationInSeconds);
    }

    public WebElement getAndWaitForElement(String xpath, int durationInSeconds){
        By locator = By.xpath(xpath);
        return getAndWaitForElement(locator, durationInSeconds, 3);
    }

    /**
     * Closing leaves the driver without a current window, so switching to a remaining tab is
     * needed before further commands.
     */
    public void closeCurrentTab() {
        driver.close();
        switchToLastTab();
    }

    /**
     * Only the first downloaded file name is used, after a fixed 5-second pause for the download
     * to finish.
     */
    protected String downloadAndStoreFile(DownloadEvent downloadEvent, FileType fileDownloader) throws IOException, URISyntaxException {
        log.info("Storing downloaded file to local storage...");
        sleep(5000);
        String fileName = downloadEvent.getDownloadedFiles().get(0);
        String localFilePath = StringUtils.join(System.getProperty("java.io.tmpdir"), File.separator, fileName);

        // A URI built from the path alone percent-encodes characters such as spaces, so "my
        // report.pdf" becomes "my%20report.pdf" in the request, while the local path keeps the raw
        // name.
        URI uri = new URI(null, null, fileName, null);

        fileDownloader.storeToFile(StringUtils.join(downloadEvent.getEndpointUri(), uri.toASCIIString()), localFilePath);
        log.info("Files successfully stored to {}.", localFilePath);
        return localFilePath;
    }
    /**
     * Moves the pointer to the centre of the body so hover-triggered tooltips close.
     */
    public void genericDismissToolTip(){
        Actions actions = new Actions(driver);
        WebElement bodyElement = driver.findElement(By.tagName("body"));
        actions.moveToElement(bodyElement).perform();
    }

    /**
     * Runs the task until it succeeds or fails maxRetries times, sleeping between failures but not
     * after the last one, then rethrows that last exception; maxRetries of zero or less never runs
     * the task.
     */
    public void genericRetry(Runnable codeToRetry, Runnable recoverCode, int maxRetries, int delayInMillis) {
        int attempts = 0;
        while (attempts < maxRetries) {
            try {
                codeToRetry.run();
                return;
            } catch (Exception e) {
                attempts++;
                if(recoverCode != null){
                    // Recovery runs once through a single-try retry, so a recovery failure is
                    // thrown straight out of this method and stops the remaining attempts.
                    genericRetry(recoverCode, null, 1,0);
                }
                log.warn("Attempt {} failed: {}", attempts, e.getMessage());
                if (attempts >= maxRetries) {
                    log.error("Max retries reached. Failing the operation.");
                    throw e;
                }
                sleep(delayInMillis);
            }
        }
    }

}
