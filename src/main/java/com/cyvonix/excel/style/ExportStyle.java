/*
 * Defines how an Excel export styles its cells: a title style, a header style that can mark a
 * column as required, and left, right and centre aligned body styles, each with an optional wrap
 * flag. Implementations supply these five factories for a given Workbook. The default getCellStyle
 * picks one of the body styles for a column, first by whether the column has replacement values
 * and then by the declared type of its field, and passes the column's wrap flag on.
 */
package com.cyvonix.excel.style;

import com.cyvonix.excel.model.ExcelColumn;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Time;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.Date;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Workbook;
import org.springframework.util.ObjectUtils;

/**
 * 导出样式
 */
public interface ExportStyle {

    /**
     * 标题样式
     */
    CellStyle titleStyle(Workbook workbook);

    /**
     * 表头样式
     */
    CellStyle headerStyle(Workbook workbook, boolean required);

    /**
     * 列-左对齐样式
     */
    CellStyle alignLeft(Workbook workbook, boolean wrap);

    /**
     * 列-右对齐样式
     */
    CellStyle alignRight(Workbook workbook, boolean wrap);

    /**
     * 列-居中对齐样式
     */
    CellStyle alignCenter(Workbook workbook, boolean wrap);

    /**
     * 根据列类型-自动返回样式
     */
    default CellStyle getCellStyle(Workbook workbook, ExcelColumn column) {
        // The field's declared type decides the style, not the runtime class of the value, so a
        // field declared as Object or Number falls through to left alignment even when it holds a
        // number.
        Class<?> clazz = column.getField().getType();
        //存在替换值
        if (!ObjectUtils.isEmpty(column.getReplace())) {
            // Replacement pairs win over the type check, so an int field with replacements is
            // centred rather than right-aligned.
            return this.alignCenter(workbook, column.isWrap());
        }
        //布尔值、字节、字符
        if (clazz == Boolean.class || clazz == boolean.class) {
            return this.alignCenter(workbook, column.isWrap());
        } else if (clazz == Byte.class || clazz == byte.class) {
            return this.alignCenter(workbook, column.isWrap());
        } else if (clazz == Character.class || clazz == char.class) {
            return this.alignCenter(workbook, column.isWrap());
        }
        //数字
        if (clazz == Short.class || clazz == short.class) {
            // Boxed and primitive numeric types, plus BigInteger and BigDecimal, are
            // right-aligned; Number subclasses not listed here, such as AtomicLong, end up
            // left-aligned.
            return this.alignRight(workbook, column.isWrap());
        } else if (clazz == Integer.class || clazz == int.class) {
            return this.alignRight(workbook, column.isWrap());
        } else if (clazz == Long.class || clazz == long.class) {
            return this.alignRight(workbook, column.isWrap());
        } else if (clazz == Float.class || clazz == float.class) {
            return this.alignRight(workbook, column.isWrap());
        } else if (clazz == Double.class || clazz == double.class) {
            return this.alignRight(workbook, column.isWrap());
        } else if (clazz == BigInteger.class) {
            return this.alignRight(workbook, column.isWrap());
        } else if (clazz == BigDecimal.class) {
            return this.alignRight(workbook, column.isWrap());
        }
        //日期
        if (clazz == Date.class) {
            // Legacy and java.time date and time types are all centred, as are booleans, bytes and
            // characters above.
            return this.alignCenter(workbook, column.isWrap());
        } else if (clazz == java.sql.Date.class) {
            return this.alignCenter(workbook, column.isWrap());
        } else if (clazz == Time.class) {
            return this.alignCenter(workbook, column.isWrap());
        } else if (clazz == Timestamp.class) {
            return this.alignCenter(workbook, column.isWrap());
        } else if (clazz == LocalDate.class) {
            return this.alignCenter(workbook, column.isWrap());
        } else if (clazz == LocalTime.class) {
            return this.alignCenter(workbook, column.isWrap());
        } else if (clazz == LocalDateTime.class) {
            return this.alignCenter(workbook, column.isWrap());
        }
        //默认、字符串
        return this.alignLeft(workbook, column.isWrap());
    }

}
