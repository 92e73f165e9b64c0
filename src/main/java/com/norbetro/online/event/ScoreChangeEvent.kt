/*
 * Declares a class with no fields, so its instances carry no data.
 */
package com.norbetro.online.event

class ScoreChangeEvent {
}
