/*
 * Wraps a category's JSON; its text form is that JSON.
 */
package io.aida.plato.models

import org.json.JSONObject

class Category(json: JSONObject) : BaseModel(json.toString())
