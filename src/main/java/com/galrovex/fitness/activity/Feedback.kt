/*
 * A feedback record that FeedbackActivity fills and saves to the backend.
 */
package com.galrovex.fitness.activity

import cn.bmob.v3.BmobObject

class Feedback:BmobObject() {
    var content:String = ""
    var email:String = ""
    var platform:String = ""
    var mobileNumber:String = ""
}
