/*
 * Estimates a one-rep max from a lifted weight and a rep count typed into two fields, recomputing
 * on each edit. Each field's watcher parses its text, stores it in mWeight or mReps and calls cal,
 * which divides the weight by a per-rep fraction and writes the result to the result view.
 */
package com.galrovex.fitness.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.galrovex.fitness.R
import com.galrovex.fitness.ad.AdManager
import com.tencent.stat.StatService

import java.text.DecimalFormat

class OneRepMaxActivity : BaseActivity() {

    /**
     * Both values persist between edits: clearing a field or typing text that does not parse
     * leaves the previous value in place, and cal uses whatever was last stored.
     */
    private var mWeight = 0f
    private var mReps = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_onerepmax)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        findViewById<EditText>(R.id.weight_editText).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
            }
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }
            override fun onTextChanged(value: CharSequence?, p1: Int, p2: Int, p3: Int) {
                val v = value.toString()
                if (v.isNotEmpty() && !v.isBlank()) {
                    // partial input such as "." is not a number yet
                    val weight = v.toFloatOrNull()
                    if (weight != null) {
                        mWeight = weight
                        cal()
                    }
                }
            }
        })

        findViewById<EditText>(R.id.reps_editText).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
            }
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }
            override fun onTextChanged(value: CharSequence?, p1: Int, p2: Int, p3: Int) {
                val v = value.toString()
                if (v.isNotEmpty() && !v.isBlank()) {
                    // a value too large for an int is ignored like partial input
                    val reps = v.toIntOrNull()
                    if (reps != null) {
                        mReps = reps
                        cal()
                    }
                }
            }
        })

        StatService.trackCustomKVEvent(this, "one_rm", null)
    }

    override fun onDestroy() {
        super.onDestroy()
        AdManager.showInterstitialAdForCondition(this)
    }

    /**
     * For example, weight 100 and 10 reps give 100 / 0.744 ≈ 134.41, shown as "134.4". Reps
     * outside 1 to 20, including the initial 0, keep the fraction 1.0, so the weight itself is
     * shown. The pattern prints at most one decimal and drops a trailing .0, so 100 shows as
     * "100".
     */
    private fun cal() {
        // fraction of the one-rep max liftable for the given reps
        var result = 1.0
        when (mReps) {
            1 -> result = 1.0
            2 -> result = 0.943
            3 -> result = 0.906
            4 -> result = 0.881
            5 -> result = 0.856
            6 -> result = 0.831
            7 -> result = 0.807
            8 -> result = 0.786
            9 -> result = 0.765
            10 -> result = 0.744
            11 -> result = 0.723
            12 -> result = 0.703
            13 -> result = 0.688
            14 -> result = 0.675
            15 -> result = 0.662
            16 -> result = 0.650
            17 -> result = 0.638
            18 -> result = 0.627
            19 -> result = 0.616
            20 -> result = 0.606
        }

        val out = mWeight / result
        val df = DecimalFormat("#########.#")
        val res = df.format(out.toDouble())
        findViewById<TextView>(R.id.res_textView).text = res
    }
}
