/*
 * Shows an exercise's progress as up to three line charts: max weight or duration, volume or
 * calories, and max reps. onViewCreated titles and configures the charts, starts ExerciseStatTask
 * and wires each chart's full-screen button. The task's result comes back through
 * onDataTaskResult, which builds entries and dateArray and hands each series to fillChart.
 * toFullScreen passes the chosen chart's LineData and an x-axis formatter to
 * FullScreenChartActivity through companion fields, not through the Intent. dateArray is shared by
 * the result handler and both formatter builders, so it must be filled before a chart's axis
 * labels mean anything.
 */
package com.galrovex.fitness.fragment

import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.AsyncTask
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.core.content.res.ResourcesCompat
import com.github.mikephil.charting.charts.CombinedChart
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.CombinedData
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.IAxisValueFormatter
import com.github.mikephil.charting.formatter.IValueFormatter
import com.galrovex.fitness.R
import com.galrovex.fitness.activity.FullScreenChartActivity
import com.galrovex.fitness.model.Exercise
import com.galrovex.fitness.model.ExerciseStat
import com.galrovex.fitness.task.DataAsyncTask
import com.galrovex.fitness.task.ExerciseStatTask
import com.galrovex.fitness.utils.CalendarUtil
import com.galrovex.fitness.utils.ChartDoubleValueFormatter
import com.galrovex.fitness.utils.ChartUtil
import com.galrovex.fitness.utils.CustomXAxisRenderer
import com.galrovex.fitness.utils.DoubleLineXAxisValueFormatter
import com.galrovex.fitness.utils.IntValueFormatter
import com.galrovex.fitness.utils.ResourceUtil
import com.galrovex.fitness.utils.UnitUtil
import java.text.SimpleDateFormat

/**
 * Gets the stats list through DataAsyncTask.Callback. Only onDataTaskResult does any work; the
 * start and cancel callbacks are empty.
 */
class ExerciseChartsFragment : BaseFragment(), DataAsyncTask.Callback<List<ExerciseStat>> {

    private var exercise: Exercise? = null
    private var task: AsyncTask<*, *, *>? = null

