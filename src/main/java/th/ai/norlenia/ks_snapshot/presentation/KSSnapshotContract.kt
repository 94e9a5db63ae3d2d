/*
 * Defines the two halves of the snapshot screens: presenter operations that the views call, and
 * view callbacks that the presenter drives with loading state, data, errors and file-permission
 * checks.
 */
package th.ai.norlenia.ks_snapshot.presentation

import th.ai.norlenia.ks_snapshot.data.model.KSSnapshotModel
import th.ai.norlenia.ks_snapshot.data.model.PortfolioSnapshotModel

interface KSSnapshotContract{

    // Operation
    interface Presenter{
        fun init()
        fun loadPortfolioData(cusCode: String)
        fun loadKSSnapshotData()
        fun loadShortBriefFile(securityName: String)
        /**
         * Repeats the last security passed to loadShortBriefFile.
         */
        fun reloadShortBriefFile()
    }

    // UI
    interface View{
        /**
         * Presenter implementations assign themselves here so a view can call back into them.
         */
        var presenter: Presenter
        fun bindPortfolioData(dataList: ArrayList<PortfolioSnapshotModel>)
        fun bindKSSnapshotData(dataList: ArrayList<KSSnapshotModel>)
        fun openPDFFile(folderName: String, fileName: String)
        fun showLoadingDialog()
        fun showItemListView()
        fun hideLoadingDialog()
        fun hideItemListView()
        fun showErrorMessage(message: String)
        fun isGrantWritePermission(): Boolean
        fun grantWritePermission()
    }
}
