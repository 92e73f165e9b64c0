package com.norbetro.online.constant

/**
 * 自定义表单类型
 */
enum class FormFieldType {
    /**
     * 文本输入
     */
    TEXT,

    /**
     * 单选
     */
    RADIO,
    /**
     * 多选
     */
    CHECKBOX,
    /**
     *签名
     */
    SIGNATURE,
}
