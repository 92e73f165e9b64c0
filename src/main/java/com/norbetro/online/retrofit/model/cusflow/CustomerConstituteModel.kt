/*
 * Groups customer composition counts by gender, new versus returning type and age band. Each item
 * subclass returns its own category field as key, and its dimension is fixed to the same strings
 * that CusUnitCompareModel switches on. This lets callers handle all three kinds through
 * ConstituteBaseBean.
 */
package com.norbetro.online.retrofit.model.cusflow

/**
 * @Description:顾客构成 性别，新老客，年龄段占比
 */
class CustomerConstituteModel {
    var sexConstitutes: List<SexConstitutesBean>? = null
    var customerTypeConstitutes: List<CustomerTypeConstitutesBean>? = null
    var ageConstitutes: List<AgeConstitutesBean>? = null

    class SexConstitutesBean : ConstituteBaseBean() {
        var sexType: String? = null
        override val key: String?
            get() = this.sexType
        override val dimension : String
            get() = "GENDER"
    }

    class CustomerTypeConstitutesBean : ConstituteBaseBean() {
        var customerType: String? = null
        override val key: String?
            get() = this.customerType
        override val dimension : String
            get() = "TYPE"
    }

    class AgeConstitutesBean : ConstituteBaseBean() {
        var ageType: String? = null
        override val key: String?
            get() = this.ageType
        override val dimension : String
            get() = "AGE"
    }

    /**
     * Shared view over the three item kinds; cnt is the raw count and starts at 0.0.
     */
    abstract class ConstituteBaseBean {
        var cnt: Double = 0.0
        abstract val key: String?
        abstract val dimension: String
    }
}
