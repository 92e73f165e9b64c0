// Stand-in for the Baidu Location SDK (com.baidu.location, not served here): the class form of
// BDLocationListener.
package com.baidu.location;

public abstract class BDAbstractLocationListener implements BDLocationListener {
}
