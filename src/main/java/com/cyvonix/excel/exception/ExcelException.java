/*
 * Unchecked exception that records the row index, column index and column name of a cell that
 * failed, wrapping the cause.
 */
package com.cyvonix.excel.exception;

/**
 * 异常类
 *
 */

public class ExcelException extends RuntimeException{

    /**
     * 行索引
     */
    private int rowIndex;

    /**
     * 列索引
     */
    private int columnIndex;

    /**
     * 列名字
     */
    private String columnName;

    /**
     * The cause is passed to RuntimeException, so getCause returns it; the three position values
     * are set only here.
     */
    public ExcelException(int rowIndex, int columnIndex, String columnName, Throwable e) {
        super(e);
        this.rowIndex = rowIndex;
        this.columnIndex = columnIndex;
        this.columnName = columnName;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public int getColumnIndex() {
        return columnIndex;
    }

    public String getColumnName() {
        return columnName;
    }
}
