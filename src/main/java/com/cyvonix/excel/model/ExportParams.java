/*
 * Export settings, made with the builder or with the no-arg constructor. Both ways give the same
 * defaults: HSSF files, a title height of 32, header and row heights of 24, a fixed title, no
 * frozen columns and a DefaultStyle. The sheet name and title have no default and stay null unless
 * set.
 */
package com.cyvonix.excel.model;

import com.cyvonix.excel.enmus.ExcelType;
import com.cyvonix.excel.style.DefaultStyle;
import com.cyvonix.excel.style.ExportStyle;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

@Builder
@Getter
@Setter
@AllArgsConstructor
public class ExportParams {

    /** Excel的类型 默认 HSSF **/
    @Builder.Default
    private ExcelType excelType = ExcelType.HSSF;

    /** Excel 的sheet name **/
    private String sheetName;

    /** Excel 的标题 **/
    private String title;

    /** Excel 的标题高度 **/
    @Builder.Default
    private int titleHeight = 32;

    /** Excel 的头高度 **/
    @Builder.Default
    private int headerHeight = 24;

    /** Excel 的固定头 **/
    @Builder.Default
    private boolean fixedTitle = true;

    /** Excel 的冻结的列 **/
    @Builder.Default
    private int freezeCol = 0;

    /**
     * Excel 的行高
     */
    @Builder.Default
    private int rowHeight = 24;

    /**
     * Each params object gets its own new DefaultStyle instance.
     */
    @Builder.Default
    private ExportStyle exportStyle = new DefaultStyle();

    public ExportParams() {
        this.excelType = ExcelType.HSSF;
        this.titleHeight = 32;
        this.headerHeight = 24;
        this.fixedTitle = true;
        this.freezeCol = 0;
        this.rowHeight = 24;
        this.exportStyle = new DefaultStyle();
    }
}
