/*
 * Keeps a user's Setting in the local XDb table and exchanges it with the server through
 * SettingApi. Local reads and writes go straight to the DAO, and fetchSetting and uploadSetting
 * hand back the API Observables unsubscribed. syncSetting subscribes to the fetch and inserts what
 * arrives.
 */
package com.weltelor.x.repository

import android.annotation.SuppressLint
import com.weltelor.x.db.XDb
import com.weltelor.x.db.setting.Setting
import com.weltelor.x.db.setting.SettingDao
import com.weltelor.x.network.api.SettingApi
import com.garvolia.common.android.animation.BaseApplication
import io.reactivex.Observable

object SettingRepository {

    private val settingApi by lazy { SettingApi.api }

    private val settingDao: SettingDao
        get() {
            // The DAO is looked up on every access, not cached.
            return XDb.getDatabase(BaseApplication.me).settingDao()
        }

    fun getSetting(userId: Long): Setting? {
        return settingDao.findByUserId(userId)
    }

    fun saveSetting(setting: Setting) {
        settingDao.insert(setting)
    }

    fun updateSetting(setting: Setting) {
        settingDao.update(setting)
    }

    fun deleteSetting(setting: Setting) {
        settingDao.delete(setting)
    }

    fun fetchSetting(): Observable<Setting> {
        return settingApi.getSetting()
    }

    fun uploadSetting(setting: Setting): Observable<Setting> {
        return settingApi.putSetting(setting)
    }

    @SuppressLint("CheckResult")
    fun syncSetting() {
        // Nothing keeps the returned Disposable; a failed fetch leaves the stored Setting as it
        // was.
        fetchSetting().subscribe({ setting ->
            saveSetting(setting)
        }, {
            // errors are ignored
        })
    }
}
