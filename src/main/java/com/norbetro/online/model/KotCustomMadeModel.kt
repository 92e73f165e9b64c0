/*
 * Pairs a title with an ordered list of sub-types.
 */
package com.norbetro.online.model

import java.util.ArrayList

class KotCustomMadeModel(var title: String, var itemList: ArrayList<MainFragConstant.FragSubType>) {

}
