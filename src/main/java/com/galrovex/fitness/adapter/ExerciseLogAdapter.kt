/*
 * Shows one day's exercise logs in a RecyclerView. Position 0 is a header with copy, note and
 * rest-timer buttons, positions 1 to n show data[position - 1], and the last position is a footer
 * that totals sets, reps and volume per muscle group and draws a pie chart. setData rebuilds
 * footerData before the base class stores the list, so the footer always reflects the last
 * non-null list passed in. The rest timer shares counter and timer between the dialog callback, a
 * java.util.Timer background thread and the UI thread. When type is 0, click listeners are wired
 * for editing; when type is above 0, the row edit buttons are hidden.
 */
package com.galrovex.fitness.adapter

import android.app.Activity
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.media.RingtoneManager
import android.net.Uri
import android.os.Vibrator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.listItems
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.formatter.PercentFormatter
import com.github.mikephil.charting.utils.ColorTemplate
import com.galrovex.fitness.R
import com.galrovex.fitness.model.DayStatItem
import com.galrovex.fitness.model.Exercise
import com.galrovex.fitness.model.ExerciseLog
import com.galrovex.fitness.utils.CalendarUtil
import com.galrovex.fitness.utils.ExerciseLogUtil
import com.galrovex.fitness.utils.ResourceUtil
import com.galrovex.fitness.utils.UIUtil
import com.galrovex.fitness.utils.UnitUtil

import java.text.SimpleDateFormat
import java.util.Timer
import java.util.TimerTask

/**
 * Shows the workout logs of a day, with a header row and a summary footer.
 */
