/*
 * Kinds of value a column holds: plain text or a picture.
 */
package com.cyvonix.excel.enmus;

public enum ValueType {

    /** 字符串 **/
    STRING,

    /** 图片 **/
    PICTURE


}
