/*
 * Reads one sheet of a POI workbook into a list of objects of a given class. importExcel picks the
 * sheet, and importSheetRow skips the title rows. getColumns then maps the next row's header text
 * to annotated fields, and importSheetRow builds one object per remaining row. Each cell goes
 * through getCellValue: a typed value comes straight from numberValue or a boolean cell, and
 * anything else becomes text that loses its suffix, goes through the replace table and is parsed
 * into the field type. Picture columns take image bytes from PoiUtils.getPictures, looked up by a
 * row_column key.
 */
package com.cyvonix.excel.util;

import com.cyvonix.excel.enmus.ValueType;
import com.cyvonix.excel.exception.ExcelException;
import com.cyvonix.excel.model.ExcelColumn;
import com.cyvonix.excel.model.ImportParams;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.PictureData;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.springframework.util.CollectionUtils;
import org.springframework.util.ObjectUtils;
import org.springframework.util.StringUtils;

/**
 * Holds only static members, so it is used without an instance.
 */
public abstract class ImportUtils {

    /**
     * Casts the cell's double into the field type, so fractions are cut toward zero (3.7 into an
     * int field becomes 3) and out-of-range values follow Java's narrowing rules. Date and time
     * types read the number as a spreadsheet date through getDateCellValue, and the java.time
     * types convert it in the system default zone.
     */
    private static Object numberValue(Cell cell, ExcelColumn column) {
        Class<?> clazz = column.getField().getType();
        if (clazz == Byte.class || clazz == byte.class) {
            return (byte) cell.getNumericCellValue();
        }
        if (clazz == Short.class || clazz == short.class) {
            return (short) cell.getNumericCellValue();
        }
        if (clazz == Integer.class || clazz == int.class) {
            return (int) cell.getNumericCellValue();
        }
        if (clazz == Long.class || clazz == long.class) {
            return (long) cell.getNumericCellValue();
        }
        if (clazz == Float.class || clazz == float.class) {
            return (float) cell.getNumericCellValue();
        }
        if (clazz == Double.class || clazz == double.class) {
            return cell.getNumericCellValue();
        }
        if (clazz == BigInteger.class) {
            // Goes through long, so any fraction is dropped before the BigInteger is built.
            return BigInteger.valueOf((long) cell.getNumericCellValue());
        }
        if (clazz == BigDecimal.class) {
            // BigDecimal.valueOf uses the double's shortest decimal text, so 0.1 gives 0.1 and not
            // its full binary expansion.
            return BigDecimal.valueOf(cell.getNumericCellValue());
        }
        if (clazz == Date.class) {
            return cell.getDateCellValue();
        }
        if (clazz == java.sql.Date.class) {
            Date value = cell.getDateCellValue();
            return new java.sql.Date(value.getTime());
        }
        if (clazz == Time.class) {
            Date value = cell.getDateCellValue();
            return new Time(value.getTime());
        }
        if (clazz == Timestamp.class) {
            Date value = cell.getDateCellValue();
            return new Timestamp(value.getTime());
        }
        if (clazz == LocalDate.class) {
            Date value = cell.getDateCellValue();
            return LocalDateTime.ofInstant(value.toInstant(), ZoneId.systemDefault()).toLocalDate();
        }
        if (clazz == LocalTime.class) {
            Date value = cell.getDateCellValue();
            return LocalDateTime.ofInstant(value.toInstant(), ZoneId.systemDefault()).toLocalTime();
        }
        if (clazz == LocalDateTime.class) {
            Date value = cell.getDateCellValue();
            return LocalDateTime.ofInstant(value.toInstant(), ZoneId.systemDefault());
        }
        // Other field types get the double as plain text, so 42 arrives as "42.0" and 13800138000
        // as "13800138000", and then goes through suffix and replace handling.
        return BigDecimal.valueOf(cell.getNumericCellValue()).toPlainString();
    }

