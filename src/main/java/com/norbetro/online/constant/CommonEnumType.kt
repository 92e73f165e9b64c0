package com.norbetro.online.constant

/**
 * Keys of the common/enums entries (CommonEnumModel.key) that EnumHelper reads by name.
 */
enum class CommonEnumType {
    TaskSubType
}
