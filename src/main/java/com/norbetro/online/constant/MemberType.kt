package com.norbetro.online.constant

/**
 * 	用户类型字段_Source_Enum
 */
object MemberType {
    /**
     * 非会员
     */
    const val NEW = "NEW"
    /**
     * 老会员
     */
    const val REGULAR = "REGULAR"
    /**
     * 会员
     */
    const val MEMBER = "MEMBER"
    /**
     * 员工
     */
    const val STAFF = "STAFF"
}
