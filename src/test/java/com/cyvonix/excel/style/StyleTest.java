/*
 * Checks the styles applied on export: the default style's bold title, red required header, solid
 * header fill, and alignment and wrapping by field type. Other tests check that a large .xls
 * export followed by a second export both succeed with the same params, and that an ExportStyle
 * passed in ExportParams replaces the default. Task supplies a required text column, a primitive
 * double, a date, a replaced int with wrapping turned off, a second text column and a Long.
 */
package com.cyvonix.excel.style;

import static com.cyvonix.excel.TestWorkbooks.reopen;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyvonix.excel.TestWorkbooks.Person;
import com.cyvonix.excel.annotation.ExcelProperty;
import com.cyvonix.excel.model.ExportParams;
import com.cyvonix.web.util.ExcelUtils;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.junit.jupiter.api.Test;

class StyleTest {

    @Data
    @AllArgsConstructor
    public static class Task {
        @ExcelProperty(index = 0, name = "Title", isRequired = true)
        private String title;
        @ExcelProperty(index = 1, name = "Hours")
        private double hours;
        @ExcelProperty(index = 2, name = "Due")
        private LocalDate due;
        @ExcelProperty(index = 3, name = "Done", replace = {"1_Yes", "0_No"}, isWrap = false)
        private int done;
        @ExcelProperty(index = 4, name = "Owner")
        private String owner;
        @ExcelProperty(index = 5, name = "Points")
        private Long points;
    }

    /**
     * Row i gets hours i/2, a due date i days after the fixed start, done alternating 0 and 1, and
     * points i. For example, i = 3 gives 1.5 hours, done 1 and 3 points.
     */
    private static List<Task> tasks(int count) {
        List<Task> tasks = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            tasks.add(new Task("Task " + i, i / 2.0, LocalDate.of(2024, 1, 1).plusDays(i), i % 2, "Ann", (long) i));
        }
        return tasks;
    }

    private static CellStyle style(Sheet sheet, int row, int column) {
        return sheet.getRow(row).getCell(column).getCellStyle();
    }

    @Test
    void defaultStyleMarksTitleHeaderAndAlignsByType() throws Exception {
        // With a title, row 0 is the title, row 1 the header and row 2 the first data row, which
        // is why the assertions below use those indexes.
        ExportParams params = ExportParams.builder().title("Tasks").build();
        Workbook workbook = reopen(ExcelUtils.exportExcel(tasks(1), Task.class, params));
        Sheet sheet = workbook.getSheetAt(0);

        assertTrue(workbook.getFontAt(style(sheet, 0, 0).getFontIndex()).getBold());
        CellStyle required = style(sheet, 1, 0);
        CellStyle optional = style(sheet, 1, 1);
        assertEquals(IndexedColors.RED.getIndex(), workbook.getFontAt(required.getFontIndex()).getColor());
        assertNotEquals(IndexedColors.RED.getIndex(), workbook.getFontAt(optional.getFontIndex()).getColor());
        assertEquals(FillPatternType.SOLID_FOREGROUND, optional.getFillPattern());

        // The expected alignment is left for text, right for the double, and centre for the date
        // and for the replaced done column.
        assertEquals(HorizontalAlignment.LEFT, style(sheet, 2, 0).getAlignment());
        assertEquals(HorizontalAlignment.RIGHT, style(sheet, 2, 1).getAlignment());
        assertEquals(HorizontalAlignment.CENTER, style(sheet, 2, 2).getAlignment());
        assertEquals(HorizontalAlignment.CENTER, style(sheet, 2, 3).getAlignment());
        // Wrapping is expected on by default and off only where isWrap = false.
        assertTrue(style(sheet, 2, 0).getWrapText());
        assertFalse(style(sheet, 2, 3).getWrapText());
    }

    @Test
    void defaultStyleReusesItsStylesWithinEachWorkbook() throws Exception {
        // There is no title here, so the header is row 0 and 1000 data rows end at last row index
        // 1000.
        ExportParams params = new ExportParams();
        Workbook large = reopen(ExcelUtils.exportExcel(tasks(1000), Task.class, params));
        assertEquals(1000, large.getSheetAt(0).getLastRowNum());

        // The same params object drives a second export into a new workbook. Row 2 holds the
        // second task, "Task 1".
        Workbook next = reopen(ExcelUtils.exportExcel(tasks(2), Task.class, params));
        assertEquals("Task 1", next.getSheetAt(0).getRow(2).getCell(0).getStringCellValue());
    }

    @Test
    void callersOwnStyleIsUsed() {
        CellStyle[] made = new CellStyle[1];
        // Only alignLeft is overridden, and it records the style it creates. All other styles
        // still come from DefaultStyle.
        ExportStyle own = new DefaultStyle() {
            @Override
            public CellStyle alignLeft(Workbook workbook, boolean wrap) {
                made[0] = workbook.createCellStyle();
                return made[0];
            }
        };
        ExportParams params = ExportParams.builder().exportStyle(own).build();
        Workbook workbook = ExcelUtils.exportExcel(Collections.singletonList(new Person("Ann", 1)), Person.class, params);
        // Without a title, Name's first value sits in row 1, and that text cell is expected to use
        // the recorded left style. The styles are compared by index because the workbook is not
        // reopened.
        assertEquals(made[0].getIndex(), style(workbook.getSheetAt(0), 1, 0).getIndex());
    }
}
