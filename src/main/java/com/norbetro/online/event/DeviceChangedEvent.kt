/*
 * Declares a class with no fields or methods, so two instances are equal only when they are the
 * same object.
 */
package com.norbetro.online.event

class DeviceChangedEvent
