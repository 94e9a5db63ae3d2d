/*
 * Hosts two tabs, portfolio snapshots and KS snapshots, that share one RecyclerView and swap its
 * adapter as the presenter delivers data. Setup calls presenter.init, builds both adapters, wires
 * the tab clicks, search and list, and then requests portfolio data using a reference code read
 * from shared preferences. The presenter drives the screen back through the View methods: the
 * loading dialog, list or empty-state visibility, data binding, opening a PDF, and checking and
 * requesting the write permission, whose granted result re-triggers the short-brief load.
 */
package th.ai.norlenia.ks_snapshot.presentation

import android.Manifest.permission
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ai.market_anyware.ksec.R

import th.ai.ksec.report.PDFView
import th.ai.norlenia.ctrl.Helper
import th.ai.norlenia.ks_snapshot.data.model.KSSnapshotModel
import th.ai.norlenia.ks_snapshot.data.model.PortfolioSnapshotModel

class KSSnapShotFragment : Fragment(), KSSnapshotContract.View {
    private var itemList : RecyclerView? = null

    private lateinit var portfolioAdapter : PortfolioSnapShotAdapter
    private lateinit var ksSnapShotAdapter : KSSnapShotAdapter

    private var portfolioTab : Button? = null
    private var ksSnapShotTab : Button? = null

