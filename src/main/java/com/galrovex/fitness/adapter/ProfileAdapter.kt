/*
 * Fills a RecyclerView whose position 0 is a profile header and whose later positions each show
 * one widget from the inherited data list, shifted by one. Binding the header shows the counters
 * from setNumbers and the sign-in state of the current BmobUser. It also starts a
 * MuscleGroupReportTask for this week's range, and that task's callback draws a bar chart of sets
 * per muscle group. Binding a widget dispatches on widget.type to one of three loaders, and each
 * loader starts an async task on the thread pool. Every loader callback first checks that
 * chart.tag is still the same widget, then draws the data and stores the chart in widget.chart.
 */
package com.galrovex.fitness.adapter

import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.bmob.v3.BmobUser

import com.github.mikephil.charting.charts.CombinedChart
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.CombinedData
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.IValueFormatter
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
import com.galrovex.fitness.R
import com.galrovex.fitness.activity.ExerciseDetailActivity
import com.galrovex.fitness.activity.MultiReportActivity
import com.galrovex.fitness.activity.SignInActivity
import com.galrovex.fitness.activity.UserInfoActivity
import com.galrovex.fitness.model.BodyStat
import com.galrovex.fitness.model.FPUser
import com.galrovex.fitness.model.Widget
import com.galrovex.fitness.model.WidgetBody
import com.galrovex.fitness.model.WidgetExercise
import com.galrovex.fitness.model.WidgetPerWeek
import com.galrovex.fitness.task.BodyStatTask
import com.galrovex.fitness.task.DataAsyncTask
import com.galrovex.fitness.task.ExerciseAnalysisTask
import com.galrovex.fitness.task.MuscleGroupReportTask
import com.galrovex.fitness.task.StatResultModel
import com.galrovex.fitness.task.WorkoutsPerWeekTask
import com.galrovex.fitness.utils.CalendarUtil
import com.galrovex.fitness.utils.ChartDoubleValueFormatter
import com.galrovex.fitness.utils.ChartUtil
import com.galrovex.fitness.utils.CustomXAxisRenderer
import com.galrovex.fitness.utils.DoubleLineXAxisValueFormatter
import com.galrovex.fitness.utils.ImageUtil
import com.galrovex.fitness.utils.IntValueFormatter
import com.galrovex.fitness.utils.ResourceUtil
import com.galrovex.fitness.utils.StringValueFormatter
import com.galrovex.fitness.utils.UIUtil
import com.galrovex.fitness.utils.UnitUtil

import java.util.Date
import java.util.Locale

// Profile adapter, contains a header and a template to show widgets
class ProfileAdapter(context: Context) : BaseAdapter<Widget, RecyclerView.ViewHolder>(context) {

    /**
     * Inside this interface, Widget is the interface's own type parameter. The adapter fixes it to
     * the model Widget when it stores a listener in widgetClickListener.
     */
    interface OnWidgetClickListener<Widget> {
        // Handle widget button clicks
        fun onAddBodyButtonClicked(m: Widget)

        /**
         * Called from a widget row's remove button. It receives the widget captured when that row
         * was last bound.
         */
        fun onRemoveButtonClicked(m: Widget)

        /**
         * Called from a widget row's full-screen button, with the same captured widget as the
         * remove button.
         */
        fun onFullScreenButtonClicked(m: Widget)

        /**
         * Takes no argument; fired from the header's workout count area. The next two callbacks
         * work the same way for the exercise and moment areas.
         */
        fun onWorkoutNumberClicked()

        fun onExerciseNumberClicked()

        fun onMomentNumberClicked()
    }

    // The numbers shows at header (workout, exercise, moment)
    private var workoutNumber: Int = 0
    /**
     * Like workoutNumber, these hold 0 until setNumbers runs and only change on screen when the
     * header is bound again.
     */
    private var exerciseNumber: Int = 0
    private var momentNumber: Int = 0

    /**
     * Kept apart from the inherited listener, which only the header's add-widget button uses.
     * While this is null, every widget and counter click is ignored through the safe calls.
     */
    private var widgetClickListener: OnWidgetClickListener<Widget>? = null

