/*
 * Connects snapshot views to the repository. Load methods show the loading dialog and call the
 * repository, whose observables deliver lists or a file back through the subscriptions set up in
 * init, so init must run before any load. A delivered file arrives as Base64 text, is written
 * under the app's external files folder and is opened as a PDF, but only once write permission is
 * granted; otherwise permission is requested, and reloadShortBriefFile repeats the last request.
 */
package th.ai.norlenia.ks_snapshot.presentation

import android.content.Context
import android.util.Base64
import android.util.Log

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

import th.ai.norlenia.ks_snapshot.data.SnapshotRepository

class KSSnapshotPresenter(
    val view: KSSnapshotContract.View,
    val context: Context,
    val repo: SnapshotRepository
): KSSnapshotContract.Presenter {

    /**
     * Last security asked for; reloadShortBriefFile reuses it after a permission grant.
     */
    private var currentSecurity: String? = null

    init { view.presenter = this }

    override fun init() {
        // Both list streams follow one pattern: an empty list hides the list view, a non-empty one
        // shows and binds it, and either way the dialog closes. Errors close the dialog and show
        // the message, or an empty string.
        repo.portfolioDataListObservable
            .subscribe({
                if (it.isEmpty()) { view.hideItemListView() }
                else {
                    view.showItemListView()
                    view.bindPortfolioData(it)
                }
                view.hideLoadingDialog()
            }, {
                view.hideLoadingDialog()
                view.hideItemListView()
                view.showErrorMessage(it.message ?: "")
            })

        repo.ksDataListObservable
            .subscribe({
                if (it.isEmpty()) { view.hideItemListView() }
                else {
                    view.showItemListView()
                    view.bindKSSnapshotData(it)
                }
                view.hideLoadingDialog()
            }, {
                view.hideLoadingDialog()
                view.hideItemListView()
                view.showErrorMessage(it.message ?: "")
            })

        subscribeFile()
    }

    /**
     * The repository replaces the file subject before it fails, so the error handler subscribes
     * again to receive later files.
     */
    private fun subscribeFile() {
        repo.snapshotFileObservable
            .subscribe({
                view.hideLoadingDialog()
                if(view.isGrantWritePermission()){
                    // Keeps only the last path segment, so a file name such as reports/ABC.pdf
                    // becomes ABC.pdf.
                    val filename = File(it.fileName).name
                    val targetFile = createTargetFile("Snapshot", filename)
                    convertDataToPDFFile(it.fileBinary, targetFile)
                    // A failed write deletes the file, so nothing is opened in that case.
                    if (targetFile.exists()) view.openPDFFile("Snapshot", filename)
                } else {
                    view.grantWritePermission()
                }
            }, {
                view.hideLoadingDialog()
                view.showErrorMessage(it.message ?: "")
                subscribeFile()
            })
    }

    private fun createTargetFile(folderName: String, fileName: String): File {
        val path = context.getExternalFilesDir(null)
        // The leading slash is still joined as a child, giving for example <external
        // files>/KS/Snapshot/ABC.pdf; a null external directory makes it an absolute /KS path.
        val folder = File(path, "/KS/$folderName/")
        val targetFile = File(path, "/KS/$folderName/$fileName")
        if(!folder.exists()){ folder.mkdirs() }
        return targetFile
    }

    private fun convertDataToPDFFile(data: String, targetFile: File) {
        // The payload is Base64 text. On a write error the partial file is removed and the error
        // is shown, so the caller does not open it.
        val byteArray = Base64.decode(data, Base64.DEFAULT)
        try {
            BufferedOutputStream(FileOutputStream(targetFile)).use { outputStream ->
                outputStream.write(byteArray)
                outputStream.flush()
            }
        } catch (e: IOException) {
            e.printStackTrace()
            targetFile.delete()
            view.showErrorMessage(e.message ?: "")
        }
    }

    override fun loadPortfolioData(cusCode: String) {
        view.showLoadingDialog()
        repo.getPortfolioDataList(cusCode)
    }


    override fun loadKSSnapshotData() {
        view.showLoadingDialog()
        repo.getKSDataList()
    }

    override fun loadShortBriefFile(securityName: String) {
        view.showLoadingDialog()
        currentSecurity = securityName
        Log.e("TAG", "loadShortBriefFile$securityName")
        repo.getShortBriefFile(securityName)
    }

    override fun reloadShortBriefFile() {
        // Does nothing if no brief file was ever requested.
        currentSecurity?.let { repo.getShortBriefFile(it) }
    }
}
