/*
 * Two task kinds; name() gives the strings PATROL and STORE_SELF_CHECK.
 */
package com.norbetro.online.constant

enum class TaskType {
    PATROL,
    STORE_SELF_CHECK

}