    /**
     * Looks up each view once, when the holder is built. The last three are searched inside
     * reportLayout, so their ids resolve within the weekly report block and not within the rest of
     * the header.
     */
    inner class ProfileHeader(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val headerImageView: ImageView = itemView.findViewById(R.id.profile_header_iv)
        val signInTextView: TextView = itemView.findViewById(R.id.profile_sign_in_tv)

        val arrowImageView: ImageView = itemView.findViewById(R.id.profile_arrow_iv)
        val workoutNumberTextView: TextView = itemView.findViewById(R.id.profile_workout_number_tv)
        val exerciseNumberTextView: TextView = itemView.findViewById(R.id.profile_exercise_number_tv)
        val momentNumberTextView: TextView = itemView.findViewById(R.id.profile_moment_number_tv)

        val workoutLayout: RelativeLayout = itemView.findViewById(R.id.workouts_number_layout)
        val exerciseLayout: RelativeLayout = itemView.findViewById(R.id.exercise_number_layout)
        val momentLayout: RelativeLayout = itemView.findViewById(R.id.moment_number_layout)

        val headerLayout: View = itemView.findViewById(R.id.header_layout)
        val widgetBtn: Button = itemView.findViewById(R.id.add_widget_btn)

        val reportLayout:RelativeLayout = itemView.findViewById(R.id.weekly_report_layout)
        val setsChart: CombinedChart = reportLayout.findViewById(R.id.combined_chart)
        val titleTV: TextView = reportLayout.findViewById(R.id.title_tv)
        val arrowIV: ImageView = reportLayout.findViewById(R.id.right_arrow_iv)
    }

    // Profile widget, either a exercise or body or workouts per week data
    inner class ProfileWidget(itemView: View) : RecyclerView.ViewHolder(itemView) {
        // The main title, sub title, chart, remove button, fullscreen button and add button in the template
        val titlesTV: TextView = itemView.findViewById<RelativeLayout>(R.id.chartView)
            .findViewById(R.id.title_tv)
        val subTitleTV: TextView = itemView.findViewById<RelativeLayout>(R.id.chartView)
            .findViewById(R.id.sub_tv)
        val chart: CombinedChart = itemView.findViewById<RelativeLayout>(R.id.chartView)
            .findViewById(R.id.combined_chart)
        val delBtn: ImageButton = itemView.findViewById<RelativeLayout>(R.id.chartView)
            .findViewById(R.id.remove_btn)
        val fsBtn: ImageButton = itemView.findViewById<RelativeLayout>(R.id.chartView)
            .findViewById(R.id.fs_btn)
        val addBtn: ImageButton = itemView.findViewById<RelativeLayout>(R.id.chartView)
            .findViewById(R.id.add_btn)
    }

