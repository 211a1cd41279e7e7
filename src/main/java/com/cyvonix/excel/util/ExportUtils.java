/*
 * Writes a collection of beans into one new sheet of a POI workbook. exportExcel creates the
 * sheet, then exportSheetRow lays out an optional merged title row, a header row built from the
 * class's columns, freeze panes, column widths and hidden flags, and finally one row per element.
 * Each cell value is read from the column's field: empty values become empty string cells, PICTURE
 * columns embed images anchored to the cell, and every other value is turned into text by
 * outputValue (formatting, replacement, suffix). A running row count makes the title and header
 * rows push the data rows down.
 */
package com.cyvonix.excel.util;

import com.cyvonix.excel.enmus.ValueType;
import com.cyvonix.excel.model.ExcelColumn;
import com.cyvonix.excel.model.ExportParams;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFClientAnchor;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.usermodel.Drawing;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFClientAnchor;
import org.springframework.util.CollectionUtils;
import org.springframework.util.ObjectUtils;
import org.springframework.util.StringUtils;

/**
 * Declared abstract with only static members, so it acts as a holder of helpers and cannot be
 * instantiated directly.
 */
public abstract class ExportUtils {

    /**
     * 根据图片数据获取图片类型
     */
    private static int getImageType(byte[] value) {
        // Only an extension matching "PNG" ignoring case is registered as PNG; any other or
        // unrecognised result is registered as JPEG.
        String type = PoiUtils.getExtendName(value);
        if ("PNG".equalsIgnoreCase(type)) {
            return Workbook.PICTURE_TYPE_PNG;
        }
        return Workbook.PICTURE_TYPE_JPEG;
    }

    /**
     * 格式化日期值
     */
    private static String formatDate(Object value, String format) {
        //LocalDate
        if (value instanceof LocalDate) {
            DateTimeFormatter formatter;
            // A blank or null format falls back to the type's default pattern from PoiUtils; an
            // invalid pattern makes ofPattern throw IllegalArgumentException.
            if (StringUtils.hasText(format)) {
                formatter = DateTimeFormatter.ofPattern(format);
            } else {
                formatter = DateTimeFormatter.ofPattern(PoiUtils.DATE_FORMAT);
            }
            return formatter.format((LocalDate) value);
        }
        //LocalTime
        if (value instanceof LocalTime) {
            DateTimeFormatter formatter;
            if (StringUtils.hasText(format)) {
                formatter = DateTimeFormatter.ofPattern(format);
            } else {
                formatter = DateTimeFormatter.ofPattern(PoiUtils.TIME_FORMAT);
            }
            return formatter.format((LocalTime) value);
        }
        //LocalDateTime
        if (value instanceof LocalDateTime) {
            DateTimeFormatter formatter;
            if (StringUtils.hasText(format)) {
                formatter = DateTimeFormatter.ofPattern(format);
            } else {
                formatter = DateTimeFormatter.ofPattern(PoiUtils.DATE_TIME_FORMAT);
            }
            return formatter.format((LocalDateTime) value);
        }
        //Date
        SimpleDateFormat formatter;
        // Any value that is not a java.time type is cast to Date here; outputValue only calls this
        // method for Date and the three java.time types, so the cast holds for those callers.
        if (StringUtils.hasText(format)) {
            formatter = new SimpleDateFormat(format);
        } else {
            formatter = new SimpleDateFormat(PoiUtils.DATE_TIME_FORMAT);
        }
        return formatter.format((Date) value);
    }

    /**
     * 格式化数字值
     */
    private static String formatNumber(Number value, String format) {
        String text;
        // With a pattern, DecimalFormat applies it, e.g. "#,##0.00" turns 1234.5 into "1,234.50"
        // using default-locale symbols. Without one, BigDecimal uses toPlainString so 1E+3 prints
        // "1000", while other numbers use toString, so a Double 1.0E10 stays "1.0E10".
        if (StringUtils.hasText(format)) {
            DecimalFormat formatter = new DecimalFormat(format);
            text = formatter.format(value);
        } else {
            if (value instanceof BigDecimal) {
                text = ((BigDecimal) value).toPlainString();
            } else {
                text = value.toString();
            }
        }
        return text;
    }

    /**
     * 按配置替换字符值
     */
    private static String replaceValue(String value, String[] replace) {
        if (!ObjectUtils.isEmpty(replace)) {
            String text = value;
            for (String item : replace) {
                // Each entry is "from_to" split at the first underscore only, so "1_yes_no" maps
                // "1" to "yes_no"; the first matching entry wins and unmatched text passes through
                // unchanged.
                String[] arr = item.split("_", 2);
                if (text.equals(arr[0])) {
                    text = arr[1];
                    break;
                }
            }
            return text;
        }
        return value;
    }

