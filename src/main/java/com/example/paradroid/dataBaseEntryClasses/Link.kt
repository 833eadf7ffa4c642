/*
 * Holds the uid of a link's owner; built without arguments, the uid is null.
 */
package com.example.paradroid.dataBaseEntryClasses

class Link(val uid: String?) {
    constructor() : this(null)
}
