/*
 * Import settings: how many title rows come first, plus the sheet's index and name; built with the
 * builder or the no-arg constructor.
 */
package com.cyvonix.excel.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

@Builder
@Setter
@Getter
@AllArgsConstructor
public class ImportParams {

    /** 标题行 **/
    @Builder.Default
    private int titleRows = 0;

    /**
     * 工作sheet 页数
     */
    @Builder.Default
    private int sheetIndex = 0;

    /**
     * 工作sheetName
     */
    private String sheetName;

    /**
     * 构造函数
     */
    public ImportParams() {
        // Set by hand because @Builder.Default values are not applied in this constructor.
        this.titleRows = 0;
        this.sheetIndex = 0;
    }
}
