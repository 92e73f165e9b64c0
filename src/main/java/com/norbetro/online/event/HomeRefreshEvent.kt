/*
 * An empty class with no fields, so its instances carry no data beyond their type.
 */
package com.norbetro.online.event

class HomeRefreshEvent
