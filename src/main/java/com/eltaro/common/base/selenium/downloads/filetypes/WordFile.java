/*
 * Keeps a parsed Word document and exposes its body paragraphs by index: as per-run text lists, as
 * whole-paragraph text, or as the index of the first paragraph holding a value. parseFile must run
 * first, since document starts null.
 */
package com.eltaro.common.base.selenium.downloads.filetypes;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WordFile extends FileType {

    private static final Logger LOGGER = LoggerFactory.getLogger(WordFile.class);
    private static final String FILE_EXTENSION = ".docx";
    private XWPFDocument document;

    @Override
    public void parseFile(InputStream fileStream) throws IOException {
        document = new XWPFDocument(fileStream);
    }

    /**
     * Key i is the paragraph's position in getParagraphs, the same index getParagraphText and
     * findValue use. Each list holds that paragraph's runs in order, so one visible sentence may
     * be split across several entries.
     */
    public Map<Integer, List<String>> getDocumentData() {
        LOGGER.info("Fetching data from Word document...");
        Map<Integer, List<String>> data = new HashMap<>();

        int i = 0;
        for (XWPFParagraph paragraph : document.getParagraphs()) {
            data.put(i, new ArrayList<>());
            for (XWPFRun run : paragraph.getRuns()) {
                data.get(i).add(run.text());
            }
            i++;
        }

        return data;
    }

    /**
     * An index outside the paragraph list makes get throw.
     */
    public String getParagraphText(int paragraphIndex) {
        LOGGER.info("Retrieving text in paragraph {}...", paragraphIndex);
        XWPFParagraph paragraph = document.getParagraphs().get(paragraphIndex);
        return paragraph.getText();
    }

    /**
     * Matches against the whole paragraph text, so a value split across runs is still found.
     * Returns the first matching index, or null if there is none.
     */
    public Integer findValue(String value) {
        LOGGER.info("Searching document for value '{}'...", value);
        int i = 0;
        for (XWPFParagraph paragraph : document.getParagraphs()) {
            if(paragraph.getText().contains(value)) {
                return i;
            }
            i++;
        }

        LOGGER.info("Value '{}' not found in Word document.", value);
        return null;
    }

    @Override
    public String getFileExtension() {
        return FILE_EXTENSION;
    }
}
