// Stand-in for User of easy_at (com.iyao.eastat), written from the app's calls in
// activity/comment/CommentActivity.kt: a person that can be mentioned with "@name" in an AtEditText.
package com.iyao.eastat

class User(val id: String, val name: String)
