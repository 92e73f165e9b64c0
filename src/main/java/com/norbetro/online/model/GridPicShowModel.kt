/*
 * Describes one grid picture: type, image source, name and delete-icon visibility.
 */
package com.norbetro.online.model

class GridPicShowModel {

    var type: Int = 0
    var showDeletButton: Boolean = false//是否显示删除图标
    var imgUrl: Any? = null//显示图片路径
    var imgName: String? = null//图片名称

}