    /**
     * 值拼接字符后缀
     */
    private static String appendSuffix(String value, String suffix) {
        // A blank or null suffix leaves the value as it is.
        if (StringUtils.hasText(suffix)) {
            return value + suffix;
        }
        return value;
    }

    /**
     * 按配置输出单个值
     */
    private static String outputValue(Object value, ExcelColumn column) {
        String output;
        // Booleans and characters become their plain text, so a replacement entry such as
        // "true_Yes" turns Boolean true into "Yes".
        if (value instanceof Boolean) {
            output = value.toString();
        } else if (value instanceof Character) {
            output = value.toString();
        } else if (value instanceof Number) {
            output = formatNumber((Number) value, column.getFormat());
        } else if (value instanceof Date) {
            output = formatDate(value, column.getFormat());
        } else if (value instanceof LocalDate) {
            output = formatDate(value, column.getFormat());
        } else if (value instanceof LocalTime) {
            output = formatDate(value, column.getFormat());
        } else if (value instanceof LocalDateTime) {
            output = formatDate(value, column.getFormat());
        } else {
            // Any other type, String included, is written as its text.
            output = value.toString();
        }
        // Replacement runs on the already formatted text and the suffix is appended afterwards, so
        // a replace key must match the formatted string (e.g. "1,234.50", not "1234.5"), and
        // replaced text still gets the suffix.
        output = replaceValue(output, column.getReplace());
        output = appendSuffix(output, column.getSuffix());
        return output;
    }

    /**
     * 创建单元图片
     */
    private static void createImageCell(Row row, int index, Object value, CellStyle style) {
        Cell cell = row.createCell(index);
        //图片集合
        Collection<byte[]> images = new ArrayList<>();
        // A collection value is cast unchecked to byte arrays, so an element of another type fails
        // with ClassCastException when the loop below reads it; a value that is neither a
        // collection nor a byte array yields no images.
        if (value instanceof Collection<?>) {
            @SuppressWarnings("unchecked")
            Collection<byte[]> list = (Collection<byte[]>) value;
            // The entries are copied, so removing empty ones below leaves the field's own collection
            // as it is.
            images.addAll(list);
        } else if (value instanceof byte[]) {
            images.add((byte[]) value);
        }
        //数据处理
        images.removeIf(ObjectUtils::isEmpty);
        // With no non-empty image left, the cell stays created but blank and unstyled.
        if (ObjectUtils.isEmpty(images)) {
            return;
        }
        Workbook workbook = cell.getSheet().getWorkbook();
        Drawing<?> drawing = PoiUtils.getPatriarch(cell.getSheet());
        for (byte[] image : images) {
            int dx1 = 0;
            int dy1 = 0;
            int dx2 = 0;
            int dy2 = 0;
            // Each picture is anchored from this cell's top-left corner to the top-left of the
            // next column and row with zero offsets, so it fills exactly one cell; several images
            // in one cell are stacked at the same place.
            short col1 = (short) cell.getColumnIndex();
            int row1 = cell.getRow().getRowNum();
            short col2 = (short) (cell.getColumnIndex() + 1);
            int row2 = cell.getRow().getRowNum() + 1;
            ClientAnchor anchor;
            // An .xls (HSSF) cell needs an HSSF anchor; every other cell gets an XSSF anchor.
            if (cell instanceof HSSFCell) {
                anchor = new HSSFClientAnchor(dx1, dy1, dx2, dy2, col1, row1, col2, row2);
            } else {
                anchor = new XSSFClientAnchor(dx1, dy1, dx2, dy2, col1, row1, col2, row2);
            }
            // Every image is added to the workbook's picture store separately, even when the same
            // bytes appear more than once.
            int imageIndex = workbook.addPicture(image, getImageType(image));
            drawing.createPicture(anchor, imageIndex);
        }
        if (style != null) {
            cell.setCellStyle(style);
        }
    }

    /**
     * 创建单元字符
     */
    private static void createStringCell(Row row, int index, String value, CellStyle style) {
        Cell cell = row.createCell(index);
        cell.setCellValue(value);
        if (style != null) {
            cell.setCellStyle(style);
        }
    }

    /**
     * 创建标题行
     */
    private static int createTitleRow(Sheet sheet, ExportParams params, int size) {
        // Returns how many rows were used (0 or 1) so the caller can start the header row after
        // it.
        int rows = 0;
        //设置标题
        if (StringUtils.hasText(params.getTitle())) {
            //标题
            Row row = sheet.createRow(0);
            // The configured height is scaled by PoiUtils.ROW_RATIO and cast to short, so a
            // product above Short.MAX_VALUE wraps around.
            row.setHeight((short) (params.getTitleHeight() * PoiUtils.ROW_RATIO));
            CellStyle cellStyle = params.getExportStyle().titleStyle(sheet.getWorkbook());
            createStringCell(row, 0, params.getTitle(), cellStyle);
            //单元合并
            if (size > 1) {
                // Merges the title across every column; with one column or none, no merge is
                // added.
                sheet.addMergedRegion(new CellRangeAddress(0, 0, 0, size - 1));
            }
            rows++;
        }
        return rows;
    }

