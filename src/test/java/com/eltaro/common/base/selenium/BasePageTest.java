package com.eltaro.common.base.selenium;

import com.eltaro.common.TestServers;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import org.openqa.selenium.By;
import org.openqa.selenium.ElementClickInterceptedException;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.Keys;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.support.FindBy;
import org.openqa.selenium.support.ui.Select;
import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Test;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertFalse;
import static org.testng.Assert.assertNull;
import static org.testng.Assert.expectThrows;
import static org.testng.Assert.assertTrue;

public class BasePageTest extends SeleniumTest {

    public static class TestPage extends BasePage {
        @FindBy(id = "who")
        WebElement who;
        @FindBy(id = "greet")
        WebElement greet;
        @FindBy(id = "out")
        WebElement out;
        @FindBy(id = "dbl")
        WebElement dbl;
        @FindBy(id = "ctx")
        WebElement ctx;
        @FindBy(id = "later")
        WebElement later;
        @FindBy(id = "pick")
        WebElement pick;
        @FindBy(id = "agree")
        WebElement agree;
        @FindBy(id = "ask")
        WebElement ask;
        @FindBy(id = "mod")
        WebElement mod;
        @FindBy(id = "under")
        WebElement under;
        @FindBy(id = "gone")
        WebElement gone;

        public TestPage(WebDriver driver) {
            super(driver);
        }
    }

    private TestPage page;

    public BasePageTest() {
        super(TestServers.headless());
    }

    @BeforeMethod
    public void openPage() {
        getDriver().get(TestServers.PAGES + "index.html");
        page = new TestPage(getDriver());
    }

    @Test
    public void clicksAndTypingChangeThePage() {
        page.waitAndSendKeys(page.who, "Ann");
        page.waitAndClick(page.greet);
        assertEquals(page.out.getText(), "Hello Ann");

        page.waitClearAndType(page.who, "Bob");
        page.clickWithJavaScript(page.greet);
        assertEquals(page.out.getText(), "Hello Bob");

        page.clearTextWithSelectAll(page.who);
        page.typeWithoutElement("Cy");
        page.clickWithActions(page.greet);
        assertEquals(page.out.getText(), "Hello Cy");

        page.altClick(page.mod);
        assertEquals(page.out.getText(), "alt");
        expectThrows(ElementClickInterceptedException.class, () -> page.waitAndClick(page.under));
        expectThrows(ElementClickInterceptedException.class, () -> page.waitAndClick("//button[@id='under']"));

        page.doubleClickWithActions(page.dbl);
        assertEquals(page.out.getText(), "double");
        page.waitAndRightClick(page.ctx);
        assertEquals(page.out.getText(), "right");

        page.waitAndClear(page.who);
        page.waitAndClick(page.who);
        page.holdKeyPressKey(Keys.SHIFT, "dan");
        page.tabToElementText("Greet");
        assertEquals(page.out.getText(), "Hello DAN");

        page.highlightElementPermanently(page.greet);
        assertTrue(page.greet.getAttribute("style").contains("yellow"));
        page.scrollPageToEnd();
        page.scrollToElement(page.who);
        assertTrue(page.isElementDisplayed(page.who));
        assertFalse(page.isElementDisplayed(page.gone));
    }

    @Test
    public void waitsForPageAndElementStates() {
        page.waitForPageTitleToEqual("Test Page");
        page.verifyPageOpenedByTitleAndUrl("Test Page", TestServers.PAGES + "index.html");
        page.waitForUrlContains("index");
        ((JavascriptExecutor) getDriver()).executeScript("window.jQuery = {active: 0}");
        page.waitForJQuery();
        assertTrue(BasePage.waitForPageToLoad(getDriver(), By.id("greet")));
        assertTrue(page.doesElement1LoadFasterThanElement2(By.id("greet"), By.id("missing")));
        page.waitForElementNotPresent(By.id("missing"));
        assertNull(page.getAndWaitForElement("//*[@id='missing']", 1));

        page.waitAndClick(page.later);
        page.waitAndClick("//button[@id='late']");
        page.waitForTextToDisplay(page.out, "late");
        assertEquals(page.getAndWaitForElement(By.id("late"), 5, 3).getText(), "Late");
    }

    @Test
    public void dropdownFrameAlertAndCheckbox() {
        page.getDropdownSelectByVisibleText(page.pick, "Two");
        assertEquals(new Select(page.pick).getFirstSelectedOption().getText(), "Two");
        assertEquals(page.getAllDropdownOptionsFromElement(page.pick).size(), 2);

        page.waitAndSwitchToFrame("frame");
        assertEquals(getDriver().findElement(By.id("inner")).getText(), "In frame");
        getDriver().switchTo().defaultContent();

        assertFalse(page.isAlertPresent());
        page.waitAndClick(page.ask);
        assertTrue(page.isAlertPresent());
        page.acceptAlert();
        assertFalse(page.isAlertPresent());

        assertFalse(page.isCheckboxChecked(page.agree));
        page.waitAndClick(page.agree);
        assertTrue(page.isCheckboxChecked(page.agree));
        page.assertCheckboxIsSelected(page.agree);
    }

    @Test
    public void locatorsAreBuiltAndElementsFound() {
        assertEquals(page.addActiveFormToCSS("input,button"), "form.active-form input,form.active-form button");
        assertEquals(page.addLastToEndOfXpath("//a"), "(//a)[last()]");
        assertEquals(page.addIndexToXpath("//a", 1), "(//a)[2]");
        assertEquals(getDriver().findElement(By.xpath(page.addIndexToXpath("//a", 1))).getText(), "Report");
        assertEquals(page.findElementByXpathContains("id", "gree").getText(), "Greet");
        assertEquals(page.findElementByXpathContains("a", "href", ".csv").getText(), "Report");
        assertEquals(page.findElementByXpathText("Doub").getAttribute("id"), "dbl");
        assertEquals(page.findElementsByCss("a").size(), 3);
    }

    @Test
    public void genericRetryRecoversAndRethrowsAfterTheLastAttempt() {
        AtomicInteger attempts = new AtomicInteger();
        AtomicInteger recoveries = new AtomicInteger();
        page.genericRetry(() -> {
            if (attempts.incrementAndGet() < 3) {
                throw new IllegalStateException("attempt " + attempts.get());
            }
        }, recoveries::incrementAndGet, 3, 10);
        assertEquals(attempts.get(), 3);
        assertEquals(recoveries.get(), 2);

        attempts.set(0);
        IllegalStateException last = expectThrows(IllegalStateException.class, () -> page.genericRetry(() -> {
            throw new IllegalStateException("attempt " + attempts.incrementAndGet());
        }, null, 2, 10));
        assertEquals(last.getMessage(), "attempt 2");
    }

    @Test
    public void screenshotIsSavedLocally() throws Exception {
        page.takeScreenshotSaveLocally("-shot");
        File[] shots = new File("target/surefire-reports/manual-screenshots")
                .listFiles((dir, name) -> name.endsWith("Test Page-shot.png"));
        assertTrue(shots != null && shots.length > 0);
        byte[] header = Arrays.copyOf(Files.readAllBytes(shots[0].toPath()), 4);
        assertEquals(header, new byte[]{(byte) 0x89, 'P', 'N', 'G'});
    }
}
