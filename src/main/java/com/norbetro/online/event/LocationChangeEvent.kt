/*
 * An empty class with no fields or members, so its instances hold no state.
 */
package com.norbetro.online.event

class LocationChangeEvent
