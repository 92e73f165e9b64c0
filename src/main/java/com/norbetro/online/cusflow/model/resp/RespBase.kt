/*
 * Base for the response models, carrying a name and a data flag. setDataFakeOrTrue stores its
 * argument directly in isTrueData and returns this, so calls can be chained.
 */
package com.norbetro.online.cusflow.model.resp

open class RespBase {
    companion object{
      const val   TRUE_DATA=true;
      const val FAKE_DATA=false;
    }
     fun setDataFakeOrTrue(isFake:Boolean):RespBase{
        isTrueData=isFake
        return this;
    }
    var name:String? = ""
    var isTrueData:Boolean=TRUE_DATA
}