    /**
     * Each replace entry has the form stored_shown and is split at its first underscore. When the
     * cell text equals the shown part, it is swapped for the stored part: with
     * {"1_Male","0_Female"}, the text "Female" becomes "0". Only the first match applies, and
     * blank or unmatched text comes back unchanged.
     */
    private static String replaceValue(String value, String[] replace) {
        if (StringUtils.hasText(value) && !ObjectUtils.isEmpty(replace)) {
            for (String item : replace) {
                // The limit of 2 lets the shown part keep underscores ("a_b_c" gives stored "a",
                // shown "b_c"), and every entry must contain an underscore for text[1] to exist.
                String[] text = item.split("_", 2);
                if (value.equals(text[1])) {
                    value = text[0];
                    break;
                }
            }
        }
        return value;
    }

    /**
     * Cuts the suffix only when it ends the text, so "85%" with suffix "%" gives "85". A blank
     * value or blank suffix leaves the text as it is.
     */
    private static String removeSuffix(String value, String suffix) {
        if (StringUtils.hasText(value) && StringUtils.hasText(suffix) && value.endsWith(suffix)) {
            value = value.substring(0, value.length() - suffix.length());
        }
        return value;
    }

    /**
     * Turns one cell into the value for the column's field. A null result means importSheetRow
     * leaves the field unset.
     */
    private static Object getCellValue(Cell cell, ExcelColumn column) {
        try {
            String cellValue = null;
            Class<?> clazz = column.getField().getType();
            CellType cellType = cell.getCellType();
            if (cellType == CellType.FORMULA) {
                // A formula cell is read by its cached result, so a numeric total is a number.
                cellType = cell.getCachedFormulaResultType();
            }
            if (cellType == CellType.BOOLEAN) {
                // A boolean cell feeding a Boolean field is returned directly; for other field
                // types it becomes the text "true" or "false".
                if (clazz == Boolean.class || clazz == boolean.class) {
                    return cell.getBooleanCellValue();
                }
                cellValue = String.valueOf(cell.getBooleanCellValue());
            } else if (cellType == CellType.NUMERIC) {
                Object value = numberValue(cell, column);
                // numberValue returns a String only for field types it does not convert, so typed
                // results skip suffix and replace handling.
                if (!(value instanceof String)) {
                    return value;
                }
                cellValue = (String) value;
            } else if (cell.getCellType() == CellType.FORMULA) {
                cellValue = cell.getStringCellValue();
            } else if (cell.getCellType() == CellType.STRING) {
                cellValue = cell.getStringCellValue();
            } else if (cell.getCellType() == CellType.BLANK) {
                cellValue = "";
            }
            // The suffix comes off before replacement, so replace entries are written without the
            // suffix.
            cellValue = removeSuffix(cellValue, column.getSuffix());
            cellValue = replaceValue(cellValue, column.getReplace());
            // String fields return here, so a blank cell gives "" (which is then set on the field)
            // and an error cell gives null.
            if (clazz == String.class) {
                return cellValue;
            }
            // For every other type, empty or whitespace-only text means no value.
            if (!StringUtils.hasText(cellValue)) {
                return null;
            }
            if (clazz == Boolean.class || clazz == boolean.class) {
                // Any text other than "true", in any letter case, gives false.
                return Boolean.valueOf(cellValue);
            }
            if (clazz == Character.class || clazz == char.class) {
                // Only the first character is kept.
                return cellValue.charAt(0);
            }
            if (clazz == Byte.class || clazz == byte.class) {
                // Integer parsing needs plain integer text: "42.0" throws NumberFormatException,
                // which the catch below wraps.
                return Byte.valueOf(cellValue);
            }
            if (clazz == Short.class || clazz == short.class) {
                return Short.valueOf(cellValue);
            }
            if (clazz == Integer.class || clazz == int.class) {
                return Integer.valueOf(cellValue);
            }
            if (clazz == Long.class || clazz == long.class) {
                return Long.valueOf(cellValue);
            }
            if (clazz == Float.class || clazz == float.class) {
                return Float.valueOf(cellValue);
            }
            if (clazz == Double.class || clazz == double.class) {
                return Double.valueOf(cellValue);
            }
            if (clazz == BigInteger.class) {
                // Parsed as a long, so the text must be an integer within long range.
                return BigInteger.valueOf(Long.parseLong(cellValue));
            }
            if (clazz == BigDecimal.class) {
                return BigDecimal.valueOf(Double.parseDouble(cellValue));
            }
            // Date and Timestamp default to the date-time pattern, java.sql.Date and LocalDate to
            // the date-only pattern, and Time and LocalTime to the time-only pattern. The column's
            // format replaces the default whenever it is set.
            if (clazz == Date.class) {
                SimpleDateFormat formatter;
                if (StringUtils.hasText(column.getFormat())) {
                    formatter = new SimpleDateFormat(column.getFormat());
                } else {
                    formatter = new SimpleDateFormat(PoiUtils.DATE_TIME_FORMAT);
                }
                // SimpleDateFormat.parse stops once the pattern is satisfied, so trailing text
                // after a valid date is ignored.
                return formatter.parse(cellValue);
            }
            if (clazz == java.sql.Date.class) {
                SimpleDateFormat formatter;
                if (StringUtils.hasText(column.getFormat())) {
                    formatter = new SimpleDateFormat(column.getFormat());
                } else {
                    formatter = new SimpleDateFormat(PoiUtils.DATE_FORMAT);
                }
                Date date = formatter.parse(cellValue);
                return new java.sql.Date(date.getTime());
            }
            if (clazz == Time.class) {
                SimpleDateFormat formatter;
                if (StringUtils.hasText(column.getFormat())) {
                    formatter = new SimpleDateFormat(column.getFormat());
                } else {
                    formatter = new SimpleDateFormat(PoiUtils.TIME_FORMAT);
                }
                Date date = formatter.parse(cellValue);
                return new Time(date.getTime());
            }
            if (clazz == Timestamp.class) {
                SimpleDateFormat formatter;
                if (StringUtils.hasText(column.getFormat())) {
                    formatter = new SimpleDateFormat(column.getFormat());
                } else {
                    formatter = new SimpleDateFormat(PoiUtils.DATE_TIME_FORMAT);
                }
                Date date = formatter.parse(cellValue);
                return new Timestamp(date.getTime());
            }
            if (clazz == LocalDate.class) {
                DateTimeFormatter formatter;
                if (StringUtils.hasText(column.getFormat())) {
                    formatter = DateTimeFormatter.ofPattern(column.getFormat());
                } else {
                    formatter = DateTimeFormatter.ofPattern(PoiUtils.DATE_FORMAT);
                }
                // Unlike SimpleDateFormat, LocalDate.parse requires the whole text to match the
                // pattern.
                return LocalDate.parse(cellValue, formatter);
            }
            if (clazz == LocalTime.class) {
                DateTimeFormatter formatter;
                if (StringUtils.hasText(column.getFormat())) {
                    formatter = DateTimeFormatter.ofPattern(column.getFormat());
                } else {
                    formatter = DateTimeFormatter.ofPattern(PoiUtils.TIME_FORMAT);
                }
                return LocalTime.parse(cellValue, formatter);
            }
            if (clazz == LocalDateTime.class) {
                DateTimeFormatter formatter;
                if (StringUtils.hasText(column.getFormat())) {
                    formatter = DateTimeFormatter.ofPattern(column.getFormat());
                } else {
                    formatter = DateTimeFormatter.ofPattern(PoiUtils.DATE_TIME_FORMAT);
                }
                return LocalDateTime.parse(cellValue, formatter);
            }
            // Any other field type gets the processed text.
            return cellValue;
        } catch (Exception ex) {
            // Every failure, including parse errors, is rethrown with the cell's zero-based row
            // and column indexes and the column name.
            throw new ExcelException(cell.getRowIndex(), cell.getColumnIndex(), column.getName(), ex);
        }
    }

