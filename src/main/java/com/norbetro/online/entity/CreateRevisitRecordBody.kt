/*
 * Request body pairing a member id with revisit entries; only each entry's revisitStatus can be
 * reassigned.
 */
package com.norbetro.online.entity

class CreateRevisitRecordBody(
        val memberId: String,
        val revisitRels: List<RevisitRel>) {

    class RevisitRel(val revisitConfigId: String,
                     var revisitStatus: String,
                     val vehicleModelId: String,
                     val vehicleModelName: String)
}
