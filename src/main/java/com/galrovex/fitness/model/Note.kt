/*
 * A note with id, text, date and two image strings, all empty by default.
 */
package com.galrovex.fitness.model

public class Note(var id : String, var note : String, var date : String) {

    public var localImg : String = ""
    public var remoteImg : String = ""
    constructor() : this("","","")
}
