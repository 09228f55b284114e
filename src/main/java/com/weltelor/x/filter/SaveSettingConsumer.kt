/*
 * Stores each setting passed through the refresh stream via SettingRepository.saveSetting; every
 * item must be a Setting.
 */
package com.weltelor.x.filter

import com.weltelor.x.db.setting.Setting
import com.weltelor.x.repository.SettingRepository
import io.reactivex.functions.Consumer

internal object SaveSettingConsumer : Consumer<Any> {
    override fun accept(t: Any) {
        saveSetting(t as Setting)
    }

    private fun saveSetting(setting: Setting) {
        SettingRepository.saveSetting(setting)
    }
}
