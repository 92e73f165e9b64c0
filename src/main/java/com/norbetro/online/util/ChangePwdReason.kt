package com.norbetro.online.util

/** Why the server asks for a password change (the login's pwdValidStatus values other than NORMAL). */
enum class ChangePwdReason {
    FIRST_LOGIN,
    HAS_BEEN_RESET,
    EXPIRED,
    INSUFFICIENT_SECURITY_LEVEL,
    HAS_ILLEGAL_CHARACTER
}
