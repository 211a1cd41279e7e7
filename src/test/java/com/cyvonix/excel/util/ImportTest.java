/*
 * Checks import in three ways: a round trip of exported Person rows through a stream and through
 * an opened workbook, header matching by column name after title rows with sheet selection and
 * value conversion, and the error raised for a cell that cannot be converted. Member gives no
 * column indexes, so each of its columns can only be found by its header text. The workbook helper
 * builds an in-memory .xls whose first sheet is "Other" and second is "Members", so tests must
 * pick the sheet by name or by index 1.
 */
package com.cyvonix.excel.util;

import static com.cyvonix.excel.TestWorkbooks.toBytes;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.cyvonix.excel.TestWorkbooks.Person;
import com.cyvonix.excel.annotation.ExcelProperty;
import com.cyvonix.excel.exception.ExcelException;
import com.cyvonix.excel.model.ImportParams;
import com.cyvonix.web.util.ExcelUtils;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;

import lombok.Data;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.junit.jupiter.api.Test;

class ImportTest {

    @Data
    public static class Member {
        @ExcelProperty(name = "Name", isRequired = true)
        private String name;
        @ExcelProperty(name = "Age")
        private int age;
        @ExcelProperty(name = "Rate", suffix = "%")
        private Integer rate;
        @ExcelProperty(name = "Gender", replace = {"1_Male", "2_Female"})
        private String gender;
        @ExcelProperty(name = "Balance")
        private BigDecimal balance;
        @ExcelProperty(name = "Joined")
        private LocalDate joined;
        @ExcelProperty(name = "Note")
        private String note;
        @ExcelProperty(name = "Phone")
        private String phone;
    }

    /**
     * A sheet with the given rows of cells: a String is a text cell, a Number a numeric cell,
     * null no cell.
     */
    private static Workbook workbook(Object[]... rows) {
        // The workbook is never saved, and every Number is stored as a double cell value.
        Workbook workbook = new HSSFWorkbook();
        workbook.createSheet("Other");
        Sheet sheet = workbook.createSheet("Members");
        for (int r = 0; r < rows.length; r++) {
            Row row = sheet.createRow(r);
            for (int c = 0; c < rows[r].length; c++) {
                if (rows[r][c] instanceof Number) {
                    row.createCell(c).setCellValue(((Number) rows[r][c]).doubleValue());
                } else if (rows[r][c] != null) {
                    row.createCell(c).setCellValue((String) rows[r][c]);
                }
            }
        }
        return workbook;
    }

    @Test
    void importsSheetFromStreamOrWorkbook() throws Exception {
        List<Person> people = Arrays.asList(new Person("Ann", 31), new Person("Bob", 42));
        byte[] bytes = toBytes(ExcelUtils.exportExcel(people, Person.class));

        assertEquals(people, ExcelUtils.importExcel(new ByteArrayInputStream(bytes), Person.class));
        Workbook workbook = ExcelUtils.createWorkbook(new ByteArrayInputStream(bytes));
        assertEquals(people, ExcelUtils.importExcel(workbook, Person.class, new ImportParams()));
    }

    @Test
    void headerMapsColumnsAfterTitleRows() {
        Workbook workbook = workbook(
                new Object[]{"Members of 2024"},
                new Object[]{"Balance", "Joined", "Gender", "Rate", "Age", "Name", "Phone", 2024},
                new Object[]{12.5, "", "Female", "85%", null, "Ann", 13800138000.0});
        // A formula cell is read by its cached result.
        workbook.getSheet("Members").getRow(2).createCell(4).setCellFormula("15*2");
        // The formula has to be evaluated so its cell carries a cached result of 30, which Age is
        // expected to receive.
        workbook.getCreationHelper().createFormulaEvaluator().evaluateAll();
        // No sheet named "Missing" exists, and the test expects the import to read sheetIndex 1,
        // the Members sheet.
        ImportParams params = ImportParams.builder().sheetName("Missing").sheetIndex(1).titleRows(1).build();
        List<Member> members = ExcelUtils.importExcel(workbook, Member.class, params);

        assertEquals(1, members.size());
        Member member = members.get(0);
        assertEquals("Ann", member.getName());
        assertEquals(30, member.getAge());
        assertEquals(85, member.getRate());
        assertEquals("2", member.getGender());
        assertEquals(new BigDecimal("12.5"), member.getBalance());
        assertNull(member.getJoined());
        assertNull(member.getNote());
        assertEquals("13800138000", member.getPhone());

        // This header has Age but not the required Name column, and the import is expected to fail
        // with the message below.
        Workbook noName = workbook(new Object[]{"Age"}, new Object[]{1.0});
        // params is the same object used above, so it still selects sheet index 1. With no title
        // rows, row 0 becomes the header.
        params.setTitleRows(0);
        RuntimeException ex = assertThrows(RuntimeException.class,
                () -> ExcelUtils.importExcel(noName, Member.class, params));
        assertEquals("Excel document not recognized", ex.getMessage());
    }

    @Test
    void unparsableCellNamesItsPlace() {
        // Bob's Age "old" cannot become an int. The exception is expected to give zero-based row
        // 2, column 1 and the header name Age.
        Workbook workbook = workbook(new Object[]{"Name", "Age"}, new Object[]{"Ann", 1.0}, new Object[]{"Bob", "old"});
        ImportParams params = ImportParams.builder().sheetName("Members").build();
        ExcelException ex = assertThrows(ExcelException.class,
                () -> ExcelUtils.importExcel(workbook, Member.class, params));
        assertEquals(2, ex.getRowIndex());
        assertEquals(1, ex.getColumnIndex());
        assertEquals("Age", ex.getColumnName());
    }
}