    /**
     * Matches header cells to the class's annotated columns by exact text, with Integer.MAX_VALUE
     * marking a column not yet found. PoiUtils.getColumns builds new ExcelColumn objects on each
     * call, so these index changes stay within one import.
     */
    private static <T> List<ExcelColumn> getColumns(Class<T> clazz, Row row) {
        List<ExcelColumn> columns = PoiUtils.getColumns(clazz);
        for (ExcelColumn column : columns) {
            column.setIndex(Integer.MAX_VALUE);
        }
        Iterator<Cell> cells = row.cellIterator();
        DataFormatter formatter = new DataFormatter();
        // Formula header cells are shown by their cached result, so a header produced by a formula
        // still matches.
        formatter.setUseCachedValuesForFormulaCells(true);
        while (cells.hasNext()) {
            Cell cell = cells.next();
            int columnIndex = cell.getColumnIndex();
            String columnValue = formatter.formatCellValue(cell);
            if (StringUtils.hasText(columnValue)) {
                for (ExcelColumn column : columns) {
                    // If a name appears in several header cells, the last one iterated wins,
                    // because later matches overwrite the index.
                    if (column.getName().equals(columnValue)) {
                        column.setIndex(columnIndex);
                    }
                }
            }
        }
        for (ExcelColumn column : columns) {
            // A required column missing from the header fails the whole import.
            if (column.isRequired() && column.getIndex() == Integer.MAX_VALUE) {
                throw new RuntimeException("Excel document not recognized");
            }
        }
        // Optional columns absent from the header are dropped, and the rest are sorted by
        // ExcelColumn's own ordering.
        columns.removeIf(m -> m.getIndex() == Integer.MAX_VALUE);
        Collections.sort(columns);
        return columns;
    }

