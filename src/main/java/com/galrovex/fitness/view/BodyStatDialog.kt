/*
 * Builds a reusable dialog for entering one body measurement together with a date picked on year,
 * month and day wheels. The layout is inflated once and kept. Each show() resets the wheels to
 * today, detaches the layout from any earlier dialog and creates a new dialog from the same
 * builder, so a title or unit set beforehand carries over. The OK handler is attached after
 * show(), so an empty value keeps the dialog open with a toast instead of closing it. A valid
 * entry goes to the listener as the raw text plus the wheel's time string.
 */
package com.galrovex.fitness.view

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import com.bigkoo.pickerview.view.WheelTime
import com.galrovex.fitness.R
import com.galrovex.fitness.model.BodyStat

import java.util.Calendar

class BodyStatDialog(private val activity: Activity) {
    private var dialogBuilder: AlertDialog.Builder?
    private val contentView: View = View.inflate(activity, R.layout.dialog_body_stat, null)
    private val valueET: EditText = contentView.findViewById(R.id.body_stat_value_et)
    private val unitText: TextView = contentView.findViewById(R.id.body_stat_unit_tv)
    private val wheelTime: WheelTime
    private var bCheckEmptyValue = true

    init {
        // The flags choose which of the year, month, day, hour, minute and second wheels appear,
        // here only the date ones, and 18 is the text size.
        wheelTime = WheelTime(
            contentView.findViewById(R.id.date_dialog_root_ll), booleanArrayOf(
                true, true, true,
                false, false, false
            ), Gravity.CENTER, 18
        )
        val minCal = Calendar.getInstance()
        // Calendar months are zero-based, so 0 is January.
        minCal.set(2000, 0, 0, 0, 0)
        val maxCal = Calendar.getInstance()
        maxCal.set(2099, 0, 0, 0, 0)
        wheelTime.setRangDate(minCal, maxCal)
        resetTimeToCurrent()
        dialogBuilder = AlertDialog.Builder(activity)
            .setView(contentView)
            .setPositiveButton(android.R.string.ok, null)
            .setNegativeButton(android.R.string.cancel, null)
    }

    private fun resetTimeToCurrent() {
        val currentCal = Calendar.getInstance()
        currentCal.timeInMillis = System.currentTimeMillis()
        wheelTime.setPicker(
            currentCal[Calendar.YEAR],
            currentCal[Calendar.MONTH],
            currentCal[Calendar.DATE],
            currentCal[Calendar.HOUR_OF_DAY],
            currentCal[Calendar.MINUTE],
            currentCal[Calendar.SECOND]
        )
    }

    fun setBodyPart(bodyPart: String?, bodyPartLabel: String?) {
        unitText.text = BodyStat.getUnit(bodyPart)
        dialogBuilder?.setTitle(bodyPartLabel)
    }

    private var listener: OnConfirmListener? = null

    fun setValue(value: String?) {
        valueET.setText(value)
    }

    fun show() {
        resetTimeToCurrent()
        (contentView.parent as? ViewGroup)?.removeView(contentView)
        val dialog = dialogBuilder?.show()
        if (dialog != null) {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                if (valueET.text.toString().trim().isEmpty() && bCheckEmptyValue) {
                    Toast.makeText(
                        activity.applicationContext,
                        R.string.info_uncompleted, Toast.LENGTH_SHORT
                    ).show()
                } else {
                    listener?.onConfirm(
                        valueET.text.toString(),
                        wheelTime.getTime()
                    )
                    dialog.dismiss()
                }
            }
        }
    }

    fun setOnConfirmListener(listener: OnConfirmListener) {
        this.listener = listener
    }

    interface OnConfirmListener {
        fun onConfirm(value: String, date: String)
    }

    fun setTitle(title: String) {
        dialogBuilder?.setTitle(title)
    }

    fun getValueEditText(): EditText {
        return valueET
    }

    fun setCheckEmptyValue(bCheck: Boolean) {
        bCheckEmptyValue = bCheck
    }
}
