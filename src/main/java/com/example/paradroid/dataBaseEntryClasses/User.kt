/*
 * Plain user record whose no-argument constructor leaves all four fields null.
 */
package com.example.paradroid.dataBaseEntryClasses

class User(val name: String?, var displayName: String?, val UID: String?, var profileDescription: String? = null) {
    constructor() : this(null, null, null)
}
