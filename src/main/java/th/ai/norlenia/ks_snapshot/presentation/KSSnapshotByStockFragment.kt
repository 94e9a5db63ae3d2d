/*
 * Shows one security's brief report. When its view is created, it starts the presenter and
 * requests the file named by its arguments. The presenter answers through the contract: it toggles
 * a no-data text and the loading dialog, asks for storage permission, or opens a PDF viewer in
 * place of this screen.
 */
package th.ai.norlenia.ks_snapshot.presentation

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.ai.market_anyware.ksec.R

import th.ai.ksec.report.PDFView
import th.ai.norlenia.ctrl.Helper
import th.ai.norlenia.ks_snapshot.data.model.KSSnapshotModel
import th.ai.norlenia.ks_snapshot.data.model.PortfolioSnapshotModel

class KSSnapshotByStockFragment: Fragment(), KSSnapshotContract.View {

    /**
     * Assigned by KSSnapshotPresenter's init block; because it is lateinit, reading it before that
     * throws.
     */
    override lateinit var presenter: KSSnapshotContract.Presenter
    private var noDataDisplayText: TextView? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.ks_screen_snapshot_by_stock, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    private fun init(){
        // Subscribes the presenter to the repository streams before the request below, so the file
        // it produces has a listener.
        presenter.init()
        view?.let {
            val buttonBack = it.findViewById<ImageButton>(R.id.menuBack)
            noDataDisplayText = it.findViewById(R.id.noDataView)
            // A missing bundle or key yields an empty name, which is still requested.
            val securityName = arguments?.getString("currentStock", "") ?: ""

            // Back closes the whole host activity rather than popping this fragment.
            buttonBack.setOnClickListener { activity?.finish() }
            presenter.loadShortBriefFile(securityName)
        }
    }

    // View Interface implementation
    override fun bindKSSnapshotData(dataList: ArrayList<KSSnapshotModel>) {
        // Do nothing
    }

    override fun bindPortfolioData(dataList: ArrayList<PortfolioSnapshotModel>) {
        // Do nothing
    }

    override fun openPDFFile(folderName: String, fileName: String) {
        val intent = Intent(activity, PDFView::class.java)
        intent.putExtra("fileName", fileName)
        intent.putExtra("folderName", folderName)
        // Request code 200. Finishing the host straight after means that leaving the PDF viewer
        // does not return to this screen.
        startActivityForResult(intent, 200)
        activity?.finish()
    }

    override fun showLoadingDialog() {
        Helper.showLoadingDialog(context)
    }

    override fun showItemListView() {
        noDataDisplayText?.visibility = View.GONE
    }

    override fun hideLoadingDialog() {
        Helper.closeLoadingDialog()
    }

    override fun hideItemListView() {
        noDataDisplayText?.visibility = View.VISIBLE
    }

    /**
     * The message is not displayed; only the no-data text is revealed.
     */
    override fun showErrorMessage(message: String) {
        noDataDisplayText?.visibility = View.VISIBLE
    }

    /**
     * Returns true on Android 13 and later without a check, and true below Android 6, where
     * install-time grants apply. In between, the runtime grant of WRITE_EXTERNAL_STORAGE decides.
     * Returns false while detached from a context.
     */
    override fun isGrantWritePermission(): Boolean {
        if(context != null){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) { return true }
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(
                        context!!,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    false
                } else {
                    true
                }
            } else {
                true
            }
        }
        return false
    }

    override fun grantWritePermission() {
        val perms = Manifest.permission.WRITE_EXTERNAL_STORAGE
        // Code 10000 is matched in onRequestPermissionsResult below.
        requestPermissions(arrayOf(perms), 10000)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        if(requestCode == 10000) {
            // Only a grant retries the last requested security; a denial, or a cancelled dialog
            // with empty results, leaves the screen as is.
            if(grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                presenter.reloadShortBriefFile()
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }



}
