package com.norbetro.online.videobase.player

/**
 * On playerThread: takes the records the query answered into the fragment's lists.
 */
class RecordQueryCbWorker(private val lambda: RecordQueryCbLambda) {
    fun invoke() {
        lambda.fragment.recordQueryResult(lambda.infos)
    }
}
