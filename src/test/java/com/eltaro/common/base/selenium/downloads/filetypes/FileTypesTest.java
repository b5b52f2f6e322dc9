package com.eltaro.common.base.selenium.downloads.filetypes;

import com.eltaro.common.base.selenium.downloads.FileDownloaderStreamProcessor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.testng.annotations.Test;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertNull;
import static org.testng.Assert.assertThrows;

public class FileTypesTest {

    private static InputStream stream(String text) {
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void csvReadsDefaultAndCustomDelimiters() throws IOException {
        CsvFile csv = new CsvFile();
        csv.parseFile(stream("id,name\n1,\"Ann, Lee\"\n"));
        assertEquals(csv.getValue(1, 1), "Ann, Lee");
        assertEquals(csv.getData().size(), 2);

        csv.parseFile(stream("a;\"b\"\n"), ';');
        assertEquals(csv.getValue(0, 0), "a");
        assertEquals(csv.getValue(1, 0), "\"b\"");
    }

    @Test
    public void excelReadsFormulasSheetsAndSearches() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (Workbook workbook = new XSSFWorkbook()) {
            Row header = workbook.createSheet("First").createRow(0);
            header.createCell(0).setCellValue("Price");
            header.createCell(1).setCellValue("Total");
            Row values = workbook.getSheet("First").createRow(1);
            values.createCell(0).setCellValue(2);
            values.createCell(1).setCellFormula("A2*3");
            workbook.createSheet("Second").createRow(0).createCell(0).setCellValue("other");
            workbook.write(bytes);
        }
        ExcelFile excel = new ExcelFile();
        excel.parseFile(new ByteArrayInputStream(bytes.toByteArray()));

        assertEquals(excel.getCellValue(1, 1), "6");
        assertEquals(excel.getSheetData().get(1), List.of("2", "6"));
        assertEquals(excel.getData(1).get(0), List.of("other"));
        assertEquals(excel.getCellValue(excel.findValue(0, "Tot")), "Total");
        assertNull(excel.findValue(1, "missing"));
    }

    @Test
    public void pdfTextIsExtracted() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (PDDocument doc = new PDDocument()) {
            PDPage page = new PDPage();
            doc.addPage(page);
            try (PDPageContentStream content = new PDPageContentStream(doc, page)) {
                content.beginText();
                content.setFont(PDType1Font.HELVETICA, 12);
                content.newLineAtOffset(50, 700);
                content.showText("Invoice 42");
                content.endText();
            }
            doc.save(bytes);
        }
        PdfFile pdf = new PdfFile();
        pdf.parseFile(new ByteArrayInputStream(bytes.toByteArray()));
        assertEquals(pdf.getContentAsString().trim(), "Invoice 42");

        FileDownloaderStreamProcessor processor = new FileDownloaderStreamProcessor();
        assertEquals(processor.extractPdfText(bytes.toByteArray()).trim(), "Invoice 42");
        assertThrows(RuntimeException.class, () -> processor.extractPdfText("not a pdf".getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void textLinesAreJoinedWithNewlines() throws IOException {
        TextFile text = new TextFile();
        text.parseFile(stream("one\r\ntwo\n"));
        assertEquals(text.getContentAsString(), "one\ntwo");
        assertEquals(new FileDownloaderStreamProcessor().extractTxtText("žiga".getBytes(StandardCharsets.UTF_8)), "žiga");
    }

    @Test
    public void wordParagraphsAreReadAndSearched() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (XWPFDocument doc = new XWPFDocument()) {
            doc.createParagraph().createRun().setText("Title");
            doc.createParagraph().createRun().setText("Body text");
            doc.write(bytes);
        }
        WordFile word = new WordFile();
        word.parseFile(new ByteArrayInputStream(bytes.toByteArray()));

        assertEquals(word.getParagraphText(1), "Body text");
        assertEquals(word.getDocumentData().get(0), List.of("Title"));
        assertEquals(word.findValue("text"), Integer.valueOf(1));
        assertNull(word.findValue("missing"));
    }
}