    /**
     * viewType 0 comes only from position 0 in getItemViewType; any other value builds a
     * ProfileWidget. The inflate calls pass attachToRoot false because RecyclerView attaches the
     * row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Create header or widget view holder based on the view type
        return if (viewType == 0) {
            val view = LayoutInflater.from(parent.context).inflate(
                R.layout.item_profile_header,
                parent,
                false
            )
            ProfileHeader(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(
                R.layout.item_profile_widget,
                parent,
                false
            )
            ProfileWidget(view)
        }
    }

    /**
     * Exactly one of the two is-checks matches a given holder. Click listeners are set again on
     * every bind because holders are recycled between positions.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Bind header data
        if (holder is ProfileHeader) {
            // Click header will move to user info page
            holder.headerLayout.setOnClickListener {
                val intent = Intent(context, UserInfoActivity::class.java)
                context.startActivity(intent)
            }
            // Click add widget button
            holder.widgetBtn.setOnClickListener {
                // Sends a newly built Widget(0, 0) through the inherited listener, not an item
                // from the data list.
                listener?.onItemClick(Widget(0, 0))
            }
            holder.workoutNumberTextView.text = workoutNumber.toString()
            holder.exerciseNumberTextView.text = exerciseNumber.toString()
            holder.momentNumberTextView.text = momentNumber.toString()

            holder.workoutLayout.setOnClickListener {
                widgetClickListener?.onWorkoutNumberClicked()
            }
            holder.exerciseLayout.setOnClickListener {
                widgetClickListener?.onExerciseNumberClicked()
            }
            holder.momentLayout.setOnClickListener {
                widgetClickListener?.onMomentNumberClicked()
            }

            // Read again on every bind, so the header follows sign-in changes whenever it is
            // rebound; null means no user is signed in.
            val user = BmobUser.getCurrentUser(FPUser::class.java)
            holder.arrowImageView.visibility = if (user == null) View.INVISIBLE else View.VISIBLE
            holder.signInTextView.visibility = if (user == null) View.VISIBLE else View.INVISIBLE
            if (user != null) {
                // Falls back to the built-in icon when photoUrl is null or empty, because
                // isNullOrEmpty covers both cases.
                if (user.photoUrl.isNullOrEmpty()) {
                    holder.headerImageView.setImageResource(R.drawable.icon_profile)
                } else {
                    ImageUtil.loadImageForUrl(holder.headerImageView, user.photoUrl)
                }
            } else {
                // Apply OnClickListener when the user is not signed in
                holder.signInTextView.setOnClickListener {
                    val intent = Intent(context, SignInActivity::class.java)
                    context.startActivity(intent)
                }
                holder.headerImageView.setImageResource(R.drawable.icon_profile)
            }

            // Index 0 and index 1 of this result are passed as the task's two parameters.
            val weekStartEnd = CalendarUtil.thisWeekRange()
            // A new report task starts each time the header is bound, so scrolling the header back
            // into view reloads this week's data.
            val task = MuscleGroupReportTask(context)
            // The click target, no-data text, title and arrow are set on every result, even when
            // the result holds no sets.
            task.setTaskCallback(object: DataAsyncTask.Callback<StatResultModel?> {
                override fun onDataTaskResult(result: StatResultModel?) {
                    holder.reportLayout.setOnClickListener {
                        val intent = Intent(task.context,MultiReportActivity::class.java)
                        task.context.startActivity(intent)
                    }
                    holder.setsChart.setNoDataText(ResourceUtil.getString(task.context, "no_workout_this_week", "No data"))
                    holder.titleTV.setText(ResourceUtil.getString(task.context, "weekly_report", ""))
                    holder.arrowIV.visibility = View.VISIBLE

                    // Sorting the keys keeps bars and labels aligned: bar i takes dic[keys[i]] and
                    // label strArray[i]. For example, keys Chest and Back sort to Back at x=0 and
                    // Chest at x=1. Each key is lowercased to find its string resource.
                    val dic = result!!.setsDic
                    val keys = dic.keys.sorted()
                    // When the map is empty, the chart is left without data and shows the no-data
                    // text set above.
                    if (dic.size > 0 && keys.size > 0) {
                        val strArray = ArrayList<String>()
                        for (key in keys) {
                            val k = ResourceUtil.getString(task.context, key.lowercase(Locale.getDefault()), "")!!
                            strArray.add(k)
                        }
                        ChartUtil.setChartProp(holder.setsChart)

                        val xAxis = holder.setsChart.xAxis
                        xAxis.valueFormatter = StringValueFormatter(strArray)
                        // The first bar sits at x=0. Starting the axis at -0.5 keeps that bar from
                        // being clipped at the left edge.
                        xAxis.axisMinimum = -0.5f

                        holder.setsChart.setExtraOffsets(0f, 0f, 0f, 10f)
                        // With the chart disabled and touch off, it neither scrolls nor highlights
                        // bars.
                        holder.setsChart.isEnabled = false
                        holder.setsChart.setTouchEnabled(false)

                        val entries = ArrayList<BarEntry>()
                        var i = 0
                        for (key in keys) {
                            val sets = dic[key]!!
                            entries.add(BarEntry(i.toFloat(), sets.toFloat()))
                            i++
                        }

                        val set1 = BarDataSet(entries,
                            ResourceUtil.getString(task.context, "sets", "Sets"))
                        set1.color = UIUtil.myRedColor(task.context)
                        set1.valueFormatter = IntValueFormatter()
                        set1.setDrawValues(true)

                        val barData = BarData(set1)
                        // Width is in x-axis units, so each bar fills a quarter of the gap between
                        // neighbouring x positions.
                        barData.barWidth = 0.25f

                        val data = CombinedData()
                        data.setData(barData)
                        holder.setsChart.data = data

                        // Show the data for one week
                        holder.setsChart.setVisibleXRangeMinimum(7f)
                        // Setting both minimum and maximum to 7 pins the window at 7 x units. With
                        // only three muscle groups, the bars still sit in a 7-unit-wide window.
                        holder.setsChart.setVisibleXRangeMaximum(7f)
                    }
                }

                override fun onDataTaskCancelled() {
                }

                override fun onDataTaskStart() {
                }
            })
            // Runs on the shared thread pool, so header and widget loads can overlap.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, weekStartEnd[0], weekStartEnd[1])
        }

        // Bind widget data
        if (holder is ProfileWidget) {
            // Position 0 is the header, so position 1 maps to data[0] and position n maps to
            // data[n-1].
            val widget = data[position-1]
            // The chart remembers the widget it shows now, so that a task started for an earlier
            // widget of this recycled row draws nothing when it returns.
            holder.chart.tag = widget
            // Only body widgets (type 2) show the add button.
            holder.addBtn.visibility = if (widget.type == 2) View.VISIBLE else View.INVISIBLE
            holder.fsBtn.visibility = View.VISIBLE
            holder.delBtn.visibility = View.VISIBLE

            // A type other than 0, 1 or 2, or an object that is not the matching subclass, sets no
            // title or chart in this branch.
            when (widget.type) {
                0 -> { // Workouts per week data widget
                    if (widget is WidgetPerWeek) {
                        ResourceUtil.setText(holder.titlesTV, "workouts_per_week")
                        holder.subTitleTV.text = ""
                        workoutsPerWeek(widget, holder.chart)
                    }
                }
                1 -> { // Exercise data widget
                    if (widget is WidgetExercise) {
                        if (widget.exercise != null) {
                            widget.exercise!!.setName(holder.titlesTV)

                            // The sub-type name must exist as a string resource, because
                            // getIdentifier returns 0 when it finds none and getString(0) throws.
                            // The unit depends on subType: 0 is minutes, 1 and 2 are the weight
                            // unit, and anything else is reps.
                            val tag = widget.stringForSubType()
                            val unit = when (widget.subType) {
                                0 -> {
                                    ResourceUtil.getString(context, "min", "min")
                                }
                                1, 2 -> {
                                    UnitUtil.getWeightUnitText()
                                }
                                else -> {
                                    ResourceUtil.getString(context, "repss", "Reps")
                                }
                            }
                            holder.subTitleTV.text = context.resources.getString(context.resources.getIdentifier(tag, "string", context.packageName)) + " - " + unit
                            exerciseData(widget, holder.chart)

                            // Only exercise widgets set this listener on the title, which opens
                            // the detail page with the exercise as an extra.
                            holder.titlesTV.setOnClickListener {
                                val intent = Intent(context, ExerciseDetailActivity::class.java)
                                intent.putExtra("exercise", widget.exercise)
                                context.startActivity(intent)
                            }
                        }
                    }
                }
                2 -> { // Body data widget
                    if (widget is WidgetBody) {
                        // Captures this bind's widget, so the callback receives the body widget
                        // shown in the row.
                        holder.addBtn.setOnClickListener {
                            widgetClickListener?.onAddBodyButtonClicked(widget)
                        }

                        // The raw name is used for two things before it is replaced:
                        // BodyStat.getUnit reads it, and then it is resolved to localized text.
                        // When the unit is empty, only the title is shown, with no separator.
                        var title = widget.stringForBodyPart()
                        val unit = BodyStat.getUnit(title)
                        title = context.resources.getString(context.resources.getIdentifier(title, "string", context.packageName))
                        holder.titlesTV.text = if (unit.isNotEmpty()) (title + " - " + unit) else title
                        holder.subTitleTV.text = ""
                        bodyData(widget, holder.chart)
                    }
                }
            }

            // Click remove button
            holder.delBtn.setOnClickListener {
                // Uses the widget captured at this bind, not a lookup by adapter position at click
                // time.
                widgetClickListener?.onRemoveButtonClicked(widget)
            }

            // Click full screen button
            holder.fsBtn.setOnClickListener {
                widgetClickListener?.onFullScreenButtonClicked(widget)
            }
        }
    }

    /**
     * The extra item is the header, so an empty widget list still shows one row.
     */
    override fun getItemCount(): Int {
        return data.size + 1
    }

