/*
 * Exercises export: default .xls output and chosen .xlsx output with sheet names, adding several
 * named sheets to a workbook the caller created, sheet layout driven by column indexes and params,
 * and how each cell's text is built. Order declares its annotated fields out of index order and
 * has one field with no annotation. This lets the tests check that columns follow the index and
 * that the unannotated field produces no column.
 */
package com.cyvonix.excel.util;

import static com.cyvonix.excel.TestWorkbooks.reopen;
import static com.cyvonix.excel.TestWorkbooks.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyvonix.excel.TestWorkbooks.Person;
import com.cyvonix.excel.annotation.ExcelProperty;
import com.cyvonix.excel.enmus.ExcelType;
import com.cyvonix.excel.model.ExportParams;
import com.cyvonix.web.util.ExcelUtils;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.ss.util.PaneInformation;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;

class ExportTest {

    @Data
    @AllArgsConstructor
    public static class Order {
        /**
         * This field has no annotation, so it gets no column and the header row ends after five
         * cells.
         */
        private String comment;
        @ExcelProperty(index = 2, name = "Status", replace = {"5_Five", "6_Six"}, suffix = "!")
        private Integer status;
        @ExcelProperty(index = 1, name = "Amount", format = "#,##0.00", isHidden = true)
        private BigDecimal amount;
        @ExcelProperty(index = 0, name = "Code", replace = {"A1_First"})
        private String code;
        @ExcelProperty(index = 3, name = "Created")
        private Date created;
        @ExcelProperty(index = 4, name = "Due", format = "dd/MM/yyyy")
        private LocalDate due;
    }

    private static final List<Person> PEOPLE = Arrays.asList(new Person("Ann", 31), new Person("Bob", 42));

    @Test
    void exportsBeansInEitherFormat() throws Exception {
        // Without params the test expects an HSSFWorkbook with one sheet named Sheet1. Values are
        // read back as text, so Age 42 appears as "42".
        Workbook xls = reopen(ExcelUtils.exportExcel(PEOPLE, Person.class));
        assertTrue(xls instanceof HSSFWorkbook);
        Sheet sheet = xls.getSheet("Sheet1");
        assertEquals("Name", text(sheet, 0, 0));
        assertEquals("Age", text(sheet, 0, 1));
        assertEquals("Bob", text(sheet, 2, 0));
        assertEquals("42", text(sheet, 2, 1));

        ExportParams params = ExportParams.builder().excelType(ExcelType.XSSF).sheetName("People").build();
        Workbook xlsx = reopen(ExcelUtils.exportExcel(PEOPLE, Person.class, params));
        assertTrue(xlsx instanceof XSSFWorkbook);
        assertEquals("31", text(xlsx.getSheet("People"), 1, 1));
    }

    @Test
    void attachesSheetsToCallersWorkbook() throws Exception {
        // Each attachSheet call adds one named sheet to the same workbook, and reopening checks
        // that both survive a save.
        Workbook workbook = ExcelUtils.createWorkbook(ExcelType.XSSF);
        ExcelUtils.attachSheet(workbook, PEOPLE, Person.class, ExportParams.builder().sheetName("First").build());
        ExcelUtils.attachSheet(workbook, Collections.singletonList(new Person("Cy", 7)), Person.class,
                ExportParams.builder().sheetName("Second").build());
        workbook = reopen(workbook);
        assertEquals(2, workbook.getNumberOfSheets());
        assertEquals("Ann", text(workbook.getSheet("First"), 1, 0));
        assertEquals("Cy", text(workbook.getSheet("Second"), 1, 0));
    }

    @Test
    void layoutFollowsColumnsAndParams() throws Exception {
        Order order = new Order("left out", 5, BigDecimal.ONE, "A1", new Date(), LocalDate.now());
        ExportParams params = ExportParams.builder().title("Orders").freezeCol(1).build();
        Sheet sheet = reopen(ExcelUtils.exportExcel(Collections.singletonList(order), Order.class, params)).getSheetAt(0);

        assertEquals("Orders", text(sheet, 0, 0));
        // The title is merged across row 0 from column 0 to 4, one cell for each exported column.
        assertEquals(Collections.singletonList(new CellRangeAddress(0, 0, 0, 4)), sheet.getMergedRegions());
        String[] names = {"Code", "Amount", "Status", "Created", "Due"};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], text(sheet, 1, i));
        }
        assertEquals(5, sheet.getRow(1).getLastCellNum());
        // freezeCol(1) freezes one column. The frozen rows are the title and the header, so the
        // horizontal split falls at 2.
        PaneInformation pane = sheet.getPaneInformation();
        assertTrue(pane.isFreezePane());
        assertEquals(2, pane.getHorizontalSplitPosition());
        assertEquals(1, pane.getVerticalSplitPosition());
        // Amount is marked isHidden, so column 1 is hidden while its header is still written.
        assertTrue(sheet.isColumnHidden(1));
        assertFalse(sheet.isColumnHidden(0));
    }

    @Test
    void cellTextIsFormattedThenReplacedThenSuffixed() throws Exception {
        Date created = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2024-03-05 06:07:08");
        Order order = new Order(null, 5, new BigDecimal("1234.5"), "A1", created, LocalDate.of(2024, 3, 5));
        // This order matches no replace entry: code A2 and status 7 pass through unchanged, and
        // the status still gets its "!" suffix.
        Order other = new Order(null, 7, new BigDecimal("1E+3"), "A2", created, LocalDate.of(2024, 3, 5));
        Sheet sheet = ExcelUtils.exportExcel(Arrays.asList(order, other), Order.class).getSheetAt(0);

        assertEquals("First", text(sheet, 1, 0));
        assertEquals("A2", text(sheet, 2, 0));
        // The pattern #,##0.00 turns 1234.5 into "1,234.50".
        assertEquals("1,234.50", text(sheet, 1, 1));
        // Status 5 is first replaced by "Five" and then suffixed, giving "Five!".
        assertEquals("Five!", text(sheet, 1, 2));
        assertEquals("7!", text(sheet, 2, 2));
        // A Date with no format is expected as yyyy-MM-dd HH:mm:ss, while the LocalDate uses its
        // own dd/MM/yyyy pattern.
        assertEquals("2024-03-05 06:07:08", text(sheet, 1, 3));
        assertEquals("05/03/2024", text(sheet, 1, 4));
    }
}
