/*
 * Builds a SnapshotRepository whose SnapshotAEP service comes from a Retrofit client on
 * KSConfig.BASE_KS_AUTHEN_URL, together with mappers for portfolio lists, KS lists and short brief
 * files.
 */
package th.ai.norlenia.ks_snapshot

import th.ai.norlenia.ctrl.NetworkProvider
import th.ai.norlenia.ctrl.conf.KSConfig
import th.ai.norlenia.ks_snapshot.data.SnapshotRepository
import th.ai.norlenia.ks_snapshot.data.mapper.KSSnapshotMapper
import th.ai.norlenia.ks_snapshot.data.mapper.PortfolioSnapshotMapper
import th.ai.norlenia.ks_snapshot.data.mapper.ShortBriefFileMapper
import th.ai.norlenia.ks_snapshot.data.remote.SnapshotAEP

object Injection
{
    fun provideSnapshotRepository(): SnapshotRepository
    {
        val service = NetworkProvider.getInstance()
                .provideRetrofit(KSConfig.BASE_KS_AUTHEN_URL)
                .create(SnapshotAEP::class.java)
        val portfolioMapper = PortfolioSnapshotMapper()
        val ksMapper = KSSnapshotMapper()
        val fileMapper = ShortBriefFileMapper()
        // Each call returns a new repository with empty caches, so callers who want cached results
        // must keep the instance they get.
        return SnapshotRepository(service,portfolioMapper,ksMapper,fileMapper)
    }
}
