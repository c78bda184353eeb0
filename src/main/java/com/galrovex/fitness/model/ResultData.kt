/*
 * Holds a sorted log list, section headers and per-section log lists, each initially null.
 */
package com.galrovex.fitness.model

import java.util.ArrayList

class ResultData {
    var sortedLogList : ArrayList<MainListLogModel>? = null
    var sectionHeaders : ArrayList<String>? = null
    var sectionedLogList : ArrayList<ArrayList<MainListLogModel>>? = null
}
