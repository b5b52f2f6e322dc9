import com.eltaro.common.base.selenium.SeleniumTest;

import java.nio.file.Paths;

import org.openqa.selenium.chrome.ChromeOptions;
import org.testng.Assert;
import org.testng.annotations.Test;

public class ExampleTest extends SeleniumTest {

    public ExampleTest() {
        // A browser run as root without a display needs these.
        super(new ChromeOptions().addArguments("--headless=new", "--no-sandbox"));
    }

    @Test
    public void greetsInOneTabAndClosesAnother() {
        getDriver().get(Paths.get("example/page.html").toUri().toString());
        ExamplePage page = new ExamplePage(getDriver());
        page.greet("Ada");
        Assert.assertEquals(page.greeting(), "Hello Ada");

        openNewTab();
        Assert.assertEquals(getDriver().getWindowHandles().size(), 2);
        switchToMainTab();
        closeOpenedTabs();
        Assert.assertEquals(getDriver().getWindowHandles().size(), 1);
        Assert.assertEquals(getDriver().getTitle(), "Example");
    }
}
