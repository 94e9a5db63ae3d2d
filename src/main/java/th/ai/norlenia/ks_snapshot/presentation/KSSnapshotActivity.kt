/*
 * Hosts the snapshot screen: a KSSnapShotFragment paired with a presenter fills the content area.
 */
package th.ai.norlenia.ks_snapshot.presentation

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import th.ai.norlenia.ks_snapshot.Injection

class KSSnapshotActivity: AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
    }

    private fun init(){
        val fragment = KSSnapShotFragment()
        // The presenter is not kept in a field; its init block hands itself to the fragment.
        KSSnapshotPresenter(fragment, this, Injection.provideSnapshotRepository())
        supportFragmentManager.beginTransaction().replace(android.R.id.content, fragment).commit()
    }
}
