/*
 * Groups three proportion breakdowns for customers: by type, by sex and by age.
 */
package com.norbetro.online.retrofit.model.chart

class CusProportionCombinModel {
    var customerType: CusProportionModel? = null
    var sex: CusProportionModel? = null
    var age: CusProportionModel? = null
}
