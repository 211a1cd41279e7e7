/*
 * Gives the tests a two-column Person bean, with a required Name at column 0 and Age at column 1,
 * plus helpers for checking workbooks. One helper writes a workbook to bytes and another opens
 * those bytes again through ExcelUtils.createWorkbook. This lets tests check what a saved file
 * holds rather than only the workbook in memory. A third helper reads one cell's text.
 */
package com.cyvonix.excel;

import com.cyvonix.excel.annotation.ExcelProperty;
import com.cyvonix.web.util.ExcelUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

/**
 * Helpers shared by the tests: a small bean and a workbook written out and opened again.
 */
public abstract class TestWorkbooks {

    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class Person {
        @ExcelProperty(index = 0, name = "Name", isRequired = true)
        private String name;
        @ExcelProperty(index = 1, name = "Age")
        private Integer age;
    }

    public static byte[] toBytes(Workbook workbook) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        workbook.write(out);
        return out.toByteArray();
    }

    public static Workbook reopen(Workbook workbook) throws IOException {
        // Serialises to memory and parses the bytes as a new workbook. The original workbook stays
        // open and unchanged.
        return ExcelUtils.createWorkbook(new ByteArrayInputStream(toBytes(workbook)));
    }

    public static String text(Sheet sheet, int row, int column) {
        // Fails if the row or cell does not exist. POI also throws if the cell holds a number
        // rather than text.
        return sheet.getRow(row).getCell(column).getStringCellValue();
    }
}
