package com.velsavio.madsandroidsdk.parameters

/**
 * The highest content rating of the ads that may be shown.
 */
enum class ContentRating(val description: String) {
    G("General audiences"),
    PG("Parental guidance"),
    T("Teen"),
    MA("Mature audiences");

    companion object {
        /** Ids 0 to 3 give G to MA; any other id gives null */
        fun getContentRatingFromId(id: Int): ContentRating? = entries.getOrNull(id)
    }
}
