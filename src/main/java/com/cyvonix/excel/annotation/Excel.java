package com.cyvonix.excel.annotation;

import com.cyvonix.excel.enmus.ValueType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 通过 Excel 注解标注属性, 快速生成导入导出模板, 以及指定输出格式
 *
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Excel {
    /**
     * 列的名称
     *
     * @return String 列的名称
     */
    String name();

    /**
     * 列的顺序, 没有标注为最后
     *
     * @return int 列的顺序
     */
    int index() default Integer.MAX_VALUE;

    /**
     * 数据类型, 默认为 String
     *
     * @return ValueType 数据类型
     */
    ValueType type() default ValueType.STRING;

    /**
     * 宽度, 默认为 12
     *
     * @return int 宽度
     */
    int width() default 12;

    /**
     * 格式化, 主要用于时间和数字类型
     *
     * @return String 格式化
     */
    String format() default "";

    /**
     * 后缀, 主要用于数字类型
     *
     * @return String 后缀
     */
    String suffix() default "";

    /**
     * 替换, 主要用于字符串的映射输出
     *
     * @return String[] 替换
     */
    String[] replace() default {};

    /**
     * 是否自动换行, 默认为 true
     *
     * @return boolean 是否自动换行
     */
    boolean isWrap() default true;

    /**
     * 是否隐藏, 默认为 false
     *
     * @return boolean 是否隐藏
     */
    boolean isHidden() default false;

    /**
     * 是否必填, 默认为 false
     *
     * @return boolean 是否必填
     */
    boolean isRequired() default false;
}