    /**
     * The title row count applies to rows the iterator returns, and the iterator skips rows that
     * were never created in the file. The row after them must be the header; a sheet with too few
     * rows makes next() throw NoSuchElementException.
     */
    private static <T> List<T> importSheetRow(Sheet sheet, ImportParams params, Class<T> clazz) {
        Iterator<Row> rows = sheet.rowIterator();
        for (int i = 0; i < params.getTitleRows(); i++) {
            rows.next();
        }
        List<ExcelColumn> columns = getColumns(clazz, rows.next());
        Map<String, List<PictureData>> pictures = PoiUtils.getPictures(sheet);
        List<T> entities = new ArrayList<>();
        // Every row after the header yields one object, so an empty row gives an object holding
        // only its constructor's values.
        while (rows.hasNext()) {
            Row row = rows.next();
            T entity = ClassUtils.newInstance(clazz);
            for (ExcelColumn column : columns) {
                if (column.getType() == ValueType.PICTURE) {
                    // This row_column key matches the key PoiUtils.getPictures builds from each
                    // picture's top-left anchor cell.
                    String key = row.getRowNum() + "_" + column.getIndex();
                    List<PictureData> images = pictures.getOrDefault(key, new ArrayList<>());
                    List<byte[]> values = new ArrayList<>();
                    for (PictureData image : images) {
                        values.add(image.getData());
                    }
                    if (!CollectionUtils.isEmpty(values)) {
                        // Collection fields get every image in the cell, and other fields take the
                        // first one. A cell with no image leaves the field unset.
                        if (ClassUtils.isCollection(column.getField())) {
                            ClassUtils.setValue(column.getField(), entity, values);
                        } else {
                            ClassUtils.setValue(column.getField(), entity, values.get(0));
                        }
                    }
                } else {
                    // row.getCell returns null for cells never written, which leaves the field
                    // unset.
                    Cell cell = row.getCell(column.getIndex());
                    if (null != cell) {
                        Object value = getCellValue(cell, column);
                        if (null != value) {
                            ClassUtils.setValue(column.getField(), entity, value);
                        }
                    }
                }
            }
            entities.add(entity);
        }
        return entities;
    }

    public static <T> List<T> importExcel(Workbook workbook, Class<T> clazz, ImportParams params) {
        Sheet sheet = null;
        // The sheet name takes precedence. A blank name, or one matching no sheet, falls back to
        // the zero-based sheet index.
        if (StringUtils.hasText(params.getSheetName())) {
            sheet = workbook.getSheet(params.getSheetName());
        }
        if (null == sheet) {
            sheet = workbook.getSheetAt(params.getSheetIndex());
        }
        return importSheetRow(sheet, params, clazz);
    }

}
