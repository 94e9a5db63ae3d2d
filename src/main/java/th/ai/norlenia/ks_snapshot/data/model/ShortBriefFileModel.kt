/*
 * Pairs a short brief's file name with its file body as received in the reply.
 */
package th.ai.norlenia.ks_snapshot.data.model

data class ShortBriefFileModel(var fileName: String,
                               var fileBinary: String) {

    override fun toString(): String {
        return "ShortBriefFileModel(fileName=$fileName, fileBinary=$fileBinary)"
    }
}
