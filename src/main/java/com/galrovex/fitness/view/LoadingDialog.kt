/*
 * Wraps an AlertDialog that shows a dark-tinted progress spinner and cannot be closed by touching
 * outside it. show() and dismiss() catch and log any exception, so a call made when the window can
 * no longer be shown, or is already detached, does not crash the caller.
 */
package com.galrovex.fitness.view

import android.content.Context
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.widget.ProgressBar

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat

import com.galrovex.fitness.R
import com.galrovex.fitness.utils.LogUtil

class LoadingDialog(context: Context) {
    var dialog: AlertDialog? = null

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_view_loading, null)
        val loadingPB = view.findViewById<ProgressBar>(R.id.loading_progress_bar)
        loadingPB.indeterminateDrawable.setColorFilter(
            ContextCompat.getColor(
                context,
                android.R.color.background_dark
            ), PorterDuff.Mode.SRC_IN
        )
        dialog = AlertDialog.Builder(context)
            .setView(view)
            .create()
        dialog?.setCanceledOnTouchOutside(false)
    }

    /**
     * This relies on dialog, a public var, still holding the non-null value set in init.
     */
    fun isShowing() = dialog!!.isShowing

    fun show() {
        try {
            dialog?.show()
        } catch (e: Exception) {
            LogUtil.e("LoadingDialog", e.message)
        }
    }

    fun dismiss() {
        try {
            dialog?.dismiss()
        } catch (e: Exception) {
            LogUtil.e("LoadingDialog", e.message)
        }
    }
}
