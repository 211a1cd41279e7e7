/*
 * Reflected view of one annotated field, with every ExcelProperty value copied into fields once at
 * construction. The column's order comes from its index, and only the index can be changed
 * afterwards.
 */
package com.cyvonix.excel.model;

import com.cyvonix.excel.annotation.ExcelProperty;
import com.cyvonix.excel.enmus.ValueType;

import java.lang.reflect.Field;

/**
 * Excel属性 所在列
 */

public class ExcelColumn implements Comparable<ExcelColumn> {
    private Field field;
    private int index;
    private String name;
    private ValueType type;
    private int width;
    private String format;
    private String suffix;
    private String[] replace;

    private boolean wrap;
    private boolean hidden;
    private boolean required;

    /**
     * Reads each annotation attribute a single time, so later calls use these copies instead of
     * the annotation.
     */
    public ExcelColumn(Field field, ExcelProperty excel) {
        this.field = field;
        this.index = excel.index();
        this.name = excel.name();
        this.type = excel.type();
        this.width = excel.width();
        this.format = excel.format();
        this.suffix = excel.suffix();
        this.replace = excel.replace();
        this.wrap = excel.isWrap();
        this.hidden = excel.isHidden();
        this.required = excel.isRequired();
    }

    @Override
    public int compareTo(ExcelColumn entity) {
        // Sorts in ascending index order, for example index 2 against 5 gives -3, so 2 comes
        // first. Columns left at the default index all get the same value and compare as equal.
        return this.index - entity.getIndex();
    }

    public Field getField() {
        return field;
    }

    public int getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }

    public ValueType getType() {
        return type;
    }

    public int getWidth() {
        return width;
    }

    public String getFormat() {
        return format;
    }

    public String getSuffix() {
        return suffix;
    }

    public String[] getReplace() {
        return replace;
    }

    public boolean isWrap() {
        return wrap;
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isRequired() {
        return required;
    }

    /**
     * The only setter, so the index is the one value that can be changed after the column is
     * built, for example to renumber columns.
     */
    public void setIndex(final int index) {
        this.index = index;
    }
}
