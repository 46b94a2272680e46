package io.aida.plato.models

/** A model that is also kept in the local store under a database id. */
abstract class ContactModel(json: String) : BaseModel(json) {

    private var databaseId: Long? = null

    abstract fun getContactId(): String

    fun getDatabaseId(): Long? = databaseId

    fun setDatabaseId(id: Long) {
        databaseId = id
    }
}
