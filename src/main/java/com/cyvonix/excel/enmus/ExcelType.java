package com.cyvonix.excel.enmus;

/**
 * 文件类型
 */
public enum ExcelType {

    /**
     * xls
     */
    HSSF,

    /**
     * xlsx
     */
    XSSF
}
