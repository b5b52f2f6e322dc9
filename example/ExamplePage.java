import com.eltaro.common.base.selenium.BasePage;

import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.support.FindBy;

public class ExamplePage extends BasePage {

    @FindBy(id = "name")
    private WebElement name;
    @FindBy(id = "greet")
    private WebElement greet;
    @FindBy(id = "greeting")
    private WebElement greeting;

    public ExamplePage(WebDriver driver) {
        super(driver);
    }

    public void greet(String who) {
        waitAndSendKeys(name, who);
        waitAndClick(greet);
    }

    public String greeting() {
        return greeting.getText();
    }
}
