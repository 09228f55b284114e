/*
 * Bundles app-wide settings in one mutable data class: optional nested setting objects, maps of
 * experiments and face-check failure reasons, and plain limits and flags with fallback values.
 */
package com.weltelor.x.common.config.data

import androidx.annotation.Keep
import com.weltelor.x.dating.data.DatingConfig
import com.weltelor.x.dating.data.RecommendConfig
import com.weltelor.x.dating.data.TeamAccount

@Keep
data class Config(
        var dating: DatingConfig? = null,
        var recommendBaseLimitCardsNum : Int = 20,
        var recommendMyLifeLimitCardsNum : Int = 5,
        var recommendPVipLimitCardsNum : Int = 20,
        var autoUpdate: AutoUpdate? = null,
        var isGaussGlass: Boolean? = false,
        var teamAccounts: MutableList<TeamAccount>? = null,
        var backgroundImages: MutableList<BackgroundImage>? = null,
        val faceIDFailReasons: Map<String, FaceCheck>? = null,
        var popups: Popups? = null,
        var cardShared:Boolean? = null,
        var group:Group? = null,
        var recommend:RecommendConfig? = null,
        var experiments:Map<String, String>? = null,
        var cityRec:Boolean = false,
        var flowerConfig : FlowerConfig? = null,
        var examConfig : ExamConfig? = null,
        var notification: NotificationConfig? = null,
        var matchExMinutes : Int = 2880,
        var maskedPartyConfig : MaskedPartyConfig? = null,
        var myVoiceGuide : MyVoiceGuide? = null
)
