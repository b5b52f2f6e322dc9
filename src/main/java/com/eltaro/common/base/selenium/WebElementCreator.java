package com.eltaro.common.base.selenium;

import java.lang.reflect.Proxy;

import org.openqa.selenium.By;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.WrapsElement;
import org.openqa.selenium.interactions.Locatable;
import org.openqa.selenium.support.pagefactory.AbstractAnnotations;
import org.openqa.selenium.support.pagefactory.DefaultElementLocator;
import org.openqa.selenium.support.pagefactory.internal.LocatingElementHandler;

/**
 * Creates elements for a page from a locator, the way PageFactory creates its @FindBy fields.
 */
public class WebElementCreator {

    private final BasePage page;
    private final WebDriver driver;

    public WebElementCreator(BasePage page, WebDriver driver) {
        this.page = page;
        this.driver = driver;
    }

    /**
     * The returned element looks the locator up on each call, so a wait on it polls until the
     * element appears.
     */
    public WebElement initElement(By by) {
        DefaultElementLocator locator = new DefaultElementLocator(driver, new AbstractAnnotations() {
            @Override
            public By buildBy() {
                return by;
            }

            @Override
            public boolean isLookupCached() {
                return false;
            }
        });
        return (WebElement) Proxy.newProxyInstance(page.getClass().getClassLoader(),
                new Class<?>[]{WebElement.class, WrapsElement.class, Locatable.class},
                new LocatingElementHandler(locator));
    }
}
