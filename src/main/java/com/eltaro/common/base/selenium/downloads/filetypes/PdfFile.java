/*
 * Extracts all text of a PDF once at parse time and keeps only that string. The document itself is
 * closed before parseFile returns.
 */
package com.eltaro.common.base.selenium.downloads.filetypes;

import java.io.IOException;
import java.io.InputStream;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PdfFile extends FileType {

    private static final Logger LOGGER = LoggerFactory.getLogger(PdfFile.class);
    private static final String FILE_EXTENSION = ".pdf";
    /**
     * Null until parseFile succeeds.
     */
    private String content;

    @Override
    public void parseFile(InputStream fileStream) throws IOException {
        try (PDDocument doc = PDDocument.load(fileStream)) {
            int numberOfPages = getPageCount(doc);
            LOGGER.info("The total number of pages: {}", numberOfPages);
            content = new PDFTextStripper().getText(doc);
        }
    }

    /**
     * Needs a document that is still open.
     */
    public int getPageCount(PDDocument doc) {
        return doc.getNumberOfPages();
    }

    public String getContentAsString() {
        return content;
    }

    @Override
    public String getFileExtension() {
        return FILE_EXTENSION;
    }
}