    companion object {

        /**
         * Set by toFullScreen just before FullScreenChartActivity starts. Because it lives in the
         * companion, it outlives this fragment and keeps the data of the last chart opened.
         */
        var g_lineData: LineData? = null

        var g_xValueFormatter: IAxisValueFormatter? = null

        /**
         * Stores the exercise under "exercise", the key onCreate reads back. A null exercise is
         * accepted: the Cardio checks then fail, and the task receives the string "null" as the
         * id.
         */
        fun instance(exercise: Exercise?): ExerciseChartsFragment {
            val fragment = ExerciseChartsFragment()
            val args = Bundle()
            args.putParcelable("exercise", exercise)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            exercise = it.getParcelable("exercise")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_exercise_charts, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // In the Cardio layout the max weight chart shows max duration and the volume chart shows
        // calories. This branch must agree with the Cardio branch in onDataTaskResult, which fills
        // the same two charts.
        if ("Cardio" == exercise?.group) {
            requireView().findViewById<View>(R.id.max_weight_view).findViewById<TextView>(R.id.title_tv).text =
                ResourceUtil.getString(requireContext(), "maxDuration", "")
            requireView().findViewById<View>(R.id.volume_view).findViewById<TextView>(R.id.title_tv).text =
                ResourceUtil.getString(requireContext(), "total_calories_label", "")
            // Cardio exercises have no max reps chart
            requireView().findViewById<View>(R.id.max_reps_view).visibility = View.GONE
            initChart(requireView().findViewById<View>(R.id.max_weight_view).findViewById(R.id.combined_chart))
            initChart(requireView().findViewById<View>(R.id.volume_view).findViewById(R.id.combined_chart))
        } else {
            requireView().findViewById<View>(R.id.max_weight_view).findViewById<TextView>(R.id.title_tv).text =
                ResourceUtil.getString(requireContext(), "maxWeight", "")
            requireView().findViewById<View>(R.id.volume_view).findViewById<TextView>(R.id.title_tv).text =
                ResourceUtil.getString(requireContext(), "totalVolume", "")
            requireView().findViewById<View>(R.id.max_reps_view).findViewById<TextView>(R.id.title_tv).text = ResourceUtil.getString(requireContext(), "maxReps", "")
            initChart(requireView().findViewById<View>(R.id.max_weight_view).findViewById(R.id.combined_chart))
            initChart(requireView().findViewById<View>(R.id.volume_view).findViewById(R.id.combined_chart))
            initChart(requireView().findViewById<View>(R.id.max_reps_view).findViewById(R.id.combined_chart))
        }
        // Running on THREAD_POOL_EXECUTOR lets this task run alongside others instead of waiting
        // on the serial default executor. Kept so that onDestroyView can cancel it.
        task = ExerciseStatTask(requireContext()).also {
            it.setTaskCallback(this)
        }.executeOnExecutor(
            AsyncTask.THREAD_POOL_EXECUTOR,
            exercise?.id.toString(),
            exercise?.group
        )

        // Loaded once and shared by all three buttons.
        val fullScreenIcon: Drawable? = ResourcesCompat.getDrawable(
            requireContext().resources,
            R.drawable.icon_small_fs,
            null
        )

        // The card's remove_btn is reused as the full-screen button. The index passed to
        // toFullScreen selects the matching when branch there. For Cardio the max reps button is
        // also set up, but its card is GONE, so it stays hidden.
        requireView().findViewById<View>(R.id.max_weight_view)
            .findViewById<AppCompatImageButton>(R.id.remove_btn).run {
                this.visibility = View.VISIBLE
                this.setImageDrawable(fullScreenIcon)
                this.setOnClickListener {
                    toFullScreen(0)
                }
            }
        requireView().findViewById<View>(R.id.volume_view)
            .findViewById<AppCompatImageButton>(R.id.remove_btn).run {
                this.visibility = View.VISIBLE
                this.setImageDrawable(fullScreenIcon)
                this.setOnClickListener {
                    toFullScreen(1)
                }
            }
        requireView().findViewById<View>(R.id.max_reps_view)
            .findViewById<AppCompatImageButton>(R.id.remove_btn).run {
                this.visibility = View.VISIBLE
                this.setImageDrawable(fullScreenIcon)
                this.setOnClickListener {
                    toFullScreen(2)
                }
            }
    }

    /**
     * Filled in the order of the stats list. Reversing it lines each date up with its entry's x
     * index.
     */
    private val dateArray = ArrayList<String>()

    override fun onDataTaskResult(t: List<ExerciseStat>?) {
        // A null or empty result hides the whole chart area, so no empty charts are shown.
        if (t.isNullOrEmpty()) {
            requireView().findViewById<ScrollView>(R.id.charts_root_view).visibility = View.GONE
        } else {
            requireView().findViewById<ScrollView>(R.id.charts_root_view).visibility = View.VISIBLE

            val dateFormat = SimpleDateFormat("yyyy-MM-dd")

            val maxWeights = ArrayList<Entry>()
            val totalWeights = ArrayList<Entry>()
            val maxReps = ArrayList<Entry>()
            val totalReps = ArrayList<Entry>()
            // x counts down while each entry is prepended, so the lists come out in ascending x.
            // For three stats s0, s1, s2: s0 gets x=2 and s2 gets x=0, giving [s2, s1, s0].
            // dateArray becomes [d0, d1, d2], whose reversal [d2, d1, d0] has d2 at index 0.
            var x = t.size - 1
            t.forEach {
                val parsedDate = CalendarUtil.format_yyyyMMdd.parse(it.date)
                val formattedDate = dateFormat.format(parsedDate)
                maxWeights.add(
                    0,
                    Entry(x.toFloat(), it.maxWeight.toFloat(), formattedDate)
                )
                totalWeights.add(
                    0,
                    Entry(x.toFloat(), it.totalWeight.toFloat(), formattedDate)
                )
                maxReps.add(
                    0, Entry(
                        x.toFloat(),
                        it.maxReps.toFloat(),
                        formattedDate
                    )
                )
                totalReps.add(
                    0, Entry(
                        x.toFloat(),
                        it.totalReps.toFloat(),
                        formattedDate
                    )
                )
                dateArray.add(formattedDate)
                x--
            }
            // Cardio plots maxWeights as minutes and totalReps as calories, and leaves
            // totalWeights and maxReps unused. The other branch fills all three charts, and its
            // reps chart uses an integer formatter.
            if ("Cardio" == exercise?.group) {
                fillChart(
                    requireView().findViewById<View>(R.id.max_weight_view).findViewById(R.id.combined_chart),
                    ChartDoubleValueFormatter(),
                    maxWeights, getString(R.string.min)
                )
                fillChart(
                    requireView().findViewById<View>(R.id.volume_view).findViewById(R.id.combined_chart),
                    ChartDoubleValueFormatter(),
                    totalReps, getString(R.string.calories)
                )
            } else {
                fillChart(
                    requireView().findViewById<View>(R.id.max_weight_view).findViewById(R.id.combined_chart),
                    ChartDoubleValueFormatter(),
                    maxWeights, UnitUtil.getWeightUnitText()
                )
                fillChart(
                    requireView().findViewById<View>(R.id.volume_view).findViewById(R.id.combined_chart),
                    ChartDoubleValueFormatter(),
                    totalWeights, UnitUtil.getWeightUnitText()
                )
                fillChart(
                    requireView().findViewById<View>(R.id.max_reps_view).findViewById(R.id.combined_chart),
                    IntValueFormatter(),
                    maxReps, getString(R.string.repss)
                )
            }
        }

    }

    /**
     * Zoom is off but drag is on, so a chart wider than its visible range can be scrolled
     * sideways. The x-axis renderer is replaced with one built from the left axis transformer. The
     * extra bottom offset of 20 leaves space below the chart area.
     */
    private fun initChart(chart: CombinedChart) {
        ChartUtil.setChartProp(chart)
        chart.setDrawGridBackground(false)
        chart.setScaleEnabled(false)
        chart.description.apply { this.isEnabled = false }
        chart.setDragEnabled(true)
        val viewPortHandler = chart.viewPortHandler
        val xAxis = chart.xAxis
        val leftAxisTransformer = chart.getTransformer(YAxis.AxisDependency.LEFT)
        chart.setXAxisRenderer(
            CustomXAxisRenderer(
                viewPortHandler,
                xAxis,
                leftAxisTransformer
            )
        )
        chart.setExtraOffsets(0f, 0f, 0f, 20f);
    }

    private fun fillChart(
        chart: CombinedChart,
        valueFormatter: IValueFormatter,
        data: List<Entry>,
        unit: String
    ) {
        // With an exercise name of "Squat" and a unit of "kg", the label is "Squat (kg)". The unit
        // is joined into the format pattern itself, not passed as an argument.
        val label = String.format(
            "%s (" + unit + ")",
            ResourceUtil.getString(requireContext(), exercise?.name)
        )
        val lds = LineDataSet(data, label)
        lds.valueFormatter = valueFormatter
        ChartUtil.setLineChartSetProp(lds, requireContext())
        // Each chart holds a CombinedData with a single line set, which toFullScreen later reads
        // through data.lineData.
        val ld = LineData(listOf(lds))
        val cd = CombinedData()
        cd.setData(ld)
        chart.data = cd
        val xAxis = chart.xAxis
        // Built from the reversed dateArray, so the label at x index i is the date of the entry
        // with x = i.
        xAxis.valueFormatter = DoubleLineXAxisValueFormatter(dateArray.reversed())
        // Moves the view to the last x, the most recent entry. Together with the five-unit visible
        // range, this opens each chart on its latest points.
        chart.moveViewToX((data.size.toFloat())-1)
        chart.setVisibleXRangeMaximum(5f)
        // notifyDataSetChanged makes the chart recompute from the new data, and invalidate redraws
        // it.
        chart.notifyDataSetChanged()
        chart.invalidate()
    }

    override fun onDataTaskCancelled() {

    }

    /**
     * Without this cancel the task could deliver its result after the view is gone, and
     * onDataTaskResult would then call requireView on a destroyed view. Passing true also lets a
     * running task be interrupted.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // Cancelled along with the charts it fills; a cancelled task skips its result.
        task?.cancel(true)
    }

    override fun onDataTaskStart() {

    }

    /**
     * type 0, 1 and 2 map to the max weight, volume and max reps charts. Any other value, or a
     * chart the stats task has not filled yet, returns without starting the activity.
     */
    private fun toFullScreen(type: Int) {
        // The fixed chart_type and legend extras are the same for all three charts; only
        // g_lineData differs.
        val i = Intent(context, FullScreenChartActivity::class.java)
        i.putExtra("chart_type", 10)
        when (type) {
            0 -> {
                i.putExtra(
                    "legend", ""
                )
                // If this chart has no data yet, the `?: return` exits before the activity starts.
                // g_lineData then keeps whatever it held before.
                g_lineData =
                    requireView().findViewById<View>(R.id.max_weight_view).findViewById<CombinedChart>(R.id.combined_chart).data?.lineData ?: return
            }
            1 -> {
                i.putExtra("legend", "")
                g_lineData =
                    requireView().findViewById<View>(R.id.volume_view).findViewById<CombinedChart>(R.id.combined_chart).data?.lineData ?: return
            }
            2 -> {
                i.putExtra(
                    "legend", ""
                )
                g_lineData =
                    requireView().findViewById<View>(R.id.max_reps_view).findViewById<CombinedChart>(R.id.combined_chart).data?.lineData ?: return
            }
            else -> return
        }
        // Rebuilt from the current dateArray on each open, and only after a branch has supplied
        // data. The full-screen chart's x labels therefore match the entries set above.
        g_xValueFormatter = DoubleLineXAxisValueFormatter(dateArray.reversed())
        startActivity(i)
    }
}
