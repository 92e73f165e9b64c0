/*
 * Declares an empty UserData class with no fields or behaviour.
 */
package com.norbetro.online.data

class UserData  {
}
