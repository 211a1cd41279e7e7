/*
 * Builds two employee rows, exports them once for each ExcelType value to a file under target, and
 * reads each file straight back into Employee beans to print them. HSSF gets the .xls extension
 * and any other type gets .xlsx. Each pass writes and closes its file before reading it, so the
 * import sees what was just saved. The import's titleRows(1) matches the single title row that the
 * export's title adds above the header.
 */
import com.cyvonix.excel.annotation.ExcelProperty;
import com.cyvonix.excel.enmus.ExcelType;
import com.cyvonix.excel.model.ExportParams;
import com.cyvonix.excel.model.ImportParams;
import com.cyvonix.web.util.ExcelUtils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;

import org.apache.poi.ss.usermodel.Workbook;

/**
 * Exports a few rows to target/example.xls and target/example.xlsx, reads both back and prints them.
 */
public class Example {

    public static class Employee {
        @ExcelProperty(index = 0, name = "Name", isRequired = true)
        public String name;
        @ExcelProperty(index = 1, name = "Bonus", suffix = "%")
        public Integer bonus;
        /**
         * A stored value of 1 is written as "Yes" and 0 as "No"; other values are written
         * unchanged.
         */
        @ExcelProperty(index = 2, name = "Active", replace = {"1_Yes", "0_No"})
        public Integer active;
        @ExcelProperty(index = 3, name = "Hired", format = "yyyy/MM/dd")
        public LocalDate hired;

        public Employee() {
        }

        Employee(String name, Integer bonus, Integer active, LocalDate hired) {
            this.name = name;
            this.bonus = bonus;
            this.active = active;
            this.hired = hired;
        }

        @Override
        public String toString() {
            return name + ", bonus " + bonus + ", active " + active + ", hired " + hired;
        }
    }

    public static void main(String[] args) throws Exception {
        List<Employee> rows = Arrays.asList(
                new Employee("Ann", 15, 1, LocalDate.of(2021, 3, 1)),
                new Employee("Bob", 8, 0, LocalDate.of(2023, 9, 18)));
        for (ExcelType type : ExcelType.values()) {
            // Only HSSF maps to xls; any other type, now or later, is written as xlsx.
            String file = "target/example." + (type == ExcelType.HSSF ? "xls" : "xlsx");
            ExportParams params = ExportParams.builder().excelType(type).title("Employees").build();
            // Both resources close when the block ends, so the file is complete before the
            // FileInputStream below opens it.
            try (Workbook workbook = ExcelUtils.exportExcel(rows, Employee.class, params);
                 OutputStream out = new FileOutputStream(file)) {
                workbook.write(out);
            }
            try (InputStream in = new FileInputStream(file)) {
                // One title row is skipped, so the header is read from the second row and data
                // from the third.
                List<Employee> read = ExcelUtils.importExcel(in, Employee.class, ImportParams.builder().titleRows(1).build());
                System.out.println(file + ":");
                read.forEach(row -> System.out.println("  " + row));
            }
        }
    }
}