    override fun getItemViewType(position: Int): Int {
        // Return view type, 0 header and others widget
        return if (position == 0) {
            0
        } else {
            1
        }
    }

    /**
     * Replaces any earlier listener; the adapter holds only one at a time.
     */
    fun setWidgetClickListener(l: OnWidgetClickListener<Widget>) {
        this.widgetClickListener = l
    }

    /**
     * Only assigns the fields. The header shows the new values the next time it is bound, because
     * nothing here notifies the RecyclerView.
     */
    fun setNumbers(workout: Int, exercise: Int, moment: Int) {
        workoutNumber = workout
        exerciseNumber = exercise
        momentNumber = moment
    }

    /**
     * Turns bodyTypeId into the key passed to BodyStatTask, so bodyTypeId 4 sends "waist". Ids 0
     * to 11 have their own keys, and every other id falls back to "height".
     */
    private fun bodyData(widget: WidgetBody, chart: CombinedChart) {
        val tag = when (widget.bodyTypeId) {
            0 -> "weight"
            1 -> "fat"
            2 -> "bmi"
            3 -> "chest"
            4 -> "waist"
            5 -> "hips"
            6 -> "biceps_left"
            7 -> "biceps_right"
            8 -> "thighs_left"
            9 -> "thighs_right"
            10 -> "calves_left"
            11 -> "calves_right"
            else -> "height"
        }
        // A new task is started each time this widget is bound.
        val task = BodyStatTask(context)
        task.setTaskCallback(object:  DataAsyncTask.Callback<List<BodyStat>?> {
            override fun onDataTaskResult(result: List<BodyStat>?) {
                // A null result, or a result arriving after the row has been rebound to another
                // widget, leaves the chart as it is.
                if (result == null || chart.tag !== widget) return
                // The chart plots points in the reverse of the order the task returned them.
                val items = result.reversed()
                // Convert data to data array
                val dataArray = ArrayList<Map<String, String>>()
                for (item in items) {
                    // Weight goes through the weight unit conversion, fat and bmi are used as
                    // stored, and every other measurement goes through the length conversion using
                    // the item's own unit. The !! requires a non-null value for every item.
                    var data = when (widget.bodyTypeId) {
                        0 -> UnitUtil.convertWeightValue(item.weight, item.unit)
                        1 -> item.fat
                        2 -> item.bmi
                        3 -> UnitUtil.convertLengthValue(item.chest, item.unit)
                        4 -> UnitUtil.convertLengthValue(item.waist, item.unit)
                        5 -> UnitUtil.convertLengthValue(item.hips, item.unit)
                        6 -> UnitUtil.convertLengthValue(item.bicepsLeft, item.unit)
                        7 -> UnitUtil.convertLengthValue(item.bicepsRight, item.unit)
                        8 -> UnitUtil.convertLengthValue(item.thighsLeft, item.unit)
                        9 -> UnitUtil.convertLengthValue(item.thighsRight, item.unit)
                        10 -> UnitUtil.convertLengthValue(item.calvesLeft, item.unit)
                        11 -> UnitUtil.convertLengthValue(item.calvesRight, item.unit)
                        else -> UnitUtil.convertLengthValue(item.height, item.unit)
                    }!!
                    // The unit depends only on bodyTypeId, so every entry in dataArray carries the
                    // same unit.
                    val unit = when (widget.bodyTypeId) {
                        0 -> UnitUtil.getWeightUnitText()
                        2 -> ""
                        1 -> "%"
                        else -> UnitUtil.getLengthUnitText()
                    }
                    // Format date
                    val date = CalendarUtil.format_yyyyMMdd.format(Date(item.date.toLong()))
                    // Date, data, unit
                    dataArray.add(mapOf("date" to date, "data" to data, "unit" to unit))
                }

                updateBodyChart(chart, dataArray)
                // The chart is recorded on the widget only after data has been drawn into it.
                widget.chart = chart
            }

            override fun onDataTaskCancelled() {
            }

            override fun onDataTaskStart() {
            }
        })
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, tag)
    }

    /**
     * An empty list clears the chart so it shows its no-data text. Otherwise entry i is (i, data
     * parsed as Float), so a non-numeric "data" string throws. For example, values "70.5" and "71"
     * become (0, 70.5) and (1, 71), with the matching dates as axis labels.
     */
    private fun updateBodyChart(chart: CombinedChart, dataArray: ArrayList<Map<String, String>>) {
        if (dataArray.isEmpty()) {
            chart.data = null
            chart.notifyDataSetChanged()
            chart.invalidate()
            return
        }
        val mValues = ArrayList<Entry>()
        val dateArray = ArrayList<String>()
        var i = 0
        var unitStr = ""
        for (data in dataArray) {
            val dataValue = data["data"]!!
            val dateValue = data["date"]!!
            // Ends up as the last item's unit and is used as the line set's label.
            unitStr = data["unit"]!!
            mValues.add(Entry(i.toFloat(), dataValue.toFloat()))
            dateArray.add(dateValue)
            i++
        }

        configLineChart(
            chart,
            mValues,
            unitStr,
            ChartDoubleValueFormatter(),
            dateArray)
    }

    /**
     * Passes the exercise id and actionType to the task as strings. The caller has already checked
     * that exercise is non-null.
     */
    private fun exerciseData(widget: WidgetExercise, chart: CombinedChart) {
        val task = ExerciseAnalysisTask(context,widget.exercise!!)
        task.setTaskCallback(object :DataAsyncTask.Callback<Map<String, ArrayList<Map<String, String>>>?> {
            override fun onDataTaskResult(result: Map<String, ArrayList<Map<String, String>>>?) {
                // The stale-row check comes first, so even an empty result is dropped once the
                // chart shows another widget.
                if (chart.tag !== widget) return
                if (result != null && result.isNotEmpty()) {
                    // subType 2 plots "volume" and 3 plots "maxReps"; every other subType,
                    // including 0 and 1, plots "maxWeight". The chosen key must exist in the
                    // result map, or !! throws.
                    when (widget.subType) {
                        2 -> {
                            val data = result["volume"]!!
                            updateExerciseChart(chart, widget.subType,data)
                        }
                        3 -> {
                            val data = result["maxReps"]!!
                            updateExerciseChart(chart, widget.subType,data)
                        }
                        else -> {
                            val data = result["maxWeight"]!!
                            updateExerciseChart(chart, widget.subType, data)
                        }
                    }
                    widget.chart = chart
                } else {
                    // A null or empty result still goes through updateExerciseChart, which clears
                    // the chart to its no-data state.
                    updateExerciseChart(chart, widget.subType,  arrayListOf())
                    widget.chart = chart
                }
            }

            override fun onDataTaskCancelled() {
            }

            override fun onDataTaskStart() {
            }
        })
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, widget.exercise!!.id.toString(), widget.exercise!!.actionType.toString())
    }

    /**
     * The y value comes from the field that matches subType: "weight" for 0 and 1, "total" for 2,
     * and "reps" for anything else. Each one must parse as Float. subType 3 labels points as
     * integers; the others use the double formatter.
     */
    private fun updateExerciseChart(chart: CombinedChart, subType: Int, data: ArrayList<Map<String, String>>) {
        if (data.isEmpty()) {
            chart.data = null
            chart.notifyDataSetChanged()
            chart.invalidate()
            return
        }

        val mValues = ArrayList<Entry>()
        val dateArray = ArrayList<String>()
        var i = 0
        for (d in data) {
            val date = d["date"]!!
            val value = when (subType) {
                0, 1 -> Entry(i.toFloat(), d["weight"]!!.toFloat())
                2 -> Entry(i.toFloat(), d["total"]!!.toFloat())
                else -> Entry(i.toFloat(), d["reps"]!!.toFloat())
            }
            dateArray.add(date)
            mValues.add(value)
            i++
        }
        val formatter: IValueFormatter = when (subType) {
            3 -> {
                IntValueFormatter()
            }
            else -> {
                ChartDoubleValueFormatter()
            }
        }

        configLineChart(chart, mValues, "", formatter, dateArray)
    }

    /**
     * Shared by the body and exercise charts. It places a line set in a CombinedData next to an
     * empty BarData and labels x index i with dateArray[i], so entries and dates must line up
     * index for index.
     */
    private fun configLineChart(chart: CombinedChart,
                                entries: List<Entry>,
                                label: String,
                                formatter: IValueFormatter,
                                dateArray: List<String>) {
        ChartUtil.setChartProp(chart)
        chart.setScaleEnabled(false)
        // Swaps in the custom x-axis renderer using the left-axis transformer. The extra 20 of
        // bottom offset leaves room under the axis labels.
        chart.xAxisRenderer = CustomXAxisRenderer(
            chart.viewPortHandler,
            chart.xAxis,
            chart.getTransformer(YAxis.AxisDependency.LEFT))
        chart.setExtraOffsets(0f, 0f, 0f, 20f)

        val set = LineDataSet(entries, label)
        set.valueFormatter = formatter
        ChartUtil.setLineChartSetProp(set, context)
        val lineData = LineData(listOf(set))

        val data = CombinedData()
        data.setData(BarData())
        data.setData(lineData)
        chart.data = data

        // Label value
        chart.xAxis.valueFormatter = DoubleLineXAxisValueFormatter(dateArray)

        // Move the x axis to the last data
        chart.moveViewToX(entries.count().toFloat() - 1)

        // Show at most 5 entries
        if (entries.count() < 5) {
            // The window shows at most 5 points. With 3 entries, the minimum becomes 3, so all of
            // them fill the view; with 5 or more, the window is fixed at 5 and starts from the
            // move to the last index, count - 1.
            chart.setVisibleXRangeMaximum(5f)
            chart.setVisibleXRangeMinimum(entries.count().toFloat())
        } else {
            chart.setVisibleXRangeMaximum(5f)
            chart.setVisibleXRangeMinimum(5f)
        }

        // Recomputes the chart from its new data and redraws it.
        chart.notifyDataSetChanged()
        chart.invalidate()
    }

    /**
     * The task takes no parameters. The callback draws only for a non-null result and only while
     * chart.tag is still this widget.
     */
    private fun workoutsPerWeek(widget: WidgetPerWeek, chart: CombinedChart) {
        val task = WorkoutsPerWeekTask(context)
        task.setTaskCallback(object: DataAsyncTask.Callback<ArrayList<List<String>>?> {
            override fun onDataTaskResult(result: ArrayList<List<String>>?) {
                if (result != null && chart.tag === widget) {
                    updateBarChart(chart, result)
                    widget.chart = chart
                }
            }

            override fun onDataTaskCancelled() {
            }

            override fun onDataTaskStart() {
            }
        })

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    /**
     * An empty list returns before the chart is touched, so the chart keeps whatever it showed
     * before. Each row must have at least three items: item 0 becomes the x label and item 2 is
     * parsed as an Int count.
     */
    private fun updateBarChart(barChart: CombinedChart, wpwData:ArrayList<List<String>>) {
        if (wpwData.isEmpty()) {
            return
        }
        val xAxisVal = ArrayList<String>()
        val wpwVal = ArrayList<Int>()
        for (wk in wpwData) {
            xAxisVal.add(wk[0])
            wpwVal.add(wk[2].toInt())
        }

        ChartUtil.setChartProp(barChart)

        barChart.xAxisRenderer = CustomXAxisRenderer(
            barChart.viewPortHandler,
            barChart.xAxis,
            barChart.getTransformer(YAxis.AxisDependency.LEFT))
        barChart.setExtraOffsets(0f, 0f, 0f, 20f)

        // Tick value
        barChart.xAxis.valueFormatter = DoubleLineXAxisValueFormatter(xAxisVal)

        // Add space both side
        barChart.xAxis.spaceMin = 0.5f
        barChart.xAxis.spaceMax = 0.5f

        // The y axis is fixed at 0 to 7. Each background bar is drawn at the full height of 7, so
        // a week with 3 workouts shows a red bar of 3 over a light bar reaching the top.
        barChart.axisLeft.axisMaximum = 7f
        barChart.axisLeft.axisMinimum = 0f

        val entries = ArrayList<BarEntry>()
        val bgEntries = ArrayList<BarEntry>()
        var i = 0
        for (workoutNumber in wpwVal) {
            entries.add(BarEntry(i.toFloat(), workoutNumber.toFloat()))
            bgEntries.add(BarEntry(i.toFloat(), 7f))
            i++
        }
        val set1 = BarDataSet(entries, null)
        set1.setDrawValues(true)
        set1.color = UIUtil.myRedColor(context)
        set1.valueFormatter = IntValueFormatter()

        val set2 = BarDataSet(bgEntries, null)
        set2.setDrawValues(true)
        set2.color = UIUtil.myLightRedColor(context)
        set2.valueFormatter = IntValueFormatter()

        val dataSets = ArrayList<IBarDataSet>()
        // set2 is added before set1 so the light background bars are drawn under the red count
        // bars at the same x.
        dataSets.add(set2)
        dataSets.add(set1)

        val barData = BarData(dataSets)
        barData.barWidth = 0.25f

        val data = CombinedData()
        // An empty LineData sits next to the bars, in the same CombinedData shape that
        // configLineChart uses with an empty BarData.
        data.setData(LineData())
        data.setData(barData)

        barChart.data = data

        // The window is fixed at 6 weeks. The large x value then scrolls as far right as the data
        // allows, so the latest weeks are in view.
        barChart.setVisibleXRangeMaximum(6f)
        barChart.setVisibleXRangeMinimum(6f)
        barChart.moveViewToX(1000000f)
    }
}
