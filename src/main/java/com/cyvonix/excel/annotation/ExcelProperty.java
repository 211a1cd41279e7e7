/*
 * Annotation placed on a field to describe how it maps to one Excel column: its position, header
 * name, text or picture value, width, formatting, suffix, value replacement, wrapping, visibility
 * and whether it is required.
 */
package com.cyvonix.excel.annotation;

import com.cyvonix.excel.enmus.ValueType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Allowed only on fields and kept at runtime, so the values can be read by reflection while the
 * program runs.
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface ExcelProperty {

    /**
     * Excel列的索引
     */
    int index() default Integer.MAX_VALUE;

    /** Excel列的名字 **/
    String name();

    /** 类型 默认文本 **/
    ValueType type() default ValueType.STRING;

    /**
     * 宽度长度
     */
    int width() default 12;

    /** 日期,照片格式化*/
    String format() default "";

    /** 后缀 */
    String suffix() default "";

    /**
     * 值替换
     */
    String[] replace() default {};

    /** 换行 */
    boolean isWrap() default true;

    /** 隐藏 */
    boolean isHidden() default false;

    /** 是否必填 */
    boolean isRequired() default false;


}
