package com.cyvonix.web.util;

import com.cyvonix.excel.enmus.ExcelType;
import com.cyvonix.excel.model.ExportParams;
import com.cyvonix.excel.model.ImportParams;
import com.cyvonix.excel.util.ExportUtils;
import com.cyvonix.excel.util.ImportUtils;
import com.cyvonix.excel.util.PoiUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.springframework.web.multipart.MultipartFile;

/**
 * Excel工具
 */
public abstract class ExcelUtils {

    /**
     * 创建Excel
     *
     * @param inputStream 输入流
     * @return Excel对象
     */
    public static Workbook createWorkbook(InputStream inputStream) {
        try {
            return WorkbookFactory.create(inputStream);
        } catch (IOException ex) {
            // The checked IOException is wrapped as an unchecked exception, so callers need no
            // throws clause. The original exception is kept as the cause.
            throw new RuntimeException(ex);
        }
    }

    /**
     * 创建Excel
     *
     * @param multipart MultipartFile
     * @return Excel对象
     */
    public static Workbook createWorkbook(MultipartFile multipart) {
        try {
            InputStream inputStream = multipart.getInputStream();
            return WorkbookFactory.create(inputStream);
        } catch (IOException ex) {
            // Failing to open the upload stream and failing to parse it both end up here.
            throw new RuntimeException(ex);
        }
    }

    /**
     * 创建Excel
     *
     * @param excelType Excel类型
     * @return Excel对象
     */
    public static Workbook createWorkbook(ExcelType excelType) {
        return PoiUtils.createWorkbook(excelType);
    }


    /////////////////////////////////////////
    ///         导入Excel数据           ///
    /////////////////////////////////////////

    /**
     * 导入Excel
     *
     * @param workbook     工作簿
     * @param clazz        类
     * @param importParams 导入参数
     * @param <T>          泛型
     * @return 对象列表
     */
    public static <T> List<T> importExcel(Workbook workbook, Class<T> clazz, ImportParams importParams) {
        return ImportUtils.importExcel(workbook, clazz, importParams);
    }

    /**
     * 导入Excel
     *
     * @param inputStream  输入流
     * @param clazz        类
     * @param importParams 导入参数
     * @param <T>          泛型
     * @return 对象列表
     */
    public static <T> List<T> importExcel(InputStream inputStream, Class<T> clazz, ImportParams importParams) {
        // The whole workbook is loaded into memory before any rows are mapped to objects, and
        // closed once they are.
        try (Workbook workbook = createWorkbook(inputStream)) {
            return importExcel(workbook, clazz, importParams);
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * 导入Excel
     *
     * @param multipart    上传文件
     * @param clazz        类
     * @param importParams 导入参数
     * @param <T>          泛型
     * @return 对象列表
     */
    public static <T> List<T> importExcel(MultipartFile multipart, Class<T> clazz, ImportParams importParams) {
        try (Workbook workbook = createWorkbook(multipart)) {
            return importExcel(workbook, clazz, importParams);
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * 导入Excel
     *
     * @param inputStream 输入流
     * @param clazz       类
     * @param <T>         泛型
     * @return 对象列表
     */
    public static <T> List<T> importExcel(InputStream inputStream, Class<T> clazz) {
        // Uses a new ImportParams with default settings.
        return importExcel(inputStream, clazz, new ImportParams());
    }

    /**
     * 导入Excel
     *
     * @param multipart 上传文件
     * @param clazz     类
     * @param <T>       泛型
     * @return 对象列表
     */
    public static <T> List<T> importExcel(MultipartFile multipart, Class<T> clazz) {
        return importExcel(multipart, clazz, new ImportParams());
    }


    /////////////////////////////////////////
    ///         导出数据到Excel          ///
    /////////////////////////////////////////

    /**
     * Excel添加Sheet
     *
     * @param workbook     工作簿
     * @param dataSet      数据列表
     * @param clazz        类
     * @param exportParams 导出参数
     * @param <T>          泛型
     */
    public static <T> void attachSheet(Workbook workbook, Collection<T> dataSet, Class<T> clazz, ExportParams exportParams) {
        ExportUtils.exportExcel(workbook, dataSet, clazz, exportParams);
    }

    /**
     * Excel添加Sheet
     *
     * @param workbook 工作簿
     * @param dataSet  数据列表
     * @param clazz    类
     * @param <T>      泛型
     */
    public static <T> void attachSheet(Workbook workbook, Collection<T> dataSet, Class<T> clazz) {
        // Uses a new ExportParams with default settings, including its default Excel type.
        attachSheet(workbook, dataSet, clazz, new ExportParams());
    }

    /**
     * 导出Excel
     *
     * @param dataSet      数据列表
     * @param clazz        类
     * @param exportParams 导出参数
     * @param <T>          泛型
     * @return 工作簿
     */
    public static <T> Workbook exportExcel(Collection<T> dataSet, Class<T> clazz, ExportParams exportParams) {
        // The workbook format comes from the export parameters, so exportParams must not be null.
        Workbook workbook = createWorkbook(exportParams.getExcelType());

        // The sheet is filled after the workbook exists. The same call can add further sheets to
        // one workbook.
        attachSheet(workbook, dataSet, clazz, exportParams);

        return workbook;
    }

    /**
     * 导出Excel
     *
     * @param dataSet 数据列表
     * @param clazz   类
     * @param <T>     泛型
     * @return 工作簿
     */
    public static <T> Workbook exportExcel(Collection<T> dataSet, Class<T> clazz) {
        return exportExcel(dataSet, clazz, new ExportParams());
    }


    ///////////////////////////////////
    ///        Excel文件下载        ///
    ///////////////////////////////////

    /**
     * Excel文件下载
     *
     * @param response 响应
     * @param workbook 工作簿
     * @param filename 文件名
     */
    public static void downLoad(HttpServletResponse response, Workbook workbook, String filename) {
        try {
            //文件名
            filename = URLEncoder.encode(filename, "UTF-8").replace("+", "%20");
            // The file name was already percent-encoded in UTF-8 by URLEncoder; its '+' for a space
            // becomes "%20", as a '+' of the name itself is "%2B". The headers must be set before
            // the body is written, because writing can commit the response.
            response.setCharacterEncoding("UTF-8");
            response.setHeader("content-Type", "application/vnd.ms-excel");
            response.setHeader("Content-Disposition", "attachment;filename=" + filename);
            // CORS hides response headers that are not on the safelisted list from cross-origin
            // scripts, so this exposes Content-Disposition and lets a browser client read the file
            // name.
            response.setHeader("Access-Control-Expose-Headers", "Content-Disposition");
            // The workbook is not closed here, so the caller still owns it and may need to close
            // it.
            workbook.write(response.getOutputStream());
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
    }
}
