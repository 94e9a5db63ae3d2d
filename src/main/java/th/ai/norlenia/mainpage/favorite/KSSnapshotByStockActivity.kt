/*
 * Shows the snapshot fragment for one stock as the whole screen. The "currentStock" extra is
 * copied into the fragment's arguments, and a presenter is built over the fragment with the
 * repository from Injection. The fragment then replaces the content root.
 */
package th.ai.norlenia.mainpage.favorite

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import th.ai.norlenia.ks_snapshot.Injection
import th.ai.norlenia.ks_snapshot.presentation.KSSnapshotByStockFragment
import th.ai.norlenia.ks_snapshot.presentation.KSSnapshotPresenter

class KSSnapshotByStockActivity : AppCompatActivity(){
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val ksSnapshotFrag = KSSnapshotByStockFragment()
        val bundle = Bundle()
        // If the extra is absent, null is stored under the key.
        bundle.putString("currentStock",intent.extras?.getString("currentStock"))
        ksSnapshotFrag.arguments = bundle
        KSSnapshotPresenter(ksSnapshotFrag,this,Injection.provideSnapshotRepository())
        supportFragmentManager.beginTransaction()
            .replace(android.R.id.content,ksSnapshotFrag).commit()
    }
}
