/*
 * Extends BmobUser with Google id, photo URL, region code and a from field defaulting to 1.
 */
package com.galrovex.fitness.model

import cn.bmob.v3.BmobUser

class FPUser : BmobUser() {
    var googleId: String? = null
    var photoUrl: String? = null
    var regionCode: String? = null
    var from: Int = 1
}
