/*
 * Maps a browser name, matched without regard to case, to capabilities built by OptionsManager;
 * only the Chrome branch receives the recordRun flag.
 */
package com.eltaro.common.base.selenium;

import org.openqa.selenium.Capabilities;

public class CapabilityFactory {

    public Capabilities capabilities;

    public Capabilities getCapabilities(String browser, boolean recordRun) {
        if (browser.equalsIgnoreCase("chrome")) {
            capabilities = OptionsManager.getChromeOptions(recordRun);
        } else if (browser.equalsIgnoreCase("firefox")) {
            capabilities = OptionsManager.getFirefoxOptions();
        } else if (browser.equalsIgnoreCase("edge")) {
            capabilities = OptionsManager.getEdgeOptions();
        }

        // A name matching none of the branches leaves the field as it was, which is null on a new
        // instance.
        return capabilities;
    }
}
