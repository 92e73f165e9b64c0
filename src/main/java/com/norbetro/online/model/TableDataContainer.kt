package com.norbetro.online.model

import com.norbetro.online.adapter.TablePanelAdapter

/**
 * @Description: 表格视图（包含锁定列和可滚动列）的数据容器
 */
class TableDataContainer(
    //可滚动列顶部 横向标题信息
    var tableTopRankRow: List<TablePanelAdapter.PanelItemModel> = arrayListOf(),
    //锁定列左边 纵向标题信息
    var tableLeftData: List<TablePanelAdapter.PanelItemModel> = arrayListOf(),
    //可滚动列内容集合 二维详细指标数据
    var tableContent: ArrayList<ArrayList<TablePanelAdapter.PanelItemModel>> = arrayListOf()
) {

}
