// Stand-in for SwipyRefreshLayoutDirection of SwipyRefreshLayout (com.omadahealth.github:swipy 1.2.3):
// the edge a refresh was pulled from.
package com.omadahealth.github.swipyrefreshlayout.library;

public enum SwipyRefreshLayoutDirection {
    TOP,
    BOTTOM
}
