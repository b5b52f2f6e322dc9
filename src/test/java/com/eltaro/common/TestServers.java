package com.eltaro.common;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.openqa.selenium.chrome.ChromeOptions;
import org.openqa.selenium.grid.Main;
import org.testng.ISuite;
import org.testng.ISuiteListener;
import org.testng.TestListenerAdapter;
import org.testng.TestNG;
import org.testng.xml.XmlClass;
import org.testng.xml.XmlSuite;
import org.testng.xml.XmlTest;
import docker.DockerStandIn;
import selenoid.SelenoidStandIn;

/**
 * Starts what the browser tests run against: a Selenium Grid from grid.toml, the Selenoid and
 * Docker engine stand-ins in front of it, and a server for the pages under src/test/resources/pages.
 */
public class TestServers implements ISuiteListener {

    public static final String GRID = "http://localhost:4455/";
    public static final String PAGES = "http://localhost:4457/";

    @Override
    public void onStart(ISuite suite) {
        try {
            Main.main(new String[]{"standalone", "--config", "grid.toml", "--port", "4455"});
            SelenoidStandIn.start(4456, GRID);
            DockerStandIn.start(4458, GRID);
            HttpServer pages = HttpServer.create(new InetSocketAddress("localhost", 4457), 0);
            pages.createContext("/", exchange -> {
                Path file = Paths.get("src/test/resources/pages", exchange.getRequestURI().getPath());
                byte[] body = Files.readAllBytes(file);
                boolean html = file.toString().endsWith(".html");
                exchange.getResponseHeaders().add("Content-Type", html ? "text/html" : "text/csv");
                if (!html) {
                    exchange.getResponseHeaders().add("Content-Disposition", "attachment");
                }
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            });
            pages.start();
            for (int i = 0; i < 120 && !gridStatus().contains("\"ready\": true"); i++) {
                Thread.sleep(500);
            }
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String gridStatus() {
        try {
            return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(GRID + "status")).build(),
                    HttpResponse.BodyHandlers.ofString()).body();
        } catch (IOException | InterruptedException e) {
            return "";
        }
    }

    /** The flags a root session on a machine without a display needs. */
    public static ChromeOptions headless() {
        return new ChromeOptions().addArguments("--headless=new", "--no-sandbox");
    }

    /** Runs the classes in a TestNG suite of their own, as a user's suite with these parameters would. */
    public static TestListenerAdapter runSuite(Map<String, String> parameters, Class<?>... classes) {
        XmlSuite suite = new XmlSuite();
        suite.setName("inner");
        suite.setConfigFailurePolicy(XmlSuite.FailurePolicy.CONTINUE);
        XmlTest test = new XmlTest(suite);
        test.setName("inner");
        test.setParameters(parameters);
        test.setXmlClasses(Arrays.stream(classes).map(XmlClass::new).toList());
        TestNG testng = new TestNG(false);
        testng.setXmlSuites(List.of(suite));
        TestListenerAdapter results = new TestListenerAdapter();
        testng.addListener(results);
        testng.run();
        return results;
    }
}
