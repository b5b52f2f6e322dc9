/*
 * Reads a CSV stream into an in-memory list of records that the getters then index by row and
 * column. parseFile must run before any getter, because content stays null until then. Each later
 * parse replaces the earlier records.
 */
package com.eltaro.common.base.selenium.downloads.filetypes;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CsvFile extends FileType {

    private static final Logger LOGGER = LoggerFactory.getLogger(CsvFile.class);
    private static final String FILE_EXTENSION = ".csv";
    private List<CSVRecord> content;

    @Override
    public void parseFile(InputStream fileStream) throws IOException {
        LOGGER.info("Parsing CSV file with default delimiter...");
        // RFC4180 uses a comma delimiter; the reader uses the platform default charset.
        CSVParser parser = new CSVParser(new InputStreamReader(fileStream), CSVFormat.RFC4180);
        content = parser.getRecords();
    }

    public void parseFile(InputStream fileStream, char delimiter) throws IOException {
        LOGGER.info("Parsing CSV file with custom delimiter '{}'...", delimiter);
        // newFormat sets only the delimiter, with no quote character, so quoted fields are not
        // unwrapped as they are with RFC4180.
        CSVParser parser = new CSVParser(new InputStreamReader(fileStream), CSVFormat.newFormat(delimiter));
        content = parser.getRecords();
    }

    public void printContent() {
        content.forEach(System.out::println);
    }

    public List<CSVRecord> getData() {
        LOGGER.info("Fetching data from CSV file...");
        return content;
    }

    /**
     * Arguments are column first, then row, but lookup is row first, so getValue(1, 0) returns the
     * second field of the first record.
     */
    public String getValue(int columnIndex, int rowIndex) {
        LOGGER.info("Retrieving value from CSV in column {} and row {}...", columnIndex, rowIndex);
        return content.get(rowIndex).get(columnIndex);
    }

    @Override
    public String getFileExtension() {
        return FILE_EXTENSION;
    }
}
