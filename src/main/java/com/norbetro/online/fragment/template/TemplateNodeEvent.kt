/*
 * Holds a list of PatrolTemplateNode items and a supportRuleScore flag defaulting to false.
 */
package com.norbetro.online.fragment.template

import com.norbetro.online.retrofit.model.PatrolTemplateNode

data class TemplateNodeEvent(var nodeList: List<PatrolTemplateNode>,
                             var supportRuleScore: Boolean = false)
