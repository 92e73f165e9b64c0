/*
 * Holds a nullable title and content pair, both set by the constructor.
 */
package com.norbetro.online.model.patrol

class AdditionInfoItem {
    var title: String? = null
    var content: String? = null

    constructor(title: String?, content: String?) {
        this.title = title
        this.content = content
    }
}
