/*
 * Checks the web helpers: importing an uploaded .xlsx with default and with explicit params,
 * opening the upload as a workbook, and sending an exported workbook as an HTTP download whose
 * headers and body the test inspects.
 */
package com.cyvonix.web.util;

import static com.cyvonix.excel.TestWorkbooks.toBytes;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyvonix.excel.TestWorkbooks.Person;
import com.cyvonix.excel.enmus.ExcelType;
import com.cyvonix.excel.model.ExportParams;
import com.cyvonix.excel.model.ImportParams;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.List;

import org.apache.poi.ss.usermodel.Workbook;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockMultipartFile;

class WebTest {

    private static final List<Person> PEOPLE = Arrays.asList(new Person("Ann", 31), new Person("Bob", 42));

    @Test
    void importsUploadedFile() throws Exception {
        ExportParams params = ExportParams.builder().excelType(ExcelType.XSSF).sheetName("People").build();
        // The same upload is read three times below, and each read gets a new stream over the
        // mock's stored bytes.
        MockMultipartFile file = new MockMultipartFile("file", "people.xlsx", null,
                toBytes(ExcelUtils.exportExcel(PEOPLE, Person.class, params)));

        assertEquals(PEOPLE, ExcelUtils.importExcel(file, Person.class));
        assertEquals(PEOPLE, ExcelUtils.importExcel(file, Person.class, ImportParams.builder().sheetName("People").build()));
        assertEquals("People", ExcelUtils.createWorkbook(file).getSheetName(0));
    }

    @Test
    void downLoadSendsWorkbookAsAttachment() throws Exception {
        MockHttpServletResponse response = new MockHttpServletResponse();
        // The file name mixes Chinese characters with a space, so the header has to encode it.
        ExcelUtils.downLoad(response, ExcelUtils.exportExcel(PEOPLE, Person.class), "人员 名单.xls");

        assertTrue(response.getContentType().startsWith("application/vnd.ms-excel"));
        // The name is expected to be percent-encoded in UTF-8, with the space written as %20
        // rather than +.
        assertEquals("attachment;filename=%E4%BA%BA%E5%91%98%20%E5%90%8D%E5%8D%95.xls",
                response.getHeader("Content-Disposition"));
        // Listing Content-Disposition here lets browser scripts on another origin read the file
        // name.
        assertEquals("Content-Disposition", response.getHeader("Access-Control-Expose-Headers"));
        // Parsing the response body back into a workbook checks that the whole file was written to
        // it.
        Workbook body = ExcelUtils.createWorkbook(new ByteArrayInputStream(response.getContentAsByteArray()));
        assertEquals(PEOPLE, ExcelUtils.importExcel(body, Person.class, new ImportParams()));
    }
}
