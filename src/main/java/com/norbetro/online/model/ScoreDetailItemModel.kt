/*
 * Mutable pair of an integer score and its content text.
 */
package com.norbetro.online.model

class ScoreDetailItemModel {
    var score = 0

    var scoreContent = "String"//评分内容
}
