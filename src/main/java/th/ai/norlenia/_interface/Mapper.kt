package th.ai.norlenia._interface

/**
 * Generic one-way conversion between the two type parameters.
 */
interface Mapper<REQUEST, RESPONSE> {
    /**
     * transform an object to another type
     * */
    fun transform(request: REQUEST): RESPONSE
}
