/*
 * Supplies the cell styles used on export: a bold 16-point centred title, grey-filled bordered
 * headers with a red font for required columns, and bordered data styles aligned left, right or
 * centre with optional wrapping. Each public method goes through getStyle, which keeps one style
 * per workbook under a key built from the style kind and its boolean argument. Repeated calls for
 * the same workbook therefore return the same CellStyle instead of adding a new one. Because the
 * cache is a WeakHashMap keyed by workbook, a workbook's entries can be dropped once nothing else
 * refers to it.
 */
package com.cyvonix.excel.style;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Supplier;

import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.usermodel.Workbook;

/**
 * 默认导出样式
 */
public class DefaultStyle implements ExportStyle {

    /**
     * Styles already made, per workbook and per arguments. An .xls workbook holds at most 4,000
     * cell styles, so each style is made once per workbook and handed back on every later call.
     */
    private final Map<Workbook, Map<String, CellStyle>> styles = new WeakHashMap<>();

    /**
     * 标题样式
     */
    @Override
    public CellStyle titleStyle(Workbook workbook) {
        return getStyle(workbook, "title", () -> {
            CellStyle style = createStyle(workbook, HorizontalAlignment.CENTER);
            Font font = workbook.createFont();
            font.setBold(true);
            font.setFontHeightInPoints((short) 16);
            style.setFont(font);
            return style;
        });
    }

    /**
     * 表头样式
     */
    @Override
    public CellStyle headerStyle(Workbook workbook, boolean required) {
        // The key is "header_true" or "header_false", so a workbook gets at most two header styles
        // however many columns it has.
        return getStyle(workbook, "header_" + required, () -> {
            CellStyle style = createStyle(workbook, HorizontalAlignment.CENTER);
            setBorder(style);
            // The foreground colour only shows because the solid fill pattern is also set.
            style.setFillForegroundColor(IndexedColors.GREY_25_PERCENT.getIndex());
            style.setFillPattern(FillPatternType.SOLID_FOREGROUND);
            Font font = workbook.createFont();
            font.setBold(true);
            //必填列红色字体
            if (required) {
                font.setColor(IndexedColors.RED.getIndex());
            }
            style.setFont(font);
            return style;
        });
    }

    /**
     * 列-左对齐样式
     */
    @Override
    public CellStyle alignLeft(Workbook workbook, boolean wrap) {
        // With the keys left_, right_ and center_ each combined with true or false, a workbook
        // holds at most six data styles. Adding the title and two header styles gives nine in all.
        return getStyle(workbook, "left_" + wrap, () -> createCellStyle(workbook, HorizontalAlignment.LEFT, wrap));
    }

    /**
     * 列-右对齐样式
     */
    @Override
    public CellStyle alignRight(Workbook workbook, boolean wrap) {
        return getStyle(workbook, "right_" + wrap, () -> createCellStyle(workbook, HorizontalAlignment.RIGHT, wrap));
    }

    /**
     * 列-居中对齐样式
     */
    @Override
    public CellStyle alignCenter(Workbook workbook, boolean wrap) {
        return getStyle(workbook, "center_" + wrap, () -> createCellStyle(workbook, HorizontalAlignment.CENTER, wrap));
    }

    /**
     * 获取已创建的样式, 没有则创建
     */
    private CellStyle getStyle(Workbook workbook, String key, Supplier<CellStyle> creator) {
        // The inner map is created on a workbook's first request. The creator runs only when the
        // key is missing, so a style is built at most once per workbook and key.
        Map<String, CellStyle> workbookStyles = styles.computeIfAbsent(workbook, k -> new HashMap<>());
        return workbookStyles.computeIfAbsent(key, k -> creator.get());
    }

    /**
     * 创建对齐样式, 垂直居中
     */
    private static CellStyle createStyle(Workbook workbook, HorizontalAlignment alignment) {
        // Every style made here starts vertically centred, and callers add borders, fill, font or
        // wrapping on top.
        CellStyle style = workbook.createCellStyle();
        style.setAlignment(alignment);
        style.setVerticalAlignment(VerticalAlignment.CENTER);
        return style;
    }

    /**
     * 创建数据列样式
     */
    private static CellStyle createCellStyle(Workbook workbook, HorizontalAlignment alignment, boolean wrap) {
        CellStyle style = createStyle(workbook, alignment);
        setBorder(style);
        style.setWrapText(wrap);
        return style;
    }

    /**
     * 设置细边框
     */
    private static void setBorder(CellStyle style) {
        style.setBorderTop(BorderStyle.THIN);
        style.setBorderBottom(BorderStyle.THIN);
        style.setBorderLeft(BorderStyle.THIN);
        style.setBorderRight(BorderStyle.THIN);
    }
}
