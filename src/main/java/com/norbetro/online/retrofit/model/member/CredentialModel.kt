/*
 * Serializable holder of a single nullable ID, used as a member's credentials.
 */
package com.norbetro.online.retrofit.model.member

import java.io.Serializable

class CredentialModel : Serializable {
    var ID : String? = null
}