    /**
     * 创建表头行
     */
    private static int createHeaderRow(Sheet sheet, ExportParams params, List<ExcelColumn> columns, int rownum) {
        int rows = 0;
        // With no columns, no header row is written and 0 is returned, leaving the row counter
        // unchanged.
        if (!CollectionUtils.isEmpty(columns)) {
            //表头
            Row row = sheet.createRow(rownum);
            row.setHeight((short) (params.getHeaderHeight() * PoiUtils.ROW_RATIO));
            for (int i = 0; i < columns.size(); i++) {
                ExcelColumn column = columns.get(i);
                // The header style is requested once per column with that column's required flag,
                // so required columns can be styled differently.
                CellStyle cellStyle = params.getExportStyle().headerStyle(sheet.getWorkbook(), column.isRequired());
                createStringCell(row, i, column.getName(), cellStyle);
            }
            rows++;
        }
        return rows;
    }

    /**
     * 导出单页数据
     */
    private static <T> void exportSheetRow(Sheet sheet, ExportParams params, Class<T> clazz, Collection<T> dataSet) {
        //定义字段
        int rownum = 0;
        int freezeRow = 0;
        int freezeCol = 0;
        //获取列
        List<ExcelColumn> columns = PoiUtils.getColumns(clazz);
        //处理标题行
        rownum += createTitleRow(sheet, params, columns.size());
        //处理表头行
        rownum += createHeaderRow(sheet, params, columns, rownum);
        //冻结前面几行
        if (rownum > 0 && params.isFixedTitle()) {
            // Freezes every row above the data, e.g. a title plus a header gives rownum 2, keeping
            // rows 0 and 1 visible while scrolling.
            freezeRow = rownum;
        }
        //冻结前面几列
        if (params.getFreezeCol() > 0) {
            freezeCol = params.getFreezeCol();
        }
        //冻结多少行、多少列
        if (freezeRow > 0 || freezeCol > 0) {
            // The last two arguments set the first visible column and row of the scrolling area to
            // begin right after the frozen area.
            sheet.createFreezePane(freezeCol, freezeRow, freezeCol, freezeRow);
        }
        //单元格宽度
        for (int i = 0; i < columns.size(); i++) {
            ExcelColumn column = columns.get(i);
            // Width is the column's setting scaled by PoiUtils.COL_RATIO plus a fixed 212;
            // setColumnWidth takes units of 1/256 of a character and rejects widths above 255
            // characters.
            sheet.setColumnWidth(i, column.getWidth() * PoiUtils.COL_RATIO + 212);
            sheet.setColumnHidden(i, column.isHidden());
        }
        //数据行
        for (T obj : dataSet) {
            //处理数据列
            Row row = sheet.createRow(rownum);
            // Data rows begin right after the title and header rows, at whatever rownum they left.
            row.setHeight((short) (params.getRowHeight() * PoiUtils.ROW_RATIO));
            for (int i = 0; i < columns.size(); i++) {
                ExcelColumn column = columns.get(i);
                // The export style is asked for a style on every data cell, so its alignment
                // methods run once per cell.
                CellStyle cellStyle = params.getExportStyle().getCellStyle(sheet.getWorkbook(), column);
                Object value = ClassUtils.getValue(column.getField(), obj);
                // ObjectUtils.isEmpty counts null, empty strings, arrays, collections and maps as
                // empty, so these become empty string cells even in a PICTURE column.
                if (ObjectUtils.isEmpty(value)) {
                    createStringCell(row, i, "", cellStyle);
                } else if (column.getType() == ValueType.PICTURE) {
                    createImageCell(row, i, value, cellStyle);
                } else {
                    createStringCell(row, i, outputValue(value, column), cellStyle);
                }
            }
            // The row counter only advances per element, so an empty data set leaves just the
            // title and header rows.
            rownum++;
        }
    }

    /**
     * excel文件导出
     */
    public static <T> void exportExcel(Workbook workbook, Collection<T> dataSet, Class<T> clazz, ExportParams params) {
        // Each call writes into the sheet that PoiUtils.createSheet returns for the configured
        // sheet name.
        Sheet sheet = PoiUtils.createSheet(workbook, params.getSheetName());
        exportSheetRow(sheet, params, clazz, dataSet);
    }

}
