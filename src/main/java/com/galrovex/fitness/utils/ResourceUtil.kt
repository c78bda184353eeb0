/*
 * Looks up string resources by name at run time and puts the text on a TextView or Toolbar, or
 * returns it. The overloads without a Context use App.localeContext(), so the text comes from that
 * context's resources. getIdentifier returns 0 when no resource has the name, and the code then
 * falls back to defaultValue.
 */
package com.galrovex.fitness.utils

import android.content.Context
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.galrovex.fitness.App

object ResourceUtil {
    fun setText(textView: TextView, name: String?, defaultValue: String? = null) {
        setText(App.localeContext(), textView, name, defaultValue)
    }

    fun setText(context: Context, textView: TextView, name: String?, defaultValue: String? = null) {
        // A null or empty name leaves the view untouched; defaultValue is not applied in that
        // case.
        if (name == null || name.isEmpty())
            return
        val id = context.resources.getIdentifier(name, "string", context.packageName)
        // Resource ids are positive, so 0 from getIdentifier means not found.
        if (id > 0)
            textView.setText(id)
        else
            textView.text = defaultValue
    }

    fun setTitle(toolbar: Toolbar, name: String?, defaultValue: String? = null) {
        setTitle(App.localeContext(), toolbar, name, defaultValue)
    }

    fun setTitle(context: Context, toolbar: Toolbar, name: String?, defaultValue: String? = null) {
        // Same rule as setText: no name means the toolbar title stays as it was.
        if (name == null || name.isEmpty())
            return
        val id = context.resources.getIdentifier(name, "string", context.packageName)
        if (id > 0)
            toolbar.setTitle(id)
        else
            toolbar.title = defaultValue
    }

    /**
     * Unlike the setters, a missing name returns defaultValue, which is "" unless given.
     */
    fun getString(context: Context, name: String?, defaultValue: String? = ""): String? {
        if (name == null || name.isEmpty())
            return defaultValue
        val id = context.resources.getIdentifier(name, "string", context.packageName)
        if (id > 0)
            return context.getString(id)

        return defaultValue
    }
}
