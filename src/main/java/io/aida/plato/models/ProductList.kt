/*
 * Builds Products from a JSON array's objects, keeping array order.
 */
package io.aida.plato.models

import org.json.JSONArray

class ProductList(json: JSONArray) {
    val items: List<Product> = (0 until json.length()).map { Product(json.getJSONObject(it)) }
}