class ExerciseLogAdapter(context: Context, val type: Int, val dateStr: String) :
  BaseAdapter<ExerciseLog, RecyclerView.ViewHolder>(context) {

  /**
   * View-type codes. getItemViewType returns them from the position, and onCreateViewHolder and
   * onBindViewHolder switch on them.
   */
  companion object {
    private const val HEADER = 0
    private const val HOLDER = 1
    private const val FOOTER = 2
  }

  /**
   * Every call goes through ?., so while no listener is set, clicks do nothing.
   */
  private var onViewClickListener: OnViewClickListener? = null
  /**
   * The countdown running now, or null when idle. updateTimerText sets it, and it is cancelled and
   * cleared when a new duration is picked or when the count passes zero.
   */
  var timer : Timer? = null
  /**
   * Maps a normalised primary-group key to the (exercise, totals) pairs under it. Being a
   * LinkedHashMap, it keeps groups in the order they first appear in the logs, and the footer
   * lists them in that order.
   */
  private val footerData = LinkedHashMap<String, ArrayList<Pair<Exercise, DayStatItem>>>()

  fun setOnViewClickListener(listener: OnViewClickListener) {
    this.onViewClickListener = listener
  }

  /**
   * A null list skips the rebuild, so the previous footerData stays in place.
   */
  override fun setData(list: List<ExerciseLog>?) {
    if (list != null) {
      initFooterData(list)
    }
    super.setData(list)
  }

  /**
   * Clears and refills footerData from every log. For a superset, weight "40;20" and reps "10;12"
   * give index 0 to exercise1 and index 1 to exercise2, and each side is counted under its own
   * primary group.
   */
  private fun initFooterData(list: List<ExerciseLog>) {
    footerData.clear()
    for (item in list) {
      if (item.actionType == 2) { // Superset
        val weight = item.weight.split(";")
        val reps = item.reps.split(";")
        // A null or empty distances value gives ("", ""), so neither side adds any distance.
        val dist = item.distances?.takeIf { it.isNotEmpty() }?.run {
          Pair(this[0], this[1])
        } ?: Pair("", "")
        val exercise1 = item.exercise?.exercise1
        if (exercise1 != null) {
          parseFootItem(exercise1.primary!!, exercise1, weight[0], reps[0], item.unit ?: "", dist.first)
        }
        val exercise2 = item.exercise?.exercise2
        if (exercise2 != null) {
          parseFootItem(exercise2.primary!!, exercise2, weight[1], reps[1], item.unit ?: "", dist.second)
        }
      } else { // 非Superset
        // A single exercise passes its whole weight, reps and distance strings. Both exercise and
        // its primary must be non-null here, or !! throws.
        parseFootItem(item.exercise!!.primary!!, item.exercise!!, item.weight, item.reps, item.unit ?: "", item.distance ?: "")
      }
    }
  }

  /**
   * Finds or creates the list for the group, then either merges the values into the entry with the
   * same exercise or appends a new entry.
   */
  private fun parseFootItem(group: String, e: Exercise, sWeight: String, sReps: String, sUnit: String, sDist: String) {
    // For example, "Upper Back" becomes the key "upper_back", so groups that differ only in case
    // or spaces share one key.
    val key = group.toLowerCase().replace(" ", "_")
    if (footerData[key] == null) footerData[key] = arrayListOf()
    // A list that has just been created has nothing to merge into, so the first exercise of a
    // group always goes straight to addFooterItem.
    if (footerData[key]!!.isEmpty()) {
      this.addFooterItem(footerData[key]!!, e, sWeight, sReps, sUnit, sDist)
    } else {
      // As in addFooterItem, empty reps or weight add 0 and the set still counts.
      var contained = false
      for (pair in footerData[key]!!) {
        // An entry matches only when both id and actionType are equal, because an id alone can
        // belong to exercises of different kinds.
        if (pair.first.id == e.id && pair.first.actionType == e.actionType) {
          val item = pair.second
          item.eGroup = e.group
          // Each log row counts as one set, whatever its values.
          item.totalSets++
          if (sReps.isNotEmpty()) {
            item.totalReps += sReps.toInt()
          }
          // For cardio the weight value is summed as it is; the footer labels it as minutes. For
          // other exercises volume is weight times reps, so 40 and 10 add 400. A non-numeric
          // string makes toFloat or toInt throw NumberFormatException.
          item.totalWeight += if (e.isCardio) {
            if (sWeight.isNotEmpty()) sWeight.toFloat() else 0f
          } else {
            if (sWeight.isNotEmpty() && sReps.isNotEmpty()) sWeight.toFloat() * sReps.toInt() else 0f
          }
          // The unit of the most recently merged log replaces any earlier one, and the footer
          // converts the whole total with it.
          item.unit = sUnit
          if (sDist.isNotEmpty()) {
            item.totalDistance += sDist.toFloat()
          }
          contained = true
          break
        }
      }
      if (!contained) {
        this.addFooterItem(this.footerData[key]!!, e, sWeight, sReps, sUnit, sDist)
      }
    }
  }

  /**
   * Starts a new DayStatItem with one set and the same reps, volume and distance arithmetic as the
   * merge branch, then appends it to container.
   */
  private fun addFooterItem(container: ArrayList<Pair<Exercise, DayStatItem>>, e: Exercise, sWeight: String, sReps: String, sUnit: String, sDist: String) {
    val item = DayStatItem()
    item.eGroup = e.group
    item.totalSets++
    if (sReps.isNotEmpty()) {
      item.totalReps += sReps.toInt()
    }
    item.totalWeight += if (e.isCardio)
      if (sWeight.isNotEmpty()) sWeight.toFloat() else 0f
    else {
      if (sWeight.isNotEmpty() && sReps.isNotEmpty()) {
        sWeight.toFloat() * sReps.toInt()
      } else {
        0f
      }
    }

    item.unit = sUnit
    if (sDist.isNotEmpty()) {
      item.totalDistance += sDist.toFloat()
    }
    container.add(Pair(e, item))
  }

  override fun getItemCount(): Int {
    // Two extra rows for the header and footer, so an empty list still shows both and the count is
    // 2.
    return super.getItemCount() + 2
  }

  /**
   * With 3 logs the count is 5: position 0 is the header, 1 to 3 are logs, and 4 is the footer.
   */
  override fun getItemViewType(position: Int): Int {
    return when {
      position == 0 -> HEADER
      position >= super.getItemCount() + 1 -> FOOTER
      else -> HOLDER
    }
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    return when (viewType) {
      HEADER -> {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_exercise_log_header, parent, false)
        HeaderHolder(view)
      }
      HOLDER -> {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_exercise_log, parent, false)
        ExerciseLogHolder(view)
      }
      FOOTER -> {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_exercise_log_footer, parent, false)
        FooterHolder(view)
      }
      else -> {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_exercise_log_footer, parent, false)
        FooterHolder(view)
      }
    }
  }

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    when (getItemViewType(position)) {
      HEADER -> {
        holder as HeaderHolder
        onBindHeaderView(holder ,holder.timerTV)
      }
      HOLDER -> onBindItemView(holder as ExerciseLogHolder, position)
      FOOTER -> onBindFooterView(holder as FooterHolder)
    }
  }

  /**
   * Click listeners are attached only when type is 0.
   */
  private fun onBindHeaderView(holder: HeaderHolder, timerTextView: TextView) {
    if (type == 0) {
      holder.copyBtn.setOnClickListener {
        // Copying asks for at least one log; with an empty list it shows a toast instead of
        // calling the listener.
        if (data.size > 0) {
          onViewClickListener?.onCopyButtonClick()
        } else {
          Toast.makeText(context, "no data",Toast.LENGTH_SHORT).show()
        }
      }
      holder.noteBtn.setOnClickListener {
        onViewClickListener?.onAddMomentButtonClick()
      }
      holder.timerBtn.setOnClickListener {
        onViewClickListener?.onTimerButtonClick()

        val dialog = MaterialDialog(context)
        // The list position maps to seconds, so the order of R.array.timer_sec has to match this
        // when. Any index past 6 gives 180.
        dialog.listItems(R.array.timer_sec) { _, index, _ ->
          counter = when(index) {
            0 -> 15
            1 -> 20
            2 -> 30
            3 -> 45
            4 -> 60
            5 -> 90
            6 -> 120
            else -> 180
          }

          // Cancels a running countdown before starting the new one, so two timer threads never
          // decrement counter together.
          if(timer != null){
            timer!!.cancel()
            timer = null
          }
          updateTimerText(timerTextView)

        }

        dialog.show()
      }
    }
  }
  /**
   * Remaining seconds of the rest countdown. It is written by the dialog and by the timer thread,
   * and -1 means no countdown is running.
   */
  var counter = -1 // seconds

  /**
   * Runs on the Timer thread when the countdown ends. It plays the default notification sound and
   * vibrates for 2000 ms.
   */
  internal fun timeup() {
    val notification : Uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
    // getRingtone gives null where no notification sound can be played; the vibration still runs
    val r = RingtoneManager.getRingtone(context, notification)
    r?.play()

    val v = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
    v.vibrate(2000)
  }

  /**
   * Starts a Timer that fires at once and then every 1000 ms. Each run posts the current count to
   * the TextView and then decrements counter; the run that takes it below zero shows "0:00", stops
   * the timer and calls timeup.
   */
  internal fun updateTimerText(timerTextView: TextView) {
    timer = Timer()
    timer!!.schedule(object : TimerTask() {
      override fun run() {
        // TimerTask.run executes on the Timer's own thread, so view text is set through post on
        // the UI thread.
        timerTextView.post {
          if (counter < 60) {
            val s = String.format("%02d", counter)
            timerTextView.text = "0:$s"
          } else {
            // For counter 90: min = 1 and sec = 30, giving "1:30". Values under 60 show as, for
            // example, "0:45".
            val min = counter / 60
            val sec = counter % 60
            val s = String.format("%02d", sec)
            timerTextView.text = "$min:$s"
          }
        }
        counter--
        if (counter < 0) {
          timerTextView.post {
            timerTextView.text = "0:00"
          }
          counter = -1
          // Cancelling from inside the task stops further runs, and clearing timer lets the next
          // pick start a fresh Timer.
          timer!!.cancel()
          timer = null
          timeup()
        }
      }
    }, 0, 1000)
  }

  /**
   * Row positions are shifted by one for the header, so data[position - 1] is the log. The
   * listeners capture position at bind time.
   */
  private fun onBindItemView(holder: ExerciseLogHolder, position: Int) {
    if (type == 0) {
      holder.header.setOnClickListener {
        onViewClickListener?.onHeaderViewClick(data[position - 1])
      }
      holder.header.setOnLongClickListener {
        onViewClickListener?.onHeaderViewLongClick(data[position - 1])
        true
      }
      holder.headerBtn.setOnClickListener {
        onViewClickListener?.onHeaderButtonClick(data[position - 1])
      }
      holder.headerDelBtn.setOnClickListener {
        onViewClickListener?.onHeaderDelButtonClick(data[position - 1])
      }
      holder.valueLayout.setOnLongClickListener {
        onViewClickListener?.onItemViewLongClick(data[position - 1])
        return@setOnLongClickListener true
      }
      holder.valueLayout.setOnClickListener {
        onViewClickListener?.onItemViewClick(data[position - 1])
      }
    }

    val item = data[position - 1]
    // The exercise header shows only on the first row of a run of logs with the same eid and
    // actionType (a catalogue, a custom and a superset exercise may share an id). Logs of one
    // exercise must therefore sit next to each other in data.
    if (position == 1 || (position > 1 && (item.eid != data[position - 2].eid || item.actionType != data[position - 2].actionType))) {
      holder.header.visibility = View.VISIBLE
      if ((item.exercise != null)) {
        // calLastTime returns null when there is no earlier result, which hides the strip.
        // Otherwise the map's "date", "totalSet", "totalReps", "totalWeight" and "totalDistance"
        // entries feed the tags.
        val lastTimeResult = ExerciseLogUtil.calLastTime(dateStr, item.exercise!!, context)
        if (lastTimeResult == null) {
          holder.lastLayout.visibility = View.GONE
        } else {
          holder.lastLayout.visibility = View.VISIBLE
          holder.lastLayout.setOnClickListener {
            onViewClickListener?.onLastTimeViewClick(lastTimeResult["date"].toString())
          }
          // The stored date is parsed with CalendarUtil.format_yyyyMMdd and shown as day, short
          // month name and year.
          val date = CalendarUtil.format_yyyyMMdd.parse(lastTimeResult["date"])
          val sd = SimpleDateFormat("dd MMM yyyy").format(date)
          val tag1Text = "${lastTimeResult["totalSet"]} ${context.getString(R.string.sets)}"
          holder.tagDate.text = "${context.getString(R.string.last_time)} $sd"
          (holder.tagDate.background as GradientDrawable).setColor(UIUtil.colorPurple(context))
          // A superset shows only its earlier set count, in the volume tag.
          if (item.actionType == 2) { // 超级组
            holder.tagSets.visibility = View.GONE
            holder.tagReps.visibility = View.GONE
            holder.tagVolume.text = tag1Text
            (holder.tagVolume.background as GradientDrawable).setColor(UIUtil.myRedColor(context))
          } else {
            val tag2Text = "${lastTimeResult["totalReps"]} ${context.getString(R.string.repss)}"
            val tag3Text = "${lastTimeResult["totalWeight"]} ${UnitUtil.getWeightUnitText()}"
            // For cardio, totalWeight is labelled as minutes. The distance tag shows only when the
            // stored distance text is not "0.0".
            if (item.exercise!!.isCardio) {
              // 有氧
              holder.tagSets.visibility = View.GONE
              holder.tagReps.visibility = if (lastTimeResult["totalDistance"] == "0.0") View.GONE else View.VISIBLE
              if (lastTimeResult["totalDistance"] != "0.0") {
                holder.tagReps.text = lastTimeResult["totalDistance"] + " m"
                (holder.tagReps.background as GradientDrawable).setColor(UIUtil.colorDarkYellow(context))
              }
              holder.tagVolume.text = "${lastTimeResult["totalWeight"]} min"
              (holder.tagVolume.background as GradientDrawable).setColor(UIUtil.myRedColor(context))
            } else {
              // 非有氧
              holder.tagSets.visibility = View.VISIBLE
              holder.tagReps.visibility = View.VISIBLE
              holder.tagSets.text = tag1Text
              (holder.tagSets.background as GradientDrawable).setColor(UIUtil.colorLightYellow(context))
              holder.tagReps.text = tag2Text
              (holder.tagReps.background as GradientDrawable).setColor(UIUtil.colorDarkYellow(context))
              holder.tagVolume.text = tag3Text
              (holder.tagVolume.background as GradientDrawable).setColor(UIUtil.myRedColor(context))
            }
          }
        }
      } else {
        holder.lastLayout.visibility = View.GONE
      }
      // A recycled row may have hidden supersetHeader, so it is set on both branches.
      holder.supersetHeader.visibility = if (item.actionType == 2) View.VISIBLE else View.GONE
    } else {
      // Rows that continue a run of the same exercise hide the exercise header, superset header
      // and last-time strip.
      holder.header.visibility = View.GONE
      holder.supersetHeader.visibility = View.GONE
      holder.lastLayout.visibility = View.GONE
    }
    // Icon and name are set on every row even when the header is hidden. The context must be an
    // Activity, or this cast throws ClassCastException.
    item.exercise?.setIcon(holder.headerIcon, context as Activity)
    item.exercise?.setName(holder.headerName)
    if (item.exercise != null && item.exercise?.actionType == 2) {
      item.exercise!!.setSupersetIconsAndNames(holder.exercise1Icon, holder.exercise1Name, holder.exercise2Icon, holder.exercise2Name, context as Activity)
    }

    // value cell
    if (item.exercise?.actionType == 2) {
      // weights and reps of both exercises, separated by ";"
      val (weights, reps) = item.weight.split(";") to item.reps.split(";")

      // distance
      val (dist1, dist2) = item.distance.let {
        // A null or empty distance gives two empty strings. A "-" on either side also counts as no
        // distance, so "500;-" gives "500" and "".
        if (it == null || it.isEmpty()) {
          "" to ""
        } else {
          val dist = it.split(";")
          val s1 = if (dist.isNotEmpty() && dist[0].isNotEmpty() && dist[0] != "-") dist[0] else ""
          val s2 = if (dist.isNotEmpty() && dist[1].isNotEmpty() && dist[1] != "-") dist[1] else ""
          s1 to s2
        }
      }

      holder.serialTV1.text = "${item.index}."
      // group 1
      if (item.exercise?.exercise1?.group == "Cardio") {
        // A cardio side shows its weight field unconverted with a minutes label, and its reps with
        // a calories label. Other sides convert the weight from the log's unit with UnitUtil.
        holder.weightTV1.text = "${weights[0]}"
        holder.weightUnitTV1.text = ResourceUtil.getString(context, "min", "")
        holder.repsUnitTV1.text = ResourceUtil.getString(context, "calories", "")
        holder.distanceTV.text = dist1
      } else {
        holder.weightTV1.text = UnitUtil.convertWeightValue(weights[0], item.unit)
        holder.weightUnitTV1.text = UnitUtil.getWeightUnitText()
        holder.repsUnitTV1.text = ""
      }
      // INVISIBLE, unlike GONE, keeps the space of the distance views, so the cells keep their
      // layout when there is no distance.
      holder.distanceTV.visibility = if (dist1.isEmpty()) View.INVISIBLE else View.VISIBLE
      holder.distanceXTV.visibility = if (dist1.isEmpty()) View.INVISIBLE else View.VISIBLE
      holder.distanceUnitTV.visibility = if (dist1.isEmpty()) View.INVISIBLE else View.VISIBLE

      // group 2
      if (item.exercise?.exercise2?.group == "Cardio") {
        holder.weightTV2.text = "${weights[1]}"
        holder.weightUnitTV2.text = ResourceUtil.getString(context, "min", "")
        holder.repsUnitTV2.text = ResourceUtil.getString(context, "calories", "")
        holder.distanceTV2.text = dist2
      } else {
        holder.weightTV2.text = UnitUtil.convertWeightValue(weights[1], item.unit)
        holder.weightUnitTV2.text = UnitUtil.getWeightUnitText()
        holder.repsUnitTV2.text = ""
      }
      holder.distanceTV2.visibility = if (dist2.isEmpty()) View.INVISIBLE else View.VISIBLE
      holder.distanceXTV2.visibility = if (dist2.isEmpty()) View.INVISIBLE else View.VISIBLE
      holder.distanceUnitTV2.visibility = if (dist2.isEmpty()) View.INVISIBLE else View.VISIBLE

      holder.repsTV1.text = reps[0]
      holder.repsTV2.text = reps[1]
      // Assist labels are cleared for supersets, since recycled rows may still hold a
      // single-exercise label.
      holder.assistTV1.text = ""
      holder.assistTV2.text = ""
      holder.cellLayout2.visibility = View.VISIBLE
    } else {
      holder.serialTV1.text = "${item.index}."

      if (item.exercise?.group == "Cardio") {
        holder.weightTV1.text = "${item.weight}"
        holder.weightUnitTV1.text = ResourceUtil.getString(context, "min", "")
        holder.repsUnitTV1.text = ResourceUtil.getString(context, "calories", "")
        // Distance text is written only when present; the visibility lines below hide any stale
        // text left on a recycled row.
        if (!item.distance.isNullOrEmpty()) {
          holder.distanceTV.text = item.distance.toString()
        }
      } else {
        holder.weightTV1.text = UnitUtil.convertWeightValue(item.weight, item.unit)
        holder.weightUnitTV1.text = UnitUtil.getWeightUnitText()
        holder.repsUnitTV1.text = ""
      }
      holder.repsTV1.text = item.reps
      holder.assistTV1.text = if (item.assist) " ${context.getString(R.string.assist)}" else ""

      holder.distanceXTV.visibility = if (item.distance.isNullOrEmpty()) View.INVISIBLE else View.VISIBLE
      holder.distanceTV.visibility = if (item.distance.isNullOrEmpty()) View.INVISIBLE else View.VISIBLE
      holder.distanceUnitTV.visibility = if (item.distance.isNullOrEmpty()) View.INVISIBLE else View.VISIBLE
      holder.cellLayout2.visibility = View.GONE
    }

    // Rows alternate background by item.index: even indexes use colorLightLightLightGrey and odd
    // ones colorLightLightGrey.
    val colorId = if (item.index % 2 == 0) R.color.colorLightLightLightGrey else R.color.colorLightLightGrey
    holder.valueLayout.setBackgroundColor(ResourcesCompat.getColor(context.resources, colorId, null))

    // When type is above 0, add and delete are always hidden. When type is 0, hidden = 0 shows
    // add, and shows delete except for supersets; hidden = 1 hides both; any other value,
    // including null, leaves the recycled views as they were.
    if (type > 0) {
      holder.headerDelBtn.visibility = View.INVISIBLE
      holder.headerBtn.visibility = View.INVISIBLE
    } else {
      when (data[position - 1].exercise?.hidden) {
        0 -> {
          if (data[position - 1].exercise?.actionType == 2) {
            holder.headerDelBtn.visibility = View.INVISIBLE
          } else {
            holder.headerDelBtn.visibility = View.VISIBLE
          }
          holder.headerBtn.visibility = View.VISIBLE
        }
        1 -> {
          holder.headerDelBtn.visibility = View.INVISIBLE
          holder.headerBtn.visibility = View.INVISIBLE
        }
        else -> {
        }
      }
    }
  }

  /**
   * Rebuilds the whole footer on each bind. The container is emptied, the pie chart is put back
   * first, and then each group adds a summary row followed by one row per exercise.
   */
  private fun onBindFooterView(holder: FooterHolder) {
    holder.footerContainer.removeAllViews()
    holder.footerContainer.addView(holder.pieChart)

    val pieEntries = arrayListOf<PieEntry>()
    for (entry in this.footerData.entries) {
      val group = entry.key
      val itemList = entry.value
      // Views are inflated fresh on every bind, so the GONE states set below never carry over to a
      // later bind.
      val customItem = View.inflate(context, R.layout.item_exercise_log_footer_group, null)
      holder.footerContainer.addView(customItem)
      val groupTV = customItem.findViewById<TextView>(R.id.group_tv)
      val setTag = customItem.findViewById<View>(R.id.set_tag_layout).findViewById<TextView>(R.id.tag_tv)
      val repTag = customItem.findViewById<View>(R.id.rep_tag_layout).findViewById<TextView>(R.id.tag_tv)
      val volumeTag = customItem.findViewById<View>(R.id.volume_tag_layout).findViewById<TextView>(R.id.tag_tv)
      // Each tag's background must be a GradientDrawable for these casts; its fill is recoloured
      // here.
      val setTagBg = setTag.background as GradientDrawable
      setTagBg.setColor(UIUtil.colorLightYellow(context)) // 组数
      setTag.background = setTagBg
      val repTagBg = repTag.background as GradientDrawable
      repTagBg.setColor(UIUtil.colorDarkYellow(context)) // 次数
      repTag.background = repTagBg
      val volumeTagBg = volumeTag.background as GradientDrawable
      volumeTagBg.setColor(UIUtil.myRedColor(context)) // 容量
      volumeTag.background = volumeTagBg

      // init items
      var sets = 0
      var reps = 0
      var weight = 0f
      for (item in itemList) {
        val customSubItem = View.inflate(context, R.layout.item_exercise_log_footer_item, null)
        val nameTV = customSubItem.findViewById<TextView>(R.id.name_tv)
        // Names of exercises with actionType 0 are looked up through ResourceUtil; all others are
        // shown as stored.
        nameTV.text =
          if (item.first.actionType == 0) ResourceUtil.getString(context, item.first.name) else item.first.name
        var desc = ""
        // Cardio rows read distance, then minutes, then calories; for example 1200 m, 30 and 250
        // give "1200.0m・30.0" plus the min string, then "・250" plus the calories string. The
        // distance part is left out when it is 0.
        if (item.second.eGroup == "Cardio") {
          val sb = StringBuffer()
          if (item.second.totalDistance != 0f) {
            sb.append(item.second.totalDistance).append("m").append("・")
          }
          desc = sb.append(item.second.totalWeight)
              .append("${context.getString(R.string.min)}・")
              .append(item.second.totalReps)
              .append(context.getString(R.string.calories)).toString()
        } else {
          val sb = StringBuilder()
          sb.append(item.second.totalSets).append("${context.getString(R.string.sets)}・")
            .append(item.second.totalReps).append(context.getString(R.string.repss))
          // The stretch group leaves out volume; all other groups append the converted total
          // weight with the unit text.
          if (group != "stretch") {
            sb.append("・${UnitUtil.convertWeightValue(item.second.totalWeight.toString(), item.second.unit)}")
                .append(UnitUtil.getWeightUnitText())
          }
          desc = sb.toString()
        }
        val descTV = customSubItem.findViewById<TextView>(R.id.desc_tv)
        descTV.text = desc
        holder.footerContainer.addView(customSubItem)

        // total sets
        sets += item.second.totalSets

        // total reps & weight
        if (!item.first.isCardio && !item.first.isStretch) {
          // Sets are summed for every exercise, but reps and volume only for exercises that are
          // neither cardio nor stretch. convertWeightValue must return non-null here, or !!
          // throws.
          reps += item.second.totalReps
          weight += UnitUtil.convertWeightValue(item.second.totalWeight.toString(), item.second.unit)!!.toFloat()
        }
      }

      ResourceUtil.setText(groupTV, group)
      // A zero total hides its tag.
      val setsText = String.format("%s %s", sets, context.getString(R.string.sets))
      // The sets tag is always shown; the reps and volume tags are set to GONE below when their
      // totals are zero.
      val weightText = if (weight == 0f) "" else String.format("%s %s", weight, UnitUtil.getWeightUnitText())
      val repsText = if (reps == 0) "" else String.format("%s %s", reps, context.getString(R.string.repss))

      setTag.setText(setsText)
      if (repsText.isEmpty()) {
        repTag.visibility = View.GONE
      } else {
        repTag.setText(repsText)
      }
      if (weightText.isEmpty()) {
        volumeTag.visibility = View.GONE
      } else {
        volumeTag.setText(weightText)
      }
      // a superset log counts as two sets
      var totalSets = 0
      // The denominator counts all logs of the day, recomputed for each group.
      for (log in data) {
        totalSets += if (log.actionType == 2) 2 else 1
      }
      // A slice is this group's share of all sets. For example, 3 sets out of 10 gives 30, shown
      // as a percentage by PercentFormatter.
      pieEntries.add(PieEntry(sets * 100f / totalSets, ResourceUtil.getString(context, group, group)))
    }
    // An empty label, 3-pixel gaps between slices, and highlighting enabled on tap.
    val dataSet = PieDataSet(pieEntries, "").apply {
      setColors(*ColorTemplate.VORDIPLOM_COLORS)
      setColors(*ColorTemplate.JOYFUL_COLORS)
      setColors(*ColorTemplate.COLORFUL_COLORS)
      setColors(*ColorTemplate.LIBERTY_COLORS)
      setColors(*ColorTemplate.PASTEL_COLORS)
      sliceSpace = 3f
      isHighlightEnabled = true
    }
    val data = PieData(dataSet).apply {
      setDrawValues(true)
      setValueFormatter(PercentFormatter())
      setValueTextSize(12f)
    }
    // The chart is fixed in place, drawn as a full pie with no hole, legend or description, and
    // invalidated so the new data is drawn.
    holder.pieChart.run {
      isRotationEnabled = false
      this.isDrawHoleEnabled = false
      this.legend.isEnabled = false
      this.description.isEnabled = false
      this.data = data
      this.invalidate()
    }
  }

  /**
   * Caches the views of one log row: the exercise header, the superset header, up to two value
   * cells, and the last-time tags.
   */
  inner class ExerciseLogHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    var header: View = itemView.findViewById(R.id.header_view)
    val headerIcon: ImageView = itemView.findViewById(R.id.exercise_iv)
    val headerName: TextView = itemView.findViewById(R.id.exercise_tv)
    val headerBtn: ImageView = itemView.findViewById(R.id.add_btn)
    val headerDelBtn: ImageView = itemView.findViewById(R.id.del_btn)

    var supersetHeader: View = itemView.findViewById(R.id.superset_header_view)
    var exercise1Icon: ImageView = itemView.findViewById(R.id.exercise1_iv)
    var exercise1Name: TextView = itemView.findViewById(R.id.exercise1_name_tv)
    var exercise2Icon: ImageView = itemView.findViewById(R.id.exercise2_iv)
    var exercise2Name: TextView = itemView.findViewById(R.id.exercise2_name_tv)

    var valueLayout: View = itemView.findViewById(R.id.log_value_layout)
    var serialTV1: TextView = itemView.findViewById(R.id.log_cell_serial_tv)
    var weightTV1: TextView = itemView.findViewById(R.id.log_cell_weight_tv)
    var weightUnitTV1: TextView = itemView.findViewById(R.id.log_cell_weight_unit_tv)
    var repsTV1: TextView = itemView.findViewById(R.id.log_cell_reps_tv)
    var repsUnitTV1: TextView = itemView.findViewById(R.id.log_cell_reps_unit_tv)
    var assistTV1: TextView = itemView.findViewById(R.id.log_cell_assist_tv)
    var cellLayout2: View = itemView.findViewById(R.id.log_cell_layout_2)
    var weightTV2: TextView = itemView.findViewById(R.id.log_cell_weight_tv_2)
    var weightUnitTV2: TextView = itemView.findViewById(R.id.log_cell_weight_unit_tv_2)
    var repsTV2: TextView = itemView.findViewById(R.id.log_cell_reps_tv_2)
    var repsUnitTV2: TextView = itemView.findViewById(R.id.log_cell_reps_unit_tv_2)
    var assistTV2: TextView = itemView.findViewById(R.id.log_cell_assist_tv_2)
    var distanceTV: TextView = itemView.findViewById(R.id.log_cell_distance_tv)
    var distanceXTV: TextView = itemView.findViewById(R.id.log_cell_distance_x_tv)
    var distanceUnitTV: TextView = itemView.findViewById(R.id.log_cell_distance_unit_tv)
    var distanceTV2: TextView = itemView.findViewById(R.id.log_cell_distance_tv_2)
    var distanceXTV2: TextView = itemView.findViewById(R.id.log_cell_distance_x_tv_2)
    var distanceUnitTV2: TextView = itemView.findViewById(R.id.log_cell_distance_unit_tv_2)

    var lastLayout: RelativeLayout = itemView.findViewById(R.id.last_time_layout)
    var tagVolume: TextView = itemView.findViewById(R.id.tag_volume) // volume: weight * reps
    var tagReps: TextView = itemView.findViewById(R.id.tag_reps)
    var tagSets: TextView = itemView.findViewById(R.id.tag_sets)
    var tagDate: TextView = itemView.findViewById(R.id.tag_last_time)
  }

  /**
   * The footer's container for group rows and the pie chart, which is re-added to it on every
   * bind.
   */
  inner class FooterHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    var footerContainer: LinearLayout = itemView.findViewById(R.id.footer_container)
    var pieChart: PieChart = itemView.findViewById(R.id.pie_chart)
  }

  /**
   * The header's buttons and the TextView that the rest countdown writes into.
   */
  inner class HeaderHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    var timerBtn: ImageView = itemView.findViewById(R.id.timer_btn)
    var noteBtn: ImageView = itemView.findViewById(R.id.note_btn)
    var copyBtn: ImageView = itemView.findViewById(R.id.copy_btn)

    var timerTV : TextView = itemView.findViewById(R.id.time_tv)
  }

  /**
   * Implemented by the host screen. The click handlers above pass it the log of the tapped row or
   * the chosen last-time date.
   */
  interface OnViewClickListener {
    fun onHeaderViewClick(item: ExerciseLog)
    fun onItemViewClick(item: ExerciseLog)
    fun onHeaderButtonClick(item: ExerciseLog)
    fun onItemViewLongClick(item: ExerciseLog)
    fun onAddExerciseButtonClick()
    fun onCopyButtonClick()
    fun onAddMomentButtonClick()
    fun onLastTimeViewClick(dateStr: String?)
    fun onHeaderDelButtonClick(item: ExerciseLog)
    fun onHeaderViewLongClick(item: ExerciseLog)
    fun onTimerButtonClick()
  }
}
