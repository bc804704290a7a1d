/*
 * Describes a live channel with its id, name, poster and current guide entry, built through the
 * constructor rather than by annotated deserialization.
 */
package app.model.epg

class Channel(val id: String, val name: String, val poster: String, val currentEpg: String?){

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }

        if (other !is Channel) {
            return false
        }

        return id == other.id && name == other.name &&
               poster == other.poster && currentEpg == other.currentEpg

    }

    override fun hashCode(): Int {
        var hash = id.hashCode()
        hash = 31 * hash + name.hashCode()
        hash = 31 * hash + poster.hashCode()
        // Only currentEpg may be null, and it then contributes 0 to the hash.
        hash = 31 * hash + currentEpg.hashCode()

        return hash
    }

    override fun toString(): String {
        return "DPYChannel(id=$id, name=$name, poster=$poster, currentEPG=$currentEpg)"
    }
}
