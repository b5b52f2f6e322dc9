/*
 * Loads a workbook once and answers text queries on it, both turning cells into strings through
 * one shared formatter and evaluator. parseFile must run first, since all three fields start null.
 * getData and findValue take a sheet index, while getCellValue always reads the first sheet.
 */
package com.eltaro.common.base.selenium.downloads.filetypes;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.ss.util.CellAddress;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExcelFile extends FileType {

    private static final Logger LOGGER = LoggerFactory.getLogger(ExcelFile.class);
    private Workbook workbook;
    private FormulaEvaluator evaluator;
    private DataFormatter formatter;
    private static final String FILE_EXTENSION = ".xlsx";

    @Override
    public void parseFile(InputStream fileStream) throws IOException {
        workbook = WorkbookFactory.create(fileStream);
        evaluator = workbook.getCreationHelper().createFormulaEvaluator();
        formatter = new DataFormatter(true);
    }

    public Map<Integer, List<String>> getSheetData() {
        return getData(0);
    }

    /**
     * Keys count the rows the iterator yields, not sheet row numbers. Rows at 0 and 3 become keys
     * 0 and 1. Lists likewise hold only the cells that exist in each row.
     */
    public Map<Integer, List<String>> getData(int sheetIndex) {
        LOGGER.info("Fetching data from Excel sheet {}...", sheetIndex);
        Sheet sheet = workbook.getSheetAt(sheetIndex);
        Map<Integer, List<String>> data = new HashMap<>();

        int i = 0;
        for (Row row : sheet) {
            data.put(i, new ArrayList<>());
            for (Cell cell : row) {
                data.get(i).add(parseStringValue(cell));
            }
            i++;
        }

        return data;
    }

    /**
     * Reads only sheet 0. An undefined row makes getRow return null, so the chained call fails,
     * while a missing cell yields "".
     */
    public String getCellValue(int columnIndex, int rowIndex) {
        LOGGER.info("Retrieving value in cell {},{}...", columnIndex, rowIndex);
        Sheet sheet = workbook.getSheetAt(0);
        return parseStringValue(sheet.getRow(rowIndex).getCell(columnIndex));
    }

    public String getCellValue(CellAddress cellAddress) {
        return getCellValue(cellAddress.getColumn(), cellAddress.getRow());
    }

    /**
     * Returns the first cell, row by row, whose formatted text contains the value, or null if none
     * does. Formula cells are formatted without the evaluator here.
     */
    public CellAddress findValue(int sheetIndex, String value) {
        LOGGER.info("Searching sheet {} for value '{}'...", sheetIndex, value);
        Sheet sheet = workbook.getSheetAt(sheetIndex);

        for (Row row : sheet) {
            for (Cell cell : row) {
                if(formatter.formatCellValue(cell).contains(value)) {
                    return cell.getAddress();
                }
            }
        }

        LOGGER.info("Value '{}' not found on Excel sheet at index {}.", value, sheetIndex);
        return null;
    }

    private String parseStringValue(Cell cell) {
        if(cell == null) {
            return "";
        }

        // Plain cells need no evaluator; formula cells are evaluated so their result is returned,
        // not their formula text.
        if (cell.getCellType() != CellType.FORMULA) {
            return formatter.formatCellValue(cell);
        }

        return formatter.formatCellValue(cell, evaluator);
    }

    @Override
    public String getFileExtension() {
        return FILE_EXTENSION;
    }
}
