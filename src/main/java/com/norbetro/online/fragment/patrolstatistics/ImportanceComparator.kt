/*
 * Sorts patrol importance models by the declaration position of their importance constant in
 * ScoreImportanceType, so charts list importance levels in enum order.
 */
package com.norbetro.online.fragment.patrolstatistics

import com.norbetro.online.constant.ScoreImportanceType
import com.norbetro.online.retrofit.model.patrolstatistic.PatrolScoreImportanceModel

/**
 * Orders importance models by the declaration position of their importance
 * in ScoreImportanceType.
 */
internal class ImportanceComparator<T> : Comparator<T> {
  override fun compare(o1: T, o2: T): Int {
    val i1 = (o1 as PatrolScoreImportanceModel)
    val i2 = (o2 as PatrolScoreImportanceModel)
    // A null or unmatched importance string makes valueOf throw IllegalArgumentException.
    return compareValues(ScoreImportanceType.values().indexOf(ScoreImportanceType.valueOf(i1.importance ?: "")), ScoreImportanceType.values().indexOf(ScoreImportanceType.valueOf(i2.importance ?: "")))
  }
}
