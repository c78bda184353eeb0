/*
 * Shows the rows of one plan and, when a row is tapped, plays its video, offers a rewarded ad to
 * unlock it first, or plays it while an ad loads. The fragment is built through instance(), which
 * stores the position and plan name as arguments; onViewCreated reads them back to fill the
 * adapter and routes row clicks to showAdOrToPlanDetail. Unlock state is kept per row in
 * SharedPref under the row's "exe" value, and showAd sets it once a reward is earned. play() looks
 * the video up by name in the remote "T25" table and opens PlayerActivity with the URL it finds.
 */
package com.galrovex.fitness.fragment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.bmob.v3.BmobQuery
import cn.bmob.v3.exception.BmobException
import cn.bmob.v3.listener.QueryListener

import com.galrovex.fitness.App
import com.galrovex.fitness.R
import com.galrovex.fitness.activity.PlanT25Activity
import com.galrovex.fitness.activity.PlayerActivity
import com.galrovex.fitness.ad.AdManager
import com.galrovex.fitness.adapter.BaseAdapter
import com.galrovex.fitness.adapter.PlanT25Adapter
import com.galrovex.fitness.utils.ResourceUtil
import com.galrovex.fitness.utils.SharedPref
import com.galrovex.fitness.view.LoadingDialog
import com.tencent.stat.StatService

import java.util.Properties

import org.json.JSONArray
import org.json.JSONObject

class PlanT25Fragment : BaseFragment() {
    /**
     * Kept so showAd can redraw the list after a row is unlocked.
     */
    private var adapter: PlanT25Adapter? = null
    /**
     * Created in onViewCreated; play() shows it before the query and dismisses it in the callback.
     */
    private var indicator: LoadingDialog? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_plan_t25, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        indicator = LoadingDialog(requireActivity())
        val index = arguments?.getInt("index")
        val plan = arguments?.getString("plans")
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.fragment_plan_t25_list)
        recyclerView.layoutManager = LinearLayoutManager(requireActivity())
        val itemAdapter = PlanT25Adapter(requireActivity())
        requireView().findViewById<RecyclerView>(R.id.fragment_plan_t25_list).adapter = itemAdapter
        // Each row is a map, and the click path reads its "video" and "exe" keys, so prepareData
        // must supply both.
        itemAdapter.setData(PlanT25Activity.prepareData(plan!!, index!!))
        itemAdapter.onItemClickListener = object : BaseAdapter.OnItemClickListener<Map<String, String>> {
            override fun onItemClick(m: Map<String, String>) {
                showAdOrToPlanDetail(m)
            }
        }
        adapter = itemAdapter
    }

    /**
     * Order of checks: an unlocked row plays at once; otherwise, if a rewarded ad is ready, the
     * user is asked to watch it; if not, an ad load is started and the video plays anyway.
     */
    private fun showAdOrToPlanDetail(obj: Map<String, String>) {
        // Every tap logs a "plan_detail" event with the video name before any branch is taken.
        val p = Properties()
        p.setProperty("name", obj["video"])
        StatService.trackCustomKVEvent(context, "plan_detail", p)
        // A missing key reads as false, so a row that was never unlocked takes the ad path.
        if (SharedPref.getBoolean(requireContext(), obj["exe"]!!, false)) {
            play(obj["video"]!!)
            return
        }

        if (AdManager.isRewardedAdLoaded()) {
            AlertDialog.Builder(requireContext())
                .setMessage(ResourceUtil.getString(requireContext(), "watch_video_to_unlock_plan"))
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(
                    android.R.string.ok
                ) { di, i -> showAd(obj) }
                .show()
        } else {
            // The row is not marked unlocked here, so a later tap may offer the ad once it has
            // loaded.
            AdManager.loadRewardedAd()
            play(obj["video"]!!)
        }

    }

    /**
     * Only an ad closed with the reward earned unlocks the row; closing early leaves it locked and
     * plays nothing.
     */
    private fun showAd(obj: Map<String, String>) {
        AdManager.showRewardedAd(requireActivity(), object : AdManager.OnRewardedAdCallback{
            override fun onRewardedAdClosed(userEarnedReward: Boolean) {
                if (userEarnedReward){
                    // The flag is saved before playing, so later taps on this row skip the ad.
                    SharedPref.setBoolean(requireContext(), obj["exe"]!!, true)
                    play(obj["video"]!!)
                    adapter?.notifyDataSetChanged()
                }
            }

            override fun onRewardedAdFailedToShow() {

            }
        })
    }

    /**
     * The dialog is dismissed first in the callback, whether the query returned rows or failed.
     */
    private fun play(name: String) {
        indicator?.show()
        val query = BmobQuery<Any>("T25")
        query.addWhereEqualTo("name", name)
        query.findObjectsByTable(object : QueryListener<JSONArray>(){
            override fun done(ary: JSONArray?, e: BmobException?) {
                indicator?.dismiss()
                if (ary != null) {
                    val arrayLength = ary.length()
                    var url = ""
                    // Null entries are skipped; url ends up holding the "url" of the last non-null
                    // object in the result.
                    for (i in 0 until arrayLength) {
                        val jsonObject: JSONObject =
                            ary.optJSONObject(i) ?: continue
                        url = jsonObject.optString("url")
                    }
                    val intent = Intent(activity, PlayerActivity::class.java)
                    val uri = Uri.parse(url)
                    intent.data = uri
                    startActivity(intent)
                } else if (e != null) {
                    // A failed lookup, e.g. with no network, is told rather than ignored.
                    Toast.makeText(App.context, e.localizedMessage, Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    companion object {
        /**
         * The keys "index" and "plans" must match those read in onViewCreated.
         */
        fun instance(position: Int, planName: String): PlanT25Fragment {
            val fragment = PlanT25Fragment()
            val bundle = Bundle()
            bundle.putInt("index", position)
            bundle.putString("plans", planName)
            fragment.arguments = bundle
            return fragment
        }
    }
}