    private var searchView : EditText? = null
    private var noDataView : TextView? = null
    private var bottomTextView: TextView? = null
    /**
     * Stays true until the first empty-result callback, which switches to the KS tab once.
     */
    private var isFirstLoad: Boolean = true
    override lateinit var presenter: KSSnapshotContract.Presenter



    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.ks_screen_snapshot, container, false)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        init()
    }

    /**
     * Runs from onViewCreated, so view is non-null here. The lateinit presenter must be assigned
     * before this point because it is used first.
     */
    private fun init() {
        presenter.init()
        portfolioAdapter = PortfolioSnapShotAdapter(presenter)
        ksSnapShotAdapter = KSSnapShotAdapter(presenter)
        view?.run {
            val menuBack : ImageButton  = findViewById(R.id.menuBack)
            portfolioTab= findViewById(R.id.portFolioTab)
            ksSnapShotTab = findViewById(R.id.ksSnapShotTab)
            noDataView = findViewById(R.id.noDataView)
            searchView = findViewById(R.id.searchView)
            bottomTextView = findViewById(R.id.bottomText)
            val context : Context? = this@KSSnapShotFragment.context

                // Get shared preferences object
            val preferences: SharedPreferences? = context?.getSharedPreferences(
                    getString(com.norlenia.kschat.R.string.config_key),
                    Context.MODE_PRIVATE
                )
            // Defaults to empty when unset. Each portfolio load passes this value, or "" when
            // preferences are unavailable because context is null.
            var ksRefCode = preferences?.getString("ksRefCode", "")

            menuBack.setOnClickListener {
                activity?.finish()
            }

            // Each tab click restyles the header and reloads that tab's data. The list's adapter
            // changes only when bindPortfolioData or bindKSSnapshotData delivers the data.
            portfolioTab?.setOnClickListener {
                switchHeaderTabView(true)
                presenter.loadPortfolioData(ksRefCode?:"")
            }

            ksSnapShotTab?.setOnClickListener {
                switchHeaderTabView(false)
                presenter.loadKSSnapshotData()
            }

            // Every text change filters the KS snapshot adapter, even while the portfolio adapter
            // is attached; the field is hidden on that tab.
            searchView?.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(p0: Editable?) {
                    ksSnapShotAdapter.filter.filter(p0)
                }

                override fun beforeTextChanged(
                    p0: CharSequence?,
                    p1: Int,
                    p2: Int,
                    p3: Int
                ) {
                }

                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

            })

            // The divider is added only when a context is present.
            val linearLayoutManager = LinearLayoutManager(context)
            val dividerItemDecoration = context?.let {
                DividerItemDecoration(
                    it,
                    linearLayoutManager.orientation
                )
            }

            itemList = findViewById(R.id.itemLayout)
            itemList?.layoutManager = linearLayoutManager
            dividerItemDecoration?.let { itemList?.addItemDecoration(it) }
            // The portfolio tab is the starting view, so its adapter is attached before any data
            // arrives and its data is requested first.
            itemList?.adapter = portfolioAdapter
            presenter.loadPortfolioData(ksRefCode?:"")
        }
    }

    /**
     * Swaps active and default styling between the two tab buttons. Search is visible only on the
     * KS tab and the bottom text only on the portfolio tab. Nothing changes while the fragment is
     * detached from a context.
     */
    private fun switchHeaderTabView(isPortSelected : Boolean) {
        val context : Context? = getContext()
        context?.let {
            if(isPortSelected) {
                portfolioTab?.setTextColor(ContextCompat.getColor(context, R.color.topbar01))
                portfolioTab?.setBackgroundResource(R.drawable.mkt_tab_button_active)
                ksSnapShotTab?.setTextColor(ContextCompat.getColor(context, R.color.topbartext01))
                ksSnapShotTab?.setBackgroundResource(R.drawable.mkt_tab_button_default)

                searchView?.visibility = View.GONE
                bottomTextView?.visibility = View.VISIBLE
            } else {
                portfolioTab?.setTextColor(ContextCompat.getColor(context, R.color.topbartext01))
                portfolioTab?.setBackgroundResource(R.drawable.mkt_tab_button_default)
                ksSnapShotTab?.setTextColor(ContextCompat.getColor(context, R.color.topbar01))
                ksSnapShotTab?.setBackgroundResource(R.drawable.mkt_tab_button_active)

                searchView?.visibility = View.VISIBLE
                bottomTextView?.visibility = View.GONE
            }
        }
    }
    override fun showLoadingDialog() {
        // Skipped when the fragment has no context; closing needs no context.
        context?.let { Helper.showLoadingDialog(it) }
    }

    override fun hideLoadingDialog() {
        Helper.closeLoadingDialog()
    }

    override fun showItemListView() {
        noDataView?.visibility = View.GONE
        itemList?.visibility = View.VISIBLE
    }

    /**
     * The first empty result clicks the KS tab programmatically, which runs its listener to
     * restyle the header and call loadKSSnapshotData. Clearing the flag first stops a later empty
     * result from clicking again.
     */
    override fun hideItemListView() {
        if(isFirstLoad) {
            // Fall back to the KS Snapshot tab the first time no data is shown
            isFirstLoad = false
            ksSnapShotTab?.performClick()
        }
        noDataView?.visibility = View.VISIBLE
        itemList?.visibility = View.GONE
    }

    override fun openPDFFile(folderName:String, fileName: String) {

        val intent = Intent(activity, PDFView::class.java)
        intent.putExtra("fileName",fileName)
        intent.putExtra("folderName",folderName)
        // PDFView receives the file and folder names as extras, with 200 as the request code.
        startActivityForResult(intent, 200)
    }

    override fun showErrorMessage(message: String) {
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // 10000 matches the request code used in grantWritePermission. Only a granted first result
        // reloads the short-brief file.
        if (requestCode == 10000 && grantResults.isNotEmpty()) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                presenter.reloadShortBriefFile()
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun isGrantWritePermission(): Boolean {
        val context = context ?: return false
        // Treated as granted on API 33 and up, and below API 23 where runtime permissions do not
        // exist. Otherwise the storage write permission is checked.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            true
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            true
        } else {
            ContextCompat.checkSelfPermission(context, permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
        }
    }

    override fun grantWritePermission() {
        // Requests the permission when a rationale should be shown, and otherwise only below API
        // 33. On API 33 and up with no rationale, nothing is requested.
        if (shouldShowRequestPermissionRationale(permission.WRITE_EXTERNAL_STORAGE)) {
            requestPermissions(arrayOf(permission.WRITE_EXTERNAL_STORAGE), 10000)
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            } else {
                requestPermissions(arrayOf(permission.WRITE_EXTERNAL_STORAGE), 10000)
            }
        }
    }

    /**
     * Attaching the adapter before updating it means the list shows whichever tab's data arrived
     * last.
     */
    override fun bindPortfolioData(dataList: ArrayList<PortfolioSnapshotModel>) {
        // Update the data in the adapter
        itemList?.apply {
            adapter = portfolioAdapter // Set the adapter
            portfolioAdapter.updateData(dataList) // Update the data
        }

    }

    /**
     * This also resets the filter's full list, so search text typed earlier is not reapplied to
     * the new data until the text changes again.
     */
    override fun bindKSSnapshotData(dataList: ArrayList<KSSnapshotModel>) {
        // Update the data in the adapter
        itemList?.apply {
            adapter = ksSnapShotAdapter // Set the adapter
            ksSnapShotAdapter.updateDataList(dataList) // Update the data
        }
    }
}
