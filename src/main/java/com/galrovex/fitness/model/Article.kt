/*
 * Immutable article record holding category, id, title, time, image and url strings, made
 * Parcelable so it can travel in Android Intents or Bundles. writeToParcel writes the seven
 * strings in one fixed order, and the CREATOR companion rebuilds an Article through the Parcel
 * constructor, which reads them back in that same order.
 */
package com.galrovex.fitness.model

import android.os.Parcel
import android.os.Parcelable

class Article: Parcelable{
    val cateId: String
    val cateName: String
    val objectId: String
    val title: String
    val time: String
    val image: String
    val url: String
    constructor(cateId: String, cateName: String, objectId: String, title: String, time: String, image: String, url: String) {
        this.cateId = cateId
        this.cateName = cateName
        this.objectId = objectId
        this.title = title
        this.time = time
        this.image = image
        this.url = url
    }
    /**
     * Reads the seven fields in exactly the order writeToParcel writes them; a null string at any
     * position throws a NullPointerException from the !! checks.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!
    )

    override fun writeToParcel(p0: Parcel, p1: Int) {
       p0.writeString(cateId)
       p0.writeString(cateName)
       p0.writeString(objectId)
       p0.writeString(title)
       p0.writeString(time)
       p0.writeString(image)
       p0.writeString(url)
    }

    override fun describeContents(): Int {
       return 0
    }
    companion object CREATOR : Parcelable.Creator<Article> {
        override fun createFromParcel(parcel: Parcel): Article {
            return Article(parcel)
        }
        override fun newArray(size: Int): Array<Article?> {
            return arrayOfNulls(size)
        }
    }
}
