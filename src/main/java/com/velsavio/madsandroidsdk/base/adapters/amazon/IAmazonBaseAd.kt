package com.velsavio.madsandroidsdk.base.adapters.amazon

import com.velsavio.madsandroidsdk.base.AdFormat

/**
 * An Amazon bid for one ad unit of one format, as an Amazon manager hands it out.
 */
interface IAmazonBaseAd {
    val adFormat: AdFormat

    val amazonAdUnitId: String
}
