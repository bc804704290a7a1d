/*
 * Shared base for links, carrying a name that is serialized under the key "name".
 */
package app.model.link

import com.google.gson.annotations.SerializedName

abstract class BaseLink (@SerializedName("name") val name: String)
